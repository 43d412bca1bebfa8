/* Stand-in for kd.sdk.tsc.tsirm.extpoint.advert.IAdvertService of SDK: extension point giving the advert values brought in from a position. */
package kd.sdk.tsc.tsirm.extpoint.advert;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAdvertService {

    Map<String, Object> autoBringinFromPosition(DynamicObject position);
}
