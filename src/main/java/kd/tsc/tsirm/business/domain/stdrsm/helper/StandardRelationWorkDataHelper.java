/*
 * Loads and updates "tsirm_stdrelationwork" records by primary key through one shared helper.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StandardRelationWorkDataHelper {
    /**
     * Created once at class load and shared by both methods.
     */
    private static HRBaseServiceHelper RELATION_HELPER = new HRBaseServiceHelper(
        "tsirm_stdrelationwork");

    private StandardRelationWorkDataHelper() {
    }

    public static void updateOne(DynamicObject stdRelationWork) {
        RELATION_HELPER.updateOne(stdRelationWork);
    }

    public static DynamicObject findStdRelationWork(final Long relationId) {
        // Loads the whole record whose id equals relationId.
        QFilter qFilter = new QFilter("id", QCP.equals, relationId);
        DynamicObject stdRelationWork = RELATION_HELPER.loadDynamicObject(qFilter);
        return stdRelationWork;
    }
}
