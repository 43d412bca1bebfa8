/*
 * Resolves the detail service and the page entry key for a standard-resume entity or one of its
 * entries. The caller may pass either a registered entity key or an alias that ResumeMapping
 * translates into one. Both lookups try the key directly first and consult the mapping only on a
 * miss. The private constructor leaves the static methods as the only way in.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmDetailService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail.EduExpService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail.IStdRsmService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail.LangExpService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail.PosOrgRelService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail.PrjExpService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail.RelationExpService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail.WorkExpService;

public class ResumeDetailFactory {

    /**
     * Holds one shared service instance per entity key. Because getInstance sets the entry number
     * on that instance, every caller works with the same object.
     */
    private static final Map<String, StdRsmDetailService> SERVICE = Maps.newHashMapWithExpectedSize(16);
    private static final Map<String, String> MAPPING = Maps.newHashMapWithExpectedSize(16);

    static {
        SERVICE.put("tsirm_stdrsm", new IStdRsmService());
        SERVICE.put("tsirm_stdeduexp", new EduExpService());
        SERVICE.put("tsirm_stdworkexp", new WorkExpService());
        SERVICE.put("tsirm_stdprjexp", new PrjExpService());
        SERVICE.put("tsirm_stdlangabl", new LangExpService());
        SERVICE.put("tsirm_stdrelationwork", new RelationExpService());
        SERVICE.put("tsirm_stdposorgrel", new PosOrgRelService());

        // The main resume entity maps to a single space rather than an entry name, unlike the
        // entry entities below it.
        MAPPING.put("tsirm_stdrsm", " ");
        MAPPING.put("tsirm_stdeduexp", "eduentry");
        MAPPING.put("tsirm_stdworkexp", "workentry");
        MAPPING.put("tsirm_stdprjexp", "prjentry");
        MAPPING.put("tsirm_stdlangabl", "stdlangablentry");
        MAPPING.put("tsirm_stdrelationwork", "stdrelationentry");
        MAPPING.put("tsirm_stdposorgrel", "posorgrelentry");
    }

    public static StdRsmDetailService getInstance(String entryNumber) {
        StdRsmDetailService service = SERVICE.get(entryNumber);
        // On a miss the argument is treated as an alias. The translated key is then used both for
        // the second lookup and for setEntryNumber.
        if (null == service) {
            Map<String, String> mapping = ResumeMapping.getResumeMapping();
            entryNumber = mapping.get(entryNumber);
            service = SERVICE.get(entryNumber);
        }
        // The service receives the resolved entity key, not the alias the caller passed in.
        service.setEntryNumber(entryNumber);
        return service;
    }

    public static String getPageKey(String entryNumber) {
        String key = MAPPING.get(entryNumber);
        // Same fallback as getInstance: an unknown key is translated through ResumeMapping and
        // looked up again.
        if (null == key) {
            Map<String, String> mapping = ResumeMapping.getResumeMapping();
            String number = mapping.get(entryNumber);
            key = MAPPING.get(number);
        }
        // An empty key is returned as null, so callers need to check for null only.
        return HRStringUtils.isEmpty(key) ? null : key;
    }

    private ResumeDetailFactory() {
        // 阻止外部实例化
    }
}
