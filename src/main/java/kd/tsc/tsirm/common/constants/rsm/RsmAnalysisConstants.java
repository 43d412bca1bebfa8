package kd.tsc.tsirm.common.constants.rsm;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历解析结果的提示
 */
public class RsmAnalysisConstants {

    /**
     * 解析成功，姓名、邮箱、电话均已解析
     */
    public static final String RESULT_SUCCESS = ResManager.loadKDString("简历解析成功。", "RsmAnalysisConstants_0",
            "tsc-tsirm-common");

    /**
     * 解析成功，但姓名、邮箱、电话未全部解析
     */
    public static final String RESULT_NOTFULL = ResManager.loadKDString("简历解析成功，但姓名、邮箱、手机号未能全部识别，请补充。",
            "RsmAnalysisConstants_1", "tsc-tsirm-common");

    /**
     * 解析失败
     */
    public static final String RESULT_FALL = ResManager.loadKDString("简历解析失败", "RsmAnalysisConstants_2",
            "tsc-tsirm-common");

    private RsmAnalysisConstants() {
    }
}
