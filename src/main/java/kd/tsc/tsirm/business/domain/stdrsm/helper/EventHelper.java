/*
 * Creates and looks up event records. getHisEvent builds a new tsirm_eventtpl object from entity
 * metadata, fills in fixed codes, saves it and returns it. queryBoEvent loads the business-event
 * relation row for a business object in a given status.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 事件帮助类
 *
 */
public class EventHelper {

    /**
     * 默认从事件模板新建（初始化赋值）
     */
    private static final HRBaseServiceHelper EVENT_HELPER = new HRBaseServiceHelper("tsirm_eventtpl");
    private static final HRBaseServiceHelper BUS_EVENT_HELPER = new HRBaseServiceHelper("tsirm_busieventreltpl");

    private EventHelper() {
    }

    public static DynamicObject getHisEvent(Long stdRsmId) {
        DynamicObjectType eventType = EntityMetadataCache.getDataEntityType("tsirm_eventtpl");
        DynamicObject event = new DynamicObject(eventType);
        event.set("eventtype", "1");
        // 执行方式为自动
        event.set("executeway", "1");
        // 状态为启用
        event.set("status", "1");
        //批量类型为否
        event.set("eventbatchtype", "1");

        // Because the event is saved here, the caller gets back an object that is already stored.
        EVENT_HELPER.save(new DynamicObject[]{event});
        return event;
    }

    public static DynamicObject queryBoEvent(Long sourceBo, String status) {

        QFilter filter = new QFilter("boid", "=", sourceBo);
        filter.and("status", "=", status);

        // Both boid and status must match, and loadDynamicObject returns a single object rather
        // than an array.
        return BUS_EVENT_HELPER.loadDynamicObject(new QFilter[]{filter});
    }
}
