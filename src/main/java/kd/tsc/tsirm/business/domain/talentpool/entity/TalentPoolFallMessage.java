/*
 * Mutable result object for dragging candidates into a talent pool. It carries the ids of the
 * resumes that succeeded, an overall success flag, a title message, and a summary of the failures:
 * overall text, count and type. The fields have no defaults beyond Java's own, so the id list and
 * the strings stay null until set.
 */
package kd.tsc.tsirm.business.domain.talentpool.entity;

import java.util.List;

/**
 * @Description: 人才库拖拽人才返回的数据对象
 */
public class TalentPoolFallMessage {
    /**
     * 操作成功的简历id
     */
    private List<Long> candidateIds;
    /**
     * 操作是否成功
     */
    private boolean flag;
    /**
     * 返回的消息数据
     */
    private String titleMsg;
    /**
     * 总体提示信息
     */
    private String errorMsgTotal;
    /**
     * 失败的数量
     */
    private int errorMsgNum;
    /**
     * 失败类型
     */
    private String errorMsgType;



    public List<Long> getCandidateIds() {
        return candidateIds;
    }

    public void setCandidateIds(List<Long> candidateIds) {
        this.candidateIds = candidateIds;
    }

    /**
     * The boolean getter is named getFlag rather than isFlag, so anything that maps this bean by
     * property name sees the property through this name.
     */
    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public String getErrorMsgTotal() {
        return errorMsgTotal;
    }

    public void setErrorMsgTotal(String errorMsgTotal) {
        this.errorMsgTotal = errorMsgTotal;
    }

    /**
     * Holds only the number of failures; it is independent of the size of candidateIds and is not
     * computed from it.
     */
    public int getErrorMsgNum() {
        return errorMsgNum;
    }

    public void setErrorMsgNum(int errorMsgNum) {
        this.errorMsgNum = errorMsgNum;
    }

    public String getErrorMsgType() {
        return errorMsgType;
    }

    public void setErrorMsgType(String errorMsgType) {
        this.errorMsgType = errorMsgType;
    }
}
