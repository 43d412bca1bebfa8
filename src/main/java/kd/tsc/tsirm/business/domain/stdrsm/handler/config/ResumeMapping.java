/*
 * Holds fixed lookups between resume and standard-resume entities: a static map from two main
 * entity names to their entry entity names, plus helpers that ask ResumeMetadataService for field
 * mappings and entry names.
 */
package kd.tsc.tsirm.business.domain.stdrsm.handler.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;

/**
 * @description: 简历与标准简历的分录映射关系
 */
public class ResumeMapping {

    private ResumeMapping() {
    }

    /**
     * 标准简历对应的简历分录
     */
    private static final Map<String, List<String>> RESUME_ENTRY = Maps.newHashMapWithExpectedSize(16);

    static {
        final List<String> resumeEntryList = Lists.newArrayList("tsirm_srrsmworkexp", "tsirm_srrsmeduexp",
                "tsirm_srrsmprjexp", "tsirm_srrsmlangabl", "tsirm_srrsmworkrela", "tsirm_srrsmposorgrel");
        final List<String> stdRsmEntryList = Lists.newArrayList("tsirm_stdworkexp", "tsirm_stdeduexp",
                "tsirm_stdprjexp", "tsirm_stdlangabl", "tsirm_stdrelationwork", "tsirm_stdposorgrel");
        RESUME_ENTRY.put("tsirm_stdrsm", stdRsmEntryList);
        RESUME_ENTRY.put("tsirm_rsm", resumeEntryList);
    }

    /**
     * 获得标准简历与投递简历的字段映射关系
     */
    public static Map<String, String> getResumeMapping() {
        final Map<String, String> entryKeyMap = ResumeMetadataService.getEntryKeyMap("tsirm_srrsm", "tsirm_stdrsm");
        // Adds the pair for the main entities on top of the entry-level pairs from the metadata
        // service.
        entryKeyMap.put("tsirm_srrsm", "tsirm_stdrsm");
        return entryKeyMap;
    }


    /**
     * 获取简历分录的行标识
     */
    public static Set<String> getStdRsmEntryNumbers() {
        ResumeMetadataService.getAllEntry("tsirm_stdrsm", "4");
        // Copying into a HashSet drops repeated entry names.
        return new HashSet<>(ResumeMetadataService.getAllEntry("tsirm_stdrsm", "4"));
    }

    /**
     * Returns null for any key other than tsirm_stdrsm and tsirm_rsm.
     */
    public static List<String> getRsmEntryNumbers(String entryNumber) {
        return RESUME_ENTRY.get(entryNumber);
    }

}
