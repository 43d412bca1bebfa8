/*
 * Shared base for the prototypes that build a standard resume from a resume. It supplies the field
 * names never copied between them and the emptiness test that decides whether a source value is
 * worth copying.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.prototype;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.IPrototype;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public abstract class AbstractPrototype implements IPrototype {
    protected final Log logger = LogFactory.getLog(AbstractPrototype.class);

    /**
     * Returns a new mutable set on each call, so a caller can add names without affecting others.
     * The subclasses set id, number and the modify fields themselves after copying.
     */
    protected Set<String> getIgnoreSet() {
        Set<String> ignoreSet = Sets.newHashSetWithExpectedSize(16);
        ignoreSet.add("id");
        ignoreSet.add("number");
        ignoreSet.add("creator");
        ignoreSet.add("createtime");
        ignoreSet.add("modifytime");
        ignoreSet.add("modifier");
        return ignoreSet;
    }

    /**
     * Null, a reference with id 0, a zero Long or Integer, empty text, a zero-length array and an
     * empty collection or map all count as empty. Any other type, such as Boolean false or a Date,
     * is never empty and so is always copied.
     */
    protected boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id") == 0L;
        } else if (obj instanceof Long) {
            return (Long)obj == 0L;
        } else if (obj instanceof BigDecimal) {
            return obj.equals(new BigDecimal(Integer.MAX_VALUE));
        } else if (obj instanceof Integer) {
            return (Integer)obj == 0;
        } else if (obj instanceof CharSequence) {
            return ((CharSequence)obj).length() == 0;
        } else if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        } else if (obj instanceof Collection) {
            return ((Collection)obj).isEmpty();
        } else {
            return obj instanceof Map && ((Map)obj).isEmpty();
        }
    }
}
