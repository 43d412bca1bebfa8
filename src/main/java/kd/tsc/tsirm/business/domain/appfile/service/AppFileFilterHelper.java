/*
 * Recomputes the resume-screening counters stored on candidate records. It reads the screening
 * tasks of "tsirm_resumefilter" for the given candidates and groups them by candidate, feedback
 * status and conclusion. It then turns each group's count into a named counter. updateFilterStatus
 * loads the candidates, copies the counters onto the five counter fields and builds a
 * comma-separated "filterstatus" string, then saves them. Candidates without tasks are loaded and
 * saved with their fields unchanged.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class AppFileFilterHelper {
    private AppFileFilterHelper() {
    }

    /**
     * True when at least one screening task references the candidate.
     */
    public static boolean isExistFilterTaskByAppFileId(Long appFileId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_resumefilter");
        return helper.isExists(new QFilter[]{new QFilter("appfile", "=", appFileId)});
    }

    // 涉及到的简历筛选任务字段
    private static final String KEY_FILTERFEEDBACKSTATUS = "filterfeedbackstatus";
    private static final String KEY_FILTERFEEDBACKCONCLUSION = "filterfeedbackconclusion";

    // 简历初筛计数组，下标对应初筛状态，添加初筛状态时需更新此字段
    private static final String[] FILTER_KEYS = {"nofkfilterfknum", "suitfilterfknum", "nosuitfilterfknum",
            "pendfilterfknum", "tfposfilterfknum"};

    /**
     * Entry point that builds the per-candidate counter map and passes it to updateFilterStatus
     * within the same try block, before the DataSet is closed.
     */
    public static void updateAppFileFilterFeedBackData(List<Long> appFileIdList) {

        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_resumefilter");

        // 结果：key为候选人ID，value为map<key:简历初审计数组下标键，value:计数>

        try (DataSet dataSet = helper.queryDataSet("AppFileList.updateAppFileFilterFeedBackData",
                "appfile," + KEY_FILTERFEEDBACKSTATUS + "," + KEY_FILTERFEEDBACKCONCLUSION,
                new QFilter("appfile", "in", appFileIdList).toArray())) {
            // Each result row is a distinct (appfile, status, conclusion) triple with its number
            // of tasks in "count".
            DataSet finish = dataSet.groupBy(new String[]{"appfile", KEY_FILTERFEEDBACKSTATUS, KEY_FILTERFEEDBACKCONCLUSION}).count().finish();
            Iterator<Row> iterator = finish.iterator();

            Map<Long, Map<String, Integer>> dataMap = Maps.newHashMapWithExpectedSize(appFileIdList.size());
            while (iterator.hasNext()) {
                Row rs = iterator.next();
                Long appfileId = rs.getLong("appfile");
                Map<String, Integer> param;
                // The candidate's map is created on first sight and reused for later groups of the
                // same candidate.
                if (null == dataMap.get(appfileId)) {
                    param = new HashMap<>();
                } else {
                    param = dataMap.get(appfileId);
                }
                String status = rs.getString(KEY_FILTERFEEDBACKSTATUS);
                Integer count = rs.getInteger("count");
                // Status "3" is split by conclusion into four counters. Every other status adds to
                // "nofkfilterfknum".
                if ("3".equals(status)) {
                    String suitKey;
                    switch (rs.getInteger(KEY_FILTERFEEDBACKCONCLUSION)) {
                        case 1:
                            suitKey = "suitfilterfknum";
                            break;
                        case 2:
                            suitKey = "nosuitfilterfknum";
                            break;
                        case 3:
                            suitKey = "tfposfilterfknum";
                            break;
                        case 4:
                            suitKey = "pendfilterfknum";
                            break;
                        default:
                            // The key "0" is not in FILTER_KEYS, so counts for unlisted
                            // conclusions never reach the candidate record.
                            suitKey = "0";
                            break;
                    }
                    // With status fixed at "3", each conclusion forms one group per candidate, so
                    // each listed key is filled once. For "0", only the first unlisted
                    // conclusion's count is kept.
                    param.putIfAbsent(suitKey, count);
                } else {
                    // Counts from different non-"3" statuses add up. For example, groups of 2 and
                    // 1 give nofkfilterfknum = 3.
                    param.merge("nofkfilterfknum", count, Integer::sum);
                }

                dataMap.put(appfileId, param);
            }
            updateFilterStatus(appFileIdList, dataMap);
        }
    }

    /**
     * 更新初筛信息，更新内容包括：各个初筛状态下的次数、初筛状态
     * <p>所在实现方法 {@link AppFileFilterHelper#updateAppFileFilterFeedBackData(List)}
     *
     * @param appFileIdList 候选人ID列表
     * @param dataMap       <key:候选人ID，value:初筛相关信息><p>初筛相关信息为 <key:初筛计数下标，value:初筛次数>
     */
    public static void updateFilterStatus(List<Long> appFileIdList, Map<Long, Map<String, Integer>> dataMap) {
        // Only the five counters and "filterstatus" are loaded, which are the fields
        // setAppFileFilterField writes.
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIdList, TSCBaseUtils.getSelectPropertiesString(new String[]{"nofkfilterfknum", "suitfilterfknum",
                "nosuitfilterfknum", "pendfilterfknum", "tfposfilterfknum", "filterstatus"}));
        for (DynamicObject appFile : appFiles) {
            setAppFileFilterField(dataMap, appFile);
        }
        // All loaded candidates are saved in one update, including those without an entry in
        // dataMap.
        AppFileHelper.update(appFiles);
    }

    private static void setAppFileFilterField(Map<Long, Map<String, Integer>> dataMap, DynamicObject appFile) {
        // Candidates missing from dataMap keep their stored counters and status.
        Map<String, Integer> arr = dataMap.get(appFile.getLong("id"));
        if (null != arr) {
            // The status string starts and ends with a comma, and lists the 1-based positions in
            // FILTER_KEYS whose count is above zero.
            StringBuilder filterStatusSb = new StringBuilder(",");
            for (int i = 0; i < FILTER_KEYS.length; i++) {
                // Counters absent from the candidate's map are set to null, which clears any
                // earlier value.
                appFile.set(FILTER_KEYS[i], arr.get(FILTER_KEYS[i]));
                Integer value = arr.get(FILTER_KEYS[i]);
                if (value != null && value > 0) {
                    filterStatusSb.append(i + 1).append(",");
                }
            }
            // For example, suitfilterfknum=2 and pendfilterfknum=1 give ",2,4,". A candidate with
            // no positive counts gets ",".
            appFile.set("filterstatus", filterStatusSb.toString());
        }
    }

    /**
     * Delegates to ResumeFilterHelper with the same key.
     */
    public static DynamicObject queryOneResumeFilterTaskByPk(Object resumeFilterTasksPk) {
        return ResumeFilterHelper.queryOneResumeFilterTaskByPk(resumeFilterTasksPk);
    }
}
