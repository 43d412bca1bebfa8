/*
 * Keeps the records that link pairs of standard resumes in the "tsirm_stdrsmsimilar" entity, where
 * duplicatetype "1" marks a suspected-similar pair (stdrsm to similarrsm) and "0" marks a
 * same-source duplicate counter whose count sits in stdrsmhis. Similar pairs are written as two
 * rows, one per direction, so unlinking, bulk deletion and the either-side filter match both
 * orientations. Lookups mostly key on the stdrsm column and keep only type "1", except the counter
 * methods, which use type "0". The two recording methods are static synchronized, so within one
 * JVM their read-then-save steps do not interleave. updateMergeDys works on resume records rather
 * than link rows.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 候选人疑似库工具类
 */
public class SimilarServiceHelper {

    /**
     * Column list selected by the unlink query and the per-resume similar lookups.
     */
    private static final String queryField = "stdrsm,similarrsm,stdrsmhis,duplicatetype";

    private SimilarServiceHelper() {
    }

    /**
     * 查询某一个标准简历的疑似列表
     *
     * @param stdRsmId stdRsmId 标准简历id
     * @return 疑似的标准简历id
     */
    public static List<Long> querySimilarList(Long stdRsmId) {
        // The filter uses the resume's "mid" value rather than the id passed in, so the list comes
        // from link rows stored under that mid.
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        QFilter filter = new QFilter("stdrsm", QCP.equals, rsmDy.getLong("mid"));
        filter.and(new QFilter("duplicatetype", QCP.equals, "1"));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        DynamicObject[] dys = helper.query("similarrsm", new QFilter[]{filter});
        // distinct drops repeats when several link rows name the same similar resume.
        return Arrays.stream(dys).map(dynamicObject -> dynamicObject.getLong("similarrsm")).distinct().collect(Collectors.toList());
    }

    /**
     * 某一个标准简历解除疑似简历
     *
     * @param stdRsmId  stdRsmId 标准简历id
     * @param similarId 疑似简历id
     */
    public static void unSuspectStdRsm(Long stdRsmId, Long similarId) {
        // Each side is widened to the array of resume records returned for it, so links are
        // removed for every combination of the two groups.
        DynamicObject[] stdRsmArray = StdRsmServiceHelper.getMidStdRsmIncludeMine(stdRsmId);
        DynamicObject[] simStdRsmArray = StdRsmServiceHelper.getMidStdRsmIncludeMine(similarId);
        List<QFilter> filters = Lists.newArrayListWithCapacity(16);
        // Builds one two-way filter per cross pair; for example, 2 records on one side and 3 on
        // the other give 6 filters.
        Arrays.stream(stdRsmArray).forEach(stdRsm -> {
            Arrays.stream(simStdRsmArray).forEach(simStdRsm -> {
                QFilter deleteFilter = getSimilarFilter(stdRsm, simStdRsm);
                filters.add(deleteFilter);
            });
        });
        // ORs all pair filters into one; if either array is empty, no filter is added and
        // finalQFilter stays null.
        QFilter finalQFilter = null;
        for (QFilter filter : filters) {
            if (null == finalQFilter) {
                finalQFilter = filter;
            } else {
                finalQFilter = finalQFilter.or(filter);
            }
        }
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        DynamicObject[] dys = helper.query(queryField, new QFilter[]{finalQFilter});
        // Collects primary keys into a set so each matched row is deleted once.
        Set<Long> pkIds = Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        helper.delete(pkIds.toArray(new Long[0]));
    }

    /**
     * 获取同一个系统来源当中的重复简历记录数
     *
     * @param stdRsmIds 标准简历ID
     * @return 重复记录的数量
     */
    public static Long getSysDuplicateDys(List<Long> stdRsmIds) {
        // Counts type "0" counter rows for the given ids; it counts rows, not the stdrsmhis values
        // they hold.
        QFilter filter = new QFilter("stdrsm", QCP.in, stdRsmIds);
        filter.and("duplicatetype", QCP.equals, "0");
        String selectProperties = "stdrsmhis,stdrsm";
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        DynamicObject[] simDys = helper.queryOriginalArray(selectProperties, new QFilter[]{filter});
        return (long) simDys.length;
    }

