/*
 * Reads and writes advertisement application bills of tsirm_advertbilltpl and keeps the adverts
 * that refer to them in step. Most methods are thin queries by id, position or entry advert id.
 * The delete paths load the bills being removed and collect the adverts named in their entry rows.
 * For each advert they find the newest remaining bill by createtime and copy its id, number and
 * status onto the advert, or clear those fields. They then save the adverts and delete the bills.
 * snapWriteBackToAdvert copies entry snapshots back onto live adverts.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.util.CommonUtils;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 广告审批数据操作辅助类
 *
 */
public class AdvertApprovalDataHelper extends HRBaseServiceHelper { // tsirm_advertbilltpl

    Log log = LogFactory.getLog(AdvertApprovalDataHelper.class);
    /**
     * Taken once when the singleton is constructed; used by snapWriteBackToAdvert, while the
     * delete methods call AdvertDetailExDataHelper.getInstance() directly.
     */
    private AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

    /**
     * Holder idiom: the instance bound to tsirm_advertbilltpl is created on the first getInstance
     * call.
     */
    private static class AdvertApprovalHelperHolder {
        private static final AdvertApprovalDataHelper INSTANCE = new AdvertApprovalDataHelper("tsirm_advertbilltpl");
    }

    public static AdvertApprovalDataHelper getInstance() {
        return AdvertApprovalDataHelper.AdvertApprovalHelperHolder.INSTANCE;
    }

    private AdvertApprovalDataHelper(String entityName) {
        super(entityName);
    }

    /**
     * 根据申请单Id获取职位Id
     */
    public List<Long> getPosIdsByBillId(List<Long> billIds) {
        QFilter qFilter = new QFilter("id", "in", billIds);
        // Ids come back in query order, not in the order of billIds. Unknown ids are skipped, and
        // a bill without a position throws NullPointerException at getLong.
        DynamicObject[] approvalArr = query("id,position", qFilter.toArray());
        List<Long> posIds = new ArrayList<>(billIds.size());
        for (DynamicObject approval : approvalArr) {
            DynamicObject position = approval.getDynamicObject("position");
            long positionId = position.getLong("id");
            posIds.add(positionId);
        }
        return posIds;
    }

    /**
     * 更新广告快照是否审批
     */
    public void updateSnapIsAuditAndChannelNames(DynamicObject advertBill, List<Long> needAuditList, List<Long> notAuditList) {
        DynamicObjectCollection entryEntity = advertBill.getDynamicObjectCollection("entryentity");
        //准备审批中的渠道逗号分割字符串
        StringBuilder channelNamesSbf = new StringBuilder();
        //遍历广告快照标记审批情况
        for (DynamicObject advSnap : entryEntity) {
            long channelId = advSnap.getDynamicObject("channel").getLong("id");
            // A channel present in both lists ends up false, because the notAuditList check runs
            // second; its name was still appended to the category text.
            if (CollectionUtils.isNotEmpty(needAuditList)
                    && needAuditList.contains(channelId)) {
                advSnap.set("isaudit", true);
                //准备审批中的渠道逗号分割字符串
                channelNamesSbf.append(advSnap.getDynamicObject("channel").getString("name")).append(",");
            }
            if (CollectionUtils.isNotEmpty(notAuditList)
                    && notAuditList.contains(channelId)) {
                advSnap.set("isaudit", false);
            }
        }
        // The builder keeps a trailing comma, as in "A,B,". The text is cut to 190 by
        // CommonUtils.subStrBySize before it goes into category, and category is left unchanged
        // when no channel needs audit.
        String channelNames = channelNamesSbf.toString();
        if (HRStringUtils.isNotEmpty(channelNames)) {
            //单据的广告渠道需要截取
            channelNames = CommonUtils.subStrBySize(channelNames, 190);
            advertBill.set("category", channelNames);
        }

        //更新申请单
        save(new DynamicObject[]{advertBill});
    }

