/*
 * Supplies the default employee-CV behaviour for AbstractEmpCVService's hooks. For a delivery, it
 * copies the employee CV and its child collections into delivery-CV entities, using the metadata
 * map from "tsirm_empcv" child entity numbers to their "tsirm_delivcv" counterparts, and builds
 * the matching "tsirm_empdelivery" record. For account binding, it validates the user, builds a
 * "tsirm_empcvrel" row, and seeds a new employee CV from "bos_user" fields. The CV id generated
 * while assembling the delivery CV is what links its child rows and the delivery record.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.tsc.tsirm.business.domain.pc.dto.CVEntityNumberVO;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.PersonInfoHelper;
import kd.tsc.tsirm.common.enums.RsmTypeEnum;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;

import org.apache.commons.lang3.StringUtils;

/**
 * 员工实名制部分，默认简历对接实现
 */
public class DefEmpCVService extends AbstractEmpCVService {

    /**
     * Shared helpers for the account-relation and employee-CV entities, reused by the binding
     * methods.
     */
    private static HRBaseServiceHelper EMPCVREL_SERVICEHELPER = new HRBaseServiceHelper("tsirm_empcvrel");
    private static HRBaseServiceHelper EMPCV_SERVICEHELPER = new HRBaseServiceHelper("tsirm_empcv");

    @Override
    protected List<CVEntityNumberVO> getCVEntity() {
        List<CVEntityNumberVO> cvEntityNumberVOS = Lists.newArrayListWithCapacity(16);

        // Each key is an employee-CV child entity number and each value its delivery-CV
        // counterpart; the same pairs drive both copying and reloading.
        Map<String, String> entryKeyMap = ResumeMetadataService.getEntryKeyMap("tsirm_empcv", "tsirm_delivcv");
        for (Map.Entry<String, String> entry : entryKeyMap.entrySet()) {
            cvEntityNumberVOS.add(new CVEntityNumberVO(entry.getKey(),entry.getValue()));
        }
        return cvEntityNumberVOS;
    }

    @Override
    protected BizResult updateCVValidator(KResumeBO kResumeBO) {
        // No update checks in this default; every resume passes.
        return BizResults.success();
    }

    @Override
    protected KResumeBO assembleDelivCV(DeliveryParam param) {
        Long cvId = param.getCVId();
        KResumeBO empCVBO = getEmpCV(cvId);
        DynamicObject empCV = empCVBO.getData();
        KResumeBO delivCVBO = new KResumeBO();
        // 组装投递简历
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_delivcv");
        DynamicObject delivCV = serviceHelper.generateEmptyDynamicObject();
        // The id is generated up front, before anything is saved, so the copied child rows and the
        // delivery record can point at the new delivery CV.
        HRDynamicObjectUtils.copy(empCV, delivCV);
        // 手动生成简历id
        Long delivCVId = ORM.create().genLongId("tsirm_delivcv");
        delivCV.set("id", delivCVId);
        delivCVBO.setData(delivCV);
        // 组装简历相关信息
        Map<String, DynamicObjectCollection> dynCollMap = empCVBO.getDynCollMap();
        List<CVEntityNumberVO> cvEntitys = getCVEntity();
        // Collectors.toMap throws IllegalStateException if two entries share an employee-CV
        // number. Every key of dynCollMap is expected to appear here as well.
        Map<String, String> entityMap = cvEntitys.stream().collect(Collectors.toMap(cvEntity -> cvEntity.getEmpCVNumber(), cvEntity -> cvEntity.getDelivCVNumber()));
        dynCollMap.forEach((key, dynColl) -> {
            String delivEntity = entityMap.get(key);
            HRBaseServiceHelper delivService = new HRBaseServiceHelper(delivEntity);
            DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
            for (DynamicObject dyn : dynColl) {
                DynamicObject delivDyn = delivService.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(dyn, delivDyn);
                // The copied "rsm" still points at the employee CV, so it is re-pointed to the new
                // delivery CV id.
                delivDyn.set("rsm", delivCVId);
                dynamicObjects.add(delivDyn);
            }
            // Collections are stored under delivery entity numbers, the same keys that
            // getDeliveryCV uses when it reloads them.
            delivCVBO.putDynColl(delivEntity, dynamicObjects);
        });
        return delivCVBO;
    }

