/*
 * Stand-in for kd.bos.org.utils.DynamicObjectUtils of Kingdee Cosmic platform: copies the fields of one
 * row onto another, leaving out the keys asked, as HRDynamicObjectUtils.copy does (entry rows copied as
 * new rows, without their ids).
 */
package kd.bos.org.utils;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class DynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        HRDynamicObjectUtils.copy(source, target, ignoreKeys);
    }
}
