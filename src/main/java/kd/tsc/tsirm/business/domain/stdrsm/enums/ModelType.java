package kd.tsc.tsirm.business.domain.stdrsm.enums;

/**
 * 标准简历原型及服务的类型，RsmPrototypeFactory 按此取对应实现
 */
public enum ModelType {

    /**
     * 新增标准简历
     */
    MAIN_RSM_ADD,

    /**
     * 更新标准简历
     */
    MAIN_RSM_UPDATE,

    /**
     * 删除标准简历
     */
    MAIN_RSM_DELETE,

    /**
     * 标准简历黑名单
     */
    MAIN_RSM_BLACK_LIST,

    /**
     * 标准简历默认服务
     */
    MAIN_RSM_DEFAULT_SERVICE
}
