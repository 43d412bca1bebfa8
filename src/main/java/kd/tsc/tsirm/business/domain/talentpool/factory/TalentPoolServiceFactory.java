/*
 * Registry that maps a drag operation type to the service instance that handles it. The map is
 * filled once in the static initializer, and the same instance is returned on every lookup.
 */
package kd.tsc.tsirm.business.domain.talentpool.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tsirm.business.domain.talentpool.enums.TalentPoolOpEnum;
import kd.tsc.tsirm.business.domain.talentpool.modal.IReserveService;
import kd.tsc.tsirm.business.domain.talentpool.modal.ReserveService;

/**
 * @Description: 人才库拖拽服务工厂
 */
public class TalentPoolServiceFactory {
    private static final Map<TalentPoolOpEnum, ReserveService> SERVICE = Maps.newHashMapWithExpectedSize(16);

    static {
        SERVICE.put(TalentPoolOpEnum.RESERVE, new IReserveService());
    }

    /**
     * The unchecked cast lets the caller choose the return type. Any operation not put into the
     * map returns null, and a mismatched target type fails with ClassCastException at the caller's
     * assignment.
     */
    public static <T extends ReserveService> T getReserveService(TalentPoolOpEnum opEnum) {
        return (T) SERVICE.get(opEnum);
    }
}
