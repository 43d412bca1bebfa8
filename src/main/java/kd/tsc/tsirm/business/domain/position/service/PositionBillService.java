/*
 * Opens recruitment position application bills in view, edit or new mode, and carries each save,
 * submit, audit, reject, unsubmit, discard and delete step through to the position snapshot, its
 * attachments and the position's status fields. The bill's positionsnap reference is the pivot:
 * form data and attachments are written to the snapshot first, and are copied onto the position
 * only when syncUpdatePosition finds position status B or E, or when auditPositionBill runs.
 * Status changes all go through setPositionStatus, which writes status and billstatus together and
 * derives positionpriority from positionstatus. The attachment savers read the child page id that
 * openPositionPage stores in the page cache under its form id, so that page must be opened with
 * form id "tsirm_position_billview" before any save or submit. setBillStatusLbl and the two button
 * methods only toggle control visibility by status letter.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertUpadteHelper;

/**
 * 招聘职位申请单服务
 */
public class PositionBillService {

    private static final Log LOGGER = LogFactory.getLog(PositionBillService.class);

    private PositionBillService() {
    }

    /**
     * Builds a new instance on every call instead of sharing one; the class has no instance
     * fields, so every instance behaves the same.
     */
    public static PositionBillService getInstance() {
        return new PositionBillService();
    }

