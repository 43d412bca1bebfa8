/*
 * Builds query filters and handles dialog results for the list of resumes not yet assigned to a
 * position. getUnAllocatedQFilter combines assignment status, a position-to-mailbox restriction
 * for non-super users, and exclusion of deleted standard resumes, using SQL subqueries. Other
 * filters translate contact-way codes, label ids or a label-name filter into conditions on the
 * resume. getStdRsmStatusMap maps resume ids to their standard resume's data status. It is shared
 * by the blacklist lookup and by the checks that stop an operation when any selected standard
 * resume is deleted.
 */
package kd.tsc.tsirm.business.domain.rsm.unallocate;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

public class UnAllocateRsmHelper {

    private UnAllocateRsmHelper() {
        // Throwing from the constructor blocks instances even when it is reached by reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取未分配简历的过滤条件
     *
     * @return qfilter
     */
    public static QFilter getUnAllocatedQFilter() {
        // The base condition is delivery.assignstatus "0", meaning the delivery record is still
        // unassigned.
        QFilter qFilter = new QFilter("delivery.assignstatus", "=", "0");
        // 添加职位操作权限筛选,如果用户具有岗位操作权限 不是超管的话添加只能查到自己拥有权限的 简历邮箱的递送单
        if (!PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId())) {
            List<Long> hashPermPositionIds = PositionMService.getHashPermPositionIds();
            if (!hashPermPositionIds.isEmpty()) {
                // 获取不同职位可查看的简历邮箱Id
                String mailInfoSql = String.format(Locale.ROOT,
                    "( select fmailinfoid from t_tsirm_posmailrel where fpositionid in (%s))",
                    hashPermPositionIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
                QFilter positionMailQFilter = QFilter.sqlExpress("delivery.emailsource", "in", mailInfoSql);
                qFilter.and(positionMailQFilter);
            } else {
                // With no permitted positions, 1 <> 1 is never true, so the list returns nothing.
                qFilter.and("1", "<>", 1);
            }
        }
        // 排除标准简历已删除的数据
        String deleteStdRsmSql = String.format(Locale.ROOT,
            "(select fid from t_tsirm_stdrsm_a where fdatastatus <> '%s')",
            ResumeHisDataStatusEnum.DELETED.getStatus());
        qFilter.and(QFilter.sqlExpress("stdrsm", "in", deleteStdRsmSql));
        return qFilter;
    }

    /**
     * 联系方式的筛选
     *
     * @param linkWayValue, 可以是字符串，也可以是字符串列表
     * @return
     */
    public static QFilter handleLinkWayFilter(Object linkWayValue) {

        // A single code returns one filter, a list of codes is OR-combined, and any other type,
        // including null, returns null.
        if (linkWayValue instanceof String) {
            return getLinkWayQFilter((String)linkWayValue);

        } else if (linkWayValue instanceof List) {

            List<String> linkWays = (List<String>)linkWayValue;
            // For example, ["1","3"] gives phone <> '' OR email <> ''. An empty list gives null.
            return linkWays.stream().map(UnAllocateRsmHelper::getLinkWayQFilter).reduce((q1, q2) -> q1.or(q2))
                .orElse(null);
        }
        return null;
    }

    private static QFilter getLinkWayQFilter(String linkWay) {
        // Code 1 means has phone, 2 no phone, 3 has email, 4 no email. "Has" is tested as not
        // equal to the empty string, and an unknown code returns null.
        switch (linkWay) {
            // 有电话
            case "1":
                return new QFilter("phone", "<>", "");
            // 无电话
            case "2":
                return new QFilter("phone", "=", "");
            // 有邮箱
            case "3":
                return new QFilter("email", "<>", "");
            // 无邮箱
            case "4":
                return new QFilter("email", "=", "");
            default:
                return null;
        }
    }

    /**
     * 公共标签列表过滤
     */
    public static void setCommonLabelQFilter(SetFilterEvent setFilterEvent, List<Object> rsmLabels){
        // 标签IDS对应的可应用简历，只保留数字ID以免拼入SQL
        String labelIdStr = rsmLabels.stream().map(Object::toString).filter(HRStringUtils::isNotEmpty)
            .filter(labelId -> labelId.matches("\\d+")).collect(Collectors.joining(","));
        // The subquery picks the tagged objects of type IN_RESUME carrying any of those labels,
        // and they are matched against the resume id.
        String labelRangeResumeSQL =  " ( select ftagobjid from t_tsirm_rsmlabel where flabelid in (" + labelIdStr +
                ") and ftagobjtypeid = " + LabelTagObjTypeEnum.IN_RESUME.getId() + " )";
        QFilter labelQFilter = QFilter.sqlExpress("id","in",labelRangeResumeSQL);
        setFilterEvent.getQFilters().add(labelQFilter);
    }

    /**
     *  根据标签名称过滤条件返回对应简历的过滤条件
     * @return
     */
    public static QFilter getSchemaLabelQFilter(QFilter qFilter) {
        // The caller's filter is modified in place: it is retargeted onto the label "name"
        // property and then ANDed with the label scope for app-file and resume labels.
        qFilter.__setProperty("name");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_label");
        qFilter.and(LabelDataHelper.getLabelQfilter(Lists.newArrayList(LabelTagObjTypeEnum.IN_APPFILE.getId(),LabelTagObjTypeEnum.IN_RESUME.getId())));
        DynamicObjectCollection labelColl = helper.queryOriginalCollection("id",qFilter.toArray());
        QFilter newCandidateSchameQfilter;
        // When no label matches, the always-false 1 != 1 filter makes the resume list empty rather
        // than unfiltered.
        if (labelColl.isEmpty()) {
            newCandidateSchameQfilter = new QFilter("1", "!=", 1);
        } else {
            // 标签IDS对应的可应用简历
            String labelIdStr = labelColl.stream().map(dyo -> dyo.getString("id")).collect(Collectors.joining(","));
            String labelRangeResumeSQL =  " ( select ftagobjid from t_tsirm_rsmlabel where flabelid in (" + labelIdStr +
                ") and ftagobjtypeid = " + LabelTagObjTypeEnum.IN_RESUME.getId() + " )";
            newCandidateSchameQfilter = QFilter.sqlExpress("id","in",labelRangeResumeSQL);
        }
        return newCandidateSchameQfilter;
    }

    /**
     * 处理弹窗回调
     * @param plugin
     * @param closedCallBackEvent
     */
    public static void handleClosedCallback(AbstractFormPlugin plugin, ClosedCallBackEvent closedCallBackEvent){
        String actionId = closedCallBackEvent.getActionId();
        // Dispatch is by action id. tsirm_assignposition is the callback id set in assignPosition.
        if("tsirm_assignposition".equals(actionId)){
            Object returnData = closedCallBackEvent.getReturnData();
            // The dialog returns Boolean true on success. Only then is a notification shown and
            // the list refreshed.
            if (returnData != null && (Boolean) returnData) {
                plugin.getView().showSuccessNotification(ResManager.loadKDString("分配职位成功。",
                    "UnAllocateRsmEdit_1", "tsc-tsirm-business"));

                plugin.getView().invokeOperation("refresh");
            }
        }
        else if("savetalent".equals(closedCallBackEvent.getActionId())){
            List<Object> returnData = (List<Object>) closedCallBackEvent.getReturnData();
            if(returnData!=null){
                // Ids arrive as generic objects and are converted through their string form, so a
                // non-numeric value throws NumberFormatException.
                List<Long> candidateIds = returnData.stream().map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
                StdRsmCommonService.getInstance().selectTalentPool(plugin, candidateIds);
            }
        }
        else if("tsirm_talenttreelistf7".equals(closedCallBackEvent.getActionId())){
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if(returnData!=null){
                StdRsmCommonService.getInstance().saveTalent(plugin, returnData);
            }
        }
    }

    /**
     * 获取黑名单简历id集合
     */
    public static Set<Long> getBlackListSet(List<Long> rsmIdList) {
        // Keeps only the resume ids whose standard resume status equals the BLACK_LIST status.
        Map<Long, String> stdRsmStatusMap = getStdRsmStatusMap(rsmIdList);
        return stdRsmStatusMap.entrySet().stream()
            .filter(entry -> ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(entry.getValue()))
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
    }

    /**
     * 批量获取简历id->标准简历状态
     * @return Map<简历Id,标准简历数据状态>
     */
    public static Map<Long,String> getStdRsmStatusMap(List<Long> rsmIdList){
        // Two steps: load each resume's stdrsm id, then fetch the data status for the set of those
        // ids. Each resume id is mapped to the status of its own standard resume.
        QFilter qFilter = new QFilter("id", "in", rsmIdList);
        HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tsirm_rsm");
        DynamicObjectCollection rsmColl = rsmHelper.queryOriginalCollection("id,stdrsm", qFilter.toArray());
        Map<Long, String> stdRsmDataStatusMap = StdRsmCommonService.getInstance()
            .getStdRsmDataStatus(rsmColl.stream().map(dyo -> dyo.getLong("stdrsm")).collect(Collectors.toSet()));
        return rsmColl.stream().collect(Collectors.toMap(dyo->dyo.getLong("id"),dyo->stdRsmDataStatusMap.get(dyo.getLong("stdrsm"))));
    }

    /**
     * 打开简历的黑名单详情页
     *
     * @param rsmId 简历id
     * @param view 客户端
     */
    public static void showBlackListDetailPage(Long rsmId, IFormView view) {
        // 1. 获取简历
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        // 2. 获取标准简历
        long stdRsmId = rsm.getLong("stdrsm");
        // The blacklist detail is opened by the standard resume's "mid" value, not by its id.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // 3. 调用服务获取黑名单列表打开黑名单详情页
        BlacklistHelper.showBlacklistDetail(stdRsmDy.getLong("mid"), view);
    }
    
    /**
     * 简历应用校验
     */
    public static void validateTalentRight(AbstractFormPlugin plugin, List<Long> selectPkIds, String pageNumber, String opSavetalent){
        Map<Long, String> stdRsmStatusMap = getStdRsmStatusMap(selectPkIds);
        // A single deleted standard resume among the selection stops the operation. A list plugin
        // shows the data-changed tip. Any other form shows the deleted tip on its parent, pushes
        // that to the client, and closes itself.
        if(!stdRsmStatusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())){
            StdRsmCommonService.getInstance().validateTalentRight(plugin, selectPkIds, pageNumber, opSavetalent);
        }
        //其中一个变成删除态, 提示删除终止
        else {
            if(plugin instanceof AbstractListPlugin){
                plugin.getView().showErrorNotification(TSCBaseKDString.dataChangedTip());
            }
            else {
                plugin.getView().getParentView().showErrorNotification(getStdRsmChangeTip());
                plugin.getView().sendFormAction(plugin.getView().getParentView());
                plugin.getView().close();
            }
        }
    }

