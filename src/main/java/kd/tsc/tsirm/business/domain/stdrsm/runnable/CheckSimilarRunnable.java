/*
 * Runs a similarity check for each given record in turn: it wraps the record in a one-item
 * collection keyed by its own entity name, adds the entry rows from each listed page whose source
 * id matches the record's sourcevid, and passes that map to a duplicate service built for the
 * given entry number.
 */
package kd.tsc.tsirm.business.domain.stdrsm.runnable;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;

public class CheckSimilarRunnable implements Runnable {

    private final DynamicObject[] dys;
    private final String entryNumber;
    private final List<String> duplicates;

    public CheckSimilarRunnable(DynamicObject[] dys, String entryNumber, List<String> duplicates) {
        this.duplicates = duplicates;
        this.entryNumber = entryNumber;
        this.dys = dys;
    }

    @Override
    public void run() {
        Arrays.stream(dys).forEach(dy -> {
            DynamicObjectType type = dy.getDynamicObjectType();
            DynamicObjectCollection rsmCollection = new DynamicObjectCollection(type, null);
            rsmCollection.add(dy);
            // A fresh map per record, so entry rows fetched for one record never reach the check
            // of another.
            Map<String, DynamicObjectCollection> params = Maps.newHashMapWithExpectedSize(2);
            params.put(type.getName(), rsmCollection);
            // Every page lookup below uses this value, so all entry rows fetched belong to the
            // same source record.
            long vid = dy.getLong("sourcevid");
            duplicates.forEach(pageNumber -> {
                DynamicObject[] subDys = StdRsmServiceHelper.getEntryDys(pageNumber, vid);
                // Pages with no rows for this sourcevid are left out of the map rather than added
                // as empty collections.
                if (subDys.length > 0) {
                    MainEntityType subType = EntityMetadataCache.getDataEntityType(pageNumber);
                    DynamicObjectCollection subCollection = new DynamicObjectCollection(subType, null);
                    subCollection.addAll(Arrays.asList(subDys));
                    params.put(pageNumber, subCollection);
                }
            });
            DuplicateService duplicateService = new IDuplicateService(entryNumber);
            duplicateService.doCheckSimilar(params);
        });
    }
}
