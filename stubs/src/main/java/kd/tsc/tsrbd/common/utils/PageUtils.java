/* Stand-in for kd.tsc.tsrbd.common.utils.PageUtils of tsrbd: page ids and closing pages with an error. */
package kd.tsc.tsrbd.common.utils;

import kd.bos.form.IFormView;

public class PageUtils {

    private PageUtils() {
    }

    /** A page id that is the same each time the same object is opened in the same form of the same root page. */
    public static String getPageId(String objectId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + objectId;
    }

    /** Shows the error on the main view and closes the current and the candidate page. */
    public static void showErrorNotificationAndClosePage(IFormView mainView, IFormView currentView,
            IFormView candidateView, String message) {
        mainView.showErrorNotification(message);
        currentView.close();
        candidateView.close();
        mainView.sendFormAction(currentView);
        mainView.sendFormAction(candidateView);
    }
}
