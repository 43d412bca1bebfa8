/*
 * Pairs the entity number of talent-pool résumés with that of delivery-box résumés; both are set
 * only in the constructor and read through getters.
 */
package kd.tsc.tsirm.business.domain.pc.dto;

/**
 * 人才库简历、投递箱简历 实体编码包装类
 */
public class CVEntityNumberVO {

    /**
     * 人才库简历实体编码
     */
    private String empCVNumber;

    /**
     * 投递箱简历实体编码
     */
    private String delivCVNumber;

    public String getEmpCVNumber() {
        return empCVNumber;
    }

    public String getDelivCVNumber() {
        return delivCVNumber;
    }

    public CVEntityNumberVO(String empCVNumber, String delivCVNumber) {
        this.empCVNumber = empCVNumber;
        this.delivCVNumber = delivCVNumber;
    }
}
