/*
 * Runs once as a scheduled upgrade that fills two kinds of links and then switches its own job and
 * schedule off. First, each position template that has a job reference gets its joborg set to the
 * creating organization of that job, if the job has status C, is enabled and has control strategy
 * 7. Second, each reserve record pairs a standard resume with a talent pool, and that pool is
 * added to the resume's talentpool collection unless it is already there. Both passes count rows
 * first and, once the count exceeds MAX_PAGE, read them in pages of MAX_PAGE ordered by
 * createtime.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.api.QueryObject;

/**
 * <p>人才库定时任务</p>
 */
public class UpgradeStdRsmTalentPoolTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(UpgradeStdRsmTalentPoolTask.class);

    /**
     * 每页查询5000条
     */
    private static final int MAX_PAGE = 5000;

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_positiontpl");
    private static final HRBaseServiceHelper JOB_SCM_HELPER = new HRBaseServiceHelper("hbjm_jobscmhr");
    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tsirm_reservere");
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");
    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tsirm_talentpoolmgt");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long start = System.currentTimeMillis();
        LOG.info("UpgradeStdRsmTalentPoolTask start  ");
        //岗位处理
        this.positionUpgrade();
        //标准人才项处理
        this.stdRsmUpgrade();
        // Disabling the job and schedule after both passes keeps this upgrade from running again;
        // if either pass throws, this step is not reached and the schedule stays active.
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // taskId is inherited from AbstractTask and identifies the running task.
        TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(task.getJobId());
        service.disableSchedule(task.getScheduleId());
        LOG.info("UpgradeStdRsmTalentPoolTask end  by cost:   " + (System.currentTimeMillis() - start));
    }

    /**
     * 岗位数据处理
     */
    private void positionUpgrade() {
        QFilter qFilter = new QFilter("jobscm", "!=", 0L);
        QFilter[] qFilters = new QFilter[]{qFilter};
        int count = POSITION_HELPER.count("tsirm_positiontpl", qFilters);
        if (count > MAX_PAGE) {
            //页数
            int allPage = (count / MAX_PAGE) + (count % MAX_PAGE == 0 ? 0 : 1);
            for (int i = 1; i <= allPage; i++) {
                QueryObject queryObject = new QueryObject();
                DataSet dataSet = getDataSet(qFilters, i);
                int size = MAX_PAGE;
                // Only the final page can be short: for 12,000 rows page 3 expects 12,000 % 5,000
                // = 2,000 rows, and every other page expects 5,000.
                if (i == allPage && count % MAX_PAGE != 0) {
                    size = count % MAX_PAGE;
                }
                queryObject.setRows(dataSet, size);
                //实际处理业务数据逻辑
                dealPositionPageDataSet(queryObject);

            }
        } else {
            // At or below one page, all positions are loaded in one query with no paging.
            DynamicObject[] dynamicObjects = POSITION_HELPER.query("id,jobscm.id,joborg", qFilters);
            //来源职位ID
            List<Long> jobScmIdList = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("jobscm_id")).collect(Collectors.toList());
            commonDeal(jobScmIdList, dynamicObjects);
        }
    }

    /**
     * 公共处理
     *
     * @param jobScmIdList 职位ID
     * @param positions    岗位对象
     */
    private void commonDeal(List<Long> jobScmIdList, DynamicObject[] positions) {
        // An empty position list ends the call before the job query, so nothing is updated.
        if (null == positions || positions.length == 0) {
            LOG.error("UpgradePositionTask query position org is empty!!!");
            return;
        }
        // Jobs that fail status C, enabled or control strategy 7 drop out here, and their
        // positions are then skipped below.
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", jobScmIdList).and("status", "=", "C")
                .and("ctrlstrategy", "=", "7").and("enable", "=", "1")};
        DynamicObject[] jobScmDynamics = JOB_SCM_HELPER.query("id,createorg", qFilters);
        if (null == jobScmDynamics || jobScmDynamics.length == 0) {
            LOG.error("UpgradePositionTask query hbjm_jobscmhr is empty ");
            return;
        }
        // Job ids are unique in the result, but Collectors.toMap throws on a null value, so each
        // matching job must carry a createorg.
        Map<Long, DynamicObject> jobScmIdOrgMap = Arrays.stream(jobScmDynamics).collect(Collectors.toMap(jobScm -> jobScm.getLong("id"),
                jobScm -> jobScm.getDynamicObject("createorg")));
        List<DynamicObject> result = new ArrayList<>();
        Arrays.stream(positions).forEach(position -> {
            long jobScmId = position.getLong("jobscm.id");
            //职位创建组织
            DynamicObject org = jobScmIdOrgMap.get(jobScmId);
            // Positions whose job was filtered out keep their old joborg and are not written back.
            if (null == org) {
                //没有找到创建组织
                return;
            }
            position.set("joborg", org);
            result.add(position);
        });
        // Only the positions collected above are saved, in one batch call.
        POSITION_HELPER.update(result.toArray(new DynamicObject[result.size()]));
    }

    /**
     * 最终实际处理的业务数据逻辑
     *
     * @param queryObject 数据
     */
    private void dealPositionPageDataSet(QueryObject queryObject) {
        List<Object> rows = queryObject.getRows();
        if (CollectionUtils.isEmpty(rows)) {
            LOG.error("UpgradePositionTask query position empty!!!");
            return;
        }
        List<Map<String, Long>> listMap = new ArrayList<>();
        rows.forEach(row -> {
            // Rows are cast to maps and read through the keys id and jobscm, the fields selected
            // in getDataSet.
            Map<String, Long> map = (Map<String, Long>) row;
            listMap.add(map);
        });
        List<Long> jobScmIdList = listMap.stream().map(map -> map.get("jobscm")).collect(Collectors.toList());
        List<Long> positionList = listMap.stream().map(map -> map.get("id")).collect(Collectors.toList());
        // The page holds only ids, so the positions are reloaded as entities that commonDeal can
        // change and save.
        DynamicObject[] positions = POSITION_HELPER.query("jobscm.id,joborg", new QFilter[]{new QFilter("id", "in", positionList)});
        commonDeal(jobScmIdList, positions);
    }

    /**
     * Maps a 1-based page number to a row offset: page 1 starts at 0 and page 3 at 10,000, and any
     * pageNo below 1 is treated as page 1. Sorting by createtime gives the pages a fixed order.
     */
    private DataSet getDataSet(QFilter[] qFilters, int pageNo) {
        int start;
        if (pageNo <= 1) {
            start = 0;
        } else {
            start = (pageNo - 1) * MAX_PAGE;
        }
        return ORM.create().queryDataSet("UpgradePositionTask.getDataSet", "tsirm_positiontpl", "id,jobscm", qFilters, "createtime",
                start, MAX_PAGE, WithEntityEntryDistinctable.get());
    }


    /**
     * 标准人才项数据处理
     */
    private void stdRsmUpgrade() {
        // The 1=? filter bound to 1 matches every reserve row, so all of them are counted and
        // read.
        QFilter[] qFilters = new QFilter[]{QFilter.of("1=?", 1)};
        int count = RESERVE_HELPER.count("tsirm_reservere", qFilters);
        if (count > MAX_PAGE) {
            //页数
            int pageNum = (count / MAX_PAGE) + (count % MAX_PAGE == 0 ? 0 : 1);
            for (int i = 1; i <= pageNum; i++) {
                QueryObject queryObject = new QueryObject();
                DataSet dataSet = getDataSet(qFilters, true, i);
                int size = MAX_PAGE;
                if (i == pageNum && count % MAX_PAGE != 0) {
                    size = count % MAX_PAGE;
                }
                queryObject.setRows(dataSet, size);
                dealQueryRow(queryObject);
            }
        } else {
            QueryObject queryObject = new QueryObject();
            // Without paging, the whole result is read into one DataSet, and count is passed as
            // its expected size.
            DataSet dataSet = getDataSet(qFilters, false, 0);
            queryObject.setRows(dataSet, count);
            dealQueryRow(queryObject);
        }
    }

    /**
     * 标准人才项数据处理
     *
     * @param queryObject 数据
     */
    private void dealQueryRow(QueryObject queryObject) {
        List<Object> rows = queryObject.getRows();
        if (CollectionUtils.isEmpty(rows)) {
            LOG.error("UpgradeStdRsmTalentPoolTask query tsirm_reservere is empty !!!");
            return;
        }
        List<Map<String, Long>> reserveList = new ArrayList<>();
        rows.forEach(row -> {
            Map<String, Long> map = (Map<String, Long>) row;
            reserveList.add(map);
        });
        //标准人才项ID
        List<Long> stdRsmIdList = reserveList.stream().map(reserve -> reserve.get("stdrsm")).collect(Collectors.toList());
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("talentpool", new QFilter[]{new QFilter("id", "in", stdRsmIdList)});
        if (null == stdRsms || stdRsms.length == 0) {
            LOG.error("UpgradeStdRsmTalentPoolTask query std_rsm is empty!!!");
            return;
        }
        Map<Long, DynamicObject> stdMap = Arrays.stream(stdRsms).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject));
        //人才库ID
        List<Long> talentPoolIdList = reserveList.stream().map(reserve -> reserve.get("talentpool")).collect(Collectors.toList());
        DynamicObject[] talentPoolArrays = TALENT_POOL_HELPER.query(new QFilter[]{new QFilter("id", "in", talentPoolIdList)});
        if (null == talentPoolArrays || talentPoolArrays.length == 0) {
            LOG.error("UpgradeStdRsmTalentPoolTask query tsirm_talentpoolmgt is empty!!!");
            return;
        }
        Map<Long, DynamicObject> talentIdMap = Arrays.stream(talentPoolArrays).collect(Collectors.toMap(talentPool -> talentPool.getLong("id"), talentPool -> talentPool));
        // Grouping by standard resume collects all the pools that belong to it: rows (stdrsm 10,
        // pool 7) and (stdrsm 10, pool 8) give resume 10 pools 7 and 8 in one pass.
        Map<Long, List<Map<String, Long>>> stdRsmMap = reserveList.stream().collect(Collectors.groupingBy(reserve -> reserve.get("stdrsm")));
        stdRsmMap.forEach((stdRsmId, list) -> {
            DynamicObject dynamicObject = stdMap.get(stdRsmId);
            // Resumes that the query did not return are skipped and gain no pools.
            if (null == dynamicObject) {
                //标准人才项不存在
                return;
            }
            List<Long> talentPoolList = list.stream().map(map -> map.get("talentpool")).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(talentPoolIdList)) {
                return;
            }
            List<DynamicObject> talentList = new ArrayList<>();
            talentPoolList.forEach(talentPoolId -> {
                DynamicObject talentPool = talentIdMap.get(talentPoolId);
                // Pool ids with no matching talent pool record are dropped.
                if (null == talentPool) {
                    return;
                }
                talentList.add(talentPool);
            });
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("talentpool");
            talentList.forEach(talent -> {
                if (!dynamicObjectCollection.isEmpty()) {
                    // The existing ids are rebuilt for each talent, so a pool added earlier in
                    // this loop also counts: a group that lists pool 7 twice adds it only once.
                    List<Long> oldRowIdList = dynamicObjectCollection.stream().map(oldRow -> oldRow.getLong("fbasedataid.id")).
                            collect(Collectors.toList());
                    if (oldRowIdList.contains(talent.getLong("id"))) {
                        //旧的数据已存在
                        return;
                    }
                }
                // Each new collection row points to its talent pool through the fbasedataid field.
                DynamicObject row = dynamicObjectCollection.addNew();
                row.set("fbasedataid", talent);
            });
        });
        // Every loaded resume is saved in one call, including those that gained no new pools.
        STD_RSM_HELPER.update(stdRsms);
    }

    /**
     * With isPage, the offset follows the same 1-based rule as the position query; without it,
     * pageNo is ignored and all rows come back in createtime order.
     */
    private DataSet getDataSet(QFilter[] qFilters, boolean isPage, int pageNo) {
        if (isPage) {
            int start;
            if (pageNo <= 1) {
                start = 0;
            } else {
                start = (pageNo - 1) * MAX_PAGE;
            }
            return ORM.create().queryDataSet("UpgradeStdRsmTalentPoolTask.getDataSet", "tsirm_reservere", "id,talentpool,stdrsm", qFilters, "createtime", start, MAX_PAGE, WithEntityEntryDistinctable.get());
        } else {
            return ORM.create().queryDataSet("UpgradeStdRsmTalentPoolTask.getDataSet", "tsirm_reservere", "id,talentpool,stdrsm", qFilters, "createtime");
        }
    }
}
