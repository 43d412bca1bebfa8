/*
 * Turns an application-version resume (AppResumeBo) into a standard resume. It can look up an
 * existing duplicate, create a new standard resume or update an existing one, and it then passes
 * the result to the rule engine so it is filed under business units. Adding and updating follow
 * the same path: map the source main entity name to its standard entity through ResumeMapping,
 * clone the main row, apply the extra fields in setStdRsmCVInfo, copy each sub-entry in
 * fillEntryData, and derive the company and position fields in redundancyStdRsm. The resulting
 * map, keyed by standard entity number, goes to a resume service that uses education experience as
 * an extra duplicate dimension. All members are static, and the class holds no state except
 * constants.
 */
package kd.tsc.tsirm.business.domain.stdrsm.handler.adapt;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsirm.business.domain.stdrsm.domain.ResumeOpRecord;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.enums.RsmBizEnum;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.rule.StdRsmBuildParamService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.domain.talentpool.enums.TalentPoolOpEnum;
import kd.tsc.tsirm.business.domain.talentpool.factory.TalentPoolServiceFactory;
import kd.tsc.tsirm.business.domain.talentpool.modal.IReserveService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleConfigHelper;
import kd.tsc.tsrbd.business.domain.rule.service.AutoRuleFactory;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

import org.apache.commons.lang3.ObjectUtils;

public class StdRsmAdapt {

    private static final Log logger = LogFactory.getLog(StdRsmAdapt.class);
    /**
     * Metadata number passed to ResumeMetadataService.getTargetKeyByMtd in redundancyStdRsm to
     * find which standard entry holds the position and organisation rows.
     */
    private static final String NUM_POS_ORG_REL = "10075_S";

    /**
     * @Description 校验这条标准简历是否存在
     * @Return kd.bos.dataentity.entity.DynamicObject
     * @Param [appResumeBo 申请版简历实体Bo]
     **/
    public static DynamicObject isExistStandResume(AppResumeBo appResumeBo) {
        // 获取申请版简历信息
        Map<String, String> resumeMapping = ResumeMapping.getResumeMapping();
        // The source main entity name is mapped to the standard main entity number, and the
        // duplicate check below runs against that standard entity.
        String mainEntryNumber = resumeMapping.get(appResumeBo.getRsm().getDataEntityType().getName());
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(mainEntryNumber);
        DynamicObject stdRsm = new DynamicObject(entityType);
        // Builds an unsaved standard-resume object carrying the source field values, so the
        // duplicate check can compare it with stored resumes.
        HRDynamicObjectUtils.copy(appResumeBo.getRsm(), stdRsm);
        if (!ObjectUtils.isEmpty(appResumeBo.getEmpId())) {
            // empid is copied onto the probe object so that it also takes part in the duplicate
            // comparison.
            stdRsm.set("empid", appResumeBo.getEmpId());
        }
        // Parameters hold the main row plus the education-experience rows, copied into standard
        // entities.
        Map<String, DynamicObjectCollection> paramMap = getDuplicateParam(appResumeBo, stdRsm);
        DuplicateService duplicateService = new IDuplicateService(mainEntryNumber);
        Context context = duplicateService.doCheckDuplicate(paramMap, Boolean.TRUE);
        Set<Long> duplicateRsm = context.getDuplicateRsm();
        if (!duplicateRsm.isEmpty()) {
            // Only the first id of the duplicate set is used, so when several duplicates exist the
            // one returned depends on the set's iteration order.
            long duplicateRsmId = duplicateRsm.iterator().next();
            return StdRsmServiceHelper.getStdRsmDy(duplicateRsmId);
        }
        // Null means no duplicate was found, and callers have to handle it.
        return null;
    }

