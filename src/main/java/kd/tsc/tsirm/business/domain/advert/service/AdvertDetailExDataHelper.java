/*
 * Provides data access for the tsirm_advertdetailex advert detail entity and is served as one
 * lazily created instance through a holder class. Most methods find adverts by id, by linked
 * approval bill (approvalid) or by user. They then change a few fields in memory and write the
 * whole array back with one save. The approval callbacks send each advert through updateAdvert,
 * which maps an approval outcome onto the publish status and its related field, consulting
 * AdvertConfigHelper and AdvertBizService. Reads that use one of the field-list constants load
 * only those fields.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @DESCRIPTION 广告详情数据操作
 */
public class AdvertDetailExDataHelper {

    /**
     * This is an instance field, but the object is built only inside the holder, so every caller
     * shares this one service helper.
     */
    private final HRBaseServiceHelper ADVERT_DETAIL_HELPER = new HRBaseServiceHelper("tsirm_advertdetailex");

    /**
     * Public field list for full detail reads, used by queryAdvertDetail(Long[]).
     */
    public static final String DETAIL_QUERY_PARAM =
            "id,number,isurgent,istop,status,advertstatus,refreshtime,stoptime,pubtime,advertpubstatus,"
            + "selectpubchannel,channel,position,auditstatus,approvestatus,enable,advbillno,"
            + "approvalid,vid,startdate,enddate,adminorgsdpt,topuser,urgentuser,topstarttime,topendtime,urgentstarttime,urgentendtime";

    /**
     * Holds just the approval link fields that updateByNewAdvBill rewrites.
     */
    private static final String DETAIL_APPROVAL_PARAM = "id,approvalid,approvestatus,advbillno";

    /**
     * Holds the fields updateAdvert reads or writes, plus channel and position for the
     * disabled-channel and closed-position checks.
     */
    private static final String CHANGE_APPROVAL_PARAM =
            "id,approvalid,status,advertstatus,approvestatus,pubtime,position,refreshtime,stoptime,startdate,enddate,modifier,channel,failreason,adminorgsdpt,advertstatus";

    private static final String CHANGE_MODIFYUSER_PARAM = "id,approvalid,modifyuser";

    private AdvertDetailExDataHelper() {
    }

    public void updateByNewAdvBill(DynamicObject newAdvertBill, Long advertDetailId, String approveStatus) {
        // Loads only the approval fields, points the advert at the new bill's id and bill number,
        // and saves that one advert.
        DynamicObject advert = queryAdvertAuditDetail(advertDetailId);
        advert.set("approvalid", newAdvertBill.getLong("id"));
        advert.set("approvestatus", approveStatus);
        advert.set("advbillno", newAdvertBill.getString("billno"));
        saveAdvertDetail(Collections.singletonList(advert));
    }

    public void updateApproveStatusByAuditSnap(DynamicObjectCollection approvalEntry, String approveStatus) {
        List<Long> advIdList = Lists.newArrayListWithExpectedSize(approvalEntry.size());
        for (DynamicObject advertSnap : approvalEntry) {
            // Only entries flagged isaudit are collected, using the id of each entry's advertid
            // reference; unflagged entries keep their approve status.
            if (advertSnap.getBoolean("isaudit")) {
                long advId = advertSnap.getDynamicObject("advertid").getLong("id");
                advIdList.add(advId);
            }
        }

        QFilter qFilter = new QFilter("id", "in", advIdList);
        // Only id and approvestatus are loaded, changed and saved back.
        DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query("id,approvestatus", qFilter.toArray());
        if (advertDetails == null || advertDetails.length == 0) {
            return;
        }
        Arrays.stream(advertDetails).forEach(advertDetail -> advertDetail.set("approvestatus", approveStatus));
        ADVERT_DETAIL_HELPER.save(advertDetails);
    }

    /**
     * Holder idiom: the class loader creates HELPER once, on the first getInstance call, without
     * explicit locking.
     */
    private static class AdvertDetailExDataHelperHolder {
        private static final AdvertDetailExDataHelper HELPER = new AdvertDetailExDataHelper();
    }

    public static AdvertDetailExDataHelper getInstance() {
        return AdvertDetailExDataHelper.AdvertDetailExDataHelperHolder.HELPER;
    }

    /**
     * 保存招聘广告
     */
    public void saveAdvertDetail(List<DynamicObject> adverts) {
        // A null or empty list returns before any save.
        if (CollectionUtils.isEmpty(adverts)) {
            return;
        }
        ADVERT_DETAIL_HELPER.save(adverts.toArray(new DynamicObject[]{}));
    }

    /**
     * 保存招聘广告
     */
    public void saveAdvertDetail(DynamicObject[] adverts) {
        // Unlike the list form, this passes the array straight to save with no empty check.
        ADVERT_DETAIL_HELPER.save(adverts);
    }