    /**
     * 打开招聘职位申请单
     *
     * @param billPageNumber 招聘单页面编码
     * @param positionBillDyn 招聘职位单实体
     * @param view           当前页面
     */
    public void openPositionBillPage(String billPageNumber, DynamicObject positionBillDyn, IFormView view) {
        // positionBillDyn must carry a loaded position reference, because its name and id are read
        // below without a null check.
        long positionBillId = positionBillDyn.getLong("id");
        String billStatus = positionBillDyn.getString("billstatus");
        // The bill's status letter is turned into a platform bill status through getStatusMap; a
        // letter missing from that map gives a null bill status.
        Map<String, BillOperationStatus> billStatusMap = getStatusMap();
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(positionBillId);
        billShowParameter.setFormId(billPageNumber);
        String positionName = positionBillDyn.getDynamicObject("position").getString("name");
        // Locale.ROOT keeps String.format from applying locale-specific formatting to the position
        // name inserted into the localized caption.
        billShowParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("招聘职位申请单-%s", "PositionBillService_2", "tsc-tsirm-business", new Object[0]), positionName));
        billShowParameter.setBillStatus(billStatusMap.get(billStatus));
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String positionId = positionBillDyn.getDynamicObject("position").getString("id");
        // A fixed page id lets reopening the same bill for the same user and session reach the
        // same tab id, rather than a fresh generated id each time.
        billShowParameter.setPageId(getPageId(positionId, positionBillDyn.getString("billno")));
        view.showForm(billShowParameter);
    }

    /**
     * 打开招聘职位申请单
     *
     * @param billPageNumber  招聘单页面编码
     * @param positionBillDyn 招聘职位单实体
     * @param view            当前页面
     */
    public void openPositionBillEditPage(String billPageNumber, DynamicObject positionBillDyn, IFormView view) {
        long positionBillId = positionBillDyn.getLong("id");
        String billStatus = positionBillDyn.getString("billstatus");
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(positionBillId);
        billShowParameter.setFormId(billPageNumber);
        // Caption and page id come from the current view's data entity, not from the bill's
        // position reference, so this must be called from a view whose model holds the position
        // itself.
        DynamicObject positionDyn = view.getModel().getDataEntity(true);
        billShowParameter.setCaption(
                String.format(Locale.ROOT, ResManager.loadKDString("招聘职位申请单-%s", "PositionBillService_2", "tsc-tsirm-business",
                        new Object[0]), positionDyn.getString("name")));
        Map<String, BillOperationStatus> billStatusMap = getStatusMap();
        billShowParameter.setBillStatus(billStatusMap.get(billStatus));
        billShowParameter.setStatus(OperationStatus.EDIT);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The "edit" suffix keeps the edit tab's id apart from the view-mode id that
        // openPositionBillPage builds for the same position and bill number.
        billShowParameter.setPageId(getPageId(positionDyn.getString("id"), positionBillDyn.getString("billno")) + "edit");
        view.showForm(billShowParameter);
    }

    /**
     * 打开新增职位申请单
     *
     * @param billPageNumber 招聘单页面编码
     * @param parms          自定义参数
     * @param view           当前页面
     */
    public void openNewPositionBillPage(String billPageNumber, Map<String, Object> parms,
        IFormView view) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(billPageNumber);
        DynamicObject positionDyn = view.getModel().getDataEntity(true);
        // When the current entity is a list page there is no single position to read, so caption
        // and page id are left unset for the new bill.
        if (!"bos_list".equals(positionDyn.getDataEntityType().getName())) {
            // The position is reloaded by id so its name and billno come from stored data rather
            // than from whatever the current model holds.
            DynamicObject positionNewDyn = PositionDataHelper.getPositionObjByPositionId(positionDyn.getLong("id"));
            billShowParameter.setCaption(
                    String.format(Locale.ROOT, ResManager.loadKDString("招聘职位申请单-%s", "PositionBillService_2", "tsc-tsirm-business",
                            new Object[0]), positionNewDyn.getString("name")));
            // The "new" suffix separates this tab's id from the view and edit ids built for the
            // same position and bill number.
            billShowParameter.setPageId(
                    getPageId(positionDyn.getString("id"), positionNewDyn.getString("billno")) + "new");
        }

        billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // parms is copied without a null check, unlike the seven-argument openPositionPage, so
        // callers must pass a map, even an empty one.
        billShowParameter.getCustomParams().putAll(parms);
        view.showForm(billShowParameter);
    }

    public void openPositionPage(String formId, String targetKey, IFormView view,
        BillOperationStatus billStatus, OperationStatus status, Long pkId) {
        // Passes null custom parameters, which the full overload skips.
        openPositionPage(formId, targetKey, view, billStatus, status, pkId, null);
    }

    /**
     * 打开页面
     *
     * @param formId    页面标识
     * @param targetKey 标识
     * @param view      当前页面
     * @param billStatus 状态
     * @param status     状态
     * @param pkId       主键
     * @param parms 自定义参数
     */
    public void openPositionPage(String formId, String targetKey, IFormView view,
        BillOperationStatus billStatus, OperationStatus status, Long pkId, Map<String, Object> parms) {
        // The form is embedded in the container named by targetKey instead of opening in a new
        // tab; each optional argument is applied only when it is not null.
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (billStatus != null) {
            parameter.setBillStatus(billStatus);
        }
        if (status != null) {
            parameter.setStatus(status);
        }
        if (pkId != null) {
            parameter.setPkId(pkId);
        }
        if (parms != null) {
            parameter.getCustomParams().putAll(parms);
        }
        // The page id is read from the parameter before showing and then cached under formId, so
        // later calls can find the child view with view.getView; saveBillAttachs and
        // saveNewBillAttachs rely on this entry for "tsirm_position_billview".
        final String pageId = parameter.getPageId();
        view.showForm(parameter);
        view.getPageCache().put(formId, pageId);
    }

    /**
     * 保存招聘并进行相关处理
     *
     * @param view          界面
     * @param billDyn       招聘职位申请单
     * @param positionDyn   职位
     */
    public void savePositionBill(IFormView view, DynamicObject billDyn, DynamicObject positionDyn) {
        long positionId = positionDyn.getLong("id");
        // A position id of 0 means the position object has no id, as when saving from a list, so
        // the id is taken from the bill's position reference instead.
        if (positionId == 0) {
            // 如果列表保存，id为空
            positionId = HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "position");
        }
        long positionBillId = billDyn.getLong("id");
        List<Long> positionIdList = Collections.singletonList(positionId);

        Object positionSnap = billDyn.get("positionsnap");
        List<Long> positionSnapIds;
        // No linked snapshot means the bill is new: a snapshot is created from positionDyn and the
        // first returned id is written back to the bill's positionsnap field. For an existing
        // snapshot, the same snapshot is updated in place and its id is reused.
        if (positionSnap == null) {
            // 同步职位快照并更新招聘单职位快照引用
            // 新建不应有快照
            positionSnapIds = PositionDataHelper.syncUpdatePositionSnapshot(new DynamicObject[]{positionDyn},
                positionIdList, "2");
            Map<String, List<Object>> valueMap = Maps.newHashMapWithExpectedSize(16);
            valueMap.put("positionsnap", Collections.singletonList(positionSnapIds.get(0)));
            PositionBillDataHelper.updatePositionBill("tsirm_positionbill", Collections.singletonList(
                positionBillId), valueMap);
        } else {
            // 修改时保存
            positionSnapIds = Collections.singletonList(HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "positionsnap"));
            PositionDataHelper.syncUpdatePositionSnapshotBySnapIds(new DynamicObject[]{positionDyn}, positionSnapIds);
        }
        // 获取招聘职位申请单附件并挂载到招聘职位快照上
        if (positionSnap == null) {
            saveNewBillAttachs(view, positionSnapIds.get(0));
        } else {
            saveBillAttachs(view, positionSnapIds.get(0));
        }
        // Whether the position itself is overwritten from the snapshot is decided inside
        // syncUpdatePosition by position status; for other statuses only the snapshot changes
        // here.
        getInstance().syncUpdatePosition(billDyn,positionDyn, positionSnapIds.get(0));
        // 单据状态不为 G 时更新职位的单据编码及状态
        String billNo = billDyn.getString("billno");
        String billStatus = billDyn.getString("billstatus");
        // For every bill status except G, the position's billno is pointed at this bill and both
        // status and billstatus are reset to A; a bill in status G leaves these fields alone.
        if (!"G".equals(billStatus)) {
            Map<String, List<Object>> positionValueMap = Maps.newHashMapWithExpectedSize(16);
            positionValueMap.put("billno", Collections.singletonList(billNo));
            positionValueMap.put("status", Collections.singletonList("A"));
            positionValueMap.put("billstatus", Collections.singletonList("A"));

            PositionDataHelper.updatePositionInfo("tsirm_position", positionIdList, positionValueMap);
        }
    }

    /**
     * 保存职位申请单的附件到职位快照上
     *
     * @param view 页面
     * @param snapId 快照id
     */
    public void saveBillAttachs(IFormView view, Long snapId) {
        // Requires the page cache to map "tsirm_position_billview" to the child page id stored by
        // openPositionPage; the attachment panel is read from that child view, not from view.
        String pageId = view.getPageCache().get("tsirm_position_billview");
        IFormView childView = view.getView(pageId);
        // 获取变更后附件
        AttachmentPanel panel = childView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        List<Map<String, Object>> attachmentDb = AttachmentServiceHelper.getAttachments(
            "tsirm_positionsnaptpl", snapId, "attachmentpanelap");
        // Attachments are matched by uid rendered through String.valueOf, so a missing uid becomes
        // the text "null" on both sides of the comparison.
        List<String> attachmentDataUids = attachmentData.stream().map(pos -> String.valueOf(pos.get("uid"))).collect(Collectors.toList());
        // Example: stored uids {u1, u2} and panel uids {u2, u3} remove only u1 from the snapshot;
        // the whole panel list, u2 and u3, is then handed to saveTempAttachments.
        for (Map<String, Object> attach : attachmentDb) {
            String uid = String.valueOf(attach.get("uid"));
            // 变更前有，变更后未包含
            if (!attachmentDataUids.contains(uid)) {
                // 删除多余的附件
                AttachmentServiceHelper.remove("tsirm_positionsnaptpl", snapId, uid);
            }
        }
        Map<String, Object> attachmentDataMap = new HashMap<>(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        AttachmentServiceHelper.saveTempAttachments("tsirm_positionsnaptpl", snapId,
            view.getFormShowParameter().getAppId(), attachmentDataMap);
    }

    /**
     * 保存职位申请单的附件到职位快照上
     *
     * @param view 页面
     * @param snapId 快照id
     */
    public void saveNewBillAttachs(IFormView view, Long snapId) {
        // Used for a newly created snapshot, where nothing is stored yet, so there is nothing to
        // compare and remove.
        String pageId = view.getPageCache().get("tsirm_position_billview");
        IFormView childView = view.getView(pageId);
        // 附件面板获取变更后的附件
        AttachmentPanel panel = childView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        DynamicObjectCollection attachObjects = new DynamicObjectCollection();
        HRBaseServiceHelper attachServiceHelper = new HRBaseServiceHelper("bos_attachment");
        // Temp attachments are skipped here because saveTempAttachments handles them after the
        // loop; of the rest, only uids carrying the "newid" marker from encryId become new
        // attachment rows.
        for (Map<String, Object> attach : attachmentData) {
            if (AttachmentServiceHelper.isTempAttachment(attach)) {
                continue;
            }
            String uid = String.valueOf(attach.get("uid"));
            if(!uid.contains("newid")){
                continue;
            }
            // decipId strips the marker so the creator record can be found; its description and
            // file id are reused, so the new row bound to the snapshot points at the same file
            // rather than a copy.
            DynamicObject attachmentObj = AttachmentServiceHelper.getAttCreatorByUID(decipId(uid));
            attachObjects.add(PositionHelper.saveAttachment(snapId, String.valueOf(attach.get("name")),
                    attachmentObj.getString("fdescription"),attachmentObj.getString("ffileid"),
                 String.valueOf(attach.get("size")), "tsirm_positionsnaptpl"));
        }
        Map<String, Object> attachmentDataMap = new HashMap<>(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        // The rows and temp attachments are saved in their own new transaction; a failure rolls
        // back only that transaction and is logged, not rethrown, so the calling save still
        // finishes without these attachments.
        try (TXHandle tx = TX.requiresNew()) {
            // 新建
            try {
                attachServiceHelper.save(attachObjects);
                AttachmentServiceHelper.saveTempAttachments("tsirm_positionsnaptpl", snapId,
                        view.getFormShowParameter().getAppId(), attachmentDataMap);
            } catch (Exception e) {
                tx.markRollback();
                LOGGER.error(e);
            }
        }
    }

    /**
     * Deletion must come first: copying the snapshot's attachments before removing the position's
     * would delete the fresh copies as well.
     */
    public void updateBillAttachsToPos(Long positionId,Long snapId){
        // 将最后的变更后所有附件与职位同步(先删再增)
        AttachmentServiceHelper.remove("tsirm_positiontpl", positionId);
        PositionHelper.updateAttachment("tsirm_positionsnaptpl",
            "tsirm_positiontpl", snapId, positionId);
    }
    /**
     * 提交招聘职位申请单并进行相关处理
     *  @param view 界面
     * @param billDyn 招聘职位申请单
     * @param positionDyn   职位
     */
    public void submitPositionBill(IFormView view, DynamicObject billDyn, DynamicObject positionDyn) {
        // The position id comes from the bill's reference rather than positionDyn, so the status
        // update below targets the bill's position even when positionDyn has no id.
        Object positionSnap = billDyn.get("positionsnap");
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "position");
        List<Long> positionIdList = Collections.singletonList(positionId);
        // 更新招聘单快照数据并给快照挂载附件
        if (positionSnap == null) {
            // 新增则执行保存
            savePositionBill(view, billDyn, positionDyn);
        } else {
            List<Long> snapIds = Collections.singletonList(
                HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "positionsnap"));
            PositionDataHelper.syncUpdatePositionSnapshotBySnapIds(new DynamicObject[]{positionDyn}, snapIds);
            saveBillAttachs(view, snapIds.get(0));
            getInstance().syncUpdatePosition(billDyn,positionDyn, snapIds.get(0));
        }
        // Status and billstatus always become B; positionstatus becomes E only when the position
        // is not in A or C, and those two are left untouched. Any status A written by
        // savePositionBill above is overwritten here.
        if(positionStatusIsOpenOrClose(positionId)){
            // 职位处于开放态 或 关闭态 的职位, 更新职位的招聘情况为B
            setPositionStatus(positionIdList,"B",null);
        }else {
            // 更新职位的招聘情况为B, 状态为E
            setPositionStatus(positionIdList,"B","E");
        }
    }

    /**
     * 提交生效招聘职位申请单并进行相关处理
     *  @param view         界面
     * @param billDyn      招聘职位申请单
     * @param positionDyn  职位
     */
    public void submitEffectPositionBill(IFormView view, DynamicObject billDyn, DynamicObject positionDyn) {
        Object positionSnap = billDyn.get("positionsnap");
        // 更新招聘单快照数据并给快照挂载附件
        if (positionSnap == null) {
            // 新增则执行保存
            savePositionBill(view, billDyn,positionDyn);
        } else {
            // Unlike submitPositionBill, this branch does not call syncUpdatePosition, because
            // auditPositionBill below copies the snapshot and its attachments to the position
            // whatever the position status.
            List<Long> snapIds = Collections.singletonList(
                HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "positionsnap"));
            PositionDataHelper.syncUpdatePositionSnapshotBySnapIds(new DynamicObject[]{positionDyn}, snapIds);
            saveBillAttachs(view, snapIds.get(0));
        }
        // 提交生效后直接审核
        auditPositionBill(billDyn.getLong("id"),true);
    }

    /**
     * 撤销招聘职位申请单并进行相关处理
     *
     * @param billDyn 招聘职位申请单
     * @param positionDyn   职位
     */
    public void updatePositionStatus(DynamicObject billDyn, DynamicObject positionDyn) {
        // Only a position whose positionstatus is E is moved to D; status and billstatus are
        // passed as null and stay as they are.
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "position");
        List<Long> positionIdList = Collections.singletonList(positionId);
        DynamicObject position = PositionDataHelper.queryOneByPositionId(positionId);
        String positionStatus = position.getString("positionstatus");
        if ("E".equals(positionStatus)) {
            setPositionStatus(positionIdList, null, "D");
        }
    }

    /**
     * 更新职位信息
     */
    private void setPositionStatus(List<Long> positionIdList, String status, String positionstatus) {
        // 更新职位状态及招聘情况状态
        Map<String, List<Object>> positionValueMap = Maps.newHashMapWithExpectedSize(16);
        // An empty status leaves status and billstatus untouched; when given, both fields get the
        // same letter.
        if (HRStringUtils.isNotEmpty(status)) {
            positionValueMap.put("status", Collections.singletonList(status));
            positionValueMap.put("billstatus", Collections.singletonList(status));
        }
        // Example: positionstatus E gives positionpriority 1, while D or G gives 0; with no
        // positionstatus, priority is not written at all.
        if (HRStringUtils.isNotEmpty(positionstatus)) {
            positionValueMap.put("positionstatus", Collections.singletonList(positionstatus));
            // 不是 G、D 状态时优先级设置为1，否则为0
            if (!"G".equals(positionstatus)
                    && !"D".equals(positionstatus)) {
                positionValueMap.put("positionpriority", Collections.singletonList(1));
            } else {
                positionValueMap.put("positionpriority", Collections.singletonList(0));
            }
        }
        PositionDataHelper.updatePositionInfo("tsirm_position", positionIdList, positionValueMap);
    }


    /**
     * 审核职位申请单
     * @param positionBillId 职位申请单id
     * @param isSubmitEffectPositionBill 是否提交生效招聘职位申请单
     */
    public void auditPositionBill(Long positionBillId,boolean isSubmitEffectPositionBill) {
        // The bill is reloaded by id, so the object passed to setBillDataStatus is the stored one,
        // not a form copy.
        DynamicObject positionBillDyn = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", positionBillId);
        Long postionSnapId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "positionsnap");
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        // On the submit-and-take-effect path, billstatus H is set before setBillDataStatus saves
        // the bill, so H is persisted in the same save.
        if(isSubmitEffectPositionBill){
            positionBillDyn.set("billstatus","H");
        }
        // Order matters: the bill becomes the position's current bill, then the position is
        // overwritten from the snapshot and its attachments are replaced, and only then are status
        // fields set, so the snapshot copy cannot overwrite them.
        setBillDataStatus(positionBillDyn);
        // 用快照同步职位数据
        PositionDataHelper.syncUpdatePositionFromPostionSnap(postionSnapId);
        //更新附件
        getInstance().updateBillAttachsToPos(positionId,postionSnapId);

        //更新职位
        if(positionStatusIsOpenOrClose(positionId)){
            // 职位处于开放态 或 关闭态 的职位, 不更新职位状态
            setPositionStatus(Collections.singletonList(positionId),isSubmitEffectPositionBill?"H":"C",null);
        }else {
            setPositionStatus(Collections.singletonList(positionId),isSubmitEffectPositionBill?"H":"C", "A");
        }
        // 更新广告数据
        try {
            // A failed advertisement update is logged and swallowed, so the audit changes above
            // stay in place.
            new AdvertUpadteHelper().updateAdvertisementByPositionId(positionId);
        }catch (Exception ex){
            LOGGER.error("职位审核失败",ex);
        }
    }

    /**
     * 提交职位申请单
     * @param positionBillId 职位申请单id
     */
    public void submitedPositionBill(Long positionBillId)
    {
        // The position snapshot is not touched; only the position's status fields change.
        DynamicObject positionBillDyn = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", positionBillId);
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn,"position");

        LOGGER.info("submitedPositionBill param billid {}, positionId {} ",positionBillId,positionId);

        // Status and billstatus become D; positionstatus is set to E only when the position is not
        // in A or C.
        if(positionStatusIsOpenOrClose(positionId)){
            // 职位处于开放态 或 关闭态 的职位, 更新职位的招聘情况为D
            LOGGER.info("submitedPositionBill param billid {}, positionId {},ing or close ",positionBillId,positionId);

            setPositionStatus(Collections.singletonList(positionId),"D",null);
        }else {
            // 更新职位的招聘情况为D, 状态为E
            LOGGER.info("submitedPositionBill param billid {}, positionId {},update AUDITSTATUS_AUDITING ",positionBillId,positionId);

            setPositionStatus(Collections.singletonList(positionId),"D", "E");
        }
    }

    /**
     * 反提交职位申请单
     * @param positionBillId 职位申请单id
     */
    public void unSubmitedPositionBill(Long positionBillId)
    {
        // 更新职位，不需要更新职位快照
        DynamicObject positionBillDyn = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", positionBillId,"position");
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        // Status and billstatus return to A; positionstatus goes back to B unless the position is
        // in A or C, in which case it stays as is.
        setPositionStatus(Collections.singletonList(positionId), "A", positionStatusIsOpenOrClose(positionId) ? null : "B");
    }

    //放弃职位申请单
    public void discarPositionBill(Long positionBillId)
    {
        DynamicObject positionBillDyn = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill",positionBillId);
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");

        // A datastatus of "0" clears this bill's current-bill mark, the reverse of what
        // setBillDataStatus does on audit.
        positionBillDyn.set("datastatus", "0");
        HRBaseServiceHelper serviceHelper =  new HRBaseServiceHelper("tsirm_positionbill");
        serviceHelper.saveOne(positionBillDyn);
        // 不需要更新职位快照
        setPositionStatus(Collections.singletonList(positionId),"F", positionStatusIsOpenOrClose(positionId)?null:"D");
    }

    private boolean positionStatusIsOpenOrClose(Long positionId){
        // A null id counts as neither open nor closed, so callers fall into their "update
        // positionstatus" branch.
        if(Objects.isNull(positionId)){
            return false;
        }
        // The position must exist, because the first element of the result is read without a
        // length check.
        DynamicObject[] positions = PositionDataHelper.findPositions(Collections.singletonList(positionId), "positionstatus");
        String positionStatus = positions[0].getString("positionstatus");
        return "A".equals(positionStatus)
                || "C".equals(positionStatus);
    }

    /**
     * 审核不通过的职位申请单
     * @param positionBillId 职位申请单id
     */
    public void auditNotPassPositionBill(Long positionBillId) {
        // The bill loses its current-bill mark by setting datastatus to "0", as discarPositionBill
        // does.
        DynamicObject positionBillDyn = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", positionBillId);
        positionBillDyn.set("datastatus", "0");
        HRBaseServiceHelper serviceHelper =  new HRBaseServiceHelper("tsirm_positionbill");
        serviceHelper.saveOne(positionBillDyn);
        // 招聘情况更新为 审核不通过，由变更走来的更新状态
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        List<Long> positionIdList = Collections.singletonList(positionId);
        DynamicObject[] positions = PositionDataHelper.getPositionObjByPositionIds(positionIdList);
        // Unlike the helpers using positionStatusIsOpenOrClose, positionstatus changes only when
        // it is E, to D; an empty query result or any other status leaves it untouched, while
        // status and billstatus still become E.
        String positionStatus = null;
        if (positions.length != 0) {
            DynamicObject position = positions[0];
            if ("E".equals(position.getString("positionstatus"))) {
                positionStatus = "D";
            }
        }
        setPositionStatus(Collections.singletonList(positionId), "E", positionStatus);
    }

    /**
     * 开放 关闭职位时撤销操作
     *
     * @param positionBillId 提交的申请职位单据id
     */
    public void rejectPositionBill(Long positionBillId, String operationKey) {
        DynamicObject positionBillDyn = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", positionBillId);
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        // Example: operation key "rejecttosubmit" sets status and billstatus to G, any other key
        // sets B; in both cases positionstatus becomes E unless the position is in A or C.
        if (HRStringUtils.equals("rejecttosubmit", operationKey)) {
            String status = "G";
            // 撤销后更新职位状态为G, 职位处于开放态 或 关闭态 的职位, 不更新职位状态
            setPositionStatus(Collections.singletonList(positionId), status, positionStatusIsOpenOrClose(positionId)?null:"E");
        } else {
            String status = "B";
            // 撤销后更新职位状态为B, 职位处于开放态 或 关闭态 的职位, 不更新职位状态
            setPositionStatus(Collections.singletonList(positionId), status, positionStatusIsOpenOrClose(positionId)?null:"E");
        }
    }

    /**
     * 更新招聘职位申请单的状态
     *
     * @param positionBillDyn 招聘职位申请单
     */
    private void setBillDataStatus(DynamicObject positionBillDyn) {
        Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(positionBillDyn, "position");
        // Keeps one current bill per position: every other bill with datastatus "1" is set to "0",
        // this bill is set to "1", and all of them are saved in one call.
        DynamicObject[] positionBills = PositionBillDataHelper.getPositionBillByPositionId(positionId);
        List<DynamicObject> billList = Arrays.stream(positionBills)
            .filter(positionBill -> HRStringUtils.equals(positionBill.getString("datastatus"), "1"))
            .collect(Collectors.toList());
        billList.forEach(bill -> bill.set("datastatus", "0"));
        positionBillDyn.set("datastatus", "1");
        billList.add(positionBillDyn);
        HRBaseServiceHelper serviceHelper =  new HRBaseServiceHelper("tsirm_positionbill");
        serviceHelper.save(billList.toArray(new DynamicObject[0]));
    }

    /**
     * 根据职位申请单的单据状态，设置点亮的状态标签
     *
     * @param view 页面
     * @param billStatus 单据状态
     */
    public void setBillStatusLbl(IFormView view, String billStatus) {
        // Each recognised letter shows exactly one of the eight labels and hides the other seven:
        // A→status1, G→status2, B→status3, D→status4, F→status5, C→status6, E→status7, H→status8.
        // Any other value, including null, changes nothing.
        if (HRStringUtils.equals("A", billStatus)) {
            view.setVisible(Boolean.TRUE, "status1");
            view.setVisible(Boolean.FALSE, "status2",
                "status3", "status4", "status5",
                "status6", "status7", "status8");
        } else if (HRStringUtils.equals("B", billStatus)) {
            view.setVisible(Boolean.TRUE, "status3");
            view.setVisible(Boolean.FALSE,"status2", "status1",
                "status4", "status5", "status6",
                "status7", "status8");
        } else if (HRStringUtils.equals("F", billStatus)) {
            view.setVisible(Boolean.TRUE, "status5");
            view.setVisible(Boolean.FALSE,"status2", "status1",
                "status4", "status3", "status6",
                "status7", "status8");
        } else if (HRStringUtils.equals("G", billStatus)) {
            view.setVisible(Boolean.TRUE, "status2");
            view.setVisible(Boolean.FALSE,"status5", "status1",
                "status4", "status3", "status6",
                "status7", "status8");
        } else if (HRStringUtils.equals("C", billStatus)) {
            view.setVisible(Boolean.TRUE, "status6");
            view.setVisible(Boolean.FALSE,"status5", "status1",
                "status4", "status3", "status2",
                "status7", "status8");
        } else if (HRStringUtils.equals("E", billStatus)) {
            view.setVisible(Boolean.TRUE, "status7");
            view.setVisible(Boolean.FALSE,"status5", "status1",
                "status4", "status3", "status2",
                "status6", "status8");
        } else if (HRStringUtils.equals("D", billStatus)) {
            view.setVisible(Boolean.TRUE, "status4");
            view.setVisible(Boolean.FALSE,"status5", "status1",
                "status7", "status3", "status2",
                "status6", "status8");
        } else if (HRStringUtils.equals("H", billStatus)) {
            view.setVisible(Boolean.TRUE, "status8");
            view.setVisible(Boolean.FALSE,"status5", "status1",
                "status7", "status3", "status2",
                "status6", "status4");
        }
    }

    /**
     * 根据申请单的单据状态设置按钮可见情况
     */
    public void setButtonVisable(IFormView view, String billStatus, Long positionId) {
        // The cast requires the form to have been opened with a BillShowParameter; its bill
        // status, not billStatus, decides between view and edit handling.
        BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus operationStatus = billShowParameter.getBillStatus();
        if (HRStringUtils.equals("E", billStatus)
            || HRStringUtils.equals("C", billStatus)) {
            // E、C 状态隐藏
            view.setVisible(Boolean.FALSE , "baritemap");
        } else if (HRStringUtils.equals("F", billStatus)) {
            // F
            view.setVisible(Boolean.FALSE , "baritemap", "bar_modify", "bar_submit","bar_submiteffect");
        } else if (HRStringUtils.equals("G", billStatus)) {
            // G
            view.setVisible(Boolean.FALSE , "bar_discard","bar_submiteffect");
            // 控制公共按钮可见性
            if (BillOperationStatus.VIEW.equals(operationStatus)) {
                view.setVisible(Boolean.FALSE , "bar_save","bar_discard");
                view.setVisible(Boolean.TRUE , "bar_modify");
            }
            else if (BillOperationStatus.EDIT.equals(operationStatus)) {
                view.setVisible(Boolean.TRUE , "bar_save","bar_discard");
                view.setVisible(Boolean.FALSE , "bar_modify");
            }
            String positionStatus = getPositionStatus(positionId);
            if ("E".equals(positionStatus)) {
                view.setVisible(Boolean.FALSE , "bar_modify");
            }
        } else if (HRStringUtils.equals("A", billStatus)) {
            // A
            String positionStatus = getPositionStatus(positionId);
            if (BillOperationStatus.VIEW.equals(operationStatus)) {
                    view.setVisible(Boolean.TRUE , "bar_modify");
            }else if (BillOperationStatus.EDIT.equals(operationStatus)) {
                    view.setVisible(Boolean.FALSE , "bar_modify");
            }
            if ("E".equals(positionStatus)) {
                    view.setVisible(Boolean.FALSE , "bar_modify","bar_save");
            }
        } else if (HRStringUtils.equals("H", billStatus)) {
            view.setVisible(Boolean.FALSE ,
                    "bar_modify","bar_save","bar_submit","bar_submiteffect","bar_del","bar_discard","baritemap");
        }
    }

    /**
     * 根据申请单的单据状态设置按钮可见情况
     */
    public void setButtonVisableNew(IFormView view, String billStatus, Long positionId) {
        BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus operationStatus = billShowParameter.getBillStatus();
        getPositionStatus(positionId);
        // For A, bar_submit and bar_submiteffect are hidden first, and setEditOrSave shows them
        // again unless the form is in view mode.
        if (HRStringUtils.equals("A", billStatus)) {
            // A
            view.setVisible(Boolean.FALSE , "bar_save", "bar_submit","bar_submiteffect","bar_discard",
                    "baritemap","bar_viewflowchart");
            view.setVisible(Boolean.TRUE , "bar_modify");
            setEditOrSave(view,operationStatus);
            // flexpanelap6 is hidden for A, G and H and shown for every other status, including
            // unknown ones handled by the final branch.
            view.setVisible(Boolean.FALSE,"flexpanelap6");
        } else if (HRStringUtils.equals("B", billStatus)) {
            // B
            view.setVisible(Boolean.FALSE , "bar_modify", "bar_save", "bar_submit","bar_submiteffect","bar_del", "bar_discard");
            view.setVisible(Boolean.TRUE , "bar_viewflowchart","baritemap");
            view.setVisible(Boolean.TRUE,"flexpanelap6");
        } else if (HRStringUtils.equals("G", billStatus)) {
            // G
            view.setVisible(Boolean.FALSE , "bar_save", "bar_submit","bar_submiteffect","bar_del","baritemap");
            view.setVisible(Boolean.TRUE , "bar_viewflowchart","bar_modify", "bar_discard");
            // For G, bar_modify and bar_discard are shown first; setEditOrSave2 then hides them
            // again in edit mode.
            setEditOrSave2(view,operationStatus);
            view.setVisible(Boolean.FALSE,"flexpanelap6");
        } else if (HRStringUtils.equals("D", billStatus)) {
            // D
            view.setVisible(Boolean.FALSE , "bar_modify", "bar_save", "bar_submit","bar_submiteffect","bar_del", "bar_discard","baritemap");
            view.setVisible(Boolean.TRUE , "bar_viewflowchart");
            view.setVisible(Boolean.TRUE,"flexpanelap6");
        } else if (HRStringUtils.equals("H", billStatus)) {
            view.setVisible(Boolean.FALSE ,
                    "bar_modify","bar_save","bar_submit","bar_submiteffect","bar_del","bar_discard","baritemap","bar_viewflowchart");
            view.setVisible(Boolean.FALSE,"flexpanelap6");
        } else if (HRStringUtils.equals("F", billStatus)) {
            // F
            view.setVisible(Boolean.FALSE , "bar_modify", "bar_save", "bar_submit","bar_submiteffect","bar_del", "bar_discard","baritemap");
            view.setVisible(Boolean.TRUE , "bar_viewflowchart");
            view.setVisible(Boolean.TRUE,"flexpanelap6");
        } else {
            // 其他状态只显示流程图
            view.setVisible(Boolean.FALSE,"bar_modify", "bar_save", "bar_submit","bar_submiteffect","bar_del", "bar_discard","baritemap");
            view.setVisible(Boolean.TRUE , "bar_viewflowchart");
            view.setVisible(Boolean.TRUE,"flexpanelap6");
        }
    }

    private void setEditOrSave(IFormView view, BillOperationStatus operationStatus) {
        // 控制公共按钮可见性
        if (BillOperationStatus.VIEW.equals(operationStatus)) {
            view.setVisible(Boolean.FALSE, "bar_save");
            view.setVisible(Boolean.TRUE,  "bar_modify", "bar_del");
        }
        else {
            view.setVisible(Boolean.FALSE,"bar_modify", "bar_del");
            view.setVisible(Boolean.TRUE, "bar_save", "bar_submit", "bar_submiteffect");
        }

    }
    private void setEditOrSave2(IFormView view, BillOperationStatus operationStatus) {
        // 控制公共按钮可见性
        if (BillOperationStatus.VIEW.equals(operationStatus)) {
            view.setVisible(Boolean.FALSE, "bar_save");
            view.setVisible(Boolean.TRUE,  "bar_modify", "bar_discard");
        }
        else {
            view.setVisible(Boolean.FALSE,"bar_modify","bar_submiteffect","bar_discard");
            view.setVisible(Boolean.TRUE, "bar_save", "bar_submit");
        }

    }

    /**
     * 获取职位的招聘情况
     */
    private String getPositionStatus(Long positionId) {
        List<Long> positionIdList = Collections.singletonList(positionId);
        DynamicObject[] positions = PositionDataHelper.getPositionObjByPositionIds(positionIdList);
        // Returns null when no position is found, which every caller's comparison with "E" treats
        // as not E.
        String positionStatus = null;
        if (positions.length != 0) {
            DynamicObject position = positions[0];
            positionStatus = position.getString("positionstatus");
        }
        return positionStatus;
    }

    /**
     * A and G open as VIEW, B as SUBMIT, and C, D, E, F and H as AUDIT; a new map is built on each
     * call.
     */
    private Map<String, BillOperationStatus> getStatusMap() {
        Map<String, BillOperationStatus> result = Maps.newHashMapWithExpectedSize(16);
        result.put("A", BillOperationStatus.VIEW);
        result.put("B", BillOperationStatus.SUBMIT);
        result.put("C", BillOperationStatus.AUDIT);
        result.put("D", BillOperationStatus.AUDIT);
        result.put("E", BillOperationStatus.AUDIT);
        result.put("F", BillOperationStatus.AUDIT);
        result.put("G", BillOperationStatus.VIEW);
        result.put("H", BillOperationStatus.AUDIT);
        return result;
    }

    private String getPageId(String positionId, String billNumber) {
        long currUserId = RequestContext.get().getCurrUserId();
        String localSessionId = RequestContext.get().getGlobalSessionId();
        // Parts are joined without separators; example: session "s1", position "100", bill number
        // "ZP001" and user 7 give "s1100ZP0017".
        return localSessionId + positionId + billNumber + currUserId;
    }

    // 删除职位
    public void deletePosition(DynamicObject positionBill) {
        long positionId = positionBill.getDynamicObject("position").getLong("id");
        DynamicObject position = PositionDataHelper.queryOneByPositionId(positionId);
        // A position in B is deleted together with its management records and this bill's
        // snapshot; this bill must carry a snapshot reference, read without a null check.
        if ("B".equals(position.getString("positionstatus"))) {
            // 直接删除关联职位
            PositionDataHelper.deletePosition(Collections.singletonList(positionId));
            //删除职位管理
            PositionManageService.getInstance().deletePositionManageByPositionIds(Collections.singletonList(positionId));
            // 并删除职位变更快照
            long positionSnapId = positionBill.getDynamicObject("positionsnap").getLong("id");
            PositionDataHelper.deletePositionSnapDynById(positionSnapId);
        } else if (positionStatusIsOpenOrClose(positionId)) {
            // 按照创建时间取其他单据中最新的一张作为职位的单据
            DynamicObject[] positionBillByPositionIds = PositionBillDataHelper.getPositionBillByPositionId(positionId);
            String billNo = Arrays.stream(positionBillByPositionIds)
                    // 排除正在删除的职位申请单
                    .filter(positionBills -> positionBills.getLong("id") != positionBill.getLong("id"))
                    // 取出创建时间最大的值
                    .max(Comparator.comparing(positionBillDyn -> positionBillDyn.getDate("createtime")))
                    .get().getString("billno");
            DynamicObject positionBillByBillNo = PositionBillDataHelper.getPositionBillByBillNo(positionId, billNo);
            long positionSnapId = positionBill.getDynamicObject("positionsnap").getLong("id");
            // 删除当前单据关联的快照
            PositionDataHelper.deletePositionSnapDynById(positionSnapId);
            long oldPositionSnapId = positionBillByBillNo.getDynamicObject("positionsnap").getLong("id");
            position.set("billno", billNo);
            // 招聘情况取该单据的状态
            position.set("status", positionBillByBillNo.getString("billstatus"));
            position.set("billstatus", positionBillByBillNo.getString("billstatus"));
            PositionDataHelper.updateOne(position);
            // 更新旧快照的废弃标记
            DynamicObject positionSnap = PositionDataHelper.getPositionSnapDynById(oldPositionSnapId);
            // The chosen bill's own snapshot is then marked with isabandon "1"; positions in any
            // other state change nothing.
            positionSnap.set("isabandon", "1");
            PositionDataHelper.updatePositionSnap(positionSnap);
        }
    }

    /**
     * 更新职位内容，同步数据，使职位与职位快照保持一致
     */
    public void syncUpdatePosition(DynamicObject billDyn, DynamicObject positionData,Long snapId) {
        long positionId = HistoryEntityUtils.getDynamicObjectFieldId(billDyn, "position");
        // The position is reloaded by the bill's reference, so the decision uses the stored
        // status, not the form's copy.
        HRBaseServiceHelper positionServerHelper = new HRBaseServiceHelper("tsirm_position");
        QFilter positionIdFilter = new QFilter("id", "=", positionId);
        DynamicObject positionDyn = positionServerHelper.loadDynamicObject(positionIdFilter);
        String positionStatus = positionDyn.getString("positionstatus");
        // 职位状态为 B 或 E 时需同步
        if ("B".equals(positionStatus)
                || "E".equals(positionStatus)) {
            PositionDataHelper.syncUpdatePositionFromPostionSnap(snapId);
            getInstance().updateBillAttachsToPos(positionId,snapId);
        }
    }

    /**
     * Marks an id with the "newid" suffix; saveNewBillAttachs selects only uids carrying this
     * marker.
     */
    public String encryId(String id){
        return id+"newid";
    }
    public String decipId(String id){
        // The marker is cut at its last occurrence: "42newid" becomes "42" and "1newid2newid"
        // becomes "1newid2"; ids without the marker are returned unchanged.
        if(HRStringUtils.isNotEmpty(id)
        && id.contains("newid")){
            return id.substring(0,id.lastIndexOf("newid"));
        }
        return id;
    }
}
