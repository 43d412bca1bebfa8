/*
 * Gathers interview-evaluation data for one application file and formats it for a card-entry form,
 * then decides which card controls are visible. joinDataSet joins the application's enabled
 * evaluation rows to their interview-group rows and sorts them with the newest interview first.
 * getOtherFields and getIntvevlMap read the columns of such a Row and fill a shared result map
 * with display strings. To do this they call dbPersonName, dbArgintvd, dbRound and the task
 * queries. refreshPage copies a result map into the data model and applies the visibility rules,
 * passing result codes to setIntvevlrsltShow.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import com.google.common.base.Joiner;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.common.enums.AppfileTaskStatusEnum;
import kd.tsc.tsrbs.common.enums.ApplicationAnswerEnum;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;
import kd.tsc.tsrbs.common.enums.IntvevlStatusEnum;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 面试管理模块面试安排列表获取数据的辅助类
 */
@SuppressWarnings("all")
public class IntervEvalHelper {
    private static final Log logger = LogFactory.getLog(IntervEvalHelper.class);

    /**
     * Only static helpers exist here, so the private constructor blocks instantiation.
     */
    private IntervEvalHelper() {

    }

    /**
     * Selects enabled evaluation rows (enable = "1") of one application, under the className tag.
     * The id string goes through Long.valueOf, so a non-numeric id throws NumberFormatException
     * before any query runs. The twelve columns selected here are the left-side columns that
     * joinDataSet later picks.
     */
    public static DataSet dbIntvevl(String applicationid, String className) {
        QFilter qFilter = QFilter.of("application = ? and enable = ?", new Object[]{Long.valueOf(applicationid), "1"});
        HRBaseServiceHelper intvevlHelper = new HRBaseServiceHelper("tsirm_intvevl");
        return intvevlHelper.queryDataSet(className, "id,intvgroup,round,interviewcontent,intvevlrslt,interviewstatus,"
                + "interviewevaluationtime,argintv,resume,interviewer,interviewevaluator,handlestatus", qFilter.toArray());
    }

    /**
     * Reads every interview-group row with no filter, renaming id to groupId so it does not clash
     * with the evaluation id after the join. Rows are narrowed only by the inner join in
     * joinDataSet.
     */
    public static DataSet dbIntvgroupentry(String className) {
        HRBaseServiceHelper intvgroupHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_intvgroup");
        return intvgroupHelper.queryDataSet(className, "id as groupId,roundid,intvdate,intvstarttime,"
                + "interviewlocation,interviewroom,admindivision");
    }

    /**
     * 将多个源Dataset按某一类型进行聚合，返回Dataset
     *
     * @param className     类名，用作查询DataSet的标识
     * @param applicationid 应聘id
     * @return 返回聚合后的Dataset
     */
    public static DataSet joinDataSet(String className, String applicationid) {
        // 多个源Dataset
        DataSet intvevlDataSet = dbIntvevl(applicationid, className);
        DataSet intvgroupDataSet = dbIntvgroupentry(className);
        // 聚合目标Dataset
        DataSet result = null;
        // 排序DataSet
        DataSet orderDataSet = null;
        try {
            // The inner join keeps only evaluations whose intvgroup equals an existing groupId, so
            // evaluations without a group row drop out. Each select list must name columns that
            // its own source query selected, with the left side given first.
            JoinDataSet join = intvevlDataSet.join(intvgroupDataSet, JoinType.INNER);
            result = join.on("intvgroup", "groupId").select(("id,intvgroup,round,interviewcontent,intvevlrslt,interviewstatus,"
                            + "interviewevaluationtime,argintv,resume,interviewer,interviewevaluator,handlestatus").split(","),
                    "groupId,roundid,intvdate,intvstarttime,interviewlocation,interviewroom,admindivision".split(","))
                    .finish();
            // Sorts by interview date, then by start time, both descending, so the latest
            // interview comes first. The DataSet returned by orderBy is the one this method hands
            // back.
            orderDataSet = result.orderBy(new String[] {"intvdate DESC", "intvstarttime DESC"});
        } catch (Exception e) {
            // Any failure in the join or the sort is logged with the application id and rethrown
            // as a KDException with the create-dataset code. Because of this, the method never
            // returns on that path.
            logger.error("方法名:{},应聘档案id:{},创建DataSet异常", "IntervEvalHelper.joinDataSet", applicationid, e);
            throw new KDException(e, IntvErrorCode.CREATE_DATASET_ERRORCODE
                    , "IntervEvalHelper.joinDataSet", applicationid, e.getMessage());
        } finally {
            // The joined set and both source sets are closed, each inside its own try. A close
            // failure is only logged and does not stop the other closes. orderDataSet is not
            // closed here and is left to the caller.
            Optional.ofNullable(result).ifPresent(rv -> {
                try {
                    rv.close();
                } catch (Exception e) {
                    logger.error("IntervEvalHelper.joinDataSet释放资源异常", e);
                }
            });
            Optional.ofNullable(intvevlDataSet).ifPresent(rv -> {
                try {
                    rv.close();
                } catch (Exception e) {
                    logger.error("IntervEvalHelper.joinDataSet释放资源异常", e);
                }
            });
            Optional.ofNullable(intvgroupDataSet).ifPresent(rv -> {
                try {
                    rv.close();
                } catch (Exception e) {
                    logger.error("IntervEvalHelper.joinDataSet释放资源异常", e);
                }
            });
        }
        return orderDataSet;
    }


