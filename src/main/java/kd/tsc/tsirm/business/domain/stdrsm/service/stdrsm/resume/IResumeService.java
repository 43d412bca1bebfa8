package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.enums.RedundancyEnum;
import kd.tsc.tsirm.business.domain.stdrsm.enums.RsmBizEnum;
import kd.tsc.tsirm.business.domain.stdrsm.factory.CalculateFactory;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RedundancyFactory;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tsirm.business.domain.stdrsm.helper.EventHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.calculate.CalculateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.history.IHisModelService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.IPrototype;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 标准简历（人才）服务
 * <p>
 * 新增、编辑标准简历及其子表：主表每次保存生成一个历史版本，子表挂在版本上（子表 stdrsm 为版本ID）；
 * 保存前把子表数据冗余到主表，逐行计算最高学历、最近工作经历，保存后做疑似查重。
 * 参数 Map 以实体标识（主表、子表）为键；Long 为标准简历ID（boid）。
 * </p>
 */
public class IResumeService implements ResumeService {

    private static final Log logger = LogFactory.getLog(IResumeService.class);

    /**
     * 计算标识的子表及其标识字段：最高学历、最近工作经历
     */
    private static final Map<String, String> CALCULATE_FLAGS = ImmutableMap.of(
            RedundancyEnum.STD_RSM_EDU.getName(), "ishighestedu",
            RedundancyEnum.STD_RSM_WORK.getName(), "isrecwork");

    /**
     * 人才状态字段，版本回退时保持当前值
     */
    private static final List<String> STATUS_FIELDS = ImmutableList.of("mid", "datastatus", "status",
            "iscurrentversion", "talentpool");

    /**
     * 主表标识
     */
    private String mainEntryNumber = "tsirm_stdrsm";

    /**
     * 参与疑似查重的子表
     */
    private final Set<String> duplicateEntries = Sets.newLinkedHashSet();

    @Override
    public void init(DynamicObject dy) {
        setMainEntryNumber(dy.getDataEntityType().getName());
    }

    /**
     * 设置主表标识
     *
     * @param entryNumber 主表标识
     */
    public void setMainEntryNumber(String entryNumber) {
        this.mainEntryNumber = entryNumber;
    }

    @Override
    public void setDuplicateEntry(String... entryNumbers) {
        duplicateEntries.addAll(Arrays.asList(entryNumbers));
    }

