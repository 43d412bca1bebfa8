/*
 * Builds the id lists behind the current user's follow-up figures, in stages. calTrackSumPer
 * collects the resumes the user has tracked, limited to permitted, effective resumes and
 * optionally to a start date. calJobIntention filters a given list to resumes whose job status is
 * in jobStatus and whose ismerge is "0". calSucDelivery keeps only the ids that also have a
 * delivery applied since the start date. Each stage returns its result through removeDuplicate.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 描述：跟进活动前端界面——跟进活动管理助手
 *
 */
public class TrackRecSumServiceHelper {

    //当前用户
    private Long currentUserId;
    //所有招聘中
    private static List<Long> jobStatus = Arrays.asList(1010L,1020L,1030L,1050L,1060L,1070L);

    /**
     * The user id is read once here, so every later query in this instance filters by the user of
     * the request that built it.
     */
    public TrackRecSumServiceHelper(){
        this.currentUserId = RequestContext.get().getCurrUserId();
    }

    //参与跟进
    public List<Long> calTrackSumPer(LocalDate startDate){
        //获取有权限的标准简历id
        List<Long> talentPoolIds = CheckPermissionHelper.getInstance().getCurTalentAuthStdInfo();

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_tracerecord");

        QFilter stdIdFilter = new QFilter("trackper", "=", currentUserId);
        stdIdFilter.and(new QFilter("stdrsm.datastatus", "=", ResumeHisDataStatusEnum.EFFECTING.getStatus()));
        stdIdFilter.and(new QFilter("stdrsm", "in", talentPoolIds));

        // A null start date drops the time bound and counts all of the user's tracking records.
        if( startDate != null ){
            stdIdFilter.and(new QFilter("tracktime",">=",startDate));
        }

        DynamicObject[] dynObjTrace = serviceHelper.query("id,stdrsm.mid", stdIdFilter.toArray());

        List<Long> stdIds = new ArrayList<>(dynObjTrace.length);

        //生成标准简历主表id集合
        for( DynamicObject dynObj : dynObjTrace ){
            // Records without a linked resume or without its mid value are skipped rather than
            // added as null.
            if( dynObj.getDynamicObject("stdrsm") == null || dynObj.getDynamicObject("stdrsm").get("mid") == null ){
                continue;
            }
            stdIds.add(dynObj.getDynamicObject("stdrsm").getLong("mid"));
        }

        return removeDuplicate(stdIds);
    }

    //有求职意向
    public List<Long> calJobIntention(List<Long> trackSumPer){

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_tracerecord");

        QFilter stdIdFilter = new QFilter( "stdrsm", "in",trackSumPer);
        stdIdFilter.and(new QFilter("stdrsm.jobstatus.id", "in", jobStatus));
        // Both checks apply to the linked resume: a job-status id from jobStatus and ismerge equal
        // to "0".
        stdIdFilter.and(new QFilter("stdrsm.ismerge","=","0"));

        DynamicObject[]  dynObjTrace = serviceHelper.query("id,stdrsm", stdIdFilter.toArray());

        List<Long> stdIds = new ArrayList<>(dynObjTrace.length);

        for( DynamicObject dynObj : dynObjTrace ){
            stdIds.add(dynObj.getDynamicObject("stdrsm").getLong("id"));
        }

        return removeDuplicate(stdIds);
    }

    //成功投递
    public List<Long> calSucDelivery(LocalDate startDate, List<Long> jobIntentionPer){

        HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper("tsirm_srrsm");

        // The query is bounded by apply time only; the match with jobIntentionPer is done in
        // memory below.
        QFilter resFilter = new QFilter("delivery.applytime", ">=", startDate);

        DynamicObject[] resumeDynObj = resumeHelper.query("id,stdrsm", resFilter.toArray());

        List<Long> idList = new ArrayList<>(jobIntentionPer.size());

        //取追踪的id和简历id交集
        for( Long dynObj : jobIntentionPer ){
            // Each input id is kept once, at its first matching resume. Example: input [1, 2] and
            // resumes with stdrsm 2 and 3 give [2].
            for( DynamicObject resDynObj : resumeDynObj ){
                if( resDynObj.get("stdrsm") != null && dynObj.equals(resDynObj.getLong("stdrsm")) ){
                    idList.add(dynObj);
                    break;
                }
            }
        }

        return removeDuplicate(idList);
    }

    //移除重复id
    public static List removeDuplicate(List list)  {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }
}
