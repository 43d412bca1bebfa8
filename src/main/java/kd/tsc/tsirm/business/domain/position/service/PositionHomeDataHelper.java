/*
 * Supplies counts and organisation lists for a position home page, built from queries on
 * tsirm_position and bos_org. getHasPermViewOrgs gives the organisation ids that callers pass as
 * orgIds. The query methods limit positions to those created by these organisations and, when the
 * user lacks all-org permission, to permitted admin orgs. setFilterTimeRange adds creation-time
 * and "my positions" conditions to the same filter. setHomeLabelValue shows a resulting number on
 * a label and sets its colour by whether it is zero.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.service.AppProHomePageHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.format.Numformat;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description: 查询职位相关数据
 *
 */
public class PositionHomeDataHelper {

    /**
     * 基础资料未填写，默认0
     */
    private static final Long EMPTY_BASE_DATA = 0L;

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsirm_position");
    /**
     * Field list shared by every position query here; manageinfo.recruproc is read by
     * queryPositionRecruitProc, and isrecnumlimit and recruitnum are read by the counts.
     */
    private static final String SELECT_POSITION_NUM = "id,positionstatus,recruitnum,isrecnumlimit,createorg,adminorgs,manageinfo.recruproc";

    private PositionHomeDataHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取有查看权限的组织
     * @param hasPermViewOrgs
     * @return
     */
    public static List<Map<String, String>> queryPositionAllUseOrg(List<Long> hasPermViewOrgs) {
        // Loads the id and name of each given organisation, ordered by id, as two-entry maps; if
        // the query returns null, the result is an empty list.
        QFilter qFilter = null;
        qFilter = new QFilter("id","in",hasPermViewOrgs);
        DynamicObjectCollection orgCollect = QueryServiceHelper.query("bos_org",
                "id,name", qFilter.toArray(),"id");
        List<Map<String, String>> useOrgList = Lists.newArrayList();
        if(orgCollect != null){
            for(DynamicObject dynamicObject : orgCollect){
                Map<String, String> idMap = Maps.newHashMapWithExpectedSize(2);
                idMap.put("id",dynamicObject.getString("id"));
                idMap.put("name",dynamicObject.getString("name"));
                useOrgList.add(idMap);
            }
        }
        return useOrgList;
    }

    /**
     * 根据id获取组织
     * @param id
     * @return
     */
    public static List<Map<String, String>> getUserOrg(Long id) {
        // Same id and name mapping as queryPositionAllUseOrg, for the single organisation with the
        // given id.
        QFilter qFilter = new QFilter("id","=",id);
        DynamicObjectCollection orgCollect = QueryServiceHelper.query("bos_org",
                "id,name", qFilter.toArray(),"id");
        List<Map<String, String>> useOrgList = Lists.newArrayList();
        if(orgCollect != null){
            for(DynamicObject dynamicObject : orgCollect){
                Map<String, String> idMap = Maps.newHashMapWithExpectedSize(2);
                idMap.put("id",dynamicObject.getString("id"));
                idMap.put("name",dynamicObject.getString("name"));
                useOrgList.add(idMap);
            }
        }
        return useOrgList;
    }

    /**
     * 获得有权限组织
     *
     * @param formShowParameter
     * @return
     */
    public static List<Long> getHasPermViewOrgs(FormShowParameter formShowParameter) {
        String entityName = formShowParameter.getFormId();
        String appId = formShowParameter.getAppId();
        if (HRStringUtils.isEmpty(appId)) {
            String appNumber = formShowParameter.getAppId();
            if (HRStringUtils.isNotEmpty(appNumber)) {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                if (null != appInfo) {
                    appId = appInfo.getId();
                }
            }
        }
        EntityMetadataCache.getDataEntityType(entityName);
        // Gets the current user's permitted organisations for tsirm_position in the given app.
        long userId = TSCRequestContext.getUserId();

        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "24", appId, "tsirm_position", "47150e89000000ac");

        // A user with permission on all organisations gets every organisation from getAllOrg;
        // otherwise only the permitted list is returned.
        List<Long> createOrgIds = result.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg("24") : result.getHasPermOrgs();

