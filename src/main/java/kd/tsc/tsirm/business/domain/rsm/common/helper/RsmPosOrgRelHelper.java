/*
 * Builds the full list of position-org relation records for a resume by combining the page cache's
 * copies with stored records from the "tsirm_srrsmposorgrel" entity, then sorting them. Cached
 * records are taken first and their ids are excluded from the stored query, so each record appears
 * once.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;

/**
 * 工作岗位关系Helper
 */
public class RsmPosOrgRelHelper {

    /**
     * 工作岗位关系服务
     */
    private static final HRBaseServiceHelper TKOFCEXPHELPER = new HRBaseServiceHelper("tsirm_srrsmposorgrel");

    /**
     * Only static helpers, so instances are not created.
     */
    private RsmPosOrgRelHelper() {
        super();
    }

    /**
     * 查询简历的岗位工作关系，排除指定ID
     *
     * @param rsmId         简历ID
     * @param excludeIds    排除的岗位工作关系ID
     * @return 岗位工作关系
     */
    public static List<DynamicObject> findPosOrgRels(Long rsmId, Object[] excludeIds) {
        // Passes this entity's service to the shared query.
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, TKOFCEXPHELPER);
    }

    /**
     * <p>获得所有要保存的岗位工作关系</p>
     *
     * @param rsmId         简历ID
     * @param cacheDataList 缓存中的岗位工作关系
     * @return 岗位工作关系
     */
    public static List<DynamicObject> getAllPosOrgRelSortList(Long rsmId, List<DynamicObject> cacheDataList) {
        List<DynamicObject> allExps = Lists.newArrayListWithExpectedSize(4);
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            allExps.addAll(cacheDataList);
        }
        // A null or zero resume id means nothing is stored yet, so only cached records are used.
        if (rsmId != null && rsmId != 0L) {
            List<Long> cacheIdList = Lists.newArrayListWithExpectedSize(allExps.size());
            for (DynamicObject cacheData : allExps) {
                long id = cacheData.getLong("id");
                // A zero id marks a cached record not yet saved, which no stored record can match.
                if (id != 0) {
                    cacheIdList.add(id);
                }
            }
            // Excluding cached ids lets the cached copy replace its stored version.
            allExps.addAll(findPosOrgRels(rsmId, cacheIdList.toArray()));
        }
        if (!allExps.isEmpty()) {
            return ResumeExpSortHelper.sortRsmTkOfcExp(allExps);
        }
        // Nothing found gives a new empty list rather than null.
        return Lists.newArrayListWithExpectedSize(49);
    }

    public static void saveRsmPosOrgRelExp(List<DynamicObject> sortResults, Long rsmId, IPageCache pageCache) {
    }

}
