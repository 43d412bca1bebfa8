/*
 * Recomputes the most recent work experience of a standard resume when a work record is saved or
 * deleted. Candidates are ranked by ResumeUtil.getRecentWork on ending date, start date and create
 * time, and the winner is written back to the resume. On save, when the saved record becomes most
 * recent, the previously flagged record has isrecwork cleared.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.calculate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardWorkExpDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;

public class WorkCalculateServiceImpl extends AbstractCalculateService{

    @Override
    public void calculationSaveBiz(DynamicObject dy) {
        long stdRsmId = dy.getLong("stdrsm");

        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        long workExpId = dy.getLong("id");
        long vid;

        // An existing record means stdrsm holds the version id to query by, and the resume's boid
        // is the update target. A new record queries by sourcevid instead.
        if(StandardWorkExpDataHelper.isExists(workExpId)){
            vid = stdRsmId;
            stdRsmId = rsmDy.getLong("boid");
        }else{
            vid = rsmDy.getLong("sourcevid");
        }
        DynamicObject[] oldDys = StandardWorkExpDataHelper.queryWorkExpByStdRsmId(vid);
        // With no stored work records, the saved one is most recent by default and is flagged
        // before the write-back.
        if (oldDys.length == 0) {
            dy.set("isrecwork", 1);
            // 最近、当前工作经历都更新回标准简历
            StandardResumeDataHelper.updateStdRsmByRecentWorkExp(stdRsmId, dy);
            return;
        }

        // Ranks the in-memory saved record in place of its stored copy, so edited dates take
        // effect.
        List<DynamicObject> exceptModifyDyList = getSaveSortDys(dy, oldDys);
        DynamicObject[] calDys = exceptModifyDyList.toArray(new DynamicObject[0]);

        DynamicObject recentWork = ResumeUtil.getRecentWork(calDys, "endingdate", "startdate", "createtime");
        // The resume is updated with the chosen record even when it is null.
        StandardResumeDataHelper.updateStdRsmByRecentWorkExp(stdRsmId, recentWork);

        if(null == recentWork){
            return;
        }
        // The earlier holder is cleared only when the saved record wins and the holder is a
        // different record.
        if(recentWork.getLong("id") == dy.getLong("id")){
            // 该保存的工作经历是最新的，获取之前最近
            DynamicObject recentWorkExp = StandardWorkExpDataHelper.queryRecentWorkExp(vid);
            if(recentWorkExp != null && recentWorkExp.getLong("id") != dy.getLong("id")){
                recentWorkExp.set("isrecwork", 0);
                StandardWorkExpDataHelper.updateOne(recentWorkExp);
            }
        }
    }

    @Override
    public void calculationDelBiz(DynamicObject dy) {
        long stdRsmId = dy.getLong("stdrsm");

        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        long boId = rsmDy.getLong("boid");

        // On delete, siblings are queried by stdrsm directly, while the resume's boid is the
        // target of the update.
        DynamicObject[] oldDys = StandardWorkExpDataHelper.queryWorkExpByStdRsmId(stdRsmId);
        if (oldDys.length == 0) {
            // 近期、当前工作经历都置为空
            StandardResumeDataHelper.updateStdRsmByRecentWorkExp(boId, null);
            return;
        }

        // The deleted record is excluded by id before ranking.
        List<DynamicObject> exceptModifyDyList = getDelSortDys(dy, oldDys);
        DynamicObject[] calDys = exceptModifyDyList.toArray(new DynamicObject[0]);

        DynamicObject recentWork = ResumeUtil.getRecentWork(calDys, "endingdate", "startdate", "createtime");
        StandardResumeDataHelper.updateStdRsmByRecentWorkExp(boId, recentWork);

        // The chosen record is written back with updateOne. When nothing remains, no record is
        // written.
        if(null != recentWork){
            StandardWorkExpDataHelper.updateOne(recentWork);
        }
    }

}
