/*
 * Runs the recommend-for-screening action from a form view and builds the views around it. The app
 * file ids come from the selected-file child page or from a custom parameter. They pass a license
 * check, then the presentee count and an in-process status check. The recommendation and its tasks
 * are saved, and app files synced, in one new transaction. Reminders, emails and operation records
 * follow only after that transaction succeeds, and a result map goes back to the parent. Other
 * methods build show parameters for the selected-file container, the message-template panel and a
 * modal result page, and split or check files by status and lock.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.business.domain.operate.service.AppfileOpRecordService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsirm.common.util.ContextUrlUtil;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 履历管理-推荐筛选-帮助类
 */
public final class ResumefilterBusinessHelper {
    /**
     * Resource keys are built as this fully qualified class name plus a suffix (for example MOUDLE
     * + "_4"), so moving or renaming the class changes which keys are looked up.
     */
    private static final String MOUDLE = ResumefilterBusinessHelper.class.getName();
    private static final Log logger = LogFactory.getLog(ResumefilterBusinessHelper.class);
    /**
     * One shared helper instance that every static method here uses to save recommendations, sync
     * app files and send notices.
     */
    private static ResumeFilterHelper resumeFilterHelper = ResumeFilterHelper.getInstance();

    /**
     * Private constructor because the class only has static methods.
     */
    private ResumefilterBusinessHelper() {
    }


