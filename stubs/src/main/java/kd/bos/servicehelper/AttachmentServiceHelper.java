/*
 * Stand-in for kd.bos.servicehelper.AttachmentServiceHelper of Kingdee Cosmic platform: a bill's
 * attachments are bos_attachment rows in the store (fields as the project writes them: FNUMBER uid,
 * FBillType form, FInterID bill id, fattachmentpanel panel, FAttachmentName, FATTACHMENTSIZE, FFileId
 * path in the file service, FCREATEMEN creator) and their files are in the file service. An attachment
 * is handed out as a map: uid, name, size, url (download URL with the file's path), description.
 * A temporary attachment is one whose URL is still a temp file cache URL ("tempfile/").
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.stubs.store.DataStore;

public class AttachmentServiceHelper {

    private static final String ATTACHMENT = "bos_attachment";

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : rows(formId, pkId)) {
            if (panelKey == null || panelKey.equals(row.get("fattachmentpanel"))) {
                attachments.add(toMap(row));
            }
        }
        return attachments;
    }

    /** The attachment row with this uid (its fields read in any case: "ffileid", "FCREATEMEN.id"); or null. */
    public static DynamicObject getAttCreatorByUID(String uid) {
        List<DynamicObject> rows = DataStore.get().select(ATTACHMENT, new QFilter("fnumber", "=", uid));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Removes every attachment of the bill, rows and files. */
    public static void remove(String formId, Object pkId) {
        for (DynamicObject row : rows(formId, pkId)) {
            delete(row);
        }
    }

    public static void remove(String formId, Object pkId, Object uid) {
        for (DynamicObject row : rows(formId, pkId)) {
            if (String.valueOf(uid).equals(String.valueOf(row.get("fnumber")))) {
                delete(row);
            }
        }
    }

    /** Binds the attachments (maps as getAttachments gives them, url being the file's path) to the bill. */
    public static void upload(String formId, Object pkId, String panelKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            save(formId, pkId, panelKey, attachment);
        }
    }

    /** Binds the temporary attachments of each panel (panel key to list of attachment maps) to the bill. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> panels) {
        for (Map.Entry<String, Object> panel : panels.entrySet()) {
            for (Map<String, Object> attachment : (List<Map<String, Object>>) panel.getValue()) {
                if (isTempAttachment(attachment)) {
                    save(formId, pkId, panel.getKey(), attachment);
                }
            }
        }
    }

    public static boolean isTempAttachment(Map<String, Object> attachment) {
        Object url = attachment.get("url");
        return url != null && url.toString().contains("tempfile/");
    }

    private static List<DynamicObject> rows(String formId, Object pkId) {
        return DataStore.get().select(ATTACHMENT, new QFilter("fbilltype", "=", formId),
                new QFilter("finterid", "=", pkId));
    }

    /** Saves the attachment's row, its url being the file's path. */
    private static void save(String formId, Object pkId, String panelKey, Map<String, Object> attachment) {
        DynamicObject row = new DynamicObject(DataStore.get().type(ATTACHMENT));
        long id = DataStore.get().nextId();
        Object uid = attachment.get("uid");
        Date now = new Date();
        row.set("id", id);
        row.set("FNUMBER", uid == null ? String.valueOf(id) : String.valueOf(uid));
        row.set("FBillType", formId);
        row.set("FInterID", pkId);
        row.set("fattachmentpanel", panelKey);
        row.set("FAttachmentName", attachment.get("name"));
        row.set("FaliasFileName", attachment.get("name"));
        row.set("FATTACHMENTSIZE", attachment.get("size"));
        row.set("FFileId", String.valueOf(attachment.get("url")));
        row.set("FCREATEMEN", RequestContext.get().getCurrUserId());
        row.set("fcreatetime", now);
        row.set("FModifyTime", now);
        DataStore.get().save(ATTACHMENT, row);
    }

    private static void delete(DynamicObject row) {
        Object path = row.get("ffileid");
        if (path != null) {
            FileServiceFactory.getAttachmentFileService().delete(path.toString());
        }
        DataStore.get().delete(ATTACHMENT, DynamicObject.toLong(row.getPkValue()));
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("uid", row.get("fnumber"));
        map.put("name", row.get("fattachmentname"));
        map.put("size", row.get("fattachmentsize"));
        map.put("url", RequestContext.get().getClientFullContextPath() + "attachment/download.do?path="
                + row.get("ffileid"));
        map.put("description", row.get("fdescription"));
        return map;
    }
}
