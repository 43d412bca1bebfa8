/*
 * Reads application file records of the tsirm_appfilemdl entity through one shared service helper.
 * Records can be found by id, by a list of ids, or by resume id, and the class can also check a
 * record's status. Every lookup goes through the private query method. That method loads full
 * objects when no property list is given, and only the listed fields otherwise. Single-record
 * lookups return the first row, or null when nothing matches.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mhelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * description: appfile
 */
public class RsmAppFileHelper {

    /**
     * Shared helper taken from ServiceHelperCache and used by every query in this class.
     */
    private static final HRBaseServiceHelper APPFILEDAO = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfilemdl");

    /**
     * Throws so that the class can only be used through its static methods.
     */
    private RsmAppFileHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static DynamicObject queryOneById(long id) {
        // Passes an empty property list, so query loads the whole record rather than selected
        // fields.
        return queryOneById(id, "");
    }

    public static DynamicObject queryOneById(long id, String queryProp) {
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject[] appfiles = query(qFilter.toArray(), queryProp);
        // A null or empty result gives null; if several rows match, only the first is returned.
        if (null != appfiles && appfiles.length > 0) {
            return appfiles[0];
        }
        return null;
    }

    public static DynamicObject[] queryByIds(List<Long> ids) {
        return queryByIds(ids, "");
    }

    public static DynamicObject[] queryByIds(List<Long> ids, String queryProp) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return query(qFilter.toArray(), queryProp);
    }

    public static DynamicObject findAppFileByRsmId(Long rsmId) {
        String queryProp =
                "id,name,number,isbinddelyrec,phone,email,jobstatus,birthday,highesteduschool,highesteducation,"
                        + "appres,deliveryrec,applytime,resacqmthd,recruchnlnm,highestspecialty";
        // Matches records whose appres field equals rsmId, and loads only the sixteen fields
        // listed above.
        QFilter qFilter = new QFilter("appres", "=", rsmId);
        DynamicObject[] appFile = query(qFilter.toArray(), queryProp);
        return null != appFile && appFile.length > 0 ? appFile[0] : null;
    }

    private static DynamicObject[] query(QFilter[] qFilters, String queryProp) {
        // A null or empty queryProp selects the full-object load; any other value is passed as the
        // field list to query.
        if (HRStringUtils.isNotEmpty(queryProp)) {
            return APPFILEDAO.query(queryProp, qFilters);
        }
        return APPFILEDAO.loadDynamicObjectArray(qFilters);
    }

    public static boolean appFileIsInProcess(long appFileId) {
        // Loads only filestatus; a missing record returns false.
        DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId, "filestatus");
        if (appFileDy == null) {
            return false;
        }
        // True when the status is "A" or equals AppFileConstants.APP_FILE_STATUS_TBEMP, and false
        // for any other value, including null.
        return "A".equals(appFileDy.getString("filestatus"))
                || AppFileConstants.APP_FILE_STATUS_TBEMP.equals(appFileDy.getString("filestatus"));
    }

}