    /**
     * 查询详情
     */
    public DynamicObject[] queryAdvertDetail(Long[] advertIds) {
        QFilter filter = new QFilter("id", "in", advertIds);
        return ADVERT_DETAIL_HELPER.query(DETAIL_QUERY_PARAM, new QFilter[]{filter});
    }

    /**
     * 查询审核相关数据
     */
    public DynamicObject queryAdvertAuditDetail(Long advertId) {
        return ADVERT_DETAIL_HELPER.queryOne(DETAIL_APPROVAL_PARAM, advertId);
    }

    /**
     * 查询招聘广告详情
     */
    public DynamicObject queryAdvertDetail(Long advertId) {
        return ADVERT_DETAIL_HELPER.queryOne(advertId);
    }

    /**
     * 生成招聘广告空对象
     */
    public DynamicObject generateEmptyAdvert() {
        return ADVERT_DETAIL_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 保存招聘广告
     */
    public void saveAdverts(List<DynamicObject> adverts) {
        // Behaves the same as saveAdvertDetail(List).
        if (CollectionUtils.isEmpty(adverts)) {
            return;
        }
        ADVERT_DETAIL_HELPER.save(adverts.toArray(new DynamicObject[]{}));
    }

    /**
     * 根据审批单更新审核状态
     */
    public void updateApproveStatusByApprovalId(Long billId, String approveStatus) {
        // A null bill id or an empty status is ignored; otherwise every advert linked to the bill
        // gets the new approve status.
        if (HRObjectUtils.isEmpty(billId) || StringUtils.isEmpty(approveStatus)) {
            return;
        }
        DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query("id,approvalid,approvestatus",
                new QFilter[]{new QFilter("approvalid", "=", billId)});
        if (advertDetails == null || advertDetails.length == 0) {
            return;
        }
        Arrays.stream(advertDetails).forEach(advertDetail -> {
            advertDetail.set("approvestatus", approveStatus);
        });
        ADVERT_DETAIL_HELPER.save(advertDetails);
    }

    /**
     * 变更审核结果
     */
    public void updateApproveStatusByApprovalIds(List<Long> billIds, String approveStatus, String status) {
        if (CollectionUtils.isEmpty(billIds)
                || StringUtils.isEmpty(approveStatus)
                || StringUtils.isEmpty(status)) {
            return;
        }
        DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query(CHANGE_APPROVAL_PARAM, getApprovalBillFilter(billIds));

        if (advertDetails == null || advertDetails.length == 0) {
            return;
        }
        // For each advert, a disabled channel gives "E" unless the advert is already "S", which
        // keeps the given status. An enabled channel with a closed position gives "D". Anything
        // else gets the given status. Example: disabled channel, advertstatus "S", status "K"
        // leads to updateAdvert(approveStatus, "K").
        for (DynamicObject advertDetail : advertDetails) {
            //当前发布状态
            String advertStatus = advertDetail.getString("advertstatus");
            boolean enable = advertDetail.getDynamicObject("channel").getBoolean("enable");
            //渠道停用
            if (!enable) {
                if (!"S".equals(advertStatus)) {
                    updateAdvert(approveStatus, "E", advertDetail);
                } else {
                    updateAdvert(approveStatus, status, advertDetail);
                }
            } else {
                //岗位关闭
                if (AdvertBizService.getInstance().checkPositionClose(advertDetail)) {
                    updateAdvert(approveStatus, "D", advertDetail);
                } else {
                    updateAdvert(approveStatus, status, advertDetail);
                }
            }
        }
        // Adverts that updateAdvert left untouched are still in the array and are saved unchanged.
        ADVERT_DETAIL_HELPER.save(advertDetails);
    }

    public QFilter[] getApprovalBillFilter(List<Long> billIds) {
        // Selects adverts whose approvalid is any of the given bills.
        QFilter billFilter = new QFilter("approvalid", "in", billIds);
        return new QFilter[]{billFilter};
    }

    /**
     * 重推时根据审核结果更新广告状态
     */
    public void updateApproveStatusByApprovalIdsWhenAgain(List<Long> billIds, String approveStatus, String status) {
        if (CollectionUtils.isEmpty(billIds)
                || StringUtils.isEmpty(approveStatus)
                || StringUtils.isEmpty(status)) {
            return;
        }
        DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query(CHANGE_APPROVAL_PARAM, getApprovalBillFilter(billIds));
        if (advertDetails == null || advertDetails.length == 0) {
            return;
        }
        String publishStatus;
        // The branch order matters. An advert already "S" stays "S" whatever the status, and a "D"
        // advert stays "D" when status is "A". With status "K", a closed position forces "D", and
        // otherwise the given status is used. Example: advertstatus "D", status "K" and an open
        // position give "K".
        for (DynamicObject advertDetail : advertDetails) {
            //当前发布状态
            publishStatus = advertDetail.getString("advertstatus");
            //已发布状态，根据流程结果变更状态
            if (publishStatus.equals("S")) {
                updateAdvert(approveStatus, "S", advertDetail);
            } else if (publishStatus.equals("D") && HRStringUtils.equals("A", status)) {
                updateAdvert(approveStatus, "D", advertDetail);
            } else if (HRStringUtils.equals("K", status)
                    && AdvertBizService.getInstance().checkPositionClose(advertDetail)) {
                //岗位关闭
                updateAdvert(approveStatus, "D", advertDetail);
            } else {
                updateAdvert(approveStatus, status, advertDetail);
            }
        }
        if (ArrayUtils.isNotEmpty(advertDetails)) {
            ADVERT_DETAIL_HELPER.save(advertDetails);
        }
    }


    /**
     * Sets the approve and publish status on one advert, plus the field tied to the new status. An
     * advert whose approve status is "Z" is left as it is unless the new approve status is "B" and
     * its channel needs audit. Even then, it gets no stop time. Example: "Z" with "B", an audited
     * channel and status "D" sets both statuses but leaves stoptime untouched.
     */
    private void updateAdvert(String approveStatus, String status, DynamicObject advertDetail) {
        String advertApproveStatus = advertDetail.getString("approvestatus");
        //从变更中来的流程不处理发布状态，只需要变更推送时间等
        boolean isRealStop = true;
        if (HRStringUtils.equals("Z", advertApproveStatus)) {
            if (!HRStringUtils.equals("B", approveStatus) || !AdvertConfigHelper.needAuditByChannel(advertDetail)) {
                return;
            }
            isRealStop = false;
        }
        advertDetail.set("approvestatus", approveStatus);
        advertDetail.set("advertstatus", status);
        // One timestamp serves both the publish range update and the stop time.
        Date passDate = new Date();
        //流程通过时要置原已发布状态
        if (HRStringUtils.equals(status, "S")) {
            //推送时间变更
            AdvertBizService.getInstance().advPubStatusByRangeDate(advertDetail, passDate);
            //停止发布
        } else if (HRStringUtils.equals(status, "D")) {
            if (isRealStop) {
                advertDetail.set("stoptime", passDate);
            }
            //渠道禁用，记录失败原因
        } else if (HRStringUtils.equals(status, "E")) {
            // The reason text is loaded through ResManager, so it follows the user's language.
            advertDetail.set("failreason", ResManager.loadKDString("渠道已被禁用", "AdvertTplExCommonHelper_2", "tsc-tsirm-business", new Object[0]));
        }
    }

    /**
     * 获取广告详情
     */
    public DynamicObject[] getAdvertListByIds(Iterable<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return ADVERT_DETAIL_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Single-id form that returns the first match, or null when nothing matches.
     */
    public DynamicObject getAdvertListByIds(Long id) {
        DynamicObject[] advertListByIds = getAdvertListByIds(Lists.newArrayList(id));
        if (HRArrayUtils.isEmpty(advertListByIds)) {
            return null;
        }
        return advertListByIds[0];
    }

    /**
     * 查询广告
     */
    public DynamicObject[] getAdvertListByFilter(QFilter[] filters, String props) {
        // Blank props loads the whole object; otherwise only the named fields are read.
        if (HRStringUtils.isEmpty(props)) {
            return ADVERT_DETAIL_HELPER.loadDynamicObjectArray(filters);
        }
        return ADVERT_DETAIL_HELPER.query(props, filters);
    }

    public int getTopNumByUser(long userId) {
        // 获取用户已置顶数量
        QFilter userFilter = new QFilter("topuser", "=", userId);
        QFilter isTopFilter = new QFilter("istop", "=", true);
        // Counts adverts whose topuser is this user and that are still flagged istop.
        return ADVERT_DETAIL_HELPER.count("tsirm_advertdetailex", new QFilter[]{userFilter, isTopFilter});
    }

    /**
     * 获取用户已加急数量
     */
    public int getUrgentNumByUser(long userId) {
        // 获取用户已加急数量
        QFilter userFilter = new QFilter("urgentuser", "=", userId);
        QFilter isUrgeFilter = new QFilter("isurgent", "=", true);
        // Counts adverts whose urgentuser is this user and that are still flagged isurgent.
        return ADVERT_DETAIL_HELPER.count("tsirm_advertdetailex", new QFilter[]{userFilter, isUrgeFilter});
    }

    /**
     * 记录变更人，一个审批单据可能对应多个广告
     *
     * @param approval 审批单据
     */
    public void saveAdvertModifyUser(DynamicObject approval) {
        Long billId = approval.getLong("id");
        QFilter billFilter = new QFilter("approvalid", "=", billId);
        DynamicObject[] advertDetails = ADVERT_DETAIL_HELPER.query(CHANGE_MODIFYUSER_PARAM, new QFilter[]{billFilter});
        // Every advert linked to the bill gets the current request's user as modifyuser, written
        // in one save.
        Arrays.stream(advertDetails).forEach(advertDetail -> advertDetail.set("modifyuser", TSCRequestContext.getUserId()));
        ADVERT_DETAIL_HELPER.save(advertDetails);
    }
}
