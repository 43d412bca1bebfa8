package kd.tsc.tsirm.common.enums.intv;

/**
 * 面试通知的类型
 */
public enum InterviewMailType {

    /**
     * 安排面试
     */
    ADD,

    /**
     * 修改面试
     */
    EDIT,

    /**
     * 修改面试：面试信息有更新
     */
    EDIT_UPDATE,

    /**
     * 修改面试：新增面试官或候选人
     */
    EDIT_ADD_INTERVIEW,

    /**
     * 修改面试：移除面试官或候选人
     */
    EDIT_CANCEL_INTERVIEW,

    /**
     * 取消面试
     */
    CANCEL,

    /**
     * 取消部分候选人的面试
     */
    CANCEL_SINGLE,

    /**
     * 转交面试
     */
    TRANSFER,

    /**
     * 催促评价
     */
    URGE_EVALUATION
}