    @Override
    public void saveResume(Map<String, DynamicObjectCollection> dycMap, Long id) {
        logger.info("IResumeService.saveResume stdRsmId->{}", id);
        DynamicObjectCollection mainCollection = dycMap.get(mainEntryNumber);
        DynamicObject mainDy = mainCollection.get(0);
        if (StringUtils.isEmpty(mainDy.getString("datastatus"))) {
            // 新建的人才为生效状态
            mainDy.set("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
        }
        redundancy(dycMap);
        DynamicObject event = EventHelper.getHisEvent(id);
        new IHisModelService(mainEntryNumber).batchSaveHistory(mainCollection, id, event);
        saveEntries(dycMap, id, event);
        rsmCheckDuplicate(StdRsmServiceHelper.getStdRsmDy(id), getDuplicateCollections(dycMap));
    }

    @Override
    public void saveResume(DynamicObject dy, Long id) {
        String entryNumber = dy.getDataEntityType().getName();
        if (mainEntryNumber.equals(entryNumber)) {
            Map<String, DynamicObjectCollection> dycMap = Maps.newLinkedHashMapWithExpectedSize(1);
            dycMap.put(entryNumber, toCollection(dy));
            saveResume(dycMap, id);
            return;
        }
        saveEntryRow(dy, id);
    }

    @Override
    public void deleteResume(DynamicObjectCollection deleteDycs, Long id) {
        if (deleteDycs == null || deleteDycs.isEmpty()) {
            return;
        }
        String entryNumber = deleteDycs.getDynamicObjectType().getName();
        long vid = StdRsmServiceHelper.getStdRsmDy(id).getLong("sourcevid");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        CalculateService calculateService = CalculateFactory.createCalculateExample(entryNumber);
        for (DynamicObject dy : deleteDycs) {
            // 只删除该人才当前版本的子表数据
            if (dy.getLong("stdrsm") != vid) {
                continue;
            }
            helper.deleteOne(dy.getLong("id"));
            if (calculateService != null) {
                calculateService.calculationDelBiz(dy);
            }
        }
    }

    @Override
    public void editResume(Map<String, DynamicObjectCollection> dycMap, Long id) {
        logger.info("IResumeService.editResume stdRsmId->{}", id);
        DynamicObjectCollection mainCollection = dycMap.get(mainEntryNumber);
        // 查重字段有变化时，保存后重新做疑似查重
        List<?> duplicateChanges = (List<?>) RsmBizEnum.RESUME_DUPLICATE.getChangeFieldValues(mainCollection.get(0), id);
        long oldVid = StdRsmServiceHelper.getStdRsmDy(id).getLong("sourcevid");
        redundancy(dycMap);
        DynamicObject event = EventHelper.getHisEvent(id);
        IHisModelService hisModelService = new IHisModelService(mainEntryNumber);
        hisModelService.batchEditHistory(mainCollection, id, event);
        saveEntries(dycMap, id, event);
        // 未传入的子表沿用上一版本的数据
        for (String entryNumber : getEntryNumbers()) {
            if (!dycMap.containsKey(entryNumber) && oldVid != 0L) {
                DynamicObjectCollection collection = copyEntries(entryNumber, oldVid);
                if (!collection.isEmpty()) {
                    hisModelService.batchEditHistory(collection, id, event);
                }
            }
        }
        if (!duplicateChanges.isEmpty()) {
            rsmCheckDuplicate(StdRsmServiceHelper.getStdRsmDy(id), getDuplicateCollections(dycMap));
        }
    }

    @Override
    public void editResumeEntry(DynamicObject dys, Long id) {
        saveEntryRow(dys, id);
    }

    @Override
    public void hisVersionRollback(Long id, Long hisId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(mainEntryNumber);
        DynamicObject currentDy = helper.loadSingle(id);
        DynamicObject hisDy = helper.loadSingle(hisId);
        IPrototype prototype = RsmPrototypeFactory.getInstance(ModelType.MAIN_RSM_UPDATE);
        DynamicObject rollbackDy = prototype.clone(hisDy, currentDy);
        STATUS_FIELDS.forEach(field -> rollbackDy.set(field, currentDy.get(field)));
        Map<String, DynamicObjectCollection> dycMap = Maps.newLinkedHashMapWithExpectedSize(16);
        dycMap.put(mainEntryNumber, toCollection(rollbackDy));
        for (String entryNumber : getEntryNumbers()) {
            dycMap.put(entryNumber, copyEntries(entryNumber, hisId));
        }
        editResume(dycMap, id);
    }

    @Override
    public Map<String, DynamicObjectCollection> getStdRsm(Long id) {
        Map<String, DynamicObjectCollection> result = Maps.newLinkedHashMapWithExpectedSize(16);
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(id);
        result.put(mainEntryNumber, toCollection(stdRsmDy));
        long vid = stdRsmDy.getLong("sourcevid");
        for (String entryNumber : getEntryNumbers()) {
            DynamicObject[] entryDys = HistoryServiceHelper.getStdRsmHis(entryNumber, vid);
            result.put(entryNumber, new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entryNumber),
                    null, Arrays.asList(entryDys)));
        }
        return result;
    }

    @Override
    public Map<String, Map<Long, List<DynamicObject>>> getStdRsmList(List<Long> ids) {
        return getStdRsmList(StdRsmServiceHelper.getStdRsmDys(ids));
    }

    /**
     * 批量获取标准简历的子表数据
     *
     * @param stdRsmDys 标准简历
     * @return 子表标识 -> (标准简历ID -> 子表数据)；主表标识对应空Map
     */
    public Map<String, Map<Long, List<DynamicObject>>> getStdRsmList(DynamicObject[] stdRsmDys) {
        Map<String, Map<Long, List<DynamicObject>>> result = Maps.newHashMapWithExpectedSize(16);
        // 主表数据由调用方持有，这里只放子表数据
        result.put(mainEntryNumber, Maps.newHashMapWithExpectedSize(0));
        Map<Long, Long> vidToStdRsmId = Maps.newHashMapWithExpectedSize(stdRsmDys.length);
        for (DynamicObject stdRsmDy : stdRsmDys) {
            long vid = stdRsmDy.getLong("sourcevid");
            if (vid != 0L) {
                vidToStdRsmId.put(vid, stdRsmDy.getLong("id"));
            }
        }
        for (String entryNumber : getEntryNumbers()) {
            Map<Long, List<DynamicObject>> entryMap = Maps.newHashMapWithExpectedSize(stdRsmDys.length);
            if (!vidToStdRsmId.isEmpty()) {
                QFilter filter = new QFilter("stdrsm", "in", vidToStdRsmId.keySet());
                DynamicObject[] entryDys = new HRBaseServiceHelper(entryNumber).loadDynamicObjectArray(new QFilter[]{filter});
                for (DynamicObject entryDy : entryDys) {
                    Long stdRsmId = vidToStdRsmId.get(entryDy.getLong("stdrsm"));
                    entryMap.computeIfAbsent(stdRsmId, key -> new ArrayList<>(16)).add(entryDy);
                }
            }
            result.put(entryNumber, entryMap);
        }
        return result;
    }

    @Override
    public void rsmCheckDuplicate(DynamicObject mainDys, List<DynamicObjectCollection> dycs) {
        Map<String, DynamicObjectCollection> params = Maps.newHashMapWithExpectedSize(dycs.size() + 1);
        params.put(mainEntryNumber, toCollection(mainDys));
        for (DynamicObjectCollection collection : dycs) {
            if (collection != null && !collection.isEmpty()) {
                params.put(collection.getDynamicObjectType().getName(), collection);
            }
        }
        DuplicateService duplicateService = new IDuplicateService(mainEntryNumber);
        duplicateService.doCheckSimilar(params);
    }

    @Override
    public void updateStdRsmWithNoHistory(Long id, Map<String, Object> map) {
        updateStdRsmWithNoHistory(Collections.singletonList(id), map);
    }

    /**
     * 更新人才及其当前版本的字段，不生成新版本
     */
    @Override
    public void updateStdRsmWithNoHistory(List<Long> ids, Map<String, Object> map) {
        if (ids == null || ids.isEmpty() || map == null || map.isEmpty()) {
            return;
        }
        // 当前版本（不在 ids 中的）随人才一起更新
        List<Long> vids = StdRsmServiceHelper.getStdRsmSouId(ids).stream()
                .filter(vid -> vid != 0L && !ids.contains(vid))
                .collect(Collectors.toList());
        StdRsmServiceHelper.batchUpdateCurrStdRsm(ids, map);
        if (!vids.isEmpty()) {
            StdRsmServiceHelper.batchUpdateCurrStdRsm(vids, map);
        }
    }

    /**
     * 把子表数据冗余到主表
     */
    private void redundancy(Map<String, DynamicObjectCollection> dycMap) {
        DynamicObjectCollection mainCollection = dycMap.get(mainEntryNumber);
        for (Map.Entry<String, DynamicObjectCollection> entry : dycMap.entrySet()) {
            StdRsmRedundancyService redundancyService = RedundancyFactory.getInstance(entry.getKey());
            if (redundancyService != null) {
                redundancyService.redundancy(mainCollection, entry.getValue());
            }
        }
    }

    /**
     * 保存子表到人才的当前版本；需计算的子表逐行先计算最高学历、最近工作经历再保存
     */
    private void saveEntries(Map<String, DynamicObjectCollection> dycMap, Long id, DynamicObject event) {
        IHisModelService hisModelService = new IHisModelService(mainEntryNumber);
        for (Map.Entry<String, DynamicObjectCollection> entry : dycMap.entrySet()) {
            String entryNumber = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            if (mainEntryNumber.equals(entryNumber) || collection == null || collection.isEmpty()) {
                continue;
            }
            CalculateService calculateService = CalculateFactory.createCalculateExample(entryNumber);
            if (calculateService == null) {
                hisModelService.batchSaveHistory(collection, id, event);
                continue;
            }
            for (DynamicObject row : collection) {
                // 新行以人才ID计算，由计算结果决定标识
                row.set(CALCULATE_FLAGS.get(entryNumber), 0);
                row.set("stdrsm", id);
                calculateService.calculationSaveBiz(row);
                DynamicObjectCollection rowCollection = new DynamicObjectCollection(collection.getDynamicObjectType(), null);
                rowCollection.add(row);
                hisModelService.batchSaveHistory(rowCollection, id, event);
            }
        }
    }

    /**
     * 保存一行子表数据到人才的当前版本
     */
    private void saveEntryRow(DynamicObject dy, Long id) {
        String entryNumber = dy.getDataEntityType().getName();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        CalculateService calculateService = CalculateFactory.createCalculateExample(entryNumber);
        if (calculateService != null) {
            if (!helper.isExists(dy.getLong("id"))) {
                // 新行以人才ID计算，已有行以版本ID计算
                dy.set("stdrsm", id);
            }
            calculateService.calculationSaveBiz(dy);
        }
        dy.set("stdrsm", StdRsmServiceHelper.getStdRsmDy(id).getLong("sourcevid"));
        helper.saveOne(dy);
    }

    /**
     * 复制某版本的子表数据（不含ID）
     */
    private DynamicObjectCollection copyEntries(String entryNumber, long vid) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
        DynamicObjectCollection collection = new DynamicObjectCollection(entityType, null);
        Set<String> ignoreKeys = ImmutableSet.of("id");
        for (DynamicObject entryDy : HistoryServiceHelper.getStdRsmHis(entryNumber, vid)) {
            DynamicObject copyDy = new DynamicObject(entityType);
            DynamicObjectUtils.copy(entryDy, copyDy, ignoreKeys);
            collection.add(copyDy);
        }
        return collection;
    }

    private List<DynamicObjectCollection> getDuplicateCollections(Map<String, DynamicObjectCollection> dycMap) {
        List<DynamicObjectCollection> collections = Lists.newArrayListWithExpectedSize(duplicateEntries.size());
        for (String entryNumber : duplicateEntries) {
            DynamicObjectCollection collection = dycMap.get(entryNumber);
            if (collection != null) {
                collections.add(collection);
            }
        }
        return collections;
    }

    private List<String> getEntryNumbers() {
        List<String> entryNumbers = ResumeMapping.getRsmEntryNumbers(mainEntryNumber);
        return entryNumbers == null ? Collections.emptyList() : entryNumbers;
    }

    private static DynamicObjectCollection toCollection(DynamicObject dy) {
        DynamicObjectCollection collection = new DynamicObjectCollection(dy.getDynamicObjectType(), null);
        collection.add(dy);
        return collection;
    }
}
