package kd.tsc.tsirm.common.constants.talentpool;

/**
 * 人才库常量
 */
public class TSTPMTalentPoolConstants {

    /**
     * 预置人才库：在职员工（待分配）
     */
    public static final Long ON_JOB_TP_ALLOCATED = 1040L;

    /**
     * 预置人才库：离职员工（待分配）
     */
    public static final Long DIMI_TP_ALLOCATED = 1050L;

    private TSTPMTalentPoolConstants() {
    }
}
