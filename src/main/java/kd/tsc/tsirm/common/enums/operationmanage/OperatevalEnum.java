package kd.tsc.tsirm.common.enums.operationmanage;

/**
 * 运营管理记录的操作（字段 operateval）
 */
public enum OperatevalEnum {

    /**
     * 申请激活
     */
    A("A"),

    /**
     * 取消申请
     */
    D("D");

    public final String code;

    OperatevalEnum(String code) {
        this.code = code;
    }
}
