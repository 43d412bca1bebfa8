/*
 * Static query helpers over standard resumes (tsirm_stdrsm), talent pools (tsirm_talentpoolmgt)
 * and the relation rows in tsirm_reservere that link a resume to a pool. Each method builds its
 * own HRBaseServiceHelper for the entity it reads, so calls share no state. queryDataOverview is
 * the one composite path: it checks permission, finds the pools the user may see, reads their
 * relation rows in chunks through getReserveRecordByTalent, and derives three counts from those
 * rows.
 */
package kd.tsc.tsirm.business.domain.talentpool.helper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;

/**
 * @Description: 人才库工具类
 */
public class TalentPoolFunHelper {
    /** 求职状态编码 */
    private static final Long[] JOB_STATUS = new Long[]{1010L,1020L,1030L,1050L,1060L,1070L};

    /**
     * description:查询一个候选人
     * @param candidateId
     * @return
     */
    public static DynamicObject queryCandidateNumber(String candidateId){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        // Long.valueOf throws NumberFormatException for a non-numeric id. The record is loaded by
        // primary key.
        DynamicObject candidateDt = hrBaseServiceHelper.loadSingle(Long.valueOf(candidateId));
        return candidateDt;
    }

    /**
     * description:查询未归入人才库的候选人ids
     * @param candidateIds
     * @return List<Long>
     */
    public static List<Long> queryCandidateReserve(List<Long> candidateIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter qFilter = new QFilter("stdrsm","in",candidateIds);
        DynamicObject[] reserveDtArrays = serviceHelper.queryOriginalArray("stdrsm", new QFilter[]{qFilter});
        // Collects the ids of every candidate that already has at least one relation row, in any
        // pool.
        List<Long> reserveCandidateIds = new ArrayList<>(reserveDtArrays.length);
        for (DynamicObject reserveDt:reserveDtArrays) {
            reserveCandidateIds.add(reserveDt.getLong("stdrsm"));
        }
        List<Long> unClassifiedCandidateIds = new ArrayList<>();
        Set<Long> reserveCandidateIdSet = new HashSet<>(reserveCandidateIds);
        // Keeps the input order and any duplicate ids. For example, input [1,2,3] with a relation
        // row only for 2 returns [1,3].
        for(Long candidateId:candidateIds){
            if(!reserveCandidateIdSet.contains(candidateId)){
                unClassifiedCandidateIds.add(candidateId);
            }
        }
        return unClassifiedCandidateIds;
    }

    /**
     * description:查询人才所在所有的非公共人才库
     * @param candidateIds
     * @return Set<Long>
     */
    public static Set<Long> queryTalentPoolIds(List<Long> candidateIds){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter candidateFilter = new QFilter("stdrsm","in",candidateIds);
        QFilter talentPoolFilter = new QFilter("talentpool.id","!=",1010L);//排除公共人才库
        // Both filters apply together, so a candidate who is only in pool 1010 contributes no pool
        // id.
        DynamicObject[] talentPoolDtArrays = hrBaseServiceHelper.query("talentpool.id", new QFilter[]{candidateFilter, talentPoolFilter});
        // The set also removes duplicate pool ids when several candidates share a pool. An empty
        // query result returns this empty set.
        Set<Long> talentPoolIds = new HashSet<>(talentPoolDtArrays.length);
        if(HRArrayUtils.isEmpty(talentPoolDtArrays)){
            return talentPoolIds;
        }
        for (DynamicObject talentPoolDt:talentPoolDtArrays) {
            talentPoolIds.add(talentPoolDt.getLong("talentpool.id"));
        }
        return talentPoolIds;
    }

