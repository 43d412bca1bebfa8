/*
 * Turns a resume into a new standard resume by filling the target object in place. Null fields
 * first get type defaults. Then each non-empty resume value for a field both entities share
 * overwrites them. Finally a fresh id, status "A" and a code-rule number are assigned. The same
 * object passed as stdRsmDy is returned.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.prototype;

import com.google.common.collect.Sets;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class AddStdRsmPrototype extends AbstractPrototype {
    public AddStdRsmPrototype() {
    }

    @Override
    public DynamicObject clone(DynamicObject rsmDy, DynamicObject stdRsmDy) {
        // Defaults go in before copying, so fields the resume leaves empty end up as 0 or ""
        // rather than null.
        setDyNullDefaultValue(stdRsmDy);
        Set<String> rsmFieldSet = rsmDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        Set<String> stdRsmFieldSet = stdRsmDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        // Only names present on both entity types are copied. For example, resume {id, name,
        // phone} and standard {id, name, talentpool} share {id, name}, and id is then skipped by
        // the ignore set.
        Sets.SetView<String> commRsmFields = Sets.intersection(stdRsmFieldSet, rsmFieldSet);
        Set<String> ignoreSet = this.getIgnoreSet();
        UnmodifiableIterator iterator = commRsmFields.iterator();

        while(iterator.hasNext()) {
            String fieldName = (String)iterator.next();
            if (!ignoreSet.contains(fieldName)) {
                Object obj = rsmDy.get(fieldName);
                if (!this.isEmpty(obj)) {
                    stdRsmDy.set(fieldName, obj);
                }
            }
        }

        String stdRsmEntryName = stdRsmDy.getDataEntityType().getName();
        // id and mid both get this one newly generated value for the target entity.
        Long stdRsmId = ORM.create().genLongId(stdRsmEntryName);
        stdRsmDy.set("id", stdRsmId);
        stdRsmDy.set("mid", stdRsmId);
        stdRsmDy.set("status", "A");
        // The number is requested last, so the code rule receives the object with all copied
        // values in place.
        String number = CodeRuleServiceHelper.getNumber(stdRsmEntryName, stdRsmDy, (String)null);
        stdRsmDy.set("number", number);
        return stdRsmDy;
    }

    /**
     * Only properties whose Java type is DynamicObject, Long, String or Integer get a default: 0L
     * for the first two, "" and 0 for the others. Properties of any other type stay null.
     */
    private static void setDyNullDefaultValue(DynamicObject dy) {
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        Iterator propertyIterator = properties.iterator();

        while(propertyIterator.hasNext()) {
            IDataEntityProperty property = (IDataEntityProperty)propertyIterator.next();
            Object obj = dy.get(property.getName());
            if (Objects.isNull(obj)) {
                String className = property.getPropertyType().getSimpleName();
                switch (className) {
                    case "DynamicObject":
                    case "Long":
                        dy.set(property.getName(), 0L);
                        break;
                    case "String":
                        dy.set(property.getName(), "");
                        break;
                    case "Integer":
                        dy.set(property.getName(), 0);
                }
            }
        }

    }
}
