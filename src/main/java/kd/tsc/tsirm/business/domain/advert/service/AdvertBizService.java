/*
 * Holds the shared rules for advert publishing and editing, as one lazily created instance that
 * forms, operations and approval handlers all call. The checks return an empty string or null when
 * the action is allowed, and a localized message when it is not. The approval path builds a bill,
 * starts the workflow, then writes status back to the advert details; once approved, snapshots are
 * applied to the adverts and the bill is removed. Start and end dates, compared from the start of
 * the current day, decide whether an advert goes live now or waits. The form helpers decide which
 * channel fields are shown or editable.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertFieldConstants;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告业务领域 工具类
 */
public class AdvertBizService {
    public static final String ADVERT_CONFIRM_AUDIT = "advert_confirm_audit";
    public static final String ADVERT_CONFIRM_SAVE = "advert_confirm_save";
    public static final String ADVERT_BILL_CONFIRM = "advbill_confirm";
    private static final Log logger = LogFactory.getLog(AdvertBizService.class);
    private static final String MODULE = AdvertBizService.class.getName();

    /**
     * Both data helpers are fetched once, when the single instance is built, and are shared by
     * every call made through it.
     */
    private final AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();
    private final AdvertApprovalDataHelper approvalDataHelper = AdvertApprovalDataHelper.getInstance();

    private AdvertBizService() {
    }

    /**
     * Java loads this holder class only on the first getInstance call, so the instance is created
     * lazily without explicit locking.
     */
    private static class AdvertBizServiceHolder {
        private static final AdvertBizService HELPER = new AdvertBizService();
    }

    public static AdvertBizService getInstance() {
        return AdvertBizService.AdvertBizServiceHolder.HELPER;
    }

    /**
     * 是否允许操作
     * @param advert 表单或者快照数据
     * @return 提示信息
     */
    public String checkAdvPub(DynamicObject advert) {
        // 判断渠道是否被禁用
        long channelId = advert.getLong("channel.id");
        // The channel check runs first, so a disabled channel is reported even when the position
        // is also closed or the advert is stopped.
        boolean channelIdIsEnable = AdvertBizService.getInstance().getChannelIdIsEnable(channelId);
        if (!channelIdIsEnable) {
            return ResManager.loadKDString("渠道被禁用，不允许操作。", "AdvertTplExCommonHelper_1", "tsc-tsirm-business", new Object[0]);
        }
        // 判断职位状态是否“已关闭/已完成”
        DynamicObject position = advert.getDynamicObject("position");
        // A missing position gives a null status, which the next test treats like a closed one, so
        // an advert without a position is blocked here.
        String posStatus = HRObjectUtils.isEmpty(position) ? null : position.getString("positionstatus");
        // The codes "D" and "G" are the ones this message reports as closed or completed, and an
        // empty status is blocked too, unlike checkPositionClose, which accepts it. When every
        // test passes, the result comes from checkAdvDisable and is null, not an empty string.
        if ("D".equals(posStatus) || "G".equals(posStatus) || HRStringUtils.isEmpty(posStatus)) {
            return posCloseTip();
        }
        // 是否停用
        return checkAdvDisable(advert);
    }

    public String posCloseTip(){
        return ResManager.loadKDString("职位已关闭/已完成，不允许操作。", MODULE + "_0", "tsc-tsirm-business", new Object[0]);
    }

    /**
     * Returns null when the advert may be used and a message only when advertstatus is "D", so
     * callers must test for null rather than for an empty string.
     */
    public String checkAdvDisable(DynamicObject advert) {
        String errorMsg = null;
        String advertStatus = advert.getString("advertstatus");
        if(HRStringUtils.equals(advertStatus, "D")) {
            errorMsg = ResManager.loadKDString("广告已停用，请先启用广告。", MODULE + "_2", "tsc-tsirm-business", new Object[0]);
        }
        return errorMsg;
    }
    /**
     * 根据审批单状态和操作，判断能不能操作广告（修改广告）
     * @param isDirectPub 判断的状态是否是直接发布状态
     * @param advert      广告
     * @return String
     */
    public String checkAdvAuditStatus(DynamicObject advert, boolean isDirectPub) {
        // An id of 0 means no approval bill is linked, so nothing can block the edit and the empty
        // string is returned at once.
        long approvalId = advert.getLong("approvalid");
        if (approvalId == 0L) {
            return "";
        }
        DynamicObject approval = approvalDataHelper.getApprovalStatusById(approvalId);
        boolean flag;
        // isDirectPub chooses which of the helper's two rules is applied to the same loaded
        // approval record; both answer whether the pending bill still blocks the change.
        if (isDirectPub) {
            flag = approvalDataHelper.canPubByAdvertId(approval);
        } else {
            flag = approvalDataHelper.canEditByAdvertId(approval);
        }
        if(!flag) {
            String billNo = approval.getString("billno");
            String tip = ResManager.loadKDString("当前广告存在未完结的审批单%s，无法提交新的修改广告申请", MODULE + "_1", "tsc-tsirm-business", new Object[0]);
            // The bill number fills the %s in the message, and Locale.ROOT keeps the formatting
            // the same whatever the user's locale.
            return String.format(Locale.ROOT, tip, billNo);
        }
        return "";
    }