    /**
     * 获取面试评价页面部分字段
     *
     * @param resultMap     用于存放数据的Map
     * @param applicationid 应聘id
     * @param next          数据集中每一行的Row
     */
    public static void getOtherFields(Row next, Map<String, Object> resultMap, String applicationid) {

        // Interviewer and evaluator names go under intver and generpeople. Each key is written
        // only when the user lookup finds a name.
        Long interviewerID = next.getLong("interviewer");
        dbPersonName(interviewerID, resultMap, "intver");

        Long interviewevaluatorId = next.getLong("interviewevaluator");
        dbPersonName(interviewevaluatorId, resultMap, "generpeople");

        // dbArgintvd fills the arrangement title and status, and dbRound fills the round theme and
        // method. The intvway value that dbRound writes selects the on-site or video branch below,
        // so these calls must come before that branch.
        Long argintvdId = next.getLong("argintv");
        dbArgintvd(argintvdId, resultMap);

        Long roundId = next.getLong("round");
        dbRound(roundId, resultMap);

        // Takes the first task whose arrangement and application both match. Its intvgroup
        // reference supplies the address or the video links used below.
        DynamicObject appFileTaskDt = queryAppFileTask(argintvdId, applicationid);
        DynamicObject intvGroup = appFileTaskDt.getDynamicObject("intvgroup");

        // For the on-site method name, the group's address-detail name is stored. When the group
        // has no address detail, an empty string is stored.
        if ("现场面试".equals(resultMap.get("intvway"))) {
            DynamicObject addressDetail = intvGroup.getDynamicObject("addressdetail");
            String addressDetailValue = "";
            if (!Objects.isNull(addressDetail)) {
                addressDetailValue = addressDetail.getString("name");
            }
            resultMap.put("addressdetail", addressDetailValue);
        } else if ("视频面试".equals(resultMap.get("intvway"))) {
            // For the video method name, each non-blank link is copied to its own key, and
            // vedioaddresssize counts the links stored. For example, only a candidate link gives
            // "1". Any other method name writes none of these keys.
            String candatevedioaddress = intvGroup.getString("candatevedioaddress");
            String intvervedioaddress = intvGroup.getString("intvervedioaddress");
            int num = 0;
            if (StringUtils.isNotBlank(candatevedioaddress)) {
                resultMap.put("candatevedioaddresscopy", candatevedioaddress);
                num++;
            }
            if (StringUtils.isNotBlank(intvervedioaddress)) {
                resultMap.put("intvervedioaddresscopy", intvervedioaddress);
                num++;
            }
            resultMap.put("vedioaddresssize", String.valueOf(num));
        }

        // The task id is stored as a string, and each task status code is turned into display text
        // through its enum.
        resultMap.put("appfiletask", appFileTaskDt.getString("id"));
        resultMap.put("taskstatus", AppfileTaskStatusEnum.valuesOf(appFileTaskDt.getString("taskstatus")));
        resultMap.put("signinstatus", SignStatusEnum.valuesOf(appFileTaskDt.getString("signinstatus")));

        String applicationAnswer = appFileTaskDt.getString("applicationanswer");

        resultMap.put("applicationanswer", ApplicationAnswerEnum.valuesOf(applicationAnswer));
        resultMap.put("intvevlstatus", IntvevlStatusEnum.valuesOf(appFileTaskDt.getString("intvevlstatus")));

        HRBaseServiceHelper intvroundServiceHelper = new HRBaseServiceHelper("tsirm_intvround");

        QFilter entryIdFilter = new QFilter("roundid", "=", roundId);
        // Takes the first round row whose roundid equals this round id and stores its interviewevl
        // value as a string.
        DynamicObject intvRoundDt = intvroundServiceHelper.queryOriginalCollection("interviewevl", entryIdFilter.toArray()).get(0);
        resultMap.put("interviewevl", String.valueOf(intvRoundDt.getLong("interviewevl")));

        // The evaluation's own primary key is stored as a string under intervpk.
        Long intevId = next.getLong("id");
        resultMap.put("intervpk", String.valueOf(intevId));

        // 获取不参加原因
        DynamicObjectCollection refuseCouseDtCollection = IntvAppfileTaskHelper.getInstance().queryAppTaskInfo(appFileTaskDt.getLong("id")).getDynamicObjectCollection("recrursn");
        if (CollectionUtils.isEmpty(refuseCouseDtCollection)) {
            return;
        }
        Optional.ofNullable(getRefuseReason(appFileTaskDt))
                .ifPresent(refuseReason -> resultMap.put("recrursn", refuseReason));
    }

