/*
 * Builds and opens the child forms that fill the tabs of an application-file page: resume, written
 * exam, exam arrangement, assessment, hire, other applications and operation record. Each child is
 * embedded with ShowType.InContainer, using the caller's target key as its container. The exam,
 * assessment, hire and other-application initialisers first check whether matching data exists.
 * They hide the container or tab when none is found, and otherwise show it and open the child. The
 * caller's subViewStatus reaches some children as their status, some as a custom parameter, and
 * some not at all. A few methods cache the child page id in a page cache for later lookup.
 */
package kd.tsc.tsirm.business.domain.appfile.form;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.exam.service.ExamDomainService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalDomainService;
import kd.tsc.tsirm.common.constants.appfile.AppFileTabEnum;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * @description 应聘档案tab帮助类
 */
public class AppFileTabHelper {
    private static final Log LOG = LogFactory.getLog(AppFileTabHelper.class);

    /**
     * Custom-parameter key under which the status value is passed to the assessment and
     * screening-feedback forms.
     */
    private static final String SUB_VIEW_STATUS = "subViewStatus";
    /**
     * 显示简历页面
     *
     * @param targetKey    目标key
     * @param cacheKey     缓存key
     * @param plugin       插件
     * @param appRes       简历数据
     * @param subViewStatus 子界面状态
     */
    public static void showAppResPage(String targetKey, String cacheKey, AbstractFormPlugin plugin, DynamicObject appRes, OperationStatus subViewStatus) {
        BaseShowParameter appResShowParameter = new BaseShowParameter();
        // appRes must be non-null, since its primary key picks the resume record the layout form
        // shows.
        appResShowParameter.setPkId(appRes.getPkValue());
        appResShowParameter.setFormId("tsirm_srrsm_layout");
        appResShowParameter.setStatus(subViewStatus);
        appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        appResShowParameter.setSendToClient(true);
        appResShowParameter.getOpenStyle().setTargetKey(targetKey);
        // When the resume form closes, the callback goes back to the plugin with the action id
        // "tsirm_srrsm".
        appResShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tsirm_srrsm"));
        plugin.getView().showForm(appResShowParameter);
        // The page id is cached only after showForm, under the key the caller chose.
        plugin.getPageCache().put(cacheKey, appResShowParameter.getPageId());
    }

    /**
     * 显示笔试页签
     *
     * @param appFileId     应聘档案id
     * @param targetKey     目标key
     * @param view          界面
     * @param subViewStatus 子界面状态
     */
    public static void showExamWrittenTab(Long appFileId, String targetKey, IFormView view, OperationStatus subViewStatus) {
        // With no written-exam data nothing is opened and the container is hidden.
        if (ExamDomainService.existWrittenDataByAppFileId(appFileId)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            // The bill form id must be set before openTabForm, which only sets the shared list
            // shell form id.
            listShowParameter.setBillFormId("tsirm_examwritten");
            openTabForm(appFileId, targetKey, view, subViewStatus, listShowParameter);
            String pageId = listShowParameter.getPageId();
            // Only the written-exam tab caches its page id; the examination tab stores none.
            view.getPageCache().put("tsirm_examwritten-pageId", pageId);

        } else {
            view.setVisible(Boolean.FALSE, targetKey);
        }

    }

    /**
     * 显示考试安排
     *
     * @param appFileId     应聘档案id
     * @param targetKey     目标key
     * @param view          界面
     * @param subViewStatus 子界面状态
     */
    public static void showExaminationTab(Long appFileId, String targetKey, IFormView view, OperationStatus subViewStatus) {
        if (ExamDomainService.existExaminationDataByAppFileId(appFileId)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("tsirm_examination");
            openTabForm(appFileId, targetKey, view, subViewStatus, listShowParameter);
        } else {
            view.setVisible(Boolean.FALSE, targetKey);
        }
    }

