/*
 * Prepares rule-engine input for a standard resume. It gathers the resume rows with copies of
 * their education and desired-position child rows, then expands them into one parameter map per
 * combination of child rows, each map also carrying the main resume row. Child rows are looked up
 * by the resumes' sourcevid values and copied without their id. getBuNumberList separately lists
 * the distinct organization numbers of the talent pools that hold a given candidate.
 */
package kd.tsc.tsirm.business.domain.stdrsm.rule;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tsirm.business.domain.talentpool.enums.AddResumeEntryEnum;

/**
 * @Description 构建标准简历参数
 */
public class StdRsmBuildParamService {
    /**
     * 构建标准简历参数
     *
     * @param stdRsms 标准简历列表
     * @return Map<String, DynamicObjectCollection>
     */
    public static Map<String, DynamicObjectCollection> buildStdRsmParam(DynamicObjectCollection stdRsms) {
        // The child values may be null when no rows exist; getTotalParam and fillResumeEntry skip
        // null entries.
        Map<String, DynamicObjectCollection> param = Maps.newLinkedHashMapWithExpectedSize(16);
        param.put("tsirm_stdrsm", stdRsms);
        param.put("tsirm_stdeduexp", getStdEdu(stdRsms));
        param.put("tsirm_stdposorgrel", getStdPos(stdRsms));
        return param;
    }

    /**
     * 获取标准简历子表教育经历
     *
     * @param stdRsms 标准简历数据
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection getStdEdu(DynamicObjectCollection stdRsms) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdeduexp");
        // Child rows point at the resume through its sourcevid, not its own id.
        List<Long> sourcevids = stdRsms.stream().map(std -> std.getLong("sourcevid")).collect(Collectors.toList());
        DynamicObject[] collection = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("stdrsm", "in", sourcevids)});
        // Null rather than an empty collection is returned when nothing matches, which keeps a
        // zero size out of the product in getTotalParam.
        if (collection.length == 0) {
            return null;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsirm_stdeduexp");
        DynamicObjectCollection result = new DynamicObjectCollection(entityType, null);
        // Each row is copied into a fresh object of the same entity type, leaving out id.
        Set<String> ignoreKeys = ImmutableSet.of("id");

        for (DynamicObject dy : collection) {
            DynamicObject stdEntryDy = new DynamicObject(entityType);
            DynamicObjectUtils.copy(dy, stdEntryDy, ignoreKeys);
            result.add(stdEntryDy);
        }

        return result;
    }

    /**
     * 获取标准简历子表 期望从事职位
     *
     * @param stdRsms 标准简历数据
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection getStdPos(DynamicObjectCollection stdRsms) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdposorgrel");
        List<Long> sourcevids = stdRsms.stream().map(std -> std.getLong("sourcevid")).collect(Collectors.toList());
        // Same lookup and copy as getStdEdu, for the desired-position table.
        DynamicObject[] collection = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("stdrsm", "in", sourcevids)});
        if (collection.length == 0) {
            return null;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsirm_stdposorgrel");
        DynamicObjectCollection result = new DynamicObjectCollection(entityType, null);
        Set<String> ignoreKeys = ImmutableSet.of("id");

        for (DynamicObject dy : collection) {
            DynamicObject stdEntryDy = new DynamicObject(entityType);
            DynamicObjectUtils.copy(dy, stdEntryDy, ignoreKeys);
            result.add(stdEntryDy);
        }

        return result;
    }

    /**
     * 构建规则引擎调用参数
     *
     * @param resumes             简历数据
     * @param stdRsmMainEntryNumber 简历主表number
     * @return List<Map<String, Object>>
     */
    public static List<Map<String, Object>> buildRuleEngineParam(Map<String, DynamicObjectCollection> resumes, String stdRsmMainEntryNumber) {
        // 简历主表数据
        DynamicObject resume = resumes.get(stdRsmMainEntryNumber).get(0);
        //参数需要总个数  计算方法：（n1 * n2 *....*nn） n1 为子集数据条数
        int total = getTotalParam(resumes);
        //简历数据填充
        List<Map<String, Object>> result = fillResume(resume, total);
        //简历子标数据填充
        fillResumeEntry(resumes, total, result);
        // For 1 resume, 2 education and 3 position rows this returns 6 maps, each with the first
        // main row plus one distinct education-position pair.
        return result;
    }