    /**
     * 记录相同系统当中的重复简历
     *
     * @param stdRsmId stdRsmId 标准简历id
     */
    public static synchronized void recordDuplicateSrdRsm(Long stdRsmId) {
        String selectProperties = "id,stdrsm,stdrsmhis";
        QFilter filter = new QFilter("stdrsm", QCP.equals, stdRsmId);
        filter.and("duplicatetype", QCP.equals, "0");
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        // Reads the existing counter row for this resume, if any.
        DynamicObject duplicateDy = helper.queryOne(selectProperties, new QFilter[]{filter});
        long stdRsmHis;
        if (null == duplicateDy) {
            // First duplicate: a new unsaved counter row with stdrsm and similarrsm both set to
            // this resume, starting the count at 1.
            duplicateDy = getSimilarDy(stdRsmId, stdRsmId, "0");
            stdRsmHis = 1L;
        } else {
            // Later duplicates add one to the stored count; for example, stored 3 is saved as 4.
            stdRsmHis = duplicateDy.getLong("stdrsmhis");
            stdRsmHis++;
        }
        duplicateDy.set("stdrsmhis", stdRsmHis);
        SimilarServiceHelper.saveSimilar(new DynamicObject[]{duplicateDy});
    }

    /**
     * 针对某一个简历的疑似简历进行疑似记录
     *
     * @param stdRsmId   stdRsmId
     * @param similarIds 疑似简历
     */
    public static synchronized void eachRecordSimilar(Long stdRsmId, Set<Long> similarIds) {
        // Keeps only ids not yet linked with stdRsmId on the stdrsm side; the reverse direction is
        // not checked.
        Set<Long> noExistSimilar = SimilarServiceHelper.isExistSimilar(stdRsmId, similarIds);

        // 都存在，那么就不用新增了
        if (noExistSimilar.isEmpty()) {
            return;
        }

        // Narrows the new ids to those returned by getNotMergedSimilarIds.
        List<Long> notMergedSimilarIds = StdRsmServiceHelper.getNotMergedSimilarIds(noExistSimilar);

        List<DynamicObject> collection = Lists.newArrayListWithExpectedSize(16);
        for (Long similarId : notMergedSimilarIds) {
            // Skips a resume paired with itself, so no type "1" self-link is written.
            if (stdRsmId.equals(similarId)) {
                continue;
            }

            // Writes both directions so that a lookup keyed on stdrsm finds the pair from either
            // resume.
            collection.add(getSimilarDy(stdRsmId, similarId, "1"));
            collection.add(getSimilarDy(similarId, stdRsmId, "1"));
        }

        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        helper.save(collection.toArray(new DynamicObject[0]));
    }

