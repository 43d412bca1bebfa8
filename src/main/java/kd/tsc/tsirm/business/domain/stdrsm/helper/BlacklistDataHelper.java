/*
 * Reads blacklist records of tsirm_blacklist, whose objid field holds standard resume ids.
 * loadSingle first resolves the given ids through the mid field of tsirm_stdrsm and returns one
 * blacklist row. getBlackListDys filters the blacklist directly by the given ids and returns a
 * list of ids.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 黑名单数据获取
 */
public class BlacklistDataHelper {
    private static HRBaseServiceHelper BLACKLIST_HELPER = new HRBaseServiceHelper("tsirm_blacklist");

    public static DynamicObject loadSingle(long objId) {
        return loadSingle(ImmutableList.of(objId));
    }

    /**
     * Takes the primary keys of the tsirm_stdrsm rows whose mid is in the list and finds blacklist
     * rows with any of those keys as objid. Sorting by modifytime descending makes the returned
     * row the most recently modified match.
     */
    public static DynamicObject loadSingle(List<Long> objList) {
        QFilter filter = new QFilter("mid", "in", objList);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
        DynamicObject[] dys = helper.query(new QFilter[]{filter});
        Set<Object> idSets = Arrays.stream(dys).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("objid", "in", idSets);
        DynamicObject[] blacklistDys = BLACKLIST_HELPER.query("objid,creator, createtime, modifier, modifytime, addsource, blareason",
                new QFilter[]{qFilter}, "modifytime desc");
        // When no blacklist row matches, the result is null rather than an empty object.
        return blacklistDys.length == 0 ? null : blacklistDys[0];
    }

    public static List<Long> getBlackListDys(List<Long> stdRsmIds) {
        QFilter filter = new QFilter("objid", "in", stdRsmIds);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_blacklist");
        DynamicObject[] dys = helper.query("objid", new QFilter[]{filter});
        List<Long> result = Lists.newArrayListWithExpectedSize(dys.length);
        // Each row toggles its id in the result. An id found in one row is kept, while an id found
        // in two rows is added and then removed, so only ids with an odd number of rows remain.
        Arrays.stream(dys).forEach(dy -> {
            long stdRsmId = dy.getLong("objid");
            if (result.contains(stdRsmId))
                result.remove(Long.valueOf(stdRsmId));
            else
                result.add(stdRsmId);
        });
        return result;
    }

    private BlacklistDataHelper() {
    }
}
