package kd.tsc.tsirm.common.constants.resumefilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐筛选常量
 */
public class ResumeFilterConstants {

    /**
     * 推荐提交成功的返回信息（键 success）；推荐页面把它返回给候选人列表，列表按 HashMap 读取
     */
    public static final Map<String, String> RECOM_SUCC = new HashMap<>(1);

    /**
     * 推荐全部取消时的提示信息（键 tip）
     */
    public static final Map<String, String> RECOM_TIP = new HashMap<>(1);

    /**
     * 推荐提交失败的返回信息（键 fail）
     */
    public static final Map<String, String> RECOM_FAIL = new HashMap<>(1);

    /**
     * 筛选截止时间：推荐后的天数
     */
    public static final int DEADLINE_CALCURULE = 3;

    private ResumeFilterConstants() {
    }
}
