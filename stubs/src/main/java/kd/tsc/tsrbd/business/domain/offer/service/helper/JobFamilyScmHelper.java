/* Stand-in for kd.tsc.tsrbd.business.domain.offer.service.helper.JobFamilyScmHelper of tsrbd: which job family schemes can be chosen. */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class JobFamilyScmHelper {

    private JobFamilyScmHelper() {
    }

    /** The enabled schemes; the scheme already chosen stays choosable. */
    public static QFilter getJobScmFilter(DynamicObject currentJobScm) {
        QFilter filter = new QFilter("enable", "=", "1");
        if (currentJobScm != null) {
            filter = filter.or(new QFilter("id", "=", currentJobScm.getPkValue()));
        }
        return filter;
    }
}
