/*
 * Groups the interview details for one candidate: the position and the organization, each as an id
 * plus a display name, a source text and a list of IntvInfoDTO entries, all exposed through plain
 * getters and setters.
 */
package kd.tsc.tsirm.business.domain.appfile.list.entity;

import java.util.List;

import kd.tsc.tsirm.common.entity.intv.response.IntvInfoDTO;

public class IntInfoVO {

    /**
     * 面试人员职位id
     */
    private Long interviewPosId;

    /**
     * 面试人员职位
     */
    private String interviewPos;

    /**
     * 面试官所在组织id
     */
    private Long interviewOrgId;

    /**
     * 面试官所在组织
     */
    private String interviewOrg;

    /**
     * 来源
     */
    private String source;

    /**
     * 面试内容
     */
    private List<IntvInfoDTO> intInfoList;

    /**
     * The id and the name are set separately; nothing here keeps interviewPosId and interviewPos
     * in step.
     */
    public Long getInterviewPosId() {
        return interviewPosId;
    }

    public void setInterviewPosId(Long interviewPosId) {
        this.interviewPosId = interviewPosId;
    }

    public String getInterviewPos() {
        return interviewPos;
    }

    public void setInterviewPos(String interviewPos) {
        this.interviewPos = interviewPos;
    }

    public Long getInterviewOrgId() {
        return interviewOrgId;
    }

    public void setInterviewOrgId(Long interviewOrgId) {
        this.interviewOrgId = interviewOrgId;
    }

    public String getInterviewOrg() {
        return interviewOrg;
    }

    public void setInterviewOrg(String interviewOrg) {
        this.interviewOrg = interviewOrg;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<IntvInfoDTO> getIntInfoList() {
        return intInfoList;
    }

    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show through getIntInfoList.
     */
    public void setIntInfoList(List<IntvInfoDTO> intInfoList) {
        this.intInfoList = intInfoList;
    }
}
