/*
 * Scheduled task that ends expired top placement and urgent status on recruitment advert records.
 * execute runs the top check and then the urgent check. Each check reads its day-limit setting
 * from AdvertConfigHelper and queries adverts that are flagged and have a start time. It keeps
 * those whose start date plus the limit is no longer after today, clears their flag, user and
 * start time, and stamps the end time. It then notifies the former user and saves all changed
 * records in one update. Both checks share the helper and the date comparison but touch separate
 * fields.
 */
package kd.tsc.tsirm.business.domain.task;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;

/**
 * @Description 定时任务：根据表'招聘广告详细信息扩展表'字段：istop、topstarttime和isUrgent、urgentstarttime。检查置顶是否到期、急招是否到期，如果到期则自动取消置顶或急招，并且修改数据库相关业务数据，并发送一条消息通知招聘人员。
 */
public class AdvertTopAndUrgentLimitDateTask extends AbstractTask {

    /**
     * 取消置顶模板编号
     */
    private static final String AD_TOP_CANCEL_TEMPLATE_NUM = "Adtop_Auto_Cancel";

    /**
     * 取消急招模板编号
     */
    private static final String AD_URGENT_CANCEL_TEMPLATE_NUM = "Adturgent_Auto_Cancel";

    /**
     * 业务支撑对象
     */
    private static final HRBaseServiceHelper ADVERT_HELPER = new HRBaseServiceHelper("tsirm_advertdetailex");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //置顶广告判断
        topAdvert();
        //急招广告判断
        urgentAdvert();
    }

    /**
     * 取消到期的置顶广告
     */
    private void topAdvert() {
        // When the first item of the setting is true, the whole check is skipped; the second item
        // is the day limit.
        Tuple<Boolean, Integer> adTopDateNumConf = AdvertConfigHelper.getAdTopDateNumConf();
        if (adTopDateNumConf.item1) {
            return;
        }
        // 只获取需要的数据
        String selectProperties = "name,istop,topstarttime,topuser,topendtime";
        // 查询广告信息
        DynamicObject[] topDynamicObjects = ADVERT_HELPER.query(selectProperties, new QFilter[]{new QFilter("istop", "=", true), new QFilter("topstarttime", "!=", null)});
        if (null == topDynamicObjects || topDynamicObjects.length == 0) {
            return;
        }
        Integer topLimitDate = adTopDateNumConf.item2;
        List<DynamicObject> needCancelTopAdvertList = new ArrayList<>(topDynamicObjects.length);
        Arrays.stream(topDynamicObjects).forEach(topAdvert -> {
            Date topStartTime = topAdvert.getDate("topstarttime");
            // True means the limit has not yet passed, so the advert is kept as it is.
            boolean cancelAdTop = plusDateAfterNow(topStartTime, topLimitDate);
            if (cancelAdTop) {
                return;
            }
            needCancelTopAdvertList.add(topAdvert);
        });
        if (needCancelTopAdvertList.isEmpty()) {
            return;
        }
        // 更新数据
        // 发送消息
        String title = ResManager.loadKDString("招聘广告自动取消置顶，请您及时关注。", "AdvertTopAndUrgentLimitDateTask_0", "tsc-tsirm-business");
        Date now = new Date();
        // The receiver id is read before topuser is cleared, since clearing it removes the user
        // reference.
        needCancelTopAdvertList.forEach(advert -> {
            advert.set("istop", false);
            long receiverId = advert.getLong("topuser.id");
            advert.set("topuser", null);
            advert.set("topstarttime", null);
            advert.set("topendtime", now);
            // An advert with no top user (id 0) is still cancelled and saved, but nobody is
            // notified.
            if (0L == receiverId) {
                return;
            }
            String advertName = advert.getString("name");
            AdvertBizService.getInstance().sendTopOrUrgentEndMessage(advert.getLong("id"), title, AD_TOP_CANCEL_TEMPLATE_NUM, receiverId, advertName);
        });
        // All changes are written in one batch after the messages are sent, so notifications go
        // out before the save.
        ADVERT_HELPER.update(needCancelTopAdvertList.toArray(new DynamicObject[0]));
    }

    /**
     * 取消到期的急招广告
     */
    private void urgentAdvert() {
        // Same flow as topAdvert, applied to the urgent fields and the urgent day-limit setting.
        Tuple<Boolean, Integer> adTopDateNumConf = AdvertConfigHelper.getAdUrgentDateNumConf();
        if (adTopDateNumConf.item1) {
            return;
        }
        // 只获取需要的数据
        String selectProperties = "name,isurgent,urgentstarttime,urgentuser,urgentendtime";
        // 查询广告信息
        DynamicObject[] urgentDynamicObjects = ADVERT_HELPER.query(selectProperties, new QFilter[]{new QFilter("isurgent", "=", true), new QFilter("urgentstarttime", "!=", null)});
        if (null == urgentDynamicObjects || urgentDynamicObjects.length == 0) {
            return;
        }
        Integer urgentLimitDate = adTopDateNumConf.item2;
        List<DynamicObject> needCancelUrgentAdvertList = new ArrayList<>(urgentDynamicObjects.length);
        Arrays.stream(urgentDynamicObjects).forEach(urgentAdvert -> {
            Date urgentStartTime = urgentAdvert.getDate("urgentstarttime");
            boolean cancelAdUrgent = plusDateAfterNow(urgentStartTime, urgentLimitDate);
            if (cancelAdUrgent) {
                return;
            }
            needCancelUrgentAdvertList.add(urgentAdvert);
        });
        if (needCancelUrgentAdvertList.isEmpty()) {
            return;
        }
        // 更新数据
        // 发送消息
        Date now = new Date();
        String title = ResManager.loadKDString("招聘广告自动取消急招，请您及时关注。", "AdvertTopAndUrgentLimitDateTask_2", "tsc-tsirm-business");
        needCancelUrgentAdvertList.forEach(advert -> {
            advert.set("isurgent", false);
            // Read before urgentuser is cleared on the next line.
            long receiverId = advert.getLong("urgentuser.id");
            advert.set("urgentuser", null);
            advert.set("urgentstarttime", null);
            advert.set("urgentendtime", now);
            // The advert is still cancelled and saved without a message when no urgent user is
            // set.
            if (0L == receiverId) {
                return;
            }
            String advertName = advert.getString("name");
            AdvertBizService.getInstance().sendTopOrUrgentEndMessage(advert.getLong("id"), title, AD_URGENT_CANCEL_TEMPLATE_NUM, receiverId, advertName);
        });
        ADVERT_HELPER.update(needCancelUrgentAdvertList.toArray(new DynamicObject[0]));
    }

    /**
     * Compares calendar dates in the system time zone and ignores the time of day. Example: a
     * start on the 1st with a limit of 3 gives the 4th. On the 3rd that date is after today, so
     * the advert stays; from the 4th on it is not, and the advert is cancelled.
     */
    private boolean plusDateAfterNow(Date startTime, Integer limitDateNum) {
        LocalDate topStartTimeLocalDate = startTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return topStartTimeLocalDate.plusDays(limitDateNum).isAfter(LocalDate.now());
    }
}
