/*
 * Fills fields that upgraded records left empty, using values still held in legacy database
 * tables, for two entities: standard résumés and interview tasks. For each entity, a count query
 * sizes the work and rows are processed in pages of up to MAX_ROW. For each page, the legacy rows
 * are read, the matching entity records are loaded by id, blank fields are filled from the legacy
 * row with the same fid, and the records are saved back. After both entities are processed, the
 * task disables its own job and schedule. Every legacy query runs against the tsci database route.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.constants.api.QueryObject;

import org.apache.commons.collections.CollectionUtils;

/**
 *  1.老版本-》新版本升级后，部分字段以前没有，需要填充默认值
 *
 *  2.处理批量问题
 */
public class UpgradeHistoryDataTask extends AbstractTask {
    /**
     * Page size for legacy rows, and the upper bound on rows copied into each QueryObject.
     */
    private static final int MAX_ROW = 10000;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The résumé legacy table supplies the data status and the current-version flag.
        String countSql = "select fid from t_tsirm_stdrsm_a;";
        String pageSql = "select fid,fiscurrentversion, fdatastatus from t_tsirm_stdrsm_a;";
        execute(countSql, Lists.newArrayList(pageSql), "tsirm_stdrsm");

        countSql="select a.fid from t_tsirm_appfiletask a ;";
        // Interview-task rows are left-joined to the arrangement table on fargintvid. Each task
        // gets the arranger of its arrangement, or none when there is no match.
        pageSql = "select fid,fargintvid from t_tsirm_appfiletask";
        String leftJoinSql = "select fid,finterviewarrangerid from t_tsirm_argintv";
        execute(countSql, Lists.newArrayList(pageSql, leftJoinSql), "tsirm_appfiletask");


        // 禁用定时任务
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // Runs after both passes, so the upgrade job and its schedule are turned off and do not
        // fire again.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }

    /**
     * countSql only decides how many pages to read. pageSql is a list because the interview-task
     * page needs a second query to join, and flex selects the entity.
     */
    private void execute(String countSql, List<String> pageSql, String flex) {
        try (final DataSet countDataSet = DB.queryDataSet(this.getClass().getSimpleName() + "count", DBRoute.of("tsci"), countSql)) {
            int count =countDataSet.count("fid", true);
            if(count>MAX_ROW){
                // Ceiling division: 25000 rows give 2 + 1 = 3 pages, starting at 0, 10000 and
                // 20000; exactly 20000 rows give 2 pages.
                int allPage =count / MAX_ROW + ((count % MAX_ROW == 0) ? 0 : 1);
                for(int i=1;i<=allPage;i++) {
                    int start = (i - 1) * MAX_ROW;
                    final QueryObject queryObject = new QueryObject();
                    try (final DataSet dataSet = getPage(start, pageSql, flex)) {
                        // getPage returns null for an unknown flex, and that page is skipped.
                        if (null != dataSet) {
                            queryObject.setRows(dataSet, MAX_ROW);
                            updateData(flex, queryObject);
                        }
                    }
                }

            }else {
                // A count of up to MAX_ROW fits in one page starting at 0.
                final QueryObject queryObject=new QueryObject();
                try (final DataSet dataSet = getPage(0, pageSql, flex)) {
                    if(null!=dataSet) {
                        queryObject.setRows(dataSet, MAX_ROW);
                        updateData(flex, queryObject);
                    }
                }
            }
        }
    }

    /**
     * 获取分页数据
     */
    private DataSet getPage(int start, List<String> pageSql, String flex) {
        // The résumé page uses only the first query in the list; the interview-task page uses
        // both.
        if ("tsirm_stdrsm".equals(flex)) {
            return getStdRsmPage(start, pageSql.get(0));
        } else if ("tsirm_appfiletask".equals(flex)) {
            return getAppFileTaskPage(start, pageSql);
        }
        return null;
    }

    private DataSet getAppFileTaskPage(int start, List<String> pageSql) {
        // Both tables are read in full for every page, and the join result is then cut down to the
        // page window.
        DataSet mainData = DB.queryDataSet(this.getClass().getSimpleName(), DBRoute.of("tsci"),
                pageSql.get(0));
        DataSet rightData = DB.queryDataSet(this.getClass().getSimpleName(), DBRoute.of("tsci"),
                pageSql.get(1));
        final JoinDataSet join=mainData.leftJoin(rightData);
        // Only fid from the task side and finterviewarrangerid from the arrangement side are kept,
        // so each row map carries exactly these two keys.
        final DataSet result= join.on("fargintvid", "fid")
                .select(new String[]{"fid"},
                        new String[]{"finterviewarrangerid"}).finish();
        // Keeps rows start through start+MAX_ROW-1 of the joined result, e.g. rows 10000..19999
        // for the second page.
        return result.limit(start, MAX_ROW);
    }

    /**
     * An unknown flex leaves the data unchanged.
     */
    private void updateData(String flex, QueryObject queryObject) {
        if ("tsirm_appfiletask".equals(flex)) {
            updateDataForAppFileTask(queryObject);
        } else if ("tsirm_stdrsm".equals(flex)) {
            updateDataForStdRsm(queryObject);
        }
    }

    private DataSet getStdRsmPage(int start, String pageSql) {
        final DataSet rows= DB.queryDataSet(this.getClass().getSimpleName(), DBRoute.of("tsci"), pageSql);
        // Uses the same windowing as for interview tasks: each page re-reads the table and slices
        // it.
        return rows.limit(start,MAX_ROW);
    }