    /**
     * 获取不参加原因
     */
    public static String getRefuseReason(DynamicObject appFileTask) {
        // Returns null when there are no reasons. Otherwise it takes each entry's fbasedataid
        // object, skips nulls, formats each one with getOtherRefuseReason and joins them with "、".
        // For example, reasons A and B give "A、B".
        DynamicObjectCollection reasonList = appFileTask.getDynamicObjectCollection("recrursn");
        if (CollectionUtils.isEmpty(reasonList)) {
            return null;
        }
        List<String> newReasonList = reasonList.stream().map(refuse -> refuse.getDynamicObject("fbasedataid")).filter(Objects::nonNull)
                .map(reason -> getOtherRefuseReason(reason, appFileTask)).collect(Collectors.toList());
        return Joiner.on("、").join(newReasonList);
    }

    /**
     * 不参与原因
     */
    public static String getOtherRefuseReason(DynamicObject reason, DynamicObject appFileTask) {
        // Only the reason whose id equals this fixed value gets the free-text refusalcause
        // appended after a full-width comma, and only when that text is non-empty. For example,
        // name X with cause Y gives "X，Y". Every other reason returns just its name.
        if ("1030030".equals(reason.getString("id"))) {
            String reasonStr = reason.getString("name");
            String otherRefuseReason = appFileTask.getString("refusalcause");
            if (StringUtils.isEmpty(otherRefuseReason)) {
                return reasonStr;
            } else {
                return reasonStr.concat("，").concat(otherRefuseReason);
            }
        } else {
            return reason.getString("name");
        }
    }

