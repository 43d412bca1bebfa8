/*
 * Validates interview arrangements before they are saved or cancelled. Conflict checks take
 * IntvCheckEntity items, compare every pair by time overlap, and then report a shared address,
 * shared interviewers or both as a failed IntvCheckResultEntity. The other methods load data by id
 * and test status fields: candidate file status, task and group status, interview status,
 * evaluation status, and whether a group's start time has already passed. Null or zero ids mostly
 * yield a passing result, and missing rounds or groups are logged and also return a passing or
 * empty result.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IntvCheckHelper {
    private static final Log logger = LogFactory.getLog(IntvCheckHelper.class);

    /**
     * Compares each unordered pair of entries once and returns one result per comparison, passing
     * ones included. With A, B and C, the pairs compared are A-B, A-C and B-C, because A and then
     * B are marked checked and are skipped as inner partners. Entries with equal names are never
     * compared, and a list of fewer than two entries gives an empty result. The check flags are
     * changed on the caller's objects, so a list that is checked again needs them reset.
     */
    public static List<IntvCheckResultEntity> checkIntvObject(List<IntvCheckEntity> checkObjs) {
        List<IntvCheckResultEntity> checkRes = new ArrayList<>();
        for (int i = 0; i < checkObjs.size(); i++) {
            for (IntvCheckEntity checkObj : checkObjs) {
                String objNameOne = checkObjs.get(i).getObjName();
                String objNamTwo = checkObj.getObjName();
                if(checkObj.isCheck() || objNameOne.equals(objNamTwo)){
                    continue;
                }
                checkRes.add(compareCheckObj(checkObjs.get(i),checkObj));
                // Marks the outer entry only after comparing it, so the rest of this inner loop
                // still runs and later outer iterations skip it.
                checkObjs.get(i).setCheck(true);
            }
        }
        return checkRes;
    }

    /**
     * Returns a passing result unless the two time ranges overlap. Then a conflict is reported
     * when the addresses match, when the interviewer lists share any name, or when both happen.
     * The message joins the two names with the localized "and" text.
     */
    public static IntvCheckResultEntity compareCheckObj(IntvCheckEntity checkObjOne , IntvCheckEntity checkObjTwo){
        IntvCheckResultEntity checkRes = new IntvCheckResultEntity();
        checkRes.setCheckResult(true);
        String textAnd = ResManager.loadKDString("与", "IntvCheckTrueAnd",
                "tsc-tsirm-business");
        String checkFalseAddresAndPerson = ResManager.loadKDString("面试地址和面试官时间冲突，建议重新调整；", "IntvCheckFalse1",
                "tsc-tsirm-business");
        String checkFalsePerson = ResManager.loadKDString("面试官时间冲突，建议重新调整；","IntvCheckFalse2",
                "tsc-tsirm-business" );
        String checkFalseAddres = ResManager.loadKDString("面试地址冲突，建议重新调整；","IntvCheckFalse3",
                "tsc-tsirm-business" );
        if(compareTime(checkObjOne,checkObjTwo)){
            String objNameOne = checkObjOne.getObjName();
            String objNameTwo = checkObjTwo.getObjName();
            boolean checkAddress = false;
            // An empty or missing address on either side never counts as a match.
            if(HRStringUtils.isNotEmpty(checkObjOne.getIntvAddress()) && HRStringUtils.isNotEmpty(checkObjTwo.getIntvAddress())){
                checkAddress = checkObjOne.getIntvAddress().equals(checkObjTwo.getIntvAddress());
            }
            List<String> checkIntvers = receiveCollectionList(checkObjOne.getIntvers(),checkObjTwo.getIntvers());
            // If the address and interviewers both clash, one combined message is used instead of
            // two separate ones.
            if(checkAddress && checkIntvers.size()>0){
                checkRes.setCheckResult(false);
                checkRes.setCheckMessage(objNameOne + textAnd + objNameTwo + checkFalseAddresAndPerson);
            }else if(!checkAddress && checkIntvers.size()>0){
                    checkRes.setCheckResult(false);
                    checkRes.setCheckMessage(objNameOne + textAnd + objNameTwo + checkFalsePerson);
            }else if (checkAddress){
                checkRes.setCheckResult(false);
                checkRes.setCheckMessage(objNameOne + textAnd + objNameTwo + checkFalseAddres);
            }
        }
        return checkRes;
    }

    /**
     * Reports overlap when the starts are equal or when either start falls strictly inside the
     * other range. For example, 10:00-11:00 against 10:30-11:30 overlaps, because 10:30 is after
     * 10:00 and before 11:00. Back-to-back ranges such as 10:00-11:00 and 11:00-12:00 do not,
     * because 11:00 is not before 11:00.
     */
    public static boolean compareTime(IntvCheckEntity checkObjOne , IntvCheckEntity checkObjTwo){
        boolean res = false;
        Date leftStartDate = checkObjOne.getIntvStartTime();
        Date leftEndDate = checkObjOne.getIntvEndTime();
        Date rightStartDate = checkObjTwo.getIntvStartTime();
        Date rightEndDate = checkObjTwo.getIntvEndTime();
        // A missing start on either side means no overlap. End times are read only when the starts
        // differ, so they must then be set.
        if(leftStartDate==null || rightStartDate == null){
            return res;
        }
        if(leftStartDate.compareTo(rightStartDate)==0){
            res = true;
        }
        if(leftStartDate.compareTo(rightStartDate)>0 && leftStartDate.compareTo(rightEndDate)<0){
            res = true;
        }
        if(rightStartDate.compareTo(leftStartDate)>0 && rightStartDate.compareTo(leftEndDate)<0){
            res = true;
        }
        return res;
    }


    /**
     * Returns a new list holding the elements of the first list that also appear in the second,
     * keeping the first list's order and duplicates. If either list is null or empty, a new empty
     * list is returned.
     */
    public static List<String> receiveCollectionList(List<String> firstArrayList, List<String> secondArrayList) {
        if (CollectionUtils.isEmpty(firstArrayList) || CollectionUtils.isEmpty(secondArrayList)) {
            return Lists.newArrayList();
        }
        return firstArrayList.stream().filter(str -> secondArrayList.contains(str)).collect(Collectors.toList());
    }

    /**
     * Unlike receiveCollectionList, this changes firstArrayList in place through retainAll and
     * returns that same instance. On empty input it returns the shared immutable empty list, so
     * callers must not add to the result.
     */
    public static List<Object> receiveCollectionListDynamicObject(List<Object> firstArrayList, List<Object> secondArrayList) {
        if (CollectionUtils.isEmpty(firstArrayList) || CollectionUtils.isEmpty(secondArrayList)) {
            return Collections.EMPTY_LIST;
        }

        firstArrayList.retainAll(secondArrayList);
        return firstArrayList;
    }

    /**
     * Turns each interviewer row into the name of its referenced base data object. This gives the
     * name list that compareCheckObj matches on.
     */
    public static List <String> getIntvers(DynamicObjectCollection intversDyc) {
        List <String> intverls = new ArrayList <>(intversDyc.size());
        for (DynamicObject dynamicObject : intversDyc) {
            intverls.add(dynamicObject.getDynamicObject("fbasedataid").getString("name"));
        }
        return intverls;
    }

    /**
     * Checks the candidates of an interview and returns only failures, so an empty list means
     * every candidate passed or that no round or group data was found. Only the first round is
     * read. The candidate ids of all its groups are loaded in a single call.
     */
    public static List<IntvCheckResultEntity> checkIntvCandateState(DynamicObject intvDy){
        List<IntvCheckResultEntity> checkRes = new ArrayList<>();
        List<Long>  appLicationIds = new ArrayList<>();
        DynamicObjectCollection intvRounds = intvDy.getDynamicObjectCollection("tsirm_intvroundentry");
        if (HRObjectUtils.isEmpty(intvRounds) || intvRounds.isEmpty()) {
            logger.error("rounds business object is null:{}", intvDy.toString());
            return checkRes;
        }

        DynamicObject round = intvRounds.get(0);
        DynamicObjectCollection intvGroups = round.getDynamicObjectCollection("tsirm_intvgroupentry");
        if (HRObjectUtils.isEmpty(intvGroups) || intvGroups.isEmpty()) {
            logger.error("group business object is null, roundInfo:{}", round.toString());
            return checkRes;
        }

        for (DynamicObject intvGroup : intvGroups) {
            DynamicObjectCollection appfiles = intvGroup.getDynamicObjectCollection("groupcandate");
            for (DynamicObject appfile : appfiles) {
                Long applicationId = appfile.getDynamicObject("fbasedataid").getLong("id");
                appLicationIds.add(applicationId);
            }
        }

        DynamicObject[] appFiles = ArgIntvHelper.INSTANCE.getAppFile(appLicationIds);

        for (DynamicObject appFile : appFiles) {
            String appFileStatus = appFile.getString("filestatus");
            String appFilesName = appFile.getString("name");
            // Status "B" adds the localized message for an eliminated candidate and "C" the one
            // for an invalid candidate. Any other status adds nothing.
            if(appFileStatus.equals("B")){
                IntvCheckResultEntity intvCheckResul = new IntvCheckResultEntity();
                intvCheckResul.setCheckResult(false);
                intvCheckResul.setCheckMessage(appFilesName + ResManager.loadKDString("已淘汰不可安排面试","ArgIntvValidator_11", "tsc-tsrbs-opplugin"));
                checkRes.add(intvCheckResul);
            }
            if(appFileStatus.equals("C")){
                IntvCheckResultEntity intvCheckResul = new IntvCheckResultEntity();
                intvCheckResul.setCheckResult(false);
                intvCheckResul.setCheckMessage(appFilesName + ResManager.loadKDString("已失效不可安排面试","ArgIntvValidator_12", "tsc-tsrbs-opplugin"));
                checkRes.add(intvCheckResul);
            }
        }
        return checkRes;
    }

    /**
     * Filters candidate tasks down to those whose interview can still be cancelled. It returns
     * FALSE as soon as any step leaves nothing, and otherwise returns TRUE with the tasks that
     * passed. A task qualifies when its task status and group status are both "A" and its group
     * either has no date or has not reached its start time.
     */
    public static CancelIntvResultEntity checkAppFileIntv(List<Long> appFileTaskIdList) {
        CancelIntvResultEntity entity = new CancelIntvResultEntity();
        if (CollectionUtils.isEmpty(appFileTaskIdList)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        QFilter qFilter = new QFilter("id", "in", appFileTaskIdList);
        //查询应聘档案任务实体
        List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter(new QFilter[]{qFilter}, "tsirm_appfiletask");
        if (CollectionUtils.isEmpty(appFileTaskList)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        //过滤出面试状态为待安排和面试组状态为待安排的应聘档案任务实体集合
        List<DynamicObject> suitAppFileTaskList = appFileTaskList.stream()
                .filter(appFileTask -> {
                    //获取面试组状态
                    String intverStatus = StringUtils.isEmpty(appFileTask.getString("intverstatus"))
                            ? "A" : appFileTask.getString("intverstatus");
                    //面试状态为待安排和面试组状态为待安排
                    return "A".equals(appFileTask.getString("taskstatus"))
                            && "A".equals(intverStatus);
                }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(suitAppFileTaskList)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        //从过滤出的应聘档案实体集合中获取面试组id集合
        List<Long> suitGroupIdList = suitAppFileTaskList.stream()
                .map(appFileTask -> appFileTask.getLong("intvgroup.id"))
                .collect(Collectors.toList());
        qFilter = new QFilter("id", "in", suitGroupIdList);
        //查询面试组实体
        List<DynamicObject> intvGroupList = TsrbsHelper.selectByFilter(new QFilter[]{qFilter}, "tsirm_intvgrouptpl");
        if (CollectionUtils.isEmpty(intvGroupList)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        //将应聘档案集合按照指定面试组id分组，key-面试组Id，value-应聘档案实体集合
        Map<Long, List<DynamicObject>> groupAndAppFileTaskMap = suitAppFileTaskList.stream()
                .collect(Collectors.groupingBy(appFileTask -> appFileTask.getLong("intvgroup.id")));

        List<DynamicObject> passList = new ArrayList<>(groupAndAppFileTaskMap.size());
        intvGroupList.forEach(intvGroup -> {
            Date intvDate = intvGroup.getDate("intvdate");
            Long intvStartTime = intvGroup.getLong("intvstarttime");
            // For example, a group dated tomorrow, or one with no date, keeps its tasks, while a
            // group whose start time has passed drops them.
            if (null == intvDate || !IntvDateUtil.intvTimeIsBeforeNow(intvDate, intvStartTime)) {
                passList.addAll(groupAndAppFileTaskMap.getOrDefault(intvGroup.getLong("id"), Collections.emptyList()));
            }
        });

        if (CollectionUtils.isEmpty(passList)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        return entity.setResultEntity(Boolean.TRUE, passList);
    }

    /**
     * Runs the single-task check and returns the object held by its result.
     */
    private static DynamicObject getDynamicObject(Long appFileTaskId) {
        CancelIntvResultEntity entity = checkAppFileIntv(appFileTaskId);
        return entity.getDynamicObject();
    }

    /**
     * Applies the same rules as the list overload to one task: null id, missing task, any status
     * other than "A", a missing group or a passed start time all give FALSE.
     */
    public static CancelIntvResultEntity checkAppFileIntv(Long appFileTaskId) {
        CancelIntvResultEntity entity = new CancelIntvResultEntity();
        if (Objects.isNull(appFileTaskId)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        //查询应聘档案任务实体
        DynamicObject appFileTask = TsrbsHelper.selectById(appFileTaskId, "tsirm_appfiletask");
        if (Objects.isNull(appFileTask)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        //获取面试组状态
        String intverStatus = StringUtils.isEmpty(appFileTask.getString("intverstatus"))
                ? "A" : appFileTask.getString("intverstatus");

        //面试状态为待安排和面试组状态为待安排
        if (!("A".equals(appFileTask.getString("taskstatus"))
                && "A".equals(intverStatus))) {
            return entity.setResultEntity(Boolean.FALSE);
        }


        //查询面试组实体
        DynamicObject intvGroup = TsrbsHelper.selectById(appFileTask.getLong("intvgroup.id"),
                "tsirm_intvgrouptpl");
        if (Objects.isNull(intvGroup)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        Date intvDate = intvGroup.getDate("intvdate");
        // A group with no date has not been scheduled yet, so it passes without a time check.
        if (Objects.isNull(intvDate)) {
            return entity.setResultEntity(Boolean.TRUE, appFileTask);
        }

        Long intvStartTime = intvGroup.getLong("intvstarttime");
        if (IntvDateUtil.intvTimeIsBeforeNow(intvDate, intvStartTime)) {
            return entity.setResultEntity(Boolean.FALSE);
        }

        return entity.setResultEntity(Boolean.TRUE, appFileTask);
    }

    /**
     * Passes when there is no interview id (null or 0) or when the interview has no enabled tasks.
     * Otherwise it passes only if no enabled task has a non-empty evaluation status, meaning no
     * evaluation has started.
     */
    public static IntvCheckResultEntity checkAppFileTaskStatus(Long intvId) {
        IntvCheckResultEntity entity = new IntvCheckResultEntity();
        if (Objects.isNull(intvId) || intvId.equals(0L)) {
            entity.setCheckResult(true);
            return entity;
        }

        QFilter qFilter = new QFilter("argintv", "=", intvId)
                .and("enable", "=", "1");
        List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tsirm_appfiletask");

        if (CollectionUtils.isEmpty(appFileTaskList)) {
            entity.setCheckResult(true);
            return entity;
        }

        entity.setCheckResult(appFileTaskList.stream().noneMatch(appFileTask -> StringUtils.isNotEmpty(appFileTask.getString("intvevlstatus"))));
        return entity;
    }

    /**
     * Passes for a null or zero id. Otherwise the result is true only when the interview status is
     * "A". If no interview is found, the error is logged and the entity is returned without its
     * result being set.
     */
    public static IntvCheckResultEntity checkIntvState(Long intvid) {
        IntvCheckResultEntity checkRes = new IntvCheckResultEntity();
        if (intvid != null && intvid != 0L) {
            DynamicObject newEntity = ArgIntvHelper.INSTANCE.selectIntvStatusById(intvid);
            if (HRObjectUtils.isEmpty(newEntity)) {
                logger.error("intv business object is null:{}", intvid.toString());
                return checkRes;
            }

            String interviewstatus = newEntity.getString("interviewstatus");
            checkRes.setCheckResult("A".equals(interviewstatus));
            return checkRes;
        } else {
            checkRes.setCheckResult(true);
            return checkRes;

        }
    }

    /**
     * Starts as passing and fails if any group in the first round has a start time before now. A
     * null or zero id, or missing rounds or groups, leaves the result passing. The interview
     * itself must exist, since it is read without a null check.
     */
    public static IntvCheckResultEntity checkIntvStartTime(Long intvid) {
        IntvCheckResultEntity intvCheckResult = new IntvCheckResultEntity();
        intvCheckResult.setCheckResult(true);
        if (intvid != null && intvid.longValue() != 0L) {
            DynamicObject interview = ArgIntvHelper.selectById(intvid, "tsirm_argintv");
            DynamicObjectCollection intvRounds = interview.getDynamicObjectCollection("tsirm_intvroundentry");
            if (HRObjectUtils.isEmpty(intvRounds) || intvRounds.isEmpty()) {
                logger.error("rounds business object is null,argIntvId:{}", intvid);
                return intvCheckResult;
            } else {
                DynamicObject round = intvRounds.get(0);
                DynamicObjectCollection intvGroups = round.getDynamicObjectCollection("tsirm_intvgroupentry");
                if (!HRObjectUtils.isEmpty(intvGroups) && !intvGroups.isEmpty()) {
                    for (DynamicObject intvGroup : intvGroups) {
                        Date intvStartTime = intvGroup.getDate("intvdate");
                        Long intvStartTimeLong = intvGroup.getLong("intvstarttime");
                        boolean checktime = IntvDateUtil.intvTimeIsBeforeNow(intvStartTime, intvStartTimeLong);
                        // The loop does not stop at the first group in the past; later groups
                        // cannot turn the result back to passing.
                        if (checktime) {
                            intvCheckResult.setCheckResult(false);
                        }
                    }

                    return intvCheckResult;
                } else {
                    logger.error("group business object is null, roundInfo:{}", round.toString());
                    return intvCheckResult;
                }
            }
        } else {
            return intvCheckResult;
        }
    }

    /**
     * Fails only when the interview's evaluation status is something other than "A". A null or
     * zero id passes without a lookup.
     */
    public static IntvCheckResultEntity checkIntvevlState(Long intvid) {
        IntvCheckResultEntity intvCheckResult = new IntvCheckResultEntity();
        intvCheckResult.setCheckResult(true);
        if (intvid != null && intvid.longValue() != 0L) {
        DynamicObject interview = ArgIntvHelper.selectById(intvid, "tsirm_argintv");
        String intvevlsts = interview.getString("intvevlsts");
        if (!intvevlsts.equals("A")) {
            intvCheckResult.setCheckResult(false);
        }

        return intvCheckResult;
        } else {
            return intvCheckResult;
       }
    }
}
