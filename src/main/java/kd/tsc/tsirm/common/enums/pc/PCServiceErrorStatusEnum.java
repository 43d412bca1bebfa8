package kd.tsc.tsirm.common.enums.pc;

/**
 * 个人中心服务的失败状态码
 */
public enum PCServiceErrorStatusEnum {

    /**
     * 账号不存在
     */
    ACCOUNT_NOTEXIST(1001),

    /**
     * 账号未绑定员工
     */
    ACCOUNT_NOTBINDING(1002),

    /**
     * 账号已绑定员工
     */
    ACCOUNT_BINDING(1003),

    /**
     * 账号找不到对应人员
     */
    ACCOUNT_NOTFINDPERSON(1004),

    /**
     * 广告没有关联职位
     */
    ADVERT_WITHOUTPOS(1005);

    private final int status;

    PCServiceErrorStatusEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
