/*
 * Stand-in for kd.bos.servicehelper.basedata.BaseDataServiceHelper of Kingdee Cosmic platform: the filter
 * of the base data an org may use. Base data is not assigned per org here: every row passes.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return QFilter.isNotNull("id");
    }
}
