/*
 * Verification states, each valued by its own name; the helper uses NORMAL as the default STATE.
 */
package kd.tsc.tsirm.business.license;

public enum VerifyCertTypeEnum {
    /**
     * 正常
     */
    NORMAL("NORMAL"),
    /**
     * 警告
     */
    WARNING("WARNING"),
    /**
     * 超出
     */
    EXCEED("EXCEED"),
    /**
     * 禁止
     */
    FORBIDDEN("FORBIDDEN");

    private String value;

    VerifyCertTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