    /**
     * 获取面试评价状态和面试评价内容
     */
    public static void getIntvevlMap(Row next, Map<String, Object> resultMap) {
        // 评价状态
        String interviewstatus = next.getString("interviewstatus");
        // invtevlsts starts as the text for interviewstatus. When handlestatus is "A" it is
        // overwritten with N_EVAL's value, so handlestatus takes precedence.
        resultMap.put("invtevlsts", EvalStatusEnum.valuesOf(interviewstatus));

        String handlestatus = next.getString("handlestatus");
        resultMap.put("handlestatus", handlestatus);
        if (HRStringUtils.equals(handlestatus, "A")) {
            resultMap.put("invtevlsts", EvalStatusEnum.N_EVAL.getValue());
        }

        // 评价内容
        String interviewcontent = next.getString("interviewcontent");
        // Content is shown only when it is not the empty string and interviewstatus is not "A";
        // otherwise "-" is stored. A null content passes the empty-string test and is stored as
        // null.
        if (!"".equals(interviewcontent) && !HRStringUtils.equals(interviewstatus, "A")) {
            resultMap.put("intvcontent", interviewcontent);
        } else {
            resultMap.put("intvcontent", "-");
        }
        // 出面试评价结果
        String intvevlrslt = next.getString("intvevlrslt");
        // The result text is written only when the status is not "A". For "A" the intvevlrslt key
        // stays absent.
        if (!HRStringUtils.equals(interviewstatus, "A")) {
            resultMap.put("intvevlrslt", EvalResultEnum.valuesOf(intvevlrslt));
        }
        // 评价时间
        Date interviewevaluationtime = next.getDate("interviewevaluationtime");
        // Status "A" stores "-" as the time. Otherwise a non-null time is formatted down to
        // seconds, and a null time leaves the key unset.
        if (HRStringUtils.equals(interviewstatus, "A")) {
            resultMap.put("intvevltime", "-");
        } else {
            Optional.ofNullable(interviewevaluationtime).ifPresent(td -> {
                String evalTime = IntvDateUtil.getDate2Str("yyyy-MM-dd HH:mm:ss", interviewevaluationtime);
                resultMap.put("intvevltime", evalTime);
            });
        }
        Date intvdate = next.getDate("intvdate");
        Long intvstarttime = next.getLong("intvstarttime");
        // intvstarttime is read as seconds since midnight. For example, 34200 becomes "09:30:00",
        // so intvtime is the date text plus " 09:30:00". A null or negative value skips intvtime.
        // A value of 86400 or more makes ofSecondOfDay throw DateTimeException.
        Optional.ofNullable(intvdate).ifPresent(dt -> {
            String date2Str = IntvDateUtil.getDate2Str("yyyy-MM-dd", dt);
            Optional.ofNullable(intvstarttime).filter(time -> time >= 0).ifPresent(startSeconds -> {
                String intvTime = LocalTime.ofSecondOfDay(startSeconds).format(DateTimeFormatter.ISO_TIME);
                resultMap.put("intvtime", date2Str + " " + intvTime);
            });
        });
    }

    /**
     * 查询面试轮次相关字段
     *
     * @param roundId       面试轮次id
     * @param resultMap     结果map
     */
    public static void dbRound(Long roundId, Map<String, Object> resultMap) {
        // Lookup errors become a KDException with the not-found code. A null round just leaves
        // both keys unset. The theme name goes under intvttype and the method name under intvway,
        // each only when present.
        HRBaseServiceHelper roundHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_intvround");
        DynamicObject round = null;
        try {
            round = roundHelper.queryOne(roundId);
        } catch (Exception e) {
            logger.error("data not found", e);
            throw new KDException(e, IntvErrorCode.NULL_DATA_ERRORCODE
                    , "IntervEvalHelper.dbRound", "roundID:" + roundId, e.getMessage());
        }

        Optional<DynamicObject> OptRound = Optional.ofNullable(round);
        OptRound.map(tv -> tv.getDynamicObject("interviewtheme")).map(cv -> cv.getString("name"))
                .ifPresent(vv -> resultMap.put("intvttype", vv));
        OptRound.map(tv -> tv.getDynamicObject("interviewmethod")).map(cv -> cv.getString("name"))
                .ifPresent(vv -> resultMap.put("intvway", vv));
    }

