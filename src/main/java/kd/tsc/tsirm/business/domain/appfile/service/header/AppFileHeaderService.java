/*
 * Fills the header of an applicant file page from the application file record and its resume,
 * decides which header controls stay hidden, and sends clicks on header controls to other forms.
 * getHideItemList and initData each read the custom parameter "id" and query the application file
 * themselves. initData writes field values, status colours, photo, delivery and standard talent
 * details, stage status and lock panels, while click reloads the file and branches on the control
 * key. Three static maps, filled once in the static block, hold colour pairs, lock statuses and
 * hidden control lists per opening form. savePhoto stores a new photo URL on the resume and passes
 * the change on to the standard talent record.
 */
package kd.tsc.tsirm.business.domain.appfile.service.header;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.pc.helper.RsmPubScopeHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.factory.IntegrityFactory;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>申请人档案全屏-字段操作/label和vector操作</p>
 */
public class AppFileHeaderService extends AbstractHeaderService {

    /**
     * Keyed by flow lock status. setLock only tests whether a status has an entry here, so the
     * colour values themselves are never applied.
     */
    private static final Map<String, String> LOCK_MAP = Maps.newHashMapWithExpectedSize(2);

    /**
     * Keyed by application file status value, each value a "background,foreground" pair that
     * initData splits at the comma. A status must have an entry here or initData cannot split the
     * value.
     */
    private static final Map<String, String> APP_FILE_STATUS_BC = Maps.newHashMapWithExpectedSize(2);

    /**
     * Keyed by the form id of the page that opened the file, each value a comma-separated list of
     * control keys to hide.
     */
    private static final Map<String, String> HIDE_ITEM_MAP = Maps.newHashMapWithExpectedSize(2);

    /**
     * Form id of the modal page that click opens to show flow lock details.
     */
    private static final String PAGE_LOCKINFOVIEW = "tsirm_appfileflowlockinfo";

    private static final long serialVersionUID = -9069089998736724202L;

