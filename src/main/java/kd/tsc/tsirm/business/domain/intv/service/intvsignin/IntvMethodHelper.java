/*
 * Reads details of a candidate's current interview task from tsirm_appfiletask rows for one
 * application file. getCandidateFlag chooses the task: the earliest-timed task dated today with
 * status A. It returns that task as an index into its query result. Each getter re-runs a query
 * with the same application filter and uses that index to read the round's method, the group's
 * video addresses or location, or the title from tsirm_argintv. This relies on both queries
 * returning rows in the same order, as an index from one array is applied to another.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 *  @description 获取任务中的面试方式
 */
public class IntvMethodHelper {
    /**
     * Field names and paths shared by the queries here; INTVDATE is also used by
     * IntvGroupCandidateHelper to filter group rows by day.
     */
    public final static String ROUND_INTVGROUP_TASKSTATUS = "round,intvgroup,taskstatus";
    public final static String INTVDATE = "intvdate";
    public final static String YYYY_MM_DD = "yyyy-MM-dd";
    public final static String INTERVIEWMETHOD_NAME = "interviewmethod.name";
    public final static String INTVGROUP = "intvgroup";
    public final static String ROUND = "round";
    public final static String CANDATEVEDIOADDRESS = "candatevedioaddress";
    public final static String INTVERVEDIOADDRESS = "intvervedioaddress";
    public final static String ADMINDIVISION = "admindivision";
    public final static String INTERVIEWLOCATION = "interviewlocation";
    public final static String INTERVIEWROOM = "interviewroom";
    public final static String INTERVIEWTITLE = "interviewtitle";
    public final static String ID = "id";
    public final static String INTVTIME_TASKSTATUS = "intvtime,taskstatus";
    public final static String INTVTIME = "intvtime";
    public final static String TASKSTATUS = "taskstatus";
    public final static String A_MARK = "A";
    /**
     * One helper reads application file tasks; the second reads interview arrangements, used only
     * for the title.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_appfiletask");
    private static HRBaseServiceHelper hrBaseServiceHelper1 = new HRBaseServiceHelper("tsirm_argintv");

    /**
     * 获取面试方法
     *
     * @param appfile
     * @return
     */
    public String getIntvMethod(Long appfile) {
        QFilter filter = new QFilter("application", QCP.equals, appfile);
        DynamicObject[] query = hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS, filter.toArray());

        int candidateFlag = this.getCandidateFlag(appfile);

        // -1 means no task today with status A, which gives null.
        if (candidateFlag != -1) {
            return query[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString();
        } else {
            return null;
        }

    }

    /**
     * 视频面试时获取候选人视频面试地址
     *
     * @param appfile
     * @return
     */

    public String getCandatevedioaddress(Long appfile) {
        QFilter filter = new QFilter("application", QCP.equals, appfile);
        DynamicObject[] query = hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS, filter.toArray());

        int candidateFlag = getCandidateFlag(appfile);
        if (candidateFlag != -1) {
            // The method name is compared with the text loaded under SignInStatusHelper_0; any
            // other method yields null.
            if (query[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString().equals(ResManager.loadKDString("视频面试", "SignInStatusHelper_0", "tsc-tsirm-business"))) {
                return query[candidateFlag].getDynamicObject(INTVGROUP).get(CANDATEVEDIOADDRESS).toString();
            } else {
                return null;
            }
        } else {
            return null;
        }

    }


    /**
     * 视频面试时获取面试官视频面试地址
     *
     * @param appfile
     * @return
     */

    public String getIntvervedioaddress(Long appfile) {
        QFilter filter = new QFilter("application", QCP.equals, appfile);
        DynamicObject[] query = hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS, filter.toArray());

