/*
 * Lists four permission kinds, each tagged with a one-letter item string that PositionPermService
 * uses as its handler key.
 */
package kd.tsc.tsirm.business.domain.position.service.enums;

/**
 * @Description 描述 职位权限枚举
 */
public enum  PositionPermEnum {
    /**
     * 职位主管组织
     */
    ADMIN_ORG("A"),
    /**
     * 使用组织
     */
    ORG("B"),
    /**
     * 敏感字段
     */
    SEV_LEVEL("C"),
    /**
     * 交付专员，特殊处理的权限交付专员是不受使用组织和主管组织的限制的
     */
    DELIVERY("D");


    /**
     * SEV_LEVEL's "C" has no handler registered in PositionPermService.
     */
    private String permItem;

    public String getPermItem() {
        return permItem;
    }

    PositionPermEnum(String permItem) {
        this.permItem=permItem;
    }
}
