/*
 * Answers interview permission questions for the current user. In isHasIntvJur a superuser is
 * always allowed; otherwise access is granted when the user is the arrangement's arranger or when
 * the record id is in the set reachable from the user's permitted positions. Those sets come from
 * chained queries: permitted position ids, then candidates on those positions, then arrangements
 * or candidate tasks linked to those candidates. The single instance sits in a nested holder
 * class.
 */
package kd.tsc.tsirm.business.domain.intv.service.jurisdiction;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.AppFileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

/**
 * 面试专用权限控制类
 */
public class IntvJurisdictionService {

    /**
     * 获取IntvJurisdictionService实例对象。
     *
     * @return 返回IntvJurisdictionService单例对象。
     */
    public static IntvJurisdictionService getInstance() {
        // Holder-class idiom: the JVM creates the instance once, on first access of Instance,
        // without explicit locking.
        return IntvJurisdictionService.Instance.INTV_JURISDICTION;
    }

    public static class Instance {
        private static final IntvJurisdictionService INTV_JURISDICTION = new IntvJurisdictionService();
    }

    private IntvJurisdictionService() {
    }

    /**
     * 判断当前用户是否拥有面试安排或面试任务的权限。
     *
     * @param primaryKey 业务单据主键
     * @param type       业务类型，argintv 或 appfiletask
     * @return 如果是管理员或者拥有业务权限，则返回true；否则返回false。
     */
    public Boolean isHasIntvJur(Long primaryKey, String type) {
        // Both lookups filter on id, so primaryKey must be an arrangement id for argintv and a
        // candidate task id for appfiletask.
        QFilter qFilter = new QFilter("id", "=", primaryKey);
        Long currUserId = RequestContext.get().getCurrUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        if (superUser) {
            return true;
        }
        List<Long> hasJurIds = Lists.newArrayListWithExpectedSize(16);
        Long arrId = null;
        // type is dereferenced, so a null type throws; any value other than the two names leaves
        // arrId null and the method returns false.
        if (type.equals("argintv")) {
            DynamicObject intvArg = ArgIntvHelper.getInstance().getArgIntv(qFilter);
            arrId = intvArg.getDynamicObject("interviewarranger").getLong("id");
            hasJurIds.addAll(this.getHasIntvArgJurIds());
        }
        if (type.equals("appfiletask")) {
            DynamicObject appFileTask = AppFileTaskHelper.getInstance().getAppFileTask(qFilter);

            arrId = appFileTask.getDynamicObject("argintv").getDynamicObject("interviewarranger").getLong("id");
            hasJurIds.addAll(this.getHasAppFileTaskJurIds());
        }
        if (null == arrId) {
            return false;
        }
        // Example: arranger 100 and current user 100 gives true whatever the position rights;
        // another user needs primaryKey in hasJurIds, which holds ids of the same kind.
        return currUserId.equals(arrId) || hasJurIds.contains(primaryKey);
    }

    /**
     * 获取具有面试安排权限的面试安排单ID列表。
     *
     * @return 面试安排单ID列表
     */
    public List<Long> getHasIntvArgJurIds() {
        // 获取当前有权限的岗位id
        List<Long> hashPermPositionIds = PositionDataHelper.getHashPermPositionIds();

        // 根据岗位id查询对应的候选人
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles("id",
            new QFilter("position.id", "in", hashPermPositionIds).toArray());
        // Only the id field is selected, so these objects serve just to collect ids for the next
        // query.
        List<Long> appFileIds = Arrays.stream(appFiles)
            .map(dys -> dys.getLong("id"))
            .collect(Collectors.toList());
        // 通过候选人查询面试安排单
        DynamicObject[] argIntvs = ArgIntvHelper.getInstance().getArgIntvs("id",
            new QFilter("intvcandate.fbasedataid.id", "in", appFileIds).toArray());
        return Arrays.stream(argIntvs)
            .map(dys -> dys.getLong("id"))
            .collect(Collectors.toList());
    }

    /**
     * 获取具有面试业务权限的职位与候选人关系表ID列表。
     *
     * @return 职位与候选人关系表ID列表
     */
    public List<Long> getHasAppFileJurIds() {
        List<Long> hashPermPositionIds = PositionDataHelper.getHashPermPositionIds();

        List<Long> appfileIdList = new ArrayList<>(100);
        // Reads ids through a DataSet instead of loading objects; try-with-resources closes it
        // even if iteration throws.
        try (DataSet dataSet = AppFileHelper.queryAppFilesId("id",
            new QFilter("position.id", "in", hashPermPositionIds).toArray())) {
            for (Row row : dataSet) {
                appfileIdList.add(row.getLong("id"));
            }
        }
        return appfileIdList;
    }

    /**
     * 获取具有面试任务权限的面试任务ID列表。
     *
     * @return 面试任务ID列表
     */
    public List<Long> getHasAppFileTaskJurIds() {
        List<Long> hashPermPositionIds = PositionDataHelper.getHashPermPositionIds();

        DynamicObject[] appFiles = AppFileHelper.queryAppFiles("id",
            new QFilter("position.id", "in", hashPermPositionIds).toArray());
        List<Long> appFileIds = Arrays.stream(appFiles)
            .map(dys -> dys.getLong("id"))
            .collect(Collectors.toList());
        // Candidate tasks are matched on their application field against the candidate ids, as the
        // arrangement lookup above matches on its candidate field.
        DynamicObject[] appFileTasks = AppFileTaskHelper.getInstance().getAppFileTasks("id",
            new QFilter("application", "in", appFileIds).toArray());
        return Arrays.stream(appFileTasks)
            .map(dys -> dys.getLong("id"))
            .collect(Collectors.toList());
    }
}