        int candidateFlag = getCandidateFlag(appfile);
        if (candidateFlag != -1) {
            if (query[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString().equals(ResManager.loadKDString("视频面试", "SignInStatusHelper_0", "tsc-tsirm-business"))) {
                return query[candidateFlag].getDynamicObject(INTVGROUP).get(INTVERVEDIOADDRESS).toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 现场面试时获取地址
     *
     * @param appfile
     * @return
     */
    public String getAddress(Long appfile) {
        QFilter filter = new QFilter("application", QCP.equals, appfile);
        DynamicObject[] query = hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS, filter.toArray());

        int candidateFlag = this.getCandidateFlag(appfile);
        if (candidateFlag != -1) {
            // Only the method matching SignInStatusHelper_1 gives an address, made of location and
            // room joined with no separator.
            if (query[candidateFlag].getDynamicObject(ROUND).get(INTERVIEWMETHOD_NAME).toString().equals(ResManager.loadKDString("现场面试", "SignInStatusHelper_1", "tsc-tsirm-business"))) {
                String interviewlocation = query[candidateFlag].getDynamicObject(INTVGROUP).get(INTERVIEWLOCATION).toString();
                String interviewroom = query[candidateFlag].getDynamicObject(INTVGROUP).get(INTERVIEWROOM).toString();

                return interviewlocation + interviewroom;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取面试标题
     *
     * @param appfile
     * @return
     */

    public String getInterviewtitle(Long appfile) {
        QFilter filter = new QFilter("application", QCP.equals, appfile);
        DynamicObject[] query = hrBaseServiceHelper.query(ROUND_INTVGROUP_TASKSTATUS, filter.toArray());

        int candidateFlag = getCandidateFlag(appfile);
        if (candidateFlag != -1) {
            // get(1) reads the round object's property at index 1 and uses it as the id in the
            // tsirm_argintv lookup; that lookup must return at least one row.
            DynamicObject[] intvtitle = hrBaseServiceHelper1.query(INTERVIEWTITLE, new QFilter(ID, QCP.equals, query[candidateFlag].getDynamicObject(ROUND).get(1)).toArray());
            return intvtitle[0].get(INTERVIEWTITLE).toString();
        } else {
            return null;
        }

    }

    /**
     * 获取面试时间为当天、任务状态为A的首个面试任务在查询结果中的下标，没有则返回-1
     *
     * @param appfile
     * @return
     */
    public int getCandidateFlag(Long appfile) {
        QFilter filter = new QFilter("application", QCP.equals, appfile);
        DynamicObject[] taskstatuses = hrBaseServiceHelper.query(INTVTIME_TASKSTATUS, filter.toArray());
        for (DynamicObject taskstatus : taskstatuses) {
            // A task without intvtime gets one millisecond before the epoch, so the sort below
            // never compares null; such a task can never match today.
            if (Objects.isNull(taskstatus.getDate(INTVTIME))) {
                taskstatus.set(INTVTIME, new Date(-1));
            }
        }

        // Ascending by time, and the first match wins, so the earliest task today with status A is
        // chosen.
        List<DynamicObject> intvTaskList = Arrays.stream(taskstatuses).sorted(Comparator.comparing(taskStatus -> taskStatus.getDate(INTVTIME))).collect(Collectors.toList());
        for (DynamicObject dynamicObject : intvTaskList) {
            Date intvtime = (Date) dynamicObject.get(INTVTIME);

            // Days are compared as yyyy-MM-dd strings in the default time zone, so any time of
            // today matches.
            SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
            String newDate = sdf.format(new Date());
            String intvTime = sdf.format(intvtime);
            // 按面试时间排序后，第一个面试时间为今天且任务状态为A的任务
            if (newDate.equals(intvTime) && dynamicObject.get(TASKSTATUS).toString().equals(A_MARK)) {
                // The sorted list holds the same objects, so the match is located in the unsorted
                // array by equals. With [tomorrow A, today 14:00 A, today 09:00 B], the sorted
                // order is 09:00 B, 14:00 A, tomorrow A. 09:00 B fails on status, and 14:00 A is
                // found at index 1, which is returned.
                for (int i = 0; i < taskstatuses.length; i++) {
                    if (taskstatuses[i].equals(dynamicObject)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
    //取当天第一个任务状态为A的面试任务的面试时间
    public Date getIntvTime(Long appfile) {

        // Same choice as getCandidateFlag, but tasks without a time are filtered out instead of
        // defaulted, and the time itself is returned (null if none).
        QFilter filter = new QFilter("application", QCP.equals, appfile);
        DynamicObject[] taskstatuses = hrBaseServiceHelper.query(INTVTIME_TASKSTATUS, filter.toArray());
        List<DynamicObject> intvTaskList = Arrays.stream(taskstatuses).filter(taskStatus -> Objects.nonNull(taskStatus.getDate(INTVTIME))).sorted(Comparator.comparing(taskStatus -> taskStatus.getDate(INTVTIME))).collect(Collectors.toList());
        for (DynamicObject dynamicObject : intvTaskList) {
            Date intvtime = (Date) dynamicObject.get(INTVTIME);

            SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
            String newDate = sdf.format(new Date());
            String intvTime = sdf.format(intvtime);
            // 按面试时间排序后，第一个面试时间为今天且任务状态为A的任务
            if (newDate.equals(intvTime) && dynamicObject.get(TASKSTATUS).toString().equals(A_MARK)) {
                return intvtime;
            }
        }
        return null;
    }

}