    /**
     * 更新广告，走审批流程
     * @param advert          广告
     * @param operationResult 操作结果
     * @return 审批单id
     */
    public long editAdvertInfoByAudit(DynamicObject advert, OperationResult operationResult) {
        // The bill is produced from the edited advert, then marked with bill status "A" and audit
        // status "B" before the workflow match check reads it.
        DynamicObject newAdvertBill = AdvBillTplDataHelper.getInstance().genAdvBillByAdvertEdit(advert);
        newAdvertBill.set("billstatus", "A");
        newAdvertBill.set("auditstatus", "B");
        String matchErrMsg = AdvertTplExCommonHelper.matchWorkflowCheck(newAdvertBill);
        // When no workflow matches, the result is filled for the caller and an exception is still
        // thrown, so the caller sees both the message and the aborted operation.
        if (HRStringUtils.isNotEmpty(matchErrMsg)) {
            logger.error("matchErrMsg:{}", matchErrMsg);
            operationResult.setMessage(matchErrMsg);
            operationResult.setSuccess(false);
            operationResult.setShowMessage(true);
            throw new KDBizException(matchErrMsg);
        }
        // Any failure to start the workflow is logged with its cause and rethrown as a business
        // exception with a fixed localized message.
        try {
            AdvertTplExCommonHelper.touchOffWorkFlow(newAdvertBill);
        } catch (Exception exception) {
            logger.error("广告发布变审批时调用平台工作流失败", exception);
            throw new KDBizException(ResManager.loadKDString(
                    "广告审批调用平台工作流失败", MODULE + "_5", "tsc-tsirm-business", new Object[0]));
        }
        // The advert detail is updated only after the workflow has started, so a failure in either
        // earlier step leaves the detail unchanged.
        detailExDataHelper.updateByNewAdvBill(newAdvertBill, advert.getLong("id"), "B");
        String message = String.format(
                Locale.ROOT,
                ResManager.loadKDString("已成功提交审批，审批单编号为%s", MODULE + "_4", "tsc-tsirm-business", new Object[0]),
                newAdvertBill.getString("billno"));
        operationResult.setMessage(message);
        operationResult.setSuccess(true);
        // The success message is stored but not shown; the interaction context carrying the new
        // bill id is what lets the caller open the bill.
        operationResult.setShowMessage(false);
        // 操作成功显示审批单
        InteractionContext interactionContext = new InteractionContext();
        Map<String, String> param = Maps.newHashMapWithExpectedSize(1);
        long billId = newAdvertBill.getLong("id");
        param.put("id", String.valueOf(billId));
        interactionContext.setCustShowParameter(param);
        operationResult.setInteractionContext(interactionContext);
        // Returns the id of the new approval bill, the same value passed in the "id" parameter.
        return billId;
    }

    /**
     * 操作发布确认弹窗
     * @param popKey 弹窗key
     * @param content 弹窗提示
     * @param btnName 弹窗按钮名字
     * @param operateOption 操作选项
     */
    public void popConfirmForOp(String popKey, String content, String btnName, OperateOption operateOption) {
        // 弹出确认框,不发布
        InteractionContext interactionContext = new InteractionContext();
        interactionContext.setCustShowFormId("tsirm_custconfirm");
        interactionContext.getCustShowParameter().put("btn_content", btnName);
        String title = ResManager.loadKDString("流程变更提醒", MODULE + "_7", "tsc-tsirm-business", new Object[0]);
        interactionContext.getCustShowParameter().put("head", title);
        interactionContext.getCustShowParameter().put("message", content);
        // Clears the stored confirm result before the dialog is raised, so a value left from an
        // earlier confirmation is not read as this answer.
        operateOption.setVariableValue("interactionconfirmresult", "");
        throw new KDInteractionException(popKey, interactionContext);
    }

