/*
 * Reads and counts recruitment advert extension records (entity tsirm_adverttplex) through one
 * shared HRBaseServiceHelper, and builds the permission filters used when querying them. The
 * static methods turn the current user's position, org or super-user permissions into QFilters, id
 * lists or a boolean. The instance methods are reached through the holder singleton.
 * calculatePosAdvNum takes position ids from the given adverts, gets per-position status results
 * from countAdvert, and hands both to PositionDataHelper.updatePubCountByPositionId.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 对应[招聘广告附属信息模型]工具类
 */
public class AdvertTplExDataHelper {

    /**
     * Shared by every query in this class, so all reads and empty objects come from
     * tsirm_adverttplex.
     */
    private static final HRBaseServiceHelper ADVERTTPLEXDATAHELPER = new HRBaseServiceHelper("tsirm_adverttplex");

    /**
     * Only these fields are loaded on the object that queryAdvert returns.
     */
    private static final String SELECT_PROPERTIES = "id,status,advertstatus,refreshtime,stoptime,pubtime,advertpubstatus,channel,position,approvalid";

    private AdvertTplExDataHelper() {
    }

    /**
     * 取职位权限
     */
    public static QFilter getAdvertPositionPerm(String filterKey) {
        PositionPermService positionPermService = PositionPermService.getInstance(null);
        QFilter qFilter = positionPermService.getHavePermPositionQFilter();
        // When the permission service gives no filter, null is returned without listing positions,
        // so callers get null rather than a QFilter.
        if(qFilter == null){
            return null;
        }
        List<Long> positionIds = positionPermService.listHavePermPosition(qFilter);
        // Builds "filterKey in (permitted position ids)", which lets the caller name the position
        // field of its own entity.
        return new QFilter(filterKey, QCP.in, positionIds);
    }

    /**
     * 判断当前用户是否有渠道权限
     * 目前仅判断超级管理员
     */
    public static boolean getAdvertOrgPerm(Long userId) {
        // Returns true only for super users; no channel or org data is read.
        return PermissionServiceHelper.isSuperUser(userId);
    }

    public static boolean getAdvertOrgPerm() {
        return getAdvertOrgPerm(TSCRequestContext.getUserId());
    }

    /**
     * 取组织权限
     */
    @Deprecated
    public static QFilter getOrgPerm(String filterKey) {
        // Every org the current request's user holds permission on goes into an "in" filter on
        // filterKey.
        HasPermOrgResult userHasPermOrgIds = PermissionServiceHelper.getUserHasPermOrgs(TSCRequestContext.getUserId());
        List<Long> hasPermOrgIds = userHasPermOrgIds.getHasPermOrgs();
        return new QFilter(filterKey, QCP.in, hasPermOrgIds);
    }

    /**
     * 当前用户有无操作权限的列表
     */
    public static List<Long> getAllPermOrgIds(String entityId) {
        // Only the list half of the returned pair is used; the Boolean half is discarded.
        Pair<Boolean, List<Long>> permOrg = HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg("tsirm"
                , entityId, "47150e89000000ac");
        return permOrg.getValue();
    }

    /**
     * Returns a map keyed by position id, excluding channel 1180; a position with no matching
     * advert gets no entry, so the map can be smaller than param.
     */
    public Map<Long, HandlerResult> countAdvert(List<Long> param) {
        /* 初始化返回结果 */
        Map<Long, HandlerResult> result = Maps.newHashMapWithExpectedSize(param.size());
        /* 取广告模型数据，排除渠道1180的数据 */
        QFilter qFilter = new QFilter("position", QCP.in,param);
        qFilter.and(new QFilter("channel", QCP.not_equals,Integer.valueOf(1180)));
        DynamicObject[] adverts = ADVERTTPLEXDATAHELPER.query("id,advertstatus,position",qFilter.toArray());
        for (DynamicObject advert : adverts) {
            DynamicObject position = advert.getDynamicObject("position");
            // For several adverts on one position, the first creates the HandlerResult and later
            // ones reuse it. For example, two adverts on position 7 both call setAdvStatus on the
            // same instance.
            HandlerResult handlerResult = result.getOrDefault(position.getLong("id"), new HandlerResult());
            String status = advert.getString("advertstatus");
            handlerResult.setAdvStatus(status);
            result.put(position.getLong("id"),handlerResult);
        }
        return result;
    }

    /**
     * 更新岗位下的已发布广告数量，用于广告发布状态改变时更新岗位信息
     */
    public void calculatePosAdvNum(DynamicObject[] dbDataEntities){
        // One id per advert, so duplicates stay when adverts share a position; each advert must
        // reference a position, since getLong is called on it directly.
        List<Long> positionIds = Arrays.stream(dbDataEntities).map(new Function<DynamicObject, Long>() {
            @Override
            public Long apply(DynamicObject adv) {
                return adv.getDynamicObject("position").getLong("id");
            }
        }).collect(Collectors.toList());

        Map<Long, HandlerResult> positionAdvCounts = countAdvert(positionIds);
        // The full id list is passed along with the counts, so positions missing from the map are
        // still handed to the update.
        PositionDataHelper.updatePubCountByPositionId(positionAdvCounts,positionIds);
    }

    /**
     * The instance is built once, when the JVM first initializes this nested class on the first
     * getInstance call.
     */
    private static class AdvertTplExDataHelperHolder {
        private static final AdvertTplExDataHelper ADVERT_TPL_EX_DATA_HELPER = new AdvertTplExDataHelper();
    }

    public static AdvertTplExDataHelper getInstance() {
        return AdvertTplExDataHelperHolder.ADVERT_TPL_EX_DATA_HELPER;
    }

    /**
     * 生成一个空的广告附加信息实体
     */
    public DynamicObject generateEmptyAdvert(){
        return ADVERTTPLEXDATAHELPER.generateEmptyDynamicObject();
    }

    /**
     * 根据advertId获取广告扩展实体
     */
    public DynamicObject queryAdvert(Long advertId){
        // A null or empty id gives a new unsaved object instead of a query.
        if(HRObjectUtils.isEmpty(advertId)){
            return generateEmptyAdvert();
        }
        return ADVERTTPLEXDATAHELPER.queryOne(AdvertTplExDataHelper.SELECT_PROPERTIES,new QFilter("id", QCP.equals, advertId));
    }
}