    /**
     * 保存信息同时关闭弹窗
     */
    public static void saveModelAndClosePage(List<Long> notRepeatRecommendList, IFormView formView, List<Long> appFileIds) {
        // 根据表单ID得到具体人员Id,如果没有，则返回空
        List<Long> presenteeIdList = getPresenteeIds(formView);
        // Null means more than 10 presentees were chosen and getPresenteeIds has already shown the
        // tip; an empty list is not null and the save continues.
        if (presenteeIdList == null) {
            return;
        }
        //判断推荐信息是否是A
        boolean checkResult = checkFileStatusA(appFileIds);
        // A single app file outside the in-process status stops the whole submission, so nothing
        // is saved for any file.
        if (!checkResult) {
            String error = ResManager.loadKDString("只能对流程中的候选人进行推荐筛选", MOUDLE + "_4",
                    "tsc-tsirm-formplugin", new Object[0]);
            formView.showTipNotification(error);
            return;
        }
        // 保存推荐信息
        TXHandle txHandle = TX.requiresNew();
        // Declared outside the try so the notification step after the transaction can use them;
        // the catch blocks reset the tasks to null so that step is skipped on failure.
        DynamicObject filterRecommend = null;
        DynamicObject[] resumeFilterTasks = null;
        Map<String, String> returnMap;
        try {
            // The recommendation header is saved first from the form's data entity, and its result
            // is passed into task creation.
            filterRecommend = resumeFilterHelper.saveResumeFilterRecommend(formView.getModel().getDataEntity());
            // A TSCNoRecommendInfoException thrown along this path is routed to the tip branch
            // rather than the generic failure branch.
            resumeFilterTasks = resumeFilterHelper.saveResumeFilterTask(presenteeIdList, appFileIds, notRepeatRecommendList, filterRecommend);
            ResumeFilterConstants.RECOM_SUCC.put("success", ResManager.loadKDString("提交成功",
                    "ResumeFilterConstants_0", "tsc-tsrbs-formplugin", new Object[0]));
            // The success text is put into the shared constant map, and that same map object is
            // what the parent receives.
            returnMap = ResumeFilterConstants.RECOM_SUCC;
            // 缓存引用信息
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                    .getDistributeSessionlessCache();
            // Stores the current org id as a string under a key per user, with Integer.MAX_VALUE
            // days as the lifetime.
            cache.put("RESSCR_REFERENCES_ID:" + TSCRequestContext.getUserId(),
                    RequestContext.get().getOrgId() + "", Integer.MAX_VALUE, TimeUnit.DAYS);
            // 同步信息到履历
            Set<Long> appfileIdsSet = new HashSet<>(resumeFilterTasks.length);
            if (resumeFilterTasks != null) {
                for (DynamicObject resumeFilterTask : resumeFilterTasks) {
                    Long appFileId = Long.parseLong(resumeFilterTask.get("appfile").toString());
                    appfileIdsSet.add(appFileId);
                }
            }
            List<Long> appfileIdsList = new ArrayList<>(appfileIdsSet.size());
            appfileIdsList.addAll(appfileIdsSet);
            // Syncing runs inside the transaction, so an exception here rolls back the
            // recommendation and tasks saved above.
            resumeFilterHelper.syncInfoToAppfile(appfileIdsList);
        } catch (TSCNoRecommendInfoException tscNoRecommendInfoException) {
            logger.error("FilterRecommendEdit.saveOperate fail：", tscNoRecommendInfoException);
            // The tip tells the user they cancelled recommending every candidate to the
            // interviewers; the transaction is rolled back and no tasks are kept.
            txHandle.markRollback();
            resumeFilterTasks = null;
            ResumeFilterConstants.RECOM_TIP.put("tip",
                    ResManager.loadKDString("提交失败，你已全部取消将候选人推荐给面试官筛选。", "ResumeFilterConstants_1",
                            "tsc-tsrbs-formplugin", new Object[0]));

            returnMap = ResumeFilterConstants.RECOM_TIP;
        } catch (Exception e) {
            logger.error("FilterRecommendEdit.saveOperate fail：", e);
            // Any other failure also rolls back and returns the generic failure map.
            txHandle.markRollback();
            resumeFilterTasks = null;
            ResumeFilterConstants.RECOM_FAIL.put("fail",
                    ResManager.loadKDString("提交失败",
                            "ResumeFilterConstants_2", "tsc-tsrbs-formplugin", new Object[0]));

            returnMap = ResumeFilterConstants.RECOM_FAIL;
        } finally {
            // Closing in finally ends the transaction on every path; the rollback mark set in a
            // catch block decides its outcome.
            txHandle.close();
        }
        // 新生成推荐筛选任务
        if (ArrayUtils.isNotEmpty(resumeFilterTasks)) {
            // 发送任务提醒
            resumeFilterHelper.sendTaskToPresentee(resumeFilterTasks);
            // 发送邮件
            String pageId = formView.getPageCache().get("cache_msg_tpl_page_id");
            resumeFilterHelper.sendTaskEmailToMsgTpl(filterRecommend, resumeFilterTasks, pageId);
            // 记录操作记录
            AppfileOpRecordService.getInstance().addResumeFilter(resumeFilterTasks, presenteeIdList);
        }
        // Returns whichever map was set (success, tip or fail) and then closes the popup,
        // including after a failure.
        formView.returnDataToParent(returnMap);
        formView.close();
    }


    /**
     * 保存信息同时关闭弹窗
     */
    public static void saveModelAndClosePage(List<Long> notRepeatRecommendList, IFormView formView) {
        // 获取推荐的履历列表
        List<Long> appFileIds = getAppFileIds(formView);
        // The license check runs before any status check or save; on failure it has already shown
        // its own error.
        if (!validateLicense(appFileIds, formView)) {
            return;
        }
        saveModelAndClosePage(notRepeatRecommendList, formView, appFileIds);
    }