    /**
     * description:人才库简历数据总览
     */
    public static Map<String,String> queryDataOverview(String queryFlag) {
        Map<String, String> result = Maps.newHashMapWithExpectedSize(3);
        // Without permission the map comes back empty, with no keys, which differs from the
        // all-zero values set further down.
        if (!CheckPermissionHelper.getInstance().checkTstpmPermission()){
            return result;
        }
        //查询用户有权限的人才库
        DynamicObject[] talentPoolArrays = CheckPermissionHelper.getInstance().selectPermTalentPool("tsirm_stdrsm", "47150e89000000ac");
        Set<Long> talentIds = Arrays.stream(talentPoolArrays).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        if (talentIds.isEmpty()){
            return result;
        }
        //将id集合切割成每份不超过1000个id的 n份子集合
        List<List<Long>> lists = ResumeDyUtil.carveUpListByStep(new ArrayList<>(talentIds), 1000);
        //初始化返回的归档简历
        List<DynamicObject> reserveList = Lists.newArrayListWithCapacity(talentIds.size());
        // Queries each chunk of pool ids separately and concatenates the rows into one list.
        List<List<DynamicObject>> collect = lists.stream().map(TalentPoolFunHelper::getReserveRecordByTalent).collect(Collectors.toList());
        collect.forEach(reserveList::addAll);

        //归档的简历id去重集合
        Set<Long> resumeIdSet = reserveList.stream().map(dy -> dy.getLong("stdrsm.mid")).collect(Collectors.toSet());
        // When no rows are found, all three keys are still present, each set to "0".
        if (reserveList.isEmpty() ){
            result.put("resumetotalcount", "0");
            result.put("repeatedresume", "0");
            result.put("jobintention","0");
        }else{
            //人才库简历归档总数
            result.put("resumetotalcount", String.valueOf(resumeIdSet.size()));
            /*
                查询求职意向   计算七天内jobstatus字段有值的归档人才
                先查询出七天前的时间点
             */
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient, so going below day 1 rolls back into the previous month. For
            // example, 3 March 10:00 becomes 24 February 10:00 in a non-leap year. The current
            // time of day is kept, so the window is exactly seven days back from now.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
            long time = calendar.getTime().getTime();
            Set<Long> jobSet = Sets.newHashSetWithExpectedSize(reserveList.size());
            reserveList.forEach(dy->{
                Date date = dy.getDate("stdrsm.modifytime");
                Object jobstatus = dy.get("stdrsm.jobstatus");
                // A resume counts when it has a job status and was modified at or after the
                // cutoff. Adding its mid to a set counts it once, however many pools hold it.
                if (!Objects.isNull(jobstatus) && date.getTime() >= time){
                    //更新时间在七天内且jobstatus不为空  归档的人才id集合
                    jobSet.add(dy.getLong("stdrsm.mid"));
                }
            } );
            result.put("jobintention",String.valueOf(jobSet.size()));

            //查询重复简历数
            DuplicateService service = new IDuplicateService("tsirm_stdrsm");
            // The duplicate count runs over the distinct resume ids, not over the relation rows.
            long sysDuplicateDys = service.getSysDuplicateDys(new ArrayList<>(resumeIdSet));
            result.put("repeatedresume", String.valueOf(sysDuplicateDys));
        }
        return result;
    }

