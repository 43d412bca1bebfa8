package kd.tsc.tsirm.business.domain.rsm.sr.entity;

/**
 * 简历分配规则：职位、分配方式及关键字
 */
public class RsmAssignRuleDto {

    private Long positionId;

    /**
     * 分配方式（RsmAssignTypeEnum 的编码）
     */
    private String distributedMode;

    /**
     * 关键字，如“职位,城市”
     */
    private String keyword;

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public String getDistributedMode() {
        return distributedMode;
    }

    public void setDistributedMode(String distributedMode) {
        this.distributedMode = distributedMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
