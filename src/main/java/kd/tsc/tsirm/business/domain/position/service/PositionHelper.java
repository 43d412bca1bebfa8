/*
 * Copies and builds attachment records for position data, and supplies small helpers for position
 * forms. The two copy methods read attachments from a source record's attachment panel and build a
 * storage path for each under the target record. They open each source URL as a stream and pair it
 * with a new bos_attachment record from newAttachObject. They then upload the files and save the
 * records in one new transaction, rolled back on any exception. The other methods build an unsaved
 * attachment record from given values, read the simple-view flag from form parameters, fill a
 * label from a multi-select field and return fixed lists of field keys.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.io.IOException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description: 职位管理相关helper
 */
public class PositionHelper {

    /**
     * Characters removed entirely from the record id before it goes into a storage path, e.g.
     * "12#3" becomes "123".
     */
    private static final String[] SPECHAR = {"+", "/", "?", "%", "#", "&", "="};
    /**
     * Characters replaced by "_" in attachment names before they go into a storage path, e.g.
     * "a%b=c.pdf" becomes "a_b_c.pdf".
     */
    private static final String[] SPESYMBOL = {"%", "=", "+"};
    private static final Log logger = LogFactory.getLog(PositionHelper.class);
    /**
     * Shared helper over the position template entity, used by queryOne to load a template by
     * primary key.
     */
    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_positiontpl");