    @Override
    protected DynamicObject assembleDelivRecord(DeliveryParam param, KResumeBO delivCVBO) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_empdelivery");
        DynamicObject dyn = serviceHelper.generateEmptyDynamicObject();
        // delivCVBO must already hold the id set in assembleDelivCV, because "delivcv" reads it;
        // new records start with status "A".
        Long delivRecordId = ORM.create().genLongId("tsirm_empdelivery");
        dyn.set("id", delivRecordId);
        dyn.set("applytime", param.getApplytime());
        dyn.set("deliveryper", param.getDeliveryPerId());
        dyn.set("cv", param.getCVId());
        dyn.set("position", param.getPositionId());
        dyn.set("delivtype", param.getDeliveryType().getDelivType());
        dyn.set("delivcv", delivCVBO.getData().getLong("id"));
        dyn.set("advert", param.getAdvertId());
        dyn.set("status", "A");
        return dyn;
    }

    @Override
    protected void deliveryParamHandler(DeliveryParam param) {
        // applytime is always overwritten with the current time, even when the caller supplied
        // one.
        Date date = new Date();
        Long currUserId = RequestContext.get().getCurrUserId();
        param.setApplytime(date);
        // 如果不存在操作人，则操作人默认为当前用户
        if (param.getDeliveryPerId() == null) {
            param.setDeliveryPerId(currUserId);
        }
        Long cvId = param.getCVId();
        // A null or 0 CV id is replaced with the employee CV of param's user, looked up through
        // EmpCVHelper.
        if (cvId == null || cvId.equals(0L)) {
            Long empCVId = EmpCVHelper.getEmpCVId(param.getUserId());
            param.setCvId(empCVId);
        }
    }

    @Override
    protected BizResult bindAccountValidator(Long currUserId) {
        // Checks run in order and the first failure is returned. Failure cases are: account
        // already bound, user missing from bos_user, or no person model found. In the two later
        // cases rel is null, so the result carries no data.
        DynamicObject rel = EmpCVHelper.queryEmpCVRel("account", currUserId);
        if (rel != null) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_BINDING.getStatus(),"Account number has been binding!", rel);
        }
        if (!PersonInfoHelper.isExistUser(currUserId)) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus(),"Account not exist!", rel);
        }
        Map<String, Long> personModelIdByUserId = PersonInfoHelper.getPersonModelIdByUserId(currUserId);
        if (CollectionUtils.isEmpty(personModelIdByUserId)) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus(),"Account not exist!", rel);
        }
        return BizResults.success();
    }

    @Override
    protected BizResult unPublishValidator(Long currUserId) {
        // The reverse of the binding check: unpublishing requires an existing relation, and the
        // remaining two checks are the same.
        DynamicObject rel = EmpCVHelper.queryEmpCVRel("account", currUserId);
        if (rel == null) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(),"Account number has not been binding!", rel);
        }
        if (!PersonInfoHelper.isExistUser(currUserId)) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus(),"Account not exist!", rel);
        }
        Map<String, Long> personModelIdByUserId = PersonInfoHelper.getPersonModelIdByUserId(currUserId);
        if (CollectionUtils.isEmpty(personModelIdByUserId)) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus(),"Account not exist!", rel);
        }
        return BizResults.success();
    }

    @Override
    protected DynamicObject assambleAccountRel(Long userId) {
        DynamicObject relDyn = EMPCVREL_SERVICEHELPER.generateEmptyDynamicObject();
        // empId is 0L when the user has no employee model. New relations start with isopen false.
        Long empId = PersonInfoHelper.getEmpId(userId);
        relDyn.set("account", userId);
        relDyn.set("empid", empId);
        relDyn.set("isopen", false);
        relDyn.set("createtime", new Date());
        EmpCVHelper.setBaseFields(relDyn);
        return relDyn;
    }

    @Override
    protected void saveAccountRel(DynamicObject rel) {
        EMPCVREL_SERVICEHELPER.saveOne(rel);
    }

    @Override
    protected KResumeBO assambleEmpCVBO(DynamicObject rel) {
        KResumeBO empCVBo = new KResumeBO();
        Long userId = rel.getLong("account");
        // 查询ID表信息
        Map<String, String > simpleCVFiles=getSimpleCVFiles();
        DynamicObject simplePersonInfo = PersonInfoHelper.getSimplePersonInfo(userId, StringUtils.join(simpleCVFiles.values(),","));
        // 组装员工简历
        DynamicObject empCV = EMPCV_SERVICEHELPER.generateEmptyDynamicObject();
        simpleCVFiles.forEach((cvField,fromField)-> empCV.set(cvField, simplePersonInfo.get(fromField)));
        // 存在性别复制，手动拼接枚举值
        if (simpleCVFiles.values().contains("gender")) {
            String genderEnum = simplePersonInfo.getString("gender");
            if (HRStringUtils.equals(genderEnum, "1")) {
                empCV.set("gender", 1010L);
            } else if (HRStringUtils.equals(genderEnum, "2")){
                empCV.set("gender", 1020L);
            } else {
                empCV.set("gender", 1030L);
            }
        }

        // The new CV gets a pre-generated id, the employee-CV type, publish scope "C" and
        // isshldctorg true before the base fields are filled.
        empCV.set("id", ORM.create().genLongId("tsirm_empcv"));
        empCV.set("type", RsmTypeEnum.TYPE_EMPCV.getType());
        empCV.set("rsmpubscope", "C");
        empCV.set("isshldctorg", Boolean.TRUE);
        empCV.set("rsmupdatetime", new Date());
        // 设置基础字段
        EmpCVHelper.setBaseFields(empCV);
        empCVBo.setData(empCV);

        return empCVBo;
    }

    @Override
    protected Long saveEmpCv(KResumeBO kResumeBO) {
        return EmpCVHelper.saveEmpCV(kResumeBO);
    }

    @Override
    protected void syncEmpCV2Rel(DynamicObject rel, KResumeBO kResumeBO) {
        DynamicObject empCV = kResumeBO.getData();
        Long cvid = empCV.getLong("id");
        // Adds one entry row that points to the saved CV; rel is only changed in memory here.
        DynamicObjectCollection entryentity = rel.getDynamicObjectCollection("entryentity");
        DynamicObject dynamicObject = entryentity.addNew();
        dynamicObject.set("cvid", cvid);
    }

    /**
     * 员工实名制与ID表，基础字段(姓名,性别,手机,邮箱)映射关系；
     * Key：员工实名制字段number；Value：ID表字段number；
     * @return
     */
    protected Map<String, String > getSimpleCVFiles(){
        // Overriding this map changes both the bos_user fields that are read and the CV fields
        // they fill.
        HashMap<String, String> result = Maps.newHashMapWithExpectedSize(16);
        result.put("fullname", "name");
        result.put("gender", "gender");
        result.put("phone", "phone");
        result.put("email", "email");
        return result;
    }

    /**
     * Loads a delivery CV by id plus, for each mapped child entity, the rows whose "rsm" equals
     * that id. It yields the same key layout as assembleDelivCV; an entity with no rows still gets
     * an empty collection.
     */
    protected KResumeBO getDeliveryCV(Long deliveryCVId){
        KResumeBO deliveryCVBO = new KResumeBO();
        HRBaseServiceHelper empcvServiceHelper = EmpCVHelper.getServiceHelper("tsirm_delivcv");
        deliveryCVBO.setData(empcvServiceHelper.queryOne(deliveryCVId));

        List<CVEntityNumberVO> cvEntitys = getCVEntity();
        for (CVEntityNumberVO cventity : cvEntitys) {
            String delivCVNumber = cventity.getDelivCVNumber();
            HRBaseServiceHelper serviceHelper = EmpCVHelper.getServiceHelper(delivCVNumber);
            QFilter qFilter = new QFilter("rsm", QCP.equals, deliveryCVId);
            DynamicObjectCollection dynColl = new DynamicObjectCollection();
            dynColl.addAll(Arrays.asList(serviceHelper.loadDynamicObjectArray(qFilter.toArray())));
            deliveryCVBO.putDynColl(delivCVNumber, dynColl);
        }
        return deliveryCVBO;
    }


}
