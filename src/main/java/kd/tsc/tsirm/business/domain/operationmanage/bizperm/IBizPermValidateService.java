package kd.tsc.tsirm.business.domain.operationmanage.bizperm;

/**
 * In BizPermValidateServiceImpl the one-argument checks call the two-argument form, with inConf
 * false and true respectively.
 */
public interface IBizPermValidateService {
    /**
     * 判断用户是否有业务权限
     * @param userId 用户id
     * @return Boolean
     */
    Boolean hasBizPerm(Long userId);

    /**
     * 基于业务权限配置，判断用户是否有业务权限
     * @param userId 用户id
     * @return Boolean
     */
    Boolean hasBizPermInLaborrelTypeConf(Long userId);

    /**
     * 决定是否有业务权限的公共方法
     * @param userId   用户id
     * @param inConf   是否需要验证是否在权限配置范围内
     * @return Boolean
     */
    Boolean hasBizPerm(Long userId, Boolean inConf);
}
