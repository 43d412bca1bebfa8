/*
 * Builds a résumé for a user from HR person data. It first checks that the user exists and has a
 * résumé binding, then resolves the person's model ids. It calls hrpi services for base info and
 * attachment rows and copies their fields onto an empty tsirm_empcv object through key-pair maps.
 * Education rows, and position-organisation rows queried directly from hrpi_empposorgrel, become
 * child collections keyed by target entity and linked to the résumé id through rsm. The résumé id
 * must be set on the main object before attachments are built, because every child row reads it.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.tsc.tsirm.business.domain.pc.dto.PersonInfoKeyPairVO;
import kd.tsc.tsirm.business.domain.pc.dto.PersonInfoServiceVO;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.PersonInfoHelper;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;
import kd.tsc.tsirm.common.enums.pc.PersonModelEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

public class PersonInfoService implements IPersonInfoService {
    /**
     * Returns the validator's failure unchanged, or ACCOUNT_NOTFINDPERSON when no model-id map is
     * found; on success the result carries a KResumeBO whose data is the assembled tsirm_empcv
     * object plus its child collections.
     */
    @Override
    public BizResult getPersonInfo(Long userId) {
        //校验是否存在校招员工
        BizResult bizResult = getPersonInfoValidator(userId);
        if (!bizResult.getSuccess()) {
            return bizResult;
        }
        Map<String, Long> personModelIdMap = PersonInfoHelper.getPersonModelIdByUserId(userId);
        // A null map stops here; every later step reads person ids from it.
        if (personModelIdMap == null) return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus());

        //获取人员的人才库简历
        Long empCVId = EmpCVHelper.getEmpCVId(userId);

        //赋值基础信息
        DynamicObject empCV = assembleEmpCV(personModelIdMap);
        // Must precede setEmpCVAttachs, which reads this id and writes it into each child row's
        // rsm field.
        empCV.set("id", empCVId);

        KResumeBO kResumeBO = new KResumeBO();
        kResumeBO.setData(empCV);

        //赋值附件表信息
        setEmpCVAttachs(personModelIdMap, kResumeBO);
        return BizResults.success(kResumeBO);
    }

    /**
     * Checks run in order and the first failure is returned: a missing user gives
     * ACCOUNT_NOTEXIST, then a missing account binding gives ACCOUNT_NOTBINDING with the null
     * relation as data.
     */
    protected BizResult getPersonInfoValidator(Long userId) {
        //判断当前用户在系统中是否存在
        if (!PersonInfoHelper.isExistUser(userId)) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus(), "Account not exist!");
        }

        //判断当前校招用户是否绑定了校招简历
        DynamicObject rel = EmpCVHelper.queryEmpCVRel("account", userId);
        if (rel == null) {
            return BizResults.failed(PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(), "Account number has not been binding!", rel);
        }

        return BizResults.success();
    }

    /**
     * Fills one empty tsirm_empcv object in layers: base info first, then every row of each
     * attachment service aimed at tsirm_empcv, later rows overwriting earlier ones, and finally
     * base info again so its values win over same-named keys from attachment maps.
     */
    protected DynamicObject assembleEmpCV(Map<String, Long> personModelIdMap) {
        PersonInfoServiceVO baseInfoServicePair = getBaseInfoServicePair();
        Map<String, Object> personBaseInfo = invokeMService(baseInfoServicePair, personModelIdMap);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_empcv");
        DynamicObject empCV = serviceHelper.generateEmptyDynamicObject();
        // 设置属性值
        setBaseInfoValue(baseInfoServicePair.getKeyPairVO(), empCV, personBaseInfo);

        List<PersonInfoServiceVO> otherInfoServiceVOList = getOtherBaseInfoServiceVO();
        for (PersonInfoServiceVO otherInfoServiceVO : otherInfoServiceVOList) {
            PersonInfoKeyPairVO keyPairVO = otherInfoServiceVO.getKeyPairVO();
            // Services whose target is another entity are skipped in this merge.
            if (HRStringUtils.equals("tsirm_empcv", keyPairVO.getPageTo())) {
                List<Map<String, Object>> result = invokeMService(otherInfoServiceVO, personModelIdMap);
                // An empty result leaves the object as it is.
                if (!CollectionUtils.isEmpty(result)) {
                    for (Map<String, Object> objectMap : result) {
                        // 设置属性值
                        setBaseInfoValue(keyPairVO, empCV, objectMap);
                    }
                }
            }
        }
        // The generic copy of the hrpi_perregion row can set nativeplace straight from its raw
        // key; clearing it here means only the base-info map, reapplied next, can supply a value.
        empCV.set("nativeplace", null);
        setBaseInfoValue(baseInfoServicePair.getKeyPairVO(), empCV, personBaseInfo);
        // Runs last because age and working years are derived from birthday and partwt, which the
        // base-info mapping has just set, partwt coming from beginservicedate.
        setBaseInfoSpecialValue(empCV);
        return empCV;
    }

    /**
     * 校招简历的附件表
     */
    protected void setEmpCVAttachs(Map<String, Long> personModelIdMap, KResumeBO kResumeBO) {
        // Builds each attachment collection from its service result, one target object per
        // returned element, links every row to the résumé through rsm, and stores it under the
        // target entity name even when the result is empty; position-organisation rows are added
        // afterwards by setPosOrgRel.
        List<PersonInfoServiceVO> empCVAttachsServiceVO = getEmpCVAttachsServiceVO();
        DynamicObject empCV = kResumeBO.getData();
        Long cvId = empCV.getLong("id");
        for (PersonInfoServiceVO personInfoServiceVO : empCVAttachsServiceVO) {
            // Elements may be maps or DynamicObjects; assembleAttachDyn handles both.
            List result = invokeMService(personInfoServiceVO, personModelIdMap);
            PersonInfoKeyPairVO keyPairVO = personInfoServiceVO.getKeyPairVO();
            DynamicObjectCollection dynColl = new DynamicObjectCollection();
            for (Object attachInfo : result) {
                DynamicObject attachDyn = assembleAttachDyn(keyPairVO, attachInfo);
                attachDyn.set("rsm", cvId);
                dynColl.add(attachDyn);
            }
            kResumeBO.putDynColl(keyPairVO.getPageTo(), dynColl);
        }
        setPosOrgRel(personModelIdMap, cvId, kResumeBO);
    }


    /**
     * Unlike the other attachments this calls no hrpi service: it queries hrpi_empposorgrel
     * directly for the person's rows and maps them onto tsirm_empcvposorgrel.
     */
    protected void setPosOrgRel(Map<String, Long> personModelIdMap, Long cvId, KResumeBO kResumeBO) {
        PersonInfoKeyPairVO posorgrel = new PersonInfoKeyPairVO();
        posorgrel.setPageFrom("hrpi_empposorgrel");
        posorgrel.setPageTo("tsirm_empcvposorgrel");
        posorgrel.setKeyPair("startdate", "startdate");
        posorgrel.setKeyPair("enddate", "endingdate");
        posorgrel.setKeyPair("company_id", "company");
        posorgrel.setKeyPair("adminorg_id", "adminorg");
        posorgrel.setKeyPair("position_id", "position");
        posorgrel.setKeyPair("postype_id", "postype");
        posorgrel.setKeyPair("servicelength", "duration");
        posorgrel.setKeyPair("isprimary", "isprimary");
        posorgrel.setKeyPair("businessstatus", "businessstatus");

        // The select list is made of the source field names, which are the key pair map's keys.
        List<String> fields = new ArrayList<String>(posorgrel.getKeyPairMap().keySet());
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            sb.append(field).append(",");
        }
        // Drops the trailing comma, e.g. "startdate,enddate," becomes "startdate,enddate".
        String selectFields = HRStringUtils.substringBeforeLast(sb.toString(), ",");

        // 获取人员ID
        Long personId = personModelIdMap.get(PersonModelEnum.PERSON_MODEL_PERSON.getPersonModel());
        // The person id comes from the PERSON model entry; listFieldsFilterInfo adds the version
        // and status conditions.
        QFilter qFilter = new QFilter("person", "=", personId);
        DynamicObject[] hrPersonList = listFieldsFilterInfo(selectFields, qFilter, posorgrel.getPageFrom());

        DynamicObjectCollection dynColl = new DynamicObjectCollection();
        for (DynamicObject attachInfo : hrPersonList) {
            DynamicObject attachDyn = assembleAttachDyn(posorgrel, attachInfo);
            attachDyn.set("rsm", cvId);
            dynColl.add(attachDyn);
        }
        kResumeBO.putDynColl(posorgrel.getPageTo(), dynColl);
    }

    /**
     * @param selectFields 指定查询字段
     * @param custFilter   查询数据权限范围
     * @param entityName   实体标识
     */
    private DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter custFilter, String entityName) {
        // A null filter returns an empty array without querying; otherwise the caller's filter is
        // combined with iscurrentversion = 1 and datastatus = 1, so only rows meeting all three
        // conditions come back.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        if (custFilter == null) {
            return new DynamicObject[0];
        } else {
            QFilter[] qfilters = {custFilter, new QFilter("iscurrentversion", "=", "1"), new QFilter("datastatus", "=", "1")};
            return serviceHelper.query(selectFields, qfilters);
        }
    }

    /**
     * Calls the named service in the hrpi app with the id that the VO's model enum selects from
     * the map, adding the VO's param as a second argument when it is not null. The unchecked cast
     * means a result of the wrong shape fails at the caller's assignment with ClassCastException.
     */
    protected <T> T invokeMService(PersonInfoServiceVO serviceVO, Map<String, Long> personModelIdMap) {
        Object param = serviceVO.getParam();
        if (param == null) {
            return (T) HRMServiceHelper.invokeHRMPService("hrpi", serviceVO.getServiceName(), serviceVO.getMethodName(), new Object[]{personModelIdMap.get(serviceVO.getModelEnum().getPersonModel())});
        } else {
            return (T) HRMServiceHelper.invokeHRMPService("hrpi", serviceVO.getServiceName(), serviceVO.getMethodName(), new Object[]{personModelIdMap.get(serviceVO.getModelEnum().getPersonModel()), param});
        }
    }


    /**
     * Creates an empty object of the target entity and fills it from either a Map or a
     * DynamicObject; any other input, null included, yields the empty object.
     */
    protected DynamicObject assembleAttachDyn(PersonInfoKeyPairVO keyPairVO, Object attachInfo) {
        String pageTo = keyPairVO.getPageTo();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(pageTo);
        DynamicObject attachDyn = serviceHelper.generateEmptyDynamicObject();
        if (attachInfo instanceof Map) {
            Map<String, Object> attachInfoMap = (Map<String, Object>) attachInfo;
            for (Map.Entry entry : keyPairVO.getKeyPairMap().entrySet()) {
                String keyFrom = (String) entry.getKey();
                String keyTo = (String) entry.getValue();
                Object val = attachInfoMap.get(keyFrom);
                // Flags arrive as strings in maps: only "1" becomes true, and any other value
                // becomes false.
                if (HRStringUtils.equals("ishighestdegree", keyFrom)) {
                    String ishighestdegree = (String) val;
                    attachDyn.set(keyTo, HRStringUtils.equals("1", ishighestdegree));
                } else if (HRStringUtils.equals("isprimary", keyFrom)) {
                    String ishighestdegree = (String) val;
                    attachDyn.set(keyTo, HRStringUtils.equals("1", ishighestdegree));
                } else {
                    attachDyn.set(keyTo, val);
                }
            }
        } else if (attachInfo instanceof DynamicObject) {
            DynamicObject attachInfoDyn = (DynamicObject) attachInfo;
            // The mapped fields below are set after this copy, so they take precedence over what
            // it wrote.
            HRDynamicObjectUtils.copy(attachInfoDyn, attachDyn);
            for (Map.Entry entry : keyPairVO.getKeyPairMap().entrySet()) {
                String keyFrom = (String) entry.getKey();
                String keyTo = (String) entry.getValue();
                Object val = attachInfoDyn.get(keyFrom);
                // For the isprimary pair the written value is the string "1" or "0", taken from
                // the source businessstatus boolean.
                if (HRStringUtils.equals("isprimary", keyFrom)) {
                    boolean businessStatus = attachInfoDyn.getBoolean("businessstatus");
                    if (businessStatus) {

                        attachDyn.set(keyTo, "1");
                    } else {

                        attachDyn.set(keyTo, "0");
                    }
                } else if (HRStringUtils.equals("businessstatus", keyTo)) {
                    // businessstatus 不单独赋值
                } else {
                    attachDyn.set(keyTo, val);
                }
            }
        }
        return attachDyn;
    }

    /**
     * Copies every map entry whose key is a property of the target, skipping ignored fields and
     * preferring the key's _id companion when that is non-empty; e.g. with gender_id = 1010 in the
     * map, gender is set to 1010 rather than to the gender value.
     */
    private void putValueMap2Dyn(Map<String, Object> valueMap, DynamicObject dyn) {
        List<String> props = dyn.getDataEntityType().getProperties().stream().map(prop -> prop.getName()).collect(Collectors.toList());
        List<String> baseInfoIgnoreFields = getBaseInfoIgnoreFields();
        for (Map.Entry entry : valueMap.entrySet()) {
            String key = (String) entry.getKey();
            if (baseInfoIgnoreFields.contains(key)) {
                continue;
            }
            Object val = valueMap.get(key + "_id");
            if (HRObjectUtils.isEmpty(val)) {
                val = entry.getValue();
            }
            if (props.contains(key)) {
                dyn.set(key, val);
            }
        }
    }

    /**
     * birthplace is kept out of the generic copy; the perregion key pair still sets it explicitly.
     */
    protected List<String> getBaseInfoIgnoreFields() {
        List<String> fields = Lists.newArrayListWithExpectedSize(16);
        fields.add("birthplace");
        return fields;
    }

    protected void setBaseInfoSpecialValue(DynamicObject empCV) {
        empCV.set("age", ageCaculator(empCV.getDate("birthday")));
        empCV.set("workingyears", showworkingyearsCaculator(empCV.getDate("partwt")));
    }

    /**
     * Maps hrpi base-info keys to tsirm_empcv fields, e.g. beginservicedate to partwt and name to
     * fullname; the null param means the service receives only the person id.
     */
    protected PersonInfoServiceVO getBaseInfoServicePair() {
        PersonInfoKeyPairVO keyPair = new PersonInfoKeyPairVO();
        keyPair.setKeyPair("birthday", "birthday");
        keyPair.setKeyPair("nationality_id", "natreg_id");
        keyPair.setKeyPair("folk_id", "nation_id");
        keyPair.setKeyPair("healthstatus_id", "healthstatus_id");
        keyPair.setKeyPair("beginservicedate", "partwt");
        keyPair.setKeyPair("name", "fullname");
        keyPair.setKeyPair("gender_id", "gender_id");
        keyPair.setKeyPair("gender", "gender");
        keyPair.setKeyPair("number", "employeenum");
        keyPair.setKeyPair("headsculpture", "photo");
        return new PersonInfoServiceVO("IHRPIPersonService", "getPersonBaseInfo", PersonModelEnum.PERSON_MODEL_PERSON, null, keyPair);
    }

    /**
     * Three attachment sources, each merged into the main résumé object rather than a child
     * collection; the source entity name travels as the service's second argument.
     */
    protected List<PersonInfoServiceVO> getOtherBaseInfoServiceVO() {
        List<PersonInfoServiceVO> list = Lists.newArrayListWithExpectedSize(16);
        PersonInfoKeyPairVO perregion = new PersonInfoKeyPairVO();
        perregion.setPageFrom("hrpi_perregion");
        perregion.setPageTo("tsirm_empcv");
        perregion.setKeyPair("nativeplace", "nativeplacetext");
        perregion.setKeyPair("birthplace", "birthplace");
        perregion.setKeyPair("regresidence", "rgstprmtrsd");
        perregion.setKeyPair("politicalstatus_id", "politicsstatus_id");
        list.add(new PersonInfoServiceVO("IHRPIPersonService", "listPersonAttachs", PersonModelEnum.PERSON_MODEL_PERSON, "hrpi_perregion", perregion));

        PersonInfoKeyPairVO percre = new PersonInfoKeyPairVO();
        percre.setPageFrom("hrpi_percre");
        percre.setPageTo("tsirm_empcv");
        percre.setKeyPair("credentialstype_id", "certificatetype_id");
        percre.setKeyPair("number", "certificatenumber");
        list.add(new PersonInfoServiceVO("IHRPIPersonService", "listPersonAttachs", PersonModelEnum.PERSON_MODEL_PERSON, "hrpi_percre", percre));

        PersonInfoKeyPairVO percontact = new PersonInfoKeyPairVO();
        percontact.setPageFrom("hrpi_percontact");
        percontact.setPageTo("tsirm_empcv");
        percontact.setKeyPair("phone", "phone");
        percontact.setKeyPair("peremail", "email");
        list.add(new PersonInfoServiceVO("IHRPIPersonService", "listPersonAttachs", PersonModelEnum.PERSON_MODEL_PERSON, "hrpi_percontact", percontact));
        return list;
    }

    /**
     * Only education experience becomes a child collection here; its rows go to tsirm_empcveduexp.
     */
    protected List<PersonInfoServiceVO> getEmpCVAttachsServiceVO() {
        List<PersonInfoServiceVO> list = Lists.newArrayListWithExpectedSize(16);

        PersonInfoKeyPairVO eduExp = new PersonInfoKeyPairVO();
        eduExp.setPageFrom("hrpi_pereduexp");
        eduExp.setPageTo("tsirm_empcveduexp");
        eduExp.setKeyPair("admissiondate", "startdate");
        eduExp.setKeyPair("gradutiondate", "endingdate");
        eduExp.setKeyPair("graduateschool_id", "schoolname");
        eduExp.setKeyPair("schoolrecord", "othschname");
        eduExp.setKeyPair("major", "specialtyname");
        eduExp.setKeyPair("education_id", "education");
        eduExp.setKeyPair("edunature_id", "educationform");
        eduExp.setKeyPair("ishighestdegree", "ishighestedu");
        list.add(new PersonInfoServiceVO("IHRPIPersonService", "listPersonAttachs", PersonModelEnum.PERSON_MODEL_PERSON, "hrpi_pereduexp", eduExp));

        return list;
    }

    /**
     * The generic copy runs first and the explicit pairs then overwrite it. Each pair reads
     * keyFrom_id before keyFrom, so nationality_id looks up nationality_id_id, finds it empty and
     * uses nationality_id. A pair with both keys absent writes null to its target.
     */
    protected void setBaseInfoValue(PersonInfoKeyPairVO keyPairVO, DynamicObject empCV, Map<String, Object> baseInfoMap) {
        putValueMap2Dyn(baseInfoMap, empCV);
        for (Map.Entry entry : keyPairVO.getKeyPairMap().entrySet()) {
            String keyFrom = (String) entry.getKey();
            String keyTo = (String) entry.getValue();
            Object val = baseInfoMap.get(keyFrom + "_id");
            if (HRObjectUtils.isEmpty(val)) {
                val = baseInfoMap.get(keyFrom);
            }
            empCV.set(keyTo, val);
        }
    }

    /**
     * Age is whatever ResumeAnalysisHelper.calculateAge returns for the mapped birthday.
     */
    protected int ageCaculator(Date birthday) {
        return ResumeAnalysisHelper.calculateAge(birthday);
    }

    /**
     * Working years are stored as whatever calMonthByStartDate returns for the partwt date.
     */
    protected int showworkingyearsCaculator(Date beginservicedate) {
        return ResumeAnalysisHelper.calMonthByStartDate(beginservicedate);
    }
}