    /**
     * 查询面试安排表头字段
     *
     * @param argintvdId    面试安排id
     * @param resultMap     结果map
     */
    public static void dbArgintvd(Long argintvdId, Map<String, Object> resultMap) {
        // A lookup failure is logged and rethrown as a KDException. When the arrangement is found,
        // its title, status text and recruitment stage name go in the map. The stage name is read
        // through the dotted path recruitmentstage.name.
        HRBaseServiceHelper argintvHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_argintv");
        DynamicObject argintv;
        try {
            argintv = argintvHelper.queryOne(argintvdId);
        } catch (Exception e) {
            logger.error("data not found", e);
            throw new KDException(e, IntvErrorCode.NULL_DATA_ERRORCODE
                    , "IntervEvalHelper.dbRound", "argintvdId:" + argintvdId, e.getMessage());
        }
        Optional.ofNullable(argintv).ifPresent(arg -> {
            String recruName = arg.getString("recruitmentstage.name");
            String interviewtitle = arg.getString("interviewtitle");
            resultMap.put("intvtit", interviewtitle);

            String interstatus = arg.getString("interviewstatus");
            resultMap.put("intvsts", getInterviewStatusText(interstatus));
            resultMap.put("recrname", recruName);
        });
    }

    /**
     * Uses the enum text for the status code, except that code "A" is replaced with a localized
     * resource string.
     */
    private static String getInterviewStatusText(String interstatus) {
        String resStatusText = InterviewStatusEnum.valuesOf(interstatus);
        if (interstatus.equals("A")) {
            resStatusText = ResManager.loadKDString("进行中", "InterStatus",
                    "tsc-tsirm-business");
        }

        return resStatusText;
    }

    /**
     * 查询人员
     *
     * @param personID  人员id
     * @param resultMap 存放结果Map
     * @param flag      存放结果的键
     */
    public static void dbPersonName(Long personID, Map<String, Object> resultMap, String flag) {
        // Writes under the caller's key only when a name is found, so a missing user leaves any
        // earlier value for that key untouched.
        String userName = getUserNameById(personID);
        Optional.ofNullable(userName).ifPresent(un -> resultMap.put(flag, userName));
    }

    /**
     * Asks UserServiceHelper for the name field of this single id. It takes the first returned
     * entry and converts its name with OrmLocaleValue.getLocaleValue. A null or empty result list
     * gives null.
     */
    public static String getUserNameById(Long userId) {
        List<Long> userIds = new ArrayList<>(1);
        userIds.add(userId);
        List<Map<String, Object>> userInfoList = UserServiceHelper.get(userIds, new String[] {"name"}, null);
        return (String) Optional.ofNullable(userInfoList)
                .filter(ur -> !ur.isEmpty())
                .map(map -> map.get(0))
                .map(value -> value.get("name"))
                .map(OrmLocaleValue::getLocaleValue)
                .orElse(null);
    }


    /**
     * Resolves the signed-in user's id, then looks up that user's display name.
     */
    public static String getCurrentUserName() {
        long currentUserId = UserServiceHelper.getCurrentUserId();
        return getUserNameById(currentUserId);

    }


    /**
     * Fills a localized "%s" pattern loaded from resources with the text, formatting with
     * Locale.ROOT so the output does not vary with the default locale.
     */
    public static String geti18nStr(final String str) {
        String formatText = ResManager.loadKDString("%s", "IntvTemplatePlugin_1",
                "tsc-tsrbs-formplugin");
        return String.format(Locale.ROOT, formatText, str);
    }


    /**
     * 查询面试安排明细
     *
     * @param groupId   安排明细id
     * @param resultMap 结果map
     */
    public static void dbGroup(Long groupId, Map<String, Object> resultMap) {
        // Loads the group and copies its location, room, interviewer video link and admin-division
        // name into the map. A failed load is rethrown as a KDException, and a null group adds
        // nothing.
        HRBaseServiceHelper groupHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_intvgroup");
        DynamicObject intvgroup;
        try {
            intvgroup = groupHelper.queryOne(groupId);
        } catch (Exception e) {
            logger.error("data not found", e);
            throw new KDException(e, IntvErrorCode.NULL_DATA_ERRORCODE
                    , "IntervEvalHelper.dbRound", "groupId:" + groupId, e.getMessage());
        }
        Optional.ofNullable(intvgroup).ifPresent(itv -> {

            String interviewlocation = itv.getString("interviewlocation");
            String interviewroom = itv.getString("interviewroom");
            String admindivision = itv.getString("admindivision");
            String admindivisionName = getAdminDivisionName(admindivision);
            String vedioAddress = itv.getString("intvervedioaddress");
            resultMap.put("intvaddress", interviewlocation);
            resultMap.put("intvroom", interviewroom);
            resultMap.put("addressname", admindivisionName);
            resultMap.put("intvervedioaddress", vedioAddress);

        });
    }

