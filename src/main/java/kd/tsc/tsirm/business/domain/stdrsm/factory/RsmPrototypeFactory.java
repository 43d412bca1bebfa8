/*
 * Keeps one shared instance per resume model type and returns it cast to whichever interface the
 * caller asks for. The three getters read the same map and differ only in their type bound:
 * IPrototype, ResumeStatusService or ResumeService. The casts are unchecked, so a mismatch between
 * the requested type and the stored instance surfaces as a ClassCastException at the caller's
 * assignment.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.IPrototype;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeDao;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black.IBlackListService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black.IDeleteService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.prototype.AddStdRsmPrototype;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.prototype.UpdateStdRsmPrototype;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;

public class RsmPrototypeFactory {

    /**
     * 原型实例
     */
    private static final Map<ModelType, ResumeDao> PROTOTYPES = Maps.newHashMapWithExpectedSize(16);

    static {
        // Five model types are registered here; any other ModelType makes every getter return
        // null.
        PROTOTYPES.put(ModelType.MAIN_RSM_ADD, new AddStdRsmPrototype());
        PROTOTYPES.put(ModelType.MAIN_RSM_UPDATE, new UpdateStdRsmPrototype());
        PROTOTYPES.put(ModelType.MAIN_RSM_DELETE, new IDeleteService());
        PROTOTYPES.put(ModelType.MAIN_RSM_BLACK_LIST, new IBlackListService());
        PROTOTYPES.put(ModelType.MAIN_RSM_DEFAULT_SERVICE, new IResumeService());
    }

    /**
     * T is inferred from the caller's target type, and the erased cast here always succeeds.
     */
    public static <T extends IPrototype> T getInstance(ModelType modelType) {
        return (T) PROTOTYPES.get(modelType);
    }

    public static <T extends ResumeStatusService> T getResumeStatusService(ModelType modelType) {
        return (T) PROTOTYPES.get(modelType);
    }

    public static <T extends ResumeService> T getResumeService(ModelType modelType) {
        return (T) PROTOTYPES.get(modelType);
    }
    
}
