/*
 * Decides which applicant files a user may see or act on, and builds the matching query filters.
 * Permitted org sets come from getPermOrgResult, which derives the org view scheme from the
 * createorg field of the page entity. The manage page tsirm_appfile_viewm and the my-charge page
 * tsirm_appfile_viewc are checked separately. hasAppFileRight assembles createorg, adminorg, owner
 * and data-rule conditions, then re-queries the files; both hasRight overloads grant access when
 * either page allows it. getAppFileRightQFilter only returns a filter, with a field prefix so it
 * can be applied through a reference to the applicant file.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;

public class AppFileRightHelper {

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(AppFileRightHelper.class);

    /**
     * The permission service is looked up once at class load and shared by all calls.
     */
    private static final PermissionService PERM_SERVICE = ServiceFactory.getService(PermissionService.class);

    private AppFileRightHelper() {
        // Throws so that even reflective instantiation fails, which keeps the class static-only.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取应聘档案管理权限
     * @param permItemId
     * @param userId
     * @return
     */
    public static HasPermOrgResult getManagePermResult(String permItemId, Long userId) {
        return getPermOrgResult("tsirm", "tsirm_appfile_viewm", userId, permItemId);
    }

    /**
     * 获取应聘档案我负责的权限
     * @param permItemId
     * @param userId
     * @return
     */
    public static HasPermOrgResult getMyChargePermResult(String permItemId, Long userId) {
        return getPermOrgResult("tsirm", "tsirm_appfile_viewc", userId, permItemId);
    }

    /**
     * 根据页面和权限点 获取权限管理组织
     * @param appId
     * @param pageId
     * @param userId
     * @param permItemId
     * @return
     */
    public static HasPermOrgResult getPermOrgResult(String appId, String pageId, Long userId, String permItemId) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(pageId);
        // The org view scheme is read from how createorg is configured on the page entity. The
        // returned orgs are therefore in the same view that the createorg filters below use.
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, "createorg");
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, pageId, permItemId);
    }

    /**
     * 判断是否拥有权限
     */
    public static boolean hasRight(Long appFileId, String appId, Long userId, String permItem) {
        if (HRStringUtils.equals("tsirm", appId)) {
            // Each page is checked with a one-element list. The manage page runs without the owner
            // condition, and the charge page runs with it.
            boolean hasManageAppFileRight = !hasAppFileRight(Lists.newArrayList(appFileId), userId, "tsirm_appfile_viewm", permItem, false).isEmpty();
            boolean hasChargeAppFileRight = !hasAppFileRight(Lists.newArrayList(appFileId), userId, "tsirm_appfile_viewc", permItem, true).isEmpty();
            // Both queries always run, even when the first one already grants access.
            return hasManageAppFileRight || hasChargeAppFileRight;
        }
        // 目前只支持应聘档案的权限
        return false;
    }

    /**
     * 判断是否拥有权限
     */
    public static Map<Long, Boolean> hasRight(List<Long> appFileIds, String appId, Long userId, String permItem) {
        // Every requested id starts as false, so ids without a right still appear in the result.
        // Duplicate ids in appFileIds make toMap throw IllegalStateException.
        Map<Long, Boolean> rightMap = appFileIds.stream().collect(Collectors.toMap(pkId -> pkId, boo -> Boolean.FALSE));
        if (HRStringUtils.equals("tsirm", appId)) {
            List<Long> manageRightIds = hasAppFileRight(appFileIds, userId, "tsirm_appfile_viewm", permItem, false);
            List<Long> chargeRightIds = hasAppFileRight(appFileIds, userId, "tsirm_appfile_viewc", permItem, true);
            // Ids granted by either page are set to true, so the result is the union of both
            // checks. For ids 1, 2 and 3, with manage granting 1 and charge granting 3, the map is
            // 1=true, 2=false, 3=true.
            for (Long manageRightId : manageRightIds) {
                rightMap.put(manageRightId, Boolean.TRUE);
            }
            for (Long chargeRightId : chargeRightIds) {
                rightMap.put(chargeRightId, Boolean.TRUE);
            }
        }
        // 目前只支持应聘档案的权限
        return rightMap;
    }


    /**
     * Description: 校验应聘档案权限
     *
     * @param appFileIdList
     * @param userId
     * @param pageNumber
     * @param permItemId
     * @param isOwner 是否只校验我负责的
     * @return 有权限的应聘档案id
     */
    public static List<Long> hasAppFileRight(
            List<Long> appFileIdList, Long userId, String pageNumber, String permItemId, boolean isOwner) {
        LOG.info("hasTSSRMManageRight.params:{},{},{},{}",
                appFileIdList, userId, permItemId, isOwner);
        //1. 特权用户,则直接允许访问
        if (PermissionServiceHelper.isSuperUser(userId)) {
            // Super users get a copy of the input list back without any query.
            return new ArrayList<>(appFileIdList);
        }
        //2. 构造应聘档案数据查询条件
        QFilter qFilter = new QFilter("id", "in", appFileIdList);
        //我负责的
        if (isOwner) {
            // Owner mode keeps only files whose position lists the user among its principals.
            qFilter.and("position.manageinfo.posprin.fbasedataid", "=", userId);
        }
        HasPermOrgResult permResult = getPermOrgResult("tsirm", pageNumber, userId, permItemId);
        //管理页面没有全组织权限时，按createorg过滤
        if (pageNumber.equals("tsirm_appfile_viewm") && !permResult.hasAllOrgPerm()) {
            qFilter.and("createorg", "in", permResult.getHasPermOrgs());
        }
        // 管理中心的数据权限
        AuthorizedOrgResult adminOrgAuthorize = TSCBizDataPermService.getUserAdminOrgs(userId, "tsirm",
                pageNumber, "47150e89000000ac", "adminorg", Maps.newHashMap());
        // 当adminorg返回结果不为全公司时,按adminorg过滤
        if (!adminOrgAuthorize.isHasAllOrgPerm()) {
            qFilter.and("adminorg", "in", adminOrgAuthorize.getHasPermOrgs());
        }
        // 没有全组织权限时，追加数据方案规则
        if(!permResult.hasAllOrgPerm()){
            // The data rules are evaluated for the orgs the user holds on this page.
            QFilter dataPermissionFilter = PERM_SERVICE.getDataRuleWithoutDim(userId, AppMetadataCache.getAppInfo("tsirm").getId(), pageNumber, permItemId, permResult.getHasPermOrgs());
            qFilter.and(dataPermissionFilter);
        }
        LOG.info("hasAppFileRight.qfilter:{}",qFilter);
        // 查询应聘档案表数据
        return Arrays.stream(AppFileHelper.queryAppFiles("id",qFilter.toArray())).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());
    }



    /**
     * description: 获取应聘档案查看权限过滤条件
     *
     * @param appFileFieldPre
     * @param userId
     * @param permItemId
     * @return: QFilter
     */
    public static QFilter getAppFileRightQFilter(String appFileFieldPre, Long userId, String permItemId) {
        QFilter qFilter;
        //查询【应聘档案管理】权限
        HasPermOrgResult managePermResult = AppFileRightHelper.getManagePermResult(permItemId, userId);
        // Without all-org manage rights, the filter is createorg in the permitted orgs. It is
        // narrowed further by adminorg when the admin-org result is also restricted.
        if (!managePermResult.hasAllOrgPerm()) {
            // appFileFieldPre is prepended verbatim, so a reference prefix must end with a dot;
            // for example, appfile. yields appfile.createorg.
            qFilter = new QFilter(appFileFieldPre + "createorg", "in", managePermResult.getHasPermOrgs());
            // 管理中心的数据权限
            AuthorizedOrgResult adminOrgAuthorize = TSCBizDataPermService.getUserAdminOrgs(userId, "tsirm",
                    "tsirm_appfile_viewm", "47150e89000000ac", "adminorg", Maps.newHashMap());
            // 当adminorg返回结果不为全公司时,按adminorg过滤
            if (!adminOrgAuthorize.isHasAllOrgPerm()) {
                qFilter.and(new QFilter(appFileFieldPre + "adminorg", "in", adminOrgAuthorize.getHasPermOrgs()));
            }
        } else {
            // 授权全组织
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("tsirm_appfilemdl");
            // With all-org rights the filter still lists orgs explicitly. It uses every org in the
            // view scheme read from the createorg field of tsirm_appfilemdl.
            String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, "createorg");
            List<Long> allOrg = OrgUnitServiceHelper.getAllOrg(orgViewType);
            qFilter = new QFilter(appFileFieldPre + "createorg", "in", allOrg);
        }
        return qFilter;
    }

}
