/*
 * Wraps the platform permission, org-structure and security-level services for talent pool pages;
 * the user-specific helpers take the user id from TSCRequestContext. The getAllPermOrg overloads
 * fill in defaults, page tsirm_talentpoolmgt_onjob and app tsirm, before delegating to
 * HRStructureTreeOrgHelper. They return a pair whose left flag, when true, grants access without
 * consulting the right-hand id list, as isPermTalentPools shows.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecConfHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;
import kd.tsc.tsrbd.common.enums.SecConfPageEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtPermHelper {
    private TalentPoolMgtPermHelper() {
    }

    public static Pair< Boolean, List< Long > > getAllPermOrg(String permissionItem) {
        return getAllPermOrg("tsirm_talentpoolmgt_onjob", permissionItem);
    }

    public static Pair< Boolean, List< Long > > getAllPermOrg(String pageNumber, String permissionItem) {
        return getAllPermOrg("tsirm", pageNumber, permissionItem);
    }

    public static Pair< Boolean, List< Long > > getAllPermOrg(String appNumber, String pageNumber, String permissionItem) {
        return HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg(appNumber, pageNumber, permissionItem);
    }

    public static Pair< Boolean, List< Long > > getUserOrg() {
        return getUserOrg(TSCRequestContext.getUserId());
    }

    public static Pair< Boolean, List< Long > > getUserOrg(Long userId) {
        return HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserAllOrg(userId);
    }

    /**
     * Passes when the left flag is set or when any given pool's id is in the permitted id list; an
     * empty pool list passes only on the flag.
     */
    public static boolean isPermTalentPools(List< DynamicObject > talentPools, String permissionItem) {
        Pair< Boolean, List< Long > > pair = getAllPermOrg(permissionItem);
        return pair.getLeft() || talentPools.stream().anyMatch(talentPool -> pair.getRight().contains(talentPool.getLong("id")));
    }

    /** 查询安全性配置 */
    public static boolean querySecurityConf() {
        // The page is identified by the key SecConfPageEnum maps to tsirm_talentpoolmgt.
        return SecConfHelper.querySecurityConf(SecConfPageEnum.getPkIdByName("tsirm_talentpoolmgt"));
    }

    /** 查询用户的安全性等级 */
    public static DynamicObject queryUserSecurityLevel() {
        return SecuserHelper.queryUserSecurityLevel(TSCRequestContext.getUserId(), 1020L);
    }

    /**
     * 判断是否为特权工号
     *
     * @return boolean
     */
    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId());
    }

    /** 判断当前用户是否有人才池的权限范围 */
    public static boolean checkPerm(String pageNumber, String permItem) {
        // Super users pass without any permission lookup; others need a non-empty permitted id
        // list, and the left flag is not consulted here.
        return isSuperUser() || getAllPermOrg(pageNumber, permItem).getRight().size() != 0;
    }

    public static List< Long > queryHRDefaultStructureTree() {
        // Delegates to HRStructureTreeOrgHelper with no arguments, so the lookup depends only on
        // the current context.
        return HRStructureTreeOrgHelper.queryHRStructureOrgByAppID();
    }
}
