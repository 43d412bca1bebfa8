/*
 * Loads a "tsirm_stdprjexp" project experience record by primary key through a shared helper.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StandardProjectExpDataHelper {
    /**
     * Created once at class load and shared by the lookup.
     */
    private static HRBaseServiceHelper PRJ_HELPER = new HRBaseServiceHelper("tsirm_stdprjexp");

    public static DynamicObject findStdPrjExp(final Long prjId) {
        QFilter qFilter = new QFilter( "id", QCP.equals, prjId);
        DynamicObject stdPrjExpDo = PRJ_HELPER.loadDynamicObject(qFilter);
        return stdPrjExpDo;
    }
}
