/*
 * Serves the standard resume pages: it opens a resume's detail tab, decides per resume whether the
 * current user may view it, reads resume status, copies attachments onto a resume, and maps
 * resumes to employees, persons and user accounts. Saving resumes to a talent pool is a three-step
 * flow. validateTalentRight asks the talent pool service which candidates may be saved and either
 * reports errors or calls selectTalentPool. selectTalentPool writes the permitted candidate ids to
 * the page cache and opens the pool picker. saveTalent later reads that cache entry, so it must
 * run on the same page after the picker was opened.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolService;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbs.common.constants.rpc.HrmpConstants;
import kd.tsc.tsrbs.common.utils.DynamicObjectUtils;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tsrbs.common.utils.PageUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class StdRsmCommonService {

    /**
     * Fills the shared status-class list. Callers normally use the single instance from
     * getInstance.
     */
    public StdRsmCommonService(){
        // 离职
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_NUMBER);
        // 退休
        labRelStatusClsIdList.add(HrmpConstants.RETIRE_NUMBER);
        // 离职去世
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_DIE_NUMBER);
        // 离退休
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_RETIRE_NUMBER);
        // 离职再入职
        labRelStatusClsIdList.add(HrmpConstants.HAVE_RE_INDUCTION_NUMBER);
        // 离职返聘
        labRelStatusClsIdList.add(HrmpConstants.HAVE_RE_EMPLOY_NUMBER);
    }
    // 判断是否需要判断部门权限的劳动关系状态分类
    private static final List<Long> labRelStatusClsIdList = new ArrayList<>();
    private final static Log LOG = LogFactory.getLog(StdRsmCommonService.class);
    private final static String KEY_TALENTPOOLSERVICEAPI = "talentPoolServiceApi";
    private final static String KEY_CANDIDATEIDSWITHRIGHTS = "candidateidswithrights";
    private final static StdRsmCommonService stdRsmCommonService = new StdRsmCommonService();

    public static StdRsmCommonService getInstance(){
        return stdRsmCommonService;
    }

    /**
     * 打开标准简历详情页面
     * @param plugin
     * @param stdRsmId
     */
    public void showStandardResumePage(AbstractFormPlugin plugin,Long stdRsmId){
        FormShowParameter stdResShowParameter = new FormShowParameter();
        // The page id is built from the resume id, app id, form id and root page, so opening the
        // same resume again reuses the tab it already has.
        String pageId = PageUtils.getPageId(String.valueOf(stdRsmId), plugin.getView().getFormShowParameter().getAppId(), "tsirm_candidate_detail", plugin.getView().getFormShowParameter().getRootPageId());
        //唯一标识，如果值一样，再次打开候选人窗体为同一个(不加上这个参数会一直弹出新页签)
        stdResShowParameter.setPageId(pageId);
        stdResShowParameter.setFormId("tsirm_candidate_detail");
        stdResShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        stdResShowParameter.setCustomParam("id", stdRsmId);
        plugin.getView().showForm(stdResShowParameter);
    }

    /**
     * 选择人才库
     *
     * @param plugin
     * @param listWithoutDuplicates
     */
    public void selectTalentPool(AbstractFormPlugin plugin, List<Long> listWithoutDuplicates) {
        // Stored as JSON under the cache key that saveTalent reads back, because the chosen pools
        // arrive later in a separate call.
        plugin.getPageCache().put(KEY_CANDIDATEIDSWITHRIGHTS, SerializationUtils.toJsonString(listWithoutDuplicates));
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("tsirm_talentpoolmgt", true, 0, true);
        listShowParameter.setFormId("tsirm_talenttreelistf7");
        listShowParameter.setCaption(ResManager.loadKDString("储备标准简历到人才库","StdRsmCommonService_1","tsc-tsirm-business",new Object[0]));
        // The callback key is the picker form id, so the plugin's close handler can tell this
        // picker apart from other dialogs.
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin,"tsirm_talenttreelistf7"));
        listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");
        // 权限项
        listShowParameter.setCustomParam("permissionItem","1Y+/5TTR4HPX");
        plugin.getView().showForm(listShowParameter);
    }

    /**
     * 校验储备到人才库的权限
     * @param plugin
     * @param selectPkIds
     * @param pageNumber
     * @param actionId
     */
    public void validateTalentRight(AbstractFormPlugin plugin, List<Long> selectPkIds, String pageNumber, String actionId) {
        // The service returns a JSON string with flag, titleMsg, errorMsgTotal, errorMsgNum and
        // candidateIds; an empty string is treated below as having no view permission.
        String resultStr = TalentPoolService.checkPermission(selectPkIds,"savetalent",pageNumber);
        LOG.info("validateTalentRight.params:{},{},{}",selectPkIds,pageNumber,resultStr);
        if(HRStringUtils.isNotEmpty(resultStr)) {
            Map<String,Object> result = SerializationUtils.fromJsonString(resultStr, Map.class);
            Boolean isSuccess = (Boolean) result.get("flag");
            String titleMsg = (String) result.get("titleMsg");
            String errorMsgTotal = (String) result.get("errorMsgTotal");
            Integer errorMsgNum = (Integer) result.get("errorMsgNum");
            // JSON numbers may come back as Integer or Long, so each id is converted through its
            // string form to get uniform Long values.
            List<Long> candidateIds = ((List<?>) result.get("candidateIds")).stream()
                    .map(obj -> Long.valueOf(obj.toString()))
                    .collect(Collectors.toList());

            // 识别结果是否存在错误信息
            if(!isSuccess){
                String operateName = ResManager.loadKDString("储备到人才库", "", "", new Object[0]);
                // When some candidates still passed, a modal result dialog lists them and shows
                // the error text. Its close callback uses actionId, so the calling plugin decides
                // what happens next.
                if (!candidateIds.isEmpty()) {
                    FormShowParameter parameters = new FormShowParameter();
                    parameters.getOpenStyle().setShowType(ShowType.Modal);
                    parameters.setFormId("tsirm_appfileopresult");
                    parameters.setShowTitle(false);
                    parameters.setCustomParam("operateName", operateName);
                    Map<Object, Object> pkNumbers = candidateIds.stream()
                            .collect(Collectors.toMap(pkId -> pkId, obj -> obj));
                    parameters.setCustomParam("pkNumbers", pkNumbers);
                    parameters.setCustomParam("successPkIds", candidateIds);
                    parameters.setCustomParam("title", titleMsg);
                    parameters.setCustomParam("hasMore", Boolean.FALSE);
                    parameters.setCustomParam("errorMsg", errorMsgTotal);
                    parameters.setCloseCallBack(new CloseCallBack(plugin, actionId));
                    plugin.getView().showForm(parameters);
                    return;
                }
                // A single error is shown as a notification; more errors open the generic
                // operation result form.
                if (errorMsgNum == 1) {
                    plugin.getView().showErrorNotification(titleMsg);
                    return;
                }
                FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, errorMsgTotal, false);
                plugin.getView().showForm(formShowParameter);
            } else {
                // 打开人才库树形图
                selectTalentPool(plugin,candidateIds);
            }
        } else {
            String noRightTip = ResManager.loadKDString("您没有该标准简历的查看权限","StdRsmCommonService_0","tsc-tsirm-business",new Object[0]);
            plugin.getView().showErrorNotification(noRightTip);
        }
    }

    /**
     * 储备到人才库保存
     */
    public void saveTalent(AbstractFormPlugin plugin, ListSelectedRowCollection listSelectedRows) {
        // 从页面缓存获取候选人
        List<Long> candidateIds = SerializationUtils.fromJsonString(plugin.getPageCache().get(KEY_CANDIDATEIDSWITHRIGHTS), List.class);
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for(ListSelectedRow listSelectedRow : listSelectedRows) {
            // Each selected row's primary key is a talent pool id; the cast assumes the keys are
            // Long.
            Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }
        String resultStr = TalentPoolService.saveReserveRecord(talentPoolIds,candidateIds);
        LOG.info("saveTalent.params:{},{},{}",candidateIds,talentPoolIds,resultStr);
        if (HRStringUtils.isNotEmpty(resultStr)) {
            Map<String,Object> result = SerializationUtils.fromJsonString(resultStr, Map.class);
            Boolean isSuccess = (Boolean) result.get("flag");
            String titleMsg =(String) result.get("titleMsg");
            String errorMsgTotal = (String) result.get("errorMsgTotal");
            // On failure a non-empty errorMsgTotal opens the detailed result form; otherwise only
            // titleMsg is shown as a tip.
            if(isSuccess){
                plugin.getView().showSuccessNotification(titleMsg);
            } else {
                if(HRStringUtils.isNotEmpty(errorMsgTotal)){
                    FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, errorMsgTotal, false);
                    plugin.getView().showForm(formShowParameter);
                    return;
                }
                plugin.getView().showTipNotification(titleMsg);
            }
        }
    }

    /**
     * 获取标准简历状态
     * @param stdRsmIds
     * @return
     */
    public Map<Long, String> getStdRsmDataStatus(Collection<Long> stdRsmIds){
        // Two queries on the same entity: the first maps each given id to its mid, and the second
        // reads datastatus from the records whose id equals those mids.
        HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", stdRsmIds);
        DynamicObjectCollection stdRsms = stdRsmHelper.queryOriginalCollection("id,mid", qFilter.toArray());
        DynamicObjectCollection mainstdRsms = stdRsmHelper.queryOriginalCollection("id,datastatus", new QFilter[]{new QFilter("id", "in", stdRsms.stream().map(dyo->dyo.getLong("mid")).collect(Collectors.toList()))});
        Map<Object, DynamicObject> objectDynamicObjectMap = DynamicObjectUtils.dyoCollToMap(mainstdRsms, "id");
        // The result is keyed by the given resume id. When no record matches the mid, the status
        // is an empty string. Ids that match no resume are absent from the map.
        return stdRsms.stream().collect(Collectors.toMap(dyo->dyo.getLong("id"),dyo->{
            DynamicObject dynamicObject = objectDynamicObjectMap.get(dyo.getLong("mid"));
            return dynamicObject!=null?dynamicObject.getString("datastatus"):"";
        }));
    }

    /**
     * 查询标准简历是否拥有查看权限
     * @param stdRsmId
     * @return
     */
    public boolean queryStdRsmViewPermission(Long stdRsmId) {
        // Delegates to the list overload, which loads the resumes and applies the same rules.
        Map<Long, Boolean> stdRsmViewPermissionMap = queryStdRsmViewPermission(ImmutableList.of(stdRsmId));
        return stdRsmViewPermissionMap.get(stdRsmId);
    }

    /**
     * 查询标准简历是否拥有查看权限
     * @param stdRsmDys
     * @return
     */
    public Map<Long, Boolean> queryStdRsmViewPermission(DynamicObject[] stdRsmDys) {
        Map<Long, Boolean> stdRsmViewPermissionMap = new HashMap<>(stdRsmDys.length);
        // 查询当前用户拥有权限的组织
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgsF7(RequestContext.get().getCurrUserId(),
                "tsirm","tsirm_stdrsm",
                "47150e89000000ac",
                "adminorg",
                null);
        boolean hasAllOrgPerm = authorizedOrgResult.isHasAllOrgPerm();
        List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
        for(DynamicObject stdRsmDy : stdRsmDys){
            String rsmPubScope = stdRsmDy.getString("rsmpubscope");
            Long stdRsmId = stdRsmDy.getLong("id");
            // Rules in order: all-org access makes everything visible, then a listed labour status
            // class does, and then the publish scope decides. Any other scope value is not
            // visible.
            if(hasAllOrgPerm){
                stdRsmViewPermissionMap.put(stdRsmId, true);
            }else {
                // 劳动关系状态属于上述分类的直接可见
                DynamicObject labrelstatuscls = stdRsmDy.getDynamicObject("labrelstatuscls");
                if(ObjectUtils.isNotEmpty(labrelstatuscls) && labRelStatusClsIdList.contains(labrelstatuscls.getLong("id"))){
                    stdRsmViewPermissionMap.put(stdRsmId, true);
                }else if ("A".equals(rsmPubScope)){
                    Long currDepartmentId = stdRsmDy.getLong("currdepartment.id");
                    if(ObjectUtils.isNotEmpty(hasPermOrgs)){
                        // Scope A: hasPermOrgs [10] with current department 10 gives false,
                        // [10,20] gives true, and [20] gives true. False comes only when the sole
                        // permitted org is the resume's department.
                        if(hasPermOrgs.contains(currDepartmentId) && hasPermOrgs.size()==1)
                            // 单组织
                            stdRsmViewPermissionMap.put(stdRsmId, false);
                        else
                            // 多组织
                            stdRsmViewPermissionMap.put(stdRsmId, true);
                    }else {
                        stdRsmViewPermissionMap.put(stdRsmId, false);
                    }
                }else if ("B".equals(rsmPubScope)){
                    // 可见范围 行政组织列表
                    DynamicObjectCollection adminorgs = stdRsmDy.getDynamicObjectCollection("adminorgs");
                    if(ObjectUtils.isNotEmpty(hasPermOrgs)){
                        // Scope B: visible when any permitted org appears among the resume's
                        // visibility org entries, read through each entry's fbasedataid.
                        List<Long> collect = adminorgs.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid.id")).collect(Collectors.toList());
                        Collection intersection = CollectionUtils.intersection(hasPermOrgs, collect);
                        if(ObjectUtils.isNotEmpty(intersection)){
                            stdRsmViewPermissionMap.put(stdRsmId, true);
                        }else {
                            stdRsmViewPermissionMap.put(stdRsmId, false);
                        }
                    }else {
                        stdRsmViewPermissionMap.put(stdRsmId, false);
                    }
                }else {
                    stdRsmViewPermissionMap.put(stdRsmId, false);

                }
            }
        }
        return stdRsmViewPermissionMap;
    }

    /**
     * 查询标准简历是否拥有查看权限
     * @param stdRsmIdList
     * @return
     */
    public Map<Long, Boolean> queryStdRsmViewPermission(List<Long> stdRsmIdList) {
        // Loads the full resume objects so the array overload can read rsmpubscope,
        // labrelstatuscls, currdepartment and adminorgs.
        DynamicObject[] stdRsmDys = StandardResumeDataHelper.queryStdRsmByIds(stdRsmIdList);
        return queryStdRsmViewPermission(stdRsmDys);
    }

    /**
     * 上传附件到标准简历
     * @param formId
     * @param pkId
     * @param attachKey
     * @param stdRsmId
     */
    public void uploadStdRsmAttachment(String formId, Object pkId,String attachKey,Object stdRsmId){
        // 先删除旧的附件
        AttachmentServiceHelper.remove("tsirm_stdrsm", stdRsmId);

        // 将新附件从源单上传到标准简历
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, pkId, attachKey);
        if (ObjectUtils.isNotEmpty(attachments)){
            for (Map<String, Object> map : attachments) {
                // Each attachment gets the current time as its last modified value before upload.
                map.put("lastModified",System.currentTimeMillis());
                String url = (String)map.get("url");
                if(ObjectUtils.isNotEmpty(url)){
                    // split takes a regular expression, so this cuts at "path=" with an optional
                    // "/" before it. For a url ending in "?path=abc", split[1] is "abc". Urls
                    // without the marker keep their value.
                    String[] split = url.split("/?path=");
                    if(ObjectUtils.isNotEmpty(split) && split.length>=2){
                        map.put("url",split[1]);
                    }
                }
            }
            // Copies the source form's attachments into the resume's attachment panel.
            AttachmentServiceHelper.upload("tsirm_stdrsm",stdRsmId,"attachmentpanelap",attachments);
        }
    }

    /**
     * 根据标准简历ID获取userId
     * @param stdRsmId
     * @return
     */
    public Long getUserIdByStdRsmId(Long stdRsmId) {
        // The resume's empid is used to find the employee-to-account relation; the account id
        // comes from that relation.
        Long empId = StandardResumeDataHelper.queryOne(stdRsmId).getLong("empid");
        DynamicObject empCVRelDy = EmpCVHelper.queryEmpCVRel("empid", empId);
        if(empCVRelDy==null){
            // 员工没有绑定user，返回0
            return 0L;
        }
        return empCVRelDy.getLong("account.id");
    }

    /**
     * 根据标准简历Id，获取人员信息
     * @param stdRsmIdList
     * @return
     */
    public Map<Long, DynamicObject> getPersonIdByStdRsmIds(List<Long> stdRsmIdList){
        // 标准简历Dys
        DynamicObject[] stdRsmDys = StandardResumeDataHelper.queryStdRsmByIds(stdRsmIdList);
        // 员工Id
        List<Long> empIdList = Arrays.stream(stdRsmDys).map(dynamicObject -> dynamicObject.getLong("empid")).collect(Collectors.toList());
        // 员工数据
        DynamicObject[] hrpiEmployeesDys = HRBaseServiceHelper.create("hrpi_employee").loadDynamicObjectArray(empIdList.toArray(new Long[0]));
        Map<Long, DynamicObject> personStdRsmMap = new HashMap<>(16);
        for (DynamicObject hrpiEmployeesDy : hrpiEmployeesDys){
            // For each employee, the first resume whose empid equals the employee id is chosen. If
            // two employees share a person id, the later one overwrites the earlier.
            personStdRsmMap.put(hrpiEmployeesDy.getLong("person.id"), Arrays.stream(stdRsmDys).filter(dynamicObject -> dynamicObject.getLong("empid") == hrpiEmployeesDy.getLong("id")).findFirst().get());
        }
        return personStdRsmMap;
    }

    /**
     * 根据员工Id判断是否需要绑定帐号
     * true,需要;false,不需要
     * @param empIdList
     */
    public Map<Long, Boolean> needBindAccount(List<Long> empIdList){
        // Every input employee id gets an entry: true when no resume is linked or the linked
        // resume's status is "A", false otherwise.
        Map<Long, Boolean> resultMap = new HashMap<>(empIdList.size());
        // 查询员工关联的标准简历
        DynamicObject[] stdRsmDys = StandardResumeDataHelper.batchQueryStdRsmDyByEmpId(empIdList);
        Map<Long, DynamicObject> empStdRsmDyMap = new HashMap<>(empIdList.size());
        if(ObjectUtils.isNotEmpty(stdRsmDys)){
            for (DynamicObject stdRsmDy : stdRsmDys){
                // If several resumes share an empid, the one that comes later in the array is the
                // one kept.
                empStdRsmDyMap.put(stdRsmDy.getLong("empid"), stdRsmDy);
            }
        }
        for(Long empId : empIdList){
            DynamicObject stdRsm = empStdRsmDyMap.get(empId);
            if(ObjectUtils.isEmpty(stdRsm)){
                resultMap.put(empId, true);
                continue;
            }
            if("A".equals(stdRsm.getString("status"))){
                resultMap.put(empId,true);
                continue;
            }
            resultMap.put(empId,false);
        }
        return resultMap;
    }
}