    /**
     * 打开tab的表单
     *
     * @param appFileId         应聘档案id
     * @param targetKey         目标key
     * @param view              界面
     * @param subViewStatus     子界面状态
     * @param listShowParameter 列表显示参数
     */
    public static void openTabForm(Long appFileId, String targetKey, IFormView view, OperationStatus subViewStatus, ListShowParameter listShowParameter) {
        // All list tabs opened here share the shell form "tsirm_otherappfilelist"; the caller's
        // parameter decides which bill's list it shows.
        listShowParameter.setFormId("tsirm_otherappfilelist");
        listShowParameter.setCustomParam("appFileId", appFileId);
        listShowParameter.setStatus(subViewStatus);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setSendToClient(true);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(listShowParameter);
        // The container is made visible again because an earlier call for the same key may have
        // hidden it.
        view.setVisible(Boolean.TRUE, targetKey);
    }

    /**
     * 初始化评估页签
     *
     * @param tabKey            标签key
     * @param intvTargetKey     面试评估目标key
     * @param filterTargetKey   筛选反馈目标key
     * @param appFileId         应聘档案id
     * @param view              界面
     * @param subViewStatus     子界面状态
     */
    public static void initAssessTab(String tabKey, String intvTargetKey, String filterTargetKey, Long appFileId, IFormView view, OperationStatus subViewStatus) {
        // The || short-circuits, so the screening query runs only when no interview data is found.
        Boolean isShowAssessTab = hasIntvData(appFileId) || hasFilterData(appFileId);
        // Visibility is set before the children are opened; when it is false, neither child form
        // is shown.
        view.setVisible(isShowAssessTab, tabKey);
        if (isShowAssessTab) {
            // 面试评估
            initInterviewAssess(intvTargetKey, appFileId, view, subViewStatus);
            // 简历筛选
            initFilterFeedback(filterTargetKey, appFileId, view, subViewStatus);
        }
    }

