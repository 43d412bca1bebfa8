/*
 * Collects the ids of talent pools offered by default. These are public pools in the permitted
 * organisations, pools matched by the private-pool filter, and pools from the shared-pool query.
 * The public-pool filter adds the secrecy condition only for non-super users.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtF7Helper extends TalentPoolMgtHelper {


    /**
     * 获取默认人才库
     * @param permOrgResult 权限组织
     * @return 人才库ID集合
     */
    public static List<Long> getAllTalentPoolList(Pair<Boolean, List<Long>> permOrgResult){
        List<Long> allTalentPoolList = new ArrayList<>(100);
        // Only the organisation list of the pair is used; its boolean is not read here.
        QFilter orgQFilter = getDefaultPubFilter(permOrgResult.getRight());
        DynamicObject[] pubObj = TalentPoolMgtHelper.queryTalentPool(orgQFilter);
        for (DynamicObject dynamicObject : pubObj) {
            allTalentPoolList.add(dynamicObject.getLong("id"));
        }
        // 私有库
        QFilter priQFilter = TalentPoolMgtQFilterHelper.privateTalentPoolQFilter();
        DynamicObject[] priObj = TalentPoolMgtHelper.queryTalentPool(priQFilter);
        for (DynamicObject dynamicObject : priObj) {
            allTalentPoolList.add(dynamicObject.getLong("id"));
        }
        // 获取私有共享
        QFilter sharQFilter = TalentPoolMgtQFilterHelper.sharTalentPoolQFilter();
        // Shared rows point at a pool, so the id is read through talentpool.id.
        DynamicObject[] sharPoolObj = TalentSharHelper.querySharPool(null, sharQFilter, null);
        for (DynamicObject dynamicObject : sharPoolObj) {
            allTalentPoolList.add(dynamicObject.getLong("talentpool.id"));
        }
        // Ids from the three queries are appended with no de-duplication, so a pool matched by
        // more than one query appears more than once.
        return allTalentPoolList;
    }

    /**
     * 获取默认公共人才库过滤条件，超级用户只判断组织
     * @param orgList 组织ID集合
     * @return 过滤条件
     */
    public static QFilter getDefaultPubFilter(List<Long> orgList){
        // Limits the filter to pool type A in the given organisations, and for non-super users it
        // also passes the filter through the security helper, whose return value is not used.
        QFilter qFilter = TalentPoolMgtQFilterHelper.poolTypeQFilter("A");
        qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(orgList, "org"));
        if(!TalentPoolMgtPermHelper.isSuperUser()){
            TalentPoolMgtQFilterHelper.isAndSecurityQFilter(qFilter);
        }
        return qFilter;
    }
}
