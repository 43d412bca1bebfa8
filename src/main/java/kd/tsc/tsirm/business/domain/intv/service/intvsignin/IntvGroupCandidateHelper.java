/*
 * Finds today's interview group rows for a candidate. A phone number is first resolved to
 * application file ids through IntvPhoneHelper. Those ids then filter tsirm_intvgroup rows by the
 * candidate entry id and by intvdate equal to the start of today, ordered by intvstarttime.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * @description 获取面试安排明细中的候选人信息（候选人，面试日期，面试地点，面试时间）
 */
public class IntvGroupCandidateHelper {
    /**
     * APPFILE_ID and GROUPCANDATE_FBASEDATAID_ID hold the same path: the application file id
     * inside the groupcandate entries.
     */
    public final static String APPFILE_ID = "groupcandate.fbasedataid_id";
    public final static String GROUPCANDATE_FBASEDATAID_ID = "groupcandate.fbasedataid_id";
    public final static String PROPERTIES = "intvdate,intvstarttime,interviewlocation,interviewroom,id,groupcandate";
    /**
     * 面试安排明细
     */
    public final static String GROUPCANDATE = "groupcandate";
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_intvgroup");

    /**
     * 根据手机号获取申请档案id
     *
     * @param phone
     * @return appFileIds
     */
    public List<Long> selectAppfileIdList(String phone) {
        IntvPhoneHelper intvPhoneHelper = new IntvPhoneHelper();
        List<Long> appFileIds = intvPhoneHelper.selectAppfileIdListByPhone(phone);

        return appFileIds;
    }

    public DynamicObject[] selectCandidate(List<Long> appFileIdList) {

        // A null or empty list returns null rather than an empty array, so callers must check for
        // null.
        if (CollectionUtils.isEmpty(appFileIdList)) {
            return null;
        }

        // intvdate is matched by equality, so this relies on IntvDateUtil.getStartDate producing
        // the same day-start value that the rows store.
        Date date = IntvDateUtil.getStartDate(new Date());

        QFilter qFilter = new QFilter(APPFILE_ID, QCP.in, appFileIdList).and(IntvMethodHelper.INTVDATE, QCP.equals, date);
        DynamicObject[] query = hrBaseServiceHelper.query(PROPERTIES, qFilter.toArray(), "intvstarttime");

        return query;
    }

    /**
     * 获取当天最早的面试安排中匹配的申请档案id，无匹配时返回0
     *
     * @param appFileIdList
     * @return appfile
     */
    public Long selectAppfileID(List<Long> appFileIdList) {

        if (CollectionUtils.isEmpty(appFileIdList)) {
            return null;
        }

        Date date = IntvDateUtil.getStartDate(new Date());
        QFilter qFilter = new QFilter(GROUPCANDATE_FBASEDATAID_ID, QCP.in, appFileIdList).and(IntvMethodHelper.INTVDATE, QCP.equals, date);
        DynamicObject[] query = hrBaseServiceHelper.query(PROPERTIES, qFilter.toArray(), "intvstarttime");

        // Only the earliest row of today (query[0] under the intvstarttime order) is inspected.
        // Among its candidate entries the last one whose id is in the input list wins, and 0 means
        // no match.
        Long appfile = 0L;
        if (query == null || query.length== 0 ) {
            return appfile;
        } else {
            DynamicObjectCollection groupcandate = query[0].getDynamicObjectCollection(GROUPCANDATE);
            for (int i = 0; i < groupcandate.size(); i++) {
                // The raw value is cast to Long, so the entry must hold a Long id.
                Long id = (Long) groupcandate.get(i).get("fbasedataid_id");
                for (Long appFileId : appFileIdList) {
                    if (id.equals(appFileId)) {
                        appfile = appFileId;
                    }
                }
            }
        }
        return appfile;
    }
}
