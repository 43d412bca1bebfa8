package kd.tsc.tsirm.business.domain.talentpool.entity;

/**
 * @Description: 权限提示中的候选人信息：id、名称、编号
 */
public class TalentPoolMessageEntity {

    private Long commonId;

    private String commonName;

    private String commonNumber;

    public Long getCommonId() {
        return commonId;
    }

    public void setCommonId(Long commonId) {
        this.commonId = commonId;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCommonNumber() {
        return commonNumber;
    }

    public void setCommonNumber(String commonNumber) {
        this.commonNumber = commonNumber;
    }
}
