/*
 * Builds a new standard resume that merges a resume into an existing standard resume. A fresh
 * object of the same entity type is passed, with the existing one and the ignore set, to
 * HRDynamicObjectUtils.copy. Shared fields take the resume value when non-empty and the existing
 * value otherwise. Fields only the standard resume has are carried over. The result gets a new id,
 * the old number, and the current date and user as modify data.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.prototype;

import com.google.common.collect.Sets;
import com.google.common.collect.UnmodifiableIterator;

import java.time.LocalDate;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class UpdateStdRsmPrototype extends AbstractPrototype {
    public UpdateStdRsmPrototype() {
    }

    @Override
    public DynamicObject clone(DynamicObject rsmDy, DynamicObject stdRsmDy) {
        IDataEntityType dataEntityType = stdRsmDy.getDataEntityType();
        String entryTypeName = dataEntityType.getName();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryTypeName);
        // Created from the cached metadata for the same entity name, so the result is a separate
        // object from stdRsmDy.
        DynamicObject stdRsm = new DynamicObject(entityType);
        Set<String> ignoreSet = this.getIgnoreSet();
        HRDynamicObjectUtils.copy(stdRsmDy, stdRsm, ignoreSet, true);
        Set<String> rsmFieldSet = rsmDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        Set<String> stdRsmFieldSet = stdRsmDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        Sets.SetView<String> commRsmFields = Sets.intersection(stdRsmFieldSet, rsmFieldSet);
        // Generated up front but set only after both copy loops, so it wins over any id that
        // copying might write.
        Long stdRsmId = ORM.create().genLongId(stdRsmDy.getDataEntityType().getName());
        UnmodifiableIterator iterator = commRsmFields.iterator();

        // Walks the shared fields, skipping ignored names. Once they run out, it copies the
        // standard-only fields, sets the fixed fields and returns.
        while(true) {
            while(true) {
                String fieldName;
                do {
                    if (!iterator.hasNext()) {
                        // Fields on the standard resume but not on the resume. For example,
                        // standard {id, name, talentpool, phone} against resume {id, name} gives
                        // {talentpool, phone}; phone is copied from stdRsmDy and talentpool is
                        // not.
                        Sets.SetView<String> stdPrivateFields = Sets.difference(stdRsmFieldSet, commRsmFields);
                        iterator = stdPrivateFields.iterator();

                        while(iterator.hasNext()) {
                            String privateField = (String)iterator.next();
                            if (!"talentpool".equals(privateField)) {
                                stdRsm.set(privateField, stdRsmDy.get(privateField));
                            }
                        }

                        stdRsm.set("id", stdRsmId);
                        stdRsm.set("number", stdRsmDy.get("number"));
                        // Built from today's LocalDate rather than the current instant.
                        stdRsm.set("modifytime", HRDateTimeUtils.localDate2Date(LocalDate.now()));
                        stdRsm.set("modifier", RequestContext.get().getCurrUserId());
                        return stdRsm;
                    }

                    fieldName = (String)iterator.next();
                } while(ignoreSet.contains(fieldName));

                Object obj = rsmDy.get(fieldName);
                // When the resume value is empty by isEmpty rules, the existing standard value is
                // kept. For example, a resume phone of "" leaves the stored phone unchanged.
                if (this.isEmpty(obj)) {
                    stdRsm.set(fieldName, stdRsmDy.get(fieldName));
                } else {
                    stdRsm.set(fieldName, obj);
                }
            }
        }
    }
}