    static {
        LOCK_MAP.put("1", "#276FF5");
        LOCK_MAP.put("2", "#666666");

        APP_FILE_STATUS_BC.put(AppFileStatusEnum.IN_PROCESS.getValue(), "#276FF5,#FFFFFF");
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.TBEMP.getValue(), "#276FF5,#FFFFFF");
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.OUT.getValue(), "#666666,#FFFFFF");
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.INVALID.getValue(), "#1BA854,#FFFFFF");
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.EMPED.getValue(), "#276FF5,#FFFFFF");
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.ENDEMP.getValue(), "#666666,#FFFFFF");
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.EXPIRED.getValue(), "#666666,#FFFFFF");

        HIDE_ITEM_MAP.put("tsirm_hirerecworkflow", "flexpanelap7,flexpanelap7111,flexpanelap711,flexpanelap11,flexpanelap12");
        HIDE_ITEM_MAP.put("tsirm_jobrankworkflow", "flexpanelap7,flexpanelap7111,flexpanelap711,flexpanelap11,flexpanelap12");
        HIDE_ITEM_MAP.put("tsirm_hiresalaryflow", "flexpanelap7,flexpanelap7111,flexpanelap711,flexpanelap11,flexpanelap12");
        HIDE_ITEM_MAP.put("tsirm_resumefilterir", "flexpanelap7,flexpanelap7111,flexpanelap711,flexpanelap11,flexpanelap12");
        HIDE_ITEM_MAP.put("tsirm_intvevaltaskir", "flexpanelap7,flexpanelap7111,flexpanelap711,flexpanelap11,flexpanelap12");
        HIDE_ITEM_MAP.put("tsrbs_commrec", "flexpanelap71,flexpanelap72,labelap3,applyposition,flexpanelap7,flexpanelap711," +
                "flexpanelap711,flexpanelap11,flexpanelap12,flexpanelap7111");
        HIDE_ITEM_MAP.put("offerlist", "flexpanelap7,flexpanelap12");
        HIDE_ITEM_MAP.put("tso_offerbase_info", "flexpanelap7,flexpanelap12");
    }

    /**
     * Builds the list from three sources: two fixed panels, the entry in HIDE_ITEM_MAP for the
     * opening form, and flexpanelap12 when there are fewer than two deliveries. Any file status
     * also sets the photo hide flag.
     */
    @Override
    public List<String> getHideItemList(IFormView view) {
        List<String> list = Lists.newArrayListWithExpectedSize(16);
        // 在线招聘需求、离线招聘需求面板不显示
        list.add("flexpanelap73");
        list.add("flexpanelap10");

        boolean hide = false;

        //每次获取申请文件，需要知道谁打开申请文件，方便隐藏部分控件
        String hideItems = HIDE_ITEM_MAP.get(view.getParentView().getFormShowParameter().getFormId()) == null ? HIDE_ITEM_MAP.get(view.getParentView().getPageCache().get("parent_key")) : HIDE_ITEM_MAP.get(view.getParentView().getFormShowParameter().getFormId());
        if (null != hideItems) {
            String[] splits = hideItems.split(",");
            list.addAll(Arrays.asList(splits));
        }

        Object pkId = view.getFormShowParameter().getCustomParam("id");

        //若投递记录为空，则隐藏重复投递
        if (null != pkId) {

            HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfilemdl");

            DynamicObject appFile = appFileHelper.queryOne(pkId);

            // Stays 0 when there is no delivery record, so flexpanelap12 is then hidden.
            int repeatDeliveryCount = 0;

            DynamicObject deliveryRec = appFile.getDynamicObject("deliveryrec");
            if (deliveryRec != null) {
                Long id = appFile.getLong("id");
                repeatDeliveryCount = AppFileHelper.queryRepeatDeliveryCount(id);
            }
            // A count of 1 hides the repeat delivery panel, and a count of 2 or more keeps it.
            if (repeatDeliveryCount < 2) {
                list.add("flexpanelap12");
            }

            String appFileStatus = appFile.getString("filestatus");
            // 档案状态为 B、C、E、F 时隐藏
            if ("B,C,E,F".contains(appFileStatus)) {
                hide = true;
            }
        }
        // Always called, with false when no "id" parameter is present.
        setPhotoHide(view, hide);
        return list;
    }

    @Override
    public List<String> getClickListeners() {
        return Lists.newArrayList("flexpanelap7", "labelap", "vectorap", "vectorap7",
                "blacklisticon", "vectorap11", "labelap11",
                "applyposition", "flexpanelap13", "vectorap6", "flexpanelap71", "labelap1",
                "vectorap1", "labelap111", "vectorap112", "applypositionflex");
    }

    /**
     * Returns null rather than a list, so no item click listeners are registered.
     */
    @Override
    public List<String> getItemClickListeners() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData(IFormView view) {

        IDataModel model = view.getModel();

        FormShowParameter parameter = view.getFormShowParameter();

        Object pkId = parameter.getCustomParam("id");

        // With no "id" parameter the header fields are left unset.
        if (null != pkId) {
            HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfilemdl");

            DynamicObject appFile = appFileHelper.queryOne(pkId);

            String appFileStatus = appFile.getString("filestatus");

            //设置文件状态
            model.setValue("filestatus", Objects.requireNonNull(AppFileStatusEnum.getEnum(appFileStatus)).getText().getDescription());

            String backAndForeColor = APP_FILE_STATUS_BC.get(appFileStatus);

            // For a status mapped to "#276FF5,#FFFFFF", split[0] becomes the panel background "bc"
            // and split[1] the status label font colour "fc".
            String[] split = backAndForeColor.split(",");

            Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(2);
            ctrl.put("bc", split[0]);
            view.updateControlMetadata("flexpanelap14", ctrl);

            Map<String, Object> foreColorMap = Maps.newHashMapWithExpectedSize(2);
            foreColorMap.put("fc", split[1]);
            view.updateControlMetadata("filestatus", foreColorMap);

            model.setValue("fullname", appFile.getString("name"));

            model.setValue("number", appFile.getString("number"));

            DynamicObject resume = appFile.getDynamicObject("appres");

            IntegrityFactory.getResumeIntegrityService("tsirm_rsm");

            //设置照片
            this.setPhoto(view, resume.getString("photo"));

            DynamicObject gender = resume.getDynamicObject("gender");
            model.setValue("gender", gender);

            int workYearsNum = resume.getInt("workingyears");
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workYearsNum);
            model.setValue("workexp", workYearShow);

            model.setValue("highestedu", appFile.getString("highesteducation.name"));

            //设置当前职位和公司
            String recentPosition = resume.getString("recentposition");

            model.setValue("recentposition", recentPosition);
            model.setValue("company", resume.getString("recentcompany"));

            // The org field is set only when a position-org relation is found for the resume id,
            // and is otherwise left unchanged.
            Optional.ofNullable(RsmPubScopeHelper.selectEmpCvPosOrgRel(resume.getLong("id")))
                    .ifPresent(posOrgRel -> model.setValue("org", posOrgRel.getString("adminorg.name")));

            // 设置联系电话、联系邮箱
            model.setValue("phone", appFile.getString("phone"));

            model.setValue("email", appFile.getString("email"));
            //职位 应聘岗位
            DynamicObject position = appFile.getDynamicObject("position");
            if (Objects.nonNull(position)) {
                // The position id is kept in the page cache under "applyposition" so other
                // handlers can read it later.
                view.getPageCache().put("applyposition", position.getString("id"));
                model.setValue("applyposition", position.getString("name"));
            }

            // 设置投递信息
            this.setDeliveryInfo(model, resume.getLong("id"));

            // 设置标准人才字段
            this.setStdRsmInfo(view, appFile.getLong("stdrsm.id"));

            // 设置申请文件环节状态
            setAppFileLinkStatus(appFile, model);

            // 设置申请文件锁定状态
            setLock(appFile, view);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void click(IFormView view, String key) {
        FormShowParameter parameter = view.getFormShowParameter();

        Object pkId = parameter.getCustomParam("id");

        // pkId must be present and its text must parse as a long, otherwise the click fails before
        // any branch runs.
        DynamicObject appFile = AppFileHelper.queryOne(Long.parseLong(pkId.toString()));

        //标准人才ID
        long stdRsmId = appFile.getLong("stdrsm.id");

        // Branches on the control key. A key registered in getClickListeners with no branch here,
        // such as blacklisticon, does nothing.
        if (key.equals("vectorap7")) {
            //重复投递
            showRepeatDeliveryPage(view, appFile);
        } else if (key.equals("vectorap6")) {
            //标准人才档案
            showStdRsmPage(view, stdRsmId);
        } else if (StringUtils.equals("labelap", key) || StringUtils.equals("vectorap", key)) {
            openSuspectedPage(view, stdRsmId);
        } else if (StringUtils.equals("vectorap1", key)
                || StringUtils.equals("labelap1", key)) {
            // 黑名单图标-黑名单信息  跳转 黑名单页面
            openBlacklistInfoPage(view, stdRsmId);
        } else if (StringUtils.equals("vectorap11", key)
                || StringUtils.equals("labelap11", key)
                || "labelap111".equals(key)
                || "vectorap112".equals(key)) {
            // 锁定图标-流程锁定信息
            DynamicObject flowLockInfo = AppFileFlowLockHelper.getFlowLockInfo(stdRsmId);
            // If a lock record exists, it is serialized under "data" for the modal lock page. If
            // none is found, a data-changed tip is shown instead.
            if (flowLockInfo != null) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(PAGE_LOCKINFOVIEW);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("data", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{flowLockInfo}, flowLockInfo.getDynamicObjectType()));
                view.showForm(showParameter);
            } else {
                view.showTipNotification(TSCBaseKDString.dataChangedTip());
            }
        } else if (StringUtils.equals("applypositionflex", key)) {
            //应聘岗位
            DynamicObject position = appFile.getDynamicObject("position");

            if (null != position) {
                view.getFormShowParameter().getAppId();
                // In the interview template header, the position opens through the interview path
                // with the "fromView" and "taskId" parameters. "taskId" must have been stored as a
                // Long for the cast to succeed.
                if ("tsirm_head_tsivptemplate".equals(view.getEntityId())) {
                    String fromViewStr = (String) view.getFormShowParameter().getCustomParam("fromView");
                    Long taskId = (Long) view.getFormShowParameter().getCustomParam("taskId");
                    AppFileHelper.showPositionViewForInterView(position.getLong("id"), view, fromViewStr, taskId);
                } else {
                    // 先判断是否有权限查看职位详情，如果有就显示职位详情，如果没有，显示异常
                    String parentFormId = view.getFormShowParameter().getParentFormId();
                    // The error is shown only when both conditions hold: the user lacks position
                    // permission and the parent form is not tsirm_appfile_viewc. The parent form
                    // id must be non-null for equals to run.
                    if (!PositionDataHelper.hasPositionPerm(position.getLong("id")) && !parentFormId.equals("tsirm_appfile_viewc")) {
                        AppFileHelper.showErrorNotification(position, view);
                    } else {
                        AppFileHelper.showPositionFormView(position.getLong("id"), view);
                    }
                }
            } else {
                view.showTipNotification(ResManager.loadKDString("职位信息不存在或已被删除，请联系管理员", "AppFileHeadEdit_1",
                        "tsc-tsirm-formplugin", new Object[]{}));
            }
        } else if (StringUtils.equals("flexpanelap13", key)) {
            //打开处理记录界面
            showProccessPage(view);
        }
    }

    /**
     * 打开处理记录界面，区分面试评价与全屏
     */
    private void showProccessPage(IFormView formView) {
        // The interview evaluation parent passes the file id as its own custom parameter, while
        // other parents carry it in their model field "id".
        FormShowParameter parentParameter = formView.getParentView().getFormShowParameter();
        FormShowParameter showParameter = new FormShowParameter();
        if ("tsirm_intvevaltaskir".equals(parentParameter.getFormId())) {
            showParameter.setCustomParam("appFileId", parentParameter.getCustomParam("appFileId"));
        } else {
            IDataModel model = formView.getParentView().getModel();
            showParameter.setCustomParam("appFileId", model.getValue("id"));
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("tsirm_appfileproc");
        formView.showForm(showParameter);
    }

    /**
     * Loads the file from tsirm_appfile and its resume from tsirm_srrsm. Nothing is written when
     * the URL is empty or the resume is not found.
     */
    public void savePhoto(Object objId, String url) {
        HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile");
        DynamicObject appFile = appFileHelper.queryOne(objId);
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_srrsm");
        long rsmId = appFile.getLong("appres.id");
        DynamicObject appRes = serviceHelper.loadSingle(rsmId);
        if (!HRStringUtils.isEmpty(url) && appRes != null) {
            appRes.set("photo", url);
            // The resume is saved before the standard talent update, so the diff below starts from
            // a resume that already has the new photo.
            serviceHelper.updateOne(appRes);
            AppResumeBo appResumeBo = new AppResumeBo(appRes);
            // 加载全部列表数据后全量更新标准人才
            ResumeBoHelper.loadAllListData(appResumeBo);
            // The standard talent id comes from the resume's "stdrsm" reference, not from the
            // application file.
            AddResumeService.diffUpdateStandResume(appRes.getLong("stdrsm"), appResumeBo);
        }
    }

    private void setLock(DynamicObject appFile, IFormView view) {
        IFormView parentView = view.getParentView();
        // Under a tsirm_qacheck parent both lock panels are hidden first, and the status check
        // below can hide them again but never shows them.
        if (null != parentView) {
            String formId = parentView.getFormShowParameter().getFormId();
            if (StringUtils.equals("tsirm_qacheck", formId)) {
                view.setVisible(false, new String[]{"flexpanelap711", "flexpanelap7111"});
            }
        }
        // The result is keyed by application file id, so the status for this file is read back
        // with its id.
        Map<Long, String> flowLockData = AppFileFlowLockHelper.getFlowLockData(ImmutableList.of(appFile));
        String flowLockStatus = flowLockData.get(appFile.getLong("id"));
        String color = LOCK_MAP.get(flowLockStatus);
        // An empty colour means the status is missing or not in LOCK_MAP, so both panels are
        // hidden. In the else branch the status is non-null, because it was found in the map.
        if (HRStringUtils.isEmpty(color)) {
            view.setVisible(Boolean.FALSE, new String[]{"flexpanelap711", "flexpanelap7111"});
        } else {
            // Status "1" hides flexpanelap711 and leaves flexpanelap7111 showing; status "2" does
            // the reverse.
            if (flowLockStatus.equals("1")) {
                view.setVisible(Boolean.FALSE, new String[]{"flexpanelap711"});
            } else {
                view.setVisible(Boolean.FALSE, new String[]{"flexpanelap7111"});
            }
        }
    }

    /**
     * 设置申请文件环节-环节状态
     */
    private void setAppFileLinkStatus(DynamicObject appFile, IDataModel model) {

        DynamicObject recruStg = appFile.getDynamicObject("recrustg");
        DynamicObject recruStat = appFile.getDynamicObject("recrustat");

        // With no stage the field is left untouched. A stage without a status shows the localized
        // placeholder text after the hyphen.
        if (recruStg != null) {
            String recruStatName = recruStat == null ? ResManager.loadKDString("无",
                    "AppFileHeadPlugin_0",
                    "tsc-tsrbs-formplugin",
                    new Object[]{}) : recruStat.getString("name");
            // Writes "stage-status", built from the two names joined by a hyphen.
            model.setValue("textfield3", String.format("%s-%s", recruStg.getString("name"), recruStatName));
        }
    }

    /**
     * 重复投递
     */
    private void showRepeatDeliveryPage(IFormView view, DynamicObject dataEntity) {
        FormShowParameter showParameter = new FormShowParameter();
        //投递次数
        int repeatDeliveryCount = AppFileHelper.queryRepeatDeliveryCount(dataEntity.getLong("id"));
        // The page id includes the count, so page id "abc" with 3 deliveries gives
        // "abcrepeatdelnum3", and a changed count opens under a different page id.
        showParameter.setPageId(view.getPageId() + "repeatdelnum" + repeatDeliveryCount);
        showParameter.setFormId("tsirm_rdeliverylist");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("id", dataEntity.getLong("id"));
        showParameter.setCustomParam("number", dataEntity.getString("number"));
        showParameter.setCustomParam("fullname", dataEntity.getString("name"));
        DynamicObject position = dataEntity.getDynamicObject("position");
        // "recruposi" is only set when the file has a position, so the target form must accept its
        // absence.
        if (position != null) {
            showParameter.setCustomParam("recruposi", position.getLong("id"));
        }
        showParameter.setCustomParam("repeatdelnum", repeatDeliveryCount);
        view.showForm(showParameter);
    }

    /**
     * 标准人才档案
     */
    private void showStdRsmPage(IFormView view, long stdRsmId) {
        // Opens the candidate detail form in a new main tab for the given standard talent id,
        // passing "type" as "1".
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_candidate_detail");
        parameter.setCustomParam("id", stdRsmId);
        parameter.setCustomParam("type", "1");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

}
