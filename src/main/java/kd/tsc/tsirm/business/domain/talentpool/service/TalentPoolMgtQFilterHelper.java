/*
 * Static factories for the ORM query filters used on talent-pool data, which callers combine with
 * and or or. Most return a new QFilter; isAndSecurityQFilter instead extends and returns the
 * filter passed in. Conditions key off the current request user, the pool type code, fixed pool
 * ids, permitted orgs or the user's security level. getSubQFilter combines several of them to
 * select the child pools shown under a tree tab.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtQFilterHelper {

    public static QFilter getQFilter(List<Long> orgList, String property) {
        // Builds an in condition over the given ids, passing the list to QFilter unchanged.
        return new QFilter(property, "in", orgList);
    }

    public static QFilter publicTalentPoolQFilter(String permissionItem, List<Long> orgList) {
        QFilter qFilter = new QFilter("1", "=", 1);
        // Only a null orgList triggers the permission lookup for permissionItem. getSubQFilter
        // passes a list with a null item, so it skips the lookup. The 1 = 1 start matches every
        // row, so the result is in effect org in orgList.
        if (null == orgList) {
            Pair<Boolean, List<Long>> allPermOrg = TalentPoolMgtPermHelper.getAllPermOrg(permissionItem);
            orgList = allPermOrg.getRight();
        }
        QFilter orgQFilter = getQFilter(orgList, "org");
        return qFilter.and(orgQFilter);
    }

    public static QFilter getQFilterByID(Long id) {
        return new QFilter("id", "=", id);
    }

    public static QFilter toBeClassifiedTalentPoolQFilter() {
        return getQFilterByID(1010L);
    }

    public static QFilter privateTalentPoolQFilter() {
        QFilter qFilter = new QFilter("pooltype", "=", "B");
        return qFilter.and("creator", "=", TSCRequestContext.getUserId());
    }


    public static QFilter sharTalentPoolQFilter() {
        return new QFilter("user", "=", TSCRequestContext.getUserId());
    }

    public static QFilter isSharTalentPoolQFilter() {
        QFilter qFilter = new QFilter("pooltype", "=", "B");
        return qFilter.and("user", "=", TSCRequestContext.getUserId());
    }

    public static QFilter enableFilter() {
        return new QFilter("enable", "=", "1");
    }

    public static QFilter isSysPreSetTalentPoolQFilter() {
        return new QFilter("issyspreset", "=", "1");
    }

    public static QFilter getRecrutypQFilter(String appId, boolean oneSelf) {
        if (HRStringUtils.equals("tsirm", appId)) {
            // For app id tsirm the match is on 1020: against the pool's own id when oneSelf is
            // true, otherwise against its recrutyp reference. Example: appId tsirm with oneSelf
            // false gives recrutyp = 1020.
            return new QFilter(oneSelf ? "id" : "recrutyp", "=", 1020L);
        }
        // Any other app requires issyspreset = 1, either on the pool itself or on its recrutyp.
        return new QFilter(oneSelf ? "issyspreset" : "recrutyp.issyspreset", "=", "1");
    }

    public static QFilter poolTypeQFilter(String poolType) {
        return new QFilter("pooltype", "=", poolType);
    }

    public static QFilter getSecurityQFilter() {
        DynamicObject dynamicObject = TalentPoolMgtPermHelper.queryUserSecurityLevel();
        // Admits pools whose security index is at least the user's; with no user level found, only
        // level id 1 is admitted.
        if (null != dynamicObject) {
            return new QFilter("seclevel.index", ">=", dynamicObject.getLong("index"));
        }
        return new QFilter("seclevel", "=", 1L);
    }

    //添加安全级过滤
    public static QFilter isAndSecurityQFilter(QFilter qFilter) {
        // The filter passed in is modified in place when security-level filtering is on, so
        // callers see the change even if they ignore the return value.
        if (TalentPoolMgtPermHelper.querySecurityConf()) {
            qFilter.and(getSecurityQFilter());
        }
        return qFilter;
    }

    public static QFilter getIsNotNullQFilter(String property) {
        return new QFilter(property, "is not null", null);
    }

    public static QFilter getSuperOrgFilter() {
        return new QFilter("org", "in", TalentPoolMgtPermHelper.queryHRDefaultStructureTree());
    }

    //人才库树形tabs子人才库过滤
    public static QFilter getSubQFilter(TPMTreeDto treeDto, String poolType) {
        Pair<Boolean, List<Long>> allPermOrg;
        // Lookup trees use the HR structure view with the user's permitted orgs. Otherwise
        // permissions come from the app id, page number and permission item.
        if (treeDto.getLookUp()) {
            allPermOrg = HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg();
        } else {
            allPermOrg = TalentPoolMgtPermHelper.getAllPermOrg(treeDto.getAppId(), treeDto.getPageNumber(), treeDto.getPermissionItem());
        }
        QFilter qFilter = publicTalentPoolQFilter(null, allPermOrg.getRight());
        qFilter.and("pooltype", "=", poolType);
        // With a selected node, results are limited to its descendants by longnumber prefix.
        // Example: node 01.02 gives like 01.02.%, which excludes the node itself.
        if (null != treeDto.getTreeNode()) {
            DynamicObject dynamicObject = TalentPoolMgtHelper.talentPoolMgtServiceHelper.queryOne(treeDto.getTreeNode().getId());
            qFilter.and("longnumber", "like", dynamicObject.getString("longnumber") + ".%");
        }
        return qFilter;
    }


}