    /**
     * Returns null for an empty id; otherwise the id must parse as a long. It concatenates the
     * grandparent, parent and own names with no separator, using blanks for missing levels; for
     * example, levels P, C and D give "PCD". When no row matches, the result is the empty string,
     * not null.
     */
    public static String getAdminDivisionName(String adminId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("bd_admindivision");
        if (HRStringUtils.isEmpty(adminId)) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", Long.parseLong(adminId));
        DynamicObject dynamicObject = helper.queryOriginalOne(
                "id,name,fullname,basedatafield.name,parent.name,parent.basedatafield.name,parent.parent.name,parent.parent.basedatafield.name"
                , filter);
        StringBuilder builder = new StringBuilder();
        Optional.ofNullable(dynamicObject).ifPresent(dy -> {
            String oneName = dy.getString("parent.parent.name");
            String twoName = dy.getString("parent.name");
            String threeName = dy.getString("name");
            oneName = Optional.ofNullable(oneName).orElse("");
            twoName = Optional.ofNullable(twoName).orElse("");
            threeName = Optional.ofNullable(threeName).orElse("");

            builder.append(oneName);
            builder.append(twoName);
            builder.append(threeName);
        });
        return builder.toString();
    }


    /**
     * Looks up the recruitment stage of the application file. It fills the localized "%s环节"
     * pattern with the stage name, so the stage name is followed by the pattern's suffix.
     */
    public static String dbDAName(String applicationid) {
        DynamicObject dynamicObject = new ArgIntvHelper().getRecrustgByAppFileId(Long.parseLong(applicationid));
        String dAName = dynamicObject.getString("name");
        String formatText = ResManager.loadKDString("%s环节", "IntvTemplatePlugin_9",
                "tsc-tsrbs-formplugin");
        return String.format(Locale.ROOT, formatText, dAName);
    }

    /**
     * Reads only handlestatus and interviewstatus of one evaluation. The left flag is true when
     * handlestatus is "A", and the right flag when interviewstatus is "A". A missing row or null
     * field gives false.
     */
    public static Pair<Boolean, Boolean> selectIntvStateByPk(String pkId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_intvevl");
        DynamicObject dynamicObject = helper.queryOne("handlestatus, interviewstatus",
                Long.valueOf(Long.parseLong(pkId)));
        Boolean leftFlag = Optional.ofNullable(dynamicObject).map(dy -> dy.getString("handlestatus"))
                .map(val -> val.equals("A")).orElse(Boolean.FALSE);
        Boolean rightFlag = Optional.ofNullable(dynamicObject).map(dy -> dy.getString("interviewstatus"))
                .map(val -> val.equals("A")).orElse(Boolean.FALSE);
        // false 无法 true 可以
        return Pair.of(leftFlag, rightFlag);
    }

    /**
     * Keys get intvIndex appended, except intvsts, which comes from the arrangement; for example,
     * index "2" gives intvcontent2. generpeople holds the current user's name, not the stored
     * evaluator. The evaluation and its argintv reference are dereferenced directly, so both must
     * exist.
     */
    public static Map<String, Object> selectIntvByPk(String pkId, String intvIndex) {
        // 查询面试评价
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_intvevl");
        DynamicObject dynamicObject = helper.queryOne(Long.valueOf(Long.parseLong(pkId)));
        Object evlCont = dynamicObject.getString("interviewcontent");
        String intvRslt = dynamicObject.getString("intvevlrslt");
        Date time = dynamicObject.getDate("interviewevaluationtime");
        String evalTime = IntvDateUtil.getDate2Str("yyyy-MM-dd HH:mm:ss", time);

        String interviewstatus = dynamicObject.getString("interviewstatus");
        // 查询面试安排
        Long argId = dynamicObject.getDynamicObject("argintv").getLong("id");
        DynamicObject argDy = ArgIntvHelper.selectById(argId, "tsirm_argintv");
        String intvsts = argDy.getString("interviewstatus");
        String formatInfo = geti18nStr(getCurrentUserName());
        // result
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("intvcontent" + intvIndex, evlCont);
        resultMap.put("invtevlsts" + intvIndex, EvalStatusEnum.valuesOf(interviewstatus));
        resultMap.put("intvsts", InterviewStatusEnum.valuesOf(intvsts));
        resultMap.put("intvevltime" + intvIndex, evalTime);
        resultMap.put("intvevlrslt" + intvIndex, EvalResultEnum.valuesOf(intvRslt));
        resultMap.put("generpeople" + intvIndex, formatInfo);

        return resultMap;
    }