    /**
     * 根据岗位和创建人查询最近的一单审批(即使是拒绝单据)的渠道Id
     */
    public List<Long> getLatestChannelIdList(Long positionId, Long userId) {
        QFilter qFilter1 = new QFilter("position", "=", positionId);
        QFilter qFilter2 = new QFilter("creator", "=", userId);
        // Sorted by createtime descending with a limit of 1, so only the newest bill for this
        // position and creator is read, whatever its status.
        DynamicObject[] dynamicObjects = query("id,entryentity.channel", new QFilter[]{qFilter1, qFilter2}, "createtime desc", 1);
        if (!HRArrayUtils.isEmpty(dynamicObjects)) {
            // channel_id reads the channel reference's id straight from the entry row; a bill with
            // no entry rows gives an empty list.
            return dynamicObjects[0].getDynamicObjectCollection("entryentity").stream()
                    .map(xKey -> xKey.getLong("channel_id")).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    //根据申请单判断能否编辑
    public boolean canEditByAdvertId(DynamicObject approval) {
        // No bill means editing is allowed; billstatus A, B, G or D blocks editing, and any other
        // value allows it.
        if (HRObjectUtils.isEmpty(approval)) return true;
        String auditStatus = approval.getString("billstatus");
        //A- 其他不允许编辑
        if (HRStringUtils.equals(auditStatus, "A") || HRStringUtils.equals(auditStatus, "B") || HRStringUtils.equals(auditStatus, "G") || HRStringUtils.equals(auditStatus, "D")) {
            return false;
        } else {
            return true;
        }
    }

    //根据申请单判断能否发布
    public boolean canPubByAdvertId(DynamicObject approval) {
        // Only B and D block publishing, so a bill in status A or G blocks editing but still
        // allows publishing.
        if (HRObjectUtils.isEmpty(approval)) return true;
        String auditStatus = approval.getString("billstatus");
        if (HRStringUtils.equals(auditStatus, "B") || HRStringUtils.equals(auditStatus, "D")) {
            return false;
        } else {
            return true;
        }
    }

    public DynamicObject getApprovalStatusById(Long approvalId) {
        DynamicObject approval = queryOne("id,billstatus,position,billno", approvalId);//广告申请单id
        return approval;
    }

    public DynamicObject[] loadApprovalData(Iterable<Long> approvalIds) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", approvalIds)});
    }

    public DynamicObject loadApprovalData(Long approvalId) {
        // Wraps the single id in a one-element list and returns the first loaded bill, or null
        // when none loads.
        DynamicObject[] approvalDatas = loadApprovalData(Lists.newArrayList(approvalId));
        return HRArrayUtils.isEmpty(approvalDatas) ? null : approvalDatas[0];
    }

    public DynamicObject[] loadApprovalData(DynamicObject[] dataEntity) {
        // Only each given object's id is used; the full bills are loaded again by those ids.
        List<Long> approvalIds = Arrays.stream(dataEntity).map(xKey -> xKey.getLong("id")).collect(Collectors.toList());
        return loadApprovalData(approvalIds);
    }

    public DynamicObject[] getNoEndApproval(Long advertId) {
        // Matches bills of the advert whose status is B, D or G, and selects only billno.
        QFilter of = QFilter.of("entryentity.advertid = ? and billstatus in (?, ?, ?)", advertId, "B", "D", "G");
        return query("billno", of.toArray());
    }

    public DynamicObject[] getApprovalByAdvertId(List<Long> advertIds, Long approvalId) {
        // Excludes the bill being deleted, so only the other bills remain candidates for each
        // advert's latest bill.
        QFilter of = new QFilter("id", "!=", approvalId);
        QFilter advertFilter = new QFilter("entryentity.advertid", "in", advertIds);
        return loadDynamicObjectArray(new QFilter[]{of, advertFilter});
    }

    public DynamicObject[] getApprovalsByAdvertId(List<Long> advertIds) {
        QFilter advertFilter = new QFilter("entryentity.advertid", "in", advertIds);
        return loadDynamicObjectArray(new QFilter[]{advertFilter});
    }

    public void deleteById(Iterable<Long> approvalId) {
        QFilter of = new QFilter("id", "in", approvalId);
        deleteByFilter(of.toArray());
    }

    public void deleteById(Long approvalId) {
        deleteById(Lists.newArrayList(approvalId));
    }

    //删除申请单并更新广告
    public void deleteApprovalAndUpdateAdvert(Long approvalId) {
        // The bill load, advert saves and bill delete share one transaction. Any Throwable marks
        // it for rollback and is rethrown, so advert updates and the delete commit or roll back
        // together.
        try (TXHandle advertDel = TX.required("tsirm_advertbilltpl")) {
            try {
                DynamicObject approval = AdvertApprovalDataHelper.getInstance().loadApprovalData(approvalId);
                if (Objects.isNull(approval)) {
                    return;
                }
                // advertid_id reads the referenced advert id from each entry row.
                List<Long> advertIds = approval.getDynamicObjectCollection("entryentity").stream().map(xKey -> xKey.getLong("advertid_id")).collect(Collectors.toList());

                DynamicObject[] adverts = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(advertIds);
                // If none of the referenced adverts load, only the bill itself is deleted.
                if (!HRArrayUtils.isEmpty(adverts)) {
                    DynamicObject[] approvals = AdvertApprovalDataHelper.getInstance().getApprovalByAdvertId(advertIds, approvalId);

                    Map<Long, DynamicObject> advertIdApprovalObjMap = this.getAdvertIdApprovalObjMap(approvals);

                    // Adverts that no other bill refers to get approvalid, advbillno and
                    // approvestatus cleared.
                    this.updateAdvertLastApproval(adverts, advertIdApprovalObjMap);

                    log.info("update adverts : {}", advertIdApprovalObjMap);


                    AdvertDetailExDataHelper.getInstance().saveAdvertDetail(adverts);
                }
                // The delete runs after the advert save, inside the same transaction.
                AdvertApprovalDataHelper.getInstance().deleteById(approvalId);
            } catch (Throwable e) {
                advertDel.markRollback();
                throw e;
            }
        }
    }

    public void deleteApprovalAndUpdateAdvertByAdvertId(Long advertId) {
        // The advert's current approvalid picks the bill; if that bill no longer loads,
        // deleteApprovalAndUpdateAdvert returns without changes.
        DynamicObject advertListByIds = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(advertId);
        long approvalId = advertListByIds.getLong("approvalid");
        deleteApprovalAndUpdateAdvert(approvalId);
    }

    /**
     * Batch counterpart of deleteApprovalAndUpdateAdvert. The bills with the given ids are
     * excluded when choosing each advert's newest remaining bill, and all of them are deleted at
     * the end.
     */
    public void advertApplyListDelete(Long[] ids) {

        List<Long> idList = Arrays.stream(ids).collect(Collectors.toList());
        DynamicObject[] dynamicObjects = AdvertApprovalDataHelper.getInstance().loadApprovalData(idList);
        // If none of the ids load, the method returns before the delete, so nothing is removed.
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return;
        }
        List<Long> advertIdList = new ArrayList<>();
        // The Set drops repeated entry rows for the same advert within one bill, but the combined
        // list can still repeat an advert that several bills share.
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            Set<Long> advertIdSet = dynamicObject.getDynamicObjectCollection("entryentity").stream()
                    .map(xKey -> xKey.getLong("advertid_id")).collect(Collectors.toSet());
            advertIdList.addAll(advertIdSet);
        });
        DynamicObject[] adverts = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(advertIdList);
        if (null != adverts && adverts.length > 0) {
            DynamicObject[] approvals = AdvertApprovalDataHelper.getInstance().getApprovalsByAdvertId(advertIdList);
            // The result still contains the bills being deleted; they are filtered out next. If
            // that leaves none, the map is empty and every advert's approval fields are cleared.
            if (null != approvals && approvals.length != 0) {
                approvals = Arrays.stream(approvals).filter(approval -> !Lists.newArrayList(ids)
                        .contains(approval.getLong("id"))).toArray(DynamicObject[]::new);

                Map<Long, DynamicObject> advertIdApprovalObjMap = this.getAdvertIdApprovalObjMap(approvals);

                this.updateAdvertLastApproval(adverts, advertIdApprovalObjMap);

                log.info("update adverts : {}", advertIdApprovalObjMap);


                AdvertDetailExDataHelper.getInstance().saveAdvertDetail(adverts);
            }
        }
        // Deletion runs whether or not any advert was updated.
        AdvertApprovalDataHelper.getInstance().deleteById(Lists.newArrayList(ids));
    }

    private void updateAdvertLastApproval(DynamicObject[] adverts, Map<Long, DynamicObject> advertIdApprovalObjMap) {
        for (DynamicObject advert : adverts) {
            // Lookup by advert id; a missing entry sets approvalid, advbillno and approvestatus to
            // null.
            DynamicObject lastApproval = advertIdApprovalObjMap.get(advert.getLong("id"));
            if (!HRObjectUtils.isEmpty(lastApproval)) {
                advert.set("approvalid", lastApproval.getPkValue());
                advert.set("advbillno", lastApproval.getString("billno"));
                advert.set("approvestatus", lastApproval.getString("billstatus"));
            } else { //为空的情况
                advert.set("approvalid", null);
                advert.set("advbillno", null);
                advert.set("approvestatus", null);
            }
        }
    }

    @NotNull
    private Map<Long, DynamicObject> getAdvertIdApprovalObjMap(DynamicObject[] approvals) {
        // For each advert id found in any entry row, keeps the bill with the latest createtime.
        // Example: bills X (created day 1) and Y (day 2) both list advert 7, so 7 maps to Y. On
        // equal times the bill seen first stays, because only a strictly later date replaces it.
        Map<Long, DynamicObject> advertIdApprovalObjMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject approvalObj : approvals) {
            Date curApprovalDate = approvalObj.getDate("createtime");
            DynamicObjectCollection advertSnapCol = approvalObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject advertSnap : advertSnapCol) {
                long advertSnapId = advertSnap.getLong("advertid_id");
                DynamicObject dynamicObject = advertIdApprovalObjMap.get(advertSnapId);
                if (!HRObjectUtils.isEmpty(dynamicObject)) {
                    Date lastDate = dynamicObject.getDate("createtime");
                    if (curApprovalDate.compareTo(lastDate) > 0) {
                        advertIdApprovalObjMap.put(advertSnapId, approvalObj);
                    }
                } else {
                    advertIdApprovalObjMap.put(advertSnapId, approvalObj);
                }
            }
        }
        return advertIdApprovalObjMap;
    }

    /**
     * 保存申请单
     *
     * @param advBillList 入参
     */
    public void saveByList(List<DynamicObject> advBillList) {
        // A null or empty list is ignored; otherwise all bills are saved in one call.
        if (CollectionUtils.isEmpty(advBillList)) {
            return;
        }
        save(advBillList.toArray(new DynamicObject[0]));
    }

    /**
     * 单据快照写回广告
     *
     * @param advBill 单据
     */
    public void snapWriteBackToAdvert(DynamicObject advBill) {
        DynamicObjectCollection snaps = advBill.getDynamicObjectCollection("entryentity");
        String auditStatus = advBill.getString("billstatus");
        // Only bills in status A or G are written back; for other statuses nothing happens.
        if (HRStringUtils.equals(auditStatus, "A") || HRStringUtils.equals(auditStatus, "G")) {
            Map<Long, DynamicObject> advertMaps = snaps.stream()
                    .collect(Collectors.toMap(snap -> snap.getLong("advertid_id"), snap -> snap));
            DynamicObject[] advertList = detailExDataHelper.getAdvertListByIds(advertMaps.keySet());

            List<DynamicObject> saveAdvList = Lists.newArrayListWithExpectedSize(advertList.length);
            for (DynamicObject advert : advertList) {
                String pubStatus = advert.getString("advertstatus");
                // An advert is overwritten from its snapshot only when its advertstatus is A and
                // AdvertConfigHelper.needAuditByChannel returns true; other adverts are neither
                // changed nor saved.
                if (HRStringUtils.equals(pubStatus, "A") && AdvertConfigHelper.needAuditByChannel(advert)) {
                    DynamicObject advertSnap = advertMaps.get(advert.getLong("id"));
                    AdvertTplExCommonHelper.advertCopySrcToDest(advert, advertSnap);
                    saveAdvList.add(advert);
                }
            }
            // Called even when no advert qualified, in which case the list is empty.
            detailExDataHelper.saveAdvertDetail(saveAdvList);
        }
    }
}
