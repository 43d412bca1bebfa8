/*
 * Stand-in for kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper of tsrbd: the recruitment
 * system parameters, kept as the fields of the one tsrbd_syscfgparam row ("checkdup", "fileexp",
 * "checkyzjofintvcal", "taskradiogroup", "jumpmobilepage", ...). A parameter never set reads as its
 * default (switches off) or null.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class ConfigSysCfgParamHelper {

    private static final Map<String, Object> DEFAULTS = new HashMap<>(4);

    static {
        DEFAULTS.put("checkyzjofintvcal", Boolean.FALSE);
    }

    private ConfigSysCfgParamHelper() {
    }

    public static Object getTSRBDSystemParameter(String key) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_syscfgparam");
        DynamicObject[] rows = helper.query("", new QFilter[0]);
        Object value = rows.length == 0 ? null : rows[0].getValues().get(key);
        return value == null ? DEFAULTS.get(key) : value;
    }
}
