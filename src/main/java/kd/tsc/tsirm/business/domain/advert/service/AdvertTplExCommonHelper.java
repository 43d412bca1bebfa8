/*
 * Turns one job-advert form into one advert per selected publishing channel, numbers the adverts,
 * and sorts them into three groups: disabled channel, needs approval, or publish now. fastRelease
 * builds the adverts and classifies them through getNeedApprovalAdverts, then hands them to
 * touchOffWorkFlowOrNot. That method saves and publishes the direct adverts, wraps the approval
 * adverts in one application bill, submits the bill to workflow, and returns a publish message
 * that includes the errors. The other public methods reuse the same bill building and copying:
 * reactivating old adverts, submitting bills, and writing approved bill snapshots back onto the
 * stored adverts. All methods share the advertBizService singleton.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.advert.AdvertFieldConstants;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * description: 广告列表站外发布通用方式
 */
public class AdvertTplExCommonHelper {

    private static final Log logger = LogFactory.getLog(AdvertTplExCommonHelper.class);

    /**
     * Shared by every static method; it handles full names, publish-or-wait decisions, position
     * advert counts, disabled channel ids and the final publish message.
     */
    private static AdvertBizService advertBizService = AdvertBizService.getInstance();

    /**
     * 按渠道快速发布广告
     *
     * @param dataEntity 一个广告
     * @return 流程处理结果
     */
    public static Pair<String, List<String>> fastRelease(DynamicObject dataEntity) {
        // The full name is set on the source form before it is copied, so every per-channel advert
        // inherits it.
        advertBizService.setAdvFullName(dataEntity);

        // Each row of entryentity carries one channel's specific values, and the row count decides
        // how many adverts are built. Precondition: selectpubchannel must have at least as many
        // rows, in matching order, because both collections are read by the same index.
        DynamicObjectCollection channelDetails =
            dataEntity.getDynamicObjectCollection("entryentity");
        // 获取渠道数
        int channelNum = channelDetails.size();

        // All ids are generated in one batch up front, so ids[num] belongs to the advert built for
        // row num.
        List<DynamicObject> adverts = Lists.newArrayListWithCapacity(channelNum);
        // 为每个渠道的广告生成ID
        long[] ids = ID.genLongIds(channelNum);
        // 获取渠道集合
        DynamicObjectCollection advertCollection = dataEntity
            .getDynamicObjectCollection("selectpubchannel");

        List<Long> channelIdList = Lists.newArrayListWithExpectedSize(channelNum);
        // With zero entry rows, no adverts are built, and the later steps receive empty lists.
        for (int num = 0; num < channelNum; num++) {

            // 按渠道生成职位广告详情实体数据
            DynamicObject emptyAdvert = getAdvert(dataEntity, channelDetails.get(num),
                ids[num], advertCollection.get(num));
            adverts.add(emptyAdvert);
            // channelIdList stays index-aligned with adverts; it feeds both the approval
            // configuration lookup and the channel history.
            channelIdList.add(emptyAdvert.getDynamicObject("channel").getLong("id"));
        }
        // Code-rule numbers come back in the same order as the adverts and are assigned by index,
        // so the numbers exist before any error message quotes them.
        List<String> numberArr = CodeRuleServiceHelper.getNumbers("tsirm_advertpublish", adverts);
        IntStream.range(0, adverts.size()).forEach(num -> adverts.get(num).set("number", numberArr.get(num)));
        // 获取渠道是否被启用
        // 获取需要在审批后再发布的渠道号(没有被删除，且被配置了的)
        Pair<List<DynamicObject>, Pair<List<DynamicObject>, List<DynamicObject>>> approvalResult =
            getNeedApprovalAdverts(channelNum, adverts, channelIdList);

        DynamicObject posCategory = dataEntity.getDynamicObject("poscategory");
        // Channel history is only recorded when a position category is set, and it is keyed by
        // that category's number.
        if (!Objects.isNull(posCategory)) {
            AdvHisChannelHelper.putHisChannel(posCategory.getString("number"), channelIdList);
        }
        // Left of the result is the disabled-channel adverts; right holds the approval adverts
        // (left) and the adverts that need approval but have no workflow template (right).
        return touchOffWorkFlowOrNot(adverts, approvalResult.getLeft(),
            approvalResult.getRight().getLeft(), approvalResult.getRight().getRight());
    }

