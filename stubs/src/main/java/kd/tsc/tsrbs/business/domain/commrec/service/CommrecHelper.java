/*
 * Stand-in for kd.tsc.tsrbs.business.domain.commrec.service.CommrecHelper of tsrbs: communication records
 * (tsrbs_commrec) about candidates. When one candidate's standard resume is merged into another's, the
 * records' source entry rows (commsrcentry) naming the merged resume are moved to the resume it merged into.
 */
package kd.tsc.tsrbs.business.domain.commrec.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class CommrecHelper {

    private static final String ENTITY = "tsrbs_commrec";

    private CommrecHelper() {
    }

    public static void updateCommsrcentry(DynamicObject mergeFrom, DynamicObject mergeTo) {
        long fromId = mergeFrom.getLong("id");
        long toId = mergeTo.getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        DynamicObject[] records = helper.loadDynamicObjectArray(new QFilter[] {new QFilter("commsrcentry.stdrsm", "=", fromId)});
        for (DynamicObject record : records) {
            for (DynamicObject entry : record.getDynamicObjectCollection("commsrcentry")) {
                if (entry.getLong("stdrsm.id") == fromId) {
                    entry.set("stdrsm", toId);
                }
            }
        }
        helper.update(records);
    }
}