    /**
     * 发布快照反写到广告，广告快照的isAudit全部置为false
     *
     * @param dataEntity      审批单
     * @param operationResult 审批结果
     */
    public void reverseSnapToAdvert(DynamicObject dataEntity, OperationResult operationResult) {
        DynamicObjectCollection approvalEntry = dataEntity.getDynamicObjectCollection("entryentity");
        // Every snapshot on the in-memory bill is marked as not needing audit.
        for (DynamicObject advertSnap : approvalEntry) {
            advertSnap.set("isaudit", Boolean.FALSE);
        }
        // The bill is reloaded by id and that stored copy is applied to the adverts, with true
        // passed as the second argument.
        DynamicObject fetchAdvertBill = approvalDataHelper.loadApprovalData(dataEntity.getLong("id"));
        List<DynamicObject> newAdvert = AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{fetchAdvertBill}, true);
        operationResult.setSuccess(true);
        operationResult.setMessage(getDirectPublishMsg(newAdvert));
        // The approval bill is deleted after the adverts are updated and the message is built, so
        // the message is computed from adverts that already exist.
        approvalDataHelper.deleteById(dataEntity.getLong("id"));
        // 清空广告单返回的信息
        InteractionContext interactionContext = new InteractionContext();
        Map<String, String> param = Maps.newHashMapWithExpectedSize(1);
        // An id of "0" goes back to the caller, so no bill is opened after the approval is
        // dissolved.
        param.put("id", String.valueOf(0));
        interactionContext.setCustShowParameter(param);
        // 设置界面交互
        operationResult.setInteractionContext(interactionContext);
    }

    /**
     * 查询已发布的广告，按渠道分组
     * @param positionIds   需求ID
     * @param props         字段属性
     * @return Map<Long, List < DynamicObject>>
     */
    public Map<Long, List<DynamicObject>> getPubAdvertByPositionId(List<Long> positionIds, String props) {
        // Keeps only adverts with status "S", excludes channel 1180 and keeps reccategory 1030.
        QFilter qSuccess = new QFilter("advertstatus", "=", "S");
        QFilter qChannel = new QFilter("channel", "!=", 1180);
        QFilter qReccategory = new QFilter("reccategory", "=", 1030L);
        QFilter and = qSuccess.and(qChannel).and(qReccategory);
        // With a null or empty id list no position condition is added, so published adverts of all
        // positions are queried.
        if (CollectionUtils.isNotEmpty(positionIds)) {
            and.and(new QFilter("position", "in", positionIds));
        }
        DynamicObject[] adverts = detailExDataHelper.getAdvertListByFilter(and.toArray(), props);
        // Groups the adverts by channel id; each returned advert must carry a channel, or the
        // lookup of its id fails.
        return Arrays.stream(adverts).collect(Collectors.groupingBy(adv -> adv.getDynamicObject("channel").getLong("id")));
    }

    /**
     * 实时检验职位是否关闭
     * @param advertDetail 广告详情
     * @return boolean
     */
    public boolean checkPositionClose(DynamicObject advertDetail) {
        DynamicObject position = advertDetail.getDynamicObject("position");
        // A missing position counts as closed, so callers block the action rather than failing on
        // null.
        if (HRObjectUtils.isEmpty(position)) {
            // 很少遇到这个情况，遇到这个情况时为了防止异常中断，认为关闭了相当于拦截了
            return true;
        }
        String positionStatus = position.getString("positionstatus");
        // Only "D" and "G" count as closed here; an empty status counts as open.
        return HRStringUtils.equals(positionStatus, "D")
                || HRStringUtils.equals(positionStatus, "G");
    }

    /**
     * 实时检验职位是否关闭
     * @param positionId id
     * @return boolean
     */
    public boolean checkPositionClose(Long positionId) {
        // Same rule as the overload above, but the position is freshly loaded by id instead of
        // read from the advert.
        DynamicObject position = PositionDataHelper.queryOneByPositionId(positionId);
        if (HRObjectUtils.isEmpty(position)) {
            // 很少遇到这个情况，遇到这个情况时为了防止异常中断，认为关闭了相当于拦截了
            return true;
        }
        String positionStatus = position.getString("positionstatus");
        return HRStringUtils.equals(positionStatus, "D")
                || HRStringUtils.equals(positionStatus, "G");
    }

    /**
     * 提交审批之前，需要提前修改广告审批状态，方便判断
     * @param dataEntity 数据
     */
    public void beforeSubmit2Flow(DynamicObject dataEntity, OperationResult operationResult) {
        // Bill status "B" is set on the in-memory entity before persistence, while the detail rows
        // linked to this bill id are updated directly with "B" and "A", so status checks made
        // during submission already see the new state.
        dataEntity.set("billstatus", "B");
        detailExDataHelper.updateApproveStatusByApprovalIdsWhenAgain(Collections.singletonList(dataEntity.getLong("id")),
                "B", "A");
        operationResult.setSuccess(true);
        operationResult.setMessage(ResManager.loadKDString("已成功提交审批。", MODULE + "_8", "tsc-tsirm-business", new Object[0]));
    }

    public void auditAndPubAdvert(DynamicObject dataEntity, List<Long> notAuditList,
                                  OperationResult operationResult){
        DynamicObjectCollection approvalEntry = dataEntity.getDynamicObjectCollection("entryentity");
        // A channel listed in notAuditList is marked to skip audit; every other snapshot is
        // flagged to go through audit.
        for (DynamicObject advertSnap : approvalEntry){
            long channelId = advertSnap.getDynamicObject("channel").getLong("id");
            if (notAuditList.contains(channelId)){
                advertSnap.set("isaudit", Boolean.FALSE);
            }else {
                advertSnap.set("isaudit", Boolean.TRUE);
            }
        }
        // The channel count is the number of snapshot rows, one row per channel.
        int channelNum = approvalEntry.size();
        dataEntity.set("billstatus", "B");
        // The detail rows are updated from the flagged snapshots before the bill is reloaded and
        // applied, so the applied copy carries the new audit flags.
        detailExDataHelper.updateApproveStatusByAuditSnap(approvalEntry,"B");
        DynamicObject fetchAdvertBill = approvalDataHelper.loadApprovalData(dataEntity.getLong("id"));
        List<DynamicObject> directAdverts = AdvertTplExCommonHelper.updateAdvertByApproval(new DynamicObject[]{fetchAdvertBill}, true);
        // The reloaded bill is saved again after the adverts are updated from it.
        approvalDataHelper.saveByList(Collections.singletonList(fetchAdvertBill));

        operationResult.setSuccess(true);
        int directNum = 0;
        int waitNum = 0;
        // Each advert returned by the update is classed as live now or waiting, using today's
        // start as the reference.
        for (DynamicObject advert : directAdverts) {
            Date startDate = advert.getDate("startdate");
            Date endDate = advert.getDate("enddate");
            if (advIsDirectPub(startDate, endDate, new Date())) {
                directNum++;
            }else {
                waitNum++;
            }
        }
        String returnMsg;
        // With 3 channels and one channel in notAuditList, the first two messages get the counts
        // 3, 1 and 3 - 1 = 2; the mixed message gets 3, waitNum, directNum and 2.
        if (directNum > 0 && waitNum == 0){
            returnMsg = String.format(ResManager.loadKDString("共%d个渠道，广告发布成功%d条，提交审批%d条。", MODULE+"_9", "tsc-tsirm-business", new Object[0]),
                    channelNum, notAuditList.size(), channelNum-notAuditList.size());
        }else if (waitNum > 0 && directNum == 0){
            returnMsg = String.format(ResManager.loadKDString("共%d个渠道，广告保存成功，待生效%d条，提交审批%d条。", MODULE+"_23", "tsc-tsirm-business", new Object[0]),
                    channelNum, notAuditList.size(), channelNum-notAuditList.size());
        }else {
            returnMsg = String.format(ResManager.loadKDString("共%d个渠道，广告保存成功，待生效%d条，发布成功%d条，提交审批%d条。", MODULE+"_24", "tsc-tsirm-business", new Object[0]),
                    channelNum, waitNum, directNum, channelNum-notAuditList.size());
        }
        operationResult.setMessage(returnMsg);

    }

    public void setAdvFullName(DynamicObject advert) {
        // Without the flag the plain name object is reused as the full name.
        boolean isDisPosCode = advert.getBoolean("isdisposcode");
        OrmLocaleValue advName = (OrmLocaleValue) advert.get("name");
        // 展示职位编码
        if (isDisPosCode) {
            LocaleString fullName = new LocaleString();
            DynamicObject position = advert.getDynamicObject("position");
            String posNumber = position.getString("number");
            // Each language value gets the position number in full-width brackets, so a name
            // "Sales" with number "P01" becomes "Sales（P01）". The position must be present
            // whenever the flag is set.
            advName.forEach( (key, value) -> fullName.put(key, value + "（" + posNumber + "）"));
            advert.set("fullname", fullName);
        } else {
            advert.set("fullname", advName);
        }
    }

    /**
     * 更新一条职位的广告，标记更新职位表
     * @param adverts 广告
     */
    public void updateOnePosAdvCount(List<DynamicObject> adverts) {
        if (CollectionUtils.isEmpty(adverts)) {
            return;
        }
        // Only the first advert's position is recounted, so the list is expected to hold adverts
        // of one position.
        long positionId = adverts.get(0).getDynamicObject("position").getLong("id");
        List<Long> positionIds = Collections.singletonList(positionId);
        // The advert count is recomputed for that position and then written back to the position
        // record.
        Map<Long, HandlerResult> positionAdvCounts = AdvertTplExDataHelper.getInstance().countAdvert(positionIds);
        PositionDataHelper.updatePubCountByPositionId(positionAdvCounts, positionIds);
    }


    /**
     * 根据渠道控制字段是否显示。字段隐藏会导致控制规则失效，对于详情页单独处理 【编辑界面大部分字段隐藏，详情页公共字段隐藏】
     * @param formView formView
     * @param channelId channel id
     * @param operationStatus view/edit
     * @param isDetailPage isDetailPage
     */
    public void judgeFieldShow(IFormView formView, long channelId, OperationStatus operationStatus, boolean isDetailPage) {
        // An empty result means the channel has no entry in the enum.
        String[] fieldsByChannels = ChannelFieldEnum.getFieldsByChannel(channelId);
        // 不属于默认里枚举里的所有渠道，隐藏系统所有自定义的渠道字段
        if (ArrayUtils.isEmpty(fieldsByChannels)) {
            // For such a channel all channel-specific fields are hidden, so that hidden fields do
            // not keep other control rules from working.
            hiddenFields(formView, ChannelFieldEnum.ALL.getFields(), operationStatus,
                    isDetailPage, false);
        } else {
            // 渠道字段显示
            hiddenFields(formView, fieldsByChannels, operationStatus, isDetailPage, true);
            // The reward rule for the INTRECO channel runs after the channel fields are shown, so
            // its hiding and disabling win over the general visibility.
            intrecoChannelRule(formView, channelId);
        }
    }

    /**
     * INTRECO渠道单独处理：携带奖励规则时奖励规则不可编辑，否则隐藏奖励相关字段
     * @param formView          formView
     * @param channelId         channelId
     */
    private void intrecoChannelRule(IFormView formView, long channelId) {
        if (channelId == ChannelConstants.INTRECO_CHANNEL_ID) {
            // The reward rule may come from the form's open parameter or from the loaded data; a
            // non-zero id from either one locks the field.
            Long rewardRule = (Long) formView.getFormShowParameter().getCustomParam("rewardrule");
            Long detailRewardRuleId = (Long) formView.getModel().getDataEntity().getLong("rewardrule.id");
            if ((null != rewardRule && rewardRule != 0) || detailRewardRuleId != 0){
                formView.setEnable(false, new String[]{"rewardrule"});
            } else {
                // With no reward rule, every reward field is hidden, including the flexible amount
                // field.
                formView.setVisible(false,new String[]{"reward","rewardrule","rewardpoint","rewardruledesc"});
                formView.setVisible(false, new String[]{"rewardamountflex"});
            }
            // These two fields are hidden for this channel in both cases.
            formView.setVisible(false,new String[]{"isreward","rewardcurrency"});
        }
    }

    /**
     * fields set visible and enable attr
     * @param formView          formView
     * @param fields            字段
     * @param operationStatus   op status
     * @param isDetailPage      is detail or not
     * @param isShowField       is show
     */
    private void hiddenFields(IFormView formView, String[] fields, OperationStatus operationStatus,
                              boolean isDetailPage, Boolean isShowField) {
        // 统一设置字段是否显示
        formView.setVisible(isShowField, fields);

        // Three buckets sort each field: to hide, to make read-only, or to make editable.
        List<String> fVisableList = Lists.newArrayListWithExpectedSize(10);
        List<String> fEnableList = Lists.newArrayListWithExpectedSize(10);
        List<String> enableList = Lists.newArrayListWithExpectedSize(10);
        // A field goes to exactly one bucket: hidden in edit mode, read-only in view mode, or
        // editable otherwise, with the permission check run for editable ones.
        for (String field : fields) {
            // 如果为不显示的字段，需要将所有字段都隐藏，这样才能保证其他配置的控制规则生效回去，
            // 但是并不排除公共的字段，公共字段在详情需要显示注意：需要验证不是文本字段
            if (!isShowField && operationStatus.getValue() == OperationStatus.EDIT.getValue()) {
                // On a detail page, fields flagged as public for detail stay visible even when the
                // channel's fields are hidden.
                if (!isDetailPage || !ChannelFieldEnum.isPublicForDetail(field)) {
                    fVisableList.add(field);
                }
            } else if (operationStatus.getValue() == OperationStatus.VIEW.getValue()) {
                // 只有查看状态才会置为不可编辑
                fEnableList.add(field);
            } else {
                enableList.add(field);
                // For "istop" and "isurgent" the permission check sets editability from the user's
                // rights; other fields are left as they are.
                hasOpPerm(field, formView);
                hasOpPerm(field, formView);
            }
        }

        // Bucket updates run after the general setVisible call, so per-field choices override the
        // blanket setting.
        formView.setVisible(false, fVisableList.toArray(new String[0]));
        formView.setEnable(false, fEnableList.toArray(new String[0]));
        formView.setEnable(true, enableList.toArray(new String[0]));
        // 查看页面多渠道工具栏不显示，编辑页面显示
        if (operationStatus.getValue() == OperationStatus.VIEW.getValue()) {
            // The channel delete button is hidden in view mode and shown in edit mode; other
            // statuses leave it unchanged.
            formView.setVisible(false, "delchannel");
        } else if (operationStatus.getValue() == OperationStatus.EDIT.getValue()) {
            formView.setVisible(true, "delchannel");
        }
    }


    /**
     * 根据广告置顶和紧急字段，判断是否有权限操作
     * @param field    字段
     * @param formView 页面
     */
    private void hasOpPerm(String field, IFormView formView) {
        // Only the top and urgent fields are checked; any other field name does nothing.
        if (HRStringUtils.equals(field, "istop") || HRStringUtils.equals(field, "isurgent")) {
            boolean hasPerm = AdvertPermHelper.getInstance().verifyHasAdvertPerm(field);
            formView.setEnable(hasPerm, field);
        }
    }

    /**
     * 根据起止日期判断广告直接发布还是待发布
     * @param advertEntity 广告数据
     * @return  直接发布 true/待发布 false
     */
    public boolean pubOrWaitByStart(DynamicObject advertEntity) {
        Date pubDate = new Date();
        // Dates are compared with the start of today, while the real current time is stored as the
        // publish time.
        Date now = CommonUtils.getBeginDate(pubDate);
        Date startDate = advertEntity.getDate("startdate");
        Date endDate = advertEntity.getDate("enddate");
        String pubStatus = advertEntity.getString("advertstatus");
        boolean isDirectPub = false;
        // 不在发布状态期间
        if (null != endDate && CommonUtils.dateAfter(now, endDate)) {
            advertEntity.set("advertstatus", "A");
        } else if (null == startDate || CommonUtils.equalLessDate(startDate, now)) {
            // 起始日期不晚于当前日期，直接发布
            advertEntity.set("pubtime", pubDate);
            advertEntity.set("refreshtime", pubDate);
            advertEntity.set("advertstatus", "S");
            isDirectPub = true;

        } else {
            // 起始日期在当前日期之后，已发布的改为待发布
            if (CommonUtils.dateAfter(startDate, now)
                    && HRStringUtils.equals("S", pubStatus)) {
                advertEntity.set("advertstatus", "A");
            }
        }
        // The approval status is set to "Z" on every path, including the expired one.
        advertEntity.set("approvestatus", "Z");
        return isDirectPub;
    }


    /**
     * 根据日期判断待发布还是直接发布
     * @param advertDetail 广告
     * @param passDate 日期
     * @return true 直接发布 /false 待发布
     */
    public boolean advPubStatusByRangeDate(DynamicObject advertDetail, Date passDate) {
        Date startDate = advertDetail.getDate("startdate");
        Date endDate = advertDetail.getDate("enddate");
        boolean isDirectPub = advIsDirectPub(startDate, endDate, passDate);
        // A live advert gets the passed date as its publish and refresh time but its status is not
        // changed here; only the waiting case writes status "A".
        if (isDirectPub) {
            advertDetail.set("pubtime", passDate);
            advertDetail.set("refreshtime", passDate);
        } else {
            advertDetail.set("advertstatus", "A");
        }
        return isDirectPub;
    }

    /**
     * 判断是否直接发布
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param passDate 传入日期
     * @return true: 直接发布，false：待发布
     */
    private boolean advIsDirectPub(Date startDate, Date endDate, Date passDate) {
        // The passed date is cut to its day start, so an advert starting later that same day still
        // counts as live.
        Date nowDate = CommonUtils.getBeginDate(passDate);
        boolean isDirectPub = true;
        // Waiting means a start after that day start or an end before it; a null start or end
        // imposes no limit, so both null gives true.
        if (null != startDate && CommonUtils.dateAfter(startDate, nowDate)) {
            isDirectPub = false;
        } else if (null != endDate && CommonUtils.dateAfter(nowDate, endDate)) {
            isDirectPub = false;
        }
        return isDirectPub;
    }

    /**
     * 提示信息
     * @param needApprovalAdverts 提交审批广告
     * @param directPubList       直接发布/保存成功
     * @param waitPubList         保存成功待发布
     * @param notConfChannels     暂未配置审批流的渠道
     * @param errorList           渠道状态禁用错误信息
     * @param isEnable            是否启用操作
     * @return Pair<String, List < String>>
     */
    public Pair<String, List<String>> getPublishMsg(
            List<DynamicObject> needApprovalAdverts, List<DynamicObject> directPubList, List<DynamicObject> waitPubList,
            List<IOperateInfo> notConfChannels, List<IOperateInfo> errorList, boolean isEnable) {
        String opName = getPubName();
        if (isEnable) { // 启用
            opName = getEnableName();
        }
        // The total counts every advert and every failure message together.
        int size = needApprovalAdverts.size() + directPubList.size() + waitPubList.size() +
                notConfChannels.size() + errorList.size();
        List<String> resultMsg = Lists.newArrayListWithExpectedSize(size);
        String title = "";
        int auditNum = needApprovalAdverts.size();
        int pubNum = directPubList.size();
        int waitPubNum = waitPubList.size();
        int noConfNum = notConfChannels.size();
        int errorNum = errorList.size();
        // When all entries fall in one group a single short message is returned with an empty
        // title, or "fail" for the error groups; with all lists empty the first branch matches and
        // the submitted message is returned.
        if (size == needApprovalAdverts.size()) {
            resultMsg.add(ResManager.loadKDString("已成功提交审批。", MODULE + "_10", "tsc-tsirm-business", new Object[0]));
            return Pair.of(title, resultMsg);
        } else if (size == directPubList.size()) {
            resultMsg.add(String.format(Locale.ROOT, ResManager.loadKDString("广告%s成功。", MODULE + "_11", "tsc-tsirm-business", new Object[0]), opName));
            return Pair.of(title, resultMsg);
        } else if (size == waitPubList.size()) {
            resultMsg.add(ResManager.loadKDString("广告保存成功，待发布。", MODULE + "_12", "tsc-tsirm-business", new Object[0]));
            return Pair.of(title, resultMsg);
        } else if (size == errorNum) {
            resultMsg.add(ResManager.loadKDString("渠道被禁用，不允许操作。", "AdvertTplExCommonHelper_1", "tsc-tsirm-business", new Object[0]));
            return Pair.of("fail", resultMsg);
        } else if (size == notConfChannels.size()) {
            resultMsg.add(AdvertFieldConstants.notHasWorkFlow());
            return Pair.of("fail", resultMsg);
        }
        // For mixed results the title lists the total, then waiting, succeeded, submitted and
        // failed counts, each part only if its count is above zero.
        title = title + String.format(Locale.ROOT, ResManager.loadKDString("共%d条单据，", MODULE + "_3", "tsc-tsirm-business", new Object[0]), size);
        if (waitPubNum > 0) {
            title = title + String.format(Locale.ROOT, ResManager.loadKDString("广告保存成功，待发布%d条，", MODULE + "_13", "tsc-tsirm-business", new Object[0]), waitPubNum);
        }
        if (pubNum > 0) {
            title = title + String.format(Locale.ROOT, ResManager.loadKDString("%s成功%d条，", MODULE + "_14", "tsc-tsirm-business", new Object[0]), opName, pubNum);
        }
        if (auditNum > 0) {
            title = title + String.format(Locale.ROOT, ResManager.loadKDString("提交审批%d条，", MODULE + "_15", "tsc-tsirm-business", new Object[0]), auditNum);
        }
        if (noConfNum + errorNum > 0) {
            // Failures add channels without a workflow and disabled channels; with 2 submitted, 1
            // published and 1 disabled, the title reads: 4 bills, 1 published, 2 submitted, 1
            // failed.
            title = title + String.format(Locale.ROOT, ResManager.loadKDString("失败%d条，", MODULE + "_16", "tsc-tsirm-business", new Object[0]), (noConfNum + errorNum));
        }
        if (HRStringUtils.isNotEmpty(title)) {
            // Each part ends with a comma, so the last comma is replaced by a full stop.
            title = title.substring(0, title.length() - 1) + "。";
        }

        // 详情信息
        for (DynamicObject needApprovalAdvert : needApprovalAdverts) {
            String channelName = needApprovalAdvert.getDynamicObject("channel").getString("name");
            resultMsg.add(needApprovalAdvert.get("number") + ":\""
                    + channelName + "\"" + ResManager.loadKDString("渠道广告已成功提交审批。", MODULE + "_17", "tsc-tsirm-business", new Object[0]));
        }
        for (DynamicObject directPub : directPubList) {
            String channelName = directPub.getDynamicObject("channel").getString("name");
            resultMsg.add(directPub.get("number") + ":\""
                    + channelName + "\"" + String.format(Locale.ROOT, ResManager.loadKDString("渠道广告%s成功。", MODULE + "_18", "tsc-tsirm-business", new Object[0]), opName));
        }
        for (DynamicObject waitPub : waitPubList) {
            String channelName = waitPub.getDynamicObject("channel").getString("name");
            resultMsg.add(waitPub.get("number") + ":\"" + channelName + "\"" + ResManager.loadKDString("渠道广告保存成功，待发布。", MODULE + "_19", "tsc-tsirm-business", new Object[0]));
        }
        for (IOperateInfo iOperateInfo : notConfChannels) {
            resultMsg.add(iOperateInfo.getMessage());
        }
        for(IOperateInfo errInfo : errorList) {
            resultMsg.add(errInfo.getMessage());
        }
        return Pair.of(title, resultMsg);
    }

    /**
     * 根据广告是否直接发布展示信息
     * @param adverts 广告
     * @return 提示信息
     */
    public String getDirectPublishMsg(List<DynamicObject> adverts) {
        // Every advert is counted as live or waiting against today's start, using the same rule as
        // advIsDirectPub.
        int directNum = 0;
        int waitNum = 0;
        for (DynamicObject advert : adverts) {
            Date startDate = advert.getDate("startdate");
            Date endDate = advert.getDate("enddate");
            if (advIsDirectPub(startDate, endDate, new Date())) {
                directNum++;
            } else {
                waitNum++;
            }
        }
        String returnMsg;
        // Only all-live or all-waiting lists get a short message; an empty list falls to the mixed
        // message with both counts 0.
        if (directNum > 0 && waitNum == 0) {
            returnMsg = AdvertFieldConstants.successPub();
        } else if (waitNum > 0 && directNum == 0) {
            returnMsg = ResManager.loadKDString("广告保存成功，待生效。", MODULE + "_12", "tsc-tsirm-business", new Object[0]);
        } else {
            returnMsg = String.format(ResManager.loadKDString("广告保存成功，待生效%d条，发布成功%d条。", MODULE + "_22", "tsc-tsirm-business", new Object[0]),
                    waitNum, directNum);
        }
        return returnMsg;
    }

    /**
     * 发布翻译
     */
    private String getPubName() {
        return ResManager.loadKDString("发布", MODULE + "_20", "tsc-tsirm-business", new Object[0]);
    }

    /**
     * 启用翻译
     */
    private String getEnableName() {
        return ResManager.loadKDString("启用", MODULE + "_21", "tsc-tsirm-business", new Object[0]);
    }

    /**
     * 结束日期早于当前日期，不允许启用
     * @param endDate 结束日期
     * @return string
     */
    public String checkAdvEndDate(Date endDate) {
        // A null end date never blocks enabling; otherwise an end date before today's start
        // returns the message and any other date returns an empty string.
        if (null != endDate) {
            String opName = getEnableName();
            Date now = CommonUtils.getBeginDate(new Date());
            if (CommonUtils.dateAfter(now, endDate)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("截止日期早于当前日期，不允许%s。", "AdvertOpValidator_14", "tsc-tsirm-business", new Object[0]), opName);
            }
        }
        return "";
    }


    /**
     * 获取启用禁用状态的数据  tsrbd_recruchnlnm
     * @return 被禁用的id
     */
    public List<Long> getDisableChannelIds() {
        HRBaseServiceHelper recruchnlnmHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        // Channels whose enable value is "0" count as disabled.
        DynamicObject[] query = recruchnlnmHelper.query("id", new QFilter[]{new QFilter("enable", "=","0")});
        if (ArrayUtils.isEmpty(query)) {
            // An empty query gives a new, empty, modifiable list rather than null.
            return Lists.newArrayListWithCapacity(10);
        }
        return Arrays.stream(query).map(channel -> channel.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据渠道id判断渠道是否启用   tsrbd_recruchnlnm
     * @return 是否启用
     */
    public boolean getChannelIdIsEnable(Long channelId) {
        HRBaseServiceHelper recruchnlnmHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        // The channel is loaded by id, and its enable value is read as a boolean.
        DynamicObject query = recruchnlnmHelper.queryOne("id,enable", channelId);
        return query.getBoolean("enable");
    }

    /**
     * 消息中心调用
     * @param pkId          主键
     * @param title         标题
     * @param templateNumber    模板编码
     * @param receiverId    接受id
     * @param avertName     广告名称
     */
    public void sendTopOrUrgentEndMessage(long pkId, String title, String templateNumber, long receiverId, String avertName) {
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setTitle(title);
        message.setTemplateNumber(templateNumber);
        // The link points to the advert detail form opened in view mode for this record, with the
        // advert name appended as given.
        String clientUrl = UrlService.getDomainContextUrl();
        // 广告详情的网址
        String url = clientUrl + "/?formId=tsirm_advertdetailex&pkId=" + pkId + "&type=base&status=VIEW&caption=" + avertName;
        // 设置消息详情
        message.setContentUrl(url);
        // 设置消息的接收人
        message.setUserIds(Lists.newArrayList(receiverId));
        // 消息的发送时间，立刻发送
        message.setSendTime(new Date(System.currentTimeMillis()));
        // 设置消息的所属业务实体
        message.setEntityNumber("tsirm_advertdetailex");
        // 设置消息关联的业务单据
        message.setBizDataId(pkId);

        // The message is sent straight away through the platform's message center, tied to the
        // advert entity and record id.
        MessageCenterServiceHelper.sendMessage(message);
    }

}
