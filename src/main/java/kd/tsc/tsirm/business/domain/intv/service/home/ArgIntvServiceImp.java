/*
 * Builds ORM filters and field lists for interview arrangement records (entity tsirm_argintv) and
 * runs them through the HRBaseServiceHelper created in the constructor. Each query starts from
 * enabled records. A type string can narrow a query to arrangements the current user arranged or
 * interviews in; the user is read from TSCRequestContext on each call. The Date overload of
 * listArgIntv returns one day's arrangements with round and group details. The range overload and
 * listArgIntvDate share commonQFilter for their date bounds. getArgIntvIdsOfIntver supplies an id
 * list for the single-day interviewer case.
 */
package kd.tsc.tsirm.business.domain.intv.service.home;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.HrStringBuilder;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ArgIntvServiceImp implements TssrmService {
    private HRBaseServiceHelper tsrbsArgIntvServiceHelper;

    public ArgIntvServiceImp() {
        this.tsrbsArgIntvServiceHelper = new HRBaseServiceHelper("tsirm_argintv");
    }

    /**
     * Returns enabled arrangements whose group interview date equals the given day. A type of
     * "myarrange" keeps those the current user arranged, and "myresponsible" keeps those where the
     * user is a group interviewer. Any other type adds no person filter.
     */
    public DynamicObjectCollection listArgIntv(String type, Date date){
        // 封装参数
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("enable", "=", "1"));

        if (HRStringUtils.equals(type, "myarrange")){
            // 只查询安排人是我的面试安排
            qFilters.add(new QFilter("interviewarranger", "=", TSCRequestContext.getUserId()));
        }


        // Here the interviewer match is first turned into an id list and applied as an id "in"
        // filter, while commonQFilter filters on the interviewer path directly.
        if (HRStringUtils.equals(type, "myresponsible")){
            // 只查询面试官是我的面试安排
            qFilters.add(new QFilter("id", "in", getArgIntvIdsOfIntver(TSCRequestContext.getUserId())));
        }

        HrStringBuilder tsirm_intvroundentry = new HrStringBuilder(new StringBuilder());
        // 面试出场次的面试日期为指定当天
        tsirm_intvroundentry.multAppend("tsirm_intvroundentry", ".", "tsirm_intvgroupentry", ".", "intvdate");
        // Formatting the Date as yyyy-MM-dd in the JVM default zone drops the time of day, so the
        // filter compares whole dates.
        qFilters.add(new QFilter(tsirm_intvroundentry.toString(), "=", LocalDate.parse(DateFormatUtils.format(date, "yyyy-MM-dd"), DateFormatConstants.NORM_DATE_FORM)));
        // 服务端加载字段
        HrStringBuilder fields = new HrStringBuilder(new StringBuilder());
        fields.multAppend("id", ",");    // 面试安排单id
        fields.multAppend("createtime", ",");    // 创建时间
        fields.multAppend("interviewarranger", ",");    // 面试安排人
        fields.multAppend("interviewarranger.name", ",");    // 面试安排人名称
        fields.multAppend("interviewtitle", ",");    // 面试安排标题
        fields.multAppend("intvorgfrm", ",");    // 面试组织形式
        fields.multAppend("intvevlsts", ",");    // 面试评估状态
        fields.multAppend("interviewstatus", ",");    // 面试安排状态
        fields.multAppend("tsirm_intvroundentry", ".", "interviewmethod.name", ",");    // 面试方式
        fields.multAppend("tsirm_intvroundentry", ".", "interviewtheme.name", ",");   // 面试主题
        fields.multAppend("tsirm_intvroundentry", ".", "tsirm_intvgroupentry", ".", "id", ",");    // 面试出场次id
        fields.multAppend("tsirm_intvroundentry", ".", "tsirm_intvgroupentry", ".", "intvstarttime", ",");   // 面试开始时间
        fields.multAppend("tsirm_intvroundentry", ".", "tsirm_intvgroupentry", ".", "intver", ".", "fbasedataid", ".", "name");    // 面试官名称
        // 升序排序
        HrStringBuilder sortField = new HrStringBuilder(new StringBuilder());
        // Group start time is the primary order, and creation time breaks ties between groups that
        // start at the same moment.
        sortField.multAppend("tsirm_intvroundentry", ".", "tsirm_intvgroupentry", ".", "intvstarttime", " asc", ",");   // 面试开始时间
        sortField.multAppend("createtime", " asc");    // 创建时间
        // 获取查询结果
        return this.tsrbsArgIntvServiceHelper.queryOriginalCollection(fields.toString(), qFilters.toArray(new QFilter[0]), sortField.toString());
    }

    /**
     * Uses the same filters as listArgIntvDate, but loads only the field named "intvdate" and
     * passes no sort.
     */
    public DynamicObject[] listArgIntv(String type, String firstDate, String lastDay) {
        return this.tsrbsArgIntvServiceHelper.query("intvdate", commonQFilter(type, firstDate, lastDay).toArray(new QFilter[0]), null);
    }

    /**
     * Returns one date string per returned row. Blank dates are dropped and repeats are kept, so
     * two groups on one day list that day twice. A null or empty result gives a new empty list.
     */
    public List<String> listArgIntvDate(String type, String firstDate, String lastDay) {
        DynamicObject[] dynamicObjects = this.tsrbsArgIntvServiceHelper.queryOriginalArray("tsirm_intvroundentry.tsirm_intvgroupentry.intvdate", commonQFilter(type, firstDate, lastDay).toArray(new QFilter[0]), null);

        if (null == dynamicObjects || dynamicObjects.length == 0){
            return Lists.newArrayList();
        }

        List<String> dateList = Lists.newArrayListWithCapacity(dynamicObjects.length);
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            String date = dynamicObject.getString("tsirm_intvroundentry.tsirm_intvgroupentry.intvdate");
            if (HRStringUtils.isBlank(date)){
                return;
            }
            dateList.add(date);
        });

        return dateList;
    }

    /**
     * Both bounds are inclusive and must be non-null strings that LocalDate.parse accepts, or
     * parsing throws. For "myresponsible" this filters the group interviewer path against the
     * current user.
     */
    private List<QFilter> commonQFilter(String type, String firstDate, String lastDay){
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("enable", "=", "1"));

        if (HRStringUtils.equals(type, "myarrange")){
            // 只查询安排人是我的面试安排
            qFilters.add(new QFilter("interviewarranger", "=", TSCRequestContext.getUserId()));
        }


        if (HRStringUtils.equals(type, "myresponsible")){
            // 只查询面试官是我的面试安排
            qFilters.add(new QFilter("tsirm_intvroundentry.tsirm_intvgroupentry.intver.fbasedataid", "=", TSCRequestContext.getUserId()));
        }

        HrStringBuilder tsirm_intvroundentry = new HrStringBuilder(new StringBuilder());
        tsirm_intvroundentry.multAppend("tsirm_intvroundentry", ".", "tsirm_intvgroupentry", ".", "intvdate");
        qFilters.add(new QFilter(tsirm_intvroundentry.toString(), ">=", LocalDate.parse(firstDate, DateFormatConstants.NORM_DATE_FORM)));
        qFilters.add(new QFilter(tsirm_intvroundentry.toString(), "<=", LocalDate.parse(lastDay, DateFormatConstants.NORM_DATE_FORM)));

        return qFilters;
    }

    /**
     * Collects ids of arrangements in which the given user is a group interviewer, with no enable
     * or date filter; the caller adds those. An empty result gives an empty list.
     */
    private List<Long> getArgIntvIdsOfIntver(long id){
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("tsirm_intvroundentry.tsirm_intvgroupentry.intver.fbasedataid", "=", id));
        DynamicObjectCollection intvColl = this.tsrbsArgIntvServiceHelper.queryOriginalCollection("id", qFilters.toArray(new QFilter[0]));
        List<Long> ids = new ArrayList<>(intvColl.size());
        for (DynamicObject dynamicObject : intvColl) {
            ids.add(dynamicObject.getLong("id"));
        }
        return ids;
    }

}
