/*
 * Recomputes the highest education of a standard resume when an education record is saved or
 * deleted. Candidates are ranked by ResumeUtil.getHighestEduExp on ending date, start date and
 * create time, and the winner is written back through StandardResumeDataHelper. On save, when the
 * saved record wins, the record that was previously flagged has its ishighestedu flag cleared.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.calculate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardEducationExpDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;

public class EduCalculateServiceImpl extends AbstractCalculateService {

    @Override
    public void calculationSaveBiz(DynamicObject dy) {
        Object education = dy.get("education");
        // Records with no education value return at once and never change the highest-education
        // result.
        if(education == null){
            return;
        }

        long stdRsmId = dy.getLong("stdrsm");
        long eduExpId = dy.getLong("id");
        long vid;

        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // For an existing record, stdrsm is the version id used to query siblings, and the
        // resume's boid becomes the update target. A new record queries by the resume's sourcevid,
        // and the stdrsm id stays the target.
        if(StandardEducationExpDataHelper.isExists(eduExpId)){
            vid = stdRsmId;
            stdRsmId = rsmDy.getLong("boid");
        }else{
            vid = rsmDy.getLong("sourcevid");
        }
        DynamicObject[] oldDys = StandardEducationExpDataHelper.queryHaveEducaiton(vid);
        // With no stored records that have an education, the saved record is highest by default,
        // so it is flagged before being written back.
        if (oldDys.length == 0) {
            dy.set("ishighestedu", 1);
            StandardResumeDataHelper.updateStdRsmByHighestEdu(stdRsmId, dy);
            return;
        }

        // Replaces any stored copy of the saved record with the in-memory one, so its new dates
        // are what get ranked.
        List<DynamicObject> exceptModifyDyList = getSaveSortDys(dy, oldDys);
        DynamicObject[] calDys = exceptModifyDyList.toArray(new DynamicObject[0]);

        DynamicObject highEdu = ResumeUtil.getHighestEduExp(calDys, "endingdate", "startdate", "createtime");
        // The resume is updated with the chosen record even when it is null, before the null
        // return below.
        StandardResumeDataHelper.updateStdRsmByHighestEdu(stdRsmId, highEdu);

        if(null == highEdu){
            return;
        }

        // Only when the saved record wins is the earlier holder looked up. The id check keeps the
        // saved record from unflagging itself.
        if(highEdu.getLong("id") == dy.getLong("id")){
            // 该保存的学历经历是最高学历经历，获取之前最高的
            DynamicObject highestEducationExp = StandardEducationExpDataHelper.queryHighestEducationExp(vid);
            if(highestEducationExp != null && highestEducationExp.getLong("id") != dy.getLong("id")){
                highestEducationExp.set("ishighestedu", 0);
                StandardEducationExpDataHelper.updateOne(highestEducationExp);
            }
        }
    }

    @Override
    public void calculationDelBiz(DynamicObject dy) {
        long stdRsmId = dy.getLong("stdrsm");

        // On delete, stdrsm is used both to load the resume, whose boid is the update target, and
        // to query the remaining records.
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        long boId = rsmDy.getLong("boid");

        DynamicObject[] oldDys = StandardEducationExpDataHelper.queryHaveEducaiton(stdRsmId);
        // With no records left, highest education on the resume is cleared by passing null.
        if (oldDys.length == 0) {
            StandardResumeDataHelper.updateStdRsmByHighestEdu(boId, null);
            return;
        }

        List<DynamicObject> exceptModifyDyList = getDelSortDys(dy, oldDys);
        DynamicObject[] calDys = exceptModifyDyList.toArray(new DynamicObject[0]);

        DynamicObject highEdu = ResumeUtil.getHighestEduExp(calDys, "endingdate", "startdate", "createtime");
        StandardResumeDataHelper.updateStdRsmByHighestEdu(boId, highEdu);

        // The winner is persisted with updateOne. When no candidate remains, nothing is written.
        if(null != highEdu){
            StandardEducationExpDataHelper.updateOne(highEdu);
        }
    }

}
