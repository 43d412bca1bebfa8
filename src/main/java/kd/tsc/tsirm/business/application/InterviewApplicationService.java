package kd.tsc.tsirm.business.application;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.utils.CastUtils;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 面试服务类
 */
public class InterviewApplicationService {

    private static final Log LOG = LogFactory.getLog(InterviewApplicationService.class);

    /**
     * 获取面试记录
     *
     * @param employeeIdList 参数内部员工Id
     * @param start          状态变更时间开始
     * @param end            状态变更时间结束
     * @return 面试记录
     */
    public Map<String, Object> getInterviewRecord(List<Long> employeeIdList, Date start, Date end) {
        if (CollectionUtils.isEmpty(employeeIdList) || (start == null || end == null)) {
            LOG.error("params is empty ,please check!!!!");
            return Maps.newHashMap();
        }
        // 入参内部员工Id > 查询员工标准简历 >  查询标准简历对应简历关键字段
        DynamicObject[] stdRsmIdByEmployees = StdRsmServiceHelper.getStdRsmIdByEmployees(employeeIdList);
        if (null == stdRsmIdByEmployees || stdRsmIdByEmployees.length == 0) {
            LOG.error(String.format("params employee %s have not stdrsm,please check", Arrays.toString(employeeIdList.toArray())));
            return Maps.newHashMap();
        }
        // 员工标准简历id - 内部员工id
        Map<Long, Long> stdIdEmployeeMap = Arrays.stream(stdRsmIdByEmployees).collect(Collectors.toMap(dynamic -> dynamic.getLong("id"), dynamic -> dynamic.getLong("empid")));
        List<Long> stdRsmIdList = Arrays.stream(stdRsmIdByEmployees).map(dynamic -> dynamic.getLong("id")).collect(Collectors.toList());

        // 查询标准简历对应的投递申请简历
        DynamicObject[] appFiles = AppFileHelper.getAppFileByStdRsmAndDelivery(stdRsmIdList);
        if (null == appFiles || appFiles.length == 0) {
            LOG.error(String.format("params stdid %s have not appfile,please check", String.join(",", stdRsmIdList.stream().map(String::valueOf).collect(Collectors.toList()))));
            return Maps.newHashMap();
        }
        // 简历ID - 标准简历ID
        Map<Long, Long> appFileStdIdMap = Arrays.stream(appFiles).collect(Collectors.toMap(dynamic -> dynamic.getLong("id"), dynamic -> dynamic.getLong("stdrsm_id")));
        // 申请简历id - 申请简历
        Map<Long, DynamicObject> appFileMap = Arrays.stream(appFiles).collect(Collectors.toMap(dynamic -> dynamic.getLong("id"), dynamic -> dynamic, (v1, v2) -> v1));
        List<Long> appFileIdList = Arrays.stream(appFiles).map(dynamic -> dynamic.getLong("id")).collect(Collectors.toList());

        // 获取简历状态变更记录
        DynamicObject[] appFileStatusRecByFileId = AppFileHelper.getAppFileStatusRecByFileId(appFileIdList);
        if (null == appFileStatusRecByFileId || appFileStatusRecByFileId.length == 0) {
            LOG.error(String.format("params employee %s have not appFileStatusRec,please check", Arrays.toString(employeeIdList.toArray())));
            return Maps.newHashMap();
        }
        // 符合条件的简历变更记录
        List<DynamicObject> appFileStatusDynamicList = Lists.newArrayListWithCapacity(appFileStatusRecByFileId.length);
        // 将简历变更记录按简历id分组
        Map<Long, List<DynamicObject>> appFileGroupStatusRercordMap =
                Arrays.stream(appFileStatusRecByFileId).collect(Collectors.groupingBy(dynamic -> dynamic.getLong("appfile_id")));

        appFileGroupStatusRercordMap.forEach((appFileId, list) -> {
            // 将同一简历状态变更的记录 按 时间排序，主要是判断最新的简历记录的状态
            list = list.stream().sorted(Comparator.comparing(dynamic -> dynamic.getDate("operatetime"), Comparator.reverseOrder())).collect(Collectors.toList());
            DynamicObject nowStatusDynamic = list.get(0);
            String nowNewFileStatus = nowStatusDynamic.getString("newfilestatus");
            if (AppFileStatusEnum.EXPIRED.getValue().equals(nowNewFileStatus)
                    || AppFileStatusEnum.IN_PROCESS.getValue().equals(nowNewFileStatus)) {
                return;
            }
            // 筛选旧状态为流程中、新状态为 OUT 或 TBEMP 的变更记录
            List<DynamicObject> suitableList = list.stream().filter(dynamicObject ->
                    AppFileStatusEnum.IN_PROCESS.getValue().equals(dynamicObject.getString("oldfilestatus"))
                            &&
                            (AppFileStatusEnum.OUT.getValue().equals(dynamicObject.getString("newfilestatus"))
                                    ||
                                    AppFileStatusEnum.TBEMP.getValue().equals(dynamicObject.getString("newfilestatus"))))
                    .collect(Collectors.toList());
            suitableList = suitableList.stream().sorted(Comparator.comparing(dynamic -> dynamic.getDate("operatetime"), Comparator.reverseOrder())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(suitableList)) {
                return;
            }
            DynamicObject suitableFile = suitableList.get(0);
            if (suitableFile.getDate("operatetime").getTime() >= start.getTime() && suitableFile.getDate("operatetime").getTime() <= end.getTime()) {
                appFileStatusDynamicList.add(suitableFile);
            }

        });

        if (CollectionUtils.isEmpty(appFileStatusDynamicList)) {
            LOG.error(String.format("params employee %s have not suitable appFileStatusRec,please check", Arrays.toString(employeeIdList.toArray())));
            return Maps.newHashMap();
        }
        appFileStatusRecByFileId = appFileStatusDynamicList.toArray(new DynamicObject[0]);
        //将变更记录按简历id分类
        Map<Long, List<DynamicObject>> appFileGroupMap = Arrays.stream(appFileStatusRecByFileId)
                .collect(Collectors.groupingBy(dynamic -> dynamic.getLong("appfile_id")));
        // 要返回的map
        Map<String, Object> resultMap = Maps.newHashMap();
        appFileMap.forEach((id, dynamic) -> {
            List<DynamicObject> dynamicObjects = appFileGroupMap.get(id);
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                return;
            }
            // 最新的简历变更记录
            DynamicObject fileChangeDynamic = dynamicObjects.get(0);
            Long stdRsmId = appFileStdIdMap.get(id);
            if (null == stdRsmId || 0 == stdRsmId) {
                return;
            }
            Long employeeId = stdIdEmployeeMap.get(stdRsmId);
            if (null == employeeId || 0 == employeeId) {
                return;
            }
            Object resultObj = resultMap.get(String.valueOf(employeeId));
            Map<String, Object> data = Maps.newHashMap();
            List<Map<String, Object>> maps = CastUtils.castDynamicToMap(new DynamicObject[]{dynamic});
            Map<String, Object> map = maps.get(0);
            String operateTime = null == fileChangeDynamic.getDate("operatetime") ? null : HRDateTimeUtils.format(fileChangeDynamic.getDate("operatetime"), "yyyy-MM-dd HH:mm:ss");
            map.put("operatetime", operateTime);
            String applyTime = map.get("applytime") == null ? null :
                    map.get("applytime") instanceof Date ? HRDateTimeUtils.format((Date) map.get("applytime"), "yyyy-MM-dd HH:mm:ss") : map.get("applytime").toString();
            map.put("applytime", applyTime);
            // 简历数据
            if (null == resultObj) {
                data.put("data", Lists.newArrayList(map));
                resultMap.put(String.valueOf(employeeId), data);
            } else {
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(resultObj), Map.class);
                Object o2 = dataMap.get("data");
                List<Object> dataList = Lists.newArrayList();
                if (null != o2) {
                    dataList = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(o2), ArrayList.class);
                }
                dataList.add(map);
                data.put("data", dataList);
                resultMap.put(String.valueOf(employeeId), data);
            }
        });
        return resultMap;
    }

    /**
     * 获取面试详情，以面试轮次为维度，任务评价不管评价状态，都需要查出来
     *
     * @param appFileId 参数的简历Id
     * @return 面试详情
     */
    public Map<String, Object> getInterviewDetail(Long appFileId) {
        // 查询简历是否存在
        DynamicObject appFile = TsrbsHelper.selectById(appFileId, "tsirm_appfilemdl");
        if (null == appFile) {
            return Maps.newHashMap();
        }
        // 查询简历对应的面试任务
        String selectProperties = "intvgroup.id,application.id,round.interviewtheme.id,round.interviewstage.id,intvgroup.intvstarttime," +
                "intvgroup.intvdate,intvevlstatus";
        List<DynamicObject> appFileTasks = TsrbsHelper.selectByFilter(selectProperties, new QFilter[]{new QFilter("application", "=", appFileId)}, "tsirm_appfiletask");
        if (CollectionUtils.isEmpty(appFileTasks)) {
            return Maps.newHashMap();
        }
        Map<String, Object> result = Maps.newHashMap();
        List<Map<String, Object>> dataList = Lists.newArrayList();
        appFileTasks.forEach(appFileTask -> {
            // 自己定义返回的map
            Map<String, Object> data = Maps.newHashMap();
            List<DynamicObject> evlInfoList = IntvEvlHelper.getInstance().selectIntvEvaluationByGroupIdAndApplicationId(appFileTask.getLong("intvgroup.id"),
                    appFileTask.getLong("application.id"));
            String totalResult = appFileTask.getString("intvevlstatus");
            long recId = appFileTask.getLong("round.interviewstage.id");
            long interviewTypId = appFileTask.getLong("round.interviewtheme.id");
            String intDate = HRDateTimeUtils.format(appFileTask.getDate("intvgroup.intvdate"), "yyyy-MM-dd");
            String startTime = IntvDateUtil.formatTime(appFileTask.getLong("intvgroup.intvstarttime"), "HH:mm:ss");
            // 评价明细按id排序，再按面试官id排序
            List<DynamicObject> sortIntEvl = evlInfoList.stream()
                    .sorted(Comparator.comparing(intvEvl -> intvEvl.getLong("id")))
                    .sorted(Comparator.comparingLong(intvEvl -> intvEvl.getDynamicObject("interviewer").getLong("id")))
                    .collect(Collectors.toList());
            List<Map<String, Object>> evlInfoMapList = Lists.newArrayList();
            sortIntEvl.forEach(evaluation -> {
                DynamicObject interviewer = evaluation.getDynamicObject("interviewer");
                String interviewerName = interviewer.getString("name");
                String content = evaluation.getString("interviewcontent");
                String intvResult = evaluation.getString("intvevlrslt");
                Date evaluateDate = evaluation.getDate("interviewevaluationtime");
                Map<String, Object> evlMap = Maps.newHashMap();
                evlMap.put("interviewerName", interviewerName);
                evlMap.put("content", content);
                evlMap.put("intvResult", intvResult);
                evlMap.put("evaluateDate", evaluateDate);
                evlMap.put("evlid", evaluation.getString("id"));
                QFilter qFilter = new QFilter("id", "=", evaluation.getLong("round.id"));
                // 查询面试轮次表单对应的面试评价样式表单
                List<DynamicObject> intvRoundList = TsrbsHelper.selectByFilter("roundid, interviewevl", qFilter.toArray(), "tsirm_intvroundtpl");
                if (!CollectionUtils.isEmpty(intvRoundList)) {
                    evlMap.put("evltableid", intvRoundList.get(0).getLong("interviewevl"));
                }
                evlInfoMapList.add(evlMap);
            });
            data.put("interviewTime", intDate + " " + startTime);
            data.put("interviewRecId", recId);
            data.put("interviewType", interviewTypId);
            data.put("interviewTotalResult", totalResult);
            data.put("interviewInfoList", evlInfoMapList);
            dataList.add(data);
        });
        result.put(String.valueOf(appFileId), dataList);
        return result;
    }
}