    /**
     * description:根据人才库查询归档数据
     * @param talentIds
     */
    private static List<DynamicObject> getReserveRecordByTalent(List<Long> talentIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // Keeps only relation rows whose resume is unmerged, is the current version, and has the
        // effecting or blacklist data status.
        QFilter filter = new QFilter("talentpool", "in", talentIds);
        filter.and(new QFilter("stdrsm.ismerge", "=", "0"));
        filter.and(new QFilter("stdrsm.iscurrentversion", "=", "1"));
        List<String> dataStatus = ImmutableList.of(ResumeHisDataStatusEnum.EFFECTING.getStatus(), ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        filter.and(new QFilter("stdrsm.datastatus", "in",dataStatus));
        DynamicObject[] originalArray = serviceHelper.query("stdrsm",filter.toArray());
        // Arrays.asList returns a fixed-size view. The caller only copies it with addAll, so that
        // is enough.
        return Arrays.asList(originalArray);
    }

    /**
     * description: 按页面查询简历数据  应聘档案页或未分配的简历列表页
     * @param appFileIds
     * @param pageNumber
     */
    public static DynamicObjectCollection getAppFileDtCollection(List<Long> appFileIds, String pageNumber ){
        String selectPro = null;
        //应聘简历实体
        if (HRStringUtils.equals("tsirm_appfile_viewm",pageNumber) || HRStringUtils.equals("tsirm_appfile_view",pageNumber)){
            selectPro = "stdrsm.id,id,name,number";
            pageNumber = "tsirm_appfilemdl";
        }else if(HRStringUtils.equals("tsirm_rsm_unallocated",pageNumber)){
            selectPro = "stdrsm,id,fullname,number";
            pageNumber = "tsirm_srrsm";
        }
        QFilter qFilter = new QFilter("id", "in", appFileIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        return helper.queryOriginalCollection(selectPro, qFilter.toArray());
    }

    /**
     * description:查询候选人列表
     * @param candidateIds
     * @return
     */
    public static DynamicObject[] queryCandidateDtArrays(List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        // Loads complete records by primary key, in contrast to the field-limited queries
        // elsewhere in this class.
        DynamicObject[] candidateDtArrays = hrBaseServiceHelper.loadDynamicObjectArray(candidateIds.toArray());
        return candidateDtArrays;
    }

    /**
     * description:查询人才库
     * @param talentPoolIds
     * @return
     */
    public static DynamicObject[] queryTalentPoolDtArrays(List<Long> talentPoolIds){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        DynamicObject[] talentPoolDtArrays = hrBaseServiceHelper.loadDynamicObjectArray(talentPoolIds.toArray());
        return talentPoolDtArrays;
    }



    /**
     * 查询获取当前用户可见的应聘者Dts
     * @return
     */
    public static DynamicObject[] queryApplyResumeDtArrays(){
        // Restricts applications to the standard resumes the current user may see in talent pools,
        // and returns them newest first by createtime.
        List<Long> candidateIds = CheckPermissionHelper.getInstance().getCurTalentAuthStdInfo();
        QFilter candidateIdsFilter = new QFilter("stdrsm","in", candidateIds);
        HRBaseServiceHelper appResumeService = new HRBaseServiceHelper("tsirm_rsm");
        DynamicObject[] resumes = appResumeService.query(candidateIdsFilter.toArray(), "createtime desc");
        return resumes;
    }

    /**
     * description:根据人才库ids和候选人ids查询人才库关系列表
     * @param talentPoolIds
     * @param candidateIds
     * @return
     */
    public static DynamicObject[] queryReserveDtArrays(List<Long> talentPoolIds,List<Long> candidateIds) {
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "in", talentPoolIds);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // Only the relation id is selected. A row must match both a listed pool and a listed
        // candidate.
        DynamicObject[] reserveDtArrays = serviceHelper.query("id", new QFilter[]{talentPoolIdsFilter, candidateIdsFilter});
        return reserveDtArrays;
    }

    /**
     * description:查询人才库关系是否存在
     * @param talentPoolId
     * @param candidateId
     * @return boolean
     */
    public static boolean isExitsReserve(Long talentPoolId,Long candidateId) {
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "=", talentPoolId);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "=", candidateId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // True when at least one relation row links this pool and this candidate.
        return serviceHelper.isExists(new QFilter[]{talentPoolIdsFilter, candidateIdsFilter});
    }

    /**
     * description:根据人才库ids和候选人ids查询人才库关系列表
     * @param selectProperties
     * @param talentPoolIds
     * @param candidateIds
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryReserve(String selectProperties,List<Long> talentPoolIds,List<Long> candidateIds) {
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "in", talentPoolIds);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // A null or empty field list falls back to the query overload that takes no field list.
        if(HRStringUtils.isNotEmpty(selectProperties)){
            return serviceHelper.query(selectProperties, new QFilter[]{talentPoolIdsFilter, candidateIdsFilter});
        }
        return serviceHelper.query(new QFilter[]{talentPoolIdsFilter, candidateIdsFilter});
    }

    /**
     * description:通过人才库Id查询人才库Dt
     * @param talentPoolId
     * @return
     */
    public static DynamicObject queryOneTalentPool(Long talentPoolId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        // Loads one pool by primary key.
        DynamicObject talentPoolDt = helper.loadSingle(talentPoolId);
        return talentPoolDt;
    }
}
