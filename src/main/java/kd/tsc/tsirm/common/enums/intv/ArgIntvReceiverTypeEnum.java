package kd.tsc.tsirm.common.enums.intv;

/**
 * 面试安排消息模板的接收人类型（字段 receivertype）
 */
public enum ArgIntvReceiverTypeEnum {

    /**
     * 面试官
     */
    INTERVIEWER("2");

    private final String number;

    ArgIntvReceiverTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