    // 更新 面试任务
    private void updateDataForAppFileTask(QueryObject queryObject) {
        if (CollectionUtils.isEmpty(queryObject.getRows())) {
            return;
        }
        // The ids of this page's legacy rows restrict which entity records are loaded.
        List<Long> idList = queryObject.getRows().stream().map(object -> {
            LinkedHashMap<String, Object> rowMap = (LinkedHashMap<String, Object>) object;
            return (Long) rowMap.get("fid");
        }).collect(Collectors.toList());
        Map<Long, LinkedHashMap<String, Object>> tableMap = queryObjectToMap(queryObject);
        List<DynamicObject> dynamicObjects = TsrbsHelper.selectByFilter("id,interviewarranger",
                new QFilter[]{new QFilter("id", "in", idList)},
                "tsirm_appfiletask");
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        dynamicObjects.forEach(dynamicObject -> {
            long fId = dynamicObject.getLong("id");
            LinkedHashMap<String, Object> aMap = tableMap.get(fId);
            // Only records without an arranger are filled, so values set after the upgrade are
            // kept.
            if ((null != aMap) && (dynamicObject.getDynamicObject("interviewarranger") == null)) {
                dynamicObject.set("interviewarranger", aMap.get("finterviewarrangerid"));
            }
        });
        // Every loaded record is written back, including ones left unchanged.
        TsrbsHelper.update(dynamicObjects.toArray(new DynamicObject[0]), "tsirm_appfiletask");
    }

    // 更新 标准简历
    private void updateDataForStdRsm(QueryObject aQueryObject) {
        List<Object> rows = aQueryObject.getRows();
        if (CollectionUtils.isEmpty(rows)) {
            return;
        }
        List<Long> idList = rows
                .stream()
                .map(object -> {
                    LinkedHashMap<String, Object> rowMap = (LinkedHashMap<String, Object>) object;
                    return (Long) rowMap.get("fid");
                })
                .collect(Collectors.toList());
        // Legacy rows are keyed by fid so each record can look up its own row.
        Map<Long, LinkedHashMap<String, Object>> aTableMap = queryObjectToMap(aQueryObject);
        List<DynamicObject> dynamicObjects = TsrbsHelper.selectByFilter("id,status, labrelstatuscls, rsmpubscope," +
                        "companyhr,positionhr,employeenum,iscurrentversion,datastatus",
                new QFilter[]{new QFilter("id", "in", idList)},
                "tsirm_stdrsm");
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        // The second legacy table is queried only for this page's ids, so its rows line up with
        // the loaded records.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fstatus, flabrelstatusclsid, frsmpubscope,fcompanyhrid,fpositionhrid,femployeenum " +
                "from t_tsirm_stdrsm_b where");
        sqlBuilder.appendIn("fid", idList.toArray());
        final QueryObject queryObject=new QueryObject();
        try (final DataSet dataSet= DB.queryDataSet(this.getClass().getSimpleName(), DBRoute.of("tsci"),sqlBuilder)) {
            queryObject.setRows(dataSet,MAX_ROW);
        }
        Map<Long, LinkedHashMap<String, Object>> bTableMap = queryObjectToMap(queryObject);

        dynamicObjects.forEach(dynamicObject -> {
            long fId = dynamicObject.getLong("id");
            LinkedHashMap<String, Object> aMap = aTableMap.get(fId);
            // Data status and the current-version flag are filled together, and only when data
            // status is blank; a non-blank status leaves both untouched.
            if ((null != aMap)
                    && (HRStringUtils.isBlank(dynamicObject.getString("datastatus")))) {
                dynamicObject.set("datastatus", aMap.get("fdatastatus"));
                // The flag becomes true only when the legacy value equals the string "1". Any
                // other value, including null, gives false.
                dynamicObject.set("iscurrentversion", "1".equals(aMap.get("fiscurrentversion")));
            }
            LinkedHashMap<String, Object> bMap = bTableMap.get(fId);
            // Each field from the second table is filled independently. A field is filled only
            // where it is blank or, for base-data references, where its id is 0.
            if (null != bMap) {
                if (HRStringUtils.isBlank(dynamicObject.getString("status"))) {
                    dynamicObject.set("status", bMap.get("fstatus"));
                }
                if (dynamicObject.getLong("labrelstatuscls.id")
                        == 0) {
                    dynamicObject.set("labrelstatuscls", bMap.get("flabrelstatusclsid"));
                }
                if (HRStringUtils.isBlank(dynamicObject.getString("rsmpubscope"))) {
                    dynamicObject.set("rsmpubscope", bMap.get("frsmpubscope"));
                }
                if (dynamicObject.getLong("companyhr.id")
                        == 0) {
                    dynamicObject.set("companyhr", bMap.get("fcompanyhrid"));
                }
                if (dynamicObject.getLong("positionhr.id")
                        == 0) {
                    dynamicObject.set("positionhr", bMap.get("fpositionhrid"));
                }
                if (HRStringUtils.isBlank(dynamicObject.getString("employeenum"))) {
                    dynamicObject.set("employeenum", bMap.get("femployeenum"));
                }
            }
        });
        TsrbsHelper.update(dynamicObjects.toArray(new DynamicObject[0]), "tsirm_stdrsm");
    }

    /**
     * Turns rows into a map from fid to row, keeping the first row when two rows share a fid. An
     * empty or null row list gives an empty map.
     */
    private Map<Long, LinkedHashMap<String, Object>> queryObjectToMap(QueryObject queryObject) {
        List<Object> rows = queryObject.getRows();
        if (CollectionUtils.isEmpty(rows)) {
            return Maps.newHashMapWithExpectedSize(2);
        }
        return rows
                .stream()
                .collect(Collectors.toMap(
                        object -> {
                            LinkedHashMap<String, Object> rowMap = (LinkedHashMap<String, Object>) object;
                            return (Long) rowMap.get("fid");
                        }, object -> (LinkedHashMap<String, Object>) object, (v1, v2) -> v1));
    }
}
