/*
 * Loads education-experience rows for a resume through one service helper on tsirm_srrsmeduexp. It
 * merges the rows cached on the page with the stored rows not already in that cache, then sorts
 * the combined list.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;

public class RsmEduExpHelper {

    /**
     * Shared helper for tsirm_srrsmeduexp, used by both finders.
     */
    public final static HRBaseServiceHelper EDUEXPSERVICEHELPER = new HRBaseServiceHelper("tsirm_srrsmeduexp");

    private RsmEduExpHelper() {

    }

    /**
     * 查询出所有指定简历的教育经历，除开exclude_ids中的教育经历
     *
     * @param rsmId      简历id
     * @param excludeIds 不查询的教育经历id集合
     * @return
     */
    public static List<DynamicObject> findEduExps(Long rsmId, Object[] excludeIds) {
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, EDUEXPSERVICEHELPER);
    }

    /**
     * 查询指定ids的教育经历
     *
     * @param ids
     * @return
     */
    public static DynamicObject[] findEduExps(Object[] ids) {
        // Loads the full rows whose ids are in the given array.
        QFilter qFilter = new QFilter("id", "in", ids);
        return EDUEXPSERVICEHELPER.loadDynamicObjectArray(qFilter.toArray());
    }


    /**
     * 目前已不适用，保留为空实现
     *
     * @param eduExpSorts   教育经历集合
     * @param rsmId         简历id
     * @param pageCache     页面缓存
     */
    public static void saveRsmEduExp(List<DynamicObject> eduExpSorts, Long rsmId, IPageCache pageCache) {
    }


    /**
     * 获取所有的教育经历 并进行排序后返回 ： 缓存的教育经历+数据库中没有被缓存教育经历排除的教育经历
     *
     * @param rsmId         简历id
     * @param cacheDataList 页面缓存的教育经历集合
     * @return
     */
    public static List<DynamicObject> getAllEduExpSortList(Long rsmId, List<DynamicObject> cacheDataList) {

        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);

        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }
        // A null or zero resume id means nothing is stored yet, so only the cached rows are used.
        if (rsmId != null && rsmId != 0) {
            //将缓存的教育经历id取出来
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(allExps.size());
            for (DynamicObject cacheData : allExps) {
                long id = cacheData.getLong("id");
                // Cached rows with id 0 are new and absent from the database, so they are left out
                // of the exclusion list. For example, cached ids 5 and 0 give exclusion [5], and
                // every stored row except 5 is added.
                if (id != 0) {
                    cacheIdList.add(id);
                }
            }
            List<DynamicObject> needQueryEduExpList = RsmEduExpHelper.findEduExps(rsmId, cacheIdList.toArray());
            allExps.addAll(needQueryEduExpList);
        }
        if (!allExps.isEmpty()) {
            //如果有数据，进行排序
            return ResumeExpSortHelper.sortRsmEduExp(allExps);
        }
        // With no cached or stored rows, the method returns a new empty list rather than null.
        return Lists.newArrayListWithExpectedSize(49);
    }


}
