package kd.tsc.tsirm.business.domain.talentpool.enums;

/**
 * @Description: 拖拽操作类型
 */
public enum TalentPoolOpEnum {
    /**
     * 进入人才库
     */
    RESERVE
}
