/*
 * Deletion status service: validateStatusChange reports whether any application file references
 * the talent record, and both before-hooks set dataStatusEnum to DELETED so the base class stamps
 * deltime on deletion and clears it on recovery. After deletion it removes similarity data and
 * follow-up tasks and records a delete operation. After recovery it restores follow-up tasks with
 * each record's full name, reloads the records, rechecks similarity on a background thread and
 * records a recovery operation. Changes start from effecting or blacklisted rows; recovery starts
 * from deleted rows.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.threads.ThreadPools;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.runnable.CheckSimilarRunnable;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.commrec.service.FollowTaskHelper;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.lang3.tuple.Pair;

public class IDeleteService extends AbstractResumeStatusService {

    @Override
    public boolean validateStatusChange(Long rsmId) {
        DynamicObject[] dys = AppFileMService.getAppFilesByStdRsmId(rsmId);
        // True when at least one application file refers to the talent record.
        return dys.length > 0;
    }

    @Override
    public void batchChangeResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        // Delegates unchanged; the deletion behaviour comes from the hooks below.
        super.batchChangeResumeStatus(rsmList, effectField);
    }

    @Override
    public void batchRecoverResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        super.batchRecoverResumeStatus(rsmList, effectField);
    }

    @Override
    public void beforeStatusChangeResume(List<Long> rsmList, Map<String, Object> effectField) {
        super.beforeStatusChangeResume(rsmList, effectField);
        // Must be set before the base class loops over the rows, since the loop checks it to stamp
        // deltime.
        dataStatusEnum = ResumeHisDataStatusEnum.DELETED;
    }

    @Override
    public void beforeRecoverResume(List<Long> rsmList) {
        // Set without calling super, so recovery clears deltime in the base loop.
        dataStatusEnum = ResumeHisDataStatusEnum.DELETED;
    }

    @Override
    protected ResumeHisDataStatusEnum[] getChangeStatus() {
        return new ResumeHisDataStatusEnum[]{ResumeHisDataStatusEnum.EFFECTING,
                ResumeHisDataStatusEnum.BLACK_LIST};
    }

    @Override
    protected ResumeHisDataStatusEnum getRecoverStatusEnum() {
        return ResumeHisDataStatusEnum.DELETED;
    }

    @Override
    protected void afterStatusChangeResume(DynamicObject[] rsmDys) {
        // Uses mid, the main id the caller passed, so cleanup targets the same ids as the query.
        List<Long> stdRsmIds = Arrays.stream(rsmDys).map(dy -> dy.getLong("mid")).collect(Collectors.toList());
        SimilarServiceHelper.batchDeleteStdRsmSimData(stdRsmIds);

        FollowTaskHelper.deleteCommRecFollowTaskByBusinessIdList(stdRsmIds);
        this.rsmOpRecordService.commonOpRecord(rsmDys, OpDefEnum.DELETE_STDRSM);
    }

    @Override
    protected void afterRecoverResume(DynamicObject[] rsmDys) {
        // Both lists are sized to the number of restored rows.
        List<Pair<Long, String>> businessPairList = Lists.newArrayListWithExpectedSize(rsmDys.length);
        List<Long> stdRsmIds = Lists.newArrayListWithExpectedSize(rsmDys.length);
        Arrays.stream(rsmDys).forEach(dy -> {
            // Pairs each main id with its full name for the follow-up task restore.
            Pair<Long, String> pair = Pair.of(dy.getLong("mid"), dy.getString("fullname"));
            businessPairList.add(pair);
            stdRsmIds.add(dy.getLong("mid"));
        });
        FollowTaskHelper.recoverCommRecFollowTaskByBusinessIdList(businessPairList);
        // Reloads the records by main id so the similarity check works on the data as saved.
        DynamicObject[] dys = StdRsmServiceHelper.getStdRsmDys(stdRsmIds);
        // Runs once on a pool named after this class; the method returns before the check ends,
        // and the instance's duplicates list is passed on.
        ThreadPools.executeOnce(this.getClass().getName(), new CheckSimilarRunnable(dys, entryNumber, duplicates));
        // Recorded after the similarity check is queued, not after it finishes.
        this.rsmOpRecordService.commonOpRecord(rsmDys, OpDefEnum.RECOVERY_STDRSM);
    }

}
