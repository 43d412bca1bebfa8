/*
 * Returns the position name of one application file from tsirm_appfile.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 *  @description 获取面试岗位
 */
public class IntvPositionHelper {
    public final static String POSITION_NAME = "position.name";
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_appfile");

    public String selectIntvPositionById(Long appfile) {
        QFilter filter = new QFilter("tsirm_appfile.id", QCP.equals, appfile);
        DynamicObject[] query = hrBaseServiceHelper.query("position", filter.toArray());
        // Requires the file to exist with a named position, since the first row's position.name is
        // read and converted with toString.
        String position = query[0].get(POSITION_NAME).toString();
        return position;
    }

}
