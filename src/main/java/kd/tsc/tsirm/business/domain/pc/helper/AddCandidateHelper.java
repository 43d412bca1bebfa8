/*
 * Builds an AppResumeBo from a talent résumé: the main résumé object and each entry collection are
 * copied field by field into fresh target objects, skipping identity and audit fields, and a
 * delivery record is generated from the delivery type, the advertisement channel and the position.
 * setAppResumeBoInfo then adds the employee, résumé type and publication scope taken from the
 * employee-CV relation and the tsirm_empcv record. Every target object is first filled with
 * defaults, so fields the source leaves empty still hold an empty string or zero.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

import org.apache.commons.lang3.ObjectUtils;

public class AddCandidateHelper {


    // 没有 CVClone 插件的转 ER 简历
    public static void setRsmEntry(AppResumeBo appResumeBo, Map<String, DynamicObjectCollection> dynCollMap) {
        // 排除字段
        final Set<String> ignoreSet = ImmutableSet.of("id", "number", "creator", "createtime", "modifytime", "modifier");
        // Maps each tsirm_delivcv entry entity key to the matching tsirm_srrsm entry key that
        // names the target objects.
        Map<String, String> entryKeyMap = ResumeMetadataService.getEntryKeyMap("tsirm_delivcv", "tsirm_srrsm");
        for (Map.Entry<String, DynamicObjectCollection> entry : dynCollMap.entrySet()) {
            String sourceEntityKey = entry.getKey();
            DynamicObjectCollection value = entry.getValue();
            String targetEntityKey = entryKeyMap.get(sourceEntityKey);
            List<DynamicObject> expList = new ArrayList<>();
            for (DynamicObject sourceExpDy : value) {
                DynamicObject targetExpDy = ResumeUtilsHelper.getServiceHelper(targetEntityKey).generateEmptyDynamicObject();
                expList.add(clone(sourceExpDy, targetExpDy, ignoreSet));
                // Set after the clone, so each row is linked to the new résumé id regardless of
                // the source's rsm; in getAppResumeBo that id has already been generated by
                // getRsmDy.
                targetExpDy.set("rsm", appResumeBo.getRsm().getLong("id"));
            }

            // Each target entry key gets one list holding every converted row from its source
            // collection.
            appResumeBo.setEntry(targetEntityKey, expList);
        }
    }

    /**
     * 线索简历复制到设计业务主体
     *
     * @param sourceDy            CVRsm
     * @param targetDy            Rsm
     * @param ignoreSet ignoreSet
     */
    public static DynamicObject clone(DynamicObject sourceDy, DynamicObject targetDy, Set<String> ignoreSet) {
        // Defaults go in first, so the copy below replaces them only where the source holds a
        // non-empty value.
        setDefaultValue(targetDy);
        Set<String> sourceDyFieldSet = sourceDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        Set<String> targetDyFieldSet = targetDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        // 找出共同的字段
        Sets.SetView<String> commRsmFields = Sets.intersection(sourceDyFieldSet, targetDyFieldSet);
        for (String fieldName : commRsmFields) {
            if (!ignoreSet.contains(fieldName)) {
                Object obj = sourceDy.get(fieldName);
                // ObjectUtils treats null, empty strings and empty collections or arrays as empty,
                // so those keep the target's default; a Long of 0 is not empty and is copied.
                if (ObjectUtils.isNotEmpty(obj)) {
                    targetDy.set(fieldName, obj);
                }
            }
        }
        return targetDy;
    }


    public static AppResumeBo getAppResumeBo(DeliveryParam param,KResumeBO resumeBO) {
        // The main object is built first because its generated id is what setRsmEntry writes into
        // every entry row.
        DynamicObject rsmDy = getRsmDy(resumeBO.getData());
        DynamicObject deliveryDy = getDelivery(param);
        // 设置简历主表信息
        AppResumeBo appResumeBo = new AppResumeBo(rsmDy, deliveryDy);
        // 简历子表信息
        setRsmEntry(appResumeBo, resumeBO.getDynCollMap());
        return appResumeBo;
    }

    // 直接投递联动企业并立即推荐
    public static void setAppResumeBoInfo(AppResumeBo appResumeBo, DeliveryParam param) {
        DynamicObject empCVRelDy = EmpCVHelper.queryEmpCVRel("entryentity.cvid", param.getCVId());
        // 人员
        Long empId = empCVRelDy.getLong("empid");
        appResumeBo.setEmpId(empId);
        // 简历类型--设计简历
        appResumeBo.getRsm().set("type", "A");
        HRBaseServiceHelper empCVHelper = EmpCVHelper.getServiceHelper("tsirm_empcv");
        DynamicObject empCVDy = empCVHelper.loadSingle(param.getCVId());
        // 简历公开类型
        String rsmPubScope = empCVDy.getString("rsmpubscope");
        appResumeBo.setRsmPubScope(rsmPubScope);
        // 主任职组织
        if ("A".equals(rsmPubScope)) {
            boolean isShldCtOrg = empCVDy.getBoolean("isshldctorg");
            if (isShldCtOrg){
                appResumeBo.setCurrDepartment(PersonInfoHelper.getPersonMainOrgId());
            }else {
                appResumeBo.setCurrDepartment(0L);
            }
        } else if ("B".equals(rsmPubScope)) {
            //部分任职组织
            List<DynamicObject> rsmPubScopeDyList = RsmPubScopeHelper.selectRsmPubScopeListByEmpCvId(param.getCVId());
            List<Long> adminOrgIdList = rsmPubScopeDyList.stream().map(dynamicObject -> dynamicObject.getLong("org.id")).collect(Collectors.toList());
            appResumeBo.setAdminOrgList(adminOrgIdList);
        }
    }

    public static DynamicObject getPosition(DeliveryParam param) {
        Long positionId = param.getPositionId();
        // Both null and 0 mean no position, and the method then returns null without querying.
        if (positionId == null || positionId.equals(0L)) {
            return null;
        }
        DynamicObject positionDy = PositionMService.queryOneByPositionId(positionId);
        return positionDy;
    }

    /**
     * 设计业务主体信息
     * @param deliveryCvDy deliveryCvDy
     * @return DynamicObject
     */
    private static DynamicObject getRsmDy(DynamicObject deliveryCvDy) {
        // 排除字段
        final Set<String> ignoreSet = ImmutableSet.of("id", "number", "creator", "createtime", "modifytime", "modifier");
        // 设置简历主表字段
        DynamicObject rsmDy = ResumeUtilsHelper.getServiceHelper("tsirm_srrsm").generateEmptyDynamicObject();
        // 将线索简历内容复制到简历上
        DynamicObject resultDy = clone(deliveryCvDy, rsmDy, ignoreSet);

        // 设置简历主表信息
        resultDy.set("resumestoadd", deliveryCvDy.getString("id"));
        // id is excluded from the copy and may hold the 0L default here, so a fresh id is
        // assigned; the source id survives only in resumestoadd.
        resultDy.set("id", ID.genLongId());
        return resultDy;
    }

    /**
     * 获取投递信息
     * @param param param
     * @return DynamicObject
     */
    private static DynamicObject getDelivery(DeliveryParam param) {
        // Default ids for media, acquisition method and channel; only delivery type A with a
        // channel on its advertisement replaces the channel and acquisition method.
        Long media = 1050L;
        Long appmthd = 0L;
        Long resacqMthd = 1050L;
        Long recruchnlnm = 1160L;
        Long positionId = param.getPositionId();
        Long advertId = param.getAdvertId();
        DynamicObject deliveryDy = null;
        EmpDeliveryTypeEnum deliveryType = param.getDeliveryType();
        // Type A loads the advertisement by advertId and takes its channel; type D gets the same
        // application method id as A but keeps the default channel; every other type gets a
        // different application method id.
        if ("A".equals(deliveryType.getDelivType())) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertpublish");
            DynamicObject advertDy = serviceHelper.loadSingle(advertId);
            DynamicObject channel = advertDy.getDynamicObject("channel");
            if (channel != null) {
                recruchnlnm = channel.getLong("id");
                resacqMthd = channel.getLong("resacqmthd.id");
            }
            // 投递方式 内部投递
            appmthd = 1010L;
        } else if ("D".equals(deliveryType.getDelivType())) {
            appmthd = 1010L;
        } else {
            appmthd = 1055L;
        }
        deliveryDy = AddResumeService.generateDeliveryDt(media, appmthd, resacqMthd, recruchnlnm);
        // The position id from the parameter is copied onto the generated delivery record as
        // given.
        deliveryDy.set("position", positionId);
        return deliveryDy;
    }

    /**
     * 对设计业务体赋值
     * @param dy dy
     */
    private static void setDefaultValue(DynamicObject dy) {
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            Object obj = dy.get(property.getName());
            if (Objects.isNull(obj)) {
                // Dispatch is on the simple name of the property's Java type: String gets an empty
                // string, DynamicObject references and Long get 0L, Integer gets 0, and any other
                // type, such as a date or decimal, stays null.
                String className = property.getPropertyType().getSimpleName();
                switch (className) {
                    case "String":
                        dy.set(property.getName(), "");
                        break;
                    case "DynamicObject":
                    case "Long":
                        dy.set(property.getName(), 0L);
                        break;
                    case "Integer":
                        dy.set(property.getName(), 0);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
