/*
 * Creates and reads follow-up (trace) records attached to standard resumes, all through one shared
 * service for the trace record entity. The static methods save a record stamped with the current
 * user and time, build filters by one resume id or a list of ids, and run queries or counts with
 * those filters. The instance methods add a lookback window on creation time and can widen a
 * resume's filter to the resumes merged with it.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

public class TraceRecordHelper {

    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_tracerecord");
    private static TraceRecordHelper traceRecordHelper = new TraceRecordHelper();

    private TraceRecordHelper(){}

    public static TraceRecordHelper getInstance(){
        return traceRecordHelper;
    }

    /**
     * The new record gets a fresh long id, the resume id, the current time as track time and the
     * current user as tracker, then is saved at once.
     */
    public static void SaveTraceRecord(Long stdRsmId){
        DynamicObject dynamicObject = BaseHelper.createDynamicObject("tsirm_tracerecord");
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        long currentUserId = RequestContext.get().getCurrUserId();
        dynamicObject.set("id", ID.genLongId());
        dynamicObject.set("stdrsm",stdRsmId);
        dynamicObject.set("tracktime",updateDate);
        dynamicObject.set("trackper",currentUserId);
        hrBaseServiceHelper.saveOne(dynamicObject);
    }

    public static List<DynamicObject> queryTraceRecord(String queryfields,QFilter filters,String orderBys){
        // A null field list falls back to "id" only. filters must not be null because toArray is
        // called on it.
        queryfields = queryfields==null?"id":queryfields;
        List<DynamicObject> transferedList = new ArrayList<>();
        Arrays.stream(hrBaseServiceHelper.query(queryfields,filters.toArray(),orderBys)).forEach(arr->transferedList.add(arr));
        return transferedList;
    }

    public static int queryTraceRecordCount(QFilter filters){
        return hrBaseServiceHelper.count("tsirm_tracerecord",filters.toArray());
    }

    public static String getSelectProperties(){
        return String.join(",","tracktime","trackper","mid","jobstatus","description");
    }

    public static List<DynamicObject> queryTraceRecordByStdrsmId(Long stdrsmId){
        return queryTraceRecord(getSelectProperties(),getQFilterByStdrsmId(stdrsmId,null),null);
    }

    /**
     * When a list is given, it wins and the single id is ignored; pass null for the list to filter
     * by one id.
     */
    public static QFilter getQFilterByStdrsmId(Long stdrsmId,List<Long> stdrsmIdList){
        if(stdrsmIdList==null){
            return new QFilter("stdrsm", "=", stdrsmId);
        }else{
            return new QFilter("stdrsm","in",stdrsmIdList);
        }
    }

    public int queryTraceRecordCount(int month, QFilter qFilter,Date nowDate) {
        // The filter is copied so the caller's filter is not changed by the added condition. For
        // example, month -3 counts records created on or after three months before nowDate.
        QFilter newQFilter = qFilter.copy();
        Date monthDate = HRDateTimeUtils.addMonth(nowDate, month);
        newQFilter.and(new QFilter("createtime",">=",monthDate));
        return queryTraceRecordCount(newQFilter);
    }

    public QFilter getNewQFilter(Long stdrsmId, boolean switchBtn) {
        QFilter qFilter = getQFilterByStdrsmId(stdrsmId, null);
        if(switchBtn){
            // With the switch on, the filter covers the merged resume ids plus the resume itself
            // instead of just the one id.
            List<Long> list = StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(stdrsmId));
            list.add(stdrsmId);
            qFilter = new QFilter("stdrsm","in",list);
        }
        return qFilter;
    }
}
