/*
 * Maintains the attention records of tsirm_attention, each linking a creator to a resume id and
 * resume type. isAttention checks whether the current user holds such a record for one resume.
 * updateMyAttention moves type 0 records from a merged-away resume to the surviving one. It reads
 * the followers of both resumes, deletes the source record for users who already follow the
 * target, and repoints the others. This keeps users already on the target from getting a second
 * record.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class ResumeAttentionHelper {

    /**
     * 判断当前用户是否有关注过该简历
     *
     * @param resumeId
     * @param resumeType 0：标准简历，1：候选人简历；
     * @return true:已关注，false未关注
     */
    public static boolean isAttention(Long resumeId, String resumeType) {

        //查询“我的关注”表，根据参数resumeId，构造查询条件。
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsirm_attention");
        // All three conditions must hold, so a record created by another user or for the other
        // resume type does not count.
        QFilter qFilter = new QFilter("creator", "=", TSCRequestContext.getUserId());
        qFilter.and(new QFilter("attresume", "=", resumeId));
        qFilter.and(new QFilter("attresumetype", "=", resumeType));

        DynamicObject[] attentionDos = hrServiceHelper.query("id", new QFilter[]{qFilter});
        boolean flag = false;
        if (attentionDos.length > 0) {
            flag = true;
        }
        return flag;
    }

    public static void updateMyAttention(DynamicObject mergeFrom, DynamicObject mergeTo) {
        // If no one follows the source resume, there is nothing to move, so the whole merge step
        // is skipped.
        if (isMergeFromExist(mergeFrom.getLong("id"), "0")) {
            Long fromResume = mergeFrom.getLong("id");
            Long toResume = mergeTo.getLong("id");
            Map<Long, Boolean> fromResumes = queryResumeList(fromResume, "0");
            Map<Long, Boolean> toResumes = queryResumeList(toResume, "0");

            List<Long> updateIds = new ArrayList<>(10);
            List<Long> deleteIds = new ArrayList<>(10);

            Set<Long> set = fromResumes.keySet();
            for (Long key : set) {
                // Example: the source is followed by users A and B and the target by B. B's source
                // record is deleted and A's is repointed to the target.
                if (HRObjectUtils.equals(toResumes.get(key), true)) {
                    deleteIds.add(key);
                } else {
                    updateIds.add(key);
                }
            }
            delAttention(deleteIds, "0", fromResume);
            updateAttention(updateIds, "0", fromResume, toResume);

        }
    }


    /**
     * Unlike isAttention, this check ignores the creator, so any user's record on the resume
     * counts.
     */
    private static boolean isMergeFromExist(Long resumeId, String resumeType) {
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsirm_attention");
        QFilter qFilter = new QFilter("attresume", "=", resumeId);
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        DynamicObject[] attentionDos = hrServiceHelper.query("id", new QFilter[]{qFilter});
        boolean flag = false;
        if (attentionDos.length > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Maps each follower's user id, taken from the creator reference, to true. Several records by
     * one user collapse into one key. A user who is absent yields null from get, which the merge
     * treats as not following.
     */
    private static Map<Long, Boolean> queryResumeList(Long resumeId, String resumeType) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_attention");
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(16);
        QFilter filter = new QFilter("attresume", "=", resumeId)
                .and("attresumetype", "=", resumeType);
        DynamicObject[] dys = serviceHelper.query("creator", new QFilter[]{filter});
        if (dys.length > 0) {
            for (DynamicObject dy : dys) {
                result.put(dy.getDynamicObject("creator").getLong("id"), true);
            }
        }
        return result;
    }


    private static void delAttention(List<Long> creatorIds, String resumeType, Long fromResume) {
        // An empty list returns early, so no delete is issued.
        if (creatorIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsirm_attention");
        QFilter qFilter = new QFilter("creator", "in", creatorIds);
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        qFilter.and(new QFilter("attresume", "=", fromResume));
        hrServiceHelper.deleteByFilter(new QFilter[]{qFilter});
    }

    private static void updateAttention(List<Long> creatorIds, String resumeType, Long fromResume, Long toResume) {
        if (creatorIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsirm_attention");
        QFilter qFilter = new QFilter("creator", "in", creatorIds);
        qFilter.and(new QFilter("attresumetype", "=", resumeType));
        qFilter.and(new QFilter("attresume", "=", fromResume));
        // Only attresume is loaded, since it is the single field changed before the records are
        // written back.
        DynamicObject[] updateDy = hrServiceHelper.query("attresume", new QFilter[]{qFilter});
        for (int iNumber = 0; iNumber < updateDy.length; iNumber++) {
            updateDy[iNumber].set("attresume", toResume);
        }
        hrServiceHelper.update(updateDy);
    }

}
