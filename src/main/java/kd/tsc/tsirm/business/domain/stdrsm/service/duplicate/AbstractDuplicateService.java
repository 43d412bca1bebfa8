/*
 * Base for standard-resume duplicate handling. It builds a check context from a map of collections
 * keyed by entity number, and creates handler instances by reflection from config rows. It merges
 * two resumes by moving their suspect relations to the target, cancels suspicion, and reports in
 * batch which resumes have exact-duplicate relations. Subclasses supply the main record and the
 * hooks run before and after a merge. The handlers list is instance state that each build clears
 * and refills, so overlapping builds on one instance share the same list.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.duplicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.DuplicateConfig;
import kd.tsc.tsirm.business.domain.stdrsm.handler.duplicate.Handler;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.CandidateContext;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractDuplicateService implements DuplicateService {

    protected StdRsmOpRecordService rsmOpRecordService = StdRsmOpRecordService.getInstance();
    /**
     * Holds the chain from the latest buildHandlerChain call, in config order.
     */
    protected final List<Handler> handlers = Lists.newArrayListWithCapacity(16);

    /**
     * Entity number passed to ServiceHelperCache for relation queries, and used by subclasses to
     * find the main collection in the input map.
     */
    protected String mainEntryNumber;

    /**
     * Chunk size: IDuplicateService splits id lists into pieces of this many.
     */
    protected final int HOLD = 10000;


    public AbstractDuplicateService(String mainEntryNumber) {
        this.mainEntryNumber = mainEntryNumber;
    }

    protected final Log logger = LogFactory.getLog(AbstractDuplicateService.class);

    /**
     * 创建校验容器
     * @param map map
     * @return 容器
     */
    protected Context getDuplicateContextFactory(Map<String, DynamicObjectCollection> map) {
        CandidateContext context = new CandidateContext();
        DynamicObject mainDynamicObject = getMainDynamicObject(map);
        // This local shadows the field. The main record's actual type name decides which entry is
        // skipped, and every other entry goes into the context under its entity number.
        String mainEntryNumber = mainDynamicObject.getDataEntityType().getName();
        context.setResumeMainDy(mainDynamicObject);

        for (Map.Entry<String, DynamicObjectCollection> entry : map.entrySet()) {
            DynamicObjectCollection collection = entry.getValue();
            String entryNumber = entry.getKey();
            if (entryNumber.equals(mainEntryNumber)){
                continue;
            }
            context.setDyMap(entryNumber, collection);
        }
        return context;
    }

    /**
     * 加载校验链
     * @param configs configs
     * @param params params
     */
    protected void buildHandlerChain(DynamicObject[] configs, Map<String, DynamicObjectCollection> params) {
        // Cleared first so handlers from an earlier call do not run again.
        handlers.clear();
        for (DynamicObject config : configs) {
            String handlerClass = config.getString("handlerclass");
            Handler instance = getInstance(handlerClass);
            final Map<String, List<String>> checkParam = DuplicateConfig.getCheckParam(config);
            // A config with no check parameters adds no handler, though its class is still
            // instantiated.
            if (!checkParam.isEmpty()) {
                instance.init(params, checkParam);
                handlers.add(instance);
            }
        }
    }

    /**
     * 反射获取处理器
     * @param handlerClass class 全路径
     * @return 处理器
     */
    protected Handler getInstance(String handlerClass) {
        try {
            // The class needs a no-argument constructor. Any failure to load or instantiate it is
            // rethrown as a KDException carrying the original message.
            Class<Handler> handle = (Class<Handler>) Class.forName(handlerClass);
            return handle.newInstance();
        } catch (Exception e) {
            ErrorCode errorCode = new ErrorCode("AbstractDuplicateService.getInstance", e.getMessage());
            throw new KDException(errorCode, new Object[0]);
        }
    }

    @Override
    public void mergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo) {
        // Order matters: the before-hook runs first, then relations are moved, then the after-hook
        // runs.
        beforeMergeStdRsm(mergeFrom, mergeTo);
        // 取出 mergeFrom 的嫌疑关系，删除后把其余嫌疑简历改挂到 mergeTo
        QFilter simFilter = SimilarServiceHelper.getSimFilter(mergeFrom.getLong("id"));
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        DynamicObject[] simDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{simFilter});
        // Ids are collected before the delete below removes the loaded relations. For example,
        // relations (from=1, sim=3) and (5, sim=1), merging 1 into 2, yield {3, 5}.
        Set<Long> updateSimDys = getSimDyIds(simDys, mergeFrom.getLong("id"), mergeTo.getLong("id"));
        SimilarServiceHelper.updateMergeDys(mergeFrom, mergeTo);
        serviceHelper.deleteByFilter(new QFilter[]{simFilter});

        if (!updateSimDys.isEmpty()) {
            List<Pair<Long, Long>> saveSimDys = Lists.newArrayListWithCapacity(16);
            // Each collected id is relinked in both directions: id 3 merged into 2 gives pairs
            // (3,2) and (2,3).
            for (Long simDy : updateSimDys) {
                saveSimDys.add(Pair.of(simDy, mergeTo.getLong("id")));
                saveSimDys.add(Pair.of(mergeTo.getLong("id"), simDy));
            }
            List<DynamicObject> saveList = SimilarServiceHelper.getDyArrayByList(saveSimDys);
            serviceHelper.save(saveList.toArray(new DynamicObject[0]));
        }
        afterMergeStdRsm(mergeFrom, mergeTo);
    }

    @Override
    public void unSuspectStdRsm(Long stdRsmId, Long similarId) {
        SimilarServiceHelper.unSuspectStdRsm(stdRsmId, similarId);
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        // Loads both resumes so the op record can log the cancellation for each.
        QFilter filter = new QFilter("id", "in", ImmutableList.of(stdRsmId, similarId));
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        StdRsmOpRecordService.getInstance().cancelSuspectedOR(dys);
    }

    @Override
    public Map<Long, Boolean> batchQuerySimilarList(List<Long> stdRsmIds) {
        long sTime = System.currentTimeMillis();

        // mid 与标准简历 id 的对应关系
        Map<Long, List<Long>> midStdRsmIdsRelation = StdRsmServiceHelper.getMidStdRsm(stdRsmIds);
        Set<Long> midList = midStdRsmIdsRelation.keySet();
        // Only relations of duplicatetype "1" are counted, matched against mids rather than resume
        // ids.
        QFilter filter = new QFilter("stdrsm", "in", midList).and(new QFilter("duplicatetype", "=", "1"));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{filter});
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(stdRsmIds.size());
        // When no relation is found, the map is returned empty, without false entries.
        if(dys.length == 0){
            return result;
        }
        // A requested id is true when any loaded relation's stdrsm mid maps to a list containing
        // it. For example, mid 7 mapped to [11, 12] with one relation on 7 marks both 11 and 12
        // true. Each id scans all loaded relations.
        for (Long stdRsmId : stdRsmIds) {
            Optional<DynamicObject> optional = Arrays.stream(dys).filter(dy -> {
                long mid = dy.getLong("stdrsm");
                List<Long> list = midStdRsmIdsRelation.get(mid);
                return list.contains(stdRsmId);
            }).findFirst();
            if (optional.isPresent()) {
                result.put(stdRsmId, Boolean.TRUE);
            } else {
                result.put(stdRsmId, Boolean.FALSE);
            }
        }
        long eTime = System.currentTimeMillis();
        logger.info("AbstractDuplicateService.batchQuerySimilarList.duration->{}", eTime - sTime);

        return result;
    }

    /**
     * Takes ids from both sides of each relation, except the two resumes being merged. The set
     * drops repeats across relations.
     */
    private static Set<Long> getSimDyIds(DynamicObject[] dys, Long mergeFromId, Long mergeToId) {
        Set<Long> simDyIds = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject simDy : dys) {
            Long id = simDy.getLong("stdrsm");
            if (!mergeFromId.equals(id) && !mergeToId.equals(id)){
                simDyIds.add(id);
            }
            Long simId = simDy.getLong("similarrsm");
            if (!mergeFromId.equals(simId) && !mergeToId.equals(simId)){
                simDyIds.add(simId);
            }
        }
        return simDyIds;
    }

    protected abstract DynamicObject getMainDynamicObject(Map<String, DynamicObjectCollection> map);

    protected abstract void beforeMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo);

    protected abstract void afterMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo);
}
