package kd.tsc.tsirm.common.enums;

/**
 * 预置数据：面试方式
 */
public enum TSIRMPreDataEnum {

    /**
     * 现场面试
     */
    KEY_1010(1010L),

    /**
     * 视频面试
     */
    KEY_1040(1040L);

    private final Long id;

    TSIRMPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
