/*
 * Stand-in for kd.tsc.tsrbs.common.utils.PageUtils of tsrbs: the page id of a form opened for one object,
 * the same each time for the same object, app, form and root page (so the form opens once), as tsrbd's
 * PageUtils gives it.
 */
package kd.tsc.tsrbs.common.utils;

public final class PageUtils {

    private PageUtils() {
    }

    public static String getPageId(String objId, String appId, String formId, String rootPageId) {
        return kd.tsc.tsrbd.common.utils.PageUtils.getPageId(objId, appId, formId, rootPageId);
    }
}
