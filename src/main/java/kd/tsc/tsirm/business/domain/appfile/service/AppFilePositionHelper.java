/*
 * Builds position-related lookups and permission filters for applicant-file lists. Principal names
 * and recruitment process stage ids are read from the tsirm_positionmanage records keyed by
 * position. Stage status ids come from recruitment stage records, and position template rows are
 * listed through a query capped at 100 rows. The permission methods layer QFilters: the
 * one-argument getPositionRightQFilter builds the base visibility filter, and the other two
 * overloads extend it with ownership and status conditions. Those overloads then run the filter
 * against tsirm_position and turn the matching ids into a filter or a list. Every method is static
 * and runs its own queries, with no shared state.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AppFilePositionHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private AppFilePositionHelper() {

    }

    /**
     * 根据应聘档案职位id 查询 职位负责人等字段
     *
     * @param posIds 应聘档案职位id
     * @return 职位负责人map, key：应聘档案职位id，value：职位负责人名字拼接
     */
    public static Map<Long, String> queryPosPrinByAppFileId(List<Long> posIds) {
        // Sized for one entry per requested id. Ids with no management record, or with a null
        // principal collection, are simply absent from the result.
        Map<Long, String> resMap = Maps.newHashMapWithExpectedSize(posIds.size());
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        String posprinField = "position,posprin";

        // Loads only the position reference and the principal multi-select, for management records
        // whose position is in posIds.
        DynamicObject[] positions = posHelper.query(posprinField, new QFilter("position", "in", posIds).toArray());
        for (DynamicObject positionManage : positions) {
            DynamicObjectCollection posprin = positionManage.getDynamicObjectCollection("posprin");
            if (posprin != null) {
                // The map key is the referenced position's id, not the management record's own id.
                Long id = positionManage.getLong("position.id");

                // Null base-data entries are dropped and the rest are sorted by id, so the joined
                // text is stable. For principals with ids 7 (Li) and 3 (Wang), the value is
                // Wang、Li. An empty collection gives an empty string rather than no entry.
                String posprinNames = posprin.stream().map(po -> po.getDynamicObject("fbasedataid"))
                        .filter(Objects::nonNull).sorted(Comparator.comparingLong(aa -> aa.getLong("id")))
                        .map(jj -> jj.getString("name")).collect(Collectors.joining("、"));

                // If two management records point at the same position, the later one in query
                // order overwrites the earlier one.
                resMap.put(id, posprinNames);
            }
        }
        return resMap;
    }

    /**
     * 应聘档案列表职位辅助查询
     *
     * @param orgIds 可见范围
     * @return 职位过滤
     */
    public static QFilter getPositionRightQFilter(List<Long> orgIds) {
        // The user id from the request context drives every permission lookup below.
        long userId = TSCRequestContext.getUserId();
        // 查询用户拥有的可见范围
        HasPermOrgResult posResult = PermissionServiceHelper.getAllPermOrgs(userId, "tsirm", "tsirm_position", "47150e89000000ac");
        // 用户拥有所有权限 或者 用户有入参可见范围权限
        if (posResult.hasAllOrgPerm() || posResult.getHasPermOrgs().containsAll(orgIds)) {
            // The base condition keeps positions created by one of the requested orgs.
            QFilter rightQFilter = new QFilter("createorg", "in", orgIds);
            AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(userId,
                    "tsirm", "tsirm_position", "47150e89000000ac", "adminorg", null);
            // Only a user without all-org admin rights gets the adminorgs restriction. An
            // unrestricted user keeps the createorg condition alone.
            if (!authorizedOrgResult.isHasAllOrgPerm()) {
                rightQFilter.and(new QFilter("adminorgs.fbasedataid", "in", authorizedOrgResult.getHasPermOrgs()));
            }
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            // Looks up the data-rule conditions configured for the user on tsirm_position, scoped
            // to the requested orgs. A null result adds nothing.
            QFilter dataPermissionFilter = permissionService.getDataRuleWithoutDim(userId, AppMetadataCache.getAppInfo("tsirm").getId(), "tsirm_position", "47150e89000000ac", orgIds);
            if (dataPermissionFilter!=null) {
                rightQFilter.and(dataPermissionFilter);
            }
            return rightQFilter;
        } else {
            // This condition is never true, so callers receive a filter that matches no positions
            // instead of a null.
            return new QFilter("1", "!=", 1);
        }
    }

    /**
     * 应聘档案列表职位辅助查询 我管理的 并且有数据方案权限
     *
     * @param position
     * @param isOwner  我管理的
     * @param orgIds   可见范围
     * @return 职位过滤
     */
    public static QFilter getPositionRightQFilter(String position, boolean isOwner, List<Long> orgIds) {
        // Starts from the base visibility filter, so a refused orgIds already yields an empty id
        // list here.
        QFilter positionRightQFilter = getPositionRightQFilter(orgIds);
        if (isOwner) {
            // Keeps only positions where the current user is among the principals in manageinfo.
            QFilter qFilter = new QFilter("manageinfo.posprin.fbasedataid", "=", TSCRequestContext.getUserId());
            positionRightQFilter.and(qFilter);
        }
        DynamicObjectCollection positions = new HRBaseServiceHelper("tsirm_position").queryOriginalCollection("id", new QFilter[]{positionRightQFilter});
        // The visible position ids are resolved now and embedded in a filter on the caller's field
        // name, for example position in (101, 102). The filter therefore reflects permissions at
        // call time.
        return new QFilter(position, "in", positions.stream().map(pos -> pos.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * 应聘档案列表职位辅助查询 我管理的 招聘中 并且有数据方案权限
     *
     * @param position
     * @param isOwner
     * @param orgIds
     * @return 职位过滤
     */
    public static List<Long> getPositionIdsRightRecruing(String position, boolean isOwner, List<Long> orgIds) {
        // Uses the same base filter as the overload above, plus a status condition and the
        // optional owner condition. All three are ANDed, so their order does not change the
        // result.
        QFilter positionRightQFilter = getPositionRightQFilter(orgIds);
        positionRightQFilter.and(new QFilter("positionstatus", "=", "A"));
        if (isOwner) {
            QFilter qFilter = new QFilter("manageinfo.posprin.fbasedataid", "=", TSCRequestContext.getUserId());
            positionRightQFilter.and(qFilter);
        }
        DynamicObjectCollection positions = new HRBaseServiceHelper("tsirm_position").queryOriginalCollection("id", new QFilter[]{positionRightQFilter});
        // Returns raw ids instead of a filter. The list is empty when nothing matches.
        return positions.stream().map(pos -> pos.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Returns the stage ids of the recruitment process linked to the position's management record,
     * in entry order.
     */
    public static List<Long> queryPosProcStageIdList(long positionId) {
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        QFilter qFilter = new QFilter("position", "=", positionId);
        // Only the process and the stage field of its entries are loaded.
        DynamicObject dynamicObject = posHelper.queryOne("recruproc,recruproc.entryentity.rqmtstg",qFilter);
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // A missing management record, a missing process or missing entries all fall back to an
        // empty list.
        if (Objects.isNull(dynamicObject)||Objects.isNull(dynamicObject.getDynamicObject("recruproc"))||
                Objects.isNull(dynamicObject.getDynamicObject("recruproc").getDynamicObjectCollection("entryentity"))){
            return collection.stream().map(dyn -> dyn.getDynamicObject("rqmtstg").getLong("id")).collect(Collectors.toList());
        }else {
            collection = dynamicObject.getDynamicObject("recruproc").getDynamicObjectCollection("entryentity");
        }
        // Every entry is expected to reference a stage, since getLong is called on it directly.
        return collection.stream().map(dyn -> dyn.getDynamicObject("rqmtstg").getLong("id")).collect(Collectors.toList());
    }

    /**
     * @deprecated 【职位】维护的招聘流程作废，switch到【阶段】维护的招聘流程
     * @see AppFilePositionHelper#queryPosProcStageStatusIdListNew
     */
    @Deprecated
    public static List<Long> queryPosProcStageStatusIdList(long positionId, long stgId) {
        // positionId is not used, so the result depends only on the stage id.
        return queryPosProcStageStatusIdListNew(stgId);
    }

    /**
     * 根据招聘阶段id 获取 选择阶段状态的id集合
     * @param stgId
     * @return
     */
    public static List<Long> queryPosProcStageStatusIdListNew(long stgId) {
        QFilter qFilter = new QFilter("id", "=", stgId);
        // Loads the stage together with the status field of its status-selection entries.
        DynamicObject[] results = RecruitmentStageBusiness.getInstance().query("id" + ",statselnewentry.stat", qFilter.toArray());
        // Statuses from every matching stage row are flattened, in entry order, into one list. An
        // unknown stgId gives an empty list.
        return Arrays.stream(results).map(result -> result.getDynamicObjectCollection("statselnewentry"))
                .flatMap(statCollection -> statCollection.stream().map(stats -> stats.getLong("stat.id")).collect(Collectors.toList()).stream())
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
    }

    public static DynamicObject queryManageInfo(long positionId, String positionField) {
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        // positionField is the select list, so the returned object carries only those fields. The
        // result is null when the position has no management record.
        return posHelper.queryOne(positionField, new QFilter("position", "=", positionId).toArray());
    }

    public static DynamicObject[] queryPositions(QFilter positionQFilter) {
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("tsirm_positiontpl");
        // Reads id, number and name of position templates. Rows are ordered by highest priority
        // first, then most recently modified and created, and capped at 100.
        return positionHelper.query("id,number,name", positionQFilter.toArray(), "positionpriority desc,modifytime desc,createtime desc", 100);
    }
}