    /**
     * 显示面试评估界面
     *
     * @param targetKey     目标key
     * @param appFileId     应聘档案id
     * @param view          界面
     * @param subViewStatus 子界面状态
     */
    public static void initInterviewAssess(String targetKey, long appFileId, IFormView view, OperationStatus subViewStatus) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_assessment");
        // This form receives the id as a string under "applicationid", unlike the other children,
        // which get a long under "appFileId".
        showParameter.setCustomParam("applicationid", String.valueOf(appFileId));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // setStatus is not called here, so the assessment form receives the status only as this
        // value.
        showParameter.setCustomParam(SUB_VIEW_STATUS, subViewStatus.getValue());
        // The host view's own page id is passed to the child as "pageId".
        showParameter.setCustomParam("pageId", view.getPageId());
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
    }

    /**
     * 简历筛选
     *
     * @param targetKey     目标key
     * @param appFileId     应聘档案id
     * @param view          界面
     * @param subViewStatus 子界面状态
     */
    public static void initFilterFeedback(String targetKey, long appFileId, IFormView view, OperationStatus subViewStatus) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_rsmflfeedbacklistir");
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The screening feedback form gets the status both as its form status and as a
        // custom-parameter value.
        showParameter.setStatus(subViewStatus);
        showParameter.setCustomParam(SUB_VIEW_STATUS, subViewStatus.getValue());
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
    }


    /**
     * 初始化录用页面
     *
     * @param targetKey 目标key
     * @param dataEntity 应聘档案
     * @param view 视图
     */
    public static void initHireTab(String targetKey, DynamicObject dataEntity, IFormView view, OperationStatus subViewStatus) {
        Long appFileId = dataEntity.getLong("id");
        // The tab is shown only when a hire bill exists for this file id.
        Boolean existFlag = HireApprovalDomainService.existHireBill(appFileId);
        if (existFlag) {
            view.setVisible(Boolean.TRUE, targetKey);
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(1);
            params.put("appFileId", appFileId);
            // subViewStatus is not applied to this list, unlike the exam tabs.
            ListShowParameter jobRankForm = FormShowHelper.createListFormShowParameter("tsirm_otherappfilelist", targetKey, "tsirm_hireapprovalsgcard", ShowType.InContainer, params);
            view.showForm(jobRankForm);
        } else {
            view.setVisible(Boolean.FALSE, targetKey);
        }
    }

    /**
     * 初始化其他档案
     *
     * @param targetKey 目标key
     * @param dataEntity 应聘档案
     * @param view 视图
     */
    public static void initOtherTab(String targetKey, DynamicObject dataEntity, IFormView view) {
        // The "mid" of the referenced stdrsm object and the file id feed both the count query and
        // the list's custom parameters.
        Long stdRsmMid = dataEntity.getLong("stdrsm.mid");
        Long id = dataEntity.getLong("id");
        LOG.debug("initOtherTab.id:",id);
        int otherAppCount = AppFileDataHelper.queryOtherAppCount(stdRsmMid, id);
        // With no other applications, the tab is hidden and no list is opened.
        if (otherAppCount == 0) {
            view.setVisible(Boolean.FALSE, targetKey);
            return;
        }
        view.setVisible(Boolean.TRUE, targetKey);
        String otherCount;
        // The caption count is capped: 100 or more shows "99+", so 100 gives "99+", 99 gives "99"
        // and 5 gives "5".
        if (otherAppCount >= 100) {
            otherCount = "99+";
        } else {
            otherCount = String.valueOf(otherAppCount);
        }
        ((TabPage) view.getControl(targetKey)).setText(new LocaleString(String.format(Locale.ROOT, AppFileResManagerHelper.getOtherAppFileDesc(), otherCount)));
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.setFormId("tsirm_otherappfilelist");
        listShowParameter.setBillFormId("tsirm_appfile_otherlist");
        listShowParameter.setSendToClient(true);
        // The list receives the same two values under "stdrsm.mid" and "id".
        listShowParameter.setCustomParam("stdrsm.mid", stdRsmMid);
        listShowParameter.setCustomParam("id", id);
        view.showForm(listShowParameter);
    }

    /**
     * 初始化操作记录
     *
     * @param targetKey 目标key
     * @param dataEntity 应聘档案
     * @param view 视图
     */
    public static void initOpRecordTab(String targetKey, DynamicObject dataEntity, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        // The record id is passed as a string under "bizobj", and the entity type is fixed to
        // "tsirm_appfilemdl".
        parameter.setCustomParam("bizobj", dataEntity.getString("id"));
        parameter.setCustomParam("entitytype", "tsirm_appfilemdl");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setFormId("tsrbs_oprecord_list");
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setSendToClient(true);
        view.showForm(parameter);
    }

    /**
     * 是否已经有面评信息
     *
     * @param appFileId 应聘档案ID
     * @return 是否存在数据
     */
    private static boolean hasIntvData(Long appFileId) {
        HRBaseServiceHelper intvHelper = new HRBaseServiceHelper("tsirm_argintv");
        // Interview data matches any tsirm_argintv record whose intvcandate entries reference this
        // file id.
        return intvHelper.isExists(new QFilter("intvcandate.fbasedataid", QCP.equals, appFileId));
    }

    /**
     * 是否已经有筛选信息
     *
     * @param appFileId 应聘档案ID
     * @return 是否存在数据
     */
    private static boolean hasFilterData(Long appFileId) {
        HRBaseServiceHelper filterHelper = new HRBaseServiceHelper("tsirm_resumefilter");
        // Screening data matches any tsirm_resumefilter record whose appfile field equals the file
        // id.
        return filterHelper.isExists(new QFilter("appfile", QCP.equals, appFileId));
    }

    /**
     * 激活指定表签
     * @param view 界面
     * @param tabEnum 表签枚举
     */
    public static void activeTab(IFormView view, AppFileTabEnum tabEnum) {
        // The tab container key "tabap" is fixed, so the host form must have a Tab control with
        // that key.
        Tab tabAp = view.getControl("tabap");
        tabAp.activeTab(tabEnum.getTabKey());
    }

}
