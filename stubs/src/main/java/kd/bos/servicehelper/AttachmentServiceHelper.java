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
import kd.stubs.store.DataStore;

public class AttachmentServiceHelper {

    private static final String ATTACHMENT = "bos_attachment";

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : rows(formId, pkId)) {
            if (panelKey == null || panelKey.equals(field(row, "fattachmentpanel"))) {
                attachments.add(toMap(row));
            }
        }
        return attachments;
    }

    /** The attachment row with this uid, its fields readable in any case ("ffileid", "FCREATEMEN.id"); or null. */
    public static DynamicObject getAttCreatorByUID(String uid) {
        for (DynamicObject row : DataStore.get().select(ATTACHMENT)) {
            if (uid.equals(String.valueOf(field(row, "fnumber")))) {
                for (String key : new ArrayList<>(row.getValues().keySet())) {
                    row.getValues().putIfAbsent(key.toLowerCase(), row.getValues().get(key));
                    row.getValues().putIfAbsent(key.toUpperCase(), row.getValues().get(key));
                }
                return row;
            }
        }
        return null;
    }

    /** Removes every attachment of the bill, rows and files. */
    public static void remove(String formId, Object pkId) {
        for (DynamicObject row : rows(formId, pkId)) {
            delete(row);
        }
    }

    public static void remove(String formId, Object pkId, Object uid) {
        for (DynamicObject row : rows(formId, pkId)) {
            if (String.valueOf(uid).equals(String.valueOf(field(row, "fnumber")))) {
                delete(row);
            }
        }
    }

    /** Binds the attachments (maps as getAttachments gives them, url being the file's path) to the bill. */
    public static void upload(String formId, Object pkId, String panelKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            save(formId, pkId, panelKey, attachment, String.valueOf(attachment.get("url")));
        }
    }

    /** Binds the temporary attachments of each panel (panel key to list of attachment maps) to the bill. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> panels) {
        for (Map.Entry<String, Object> panel : panels.entrySet()) {
            for (Map<String, Object> attachment : (List<Map<String, Object>>) panel.getValue()) {
                if (isTempAttachment(attachment)) {
                    save(formId, pkId, panel.getKey(), attachment, String.valueOf(attachment.get("url")));
                }
            }
        }
    }

    public static boolean isTempAttachment(Map<String, Object> attachment) {
        Object url = attachment.get("url");
        return url != null && url.toString().contains("tempfile/");
    }

    private static List<DynamicObject> rows(String formId, Object pkId) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : DataStore.get().select(ATTACHMENT)) {
            if (formId.equals(field(row, "fbilltype"))
                    && String.valueOf(pkId).equals(String.valueOf(DynamicObject.toLong(field(row, "finterid"))))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void save(String formId, Object pkId, String panelKey, Map<String, Object> attachment, String path) {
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
        row.set("FFileId", path);
        row.set("FCREATEMEN", RequestContext.get().getCurrUserId());
        row.set("fcreatetime", now);
        row.set("FModifyTime", now);
        DataStore.get().save(ATTACHMENT, row);
    }

    private static void delete(DynamicObject row) {
        Object path = field(row, "ffileid");
        if (path != null) {
            FileServiceFactory.getAttachmentFileService().delete(path.toString());
        }
        DataStore.get().delete(ATTACHMENT, DynamicObject.toLong(row.getPkValue()));
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("uid", field(row, "fnumber"));
        map.put("name", field(row, "fattachmentname"));
        map.put("size", field(row, "fattachmentsize"));
        map.put("url", RequestContext.get().getClientFullContextPath() + "attachment/download.do?path="
                + field(row, "ffileid"));
        map.put("description", field(row, "fdescription"));
        return map;
    }

    /** A field of a row whatever the case its key was written in (the project writes "FFileId", reads "ffileid"). */
    private static Object field(DynamicObject row, String name) {
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }
}
