package kd.tsc.tsirm.common.enums.operationmanage;

/**
 * 运营管理的激活状态（字段 activationstatus）
 */
public enum ActivationStatus {

    /**
     * 待激活（员工首次登录）
     */
    A("A"),

    /**
     * 已激活（简历证书占用成功）
     */
    B("B"),

    /**
     * 激活失败（简历证书占用失败）
     */
    C("C"),

    /**
     * 已取消
     */
    D("D");

    public final String code;

    ActivationStatus(String code) {
        this.code = code;
    }
}
