/*
 * Gives read access to the tsirm_appfiletask entity through one shared HRBaseServiceHelper,
 * reached via a holder-based singleton. getAppFileTask loads one full record that matches a
 * filter. getAppFileTasks runs a projection query that returns only the requested properties for
 * all matches.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppFileTaskHelper {
    private AppFileTaskHelper(){
    }
    public static class Instance{
        private static final AppFileTaskHelper APP_FILE_TASK = new AppFileTaskHelper();
    }
    public static AppFileTaskHelper getInstance(){
        return Instance.APP_FILE_TASK;
    }
    private static final HRBaseServiceHelper APPFILETASKSERVICEHELPER=new HRBaseServiceHelper("tsirm_appfiletask");
    public DynamicObject getAppFileTask(QFilter filter){
        return APPFILETASKSERVICEHELPER.loadDynamicObject(filter);
    }

    public DynamicObject[] getAppFileTasks(String selectProperties, QFilter[] filter){
        return APPFILETASKSERVICEHELPER.query(selectProperties,filter);
    }
}
