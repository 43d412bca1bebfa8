package kd.tsc.tsirm.business.domain.intv.service.calendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 云之家会议与面试小组的关联记录（面试安排 argintv、轮次 round、小组 intvgroup、会议ID channel）
 */
public class ChannelRelationServiceHelper {

    private static final HRBaseServiceHelper CHANNEL_RELATION_HELPER = new HRBaseServiceHelper("tsirm_channelrelation");

    private static final String SELECT_PROPERTIES = "id,argintv,round,intvgroup,channel";

    private ChannelRelationServiceHelper() {
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return CHANNEL_RELATION_HELPER.generateEmptyDynamicObject();
    }

    public static void save(DynamicObject channelRelation) {
        CHANNEL_RELATION_HELPER.saveOne(channelRelation);
    }

    /**
     * 面试小组对应的会议关联
     *
     * @param group 面试小组
     * @return 会议关联，没有时为null
     */
    public static DynamicObject queryByGroup(DynamicObject group) {
        return CHANNEL_RELATION_HELPER.queryOne(SELECT_PROPERTIES, new QFilter("intvgroup", "=", group.getLong("id")));
    }

    /**
     * 面试安排下所有小组的会议关联
     *
     * @param argIntv 面试安排
     * @return 会议关联
     */
    public static DynamicObject[] queryByIntv(DynamicObject argIntv) {
        return CHANNEL_RELATION_HELPER.query(SELECT_PROPERTIES, new QFilter[]{new QFilter("argintv", "=", argIntv.getLong("id"))});
    }
}
