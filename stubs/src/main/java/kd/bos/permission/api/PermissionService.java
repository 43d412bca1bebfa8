/*
 * Stand-in for kd.bos.permission.api.PermissionService of Kingdee Cosmic platform: data rules of a
 * permission item. No data rule restricts the current user here.
 */
package kd.bos.permission.api;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class PermissionService {

    /** The filter of the data rules on the item: none (null). */
    public QFilter getDataRuleWithoutDim(long userId, String appId, String entityNumber, String permItemId,
            List<Long> orgIds) {
        return null;
    }
}
