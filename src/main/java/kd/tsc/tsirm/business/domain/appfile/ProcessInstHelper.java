/*
 * Builds and queries tsirm_processinst rows, which tie a process (rqmtproc) to a business record
 * (bizfid) of a given entity under a boid key. The generation methods return unsaved objects and
 * leave saving to the caller. When a matching instance already exists, its boid is reused;
 * otherwise a new 32-character hex boid is made from a random UUID. The query overloads filter by
 * process together with business ids, a stage with an optional creation date cap, or a list of
 * stages.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * tsirm_processinst
 */
public class ProcessInstHelper {
    private static final String BIZ_FID = "bizfid";
    private static final String BOID = "boid";
    private static final String ENTITY = "entity";
    private static final String RECRUSTGTYP = "recrustgtyp";
    private static final String FIELD_RECRUSTG = "recrustg";

    /**
     * 生成流程实例，已存在流程实例时复用其BOID，否则新生成BOID
     * @param process 流程id
     * @param entity 实体标识
     * @param bizFid 业务关联单据id(比如简历，人员，工作任务)
     */
    public static DynamicObject genProcessInst(Long process, String entity, Long bizFid){
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsirm_processinst");
        DynamicObject[] processInstArray = getProcessInst(process, entity, bizFid);
        DynamicObject processInst = new DynamicObject(entityType);
        String boId;
        // When several instances match, only the first one's boid is reused.
        if (processInstArray.length > 0) {
            // 流程已启动
            boId = processInstArray[0].getString(BOID);
        } else {
            String uuid = UUID.randomUUID().toString();
            // Removing the hyphens leaves the 32 hex digits of the UUID.
            boId = uuid.replaceAll("-", "");
        }
        processInst.set("rqmtproc", process);
        processInst.set(BOID, boId);
        processInst.set(ENTITY, entity);
        processInst.set(BIZ_FID, bizFid);
        return processInst;
    }

    /**
     * 批量生成流程实例，processBizAppendList 为流程ID与业务数据ID以逗号拼接，已存在的流程实例复用其BOID
     * @param stageId 简历流转至的公共阶段
     * @param statusId 简历流转至到公共阶段的状态
     */
    public static List<DynamicObject> genProcessInst(List<Long> process, String entity, List<Long> bizFid, List<String> processBizAppendList,
                                                     long stageId, long statusId){
        List<DynamicObject> resultList = new ArrayList<>(processBizAppendList.size());
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsirm_processinst");
        // One query covers every pair in the batch instead of one query per file.
        DynamicObject[] processInstArray = getProcessInst(process, entity, bizFid);
        processBizAppendList.forEach(processBiz ->{
            DynamicObject processInst = new DynamicObject(entityType);
            // A fresh boid is prepared first and replaced only if an existing instance matches
            // this pair.
            String uuid = UUID.randomUUID().toString();
            String boId = uuid.replaceAll("-", "");
            // If more than one existing row matches, the last one's boid wins.
            for(DynamicObject dynamicObject : processInstArray) {
                long processId = dynamicObject.getLong("rqmtproc.id");
                long bizId = dynamicObject.getLong(BIZ_FID);
                boolean contains = processBiz.equals(processId + "," + bizId);
                if(contains){
                    boId = dynamicObject.getString(BOID);
                }
            }
            String finalBoId = boId;
            // Drops a pair whose boid is already in the result, so a repeated key that matched an
            // existing instance yields one row.
            boolean b = resultList.stream().anyMatch(processInt -> processInt.getString(BOID).equals(finalBoId));
            if(b){
                return;
            }
            // Expects exactly "processId,bizId"; another format fails in split or parseLong.
            String[] processIdAndBizIdArray = processBiz.split(",");
            processInst.set("rqmtproc", Long.parseLong(processIdAndBizIdArray[0]));
            processInst.set(BOID, boId);
            processInst.set(ENTITY, entity);
            processInst.set(BIZ_FID, Long.parseLong(processIdAndBizIdArray[1]));
            // 适配原有trace表信息
            processInst.set(FIELD_RECRUSTG, stageId);
            // The target stage and status are set on every generated row, new or reused.
            processInst.set("recrustat", statusId);
            resultList.add(processInst);
        });
        return resultList;
    }

    /**
     * 查询流程实例
     */
    public static DynamicObject[] getProcessInst(List<Long> process, String entity, List<Long> bizFid){
        // The two "in" filters match any listed process with any listed bizfid, so extra rows can
        // come back; the batch generator pairs them exactly by key.
        QFilter filter = new QFilter("rqmtproc.id", "in", process);
        filter.and(new QFilter(BIZ_FID, "in", bizFid));
        // The entity filter applies only when an entity is given; otherwise rows of all entities
        // match.
        if(HRStringUtils.isNotEmpty(entity)){
            filter.and(ENTITY, "=", entity);
        }
        return ServiceHelperCache.getHrBaseServiceHelper("tsirm_processinst")
                .loadDynamicObjectArray(new QFilter[]{filter});

    }

    public static DynamicObject[] getProcessInst(Long process, String entity, Long bizFid){
        QFilter filter = new QFilter("rqmtproc.id", "=", process);
        filter.and(new QFilter(BIZ_FID, "=", bizFid));
        if(HRStringUtils.isNotEmpty(entity)){
            filter.and(ENTITY, "=", entity);
        }
        return ServiceHelperCache.getHrBaseServiceHelper("tsirm_processinst")
                .loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 查询流程实例
     */
    public static DynamicObject[] getProcessInst(Long process, Long recrustgtyp, Date limitDate) {
        QFilter filter = new QFilter("rqmtproc.id", "=", process);
        // The stage-type argument is compared against the recrustg field.
        filter.and(FIELD_RECRUSTG, "=", recrustgtyp);
        // A null limitDate leaves creation time unbounded.
        if (Objects.nonNull(limitDate)) {
            filter.and(new QFilter("createtime", "<=", limitDate));
        }
        return ServiceHelperCache.getHrBaseServiceHelper("tsirm_processinst")
                .loadDynamicObjectArray(new QFilter[]{filter});
    }

    public static DynamicObject[] getProcessInstDysByStage(Long process,  List<Long> stageIds) {
        QFilter filter = new QFilter("rqmtproc.id", "=", process);
        // Compares the id of the recrustg reference against the given stage ids.
        filter.and(FIELD_RECRUSTG + ".id", "in", stageIds);
        return ServiceHelperCache.getHrBaseServiceHelper("tsirm_processinst")
            .loadDynamicObjectArray(new QFilter[]{filter});
    }
}
