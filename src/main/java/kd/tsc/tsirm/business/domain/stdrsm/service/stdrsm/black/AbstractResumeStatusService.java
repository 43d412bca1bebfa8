/*
 * Moves standard talent records between data statuses. Subclasses name the statuses a change may
 * start from and the status a recovery starts from; batchChangeResumeStatus loads current-version
 * rows in the changeable statuses, applies the caller's field map, stamps modifier and, for
 * deletion, deltime, saves and runs the after-hook. The new status itself comes only from that
 * field map. batchRecoverResumeStatus loads rows in the recover status, sets them to effecting,
 * applies the map and saves. setEntryNumber must be called first, since every query resolves its
 * helper from entryNumber; the hooks are empty here and package-private.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

public abstract class AbstractResumeStatusService implements ResumeStatusService {

    /**
     * One shared operation-record service, used by subclasses in their after-hooks.
     */
    protected StdRsmOpRecordService rsmOpRecordService = StdRsmOpRecordService.getInstance();
    /**
     * Entity number for every helper lookup; null until setEntryNumber is called.
     */
    protected String entryNumber;
    /**
     * Set by subclass before-hooks; only DELETED triggers the deltime handling in both batch
     * methods, and it stays set on the instance after a call.
     */
    protected ResumeHisDataStatusEnum dataStatusEnum;
    /**
     * Entries needing no duplicate check, handed to the similarity recheck in IDeleteService.
     */
    protected List<String> duplicates = Lists.newArrayListWithExpectedSize(16);

    @Override
    public void setDuplicates(String... entryNumber) {
        // Appends and never clears, so repeated calls on one instance accumulate entries, repeats
        // included.
        duplicates.addAll(Arrays.asList(entryNumber));
    }

    @Override
    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    @Override
    public void changeResumeStatus(Long id) {
        HRBaseServiceHelper instance = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject dynamicObject = instance.generateEmptyDynamicObject();
        // Queries every field of the entity, so the update below writes back a complete row.
        String queryFields = HRDynamicObjectUtils.getQueryFields(dynamicObject);
        DynamicObject query = instance.queryOne(queryFields, new QFilter[]{qFilter});


        ResumeHisDataStatusEnum resHisDataStatusEnum = getRecoverStatusEnum();
        // The status is overwritten with the recover status and then read back, so the blacklist
        // branch runs exactly when getRecoverStatusEnum is BLACK_LIST, e.g. in IBlackListService,
        // whatever the stored status was.
        query.set("datastatus", resHisDataStatusEnum.getStatus());
        String dataStatus = query.getString("datastatus");
        //判断是否移除黑名单联查系统类型黑名单表更新记录
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
            DynamicObject single = BlacklistDataHelper.loadSingle(id);
            // With no blacklist record the three blacklist fields keep their stored values.
            if (null != single) {
                query.set("addsource", single.get("addsource"));
                query.set("blareason", single.get("blareason"));
                // The blacklist time is taken from the blacklist record's createtime.
                query.set("blatime",single.get("createtime"));
            }
        }
        instance.update(new DynamicObject[]{query});
    }


    @Override
    public void batchChangeResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        // Runs before loading so a subclass can set dataStatusEnum, as IDeleteService does, before
        // the row loop reads it.
        beforeStatusChangeResume(rsmList, effectField);
        // Ids whose current row is not in a changeable status are skipped without error; e.g. with
        // EFFECTING and BLACK_LIST allowed, a deleted record is not loaded.
        DynamicObject[] rsmDys = getCurrentVersionRsmDys(rsmList, getChangeStatus());
        for (DynamicObject rsmDy : rsmDys) {
            // effectField must be non-null; each key is used as a field name and set on every
            // loaded row.
            if (!effectField.isEmpty()) {
                effectField.forEach(rsmDy::set);
            }
            if (ResumeHisDataStatusEnum.DELETED.equals(dataStatusEnum)) {
                // 人才变为删除状态时，设置删除时间
                rsmDy.set("deltime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            }
            // The current user is stamped as modifier on every changed row.
            rsmDy.set("modifier", RequestContext.get().getCurrUserId());
        }
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        serviceHelper.save(rsmDys);
        // The after-hook receives only the rows actually loaded and saved.
        afterStatusChangeResume(rsmDys);
    }


    @Override
    public void batchRecoverResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        beforeRecoverResume(rsmList);
        ResumeHisDataStatusEnum resHisDataStatusEnum = getRecoverStatusEnum();
        DynamicObject[] rsmDys = getCurrentVersionRsmDys(rsmList, resHisDataStatusEnum);
        for (DynamicObject rsmDy : rsmDys) {
            // Effecting is set before effectField is applied, so a datastatus entry in the map
            // would override it.
            rsmDy.set("datastatus",
                    ResumeHisDataStatusEnum.EFFECTING.getStatus());
            if (!effectField.isEmpty()) {
                effectField.forEach(rsmDy::set);
            }
            // Clears deltime only when the subclass has marked this as a deletion service.
            if (ResumeHisDataStatusEnum.DELETED.equals(dataStatusEnum)) {
                // 若人才是从删除变为生效，设置删除时间为空
                rsmDy.set("deltime", null);
            }
        }

        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        serviceHelper.save(rsmDys);
        afterRecoverResume(rsmDys);
    }

    /**
     * 查询当前版本人才
     *
     * @param stdRsmIds      人才ID
     * @param statusEnums 人才数据状态
     * @return rsmDys 人才数据
     */
    protected DynamicObject[] getCurrentVersionRsmDys(List<Long> stdRsmIds, ResumeHisDataStatusEnum... statusEnums) {
        // Matches on mid, so the ids are main record ids; only the current version of each is
        // returned, and only if its status is in the list, e.g. ids [1, 2] with EFFECTING give the
        // current rows of 1 and 2 that are effecting.
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        QFilter filter = new QFilter("mid", "in", stdRsmIds);
        filter.and("iscurrentversion", "=", "1");

        List<String> status = Arrays.stream(statusEnums)
                .map(ResumeHisDataStatusEnum::getStatus)
                .collect(Collectors.toList());
        filter.and("datastatus", "in", status);
        return helper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 获取人才可变更的状态
     *
     * @return resumeStatus 可变更的状态
     */
    protected abstract ResumeHisDataStatusEnum[] getChangeStatus();

    /**
     * 获取人才可恢复的状态
     *
     * @return resumeStatus 可恢复的状态
     */
    protected abstract ResumeHisDataStatusEnum getRecoverStatusEnum();


    void beforeStatusChangeResume(List<Long> rsmList, Map<String, Object> effectField) {
    }

    void afterStatusChangeResume(DynamicObject[] rsmDys) {
    }

    void beforeRecoverResume(List<Long> rsmList) {
    }

    void afterRecoverResume(DynamicObject[] rsmDys) {
    }

}