        return createOrgIds;
    }

    /**
     * 查询岗位的招聘流程
     */
    public static List<Long> queryPositionRecruitProc(boolean isOwner,List<Long> orgIds) {

        // Permission on admin orgs is checked separately from orgIds; without all-org permission
        // the filter also keeps only positions whose adminorg is permitted.
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", "47150e89000000ac", "adminorg", null);

        QFilter qFilter;
        if( authorizedOrgResult.isHasAllOrgPerm()) {
            qFilter = new QFilter("createorg", "in", orgIds).and("reccategory", "=", Long.valueOf(1030L));
        }else{
            QFilter adminOrgFilter = new QFilter("adminorg", "in", authorizedOrgResult.getHasPermOrgs());
            qFilter = new QFilter("createorg", "in", orgIds).and("reccategory", "=", Long.valueOf(1030L)).and(adminOrgFilter);

        }
        // A null time range means only the "my positions" condition can be added here.
        setFilterTimeRange(qFilter,null,isOwner);

        DynamicObject[] dynamicObjects = HELPER.queryOriginalArray(SELECT_POSITION_NUM, new QFilter[]{qFilter});
        // Returns each distinct recruitment-process id used by the matching positions, leaving out
        // positions with no process set.
        return Stream.of(dynamicObjects)
                .map(object -> object.getLong("manageinfo.recruproc"))
                .filter(object -> !EMPTY_BASE_DATA.equals(object))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * recruitProcId is unboxed for the comparison, so it must not be null; 0 means no process
     * filter.
     */
    public static Map<String, Integer> queryPositionNum(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        Map<String, Integer> result = Maps.newHashMapWithExpectedSize(2);
        QFilter qFilter = new QFilter("positionstatus", "=", "A");
        if (recruitProcId != 0L) {
            qFilter.and("manageinfo.recruproc", "=", recruitProcId);
        }
        // Time-range and owner conditions are added to this same filter before the organisation
        // conditions.
        setFilterTimeRange(qFilter,timeRangeType,isOwner);


        qFilter.and(new QFilter("createorg", "in", orgIds));
        AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
        //仅查询有权限行政组织权限下的岗位
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            qFilter.and(new QFilter("adminorg", "in", authorizedOrgResult.getHasPermOrgs()));
        }
        DynamicObject[] dynamicObjects = HELPER.queryOriginalArray(SELECT_POSITION_NUM, new QFilter[]{qFilter});

        // Sums recruitnum only over positions whose isrecnumlimit is false.
        int totalNum = Stream.of(dynamicObjects)
                .filter(object -> !object.getBoolean("isrecnumlimit")).mapToInt(object -> object.getInt("recruitnum"))
                .sum();
        // "totalNum" gets the number of matching positions and "statusOpenNum" gets the recruitnum
        // sum; e.g. three positions, two unlimited with recruitnum 2 and 5, give totalNum 3 and
        // statusOpenNum 7.
        result.put("totalNum", dynamicObjects.length);
        result.put("statusOpenNum", totalNum);
        return result;
    }


    /**
     * Same counts as the overload above, with no process or time filter; when isOwner is set, the
     * owner condition is added here directly.
     */
    public static Map<String, Integer> queryPositionNum(boolean isOwner, List<Long> orgIds) {
        Map<String, Integer> result = Maps.newHashMapWithExpectedSize(2);
        QFilter qFilter = new QFilter("positionstatus", "=", "A");
        if(isOwner){
            Long userId = TSCRequestContext.getUserId();
            String key = "manageinfo.posprin.fbasedataid";
            qFilter.and(new QFilter(key, "=", userId));
        }

        qFilter.and(new QFilter("createorg", "in", orgIds));
        AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
        //仅查询有权限行政组织权限下的岗位
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            qFilter.and(new QFilter("adminorg", "in", authorizedOrgResult.getHasPermOrgs()));
        }
        DynamicObject[] dynamicObjects = HELPER.queryOriginalArray(SELECT_POSITION_NUM, new QFilter[]{qFilter});

        int totalNum = Stream.of(dynamicObjects)
                .filter(object -> !object.getBoolean("isrecnumlimit")).mapToInt(object -> object.getInt("recruitnum"))
                .sum();
        result.put("totalNum", dynamicObjects.length);
        result.put("statusOpenNum", totalNum);
        return result;
    }


    /**
     * 时间范围
     */
    public static void setFilterTimeRange(QFilter qFilter,String timeRangeType,boolean isOwner){

        // 创建时间
        if (!StringUtils.isEmpty(timeRangeType)) {
            // Either bound may be missing; each bound present adds a strict comparison on
            // createtime, parsed with the normal date-time format.
            Map<String, String> timeRange = AppProHomePageHelper.coversTimePeriod(timeRangeType);
            if (HRStringUtils.isNotEmpty(timeRange.get("startdate"))) {
                qFilter.and("createtime", ">", LocalDateTime.parse(timeRange.get("startdate"), DateFormatConstants.NORM_DATETIME_FORM));
            }
            if (HRStringUtils.isNotEmpty(timeRange.get("enddate"))) {
                qFilter.and("createtime", "<", LocalDateTime.parse(timeRange.get("enddate"), DateFormatConstants.NORM_DATETIME_FORM));
            }
        }

        // 我负责的
        if(isOwner){
            // Keeps only positions that list the current user among their principals.
            Long userId = TSCRequestContext.getUserId();
            String key = "manageinfo.posprin.fbasedataid";
            qFilter.and(new QFilter(key, "=", userId));
        }
    }

    public static void setHomeLabelValue(IFormView view, String labelName, int num){

        Label label = view.getControl(labelName);
        // Shows num through Numformat with 9999 as the second argument.
        label.setText(Numformat.excessNumShowAdd(num,9999));
        Map<String, Object> map=new HashMap<>(3);

        // Zero gets one font colour and any other number another; the colour is sent to the
        // control under the key "fc".
        if(num == 0){
            map.put("fc","#BBB");
        }else {
            map.put("fc","#5582F3");
        }
        view.updateControlMetadata(labelName, map);

    }
}
