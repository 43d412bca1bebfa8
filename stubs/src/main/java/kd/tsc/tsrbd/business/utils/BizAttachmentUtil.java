/* Stand-in for kd.tsc.tsrbd.business.utils.BizAttachmentUtil of tsrbd: copies attachments and files them under a bill through the platform's attachment service. */
package kd.tsc.tsrbd.business.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.id.ID;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class BizAttachmentUtil {

    private BizAttachmentUtil() {
    }

    /** Copies of the attachments, each under a new uid; none for none. */
    public static List<Map<String, Object>> copyAndSaveTempAttachments(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> copies = new ArrayList<>();
        if (attachments == null) {
            return copies;
        }
        for (Map<String, Object> attachment : attachments) {
            Map<String, Object> copy = new HashMap<>(attachment);
            copy.put("uid", "rc-upload-" + ID.genLongId());
            copies.add(copy);
        }
        return copies;
    }

    /** Files the attachments under the bill's attachment panel. */
    public static void uploadAndSaveAttachments(String formId, Long pkId, String panelKey,
            List<Map<String, Object>> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        AttachmentServiceHelper.upload(formId, pkId, panelKey, attachments);
    }
}