    /**
     * 许可证校验
     * @param appFileIds    履历列表
     * @return  是否有许可
     */
    private static boolean validateLicense(List<Long> appFileIds, IFormView formView) {
        // The license is verified against the person ids behind the app files, not against the app
        // file ids.
        List<Long> pids = AppFileHelper.getAppFilePid(appFileIds);
        Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_appfile_view", pids);
        // Any state other than FAIL allows the operation.
        if("FAIL".equals(resultMap.get("STATE").toString())){
            Map<String, String> data = (Map<String, String>) resultMap.get("DATA");
            String message = data.get("infoType");
            // FORBIDDEN means license verification is not enabled, so the recommendation is
            // allowed.
            if("FORBIDDEN".equals(message)){ // 未启用许可证验证
                return true;
            }
            // 没有找到证书或者过期的人, 不允许推荐
            List<Long> nexistids = (List<Long>) resultMap.get("NEXISTID");
            List<Long> exceptids = (List<Long>) resultMap.get("EXCEPTID");
            List<Long> resultList = new ArrayList<>(16);
            // People with no certificate and people whose certificate raised an exception are
            // merged into one list for the error message.
            if(nexistids != null && nexistids.size() != 0) {
                resultList.addAll(nexistids);
            }
            if(exceptids != null && exceptids.size() != 0) {
                resultList.addAll(exceptids);
            }
            // Names follow the iteration order of the returned map, each followed by the separator
            // "、".
            Map<Long, DynamicObject> personByPids = TSIRMCertCommonHelper.getPersonByPids(resultList);
            StringBuilder sbd = new StringBuilder();
            for (Map.Entry<Long, DynamicObject> dynamicObjectEntry : personByPids.entrySet()) {
                DynamicObject person = dynamicObjectEntry.getValue();
                sbd.append(person.getString("name"));
                sbd.append("、");
            }
            // 删除末尾的分隔符
            String nameTips = sbd.substring(0, sbd.length() - 1);
            // 提示无许可的人员，中断推荐操作
            formView.showErrorNotification(
                    nameTips + ResManager.loadKDString("许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                            "ResumeFilterHelper_3", "tsc-tsirm-business", new Object[0]));
            // Returns false so the caller stops before any save.
            return false;
        }else {
            return true;
        }
    }

    /**
     * 获取推荐的履历列表
     * @param formView      视图
     * @return 履历ID列表
     */
    public static List<Long> getAppFileIds(IFormView formView) {
        // Stays empty when neither the child page id nor the custom parameter is present.
        List<Long> appFileIds = Collections.emptyList();
        // When the selected-file child page is registered, its current list is used, since row
        // deletions there change it; otherwise the ids passed when the form was opened are used.
        String selectedAppFilePageId = formView.getPageCache().get("tsirm_selectedappfile");
        if(HRStringUtils.isNotEmpty(selectedAppFilePageId)) {
            IFormView selectedAppFileView = formView.getView(selectedAppFilePageId);
            appFileIds = SelectedAppFileService.getInstance().getSelectedAppFileIds(selectedAppFileView);
        }else {
            FormShowParameter formShowParameter = formView.getFormShowParameter();
            String appFileIdsStr = (String) formShowParameter.getCustomParam("appfileids");
            if(HRStringUtils.isNotEmpty(appFileIdsStr)) {
                // The custom parameter holds the ids as a JSON array string.
                appFileIds = SerializationUtils.fromJsonStringToList(appFileIdsStr, Long.class);
            }
        }
        return appFileIds;
    }

    /**
     * 获取推荐人成员列表
     *
     * @param formView 视图
     * @return 推荐列表
     */
    public static List<Long> getPresenteeIds(IFormView formView) {
        // Each row of the multi-select presentee field carries the chosen presentee's id in
        // fbasedataid_id.
        DynamicObjectCollection presenteeList = (DynamicObjectCollection) formView.getModel().getValue("presentee");
        if (presenteeList != null && !presenteeList.isEmpty()) {
            // Up to 10 presentees are accepted; 11 or more show a tip and return null so the
            // caller stops.
            if (presenteeList.size() > 10) {
                //最多只能选择10个要推荐给的人
                formView.showTipNotification(ResManager.loadKDString("最多只能选择10个要推荐给的人",
                        MOUDLE + "_3", "tsc-tsirm-formplugin", new Object[0]));
                return null;
            }

            List<Long> presenteeIds = new ArrayList<>(presenteeList.size());
            for (DynamicObject presentee : presenteeList) {
                presenteeIds.add(presentee.getLong("fbasedataid_id"));
            }
            return presenteeIds;
        }
        // No presentee selected gives an empty list, not null.
        return Collections.emptyList();
    }


    /**
     * 展开已选人才弹框
     *
     * @param appFileIds 已选人才id
     * @return 已选人才框参数
     */
    public static FormShowParameter getSelectedAppFileShowParameter(List<Long> appFileIds) {
        // The ids are passed as JSON under "appFileIds", the custom parameter that
        // SelectedAppFileService falls back to when its page cache is empty.
        FormShowParameter selectedAppfileParam = new FormShowParameter();
        selectedAppfileParam.setFormId("tsirm_selectedappfile");
        selectedAppfileParam.setShowTitle(false);
        selectedAppfileParam.getOpenStyle().setShowType(ShowType.InContainer);
        selectedAppfileParam.getOpenStyle().setTargetKey("flex_selectedappfile");
        selectedAppfileParam.setCustomParam("appFileIds", SerializationUtils.toJsonString(appFileIds));
        return selectedAppfileParam;
    }

    /**
     * 获取模板参数
     *
     * @param appFileIds 推荐的履历id
     * @return 参数
     */
    public static FormShowParameter getResumeFilterMsgTpl(List<Long> appFileIds) {
        // The message-template panel opens inside the container "msg_tpl_flexpanelap"; the map
        // below becomes its custom parameters.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("msg_tpl_flexpanelap");
        formShowParameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        Map<String, Object> map = new HashMap<>(16);
        // 默认为推荐筛选
        map.put("msgSceneType", CfgMsgScenes.RECOMMEND_FILTER.getBaseDataId());
        map.put("msgReceiverType", CfgMsgRecvType.RECOMMEND_FILTER_PROCESSOR.getBaseDataId());
        // 处理人与留言占位内容
        String processor = ResManager.loadKDString("{筛选处理人姓名}", MOUDLE + "_2", "tsc-tsirm-business", new Object[0]);
        String mark = ResManager.loadKDString("{推荐留言}", MOUDLE + "_5", "tsc-tsirm-business", new Object[0]);
        map.put("filterprocessor", processor);
        map.put("filtermark", mark);
        map.put("filterinitiator", RequestContext.get().getUserName());
        // 填充履历信息
        DynamicObject[] appFileInfos = AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds);
        List<Map<String, Object>> dataList = new ArrayList<>(appFileInfos.length);
        for (DynamicObject appFileInfo : appFileInfos) {
            DynamicObject candidate = appFileInfo.getDynamicObject("appres");
            // Builds one table row per app file from its candidate and its position.
            Map<String, Object> tableDataMap = ResumerFilterBiz.init()
                    .setCandidateMap(candidate, appFileInfo.getDynamicObject("position"), null);
            dataList.add(tableDataMap);
        }
        // The candidate rows are passed as a JSON string, together with their count.
        String tableDataStr = JSON.toJSONString(dataList);
        map.put("filterrsmlist", tableDataStr);
        map.put("filterrsmcount", dataList.size());
        map.put("initiategroup", CommonUtils.getUserMainOrgName(TSCRequestContext.getUserId()));
        // A login link to the resume-filter list page under the current context URL.
        map.put("filterlistref",
                ContextUrlUtil.getContextUrl() + "/index.html?billFormId=tsirm_resumefilterir&type=list&source=email");
        map.put("filterlistrefname",
                ResManager.loadKDString("立即登录", "resscr_12", "tsc-tsirm-common", new Object[0]));
        // Today's date formatted as yyyy-MM-dd.
        map.put("initiatetime", DateUtils.getDate("yyyy-MM-dd"));
        // The first app file id is used as the business id.
        map.put("businessId", String.valueOf(appFileIds.get(0)));
        // 操作来源：推荐筛选
        map.put("fromType", "3");
        formShowParameter.setCustomParams(map);
        return formShowParameter;
    }

    /**
     * 判断履历状态是否是A
     *
     * @return 是否允许推荐
     */
    public static boolean checkFileStatusA(List<Long> appFileIds) {
        // 判断所有的人才是否是A，人才预选状态
        for (Long appFileId : appFileIds) {
            // Queries one app file per loop pass and returns false at the first file whose status
            // differs from in-process; an empty list returns true.
            DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
            String fileStatus = appFile.getString("filestatus");
            if (!AppFileConstants.APP_FILE_STATUS_IN.equals(fileStatus)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断履历是否无效，并返回有效的与无效的履历
     *
     * @return  有效的履历与无效的履历
     */
    public static Pair<List<Long>, List<Long>> checkFileGetEffectiveList(List<Long> appFileIds) {
        List<Long> success = Lists.newArrayListWithCapacity(10);
        List<Long> fail = Lists.newArrayListWithCapacity(10);
        // Files are queried in one batch; an id that returns no record lands in neither list.
        DynamicObject[] appFiles = AppFileHelper.getAppFileByIds(appFileIds);
        for (DynamicObject appFile : appFiles) {
            String fileStatus = appFile.getString("filestatus");
            // Any status other than invalid counts as effective.
            if (!AppFileConstants.APP_FILE_STATUS_INVALID.equals(fileStatus)) {
                success.add(appFile.getLong("id"));
            } else {
                fail.add(appFile.getLong("id"));
            }
        }
        return Pair.of(success, fail);
    }

    /**
     * 检测是否被锁定
     *
     * @return 操作结果
     */
    public static Pair<Boolean, Object> checkAppfileLocked(List<Long> appFileIds) {
        String opName = ResManager.loadKDString("推荐筛选", MOUDLE + "_1", "tsc-tsirm-business", new Object[0]);
        // Validates that each app file is in process and not locked, under the operation name
        // "recommend for screening".
        ValidateResult validateResult = AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds, opName);

        List<Object> successPkIds = validateResult.getSuccessPkIds();
        List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
        // 单个操作不显示信息列表
        if (appFileIds.size() == 1) {
            boolean result = successPkIds.size() != 0;
            return Pair.of(result, result ? null : allErrorInfo.get(0).getMessage());
        }

        // With several files and at least one failure, a modal result page is built instead of a
        // message.
        if (allErrorInfo.size() > 0) {
            List<String> failFeedBackList = new ArrayList<>(allErrorInfo.size());
            for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                long id = Long.parseLong(operateErrorInfo.getPkValue().toString());
                // Each failed id is shown as its app file number followed by the error message.
                DynamicObject appFile = AppFileHelper.queryOne(id, "number");
                String message = appFile.getString("number") + " ： " + operateErrorInfo.getMessage();
                failFeedBackList.add(message);
            }

            // For example, 5 files with 3 passing and 2 failing fill the title as 5 total, 3 can
            // continue, 2 failed.
            String titleMsg = String.format(ResManager.loadKDString("共%s条数据，可以继续进行%s条，失败的%s条",
                    "ResumefilterBusinessHelper_0", "tsc-tsirm-business", new Object[0]),
                    appFileIds.size(), successPkIds.size(), allErrorInfo.size());
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tsirm_fr_operationresult");
            formShowParameter.setShowTitle(false);
            formShowParameter.setCustomParam("title", titleMsg);
            formShowParameter.setCustomParam("errorMsg", failFeedBackList);
            // The passing ids go to the result page so it can continue the operation with them.
            formShowParameter.setCustomParam("successPkIds", successPkIds);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            return Pair.of(Boolean.FALSE, formShowParameter);
        }

        // Several files and no errors means every file may be recommended.
        return Pair.of(Boolean.TRUE, null);
    }
}
