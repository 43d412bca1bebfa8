/*
 * Maps entry entity keys to the service that handles redundant fields for that entry. The
 * instances are built once when the class loads and are shared by every caller. getInstance is a
 * plain map lookup, so any key not registered here returns null.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tsirm.business.domain.stdrsm.enums.RedundancyEnum;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.redundancyimpl.IEduRedundancyService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.redundancyimpl.ILangAblRedundancyService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.redundancyimpl.IWorkRedundancyService;

public class RedundancyFactory {

    private static final Map<String, StdRsmRedundancyService> SERVICE = Maps.newHashMapWithExpectedSize(16);

    static {
        // Three of the four RedundancyEnum keys are registered: education, work and language
        // ability. The project entry key has no service, so getInstance returns null for it.
        SERVICE.put(RedundancyEnum.STD_RSM_EDU.getName(), new IEduRedundancyService());
        SERVICE.put(RedundancyEnum.STD_RSM_WORK.getName(), new IWorkRedundancyService());
        SERVICE.put(RedundancyEnum.STD_RSM_LANG_ABL.getName(), new ILangAblRedundancyService());
    }

    /**
     * 获取多余字段处理实例
     *
     * @param entryNumber 分录标识
     * @return kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService
     */
    public static StdRsmRedundancyService getInstance(String entryNumber) {
        return SERVICE.get(entryNumber);
    }

}