    /**
     * 刷新页面缓存数据
     */
    public static void refreshPage(CardEntry cardEntry, IDataModel dataModel, int currentIndex, Map<String, Object> resultMap, String intvIndex) {

        // Hides the instead, uninstead and urge buttons and shows the result, content and time
        // controls of this card row. The status rules below then adjust these controls further.
        cardEntry.setChildVisible(false, currentIndex, new String[] {"insteadbutton" + intvIndex,
                "uninsteadbutton" + intvIndex, "urgebutton" + intvIndex});
        cardEntry.setChildVisible(true, currentIndex, new String[] {"intvevlrslt" + intvIndex,
                "intvcontent" + intvIndex, "evlcontent" + intvIndex,
                "cardentryflexpanelap5" + intvIndex, "viewbtn" + intvIndex,
                "intvevltime" + intvIndex});

        // 设置是否可见
        Long appFileTaskId = Long.valueOf(dataModel.getValue("appfiletask").toString());
        // The task id is read from the model's appfiletask value. If that value is null, toString
        // throws NullPointerException.
        DynamicObject appFileTaskDT = queryAppFileTask(appFileTaskId);

        String taskStatus = appFileTaskDT.getString("taskstatus");
        String intvevlstatus = appFileTaskDT.getString("intvevlstatus");

        // A completed task hides the taskstatus and combofield controls, shows intvevlstatus and
        // sets its text. Any other task status shows taskstatus and hides intvevlstatus.
        if (HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.ALREADY_COMPLETE.getCode())) {
            // 如果应聘档案的安排状态为已安排，不显示"安排状态"，显示"评价状态"
            cardEntry.setChildVisible(false, currentIndex, new String[] {"taskstatus"});
            cardEntry.setChildVisible(false, currentIndex, new String[] {"combofield"});
            cardEntry.setChildVisible(true, currentIndex, new String[] {"intvevlstatus"});
            dataModel.setValue("intvevlstatus", IntvevlStatusEnum.valuesOf(intvevlstatus), currentIndex);
        } else {
            // 如果应聘档案的安排状态为非已安排，显示"安排状态"，不显示"评价状态"
            cardEntry.setChildVisible(true, currentIndex, new String[] {"taskstatus"});
            cardEntry.setChildVisible(false, currentIndex, new String[] {"intvevlstatus"});
        }

