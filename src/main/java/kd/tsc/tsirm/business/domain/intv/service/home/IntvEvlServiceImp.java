/*
 * Queries interview evaluation records (tsirm_intvevl) in which the current user from
 * TSCRequestContext is the interviewer, through one HRBaseServiceHelper made in the constructor.
 * listTodayIntvEvl lists today's evaluations in either handling status, with candidate and group
 * details. Both listIntvTask overloads keep evaluations whose task status is "A" or "B". One
 * covers an optional date range and loads only the resume field; the other covers a single day and
 * loads display fields. Each query starts from enabled records.
 */
package kd.tsc.tsirm.business.domain.intv.service.home;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.HrStringBuilder;

import org.apache.commons.lang3.time.DateFormatUtils;

public class IntvEvlServiceImp implements TssrmService {
    private HRBaseServiceHelper tsrbsIntvEvlServiceHelper;
    /**
     * These handling-status codes feed the filters below: listTodayIntvEvl accepts both, while the
     * range listIntvTask accepts only pending.
     */
    public static final String HANDLE_STATUS_PENDING = "A";// 待处理
    public static final String HANDLE_STATUS_FINISH = "B";// 已完成

    public IntvEvlServiceImp() {
        this.tsrbsIntvEvlServiceHelper = new HRBaseServiceHelper("tsirm_intvevl");
    }

    /**
     * Today is LocalDate.now() in the JVM default zone. Finished evaluations stay in the list, and
     * rows are ordered by group start time.
     */
    public DynamicObject[] listTodayIntvEvl() {
        // 封装查询参数
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(4);
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("handlestatus", "in", new String[]{HANDLE_STATUS_PENDING, HANDLE_STATUS_FINISH}));

        // 面试官=取值操作人
        qFilters.add(new QFilter("interviewer", "=", TSCRequestContext.getUserId()));

        // 面试组的面试日期=今天
        qFilters.add(new QFilter("intvgroup.intvdate", "=", LocalDate.now()));
        // 服务端加载字段
        HrStringBuilder fields = new HrStringBuilder(new StringBuilder());
        fields.multAppend("resume", ",");    // 简历
        fields.multAppend("application", ",");    // 申请记录
        fields.multAppend("application", ".", "appres", ",");
        fields.multAppend("argintv", ".", "interviewarranger", ",");    // 面试安排人
        fields.multAppend("interviewstatus", ",");    // 面试安排状态
        fields.multAppend("handlestatus", ",");    // 处理状态
        fields.multAppend("intvevlrslt", ",");    // 面试评估结果
        fields.multAppend("intvtask", ",");    // 面试任务
        fields.multAppend("intvgroup", ".", "id", ",");    // 面试组ID
        fields.multAppend("intvgroup", ".", "intvstarttime", ",");    // 面试开始时间
        fields.multAppend("intvgroup", ".", "addressdetail", ",");    // 面试地点
        fields.multAppend("intvgroup", ".", "interviewroom", ",");    // 面试房间
        fields.multAppend("intvgroup", ".", "interviewmethod", ",");    // 面试组-面试方式
        // Interview method is loaded at both the group level and the round level.
        fields.multAppend("round", ".", "interviewmethod", ",");    // 面试轮次-面试方式
        fields.multAppend("resume", ".", "fullname", ",");   // 姓名
        fields.multAppend("application", ".", "position", ",");   // 应聘职位
        //排序字段:
        String sortField = "intvgroup.intvstarttime asc";
        // 获取查询结果
        return this.tsrbsIntvEvlServiceHelper.query(fields.toString(), qFilters.toArray(new QFilter[0]), sortField);
    }

    /**
     * Either bound may be null to leave that side open. With both bounds null, every pending
     * evaluation of the user with task status A or B is returned. No sort is passed, so row order
     * is left to the helper.
     */
    public DynamicObject[] listIntvTask(String firstDate, String lastDate) {
        // 封装查询参数
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("handlestatus", "=", HANDLE_STATUS_PENDING));
        qFilters.add(new QFilter("intvtask.taskstatus", "in", new String[]{"A", "B"}));

        // 面试官字段=当前操作用户
        qFilters.add(new QFilter("interviewer", "=", TSCRequestContext.getUserId()));

        HrStringBuilder intvDateQf = new HrStringBuilder(new StringBuilder());
        intvDateQf.multAppend("intvgroup", ".", "intvdate");
        // Bounds are inclusive, and a non-null bound must be a string that LocalDate.parse accepts
        // with NORM_DATE_FORM, or parsing throws.
        if (firstDate != null){
            // 面试组-面试日期>=起始日期
            qFilters.add(new QFilter(intvDateQf.toString(), ">=", LocalDate.parse(firstDate, DateFormatConstants.NORM_DATE_FORM)));
        }
        if (lastDate != null){
            // 面试组-面试日期<=结束日期
            qFilters.add(new QFilter(intvDateQf.toString(), "<=", LocalDate.parse(lastDate, DateFormatConstants.NORM_DATE_FORM)));
        }

        // 获取查询结果
        return this.tsrbsIntvEvlServiceHelper.query("resume", qFilters.toArray(new QFilter[0]));
    }

    /**
     * This overload has no handling-status filter, so pending and finished evaluations both
     * appear. The Date is formatted as yyyy-MM-dd, dropping its time, and matched against the
     * group interview date.
     */
    public DynamicObject[] listIntvTask(Date date) {
        // 封装查询参数
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("intvtask.taskstatus", "in", new String[]{"A", "B"}));

        // 面试官字段=当前操作用户
        qFilters.add(new QFilter("interviewer", "=", TSCRequestContext.getUserId()));

        // 面试组-面试日期=指定日期
        qFilters.add(new QFilter("intvgroup.intvdate", "=", LocalDate.parse(DateFormatUtils.format(date, "yyyy-MM-dd"), DateFormatConstants.NORM_DATE_FORM)));

        // 服务端加载字段
        HrStringBuilder fields = new HrStringBuilder(new StringBuilder());
        fields.multAppend("resume", ",");    // 简历
        fields.multAppend("application", ",");    // 申请记录
        fields.multAppend("argintv", ".", "interviewtitle", ",");    // 面试安排标题
        fields.multAppend("round", ".", "interviewmethod", ",");    // 面试方式
        fields.multAppend("intvgroup", ".", "id", ",");    // 面试组ID
        fields.multAppend("intvgroup", ".", "intvstarttime", ",");   // 面试时间
        fields.multAppend("intvgroup", ".", "interviewlocation", ",");   // 面试地点
        fields.multAppend("intvgroup", ".", "interviewroom", ",");   // 面试房间
        fields.multAppend("intvgroup", ".", "intvervedioaddress", ",");   // 视频面试链接
        fields.multAppend("resume", ".", "fullname", ",");   // 姓名
        fields.multAppend("intvtask", ".", "taskstatus", ",");   // 面试任务状态
        // The final field has no separator, so the select list does not end in a comma.
        fields.multAppend("intvtask", ".", "id");   // 面试任务

        // 排序字段
        String sortField = "intvgroup.intvstarttime asc";
        // 获取查询结果
        return this.tsrbsIntvEvlServiceHelper.query(fields.toString(), qFilters.toArray(new QFilter[0]), sortField);
    }

}
