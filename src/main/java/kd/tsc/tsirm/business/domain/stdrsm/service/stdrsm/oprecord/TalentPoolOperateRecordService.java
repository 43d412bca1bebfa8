/*
 * Writes operation-record entries when standard resumes are removed from talent pools, moved
 * between pools, or recommended to positions. Each public entry point loads the resumes and the
 * pool or position rows it needs. It builds a readable name string for them and gets the message
 * text from StdRsmORStructText. It then wraps each text with
 * StdRsmOpRecordService.getStdRsmORModel and sends the whole list in one sendStdRsmOpRecord call.
 * The operator name comes from the current RequestContext, and the service keeps no mutable state
 * between calls.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.entity.StdrsmPositionIdEntity;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolPostionEntity;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 人才库 操作记录
 */
public class TalentPoolOperateRecordService {

    /**
     * Private so that callers can only use the single instance returned by getInstance.
     */
    private TalentPoolOperateRecordService() {

    }

    /**
     * Created eagerly when the class loads; the class has no instance fields, so sharing one
     * object is fine.
     */
    private static TalentPoolOperateRecordService talentPoolOperateRecordService = new TalentPoolOperateRecordService();

    public static TalentPoolOperateRecordService getInstance() {
        return talentPoolOperateRecordService;
    }


