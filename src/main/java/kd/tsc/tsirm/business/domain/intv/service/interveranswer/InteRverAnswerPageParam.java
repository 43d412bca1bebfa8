/*
 * Carries the parameters for the interviewer answer page: the request source, an interview id,
 * interview task ids and the current interviewer's encrypted id string.
 */
package kd.tsc.tsirm.business.domain.intv.service.interveranswer;

import java.util.ArrayList;
import java.util.List;

public class InteRverAnswerPageParam{
    private String paramFrom;
    private Long argIntvId;
    /**
     * 当前面试官用户的密文ID串
     */
    private String interviewerIdSecretStr = "";
    /**
     * Starts as an empty mutable list, so the getter returns null only after null is passed to the
     * setter.
     */
    private List<Long> intvTaskIds = new ArrayList<>();

    public String getParamFrom() {
        return paramFrom;
    }

    public void setParamFrom(String paramFrom) {
        this.paramFrom = paramFrom;
    }

    public Long getArgIntvId() {
        return argIntvId;
    }

    public void setArgIntvId(Long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public List<Long> getIntvTaskIds() {
        return intvTaskIds;
    }

    public void setIntvTaskIds(List<Long> intvTaskIds) {
        this.intvTaskIds = intvTaskIds;
    }

    public String getInterviewerIdSecretStr() {
        return interviewerIdSecretStr;
    }

    public void setInterviewerIdSecretStr(String interviewerIdSecretStr) {
        this.interviewerIdSecretStr = interviewerIdSecretStr;
    }
}