    /**
     * Throws even if reached by reflection, so the class is only ever used through its static
     * methods.
     */
    private PositionHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @Description: 新增复制岗位行复制岗位模板上的附件
     * @param copyPkId
     * @param pkId
     * @param deleteAttachmentsUidList :复制岗位被删除的附件uid列表
     */
    public static void setAttachment(Long copyPkId, Long pkId, List<Object> deleteAttachmentsUidList) {
        // Copies the template attachments of copyPkId onto pkId, leaving out every attachment
        // whose uid is in deleteAttachmentsUidList; the new records get the current user as
        // creator.
        FileService service = FileServiceFactory.getAttachmentFileService();
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        String formId = "tsirm_positiontpl";
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, copyPkId, "attachmentpanelap");
        if (!attachments.isEmpty()) {
            int attachSize = attachments.size();
            // Both arrays are sized to the full attachment list, so skipped entries leave null
            // slots; with 3 attachments and the middle uid deleted they hold [a, null, c].
            FileItem[] fileItems = new FileItem[attachSize];
            DynamicObject[] attachObjects = new DynamicObject[attachSize];
            HRBaseServiceHelper attachServiceHelper = new HRBaseServiceHelper("bos_attachment");
            try {
                for (int i = 0; i < attachSize; i++) {
                    Map<String, Object> attach = attachments.get(i);
                    Object uid = attach.get("uid");
                    // The uid is compared with contains, so the delete list must hold uid objects
                    // equal to those in the attachment map.
                    if(deleteAttachmentsUidList.contains(uid)){
                        continue;
                    }

                    String attachmentName = (String) attach.get("name");
                    // The path is built for the target record pkId, not the source, so the copied
                    // files are stored under the new record.
                    String path = FileNameUtils.getAttachmentFileName(tenantId, accountId, "tsirm", formId, replaceSpeChar(String.valueOf(pkId)), replaceSpeSymbol(attachmentName));
                    URL url = new URL((String) attach.get("url"));
                    fileItems[i] = new FileItem(attachmentName, path, url.openStream());
                    attachObjects[i] = PositionHelper.newAttachObject(attachServiceHelper, attach, formId, path, pkId);
                }
            } catch (IOException e) {
                logger.error(e);
            }
            // Drops the null slots left by skipped or unread attachments, so the [a, null, c]
            // example uploads and saves only two entries.
            fileItems = Arrays.stream(fileItems).filter(Objects::nonNull).toArray(FileItem[]::new);
            attachObjects = Arrays.stream(attachObjects).filter(Objects::nonNull).toArray(DynamicObject[]::new);
            // The upload and the record save share a new transaction; on any exception it is
            // marked for rollback and the error is only logged, so callers get no exception.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    service.upload(fileItems);
                    attachServiceHelper.save(attachObjects);
                } catch (Exception e) {
                    tx.markRollback();
                    logger.error(e);
                }
            }
        }
    }

    /**
     * @description 更新岗位下的附件
     * @param fromFormId
     * @param toFormId
     * @param fromPkId
     * @param toPkId
     */
    public static void updateAttachment(String fromFormId, String toFormId, Long fromPkId, Long toPkId) {
        // Copies every attachment on fromPkId of fromFormId to toPkId of toFormId, keeping each
        // file's original creator instead of the current user.
        FileService service = FileServiceFactory.getAttachmentFileService();
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(fromFormId, fromPkId, "attachmentpanelap");
        if (attachments.size() != 0) {
            int attachSize = attachments.size();
            FileItem[] fileItems = new FileItem[attachSize];
            DynamicObject[] attachObjects = new DynamicObject[attachSize];
            HRBaseServiceHelper attachServiceHelper = new HRBaseServiceHelper("bos_attachment");
            try {
                for (int index = 0; index < attachSize; index++) {
                    Map<String, Object> attach = attachments.get(index);
                    String attachmentName = (String) attach.get("name");
                    String path = FileNameUtils.getAttachmentFileName(tenantId, accountId, "tsirm", toFormId, replaceSpeChar(String.valueOf(toPkId)), replaceSpeSymbol(attachmentName));
                    URL url = new URL((String)attach.get("url"));
                    fileItems[index] = new FileItem(attachmentName, path, url.openStream());
                    // Looks up the attachment's creator by its uid so the copy can be saved under
                    // that user through the six-argument newAttachObject.
                    DynamicObject attachmentObj = AttachmentServiceHelper.getAttCreatorByUID(attach.get("uid").toString());
                    long userId = attachmentObj.getLong("FCREATEMEN.id");
                    attachObjects[index] = PositionHelper.newAttachObject(attachServiceHelper, attach, toFormId, path, toPkId, userId);
                }
            } catch (IOException e) {
                logger.error(e);
            }
            // As in setAttachment, upload and save run in a new transaction that is rolled back
            // and logged on any exception.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    service.upload(fileItems);
                    attachServiceHelper.save(attachObjects);
                } catch (Exception e) {
                    tx.markRollback();
                    logger.error(e);
                }
            }
        }
    }

    /**
     * Removes each SPECHAR character in turn; the result is used as the record-id part of a
     * storage path.
     */
    private static String replaceSpeChar(String str) {
        for (String string : SPECHAR) {
            if (str.contains(string)) {
                str = str.replace(string, "");
            }
        }
        return str;
    }

    /**
     * Replaces each SPESYMBOL character in turn with "_"; the result is used as the file-name part
     * of a storage path.
     */
    private static String replaceSpeSymbol(String str) {
        for (String speSymbol : SPESYMBOL) {
            if (str.contains(speSymbol)) {
                str = str.replace(speSymbol, "_");
            }
        }
        return str;
    }

    /**
     * @Description: 创建附件信息dy
     * @param attachServiceHelper
     * @param attach
     * @param formId
     * @param path
     * @param pkId
     * @return DynamicObject
     */
    public static DynamicObject newAttachObject(HRBaseServiceHelper attachServiceHelper, Map<String, Object> attach, String formId, String path, Object pkId) {
        // Builds an unsaved bos_attachment record for one copied file, with a new id, and sets the
        // current user as creator.
        DynamicObject attachObject = attachServiceHelper.generateEmptyDynamicObject();
        String attacmentName = (String) attach.get("name");
        Object id = ORM.create().genLongId("bos_attachment");
        attachObject.set("id", id);
        // FNUMBER keeps the uid of the source attachment, not the new id.
        attachObject.set("FNUMBER", attach.get("uid"));
        attachObject.set("FBillType", formId);
        attachObject.set("FInterID", pkId);
        Date today = nowDateTime();
        attachObject.set("FModifyTime", today);
        attachObject.set("fcreatetime", today);
        attachObject.set("FaliasFileName", attacmentName);
        attachObject.set("FAttachmentName", attacmentName);
        // The extension is the text after the last dot, e.g. "report.final.pdf" gives "pdf"; a
        // name with no dot gives the whole name, because lastIndexOf returns -1. The name must not
        // be null.
        attachObject.set("FExtName", attacmentName.substring(attacmentName.lastIndexOf('.') + 1));
        attachObject.set("FATTACHMENTSIZE", attach.get("size"));
        attachObject.set("FFileId", path);
        attachObject.set("FCREATEMEN", TSCRequestContext.getUserId());
        attachObject.set("fattachmentpanel", "attachmentpanelap");
        attachObject.set("fbillstatus", "1");
        return attachObject;
    }

    /**
     * @Description: 创建附件信息dy
     * @param attachServiceHelper
     * @param attach
     * @param formId
     * @param path
     * @param pkId
     * @param userId 附件创建人
     * @return DynamicObject
     */
    public static DynamicObject newAttachObject(HRBaseServiceHelper attachServiceHelper, Map<String, Object> attach, String formId, String path, Object pkId, Long userId) {
        // Same record as the five-argument overload, except that the creator is the given userId
        // instead of the current user.
        DynamicObject attachObject = attachServiceHelper.generateEmptyDynamicObject();
        String attacmentName = (String) attach.get("name");
        Object id = ORM.create().genLongId("bos_attachment");
        attachObject.set("id", id);
        attachObject.set("FNUMBER", attach.get("uid"));
        attachObject.set("FBillType", formId);
        attachObject.set("FInterID", pkId);
        Date today = nowDateTime();
        attachObject.set("FModifyTime", today);
        attachObject.set("fcreatetime", today);
        attachObject.set("FaliasFileName", attacmentName);
        attachObject.set("FAttachmentName", attacmentName);
        attachObject.set("FExtName", attacmentName.substring(attacmentName.lastIndexOf('.') + 1));
        attachObject.set("FATTACHMENTSIZE", attach.get("size"));
        attachObject.set("FFileId", path);
        attachObject.set("FCREATEMEN", userId);
        attachObject.set("fattachmentpanel", "attachmentpanelap");
        attachObject.set("fbillstatus", "1");
        return attachObject;
    }

    public static DynamicObject queryOne(Object pkId){
        return POSITION_HELPER.queryOne(pkId);
    }


    /**
     * Builds a bos_attachment record from explicit values and returns it without saving it; the
     * caller must persist it.
     */
    public static DynamicObject saveAttachment(Object pkId,
                                                String fileName,
                                                String desc,
                                                String url,
                                                String fileSize,
                                                String formId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_attachment");
        Date today = nowDateTime();
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        Long attachId = ID.genLongId();
        dynamicObject.set("id", attachId);
        // FNUMBER reuses the newly generated id, as there is no source uid here.
        dynamicObject.set("FNUMBER", attachId);
        dynamicObject.set("FBillType", formId);
        dynamicObject.set("FInterID", pkId);
        dynamicObject.set("FModifyTime", today);
        dynamicObject.set("fcreatetime", today);
        dynamicObject.set("FaliasFileName", fileName);
        dynamicObject.set("FAttachmentName", fileName);
        dynamicObject.set("FExtName", fileName.substring(fileName.lastIndexOf('.') + 1));
        dynamicObject.set("FATTACHMENTSIZE", fileSize);
        dynamicObject.set("FCREATEMEN", RequestContext.get().getCurrUserId());
        dynamicObject.set("fattachmentpanel", "attachmentpanelap");
        dynamicObject.set("fdescription", desc == null ? "" : desc);
        // The given url is stored as the file id of the attachment.
        dynamicObject.set("FFileId", url);
        return dynamicObject;
    }

    /**
     * Converts the current local time through the system default zone back to an instant, so the
     * result is the current moment as a java.util.Date.
     */
    public static Date nowDateTime() {
          // 获取当前时间
          LocalDateTime localDateTime = LocalDateTime.now();
          // 获取系统默认时区
          ZoneId zone = ZoneId.systemDefault();
          Instant instant = localDateTime.atZone(zone).toInstant();
          // 转为Date类型
          return Date.from(instant);
    }


    /**
     * 是否是简约视图
     * @param view 当前view
     */
    public static boolean isPositionSimpleView(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        Boolean isSimpleView = null;
        // On the position view form the flag is read from its own custom parameters; on any other
        // form it comes from the parent view, if there is one.
        if(formId.equals("tsirm_position_view")){
            isSimpleView = (Boolean) view.getFormShowParameter().getCustomParam("isSimpleView");
        }else {
            IFormView parentView = view.getParentView();
            if (ObjectUtils.isNotEmpty(parentView)) {
                isSimpleView = (Boolean) parentView.getFormShowParameter().getCustomParam("isSimpleView");
            }
        }
        // A missing parameter or missing parent view yields null, which counts as false.
        return null != isSimpleView && isSimpleView;
    }

    /**
     * 设置多选基础资料到label 展示
     *
     * @param view
     * @param key
     * @param keyLbl
     */
    public static void setMulAttrToLbl(IFormView view, String key, String keyLbl) {
        // Fills label keyLbl from multi-select field key on the manage info of the position whose
        // id is in the model.
        Long positionId = (Long) view.getModel().getValue("id");
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        Label lbl = view.getControl(keyLbl);
        if (manageInfo == null) {
            // With no manage info for the position, the label shows the fallback text loaded from
            // resources.
            lbl.setText(ResManager.loadKDString("无", "PositionViewEdit_0", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        DynamicObjectCollection mulBaseData = manageInfo.getDynamicObjectCollection(key);
        if (mulBaseData != null && mulBaseData.size() > 0) {
            // Joins the names of the referenced base data with ";", e.g. two entries named A and B
            // give "A;B"; entries whose reference is null are skipped, so if all are null the
            // label gets an empty string, not the fallback text.
            lbl.setText(mulBaseData.stream().map(dy -> dy.getDynamicObject("fbasedataid"))
                    .filter(Objects::nonNull).map(dy -> dy.getString("name")).collect(Collectors.joining(";")));
        } else {
            lbl.setText(ResManager.loadKDString("无", "PositionViewEdit_0", "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    /**
     * 获取可以复制的岗位字段集合
     */
    public static List<String> getNeedCopyFields() {
        // Arrays.asList returns a fixed-size list, so callers that try to add or remove keys get
        // UnsupportedOperationException.
        return Arrays.asList(new String[]{"createorg", "adminorg",
                "recruscene", "recruitnum", "isrecnumlimit", "arrivaltime", "holdofftyp", "posrespon",
                "anoposrequirement", "education", "isedulimit", "agedown", "ageup", "isagelimit",
                "workexpdown", "workexpup", "isworkexplimit"});
    }
    /**
     * 获取可以复制的职务字段集合
     */
    public static List<String> getJobField() {
        // Fixed-size list, as in getNeedCopyFields.
        return Arrays.asList(new String[]{"jobscm", "jobseq",
                "jobfamily", "jobclass", "lowjobgrade", "highjobgrade", "lowjoblevel", "highjoblevel"});
    }
}
