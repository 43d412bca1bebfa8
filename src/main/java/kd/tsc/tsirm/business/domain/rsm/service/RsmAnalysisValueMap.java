/*
 * Turns the text labels that resume analysis yields for candidate attributes into the numeric Long
 * codes stored for a matched candidate, one lookup map per attribute. Keys come from
 * RsmAnalysisKDString and values are fixed codes. Several labels can share one code, so variant
 * wordings resolve to the same value. The getter methods build a new ImmutableMap on every call,
 * while FAMILIARITY_MAP is built once when the class loads. Guava's builder fails at build() on a
 * duplicate key or a null key or value, so every label within one map must be non-null and
 * distinct.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.tsc.tsirm.common.constants.rsm.RsmAnalysisKDString;

/**
 * 简历分析匹配候选人属性存储
 * */
public class RsmAnalysisValueMap {
    /**
     * Only static members are used, so the private constructor blocks instantiation.
     */
    private RsmAnalysisValueMap(){}

    /**
     * 性别
     * */
    public static Map<String, Long> getGenderMap() {
        // Four gender labels map to codes 1010 through 1040 in steps of 10; a label not listed
        // gives null from get().
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.genderM(), 1010L)
                .put(RsmAnalysisKDString.genderW(), 1020L)
                .put(RsmAnalysisKDString.genderN(), 1030L)
                .put(RsmAnalysisKDString.genderO(), 1040L)
                .build();
    }

    /**
     * 政治面貌
     * */
    public static Map<String, Long> getPoliticsMap() {
        // Both pol1140 and pol1140S map to 1140, so either wording of that label yields the same
        // code.
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.pol1010(), 1010L)
                .put(RsmAnalysisKDString.pol1020(), 1020L)
                .put(RsmAnalysisKDString.pol1030(), 1030L)
                .put(RsmAnalysisKDString.pol1040(), 1040L)
                .put(RsmAnalysisKDString.pol1050(), 1050L)
                .put(RsmAnalysisKDString.pol1060(), 1060L)
                .put(RsmAnalysisKDString.pol1070(), 1070L)
                .put(RsmAnalysisKDString.pol1080(), 1080L)
                .put(RsmAnalysisKDString.pol1090(), 1090L)
                .put(RsmAnalysisKDString.pol1100(), 1100L)
                .put(RsmAnalysisKDString.pol1110(), 1110L)
                .put(RsmAnalysisKDString.pol1120(), 1120L)
                .put(RsmAnalysisKDString.pol1130(), 1130L)
                .put(RsmAnalysisKDString.pol1140(), 1140L)
                .put(RsmAnalysisKDString.pol1140S(), 1140L)
                .build();
    }

    /**
     * 在职状态
     * */
    public static Map<String, Long> getJobStatusMap() {
        // jobStatusOff and jobStatusFind share 1030, while jobStatusOn maps to 1070, so the codes
        // do not follow key order.
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.jobStatusOn(), 1070L)
                .put(RsmAnalysisKDString.jobStatusOff(), 1030L)
                .put(RsmAnalysisKDString.jobStatusFind(), 1030L)
                .build();
    }

    /**
     * 婚姻状况
     * */
    public static Map<String, Long> getMarryStatusMap() {
        // Only three labels are recognised here; any other text has no entry.
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.unMarried(), 1010L)
                .put(RsmAnalysisKDString.married(), 1020L)
                .put(RsmAnalysisKDString.divorce(), 1030L)
                .build();
    }

    /**
     * 是否怀孕
     * */
    public static Map<String, Long> getPregnantStatus() {
        // Two labels only, coded 1010 and 1020.
        return ImmutableMap.<String,Long>builder()
                .put(RsmAnalysisKDString.notPregnant(),1010L)
                .put(RsmAnalysisKDString.pregnant(),1020L)
                .build();
    }

    /**
     * 学历
     * */
    public static Map<String, Long> getEducationMap() {
        // Codes do not follow the method suffixes. The literal "MBA" and edu1020 both give 1020,
        // and edu1050 and edu1060 both give 1060. edu1070 gives 1050, and from edu1080 on each
        // label gives the code one step below its suffix (edu1080 gives 1070, edu1100 and edu1100S
        // give 1090).
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.edu1010(), 1010L)
                .put("MBA", 1020L)
                .put(RsmAnalysisKDString.edu1020(), 1020L)
                .put(RsmAnalysisKDString.edu1030(), 1030L)
                .put(RsmAnalysisKDString.edu1040(), 1040L)
                .put(RsmAnalysisKDString.edu1050(), 1060L)
                .put(RsmAnalysisKDString.edu1060(), 1060L)
                .put(RsmAnalysisKDString.edu1070(), 1050L)
                .put(RsmAnalysisKDString.edu1080(), 1070L)
                .put(RsmAnalysisKDString.edu1090(), 1080L)
                .put(RsmAnalysisKDString.edu1100(), 1090L)
                .put(RsmAnalysisKDString.edu1100S(), 1090L)
                .build();
    }

    /**
     * 后台学习形式
     * */
    public static Map<String, Long> getEduFormMap() {
        // Two study-form labels, coded 1010 and 1020.
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.eduForm1010(),1010L)
                .put(RsmAnalysisKDString.eduForm1020(),1020L)
                .build();
    }

    /**
     * 最近工作公司性质
     * */
    public static Map<String, Long> getCompanyNatureMap() {
        // Only four labels are mapped, with codes 1010, 1030, 1040 and 1070; 1020, 1050 and 1060
        // have no label here.
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.companyNature1010(),1010L)
                .put(RsmAnalysisKDString.companyNature1030(),1030L)
                .put(RsmAnalysisKDString.companyNature1040(),1040L)
                .put(RsmAnalysisKDString.companyNature1070(),1070L)
                .build();
    }

    /**
     * 最近工作类型
     * */
    public static Map<String, Long> getWorkTypeMap(){
        // Two work-type labels, coded 1010 and 1020.
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.workType1010(),1010L)
                .put(RsmAnalysisKDString.workType1020(),1020L)
                .build();
    }

    /**
     * 语种
     * */
    public static Map<String, Long> getLanguageMap() {
        // Seven language labels map to codes 1010 through 1070, one code each.
        return ImmutableMap.<String, Long>builder()
                .put(RsmAnalysisKDString.langType1010(), 1010L)
                .put(RsmAnalysisKDString.langType1020(), 1020L)
                .put(RsmAnalysisKDString.langType1030(), 1030L)
                .put(RsmAnalysisKDString.langType1040(), 1040L)
                .put(RsmAnalysisKDString.langType1050(), 1050L)
                .put(RsmAnalysisKDString.langType1060(), 1060L)
                .put(RsmAnalysisKDString.langType1070(), 1070L)
                .build();
    }

    /**
     * 熟练程度
     * */
    public static final Map<String, Long> FAMILIARITY_MAP = ImmutableMap.<String, Long>builder()
            .put(RsmAnalysisKDString.skilled1010(),1010L)
            .put(RsmAnalysisKDString.skilled1010Y(),1010L)
            .put(RsmAnalysisKDString.skilled1020(),1020L)
            .put(RsmAnalysisKDString.skilled1020J(),1020L)
            .put(RsmAnalysisKDString.skilled1030(),1030L)
            .put(RsmAnalysisKDString.skilled1030L(),1030L)
            .put(RsmAnalysisKDString.skilled1030Y(),1030L)
            .put(RsmAnalysisKDString.skilled1040(),1040L)
            .put(RsmAnalysisKDString.skilled1040M(),1040L)
            .build();
}
