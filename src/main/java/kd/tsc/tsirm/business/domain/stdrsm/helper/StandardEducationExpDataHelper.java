/*
 * Static access to "tsirm_stdeduexp" education records of a standard resume through one shared
 * helper: a highest-education lookup, a list of records with an education value, load and update
 * by id, and an existence check.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StandardEducationExpDataHelper {
    /**
     * Created once at class load and shared by every method.
     */
    private static HRBaseServiceHelper EDU_HELPER = new HRBaseServiceHelper("tsirm_stdeduexp");

    private StandardEducationExpDataHelper() {
    }

    /**
     * Returns the single record flagged ishighestedu "1" for the resume, with only a few display
     * columns.
     */
    public static DynamicObject queryHighestEducationExp(final Long stdRsmId) {
        QFilter qFilter = new QFilter( "stdrsm", QCP.equals, stdRsmId);
        qFilter.and("ishighestedu", QCP.equals, "1");
        String selectProperties = "schoolname, education, specialtyname, othschname, ishighestedu";
        DynamicObject stdEduExpDo = EDU_HELPER.queryOne(selectProperties, qFilter);
        return stdEduExpDo;
    }

    public static DynamicObject[] queryHaveEducaiton(final Long stdRsmId) {
        String selectProperties = "id, ishighestedu, education, degree, schoolname, specialtycategory, specialtyname,"
                + " startdate, endingdate, createtime, stdrsm, educationform";
        QFilter qFilter = new QFilter( "stdrsm", QCP.equals, stdRsmId);
        // Leaves out records whose education value equals 0.
        qFilter.and("education", QCP.not_equals, 0L);
        return EDU_HELPER.query(selectProperties, new QFilter[]{qFilter});
    }

    public static void updateOne(DynamicObject stdEduexp) {
        EDU_HELPER.updateOne(stdEduexp);
    }

    /**
     * Loads the whole record by primary key, unlike the column-limited queries above.
     */
    public static DynamicObject findStdEduExp(final Long eduId) {
        QFilter qFilter = new QFilter( "id", QCP.equals, eduId);
        DynamicObject stdEduexp = EDU_HELPER.loadDynamicObject(qFilter);
        return stdEduexp;
    }

    public static boolean isExists(final Long eduId) {
        return EDU_HELPER.isExists(eduId);
    }
}
