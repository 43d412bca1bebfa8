package kd.tsc.tsirm.common.enums.stdrsm;

/**
 * 重点关注的简历类型（字段 attresumetype）：按所在页面取类型
 */
public enum ResumeAttentionEnum {

    /**
     * 候选人详情页：标准简历
     */
    STD_RSM("tsirm_candidate_detail", "0");

    private final String formId;

    private final String number;

    ResumeAttentionEnum(String formId, String number) {
        this.formId = formId;
        this.number = number;
    }

    /**
     * 按页面标识取简历类型
     *
     * @param formId 页面标识
     * @return 简历类型，无匹配时为 null
     */
    public static String getNumberByName(String formId) {
        for (ResumeAttentionEnum attentionEnum : values()) {
            if (attentionEnum.formId.equals(formId)) {
                return attentionEnum.number;
            }
        }
        return null;
    }
}
