/*
 * Runs the follow-up work after a recruitment position is published, submitted, saved or changes
 * status. That work covers building resume-rule parameters, submitting approval bills and setting
 * the position's status fields, refreshing snapshot records, and passing positions to portrait
 * handling when PositionConstants.IS_SHOW_PORTRAIT is true. afterSubmitPositionBatch creates
 * snapshots first, sends the positions not in status "E" together with their snapshot ids into
 * afterSubmitPosition, and saves the snapshots only when bill numbers come back. Positions and
 * snapshot ids are paired by list index throughout. showOperationResult stands apart: it turns an
 * OperationResult into parameters for a modal result form. Instances hold no state; the only
 * shared member is the static snapshot helper.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.bo.PosResumeRuleParamBO;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;
import kd.tsc.tsirm.common.constants.position.PositionConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 职位生命周期同级处理类：operation。
 */
public class PositionOperateService {

    private static final Log logger = LogFactory.getLog(PositionOperateService.class);

    private PositionOperateService() {
    }

    /**
     * Builds a new instance on every call rather than returning a singleton, which works because
     * the class has no instance fields.
     */
    public static PositionOperateService getInstance() {
        return new PositionOperateService();
    }

    /**
     * 职位快照表数据处理工具类。
     */
    private static final HRBaseServiceHelper SNAPHELPER =
            new HRBaseServiceHelper("tsirm_positionsnaptpl");

