/*
 * Stand-in for kd.bos.extension.ExtensionFactory of Kingdee Cosmic platform: extension points. No
 * extension is deployed here, so none is found and the caller goes on with the project's own default
 * implementation (PCServiceFactory: DefEmpCVService, PersonInfoService).
 */
package kd.bos.extension;

public class ExtensionFactory<T> {

    private ExtensionFactory() {
    }

    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return new ExtensionFactory<>();
    }

    /** The extension registered for the region: none. */
    public T getExtension(String region) {
        return null;
    }
}