    /**
     * Saves the given link rows to the similarity entity as they are.
     */
    public static void saveSimilar(DynamicObject[] dys) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        helper.save(dys);
    }

    /**
     * 批量删除标准简历的简历疑似数据，两边都删除
     *
     * @param idList 标准简历id
     */
    public static void batchDeleteStdRsmSimData(List<Long> idList) {
        // Removes only type "1" links, first where the ids sit in stdrsm and then where they sit
        // in similarrsm, so both directions go and type "0" counter rows stay.
        QFilter forQFilter = new QFilter("stdrsm", QCP.in, idList).and("duplicatetype", QCP.equals, "1");
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        helper.deleteByFilter(new QFilter[]{forQFilter});
        QFilter backQFilter = new QFilter("similarrsm", QCP.in, idList).and(new QFilter("duplicatetype", QCP.equals, "1"));
        helper.deleteByFilter(new QFilter[]{backQFilter});
    }

    /**
     * Builds a new unsaved link row; stdrsmhis is left for the caller to set.
     */
    private static DynamicObject getSimilarDy(Long stdRsmId, Long similarId, String type) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsirm_stdrsmsimilar");
        DynamicObject similarDy = new DynamicObject(entityType);
        similarDy.set("stdrsm", stdRsmId);
        similarDy.set("duplicatetype", type);
        similarDy.set("similarrsm", similarId);
        return similarDy;
    }

    /**
     * Matches the pair in either orientation using the "id" of both records, limited to type "1".
     */
    private static QFilter getSimilarFilter(DynamicObject stdRsm, DynamicObject similarDy) {
        QFilter filter = new QFilter("stdrsm", QCP.equals, stdRsm.getLong("id"))
                .and(new QFilter("similarrsm", QCP.equals, similarDy.getLong("id")))
                .and(new QFilter("duplicatetype", QCP.equals, "1"));
        QFilter orFilter = new QFilter("similarrsm", QCP.equals, stdRsm.getLong("id"))
                .and(new QFilter("stdrsm", QCP.equals, similarDy.getLong("id")))
                .and(new QFilter("duplicatetype", QCP.equals, "1"));
        filter = filter.or(orFilter);
        return filter;
    }

    /**
     * Builds unsaved in-memory link objects, one per pair, with the key as stdrsm, the value as
     * similarrsm and type "1"; nothing is saved or deleted here.
     */
    public static List<DynamicObject> getDyArrayByList(List<Pair<Long, Long>> deleteSimDys) {
        List<DynamicObject> dys = Lists.newArrayListWithCapacity(16);
        HRBaseServiceHelper helper =
            ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        for (Pair<Long, Long> deleteSimDy : deleteSimDys) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("stdrsm", deleteSimDy.getKey());
            dy.set("similarrsm", deleteSimDy.getValue());
            dy.set("duplicatetype", "1");
            dys.add(dy);
        }
        return dys;
    }

    /**
     * 构造一个过滤器
     *
     * @param stdRsmId stdRsmId
     * @return QFilter stdRsmId产生的过滤器
     */
    public static QFilter getSimFilter(Long stdRsmId) {
        // Chains conditions on both columns with the type "1" condition so links recorded in
        // either direction can be selected.
        return new QFilter("stdrsm", QCP.equals, stdRsmId)
            .or(new QFilter("similarrsm", QCP.equals, stdRsmId))
            .and(new QFilter("duplicatetype", QCP.equals, "1"));
    }

    /**
     * Loads records of mergeTo's entity whose boid or mid equals mergeFrom's id, points their mid
     * at mergeTo's id, flags them ismerge "1", and updates them together with mergeTo in one call.
     */
    public static void updateMergeDys(DynamicObject mergeFrom, DynamicObject mergeTo) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mergeTo.getDataEntityType().getName());
        QFilter filter = new QFilter("boid", QCP.equals, mergeFrom.getLong("id"));
        filter.or("mid", QCP.equals, mergeFrom.getLong("id"));
        List<DynamicObject> updateDyList = Lists.newArrayListWithCapacity(16);
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{filter});
        Arrays.stream(dys).forEach(dy -> {
            dy.set("mid", mergeTo.getLong("id"));
            dy.set("ismerge", "1");
            updateDyList.add(dy);
        });
        updateDyList.add(mergeTo);
        helper.update(updateDyList.toArray(new DynamicObject[0]));
    }

    /**
     * 求差集，找出之前从没有存在的疑似简历，结果为空代表都已经存在了
     *
     * @param stdRsmId   stdRsmId
     * @param similarIds 疑似简历ids
     * @return 尚不存在的疑似简历id
     */
    public static Set<Long> isExistSimilar(Long stdRsmId, Set<Long> similarIds) {
        // Returns a Guava set-difference view backed by both sets; for example, similarIds {5,6,7}
        // with existing {6} gives {5,7}.
        Set<Long> exists = SimilarServiceHelper.getSimilarByStdRsmId(stdRsmId);
        return Sets.difference(similarIds, exists);
    }

    /**
     * Returns the similarrsm ids of type "1" rows stored with this resume in stdrsm.
     */
    public static Set<Long> getSimilarByStdRsmId(Long stdRsmId) {
        QFilter filter = new QFilter("stdrsm", QCP.equals, stdRsmId)
                .and(new QFilter("duplicatetype", QCP.equals, "1"));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        DynamicObject[] dys = helper.query(queryField, new QFilter[]{filter});
        return Arrays.stream(dys).map(dy -> dy.getLong("similarrsm")).collect(Collectors.toSet());
    }

    /**
     * 两两标准简历相互查询的的工具类
     *
     * @param stdRsmIds 需要查询的标准简历id
     * @return 返回map. 格式为 K 标准简历id V-List 属于相互的标准简历id
     */
    public static Map<Long, List<Long>> querySimilarListEachOther(List<Long> stdRsmIds) {
        // Groups input ids that are linked to one another; each group is stored under one key id,
        // and its list holds the other members but not the key.
        QFilter filter = new QFilter("stdrsm", QCP.in, stdRsmIds)
            .and(new QFilter("duplicatetype", QCP.equals, "1"));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        DynamicObject[] dys = helper.queryOriginalArray(queryField, new QFilter[]{filter});
        Map<Long, List<Long>> result = Maps.newHashMapWithExpectedSize(16);
        if (null != dys && dys.length > 0) {
            for (DynamicObject dy : dys) {
                Long stdRsmId = dy.getLong("stdrsm");
                long similarRsmId = dy.getLong("similarrsm");
                // Finds an existing group keyed by either end of the row, trying stdrsm first.
                List<Long> similarIds = null == result.get(stdRsmId) ? result.get(similarRsmId) : result.get(stdRsmId);
                // Rows whose other end is outside the input list are ignored.
                if (stdRsmIds.contains(similarRsmId)) {
                    if (null == similarIds) {
                        similarIds = Lists.newArrayListWithCapacity(16);
                        similarIds.add(dy.getLong("similarrsm"));
                        result.put(stdRsmId, similarIds);
                    } else if (!similarIds.contains(stdRsmId) && !similarIds.contains(similarRsmId)) {
                        // Adds whichever end is not the group's key, unless either end is already
                        // listed; for input [1,2,3] with rows (1,2),(2,1),(1,3),(3,1), the result
                        // is {1:[2,3]}.
                        similarIds.add(null == result.get(stdRsmId) ? stdRsmId : similarRsmId);
                    }
                }
            }
        }
        return result;
    }
}
