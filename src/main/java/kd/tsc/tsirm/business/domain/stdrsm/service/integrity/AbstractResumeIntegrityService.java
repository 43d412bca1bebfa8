/*
 * Computes a resume completeness score as the sum of per-entity weights. The Long overload loads
 * the main resume row and the rows of each configured child entity, copies child rows into fresh
 * objects, and passes the map to the Map overload. That overload groups the tsirm_rsmintegrity
 * configuration by entity number, asks IntegrityFactory for each entity's ResumeWeight and adds
 * the results. setMainEntryNumber and setEntryNumberList must be called first, or requireNonNull
 * throws NullPointerException. Subclasses map keys to config entity numbers and supply the filter
 * linking child rows to a resume.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.integrity;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.factory.IntegrityFactory;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @Description : 简历完整度计算抽象服务
 */

public abstract class AbstractResumeIntegrityService implements ResumeIntegrityService {

    /**
     * Main resume entity; the Long overload loads the resume row through this entity's helper.
     */
    protected String mainEntryNumber;

    /**
     * 各实体编码
     */
    protected List<String> entryNumberList;

    /**
     * 计算简历完整度
     *
     * @param param 该简历下的各数据
     * @return 完整度
     */
    @Override
    public int calculateResumeIntegrity(Map<String, DynamicObjectCollection> param) {
        // 获取各个分段权重配置
        Map<String, List<DynamicObject>> weightConfig = getWeightConfig();
        // The capacity is only a hint; the list gets one value per param entry, not per
        // configuration entry.
        List<Integer> weightResult = Lists.newArrayListWithCapacity(weightConfig.size());

        for (Map.Entry<String, DynamicObjectCollection> entry : param.entrySet()) {
            String entryNumber = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            // 标准简历实体编码
            String stdRsmEntryNumber = getEntryNumber(entryNumber);
            // If no configuration exists for this entity, list is null and is passed on as is.
            List<DynamicObject> list = weightConfig.get(stdRsmEntryNumber);
            // For example, entries scoring 20, 30 and 0 give a total of 50.
            int weight = IntegrityFactory.getResumeWeight(stdRsmEntryNumber).integrityResume(collection, list);
            // 得到一个实体的总权重
            weightResult.add(weight);
        }
        // 返回总权重
        return weightResult.stream().mapToInt(Integer::intValue).sum();
    }

    @Override
    public void setMainEntryNumber(String entryNumber) {
        this.mainEntryNumber = entryNumber;
    }

    @Override
    public void setEntryNumberList(List<String> entryNumberList) {
        this.entryNumberList = entryNumberList;
    }

    /**
     * 计算简历完整度
     *
     * @param resumeId 简历ID
     * @return 完整度
     */
    @Override
    public int calculateResumeIntegrity(Long resumeId) {
        Map<String, DynamicObjectCollection> param = Maps.newHashMapWithExpectedSize(16);
        // 首先放主表的内容
        Objects.requireNonNull(this.mainEntryNumber);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        DynamicObject mainEntry = helper.queryOne(resumeId);
        // The single main row is wrapped in a collection so it has the same shape as the child
        // entries in param.
        DynamicObjectCollection mainDyCollection = new DynamicObjectCollection(mainEntry.getDynamicObjectType(), null);
        mainDyCollection.add(mainEntry);
        param.put(mainEntryNumber, mainDyCollection);
        // 放其他实体数据
        Objects.requireNonNull(entryNumberList);
        for (String entryNumber : this.entryNumberList) {
            // The filter depends only on resumeId, so it is the same on every pass.
            QFilter filter = getEntryNumberQFilter(resumeId);
            HRBaseServiceHelper entryNumberHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
            DynamicObject[] dys = entryNumberHelper.loadDynamicObjectArray(new QFilter[]{filter});
            // Entities with no rows are left out of param and add nothing to the total.
            if (dys.length > 0) {
                DynamicObjectCollection collection = getStdRsmCollection(dys, entryNumber);
                param.put(entryNumber, collection);
            }
        }
        // 计算简历完整度
        return calculateResumeIntegrity(param);
    }

    /**
     * 创建标准简历的实体数据
     *
     * @param dys         dys
     * @param entryNumber entryNumber
     * @return 标准简历的实体数据
     */
    private static DynamicObjectCollection getStdRsmCollection(DynamicObject[] dys, String entryNumber) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
        DynamicObjectCollection result = new DynamicObjectCollection(entityType, null);
        // Every property except id is copied into new objects of the same entity type, so the
        // copies carry no stored record ID.
        Set<String> ignoreKeys = ImmutableSet.of("id");
        for (DynamicObject dy : dys) {
            DynamicObject stdEntryDy = new DynamicObject(entityType);
            DynamicObjectUtils.copy(dy, stdEntryDy, ignoreKeys);
            result.add(stdEntryDy);
        }
        return result;
    }

    /**
     * 获取简历完整度配置数据，返回Map
     *
     * @return Map
     */
    protected Map<String, List<DynamicObject>> getWeightConfig() {
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        DynamicObject[] dys = getResumeWeightConfig();
        for (DynamicObject dy : dys) {
            String entryNumber = dy.getString("resume.number");
            List<DynamicObject> list;
            // getOrDefault yields a new list for a first-seen entity, and put stores it; for
            // example, config rows for A, A and B give A with 2 rows and B with 1.
            list = result.getOrDefault(entryNumber, Lists.newArrayListWithCapacity(16));
            list.add(dy);
            result.put(entryNumber, list);
        }
        return result;
    }

    /**
     * 获取简历完整度模型配置数据
     *
     * @return 简历完整度模型配置数据
     */
    protected DynamicObject[] getResumeWeightConfig() {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsmintegrity");
        String selectFields = "resume.number,weight,properties,modular";
        // An empty filter array loads every configuration row, selecting only the four fields the
        // weight classes read.
        return helper.queryOriginalArray(selectFields, new QFilter[0]);
    }

    /**
     * 获取实体
     *
     * @param entryNumber entryNumber
     * @return 实体
     */
    protected abstract String getEntryNumber(String entryNumber);

    /**
     * 抽象获取子表过滤器
     *
     * @param resumeId resumeId
     * @return 子表过滤器
     */
    protected abstract QFilter getEntryNumberQFilter(Long resumeId);
}