    /**
     * @Description 新增标准简历
     * @Return java.util.Map<java.lang.String, java.lang.Long>
     * @Param [appResumeBo 申请版本简历实体bo]
     **/
    public static Map<String, Long> addStandResume(AppResumeBo appResumeBo, ResumeTypeEnum typeEnum) {
        // 1.获取entryNumber
        IDataEntityType dataEntityType = appResumeBo.getRsm().getDataEntityType();
        String rsmMainEntryNumber = dataEntityType.getName();
        Map<String, String> resumeMapping = ResumeMapping.getResumeMapping();
        // 2.申请版简历数据对应到标准简历实体
        Map<String, DynamicObjectCollection> param = Maps.newLinkedHashMapWithExpectedSize(16);
        // 主表转换
        String stdRsmMainEntryNumber = resumeMapping.get(rsmMainEntryNumber);
        // The empty standard object is the clone target. The id read later on comes from stdRsmDy,
        // not from the returned rsmDy.
        DynamicObject stdRsmDy = new DynamicObject(EntityMetadataCache.getDataEntityType(stdRsmMainEntryNumber));
        DynamicObject rsmDy = RsmPrototypeFactory.getInstance(ModelType.MAIN_RSM_ADD).clone(appResumeBo.getRsm(), stdRsmDy);
        // 例外字段处理
        setStdRsmCVInfo(appResumeBo, rsmDy);
        DynamicObjectCollection stdRsmCollection = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(stdRsmMainEntryNumber), null);
        stdRsmCollection.add(rsmDy);
        // The main collection must be in param before redundancyStdRsm, which reads its first row.
        // The linked map also keeps the main entity first in iteration order.
        param.put(stdRsmMainEntryNumber, stdRsmCollection);
        fillEntryData(appResumeBo, param, stdRsmMainEntryNumber);
        // 针对简历中任职机构的字段冗余处理
        redundancyStdRsm(appResumeBo, param, stdRsmMainEntryNumber);
        // 3.调用save接口，效度校验（去重）且建立简历和人才关系
        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.init(rsmDy);
        // 新增处理查重加入经历维度
        resumeService.setDuplicateEntry("tsirm_stdeduexp");
        resumeService.saveResume(param, Long.valueOf(stdRsmDy.getLong("id")));
        // The creation record is written only after saveResume returns, using the same target
        // object and type.
        StdRsmOpRecordService.getInstance().resumeCreateOpRecord(new ResumeOpRecord(stdRsmDy, appResumeBo, typeEnum));
        // 规则引擎建库
        IReserveService service = (IReserveService) TalentPoolServiceFactory.getReserveService(TalentPoolOpEnum.RESERVE);
        // The list only ever holds the organisation number of the talent-pool record
        // ON_JOB_TP_ALLOCATED, so the loop below runs once.
        List<String> buNumberList = new ArrayList<>(1);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        DynamicObject dynamicObject = serviceHelper.loadSingle(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED);
        buNumberList.add(dynamicObject.getString("org.number"));
        // Rule-engine rows are built from the same param map that was just saved.
        List<Map<String, Object>> engineParam = service.buildRuleEngineParam(param);
        for (String buNumber : buNumberList) {
            Map<String, Object> baseRequestMap = Maps.newHashMapWithExpectedSize(8);
            baseRequestMap.put("bizApp", "tsirm");
            baseRequestMap.put("sceneNumber", "TSC_1010");
            baseRequestMap.put("buNumber", buNumber);
            // Adding always uses scene TSC_1010. A false result puts the new resume into the
            // unclassified list of that talent pool.
            boolean isHandleSucess = AutoRuleFactory.getDefaultAutoRuleService().executeBatch(baseRequestMap, engineParam);
            logger.info("ruleEngineResult: {}", isHandleSucess);
            if (!isHandleSucess) {
                // 不符合规则，放入未分类
                TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(stdRsmDy.getLong("id")), TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED);
            }
        }
        // Returns an immutable single-entry map whose key is "id".
        return ImmutableMap.of("id", stdRsmDy.getLong("id"));
    }

    /**
     * @Description 有差异更新
     * @Return void
     * @Param [stdRsmId 需要更新的标准简历id, appResumeBo 申请版简历实体Bo]
     **/
    public static void diffUpdateStandResume(Long stdRsmId, AppResumeBo appResumeBo, ResumeTypeEnum typeEnum) {
        // Throws NullPointerException with this message when no target id is given.
        Objects.requireNonNull(stdRsmId, "stdRsmId must not null");
        /**
         * 申请版简历信息对应到标准简历信息，不管有则更新子节点的id
         * 1 主表的主键id
         * 2 其他表的主键id
         **/
        Map<String, DynamicObjectCollection> param = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> resumeMapping = ResumeMapping.getResumeMapping();
        DynamicObject rsm = appResumeBo.getRsm();
        String stdRsmMainEntryName = resumeMapping.get(rsm.getDataEntityType().getName());
        DynamicObject oldStdRsmDy = StdRsmServiceHelper.getStdRsmByMid(stdRsmMainEntryName, stdRsmId);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(stdRsmMainEntryName);
        DynamicObjectCollection rsmCollection = new DynamicObjectCollection(entityType, null);
        // Unlike adding, the loaded stored record is the clone target here, with the
        // MAIN_RSM_UPDATE prototype.
        DynamicObject stdRsm = RsmPrototypeFactory.getInstance(ModelType.MAIN_RSM_UPDATE).clone(rsm, oldStdRsmDy);
        // 例外字段处理
        setStdRsmCVInfo(appResumeBo, stdRsm);
        RsmBizEnum operateRecord = RsmBizEnum.RESUME_OPERATE_RECORD;
        // Change values are gathered before editResume runs and handed to the update operation
        // record at the end of the method.
        List<Map<String, Object>> changeListMap = (List) operateRecord.getChangeFieldValues(stdRsm, stdRsmId);
        rsmCollection.add(stdRsm);
        param.put(stdRsmMainEntryName, rsmCollection);
        // 其他子表
        fillEntryData(appResumeBo, param, stdRsmMainEntryName);
        // 针对简历中任职机构的字段冗余处理
        redundancyStdRsm(appResumeBo, param, stdRsmMainEntryName);
        IResumeService resumeService = (IResumeService) RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.init(stdRsm);
        // 更新处理查重加入经历维度
        resumeService.setDuplicateEntry("tsirm_stdeduexp");
        // Saves the edited main row and every sub-entry in param. A null entry collection stands
        // for all its rows being removed.
        resumeService.editResume(param, stdRsmId);
        // 重新走规则引擎 登记到对应的bu
        param.put(stdRsmMainEntryName, rsmCollection);
        // 调用规则引擎
        IReserveService service = (IReserveService) TalentPoolServiceFactory.getReserveService(TalentPoolOpEnum.RESERVE);
        // Business units come from the existing resume's id, whereas adding takes them from the
        // talent-pool record.
        List<String> buNumberList = StdRsmBuildParamService.getBuNumberList(stdRsmId);
        List<Map<String, Object>> engineParam = service.buildRuleEngineParam(param);
        String sceneNumber = "TSC_1010";
        // The scene is chosen by labrelstatuscls. For example, a resume with that value set runs
        // TSC_1020, and one without it runs TSC_1010. Unlike adding, a false result is only
        // logged.
        if (ObjectUtils.isNotEmpty(stdRsm.getDynamicObject("labrelstatuscls"))) {
            sceneNumber = "TSC_1020";
        }
        for (String buNumber : buNumberList) {
            Map<String, Object> baseRequestMap = Maps.newHashMapWithExpectedSize(8);
            baseRequestMap.put("bizApp", "tsirm");
            baseRequestMap.put("sceneNumber", sceneNumber);
            baseRequestMap.put("buNumber", buNumber);
            boolean result = AutoRuleFactory.getDefaultAutoRuleService().executeBatch(baseRequestMap, engineParam);
            logger.info("【StdRsmAdapt】\"addStandResume\" result {}", result);
        }
        // 记录操作记录
        DynamicObject position = appResumeBo.getPosition();
        // The update record pairs the edited resume with the position from the application bo and
        // the change list gathered earlier.
        StdRsmOpRecordService.getInstance().resumeUpdateOR(stdRsm, position, typeEnum, changeListMap);
    }

    /**
     * @Description 批量查询标准简历相似档案列表
     * @Return java.util.Map<java.lang.Long, java.lang.Boolean>
     * @Param [stdRsmIds 标准简历id]
     **/
    public static Map<Long, Boolean> batchQuerySimilarList(List<Long> stdRsmIds) {
        // A separate duplicate service bound to the similar-resume entity answers, for each id,
        // whether similar records exist.
        DuplicateService duplicateService = new IDuplicateService("tsirm_stdrsmsimilar");
        return duplicateService.batchQuerySimilarList(stdRsmIds);
    }


    /**
     * @Description 申请版简历的子表数据，填充到标准简历的子表数据
     * @Return void
     * @Param [appResumeBo, param, entryNumber]
     **/
    private static void fillEntryData(AppResumeBo appResumeBo, Map<String, DynamicObjectCollection> param, String entryNumber) {
        // Visits every mapping pair, source entry to standard entry, and writes one param entry
        // per standard sub-entry. A source with no rows writes null.
        Map<String, String> resumeMapping = ResumeMapping.getResumeMapping();
        for (Map.Entry<String, String> mapping : resumeMapping.entrySet()) {
            // 源头的子表实体
            String rsmEntry = mapping.getKey();
            // 对应到标准化实体的子表
            String stdEntry = mapping.getValue();
            // The main entity mapping is skipped because the caller has already placed the main
            // row. Without this check, copied rows would overwrite it.
            if (stdEntry.equals(entryNumber)) {
                continue;
            }
            // 申请版简历的子表，有就添加进去，没有就设置为null
            DynamicObjectCollection collection = appResumeBo.getEntryIR(rsmEntry);
            if (!collection.isEmpty()) {
                // 实体对应之后，更新子表Id
                DynamicObjectCollection entryCollection = getStdRsmCollection(collection, stdEntry);
                param.put(stdEntry, entryCollection);
            } else {
                // 为空则表示都删除的意思
                param.put(stdEntry, null);
            }
        }
    }

    /**
     * @Description 针对简历中任职机构的字段冗余
     * @Return void
     * @Param [appResumeBo, param, stdRsmMainEntryName]
     **/
    private static void redundancyStdRsm(AppResumeBo appResumeBo, Map<String, DynamicObjectCollection> param, String stdRsmMainEntryName) {
        // 找到简历和标准简历对应的任职机构字段
        Map<String, String> resumeMapping = ResumeMetadataService.getTargetKeyByMtd(appResumeBo.getRsm().getDataEntityType().getName(), NUM_POS_ORG_REL);
        // 找到标准简历对应的任职机构字段
        String posOrgKey = resumeMapping.entrySet().iterator().next().getValue();
        DynamicObjectCollection posOrgColl = param.get(posOrgKey);
        // Needs the main collection already in param with at least one row.
        DynamicObject stdRsmDy = param.get(stdRsmMainEntryName).get(0);
        // Both fields are reset to 0 first, so a value cloned from a stored record is cleared when
        // no matching row is found.
        stdRsmDy.set("positionhr", 0L);
        stdRsmDy.set("companyhr", 0L);
        // posOrgColl is null when fillEntryData found no source rows, and then both fields stay 0.
        if (ObjectUtils.isNotEmpty(posOrgColl)) {
            // companyhr comes from the first row with postype id 1010, whether or not that row is
            // primary. positionhr also needs isprimary "1". Example: row A (1010, "0", company 5)
            // followed by row B (1010, "1", position 9, company 7) gives companyhr 5 and
            // positionhr 9.
            Optional<DynamicObject> posOrgFull = posOrgColl.stream().filter(dynamicObject -> 1010L == dynamicObject.getLong("postype.id")).findFirst();
            if (posOrgFull.isPresent()) {
                stdRsmDy.set("companyhr", posOrgFull.get().getLong("company.id"));
            }
            Optional<DynamicObject> posOrgPrimary = posOrgColl.stream().filter(dynamicObject -> 1010L == dynamicObject.getLong("postype.id") && "1".equals(dynamicObject.getString("isprimary"))).findFirst();
            if (posOrgPrimary.isPresent()) {
                stdRsmDy.set("positionhr", posOrgPrimary.get().getLong("position.id"));
            }
        }
    }

    /**
     * @Description 复制子表数据到标准简历子表实体，不复制Id字段
     * @Return kd.bos.dataentity.entity.DynamicObjectCollection
     * @Param [collection, entryNumber]
     **/
    private static DynamicObjectCollection getStdRsmCollection(final DynamicObjectCollection collection, String entryNumber) {
        // Creates fresh objects of the standard entry type, copying every field except "id".
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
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
     * Builds duplicate-check parameters from the probe main row and the education-experience rows.
     * Optional.of throws on a null collection, so the lambda runs every time it is non-null, and
     * an empty source still stores an empty collection. Unlike getStdRsmCollection, this copy
     * keeps ids.
     */
    private static Map<String, DynamicObjectCollection> getDuplicateParam(AppResumeBo appResumeBo, DynamicObject stdRsm) {
        String mainEntryNumber = stdRsm.getDataEntityType().getName();
        Map<String, DynamicObjectCollection> paramMap = Maps.newHashMapWithExpectedSize(16);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(mainEntryNumber);
        DynamicObjectCollection mainDyCollection = new DynamicObjectCollection(entityType, null);
        mainDyCollection.add(stdRsm);
        paramMap.put(mainEntryNumber, mainDyCollection);
        DynamicObjectCollection collection = appResumeBo.getEntryIR("tsirm_srrsmeduexp");
        Map<String, String> resumeMapping = ResumeMapping.getResumeMapping();
        // 经历的冗余
        String stdEntryNumber = resumeMapping.get("tsirm_srrsmeduexp");
        Optional.of(collection).ifPresent(coll -> {
            MainEntityType eduEntityType = EntityMetadataCache.getDataEntityType(stdEntryNumber);
            DynamicObjectCollection eduCollection = new DynamicObjectCollection(eduEntityType, null);
            coll.forEach(dy -> {
                DynamicObject stdEdu = new DynamicObject(eduEntityType);
                DynamicObjectUtils.copy(dy, stdEdu);
                eduCollection.add(stdEdu);
            });
            paramMap.put(stdEntryNumber, eduCollection);
        });
        return paramMap;
    }

    /**
     * 获取规则配置
     *
     * @param typeEnum 操作类型
     */
    private static List<String> getRuleConfigNumber(ResumeTypeEnum typeEnum) {
        String operateCode = typeEnum.getOpDefEnum().getCode();
        // The "recommend" operation code gets an empty list without looking up any rule
        // configuration.
        if (operateCode.equals("recommend")) {
            return new ArrayList<>(1);
        }
        DynamicObject[] ruleConfig = RuleConfigHelper.getRuleConfig(operateCode);
        // Otherwise it returns the "number" of each rule config found for the operation code, in
        // array order.
        return Arrays.stream(ruleConfig).map(dy -> dy.getString("number")).collect(Collectors.toList());
    }

    /**
     * <P>设置标准简历的其他非属性字段</P>
     *
     * @param stdRsmDy 标准简历实体bo
     */
    private static void setStdRsmCVInfo(AppResumeBo appResumeBo, DynamicObject stdRsmDy) {
        // empid is set only when present, so an absent value leaves whatever the clone copied.
        if (!ObjectUtils.isEmpty(appResumeBo.getEmpId())) {
            stdRsmDy.set("empid", appResumeBo.getEmpId());
        }
        String rsmPubScope = appResumeBo.getRsmPubScope();
        // currdepartment is written only together with a non-empty publication scope.
        if (!ObjectUtils.isEmpty(rsmPubScope)) {
            stdRsmDy.set("rsmpubscope", appResumeBo.getRsmPubScope());
            stdRsmDy.set("currdepartment", appResumeBo.getCurrDepartment());
        }
        List<Long> adminOrgList = appResumeBo.getAdminOrgList();
        if (!ObjectUtils.isEmpty(adminOrgList)) {
            // 标准简历管理机构
            DynamicObjectCollection stdRsmAdminOrgColl = new DynamicObjectCollection();
            DynamicObject stdRsmAdminOrgDy;
            for (Long adminOrg : adminOrgList) {
                // Each new row uses the row type of the target's own adminorgs collection, so it
                // matches that field's structure.
                stdRsmAdminOrgDy = new DynamicObject(stdRsmDy.getDynamicObjectCollection("adminorgs").getDynamicObjectType());
                stdRsmAdminOrgDy.set("fbasedataid", adminOrg);
                stdRsmAdminOrgColl.add(stdRsmAdminOrgDy);
            }
            // The whole admin-org collection is replaced rather than merged, with one row per id
            // and the id in fbasedataid.
            stdRsmDy.set("adminorgs", stdRsmAdminOrgColl);
        } else {
            // A null or empty admin-org list sets adminorgs to null instead of leaving the cloned
            // values.
            stdRsmDy.set("adminorgs", null);
        }
    }
}
