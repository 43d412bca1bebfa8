/*
 * Static helpers for an advert approval bill's pages. They copy snapshot entries onto a form,
 * rebuild the bill's per-channel snapshots from a publish sub-page and its channel sub-pages, open
 * that publish page in a container, and handle close callbacks. loadPublishAdvPage stores the
 * publish page id in the page cache under "cachePublicPageId", and assembleApprovalSnapByPage
 * reads it back, so the page must be loaded before assembling. Assembly validates the publish page
 * and gathers channel data from cache keys. It then lets wrapperAdvertSnapsForSave reload the
 * stored bill, fill each snapshot, and save the bill and its write-back in one transaction.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

public final class AdvertApprovalHelper {

    /**
     * The private constructor keeps the class from being instantiated, since all members are
     * static.
     */
    private AdvertApprovalHelper() {
    }

    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLog(AdvertApprovalHelper.class);
    /**
     * 多语言资源编码前缀
     */
    private static final String MODULE = AdvertApprovalHelper.class.getName();

    private static final String OP_SUBMIT_VALIDATE = "submitvalidate";

    /**
     * Shared data helper used for loading, existence checks and snapshot write-back.
     */
    private static AdvertApprovalDataHelper approvalDataHelper = AdvertApprovalDataHelper.getInstance();

    public static DynamicObject loadOne(Long approvalId) {
        return approvalDataHelper.loadSingle(approvalId);
    }

    public static boolean existById(Object approvalId) {
        return approvalDataHelper.isExists(approvalId);
    }

    /**
     * <p>把广告审批单快照tab的值填充到当前页面的数据上</p>
     * <p>1、填充组织相关字段</p>
     * <p>2、把第一条快照上的值填充到页面数据的各个字段上</p>
     *
     * @param view           当前页面
     * @param advertApproval 广告审批单
     */
    public static void setCommonDataFormSnap(IFormView view,
                                             DynamicObject advertApproval) {
        // Each "entryentity" row is one channel's advert snapshot; a null or empty collection
        // leaves the page unchanged.
        DynamicObjectCollection advSnaps = advertApproval.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(advSnaps)) {
            return;
        }
        // Only the first snapshot supplies the common field values; the other rows are used only
        // for the date loop below.
        DynamicObject advSnap = advSnaps.get(0);
        DynamicObject baseInfoSnapTab = view.getModel().getDataEntity(true);
        // 填充设置组织多选值
        AdvertPublishHelper.setPosOrgAndBu(view, advertApproval);

        // 填充到页面数据上(第2步)
        AdvertTplExCommonHelper.advertCopySrcToDest(baseInfoSnapTab, advSnap, null, false);

        // 填充申请职位字段
        DynamicObject position = advertApproval.getDynamicObject("position");
        // Requires the bill to carry a position, because its id is read without a null check.
        view.getModel().setValue("position", position.getLong("id"));

        // 发布有效期处理，跳过自动发布和关闭的渠道
        for (DynamicObject advSnap1 : advSnaps) {
            // Each qualifying row overwrites the dates, so the last one wins. For rows A
            // (auto-publish), B and C, the page ends with C's dates. If every row is skipped, the
            // dates stay as the copy step left them.
            long channelId = advSnap1.getLong("channel_id");
            if (ChannelFieldEnum.isAutoPubAndClose(channelId)) {
                continue;
            }
            baseInfoSnapTab.set("startdate", advSnap1.getDate("startdate"));
            baseInfoSnapTab.set("enddate", advSnap1.getDate("enddate"));
        }
    }

    /**
     * <p>获取广告审批快照中所有的渠道id</p>
     *
     * @param approvalSnap 广告审批快照数据
     * @return 渠道id集合
     */
    public static List<Long> getAllChannelBySnaps(DynamicObject approvalSnap) {
        // Ids come back in entry order with duplicates kept; a bill with no rows yields an empty
        // list.
        List<Long> channelIds = new ArrayList<>();
        DynamicObjectCollection advSnaps = approvalSnap.getDynamicObjectCollection("entryentity");
        for (DynamicObject advSnap : advSnaps) {
            channelIds.add(advSnap.getLong("channel_id"));
        }
        return channelIds;
    }

    /**
     * Returns the first snapshot whose channel id matches, or null if none does.
     */
    public static DynamicObject getAdvByChannelSnap(DynamicObject approvalSnap, Long channelId) {
        DynamicObjectCollection advSnaps = approvalSnap.getDynamicObjectCollection("entryentity");
        for (DynamicObject advSnap : advSnaps) {
            DynamicObject channel = advSnap.getDynamicObject("channel");
            // channelId is unboxed for this comparison, so it must not be null.
            if (channel.getLong("id") == channelId) {
                return advSnap;
            }
        }
        return null;
    }

    /**
     * 广告审批基础过滤条件
     */
    private static QFilter advertApprovalFilter(String startTime, String endTime) {
        // Limits results to bills created by the current user whose status is one of "B", "G" or
        // "D".
        QFilter qFilter1 = new QFilter(TSCBaseUtils.getSelPropDot(new String[]{"creator", "id"}), "=",
                TSCRequestContext.getUserId());
        QFilter qFilter2 = new QFilter("billstatus", "in", Lists.newArrayList("B", "G", "D"));
        QFilter retQFilter = qFilter1.and(qFilter2);

        // Each time bound is optional and must match NORM_DATETIME_FORM, otherwise
        // LocalDateTime.parse throws.
        if (HRStringUtils.isNotEmpty(startTime)) {
            retQFilter.and(new QFilter("createtime", ">=",
                    LocalDateTime.parse(startTime, DateFormatConstants.NORM_DATETIME_FORM)));
        }
        if (HRStringUtils.isNotEmpty(endTime)) {
            retQFilter.and(new QFilter("createtime", "<=",
                    LocalDateTime.parse(endTime, DateFormatConstants.NORM_DATETIME_FORM)));
        }

        // 加上职位权限过滤
        QFilter position = AdvertTplExDataHelper.getAdvertPositionPerm("position");
        // 加上招聘类别过滤
        QFilter recruitTypeQFilter = new QFilter("entryentity.reccategory.id", "=", 1030L);
        // Adds the caller's position permission filter and a fixed recruitment category on the
        // snapshot rows.
        return retQFilter.and(position).and(recruitTypeQFilter);
    }

    /**
     * <p>把基础信息和渠道对应的属性值填充到审批单的各个渠道广告快照中，并保存</p>
     *
     * @param pageApproval   页面上的审批单数据
     * @param baseInfo       基础信息数据
     * @param channelDataMap 属性数据值map。key=>channelId value=>渠道页面数据
     */
    public static void wrapperAdvertSnapsForSave(DynamicObject pageApproval, DynamicObject baseInfo,
                                                 Map<Long, DynamicObject> channelDataMap) {
        // A null or empty page bill means there is nothing to save.
        if (HRObjectUtils.isEmpty(pageApproval)) {
            return;
        }

        // Only the id is taken from the page data; the bill is reloaded so the snapshot rows come
        // from storage.
        Long approvalId = pageApproval.getLong("id");
        DynamicObject approval = AdvertApprovalHelper.loadOne(approvalId);
        // 填充子表广告单快照上的渠道属性值
        DynamicObjectCollection advertSnapList = approval.getDynamicObjectCollection("entryentity");
        for (DynamicObject advertSnap : advertSnapList) {
            DynamicObject channel = advertSnap.getDynamicObject("channel");
            // A channel with no map entry, or one mapped to null, gets null flex data, so only the
            // base info is copied onto it.
            DynamicObject channelFlexData = channelDataMap.get(channel.getLong("id"));

            // 把基础信息tab上的值set到对应的广告单快照上
            AdvertTplExCommonHelper.advertCopySrcToDest(advertSnap, baseInfo, channelFlexData, true);
        }

        // Saving the bill and writing snapshots back to the adverts share one transaction, so
        // either both persist or neither does.
        TXHandle tx = TX.required();
        try {
            // 1.审批单保存
            AdvBillTplDataHelper.getInstance().saveAdvertBill(approval);
            // 2.进行快照数据回写
            approvalDataHelper.snapWriteBackToAdvert(approval);
        } catch (Exception e) {
            LOGGER.error("广告快照保存或提交失败", e);
            // Marks the rollback before rethrowing, so callers see the failure; the finally block
            // closes the handle on every path.
            tx.markRollback();
            throw new RuntimeException(e);
        } finally {
            tx.close();
        }
    }

    /**
     * <p>收集广告页面的数据封装到广告审批快照对象中</p>
     *
     * @param approvalDetailView 审批单详情界面
     * @return true。组装成功 false。组装失败
     */
    public static boolean assembleApprovalSnapByPage(IFormView approvalDetailView, BeforeDoOperationEventArgs args) {
        // The publish page id was cached by loadPublishAdvPage. Without that view the method
        // returns false but does not cancel the operation.
        IFormView publishView = AdvertPublishHelper.getPageFromCache(approvalDetailView, "cachePublicPageId");
        if (null == publishView) {
            return false;
        }

        // 1.校验基础信息是否有更改内容
        boolean validResult = AdvertPublishHelper.validateOperator(publishView, approvalDetailView);
        // Cancels the triggering operation when the base-info check fails.
        if (!validResult) {
            args.setCancel(true);
            return false;
        }

        // 2.校验公共信息表头字段是否符合规范
        OperationResult operationResult = publishView.invokeOperation(OP_SUBMIT_VALIDATE);
        // Runs "submitvalidate" on the publish page. Any error or validation message is shown on
        // the detail view and cancels the operation.
        if (null != operationResult) {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            // An AtomicBoolean lets the lambda signal the early return, because a local variable
            // cannot be reassigned inside it.
            AtomicBoolean ifReturn = new AtomicBoolean(false);
            Optional.ofNullable(allErrorOrValidateInfo).filter(list -> list.size() > 0).ifPresent(errorList -> {
                approvalDetailView.showOperationResult(operationResult);
                // 取消后续流程
                args.setCancel(true);
                // 取消本次流程
                ifReturn.set(true);
            });
            if (ifReturn.get()) {
                return false;
            }
        }

        // 3.将公共信息表头视图中的数据封装到广告审批快照中
        DynamicObject baseInfo = publishView.getModel().getDataEntity(true);
        Map<Long, DynamicObject> channelData = getChannelData(publishView);
        DynamicObject approval = approvalDetailView.getModel().getDataEntity(true);

        // This persists the snapshots to the database before the detail view's cache is refreshed.
        wrapperAdvertSnapsForSave(approval, baseInfo, channelData);

        approvalDetailView.getModel().updateCache();

        return true;
    }

    /**
     * <p>获取渠道数据集合</p>
     * <p>从页面缓存获取渠道的具体信息</p>
     * <p>cache_channel_page_id_+ channelId</p>
     */
    private static Map<Long, DynamicObject> getChannelData(IFormView publishView) {
        // Every page cache entry is scanned. For example, the key "cache_channel_page_id_42" with
        // value P maps channel 42 to the sub-view with page id P.
        Map<String, String> allCache = publishView.getPageCache().getAll();
        Map<Long, DynamicObject> channelData = new HashMap<>(allCache.size());
        for (Map.Entry<String, String> entry : allCache.entrySet()) {
            String cacheKey = entry.getKey();
            // Keys with the prefix must end in a numeric id, or Long.parseLong throws.
            if (!cacheKey.startsWith("cache_channel_page_id_")) {
                continue;
            }

            // 缓存单据视图唯一标识ID
            String pageId = entry.getValue();
            // 获取渠道id
            long channelId = Long.parseLong(cacheKey.replace("cache_channel_page_id_", ""));

            // Channels with no configured fields are stored with null data, and their sub-view is
            // never read.
            String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
            if (ArrayUtils.isEmpty(fieldsByChannel)) {
                channelData.put(channelId, null);
                continue;
            }

            // 从缓存获取视图
            IFormView channelView = publishView.getView(pageId);
            // 获取视图中的模型数据
            DynamicObject childInfo = channelView.getModel().getDataEntity(true);
            // The value is the sub-view's live data entity, taken from its model.
            channelData.put(channelId, childInfo);

        }
        return channelData;
    }

    /**
     * <p>广告审批单弹屏公用的回调函数 </p>
     */
    public static void solveApprovalCallBack(IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        // Only the "editadvert" and "close_approval_detail" action ids are handled; other
        // callbacks do nothing.
        String actionId = closedCallBackEvent.getActionId();
        if ("editadvert".equals(actionId)) {
            view.activate();
            // 返回数据，为空时取缓存中的datachange
            String returnData = (String) closedCallBackEvent.getReturnData();
            // When the closed form returns nothing, the "datachange" flag left in this page's
            // cache is used instead.
            if (HRStringUtils.isEmpty(returnData)) {
                returnData = view.getPageCache().get("datachange");
            }

            // A refresh happens only when some change data exists.
            if (HRStringUtils.isNotEmpty(returnData)) {
                view.invokeOperation("refresh");
            }
            // A value of "1" refreshes without a notification; other non-null text is also shown
            // as a success message.
            if (!HRStringUtils.equals("1", returnData) && !HRStringUtils.equals(null, returnData)) {
                view.showSuccessNotification(returnData);
            }
            // 清除缓存
            view.getPageCache().remove("datachange");
        } else if ("close_approval_detail".equals(actionId)) {
            // 从审批单页面返回消息给列表时
            view.activate();
            // 返回数据
            String returnData = (String) closedCallBackEvent.getReturnData();
            // Closing the approval detail always refreshes the list, and shows a message only when
            // one was returned.
            view.invokeOperation("refresh");
            if (HRStringUtils.isNotEmpty(returnData)) {
                view.showSuccessNotification(returnData);
            }

        }
    }

    /**
     * 公共信息 => 加载广告发布页面
     * 有编辑模式和查看模式，跟随当前页面的操作状态
     */
    public static void loadPublishAdvPage(IFormView view) {
        // 获取操作状态
        OperationStatus status = view.getFormShowParameter().getStatus();

        // 获取审批单ID
        String approvalId = getApprovalId(view);
        // Without an approval id, no publish page is opened.
        if (HRStringUtils.isBlank(approvalId)) {
            return;
        }

        // The publish form opens inside the "advertpubflex" container and receives the approval id
        // as a custom parameter.
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_advertpublish_inh");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("advertpubflex");
        showParameter.setCustomParam("approvalid", approvalId);
        showParameter.setStatus(status);

        BillOperationStatus billOperationStatus = BillOperationStatus.VIEW;
        // Only EDIT gives the sub-page edit bill status; every other status opens it read-only.
        if (status.getValue() == OperationStatus.EDIT.getValue()) {
            billOperationStatus = BillOperationStatus.EDIT;
        }
        showParameter.setBillStatus(billOperationStatus);

        // 设置page缓存必要数据
        view.getPageCache().put("cachePublicPageId", showParameter.getPageId());

        // The page id is cached before showing so that later calls can find this sub-view through
        // getPageFromCache.
        view.showForm(showParameter);
    }

    /**
     * 广告审批 => 获取广告审批单ID
     */
    private static String getApprovalId(IFormView view) {
        // The "businessKey" custom parameter is preferred, and the model's id is used when it is
        // empty; the cast requires the parameter to be a String.
        String approvalId = (String) view.getFormShowParameter().getCustomParam("businessKey");
        if (HRStringUtils.isEmpty(approvalId)) {
            approvalId = view.getModel().getDataEntity().getString("id");
        }
        // A missing id is only logged, and the empty value is still returned, so callers must
        // check it.
        if (HRStringUtils.isEmpty(approvalId)) {
            LOGGER.error(
                    ResManager.loadKDString("广告审批单编码获取失败，请稍后再试", MODULE + "_0", "tsc-tsirm-business"));
        }
        return approvalId;
    }

}