    /**
     * 打开分配职位弹窗
     * @param rsmIDList 简历集合
     * @param plugin 当前插件客户端
     */
    public static void assignPosition(List<Long> rsmIDList, AbstractFormPlugin plugin) {
        // 没有人选
        if (rsmIDList.isEmpty()) {
            return;
        }
        // Capacity 1 fits the single parameter. The modal tsirm_assignposition form receives
        // rsmIDList, and its result comes back to handleClosedCallback under the same action id.
        Map<String, Object> params = new HashMap<>(1);
        params.put("rsmIDList", rsmIDList);
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateFormShowParameter("tsirm_assignposition",
            true, params, ShowType.Modal,
            new CloseCallBack(plugin, "tsirm_assignposition"));
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * 获取标准简历删除提示
     * @return
     */
    public static String getStdRsmChangeTip(){
        // The text is loaded by resource key UnAllocateRsmHelper_0 from the tsc-tsirm-business
        // resources.
        return ResManager.loadKDString("您无法操作，标准简历已删除。",
            "UnAllocateRsmHelper_0", "tsc-tsirm-business");
    }

    /**
     * 判断简历数据状态是否已经被删除
     * @param rsmIdList
     * @param view
     * @return
     */
    public static boolean validateIsRsmDelete(List<Long> rsmIdList, IFormView view, String errorTip){
        // Returns true when any listed resume's standard resume is deleted. The error is shown
        // only if errorTip is non-empty, so callers can pass an empty tip to check silently.
        Map<Long, String> stdRsmStatusMap = getStdRsmStatusMap(rsmIdList);
        if(stdRsmStatusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())){
            if(HRStringUtils.isNotEmpty(errorTip)){
                view.showErrorNotification(errorTip);
            }
            return true;
        }
        return false;
    }
}