    /**
     * 生效单据（发布单据）之后操作。
     */
    public void afterPositionEffect(DynamicObject[] positionDys) {
        // Capacity matches the input length, but only positions that have a management record get
        // an entry.
        List<PosResumeRuleParamBO> posResumeRuleParams = Lists.newArrayListWithCapacity(positionDys.length);
        List<Long> positionIds = Arrays.stream(positionDys).map(position -> position.getLong("id")).collect(Collectors.toList());
        DynamicObject[] manageInfos =  PositionManageServiceHelper.getManageInfoByPositionIds(positionIds);
        // Keys each management record by the id of its position field; the collector has no merge
        // function, so two records pointing at the same position throw IllegalStateException.
        Map<Long, DynamicObject> manageInfoMap = Arrays.stream(manageInfos).collect(Collectors.toMap(manageInfo -> HistoryEntityUtils.getDynamicObjectFieldId(manageInfo, "position"),manageInfo -> manageInfo));
        Map<Long, List<Long>> mailInfoIdMap = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionIds);
        for (DynamicObject positionDyn : positionDys) {
            Long positionId = positionDyn.getLong("id");
            // Positions without a management record get no resume-rule parameters, yet they still
            // take part in the portrait step at the end.
            if (manageInfoMap.get(positionId) != null) {
                String number = positionDyn.getString("number");
                String positionName = positionDyn.getString("name");
                DynamicObjectCollection workaddrs = positionDyn.getDynamicObjectCollection("workaddr");
                StringBuilder sb = new StringBuilder();
                // Every city is preceded by the separator, so cities A and B build "、A、B", and the
                // substring below drops the first character to give "A、B".
                for (DynamicObject workaddr : workaddrs) {
                    String city = workaddr.getDynamicObject("fbasedataid").getLocaleString("city.name").getLocaleValue();
                    sb.append("、").append(city);
                }
                String workCityString = sb.toString();
                // A position with no work addresses keeps the empty default and is passed on as
                // Optional.of("").
                String workCity = "";
                if (HRStringUtils.isNotEmpty(workCityString)) {
                    workCity =workCityString.substring(1);
                }
                PosResumeRuleParamBO posResumeRuleParamBO = new PosResumeRuleParamBO();
                posResumeRuleParamBO.setPositionId(positionId);
                posResumeRuleParamBO.setPositionCode(number);
                posResumeRuleParamBO.setPositionName(positionName);
                posResumeRuleParamBO.setPositionCity(Optional.of(workCity));
                List<Long> mailInfoList = mailInfoIdMap.get(positionId);
                // True only when the mail lookup returned at least one id for this position; a
                // missing key or an empty list both give false.
                posResumeRuleParamBO.setHasEmail(mailInfoList != null && mailInfoList.size() > 0);
                posResumeRuleParams.add(posResumeRuleParamBO);
            }
        }
        // The rule helper is called only when at least one position qualified.
        if (posResumeRuleParams.size() > 0) {
            PositionResumeRuleHelper.addWhenPositionCreate(posResumeRuleParams);
        }
        //对职位画像数据进行处理
        DynamicObject[] dys = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        // Portrait data is built from positions reloaded by id, not from the array passed in.
        doPosPortraitOperate(dys, PosPortraitOperateEnum.COMMIT);
    }


    /**
     * 提交单据之后的操作。
     *
     * @param positionDys 职位对象
     */
    public void afterSubmitPositionBatch(DynamicObject[] positionDys, OperateOption option) {
        // Position ids keep the order of positionDys, which the index-based loops below depend on.
        List<Long> positionIds = Arrays.stream(positionDys).map(positionDyn -> positionDyn.getLong("id"))
                .collect(Collectors.toList());
        // The loops below read posSnapPkIds.get(i) for each position, so they expect one snapshot
        // per position, in the same order.
        List<DynamicObject> posSnapDynamicObjects = PositionDataHelper.syncUpdatePositionSnapshotAfterSave(positionDys, positionIds, "2");
        List<Long> posSnapPkIds = posSnapDynamicObjects.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        List<DynamicObject> otherList = new ArrayList<>(1);
        List<Long> otherSnapPkIds = new ArrayList<>(1);
        // 其他状态职位可以提交
        for (int i = 0; i < positionDys.length; i++) {
            DynamicObject positionDy = positionDys[i];
            Long snapPkId = posSnapPkIds.get(i);
            String positionStatus = positionDy.getString("positionstatus");
            // Positions already in status "E" are not submitted again; their snapshot ids are left
            // out of otherSnapPkIds so the two lists stay aligned.
            if (!"E".equals(positionStatus)) {
                otherList.add(positionDy);
                otherSnapPkIds.add(snapPkId);
            }
        }
        if (otherList.size() > 0) {
            boolean b = afterSubmitPosition(otherList.toArray(new DynamicObject[0]), otherSnapPkIds, option);
            // When no bill numbers were produced, the method returns before saving snapshots or
            // updating attachments.
            if (!b) {
                return;
            }
            // Saves every snapshot built above, including those of positions skipped because they
            // were already in status "E".
            SNAPHELPER.save(posSnapDynamicObjects.toArray(new DynamicObject[0]));
        }
        // Runs even when every position was in status "E" and nothing was submitted, copying
        // attachments from each position to its paired snapshot.
        for (int index = 0; index < positionIds.size(); index++) {
            PositionHelper.updateAttachment("tsirm_positiontpl",
                    "tsirm_positionsnaptpl", positionIds.get(index), posSnapPkIds.get(index));
        }
    }

    /**
     * 提交职位之后的操作。
     *
     * @param positionDys 职位对象
     */
    public boolean afterSubmitPosition(DynamicObject[] positionDys, List<Long> posSnapPkIds,
                                    OperateOption option) {
        // 生成审批流单据
        List<Long> positionIds = Arrays.stream(positionDys).map(positionDyn -> positionDyn.getLong("id"))
                .collect(Collectors.toList());
        // On a duplicate id the merge function keeps the first object, so repeated positions
        // collapse to a single map entry.
        Map<Long, DynamicObject> map = Arrays.stream(positionDys)
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"),dynamicObject -> dynamicObject, (v1, v2) -> v1));
        List<Object> billNoList = PositionBillDataHelper.submitBill(
                "tsirm_positionbill", posSnapPkIds, positionIds, map, option);
        //如果能进入工作流 提交成功，则更新职位，否则不做变更
        if (CollectionUtils.isEmpty(billNoList)) {
            // A null or empty bill list leaves the stored positions untouched and tells the caller
            // to skip saving snapshots.
            return false;
        }
        // Positions are reloaded by id so that the status changes apply to the stored records, not
        // to the objects passed in.
        DynamicObject[] dynamicObjects = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("status", "B");
            dynamicObject.set("billstatus", "B");
            dynamicObject.set("positionstatus", "E");
            dynamicObject.set("positionpriority", 1);
            // Grade and level handling runs on each reloaded position after its status fields are
            // set.
            PositionJobHelper.jobSetGradeLevelHandle(dynamicObject);
        }
        Map<String, List<Object>> valueMap = Maps.newHashMapWithExpectedSize(16);
        // The snapshot ids go in as "vid" and the bill numbers as "billno" for updatePositionInfo
        // to write onto the positions.
        valueMap.put("vid", new ArrayList<>(posSnapPkIds));
        valueMap.put("billno", billNoList);
        PositionDataHelper.updatePositionInfo("tsirm_position",
                dynamicObjects, valueMap);
        //对职位画像数据进行处理
        doPosPortraitOperate(dynamicObjects, PosPortraitOperateEnum.COMMIT);
        return true;
    }

    /**
     *提交单据之后的生效操作。
     *
     * @param positionDys 职位对象
     * @param posSnapPkIds 职位快照id集合
     */
    public void afterSubmitEffectPosition(DynamicObject[] positionDys, List<Long> posSnapPkIds) {
        List<Long> positionIds = Arrays.stream(positionDys).map(positionDyn -> positionDyn.getLong("id"))
                .collect(Collectors.toList());
        // Unlike afterSubmitPosition, the bill list is not checked for emptiness; the positions
        // are always moved to status "A".
        List<Object> billNoList = PositionBillDataHelper.submiteffectBill(
                "tsirm_positionbill", posSnapPkIds, positionIds);
        DynamicObject[] dynamicObjects = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("status", "H");
            dynamicObject.set("billstatus", "H");
            dynamicObject.set("positionstatus", "A");
            dynamicObject.set("positionpriority", 1);
        }
        Map<String, List<Object>> valueMap = Maps.newHashMapWithExpectedSize(16);
        List<Object> posSnapPkIdList = new ArrayList<>(16);
        // A null or empty snapshot list results in an empty "vid" list.
        if (ObjectUtils.isNotEmpty(posSnapPkIds)) {
            for (Long posSnapPkId : posSnapPkIds) {
                posSnapPkIdList.add(posSnapPkId);
            }
        }
        valueMap.put("vid", posSnapPkIdList);
        valueMap.put("billno", billNoList);
        PositionDataHelper.updatePositionInfo("tsirm_position",
                dynamicObjects, valueMap);
        //对职位画像数据进行处理
        doPosPortraitOperate(dynamicObjects, PosPortraitOperateEnum.COMMIT);
    }

    /**
     * Portrait data is written before the snapshot sync.
     */
    public void savePosition(DynamicObject[] positionDys){
        //操作数据到职位画像表
        doPosPortraitOperate(positionDys, PosPortraitOperateEnum.SAVE);
        //同步更新快照
        saveSnapPositionIfModify(positionDys);
    }

    /**
     * Re-syncs the existing snapshot of each position that is in status "E".
     */
    public void saveSnapPositionIfModify(DynamicObject[] positionDys){
        List<DynamicObject> dys = new ArrayList<>(1);
        List<Long> vids = new ArrayList<>(1);
        for (DynamicObject positionDy : positionDys) {
            Long vid = positionDy.getLong("vid");
            String positionStatus = positionDy.getString("positionstatus");
            //只处理状态为E且已有快照的职位
            if ( "E".equals(positionStatus) && (vid != null && vid != 0L) ) {
                dys.add(positionDy);
                vids.add(vid);
            }
        }
        // Returns early so the snapshot helper is never called with empty arrays.
        if (dys.size() == 0 ) {
            return;
        }
        PositionDataHelper.syncUpdatePositionSnapshotBySnapIds(dys.toArray(new DynamicObject[0]), vids);
    }
    
    /**
     * 执行职位画像业务逻辑。
     * @param positionDys 职位对象
     * @param operateEnum 操作类型
     */
    private void doPosPortraitOperate(DynamicObject[] positionDys, PosPortraitOperateEnum operateEnum){
        // When the portrait flag is false, nothing is done for any operation type.
        if(PositionConstants.IS_SHOW_PORTRAIT){
            //获取职位id和对应的任务json串的map
            Map<Long, String> positionJsonMap = Arrays.stream(positionDys).collect(Collectors.toMap(dyn -> dyn.getLong("id"), PositionDataHelper::generatePositionJsonString));
            PosPortraitHelper posPortraitHelper = new PosPortraitHelper();
            posPortraitHelper.operates(positionJsonMap, operateEnum);
        }
    }

    /**
     * 职位状态变更之后的操作。
     *
     * @param positionDys 职位动态实体(们)
     */
    public void afterStatusPosition(DynamicObject[] positionDys, String status) {
        List<Long> positionIdList = Arrays.stream(positionDys).map(position -> position.getLong("id")).collect(Collectors.toList());
        // One batch lookup returns mail info ids for all positions; the flag passed below is TRUE
        // only when a position has at least one such id.
        Map<Long, List<Long>> mailIdMap = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionIdList);
        for (DynamicObject positionDyn : positionDys) {
            Long positionId = positionDyn.getLong("id");
            List<Long> list = mailIdMap.get(positionId);
            if (list != null && !list.isEmpty()){
                PositionResumeRuleHelper.statusChange(positionId,status,Boolean.TRUE);
            }else {
                PositionResumeRuleHelper.statusChange(positionId,status,Boolean.FALSE);
            }
        }
    }

    /**
     * 操作 后的信息提示。
     *
     * @param operationResult 操作后的结果
     * @param view            视图对象
     * @param plugin          插件对象
     */
    public void showOperationResult(OperationResult operationResult,
                                    IFormView view, IFormPlugin plugin) {
        //设置消息用自定义样式展示，隐藏默认消息提示
        operationResult.setShowMessage(false);
        //布尔类型标志是否操作成功
        boolean isSuccess = operationResult.isSuccess();
        // allNo counts the entries in the bill-number map, and successNo counts the successful
        // primary keys; for example, 5 bill numbers with 3 successes give successNo 3 and allNo 5.
        Map<Object, String> billNos = operationResult.getBillNos();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        List<ValidateResult> validateErrors = validateResult.getValidateErrors();
        List<String> errorMessage = Lists.newArrayListWithExpectedSize(validateErrors.size());
        // Flattens the messages of every validation error into one list, keeping their order.
        for (ValidateResult validateError : validateErrors) {
            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
            List<String> collect = allErrorInfo.stream().map(errorInfo -> errorInfo.getMessage()).collect(Collectors.toList());
            errorMessage.addAll(collect);
        }
        StringBuilder sb = new StringBuilder();
        // Each message is followed by the platform line separator, so the text ends with a
        // separator and stays empty when there are no errors.
        for (String message : errorMessage) {
            sb.append(message).append(System.lineSeparator());
        }
        int allNo = billNos.size();
        int successNo = successPkIds.size();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("successNo", successNo);
        showParameter.setCustomParam("allNo", allNo);
        showParameter.setCustomParam("isSuccess", isSuccess);
        showParameter.setCustomParam("successPkIds", successPkIds);
        showParameter.setCustomParam("errorMessage", sb.toString());
        // The result form receives the counts, the success flag, the successful ids and the error
        // text through the custom parameters set above.
        showParameter.setFormId("tsirm_posstopopresult");
        //"posstopopresult_callback"为标识
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "posstopopresult_callback"));
        // The caption is loaded through ResManager under this resource key, so it follows the
        // user's language.
        showParameter.setCaption(ResManager.loadKDString("提示", "PositionOperateService_0",
                "tsc-tsirm-business", new Object[0]));
        // Shown as a modal, the form reports back through the close callback registered with the
        // plugin.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
