/*
 * Builds a QFilter that limits positions to those the current user may see, and can run such a
 * filter to list position ids. Each instance holds a list of permission kinds and a map from each
 * kind's letter to a handler. getHavePermPositionQFilter runs the handlers in list order, and each
 * handler either sets the shared qFilter field or joins its own condition onto it. The two
 * organization handlers join with and, while the delivery handler joins with or. getInstance
 * supplies all four kinds when it is given none.
 */
package kd.tsc.tsirm.business.domain.position.service.permission;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;

/**
 * @Description 描述 职位权限服务
 */
public class PositionPermService {
    /**
     * Kinds handled, in order; the no-argument constructor sets an immutable list of all four.
     */
    public  List<PositionPermEnum> positionPermEnums;

    /**
     * Starts null and is never reset here, so a second call on the same instance joins new
     * conditions onto the old ones.
     */
    public  QFilter qFilter;

    // 每个实例各自持有，处理器只修改本实例的过滤条件
    private final  HashMap<String, Consumer<Map<String, Object>>> permissionMap = new HashMap<>(8);

    public QFilter getHavePermPositionQFilter() {

        // A list holding only DELIVERY skips the super-user check, so even a super user gets the
        // delivery filter; for any other list a super user gets null, meaning no limit.
        boolean isOnlyContainsDelivery = positionPermEnums.contains(PositionPermEnum.DELIVERY) && positionPermEnums.size() == 1;

        if (!isOnlyContainsDelivery) {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
            if (superUser) return null;
        }

        for (PositionPermEnum permEnum : positionPermEnums) {
            String permItem = permEnum.getPermItem();
            // SEV_LEVEL finds no handler and is skipped; every handler ignores the empty map it is
            // passed.
            Optional.ofNullable(permissionMap.get(permItem))
                    .ifPresent(con -> con.accept(new HashMap<>(0)));
        }

        // Null if no handler added anything, e.g. the list [ADMIN_ORG] for a user with permission
        // on all organizations.
        return qFilter;
    }



    /**
     * Queries positions through PositionDataHelper and returns the id of each match, in result
     * order.
     */
    public List<Long> listHavePermPosition(QFilter qFilter) {
        DynamicObject[] dynamicObjects = PositionDataHelper.queryPositionByQFilter(new QFilter[]{qFilter});
        List<Long> positionIdList = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        return positionIdList;

    }

    /**
     * The same admin-org lookup that setAdminOrgFilter makes, returned whole so callers can test
     * isHasAllOrgPerm themselves.
     */
    public AuthorizedOrgResult getPositionHasPermAdminOrgs() {
        return TSCBizDataPermService.getUserAdminOrgs(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", "47150e89000000ac", "adminorg", null);
    }

    public List<Long> getPositionHasPermOrgs() {
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(currUserId, false);
        return userHasPermOrgs.getHasPermOrgs();
    }

    /**
     * 职位主管组织权限
     */
    private void setAdminOrgFilter() {
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", "47150e89000000ac", "adminorg", null);
        // With permission on all organizations, no adminorg condition is added and qFilter stays
        // as it was.
        if (authorizedOrgResult.isHasAllOrgPerm()) return;
        QFilter qFilter = new QFilter("adminorg", "in", authorizedOrgResult.getHasPermOrgs());
        if (this.qFilter == null) {
            this.qFilter = qFilter;
        } else {
            this.qFilter.and(qFilter);
        }
    }

    /**
     *  使用组织
     */
    private void setOrgFilter() {
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(currUserId, false);
        QFilter qFilter = new QFilter("createorg", "in", userHasPermOrgs.getHasPermOrgs());
        if (this.qFilter == null) {
            this.qFilter = qFilter;
        } else {
            this.qFilter.and(qFilter);
        }
    }

    /**
     * 交付专员对职位的权限
     */
    private void setDeliveryQFilter() {
        long currUserId = RequestContext.get().getCurrUserId();
        // Matches positions where manageinfo.posprin.fbasedataid equals the current user and
        // positionstatus is not "B".
        QFilter qFilter = new QFilter("manageinfo.posprin.fbasedataid", "=", currUserId).and("positionstatus", "!=", "B");
        if (this.qFilter == null) {
            this.qFilter = qFilter;
        } else {
            // Joined with or rather than and, so positions that meet this condition are added to
            // what the organization conditions allow, not cut from it.
            this.qFilter.or(qFilter);
        }

    }


    private PositionPermService () {
        permissionMap.put(PositionPermEnum.ADMIN_ORG.getPermItem(), (Consumer<Map<String, Object>>)map->setAdminOrgFilter());
        permissionMap.put(PositionPermEnum.ORG.getPermItem(),(Consumer<Map<String, Object>>)map-> setOrgFilter());
        permissionMap.put(PositionPermEnum.DELIVERY.getPermItem(),(Consumer<Map<String, Object>>)map->setDeliveryQFilter());
        positionPermEnums = ImmutableList.of(PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG, PositionPermEnum.SEV_LEVEL, PositionPermEnum.DELIVERY);
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list change which
     * filters get built.
     */
    private PositionPermService(List<PositionPermEnum> positionPermEnums){
        permissionMap.put(PositionPermEnum.ADMIN_ORG.getPermItem(), (Consumer<Map<String, Object>>)map->setAdminOrgFilter());
        permissionMap.put(PositionPermEnum.ORG.getPermItem(),(Consumer<Map<String, Object>>)map-> setOrgFilter());
        permissionMap.put(PositionPermEnum.DELIVERY.getPermItem(),(Consumer<Map<String, Object>>)map->setDeliveryQFilter());
        this.positionPermEnums = positionPermEnums;
    }


    /**
     * A null or empty list falls back to all four kinds; any other list is used exactly as passed.
     */
    public static  PositionPermService getInstance(List<PositionPermEnum> positionPermEnums) {
        if (CollectionUtils.isEmpty(positionPermEnums)) {
            return  new PositionPermService();
        }
        return  new PositionPermService(positionPermEnums);
    }


}
