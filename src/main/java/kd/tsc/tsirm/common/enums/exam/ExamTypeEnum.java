package kd.tsc.tsirm.common.enums.exam;

/**
 * 考试类型（字段 examtype）
 */
public enum ExamTypeEnum {

    /**
     * 笔试
     */
    DIC_EXAMTYPE_WRITTEN("A"),

    /**
     * 体检
     */
    DIC_EXAMTYPE_EXAMINATION("B");

    private final String code;

    ExamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
