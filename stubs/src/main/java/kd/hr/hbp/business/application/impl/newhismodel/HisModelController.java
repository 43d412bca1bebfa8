/*
 * Stand-in for kd.hr.hbp.business.application.impl.newhismodel.HisModelController of Kingdee HR platform:
 * keeps the versions of a history model (without time line) in the entity's own rows of the store.
 * The business object (bo) row has id = boid, iscurrentversion "1" and sourcevid = the id of its current
 * version; each version row has boid = the bo's id, sourcevid 0 and iscurrentversion "0", and is kept
 * when a newer version comes. A change saves the given rows as a new version and writes their values
 * onto the bo row (made when it is not there yet).
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.stubs.store.DataStore;

public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();
    private static final Set<String> BO_KEPT_FIELDS = new HashSet<>(Arrays.asList("id", "creator", "createtime"));

    private HisModelController() {
    }

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /** Saves each row of {@code param} as the new current version of its business object. */
    public void noLineTimeHisVersionChange(HisVersionParamBo param) {
        String entity = param.getEntityNumber();
        DynamicObject[] rows = param.getHisDyns() == null ? new DynamicObject[0] : param.getHisDyns();
        DataStore store = DataStore.get();
        Date now = new Date();
        for (DynamicObject row : rows) {
            long boId = boIdOf(param, row);
            DynamicObject version = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            HRDynamicObjectUtils.copy(row, version);
            long versionId = store.nextId();
            version.set("id", versionId);
            version.set("boid", boId);
            version.set("sourcevid", 0L);
            version.set("iscurrentversion", "0");
            version.set("createtime", now);
            store.save(entity, version);

            List<DynamicObject> found = store.selectByIds(entity, Collections.singletonList(boId));
            DynamicObject bo;
            if (found.isEmpty()) {
                bo = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                HRDynamicObjectUtils.copy(row, bo);
                if (bo.getDate("createtime") == null) {
                    bo.set("createtime", now);
                }
            } else {
                bo = found.get(0);
                HRDynamicObjectUtils.copy(row, bo, BO_KEPT_FIELDS);
            }
            bo.set("id", boId);
            bo.set("boid", boId);
            bo.set("sourcevid", versionId);
            bo.set("iscurrentversion", "1");
            store.save(entity, bo);
            row.set("boid", boId);
        }
    }

    private static long boIdOf(HisVersionParamBo param, DynamicObject row) {
        if (param.getMainBoId() != null && param.getMainBoId() != 0L) {
            return param.getMainBoId();
        }
        if (row.getLong("boid") != 0L) {
            return row.getLong("boid");
        }
        long id = DynamicObject.toLong(row.getPkValue());
        return id != 0L ? id : DataStore.get().nextId();
    }
}
