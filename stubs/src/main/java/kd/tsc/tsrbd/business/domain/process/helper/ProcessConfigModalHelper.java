/*
 * Stand-in for kd.tsc.tsrbd.business.domain.process.helper.ProcessConfigModalHelper of tsrbd: the per-stage
 * settings of a recruitment process. Field settings are tsrbd_procfieldcfg rows, operation settings
 * tsrbd_procopcfg rows, both with "proc", "stage" and "category" (the recruitment category id); a field
 * setting has "field" (with "ctrlkey") and "isdisplay", an operation setting "operate" (with "ctrlkey")
 * and "islistdisplay".
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class ProcessConfigModalHelper {

    private ProcessConfigModalHelper() {
    }

    public static DynamicObject[] getFieldConfig(long procId, long stageId, long categoryId) {
        return load("tsrbd_procfieldcfg", procId, stageId, categoryId);
    }

    public static DynamicObject[] getOperateConfig(long procId, long stageId, long categoryId) {
        return load("tsrbd_procopcfg", procId, stageId, categoryId);
    }

    private static DynamicObject[] load(String entity, long procId, long stageId, long categoryId) {
        QFilter filter = new QFilter("proc.id", "=", procId).and("stage.id", "=", stageId)
                .and("category.id", "=", categoryId);
        return ServiceHelperCache.getHrBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[] {filter});
    }
}
