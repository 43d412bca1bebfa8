/* Stand-in for kd.tsc.tsrbd.business.domain.rule.helper.RuleConfigHelper of tsrbd: the automatic rule settings of an operation (tsrbd_ruleconfig rows: "number", "operatecode", "enable"). */
package kd.tsc.tsrbd.business.domain.rule.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class RuleConfigHelper {

    private RuleConfigHelper() {
    }

    /** The enabled settings of this operation. */
    public static DynamicObject[] getRuleConfig(String operateCode) {
        QFilter filter = new QFilter("operatecode", "=", operateCode).and("enable", "=", "1");
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_ruleconfig").query("", new QFilter[] {filter});
    }
}
