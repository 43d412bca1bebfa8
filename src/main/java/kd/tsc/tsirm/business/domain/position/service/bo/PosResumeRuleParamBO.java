package kd.tsc.tsirm.business.domain.position.service.bo;

import java.util.Optional;

/**
 * 职位生效时生成简历分配规则的参数
 */
public class PosResumeRuleParamBO {

    private Long positionId;

    /**
     * 职位编码
     */
    private String positionCode;

    private String positionName;

    /**
     * 工作城市，多个以“、”分隔
     */
    private Optional<String> positionCity = Optional.empty();

    /**
     * 职位是否配置了收简邮箱
     */
    private Boolean hasEmail;

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public Optional<String> getPositionCity() {
        return positionCity;
    }

    public void setPositionCity(Optional<String> positionCity) {
        this.positionCity = positionCity;
    }

    public Boolean getHasEmail() {
        return hasEmail;
    }

    public void setHasEmail(Boolean hasEmail) {
        this.hasEmail = hasEmail;
    }
}
