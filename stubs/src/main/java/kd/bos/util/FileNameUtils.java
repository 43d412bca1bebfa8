/*
 * Stand-in for kd.bos.util.FileNameUtils of Kingdee Cosmic platform: the file service path of a bill's
 * attachment: "/tenant/account/app/form/billId/attachments/fileName" (empty parts left out).
 */
package kd.bos.util;

public class FileNameUtils {

    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String formId,
            String pkId, String fileName) {
        StringBuilder path = new StringBuilder();
        for (String part : new String[]{tenantId, accountId, appId, formId, pkId, "attachments", fileName}) {
            if (part != null && !part.isEmpty()) {
                path.append('/').append(part);
            }
        }
        return path.toString();
    }
}