    /**
     * 生成未配置到工作流的错误信息
     *
     * @param notHasWorkFlowList 未配置到工作流渠道
     * @return 未配置到工作流信息
     */
    public static List<IOperateInfo> getAuditAdvErrors(List<DynamicObject> notHasWorkFlowList) {
        // Builds one error entry per advert, keyed by the advert id, with the message "<number>：
        // <no-workflow text>". An empty or null list gives an empty, non-null list.
        List<IOperateInfo> errorInfoList = Lists.newArrayListWithExpectedSize(10);
        if (CollectionUtils.isEmpty(notHasWorkFlowList)) {
            return errorInfoList;
        }
        for (DynamicObject advert : notHasWorkFlowList) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();

            errorInfo.setPkValue(advert.getLong("id"));
            errorInfo.setMessage(advert.get("number") + "： "
                + AdvertFieldConstants.notHasWorkFlow());
            errorInfoList.add(errorInfo);
        }
        return errorInfoList;
    }

    /**
     * 被禁用的渠道
     *
     * @param disableChannelList 被禁用的渠道
     * @return 被禁用渠道的信息
     */
    private static List<IOperateInfo> getDisableChannelAdvErrors(List<DynamicObject> disableChannelList) {
        // Same shape as getAuditAdvErrors, but the message also quotes the channel name. For
        // example, number N1 on channel C reads N1:"C" followed by the localized disabled-channel
        // text.
        List<IOperateInfo> errorInfoList = Lists.newArrayListWithExpectedSize(10);
        if (CollectionUtils.isEmpty(disableChannelList)) {
            return errorInfoList;
        }
        for (DynamicObject advert : disableChannelList) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();

            String channelName = advert.getDynamicObject("channel")
                .getString("name");

            errorInfo.setPkValue(advert.getLong("id"));
            errorInfo.setMessage(advert.get("number") + ":\"" + channelName + "\"" + ResManager
                .loadKDString("渠道被禁用，不允许操作", "AdvertTplExCommonHelper_1", "tsc-tsirm-business", new Object[0]));
            errorInfoList.add(errorInfo);
        }
        return errorInfoList;
    }

    /**
     * 无需审批的广告直接发布或待发布，需要审批的广告生成申请单并发起工作流
     *
     * @param adverts 职位广告
     * @param disableChannelAdverts  被禁用的渠道的信息
     * @param needApprovalAdverts    需要审批渠道信息
     * @param notConfChannels      未被配置工作流
     * @return 流程返回值，是否成功 和错误信息
     */
    private static Pair<String, List<String>> touchOffWorkFlowOrNot(List<DynamicObject> adverts,
        List<DynamicObject> disableChannelAdverts, List<DynamicObject> needApprovalAdverts,
        List<DynamicObject> notConfChannels) {
        // Adverts not in any audit group are split into directPubList and waitPubList;
        // getPublishMsg uses these lists only for reporting.
        List<DynamicObject> directPubList = Lists.newArrayListWithExpectedSize(10);
        List<DynamicObject> waitPubList = Lists.newArrayListWithExpectedSize(10);

        // Combined list of adverts held back from immediate publishing, whether they need
        // approval, lack a workflow, or sit on a disabled channel.
        List<DynamicObject> auditAdverts = Lists.newArrayListWithExpectedSize(10);
        auditAdverts.addAll(needApprovalAdverts);
        auditAdverts.addAll(notConfChannels);
        auditAdverts.addAll(disableChannelAdverts);

        // 无工作流的是送入即直接发布
        List<DynamicObject> notCommentAdvert = adverts.stream()
            .filter(notComment -> !auditAdverts.stream().map(all -> all.getDynamicObject("channel").
                getLong("id")).collect(Collectors.toList()).
                contains(notComment.getDynamicObject("channel").getLong("id")))
            .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(notCommentAdvert)) {
            for (DynamicObject advert : notCommentAdvert) {
                // pubOrWaitByStart decides from the advert itself whether it publishes now (true)
                // or waits (false); either way it is saved below.
                boolean isDirectPub = advertBizService.pubOrWaitByStart(advert);
                if (isDirectPub) {
                    directPubList.add(advert);
                } else {
                    waitPubList.add(advert);
                }
            }

            // Only the direct adverts are saved and counted here. Disabled and no-workflow adverts
            // are never saved by this method.
            AdvertDetailExDataHelper.getInstance().saveAdverts(notCommentAdvert);
            advertBizService.updateOnePosAdvCount(notCommentAdvert);
        }

        if (!CollectionUtils.isEmpty(needApprovalAdverts)) {
            // One bill covers all approval adverts; it is not null here because the list was
            // checked as non-empty.
            DynamicObject advbillTpl = generateAdvbillTpl(needApprovalAdverts);
            // Stamps the bill id, bill number and approve status B on the approval adverts, and
            // clears those fields on every other advert in the full list.
            setAdverts(adverts, needApprovalAdverts, advbillTpl);

            String matchErrMsg = matchWorkflowCheck(advbillTpl);

            // A non-null message means the bill matched no enabled workflow. The approval adverts
            // are then reported as not configured, and the emptied list keeps them out of the
            // approval count in the result.
            if (HRStringUtils.isNotEmpty(matchErrMsg)) {
                notConfChannels.addAll(needApprovalAdverts);
                needApprovalAdverts = Collections.emptyList();
            } else {
                // The adverts are saved before the bill is submitted, so they already exist in
                // storage when the workflow starts.
                AdvertDetailExDataHelper.getInstance().saveAdverts(needApprovalAdverts);
                touchOffWorkFlow(advbillTpl);
            }
        }
        // notConfChannels may have grown above, so errors are built only after the workflow check.
        List<IOperateInfo> notConfErrors = getAuditAdvErrors(notConfChannels);
        List<IOperateInfo> disableErrors = getDisableChannelAdvErrors(disableChannelAdverts);

        return advertBizService.
            getPublishMsg(needApprovalAdverts, directPubList, waitPubList, notConfErrors, disableErrors, false);
    }

    @NotNull
    private static Pair<List<DynamicObject>,
        Pair<List<DynamicObject>, List<DynamicObject>>> getNeedApprovalAdverts(
        int channelNum,
        List<DynamicObject> adverts, List<Long> channelIdList) {
        // Channel ids that are configured to need approval; this list stays empty when the
        // configuration lookup's flag is false.
        List<Long> channelNeedApprovals = Lists.newArrayListWithExpectedSize(channelNum);
        Pair<Boolean, List<Long>> confByChannel = AdvertConfigHelper.getConfByChannel(channelIdList);
        logger.info("conf channel info is {} ", confByChannel);
        if (confByChannel.getLeft()) {

            channelNeedApprovals.addAll(CollectionUtils.isEmpty(confByChannel.getRight()) ?
                Collections.emptyList() : confByChannel.getRight());
        }
        // 需要审批后在发布的渠道先进行特殊处理
        List<DynamicObject> needApprovalAdverts = Lists.newArrayListWithCapacity(channelNum);
        // 需要审批但未配置工作流的广告
        List<DynamicObject> errorAdvertList = Lists.newArrayListWithCapacity(channelNum);
        // 被禁用渠道的广告
        List<DynamicObject> disableAdvertList = Lists.newArrayListWithCapacity(channelNum);
        // Disabled channels take precedence: an advert on a disabled channel is never checked for
        // approval.
        List<Long> disableChannelIds = AdvertBizService.getInstance().getDisableChannelIds();
        // 先查询是否有工作流模板
        boolean advertWorkFlow = AdvertConfigHelper.isHasAdvertWorkFlow();
        // Adverts that are neither disabled nor on an approval channel end up in no list;
        // touchOffWorkFlowOrNot treats them as direct publishes.
        adverts.forEach(advert -> {
            // 广告渠道
            long advertChannelId = advert.getDynamicObject("channel").getLong("id");
            if (!disableChannelIds.isEmpty() && disableChannelIds.contains(advertChannelId)) {
                // 禁用渠道的广告
                disableAdvertList.add(advert);
            } else if (!channelNeedApprovals.isEmpty() && channelNeedApprovals.contains(advertChannelId)) {
                // 正常启用渠道，配置到了发布审批的
                if (advertWorkFlow) {
                    needApprovalAdverts.add(advert);
                } else {
                    errorAdvertList.add(advert);
                }
            }
        });
        return Pair.of(disableAdvertList, Pair.of(needApprovalAdverts, errorAdvertList));
    }

    /**
     * contains relies on DynamicObject equality, which works here because the approval list holds
     * the same instances as adverts.
     */
    private static void setAdverts(List<DynamicObject> adverts,
        List<DynamicObject> needApprovalAdverts, DynamicObject advbillTpl) {
        adverts.forEach(advert -> {
            if (needApprovalAdverts.contains(advert)) {
                advert.set("approvalid", advbillTpl.getLong("id"));
                advert.set("approvestatus", "B");
                advert.set("advbillno", advbillTpl.getString("billno"));
            } else {
                // Non-approval adverts get a zero bill id, empty status and bill number, and
                // advert status S.
                advert.set("approvalid", 0L);
                advert.set("approvestatus", "");
                advert.set("advbillno", "");
                advert.set("advertstatus", "S");
            }
        });
    }

    @NotNull
    private static DynamicObject getAdvert(DynamicObject dataEntity, DynamicObject channelObject, long id,
                                           DynamicObject channel) {
        // 获取一个空的职位广告详情实体数据
        DynamicObject emptyAdvert = AdvertDetailExDataHelper.getInstance().generateEmptyAdvert();
        // 公共字段的名称是相同的，复制对应的值
        HRDynamicObjectUtils.copy(dataEntity, emptyAdvert);
        emptyAdvert.set("id", id);
        // 分录 是渠道的年龄性别..可复制的字段或字段组
        long channelId = channelObject.getLong("channelet");
        String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);

        if (ArrayUtils.isNotEmpty(fieldsByChannel)) {
            Arrays.stream(fieldsByChannel).forEach(fieldName -> {
                // Entry columns carry an "et" suffix, so for a field named F the value is read
                // from the entry column Fet and written to F.
                String entryEntityFieldName = fieldName + "et";
                emptyAdvert.set(fieldName, channelObject.get(entryEntityFieldName));
            });
        }
        // 设置渠道
        emptyAdvert.set("channel",
            channel.getDynamicObject("fbasedataid"));

        // New adverts start with advert status A and approve status A; later steps may change
        // both.
        emptyAdvert.set("advertstatus", "A");

        emptyAdvert.set("approvestatus", "A");

        // advertisementrd takes the channel's advertisement text.
        emptyAdvert.set("advertisementrd",
            channel.getDynamicObject("fbasedataid")
                .getString("advertisement"));
        return emptyAdvert;
    }

    /**
     * 重新激活旧广告，按渠道是否需要审批生成申请单或直接发布
     *
     * @param dataEntity     一个广告
     * @param advertBillList 申请单列表集合
     * @param needAuditByChannel 是否审批渠道
     */
    public static void activeOldAdvertBill(DynamicObject dataEntity, List<DynamicObject> advertBillList,
                                           Boolean needAuditByChannel) {

        // needAuditByChannel is unboxed, so it must not be null. With approval required, only
        // statuses D and E produce a bill, and that status is kept. Any other status with approval
        // required leaves the advert and the bill list untouched.
        String status = dataEntity.getString("advertstatus");
        if ("D".equals(status) && needAuditByChannel) {
            needAudit(dataEntity, advertBillList, "D");
        } else if ("E".equals(status) && needAuditByChannel) {
            needAudit(dataEntity, advertBillList, "E");
            // The fail reason is reset to a single space rather than null.
            dataEntity.set("failreason", " ");
        } else if (!needAuditByChannel) {
            // 渠道无需审批时直接发布
            dataEntity.set("advertstatus", "S");
            dataEntity.set("failreason", " ");
            dataEntity.set("approvestatus", "Z");
            advertBizService.advPubStatusByRangeDate(dataEntity, new Date());
        }
    }

    private static void needAudit(DynamicObject dataEntity, List<DynamicObject> advertBillList,
                                  String advStatus) {
        // Marks the advert as under approval and enabled, keeping the given status, before
        // building its single-advert bill.
        dataEntity.set("approvestatus", "B");
        dataEntity.set("enable", 1);
        dataEntity.set("advertstatus", advStatus);

        // The bill is appended to advertBillList for the caller to submit; nothing is submitted
        // here.
        DynamicObject advBillTpl = generateAdvbillTpl(Collections.singletonList(dataEntity));
        // 空数据不会进入下面流程
        Optional.ofNullable(advBillTpl).ifPresent(advBill -> {
            advertBillList.add(advBillTpl);
            dataEntity.set("advbillno",
                advBillTpl.getString("billno"));
            dataEntity.set("approvalid",
                advBillTpl.getLong("id"));
            // vid links the advert to its own entry in the bill; that entry is the first one
            // because the bill holds a single advert.
            dataEntity.set("vid",
                advBillTpl.getDynamicObjectCollection("entryentity")
                    .get(0).getLong("id"));
        });

    }

    /**
     * 校验广告申请单是否匹配到工作流
     *
     * @return 是否配置到工作流，返回null表示配置到了，否则未配置
     */
    public static String matchWorkflowCheck(DynamicObject advbillTpl) {
        // Fails when no process is defined for the bill entity at all, or when none is enabled for
        // this bill's submit operation.
        if (!WorkflowServiceHelper.existProcDefByEntityNumber("tsirm_advertbill")
            || CollectionUtils.isEmpty(WorkflowServiceHelper.getEnabledProcesses(advbillTpl, "submit"))) {
            return ResManager.loadKDString("未匹配到工作流，请先完成相关流程配置。",
                "AdvertTplExCommonHelper_3", "tsc-tsirm-business", new Object[0]);
        }

        // Null means a workflow matched; any non-null string is the user-facing error.
        return null;
    }

    /**
     * 发起广告申请单工作流
     *
     * @param advbillTpl 广告申请单
     */
    public static void touchOffWorkFlow(DynamicObject advbillTpl) {
        // Options are passed as string values. With them, submit ignores validation and warnings
        // on the single bill. The operation result is not returned to the caller.
        OperateOption options = OperateOption.create();
        // true
        options.setVariableValue("ishasright", String.valueOf(true));
        // false
        options.setVariableValue("isStrict", String.valueOf(false));
        // true
        options.setVariableValue("ignoreValidation", String.valueOf(true));
        // true
        options.setVariableValue("ignorewarn", String.valueOf(true));
        // 发起审核流程
        OperationServiceHelper.executeOperate("submit", "tsirm_advertbill",
            new DynamicObject[]{advbillTpl}, options);
    }

    /**
     * 批量处理 发起广告申请
     *
     * @param advbillTplList 广告申请单
     */
    public static void touchOffWorkFlows(List<DynamicObject> advbillTplList) {
        // Uses the same options as touchOffWorkFlow but submits all given bills in one operation
        // call.
        OperateOption options = OperateOption.create();
        // true
        options.setVariableValue("ishasright", String.valueOf(true));
        // false
        options.setVariableValue("isStrict", String.valueOf(false));
        // true
        options.setVariableValue("ignoreValidation", String.valueOf(true));
        // true
        options.setVariableValue("ignorewarn", String.valueOf(true));
        // 批量发起审核流程
        OperationServiceHelper.executeOperate("submit", "tsirm_advertbill",
            advbillTplList.toArray(new DynamicObject[advbillTplList.size()]), options);
    }


    /**
     * 根据职位广告创建广告申请单模板
     *
     * @param adverts 职位广告
     * @return 返回 一个草稿箱的广告模板申请单，广告为空时返回null
     */
    private static DynamicObject generateAdvbillTpl(List<DynamicObject> adverts) {
        // Null on an empty or null list; needAudit guards against this case with Optional.
        if (CollectionUtils.isEmpty(adverts)) {
            logger.error("advert is empty ,return empty data ,flow is over");
            return null;
        }
        // Header fields such as the name, organisations and position come from the first advert
        // only; later adverts contribute their channel names and entries.
        DynamicObject firstAdvert = adverts.get(0);

        DynamicObject advertBill = AdvBillTplDataHelper.getInstance().generateEmptyAdvertBill();
        // The id is set before the code rule is applied, so the number is generated for a bill
        // that already has its id.
        advertBill.set("id", ID.genLongId());

        String number = CodeRuleServiceHelper.getNumber("tsirm_advertbill", advertBill, null);

        advertBill.set("billno", number);
        // A new bill starts with bill status A and audit status B.
        advertBill.set("billstatus", "A");
        advertBill.set("auditstatus", "B");
        // 广告申请单名称
        String billName = String.format(Locale.ROOT, ResManager
            .loadKDString("%s广告申请单", "AdvertTplExCommonHelper_0", "tsc-tsirm-business", new Object[0]),
            firstAdvert.getString("name"));
        advertBill.set("name", billName);
        // 管理组织
        advertBill.set("adminorg", firstAdvert.getDynamicObject("adminorg"));
        // 用人组织
        advertBill.set("advertbuorg",
            firstAdvert.getDynamicObject("position").getDynamicObject(
                "createorg"));

        advertBill.set("position", firstAdvert.getDynamicObject("position"));

        // 把本次所有广告渠道加给 申请单
        String channelNames = adverts.stream()
            .map(adv -> adv.getDynamicObject("channel").getString("name")
                + ",")
            .collect(Collectors.joining());
        channelNames = CommonUtils.subStrBySize(channelNames, 190);
        advertBill.set("category", channelNames);

        advertBill.set("creator", TSCRequestContext.getUserId());

        DynamicObjectCollection billEntity = advertBill.getDynamicObjectCollection("entryentity");

        int index = 0;

        // Each advert becomes one bill entry. Fields are copied by name, the advert's name goes to
        // entityname, the advertid links back to the advert, and seq counts up from 0.
        for (DynamicObject advert : adverts) {
            // 遍历广告，复制广告的字段基本信息
            DynamicObject billEntry = billEntity.addNew();
            HRDynamicObjectUtils.copy(advert, billEntry);
            billEntry.set("entityname", advert.getString("name"));
            billEntry.set("advertid", advert.getLong("id"));
            billEntry.set("seq", index);
            index += 1;
        }
        return advertBill;
    }

    /**
     * 按广告申请单的快照更新广告
     *
     * @param dynamicObjects 广告申请单
     * @param isDirectPub    是否直接发布
     * @return 返回更新的广告，由调用方自行拆分
     */
    public static List<DynamicObject> updateAdvertByApproval(DynamicObject[] dynamicObjects,
                                                             boolean isDirectPub) {
        // Collects every advert changed from any bill so they can be saved in one call at the end.
        List<DynamicObject> saveObjs = new LinkedList<>();
        // 收集直接发布的职位广告
        List<DynamicObject> directPubAdvList = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject advertApproval : dynamicObjects) {
            DynamicObjectCollection approvalEntry = advertApproval.getDynamicObjectCollection("entryentity");

            // Maps each entry's advert id to its snapshot. Collectors.toMap throws
            // IllegalStateException if one bill lists the same advert twice.
            Map<Long, DynamicObject> approvalAdvertMap = approvalEntry.stream()
                .collect(Collectors.toMap(approve -> approve.getLong("advertid_id"),
                    approvalAdvert -> approvalAdvert));

            // 获取广告本身，申请单中的为留档快照
            DynamicObject[] advertObjs = AdvertDetailExDataHelper.getInstance()
                .getAdvertListByIds(approvalAdvertMap.keySet());
            for (DynamicObject advertObj : advertObjs) {
                long advertId = advertObj.getLong("id");
                DynamicObject advertSnap = approvalAdvertMap.get(advertId);
                // The XOR selects entries whose isaudit flag differs from isDirectPub. With
                // isDirectPub true, only entries with isaudit false are processed; with
                // isDirectPub false, only entries with isaudit true are processed.
                if (advertSnap.getBoolean("isaudit") ^ isDirectPub) {
                    // 将申请单的快照广告同步到 广告详情
                    advertCopySrcToDest(advertObj, advertSnap);

                    if (isDirectPub) {
                        // 发布或待发布
                        advertBizService.pubOrWaitByStart(advertObj);
                        // Directly published entries are removed from the bill's entry collection,
                        // so the caller's bill no longer lists them.
                        approvalEntry.remove(advertSnap);
                        directPubAdvList.add(advertObj);
                    }
                    saveObjs.add(advertObj);
                }
            }

        }
        // Position advert counts are updated only for adverts that were published or queued here.
        if (CollectionUtils.isNotEmpty(directPubAdvList)) {
            advertBizService.updateOnePosAdvCount(directPubAdvList);
        }
        // Saved even when the list is empty; the same list is returned so the caller can split it.
        AdvertDetailExDataHelper.getInstance().saveAdvertDetail(saveObjs);
        return saveObjs;
    }

    /**
     * 将源的属性复制到目标
     *
     * @param dest 目标
     * @param src  源
     */
    public static void advertCopySrcToDest(DynamicObject dest, DynamicObject src) {
        // Copies the common fields and then the channel-specific fields, which are taken from src.
        advertCopySrcToDest(dest, src, null, true);
    }

    public static void advertCopySrcToDest(DynamicObject dest, DynamicObject src,
                                           DynamicObject channelData,
                                           boolean isSetChannel) {
        // name copy
        dest.set("fullname", src.get("fullname"));

        // Bill entries store the advert name in entityname while adverts use name, so each side's
        // entity type name decides which field is read and which is written.
        String srcObjName = src.getDynamicObjectType().getName();
        String destObjName = dest.getDynamicObjectType().getName();
        Object srcName;
        if (HRStringUtils.equals(srcObjName, "entryentity")) {
            srcName = src.get("entityname");
        } else {
            srcName = src.get("name");
        }
        if (HRStringUtils.equals(destObjName, "entryentity")) {
            dest.set("entityname", srcName);
        } else {
            dest.set("name", srcName);
        }

        // isdisposcode
        dest.set("isdisposcode", src.get("isdisposcode"));
        dest.set("reccategory", src.get("reccategory"));
        dest.set("recruscene", src.get("recruscene"));
        dest.set("poscategory", src.get("poscategory"));

        // 多选：工作地址
        DynamicObjectCollection destWkAddr = dest.getDynamicObjectCollection("workaddr");
        DynamicObjectCollection sourceWkAddr = src.getDynamicObjectCollection("workaddr");
        // Work addresses are replaced row by row, and only when the source has rows. An empty
        // source leaves the destination's addresses unchanged, and null rows are skipped.
        if (CollectionUtils.isNotEmpty(sourceWkAddr) && null != destWkAddr) {
            destWkAddr.clear();
            sourceWkAddr.forEach(row -> {
                if (null == row) {
                    return;
                }
                DynamicObject newRow = destWkAddr.addNew();
                newRow.set("fbasedataid", row.getDynamicObject("fbasedataid"));
            });
        }

        dest.set("salarytype", src.get("salarytype"));
        dest.set("currency", src.get("currency"));
        dest.set("issalarynego", src.get("issalarynego"));
        dest.set("salarydown", src.get("salarydown"));
        dest.set("salaryup", src.get("salaryup"));
        dest.set("holdofftyp", src.get("holdofftyp"));
        dest.set("workexpdown", src.get("workexpdown"));
        dest.set("workexpup", src.get("workexpup"));
        dest.set("isworkexplimit", src.get("isworkexplimit"));
        dest.set("education", src.get("education"));
        dest.set("isedulimit", src.get("isedulimit"));
        dest.set("recruitnum", src.get("recruitnum"));
        dest.set("isrecnumlimit", src.get("isrecnumlimit"));
        // Job sequence, grade and level references are copied as objects, while the remaining
        // fields go through plain get and set.
        dest.set("jobseq", src.getDynamicObject("jobseq"));
        dest.set("lowjobgrade", src.getDynamicObject("lowjobgrade"));
        dest.set("highjobgrade", src.getDynamicObject("highjobgrade"));
        dest.set("lowjoblevel", src.getDynamicObject("lowjoblevel"));
        dest.set("highjoblevel", src.getDynamicObject("highjoblevel"));
        dest.set("posrespon", src.get("posrespon"));
        dest.set("posqual", src.get("posqual"));
        dest.set("poshighlight", src.get("poshighlight"));

        dest.set("startdate", src.get("startdate"));
        dest.set("enddate", src.get("enddate"));

        // With isSetChannel false, only the common fields above are copied.
        if (!isSetChannel) {
            return;
        }
        // When channelData is given, the channel-specific fields come from it, keyed by its
        // channel_id. Otherwise they come from src, keyed by src's channel_id.
        if (channelData != null) {
            // 获取渠道的值， 有值就设置值
            long channelId = channelData.getLong("channel_id");
            String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
            // No copying happens for a channel with no field list.
            if (null == fieldsByChannel) {
                return;
            }
            for (String fieldName : fieldsByChannel) {
                dest.set(fieldName, channelData.get(fieldName));
            }
        } else {
            long channelId = src.getLong("channel_id");
            String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
            if (null == fieldsByChannel) {
                return;
            }
            if (ArrayUtils.isNotEmpty(fieldsByChannel)) {
                for (String fieldName : fieldsByChannel) {

                    // 多选字段需逐行复制
                    if ("adminorgsdpt".equals(fieldName)) {
                        DynamicObjectCollection adminorgsdpt = dest.
                            getDynamicObjectCollection("adminorgsdpt");
                        DynamicObjectCollection source = src.getDynamicObjectCollection("adminorgsdpt");
                        if (CollectionUtils.isNotEmpty(source)) {
                            adminorgsdpt.clear();
                            source.forEach(row -> {
                                if (null != row) {
                                    DynamicObject newRow = adminorgsdpt.addNew();
                                    newRow.set("fbasedataid",
                                        row.getDynamicObject("fbasedataid"));
                                }
                            });
                        }
                    } else {
                        dest.set(fieldName, src.get(fieldName));
                    }

                }
            }

        }
    }


}