    /**
     * 候选人人才库移除
     *
     * @param candidateIds
     * @param talentPoolIds
     */
    public void removeTalentPoolOp(List<Long> candidateIds, List<Long> talentPoolIds) {
        // Both filters go into one query, so only reserve records whose pool is in talentPoolIds
        // and whose resume is in candidateIds come back.
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "in", talentPoolIds);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        DynamicObject[] reserveRecordDtArrays = serviceHelper.query("id, talentpool, stdrsm", new QFilter[] { talentPoolIdsFilter, candidateIdsFilter });
        // With no matching reserve record, nothing is looked up and no record is sent.
        if (reserveRecordDtArrays == null || reserveRecordDtArrays.length == 0) {
            return;
        }
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        // 获取人选信息
        DynamicObject[] candiDateDynObj = TalentListDaoHelper.getInstance().getCandidateDts(candidateIds);
        // 封装 key:候选人id value: talentPoolIds
        Map<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(16);
        // Groups pool ids by resume id. Records (s1,p1), (s1,p2), (s2,p1) give {s1:{p1,p2},
        // s2:{p1}}; the set drops a pool seen twice for one resume. The put runs on every pass
        // because a new set is only created when the key is absent.
        for (DynamicObject dynObj : reserveRecordDtArrays
             ) {
            Long stdId = dynObj.getDynamicObject("stdrsm").getLong("id");
            Long toolPoolId = dynObj.getDynamicObject("talentpool").getLong("id");
            Set<Long> t1 = result.get(stdId);
            if (null ==t1) {
                t1 = Sets.newHashSetWithExpectedSize(16);
            }
            if (toolPoolId != null) {
                t1.add(toolPoolId);
            }
            result.put(stdId, t1);
        }
        String operatorName = RequestContext.get().getUserName();
        // A candidate with no reserve record in the requested pools has no map entry and gets no
        // record.
        for (DynamicObject rsmDy : candiDateDynObj
             ) {
            String bizObjName = rsmDy.getString("fullname");
            // 构造 参数1
            Set<Long> longs = result.get(rsmDy.getLong("id"));
            if (longs != null) {
                // Flag "0" strips the preset and private pools before naming. The set is copied
                // into a new list because removePrePrivateTalPoo removes ids from the list it is
                // given.
                String talentPoolName = getStrTalPoolName(new ArrayList<>(longs), "0");
                // 获取国际化模板
                String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.REMOVE, operatorName, bizObjName, talentPoolName);
                modelList.add(StdRsmOpRecordService.getInstance().getStdRsmORModel(rsmDy, OpDefEnum.REMOVE, opText, null));
            }
        }
        // Called even when modelList is empty, for example when every candidate was skipped above.
        StdRsmOpRecordService.getInstance().sendStdRsmOpRecord(modelList);
    }

    /**
     *
     * @param talentPoolIds 人才库ids
     * @param flag  0:移除  1：流转
     */
    public String getStrTalPoolName(List<Long> talentPoolIds, String flag){
        // With flag "1" the ids are used as given. Any other flag filters them first through
        // removePrePrivateTalPoo, which also shrinks the caller's list in place.
        DynamicObject[] talentPoolDynObj;
        if (HRStringUtils.equals("1",flag)) {
            // 操作成功的人才库的信息
            talentPoolDynObj = TalentListDaoHelper.getInstance().getTalentPools(talentPoolIds);
        } else {
            // talentPoolIds去除公共/预置私有
            // 操作成功的人才库的信息
            talentPoolDynObj = TalentListDaoHelper.getInstance().getTalentPools(removePrePrivateTalPoo(talentPoolIds));
        }
        // The counter adds a "、" after every name except the one at position size-1. Three pools
        // give "公共人才库-X、共享私有库-Y、共享私有库-Z": pooltype "A" is labelled public and any other type
        // shared private.
        int talPooNum = 0;
        String strTalentPoolName = null;
        for (DynamicObject candiDynObj : talentPoolDynObj
             ) {
            // ‘A’ 公共人才库； ‘B’私有人才库
            // 公共   共享私有库
            String name = StringUtils.equals(candiDynObj.getString("pooltype"), "A") ? "公共人才库-": "共享私有库-";
            name = name + candiDynObj.getString("name");
            if (talPooNum < talentPoolIds.size() - 1) {
                name = name + "、";
            }
            if (strTalentPoolName != null) {
                strTalentPoolName = strTalentPoolName + name;
            } else {
                strTalentPoolName = name;
            }
            talPooNum++;
        }
        // Null when the query returns no pools, for example after every id was filtered out.
        return strTalentPoolName;
    }

    /**
     * @description: 去除多余的预置人才库, 无权限过滤
     * @param talentPoolIds:
     * @return: java.util.List<java.lang.Long>
     */
    public List<Long> removePrePrivateTalPoo(List<Long> talentPoolIds) {
        // Matches the four fixed pool ids listed here; these are later OR-ed with the private-pool
        // condition.
        QFilter presetFilter = new QFilter("id", "in", Arrays.asList(1010L, 1020L, 1030L, 1040L));
        QFilter qFilter = TalentPoolMgtQFilterHelper.privateTalentPoolQFilter();
        QFilter idFilter = new QFilter("id", "in", talentPoolIds);
        // The combination relies on or and and extending the filters they are called on, because
        // the return values are ignored. The query matches input ids that are either among the
        // fixed ids or satisfy the private-pool filter.
        presetFilter.or(qFilter);
        idFilter.and(presetFilter);
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(idFilter);
        for (DynamicObject dynObj : dynamicObjects
             ) {
            // getLong returns a primitive long, which cannot bind to remove(int), so it is boxed
            // and remove(Object) deletes by value, not by index. The list passed in is modified
            // and returned as the same object.
            talentPoolIds.remove(dynObj.getLong("id"));
        }
        return talentPoolIds;
    }


    public void reserveOpRecord(DynamicObject[] reserveDtArrays, OperationResult operationResult) {
    }

    /**
     * 流转人才库操作
     * @param reserveDtArrays
     * @param oldTalentPoolIds
     */
    public void transferOpRecord(DynamicObject[] reserveDtArrays, List<Long> oldTalentPoolIds) {
        // 获取人选信息
        List<DynamicObject> reserveDtList = new ArrayList<>(reserveDtArrays.length);
        // The array is copied into a list so the outer and inner loops below can walk the same
        // records.
        Collections.addAll(reserveDtList, reserveDtArrays);

        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        // Read once because every record in this batch shares the same operator.
        String operatorName = RequestContext.get().getUserName();
        for (DynamicObject reserveDt: reserveDtList
        ) {
            // 1. 构造参数1
            // 2. 构造参数2
            Long reserveDtId = reserveDt.getLong("id");
            // The resume is loaded by id once per reserve record, so a resume with several records
            // is queried several times.
            Long stdRsmId = reserveDt.getDynamicObject("stdrsm").getLong("id");

            DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
            String bizObjName = stdRsmDy.getString("fullname");
            // 查询该稳准人才已经加入的人才库
            DynamicObject talentPoolDy = reserveDt.getDynamicObject("talentpool");
            StringBuilder talentPoolObj = new StringBuilder();
            // Flag "0" labels a private pool "私有人才库" when its creator is the current user, and
            // "共享私有库" otherwise.
            talentPoolObj.append(getTalentPoolType(talentPoolDy.getString("pooltype"), talentPoolDy.getDynamicObject("creator").getLong("id"),"0"));
            talentPoolObj.append("-");
            talentPoolObj.append(talentPoolDy.getString("name"));
            // 在还需要判断，该标准人才id是否存在其它人才库
            for (DynamicObject internalReserveDt: reserveDtList
            ) {
                DynamicObject internalTalentPoolDy = internalReserveDt.getDynamicObject("talentpool");
                // Each Long is compared with a primitive long from getLong, so both sides unbox
                // and the comparison is by value. A resume with records in pools P and Q yields
                // two records: one text lists "P、Q" and the other "Q、P".
                if (reserveDtId != internalReserveDt.getLong("id") && stdRsmId == internalReserveDt.getDynamicObject("stdrsm").getLong("id")) {
                    talentPoolObj.append("、");
                    talentPoolObj.append(getTalentPoolType(internalTalentPoolDy.getString("pooltype"), internalTalentPoolDy.getDynamicObject("creator").getLong("id"),"0"));
                    talentPoolObj.append("-");
                    talentPoolObj.append(internalTalentPoolDy.getString("name"));
                }
            }
            // 获取国际化模板
            String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.TRANSFER_POOL, operatorName, bizObjName, getStrTalPoolName(oldTalentPoolIds, "1"), talentPoolObj.toString());
            modelList.add(StdRsmOpRecordService.getInstance().getStdRsmORModel(stdRsmDy, OpDefEnum.TRANSFER_POOL, opText, null));
        }
        // All transfer records for the batch go out together in one call.
        StdRsmOpRecordService.getInstance().sendStdRsmOpRecord(modelList);
    }

    public void recommondOpRecord(List<Long> candidateIds, List<Long> positionIds, List<RsmRecommend.FailPosition> failPositionList) {
        // Builds one entry per candidate holding the positions they were successfully pushed to.
        List<StdrsmPositionIdEntity> stdrsmPositionList = getRecommondData(candidateIds, positionIds, failPositionList);
        // When every candidate-position pair failed or the inputs are empty, no record is built or
        // sent.
        if (CollectionUtils.isEmpty(stdrsmPositionList)) {
            return;
        }
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        String operatorName = RequestContext.get().getUserName();
        // 获取参数1 和 参数2
        List<StdrsmPositionIdEntity>  returnStdPosList = getStdrsmPostionDys(stdrsmPositionList, candidateIds, positionIds);
        for (StdrsmPositionIdEntity returnStdPos: returnStdPosList
             ) {
            // 1. 构造参数1
            DynamicObject stdRsmDy = returnStdPos.getCandidateDy();
            String bizObjName = stdRsmDy.getString("fullname");
            // 2. 构造参数2
            StringBuilder positionObj = new StringBuilder(returnStdPos.getPositionDys().size());
            for (DynamicObject positionDt: returnStdPos.getPositionDys()
                 ) {
                // Number and name are joined with no separator, and every position is followed by
                // "、".
                positionObj.append(positionDt.getString("number"));
                positionObj.append(positionDt.getString("name"));
                positionObj.append("、");
            }
            // Drops the final "、", so "P01Dev、P02QA、" becomes "P01Dev、P02QA".
            String positionObjFinal = positionObj.substring(0, positionObj.length() - 1);
            // 获取国际化模板
            String opText = StdRsmORStructText.getInstance().getCommonORText(OpDefEnum.RECOMMEND_TO_POSITION, operatorName, bizObjName, positionObjFinal);
            modelList.add(StdRsmOpRecordService.getInstance().getStdRsmORModel(stdRsmDy, OpDefEnum.RECOMMEND_TO_POSITION, opText, null));
        }
        StdRsmOpRecordService.getInstance().sendStdRsmOpRecord(modelList);
    }


    /**
     * 获取候选人的rsm Id和推到的职位Id组合数据
     *
     * @param candidateIds
     * @param positionIds
     * @param failPositionList
     * @return
     */
    private List<StdrsmPositionIdEntity> getRecommondData(List<Long> candidateIds, List<Long> positionIds, List<RsmRecommend.FailPosition> failPositionList) {
        // The cross product of candidates and positions. For example, 2 candidates × 3 positions
        // give 6 pairs.
        int totalCount = candidateIds.size() * positionIds.size();
        List<TalentPoolPostionEntity> talentPoolPostionEntityList = new ArrayList<>(totalCount);
        // 获取到组合的数据，
        for (Long candidateId : candidateIds
        ) {
            for (Long positionId : positionIds
            ) {
                TalentPoolPostionEntity TalentPoolPostionEntity = new TalentPoolPostionEntity();
                TalentPoolPostionEntity.setCandidateId(candidateId);
                TalentPoolPostionEntity.setPositionId(positionId);
                talentPoolPostionEntityList.add(TalentPoolPostionEntity);
            }
        }
        // A pair is removed when a failure entry names its position and lists its resume among
        // that failure's resumes. All other pairs survive.
        if (CollectionUtils.isNotEmpty(failPositionList)) {
            // 移除无效 rsn 和 position
            final Iterator<TalentPoolPostionEntity> postionIterator = talentPoolPostionEntityList.iterator();
            while (postionIterator.hasNext()) {
                final TalentPoolPostionEntity talentPoolPostionEntity = postionIterator.next();
                for (RsmRecommend.FailPosition failPosition : failPositionList
                ) {
                    DynamicObject positionDy = failPosition.getPositionDy();
                    // positionDy.getLong returns a primitive long, so this equality compares
                    // numeric values.
                    if (talentPoolPostionEntity.getPositionId() == positionDy.getLong("id")) {
                        for (DynamicObject stdRsmDy : failPosition.getStdRsmDys()
                        ) {
                            if (stdRsmDy.getLong("id") == talentPoolPostionEntity.getCandidateId()) {
                                postionIterator.remove();
                            }
                        }
                    }

                }
            }
        }
        // 组合结构
        List<StdrsmPositionIdEntity> stdrsmPositionIdEntityList = new ArrayList<>(talentPoolPostionEntityList.size());
        List<Long> stdrsmIds = new ArrayList<>(talentPoolPostionEntityList.size());
        // Groups surviving pairs by candidate in first-seen order, with stdrsmIds tracking the
        // candidates already handled. Pairs (c1,p1), (c1,p2), (c2,p2) become [c1:[p1,p2],
        // c2:[p2]].
        for (TalentPoolPostionEntity talentPoolPostionEntity : talentPoolPostionEntityList
        ) {
            Long candidateId = talentPoolPostionEntity.getCandidateId();
            if (!stdrsmIds.contains(candidateId)) {
                List<Long> stdrsmPositionIds = new ArrayList<>(talentPoolPostionEntityList.size());
                StdrsmPositionIdEntity stdrsmPositionIdEntity = new StdrsmPositionIdEntity();
                stdrsmPositionIdEntity.setCandidateId(candidateId);
                Long positionId = talentPoolPostionEntity.getPositionId();
                stdrsmPositionIds.add(positionId);
                for (TalentPoolPostionEntity internalEntity : talentPoolPostionEntityList
                ) {
                    if (candidateId.equals(internalEntity.getCandidateId())) {
                        // Skips the first position, which was already added before this loop, so
                        // it is not listed twice.
                        if (!positionId.equals(internalEntity.getPositionId())) {
                            stdrsmPositionIds.add(internalEntity.getPositionId());
                        }
                    }
                }
                stdrsmPositionIdEntity.setPositionIds(stdrsmPositionIds);
                stdrsmPositionIdEntityList.add(stdrsmPositionIdEntity);
                stdrsmIds.add(candidateId);
            }
        }
        return stdrsmPositionIdEntityList;
    }

    /**
     * 获取rsmDt和PositionDt的集合实体
     * @param stdrsmPositionIdEntityList
     * @param candidateIds
     * @param positionIds
     * @return
     */
    private  List<StdrsmPositionIdEntity> getStdrsmPostionDys(List<StdrsmPositionIdEntity> stdrsmPositionIdEntityList, List<Long> candidateIds, List<Long> positionIds) {
        // Loads all resumes and positions in two queries. Ids are then matched in memory instead
        // of being queried per entry.
        DynamicObject[] stdRsmDys = StdRsmServiceHelper.getStdRsmDys(candidateIds);
        DynamicObject[] positionDys = RsmPositionHelper.getPositionObjByPositionIds(positionIds);
        for (StdrsmPositionIdEntity stdPosEntity: stdrsmPositionIdEntityList
             ) {
            for (DynamicObject stdRsmDy: stdRsmDys
                 ) {
                // If no loaded resume matches, candidateDy is left as the entity holds it.
                if (stdPosEntity.getCandidateId() == stdRsmDy.getLong("id")) {
                   stdPosEntity.setCandidateDy(stdRsmDy);
                }
            }
            for (Long positionId: stdPosEntity.getPositionIds()
                 ) {
                for (DynamicObject positionDy: positionDys
                ) {
                    // positionId unboxes against the primitive long from getLong, so ids are
                    // matched by value. Output order follows stdPosEntity.getPositionIds().
                    if (positionId == positionDy.getLong("id")) {
                        stdPosEntity.getPositionDys().add(positionDy);
                    }
                }
            }
        }
        return stdrsmPositionIdEntityList;
    }

    /**
     * An empty code, "A" or any code other than "B" yields "公共人才库". "B" with flag "0" checks
     * whether the creator is the current user to choose "私有人才库" or "共享私有库". "B" with any other
     * flag yields "共享私有库". Every call in this class passes "0".
     */
    private String getTalentPoolType(String talentPoolTypeCode, Long creatorId,String flag){
        String talentPoolTypeName = "公共人才库";
        if (HRStringUtils.isEmpty(talentPoolTypeCode)) {
            talentPoolTypeName = "公共人才库";
        } else {
            // ‘A’ 公共人才库； ‘B’私有人才库
            if (HRStringUtils.equals("B",talentPoolTypeCode)) {
                if (HRStringUtils.equals(flag, "0")) {
                    if (creatorId == TSCRequestContext.getUserId()) {
                        talentPoolTypeName = "私有人才库";
                    } else {
                        talentPoolTypeName = "共享私有库";
                    }
                } else {
                    talentPoolTypeName = "共享私有库";
                }
            }
        }
        return talentPoolTypeName;
    }
}
