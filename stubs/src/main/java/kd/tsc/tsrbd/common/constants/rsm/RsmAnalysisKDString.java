/* Stand-in for kd.tsc.tsrbd.common.constants.rsm.RsmAnalysisKDString of tsrbd: texts the resume analysis reads and writes (durations, genders, place suffixes). */
package kd.tsc.tsrbd.common.constants.rsm;

import kd.bos.dataentity.resource.ResManager;

public class RsmAnalysisKDString {

    private static final String SYSTEM = "tsc-tsrbd-common";

    private RsmAnalysisKDString() {
    }

    public static String regYear() {
        return ResManager.loadKDString("%s年", "RsmAnalysisKDString_0", SYSTEM);
    }

    public static String regYearMonth() {
        return ResManager.loadKDString("%s年%s个月", "RsmAnalysisKDString_1", SYSTEM);
    }

    public static String regMonth() {
        return ResManager.loadKDString("%s个月", "RsmAnalysisKDString_2", SYSTEM);
    }

    public static String regInsMonth() {
        return ResManager.loadKDString("不足1个月", "RsmAnalysisKDString_3", SYSTEM);
    }

    public static String genderM() {
        return ResManager.loadKDString("男", "RsmAnalysisKDString_4", SYSTEM);
    }

    public static String genderW() {
        return ResManager.loadKDString("女", "RsmAnalysisKDString_5", SYSTEM);
    }

    public static String genderN() {
        return ResManager.loadKDString("未知", "RsmAnalysisKDString_6", SYSTEM);
    }

    public static String nation() {
        return ResManager.loadKDString("族", "RsmAnalysisKDString_7", SYSTEM);
    }

    public static String province() {
        return ResManager.loadKDString("省", "RsmAnalysisKDString_8", SYSTEM);
    }

    public static String city() {
        return ResManager.loadKDString("市", "RsmAnalysisKDString_9", SYSTEM);
    }

    public static String county() {
        return ResManager.loadKDString("县", "RsmAnalysisKDString_10", SYSTEM);
    }

    public static String nowDay() {
        return ResManager.loadKDString("至今", "RsmAnalysisKDString_11", SYSTEM);
    }
}