    /**
     * 获取总需要数量
     *
     * @param resumes 简历数据
     * @return int
     */
    public static int getTotalParam(Map<String, DynamicObjectCollection> resumes) {
        // Product of the sizes of all non-null collections, main table included: 1 resume, 2
        // education and 3 position rows give 1*2*3 = 6; a non-null empty collection makes it 0.
        int total = 1;
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()) {
            DynamicObjectCollection collection = entry.getValue();
            if (Objects.nonNull(collection)) {
                total *= collection.size();
            }

        }
        return total;
    }

    /**
     * 简历数据填充: 填充主表数据
     *
     * @param resume 简历数据
     * @param total  总个数
     * @return List<Map<String, Object>>
     */
    public static List<Map<String, Object>> fillResume(DynamicObject resume, int total) {
        // Every map holds the same resume object rather than a copy.
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(total);
        for (int i = 0; i < total; i++) {
            Map<String, Object> rsmMap = Maps.newHashMapWithExpectedSize(16);
            rsmMap.put(AddResumeEntryEnum.KEY_STD_RSM.getValue(), resume);
            result.add(rsmMap);
        }
        return result;
    }

    /**
     * 简历子表数据填充
     *
     * @param resumes 简历子表数据
     * @param total   总个数
     * @param result  List<Map<String, Object>>
     */
    public static void fillResumeEntry(Map<String, DynamicObjectCollection> resumes, int total, List<Map<String, Object>> result) {
        // block is the run of maps over which the current table cycles; each of its rows fills
        // step consecutive maps, and the next table cycles within one step. The divisions are
        // exact since total is the product of the sizes.
        int block = total;
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()) {
            String key = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            //主表数据前面填充过了，此处跳过；子表collection为空
            if (key.equals("tsirm_stdrsm") || Objects.isNull(collection)) {
                continue;
            }
            int size = collection.size();
            //一个子表数据添加几个数据
            int step = block / size;
            // Trace with total 6, 2 education and 3 position rows: education step 3 puts row 0
            // into maps 0-2 and row 1 into maps 3-5; then block is 3, position step is 1, and j %
            // 3 assigns row 0 to maps 0 and 3, row 1 to maps 1 and 4, row 2 to maps 2 and 5, so
            // all six pairs appear once.
            for (int i = 0; i < size; i++) {
                int low = i * step;
                int high = (i + 1) * step;
                for (int j = 0; j < total; j++) {
                    if (j % block < low || j % block >= high) {
                        continue;
                    }
                    String resumeValue = AddResumeEntryEnum.getValue(key);
                    // Tables without a mapped key name put nothing into the maps, though their
                    // size still counted in total.
                    if (!StringUtils.isEmpty(resumeValue)) {
                        result.get(j).put(AddResumeEntryEnum.getValue(key), collection.get(i));
                    }
                }
            }
            block = step;

        }

    }

    /**
     * 获取标准简历对应的人才库中人才所在的BU number集合
     *
     * @param stdRsmId 标准简历Id
     * @return
     */
    public static List<String> getBuNumberList(Long stdRsmId) {
        List<Long> ids = new ArrayList<>(1);
        List<String> numberList = new ArrayList<>(16);
        ids.add(stdRsmId);
        DynamicObject[] reserve = TalentListDaoHelper.getInstance().getReserveByCandidateId(ids);
        for (DynamicObject dyn : reserve) {
            DynamicObject talentpool = dyn.getDynamicObject("talentpool");
            String number = talentpool.getDynamicObject("org").getString("number");
            numberList.add(number);
        }

        // Duplicates are removed keeping the order of first occurrence.
        return numberList.stream().distinct().collect(Collectors.toList());
    }

}
