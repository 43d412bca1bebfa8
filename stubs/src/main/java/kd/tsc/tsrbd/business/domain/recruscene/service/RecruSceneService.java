/* Stand-in for kd.tsc.tsrbd.business.domain.recruscene.service.RecruSceneService of tsrbd: the recruitment scenes (tsrbd_recruscene, with their "recruitmentcategory" choices). */
package kd.tsc.tsrbd.business.domain.recruscene.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class RecruSceneService {

    private RecruSceneService() {
    }

    public static DynamicObject[] getSceneByIds(List<Long> sceneIds) {
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_recruscene").loadDynamicObjectArray(sceneIds.toArray());
    }
}
