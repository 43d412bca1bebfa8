/*
 * Stand-in for kd.bos.dataentity.serialization.DataEntitySerializerOption of Kingdee Cosmic platform:
 * how a data entity is serialized. Nested objects are always written here.
 */
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {

    private boolean includeComplexProperty;

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
        this.includeComplexProperty = includeComplexProperty;
    }
}
