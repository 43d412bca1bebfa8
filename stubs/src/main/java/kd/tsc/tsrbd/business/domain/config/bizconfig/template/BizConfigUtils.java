/*
 * Stand-in for kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils of tsrbd: the business
 * configuration store. Each configuration is a tsrbd_bizconfig row: "number" (the configuration's key, e.g.
 * "tsrbd_adconfig", "aiconfigflex") and "data" (its values as a JSON object).
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class BizConfigUtils {

    /** The configuration row of this key, or null when it was never saved. */
    public DynamicObject queryBusinessData(String bizKey) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_bizconfig");
        return helper.queryOne("id,number,data", new QFilter[] {new QFilter("number", "=", bizKey)});
    }
}