        // 设置数据
        resultMap.forEach((key, value) -> {
            // Every entry is written to the model at this row. The visibility rules run in the
            // map's iteration order, which matters where two rules touch the same control, such as
            // the content control.
            dataModel.setValue(key, value, currentIndex);
            // The GENEREVAL status shows the evaluator, label, evaluation and content controls and
            // hides the status control. The Y_EVAL status shows content and time and hides the
            // instead buttons and the status control.
            if (key.contains("invtevlsts") && EvalStatusEnum.GENEREVAL.getValue().equals(value)) {
                cardEntry.setChildVisible(true, currentIndex, new String[] {"generpeople" + intvIndex,
                        "letlabel" + intvIndex, "insteval" + intvIndex, "repevl" + intvIndex,
                        "intvcontent" + intvIndex, "evlcontent" + intvIndex,
                        "intvevltime" + intvIndex});
                cardEntry.setChildVisible(false, currentIndex, new String[] {"invtevlsts" + intvIndex});
            } else if (key.contains("invtevlsts") && EvalStatusEnum.Y_EVAL.getValue().equals(value)) {
                cardEntry.setChildVisible(true, currentIndex, new String[] {"intvcontent" + intvIndex,
                        "evlcontent" + intvIndex, "intvevltime" + intvIndex});
                cardEntry.setChildVisible(false, currentIndex, new String[] {"insteadbutton" + intvIndex,
                        "uninsteadbutton" + intvIndex, "invtevlsts" + intvIndex});
            } else if (key.contains("intvevlrslt")) {
                // 单选框的显示或隐藏
                setIntvevlrsltShow(cardEntry, currentIndex, String.valueOf(value), intvIndex);
            }
        });
    }


    public static void db(List<Map<String, Object>> mapList) {
    }

    /**
     * 获取AppFileTaskDt
     */
    private static DynamicObject queryAppFileTask(Long argintvdId, String applicationId) {
        // Selects only the listed task fields for this arrangement and application pair and
        // returns the first match. applicationId must parse as a long.
        HRBaseServiceHelper taskServiceHelper = new HRBaseServiceHelper("tsirm_appfiletask");

        // 过滤条件
        QFilter argintvdIdFilter = new QFilter("argintv", "=", argintvdId);
        QFilter applicationIdFilter = new QFilter("application", "=", Long.valueOf(applicationId));
        String selecPropertities = "id,taskstatus,signinstatus,applicationanswer,applicationanswerh,"
                + "recrursn,intvevlstatus,refusalcause,intvgroup";
        return taskServiceHelper.query(selecPropertities, new QFilter[] {argintvdIdFilter, applicationIdFilter})[0];
    }

    /**
     * 获取AppFileTaskDt
     */
    public static DynamicObject queryAppFileTask(Long appFileTaskId) {
        // Loads the full task object by its primary key.
        HRBaseServiceHelper taskServiceHelper = new HRBaseServiceHelper("tsirm_appfiletask");
        return taskServiceHelper.loadSingle(appFileTaskId);
    }

    /**
     * 获取AppFileTaskDt
     */
    public static DynamicObject[] queryAppFileTask(List<Long> appFileTaskIds) {
        // Fetches argintv, application, taskstatus and intvevlstatus for every id in the list
        // through one "in" filter.
        HRBaseServiceHelper taskServiceHelper = new HRBaseServiceHelper("tsirm_appfiletask");
        // 过滤条件
        QFilter appFileTaskIdFilter = new QFilter("id", "in", appFileTaskIds);
        return taskServiceHelper.query("argintv, application, taskstatus, intvevlstatus"
                , new QFilter[] {appFileTaskIdFilter});
    }


    /**
     * 面试评价结果展示规则
     */
    public static void setIntvevlrsltShow(CardEntry cardEntry, int rowIndex, String intvevlrslt, String intvIndex) {
        // Shows exactly one of three controls depending on the result code. N_EVAL shows the
        // result control, Y_EVAL shows pass and GENEREVAL shows wait. Any other code changes
        // nothing and keeps the earlier visibility.
        if (HRStringUtils.equals(intvevlrslt, EvalResultEnum.N_EVAL.getValue())) {
            cardEntry.setChildVisible(true, rowIndex, new String[] {"intvevlrslt" + intvIndex});
            cardEntry.setChildVisible(false, rowIndex, new String[] {"pass" + intvIndex});
            cardEntry.setChildVisible(false, rowIndex, new String[] {"wait" + intvIndex});
        } else if (HRStringUtils.equals(intvevlrslt, EvalResultEnum.Y_EVAL.getValue())) {
            cardEntry.setChildVisible(false, rowIndex, new String[] {"intvevlrslt" + intvIndex});
            cardEntry.setChildVisible(true, rowIndex, new String[] {"pass" + intvIndex});
            cardEntry.setChildVisible(false, rowIndex, new String[] {"wait" + intvIndex});
        } else if (HRStringUtils.equals(intvevlrslt, EvalResultEnum.GENEREVAL.getValue())) {
            cardEntry.setChildVisible(false, rowIndex, new String[] {"intvevlrslt" + intvIndex});
            cardEntry.setChildVisible(false, rowIndex, new String[] {"pass" + intvIndex});
            cardEntry.setChildVisible(true, rowIndex, new String[] {"wait" + intvIndex});
        }
    }


}
