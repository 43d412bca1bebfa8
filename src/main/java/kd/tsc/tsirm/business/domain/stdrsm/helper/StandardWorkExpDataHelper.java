/*
 * Reads and updates work experience records ("tsirm_stdworkexp") of a standard resume. It can
 * fetch the record flagged as the recent job, every record of a resume, or one record by id, and
 * it can write back a changed record.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历工作经历数据获取
 *
 */
public class StandardWorkExpDataHelper {

    /**
     * 工作经历表helper
     */
    private static HRBaseServiceHelper WORK_HELPER = new HRBaseServiceHelper("tsirm_stdworkexp");

    private StandardWorkExpDataHelper() {
    }

    public static DynamicObject queryRecentWorkExp(Long stdRsmId) {

        QFilter qFilter = new QFilter("stdrsm", QCP.equals, stdRsmId);
        // isrecwork "1" marks the recent job, and only four properties are selected.
        qFilter.and("isrecwork", QCP.equals, "1");
        String selectProperties = "companyname, positionname, isrecwork, city";
        DynamicObject stdWorkExpDo = WORK_HELPER.queryOne(selectProperties, qFilter);

        return stdWorkExpDo;
    }

    public static DynamicObject[] queryWorkExpByStdRsmId(Long stdRsmId) {

        QFilter qFilter = new QFilter("stdrsm", QCP.equals, stdRsmId);

        // A separate helper for the same entity is created on each call.
        HRBaseServiceHelper stdWorkExpServiceHelper = new HRBaseServiceHelper("tsirm_stdworkexp");

        return stdWorkExpServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 更新业务对象
     */
    public static void updateOne(DynamicObject stdWorkExp) {
        // The passed object is written back as is.
        WORK_HELPER.updateOne(stdWorkExp);
    }

    public static DynamicObject findStdWorkExp(Long workId) {
        QFilter qFilter = new QFilter("id", QCP.equals, workId);
        return WORK_HELPER.loadDynamicObject(qFilter);
    }

    public static boolean isExists(Long workId) {
        return WORK_HELPER.isExists(workId);
    }
}
