package kd.tsc.tsirm.common.entity.intv.response;

/**
 * 候选人列表中展示的一条面试信息
 */
public class IntvInfoDTO {
}
