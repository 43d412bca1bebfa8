/*
 * Looks up per-entity resume weight calculators and resume integrity services by entity code,
 * using two static maps filled once when the class loads. Weight lookups return the registered
 * object directly. Service lookups also set the service's main entity code and its related entity
 * code list, taken from ResumeMapping, before returning it. Each key holds one shared instance, so
 * every caller asking for a given code gets the same service object, with its setters run again.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.integrity.factory;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.tsc.tsirm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.ResumeIntegrityService;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.ResumeWeight;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.resume.RsmIntegrityService;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.resume.StdRsmIntegrityService;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight.EducationalExp;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight.FriendsRelatives;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight.IResumeWeight;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight.LanguageAbility;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight.ProjectExp;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.weight.WorkExp;

/**
 * 简历完整度服务工厂
 */
public class IntegrityFactory {

    /**
     * Key: 实体编码
     * Value: 对应的简历权重计算
     * */
    private static final Map<String, ResumeWeight> RESUME_WEIGHT = Maps.newHashMapWithExpectedSize(16);


    /**
     * Key: entity code of the resume header; Value: the shared integrity service for that resume
     * type.
     */
    private static final Map<String, ResumeIntegrityService> RESUME_INTEGRITY_SERVICE = Maps.newHashMapWithExpectedSize(16);

    static {
        // 初始化不同简历权重服务
        RESUME_WEIGHT.put("tsirm_stdrsm", new IResumeWeight());
        RESUME_WEIGHT.put("tsirm_stdeduexp", new EducationalExp());
        RESUME_WEIGHT.put("tsirm_stdworkexp", new WorkExp());
        RESUME_WEIGHT.put("tsirm_stdprjexp", new ProjectExp());
        RESUME_WEIGHT.put("tsirm_stdlangabl", new LanguageAbility());
        RESUME_WEIGHT.put("tsirm_stdrelationwork", new FriendsRelatives());

        // 初始化不同简历完整度服务
        RESUME_INTEGRITY_SERVICE.put("tsirm_stdrsm", new StdRsmIntegrityService());
        RESUME_INTEGRITY_SERVICE.put("tsirm_rsm", new RsmIntegrityService());
    }

    /**
     * Returns null for any code other than the six registered above.
     */
    public static ResumeWeight getResumeWeight(String entryNumber){
        return RESUME_WEIGHT.get(entryNumber);
    }

    public static ResumeIntegrityService getResumeIntegrityService(String entryNumber){
        ResumeIntegrityService service = RESUME_INTEGRITY_SERVICE.get(entryNumber);
        // A code with no registered service gives null here, so this call throws
        // NullPointerException.
        service.setMainEntryNumber(entryNumber);
        List<String> entryNumberList = ResumeMapping.getRsmEntryNumbers(entryNumber);
        service.setEntryNumberList(entryNumberList);
        return service;
    }


}
