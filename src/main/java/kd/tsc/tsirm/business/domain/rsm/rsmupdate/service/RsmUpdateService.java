/*
 * Backs the resume update page: it loads a resume into the form model and its child pages, lets
 * the user edit panels with cancel snapshots, turns an uploaded or local resume file into model
 * data, and validates and submits the edit. State is shared through two stores. The page cache
 * holds the head page id, the uploaded URL, per-entity experience lists and panel snapshots. A
 * distributed cache keyed by the invitation token holds the submitted resume and a JSON record
 * with updatestatus and sendtime. submitData writes the resume that initRsmData reads back in view
 * mode, and setUpdateStatus sets the flag that checkUpdateStatus tests.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;

/**
 * Description:简历更新页面service
 * class: RsmUpdateService
 */
public class RsmUpdateService {

    /**
     * 基本信息字段
     */
    public static final String[] KEY_PREINFO_FIELDS = {"fullname", "gender", "natreg", "birthday", "partwt", "jobstatus", "isrelationwork",
            "nation", "rgstprmtrsd", "politicsstatus", "nativeplace", "phone", "email", "isrelationwork"};
    /**
     * 求职意向字段
     */
    private static final String[] KEY_JOBINTENTIONINFO_FIELDS = {"expccity", "expcfunction", "iscompemp","accplacechange"};
    /**
     * One helper instance is shared by every static method here; it turns an uploaded URL or local
     * JSON into a ResumeInfo and builds the resume object and its experience entries from it.
     */
    private static AddResumeBizServiceHelper addResumeBizServiceHelper = AddResumeBizServiceHelper.getInstance();

    /**
     * Static utility holder; the private constructor blocks instantiation.
     */
    private RsmUpdateService() {
    }

    /**
     * 初始化简历信息，查看状态下，从缓存中获取简历信息
     *
     * @param view
     */
    public static void initRsmData(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        IDataModel model = view.getModel();
        // Both custom params are required: objId is unboxed to long, so a missing value throws,
        // and id is the invitation token used to build the cache keys.
        long objId = (Long) parameter.getCustomParam("objId");
        String token = (String) parameter.getCustomParam("id");
        // 查看状态下，从缓存中获取简历信息
        if (view.getFormShowParameter().getStatusValue() == OperationStatus.VIEW.getValue()) {
            // In view mode the resume comes from the distributed cache entry that submitData wrote
            // under the token's object key, as a Base64-serialized AppResumeBo.
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
            String appResumeBoStr = (String) cache.get(InviteUpdateService.getObjCacheKey(token));
            AppResumeBo appResumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(appResumeBoStr);
            // Works on a copy of the deserialized bo, then copies its main object into the model
            // with number left out of the copy.
            appResumeBo = ResumeUtilsHelper.copyResumeBo(appResumeBo);
            DynamicObject rsmDy = appResumeBo.getRsm();
            ResumeUtilsHelper.copyObj(rsmDy, model.getDataEntity(), Sets.newHashSet("number"));
            // 简历工作年限处理
            handleWorkyearShow(rsmDy, view);

            // Each experience list is serialized into the page cache under its entity name;
            // submitData later hands this same page cache to RsmService.handlerRsmExpInfo.
            IPageCache pageCache = view.getPageCache();
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmeduexp",
                    appResumeBo.getEntryListIR("tsirm_srrsmeduexp"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmworkexp",
                    appResumeBo.getEntryListIR("tsirm_srrsmworkexp"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmprjexp",
                    appResumeBo.getEntryListIR("tsirm_srrsmprjexp"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmworkrela",
                    appResumeBo.getEntryListIR("tsirm_srrsmworkrela"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmlangabl",
                    appResumeBo.getEntryListIR("tsirm_srrsmlangabl"));
        }
        // Runs in every status and after the copy, so the model always carries the id given by
        // objId.
        model.getDataEntity().set("id", objId);
    }

    private static void handleWorkyearShow(DynamicObject objDy, IFormView view) {
        // The stored workingyears value is passed as a month count to RsmCommonHelper, which sets
        // the shown work years on the view.
        int workMonths = objDy.getInt("workingyears");
        RsmCommonHelper.setShowWorkYears(workMonths, view);
    }

    /**
     * 加载简历更新页面
     */
    public static void loadChildPage(IFormView view) {
        // Head page first, so its page id is cached before refreshHeadPage can need it, then the
        // six experience list sub-pages.
        loadRsmUpdateHeadPage(view);
        reloadExpList(view);
    }

    /**
     * 刷新简历或标准简历子页面
     *
     * @param view
     */
    private static void reloadExpList(IFormView view) {
        // Each call pairs a sub-page key with the container it is shown in.
        reloadRsmExpView("tsirm_srrsmupdateworkrela", "flexpanelcontent_workrela", view);
        reloadRsmExpView("tsirm_srrsmupdateeduexp", "flexpanelcontent_eduexp", view);
        reloadRsmExpView("tsirm_srrsmupdatelangabl", "flexpanelcontent_langexp", view);
        reloadRsmExpView("tsirm_srrsmupdateworkexp", "flexpanelcontent_workexp", view);
        reloadRsmExpView("tsirm_srrsmupdateprjexp", "flexpanelcontent_prjexp", view);
        reloadRsmExpView("tsirm_srrsmposorgrel", "flexpanelcontent_posorgre", view);
    }

    /**
     * 加载锚点控件
     *
     * @param view
     * @param preInfoPanelKey 基本信息面板KEY
     */
    public static void loadAnchor(IFormView view, String preInfoPanelKey) {
        // Eight anchors in page order; only the base-info target varies, taken from
        // preInfoPanelKey, while the others are fixed panel keys.
        AnchorControl anchorControl = view.getControl("anchorrsmupdate");
        anchorControl.setHighlight(true);
        anchorControl.addItems(
                Lists.newArrayList(
                        new AnchorItems(preInfoPanelKey, SrRsmKDString.baseInfo(), null),
                        new AnchorItems("anchor_jobintention", SrRsmKDString.jobIntentionExp(), null),
                        new AnchorItems("anchor_workrelaexp", SrRsmKDString.workRelaExp(), null),
                        new AnchorItems("anchor_eduexp", SrRsmKDString.eduExp(), null),
                        new AnchorItems("anchor_langexp", SrRsmKDString.langAblExp(), null),
                        new AnchorItems("anchor_workexp", SrRsmKDString.workExp(), null),
                        new AnchorItems("anchor_prjexp", SrRsmKDString.prjExp(), null),
                        new AnchorItems("anchor_self", SrRsmKDString.selfDesc(), null)
                )
        );

    }

    /**
     * 刷新简历指定子页面
     *
     * @param pageKey
     * @param containerKey
     * @param view
     */
    public static void reloadRsmExpView(String pageKey, String containerKey, IFormView view) {
        // Built from the list form tsirm_list_rsm with the given container and page keys and shown
        // inside the container rather than as a dialog.
        ListShowParameter expShowParameter = FormShowHelper.createListFormShowParameter(
                "tsirm_list_rsm", containerKey, pageKey, ShowType.InContainer, null);
        // Inheriting the parent's status passes view or edit mode down to the sub-list.
        expShowParameter.setStatus(view.getFormShowParameter().getStatus());
        view.showForm(expShowParameter);
    }

    /**
     * 加载简历头部信息页面
     *
     * @param view
     */
    private static void loadRsmUpdateHeadPage(IFormView view) {
        FormShowParameter showParameter = FormShowHelper.createFormShowParameter(
                "tsirm_srrsmupdatehead", "panel_rsmupdatehead", ShowType.InContainer, null);
        showParameter.setStatus(view.getFormShowParameter().getStatus());
        view.showForm(showParameter);
        IPageCache pageCache = view.getPageCache();
        // Remembers the child page id; refreshHeadPage looks it up under this key, so calling it
        // before this method finds no id.
        pageCache.put("panel_rsmupdatehead", showParameter.getPageId());
    }

    /**
     * 文件上传后处理方法
     *
     * @param evt
     */
    public static void handleAfterUpload(UploadEvent evt, IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        // The loading mask covers only caching the URL and raising the prompt; the file is fetched
        // later in confirmUploadResume, after the user confirms.
        view.showLoading(new LocaleString(SrRsmKDString.pleaseWait()));
        try {
            Object[] urls = evt.getUrls();
            // Only the first uploaded URL is kept.
            String resumeUrl = urls[0].toString();
            // Stored in the page cache because the user's answer arrives through the confirm
            // callback, not here; confirmUploadResume reads it back from cache_resume_url.
            view.getPageCache().put("cache_resume_url", resumeUrl);
            // 上传后，判断是否覆盖当前简历数据
            view.showConfirm(SrRsmKDString.coverResumeConfirm(), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    confirmCallBackListener);
        } finally {
            view.hideLoading();
        }
    }


    /**
     * 从缓存中取到简历地址，确认上传后执行方法
     *
     * @param view
     */
    public static void confirmUploadResume(IFormView view) {
        // Reads the URL stored by handleAfterUpload; any status other than 200 shows the helper's
        // result text as the tip and leaves the model untouched.
        String resumeUrl = view.getPageCache().get("cache_resume_url");
        ResumeInfo resumeInfo = addResumeBizServiceHelper.getInputStreamByResumeUrl(resumeUrl);
        if (resumeInfo.getResultStatus() != 200) {
            view.showTipNotification(resumeInfo.getResult());
        } else {
            refreshModelData(view, resumeInfo);
        }
    }

    /**
     * Replaces the form's resume with the parsed one. The main fields are copied, except the
     * listed keys (id, number, appfile, delivery, stdrsm, rsmsource, createtime, creator), which
     * keep their current values. Then every experience entry list is swapped in the page cache.
     */
    private static void refreshModelData(IFormView view, ResumeInfo resumeInfo) {
        if (resumeInfo.getResultStatus() == 200) {
            DynamicObject rsm = addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
            AppResumeBo resumeBo = new AppResumeBo(rsm);
            // Experience entries are attached to the bo so they can be read per entity below.
            addResumeBizServiceHelper.loadExpEntity(resumeInfo,resumeBo);
            DynamicObject modelDy = view.getModel().getDataEntity();
            ResumeUtilsHelper.copyObj(rsm, modelDy, Sets.newHashSet("id", "number",
                    "appfile", "delivery",
                    "stdrsm", "rsmsource", "createtime", "creator"));
            // 简历工作年限处理
            handleWorkyearShow(rsm, view);

            IPageCache pageCache = view.getPageCache();
            // Each entry entity of tsirm_srrsm returned for "3" has its cached list removed before
            // the parsed list is serialized, so earlier edits to that entity are dropped.
            for(String subPage : ResumeMetadataService.getAllEntry("tsirm_srrsm","3")){
                pageCache.remove(subPage);
                ResumeUtilsHelper.serializeDynamicObject(pageCache, subPage, resumeBo.getEntryListIR(subPage));
            }
            // Redraws the whole form so the copied fields appear.
            view.updateView();
        } else{
            view.showTipNotification(SrRsmKDString.resultAnaFail());
        }
    }

    /**
     * 加载本地简历
     *
     * @param view
     * @param confirmCallBackListener
     */
    public static void loadLocalRsmFile(IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        // 判断是否覆盖当前简历数据
        view.showConfirm(SrRsmKDString.coverResumeConfirm(), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                confirmCallBackListener);
    }

    /**
     * 确认加载本地简历后执行方法
     *
     * @param view
     */
    public static void confirmUploadLocalResume(IFormView view) {
        // Unlike the upload path, the resume is loaded here inside the loading mask, from
        // getLocalJsonResume instead of a URL; the result is handled the same way as in
        // confirmUploadResume.
        view.showLoading(new LocaleString(SrRsmKDString.pleaseWait()));
        try {
            ResumeInfo resumeInfo = addResumeBizServiceHelper.getLocalJsonResume();
            if (resumeInfo.getResultStatus() != 200) {
                view.showTipNotification(resumeInfo.getResult());
            } else {
                refreshModelData(view, resumeInfo);
            }
        } finally {
            view.hideLoading();
        }
    }

    /**
     * 设置简历头部信息显示
     *
     * @param view
     * @param show 是否显示
     */
    public static void setRsmUpdateHeadDisplay(IFormView view, boolean show) {
        // The head panel and the personal and contact panels are mutually exclusive: showing one
        // hides the others.
        view.setVisible(show, "panel_rsmupdatehead");
        view.setVisible(!show, "panel_perinfo", "panel_contactinfo");
    }

    /**
     * 把当前表单的model缓存起来
     *
     * @param pageCache 页面缓存
     * @param dy
     */
    public static void cacheDataModel(IPageCache pageCache, String cacheKey,DynamicObject dy) {
        // Wraps the single object in an array for the serializer; getCacheDataModel reverses this
        // with the same type.
        String cacheStr = DynamicObjectSerializeUtil.serialize(new DynamicObject[]{dy}, dy.getDynamicObjectType());
        pageCache.put(cacheKey, cacheStr);
    }

    /**
     * 获取缓存的model数据
     *
     * @param pageCache
     * @param cacheKey
     * @param type
     * @return
     */
    public static DynamicObject getCacheDataModel(IPageCache pageCache, String cacheKey,DynamicObjectType type) {
        // Returns null when the key is absent or empty or nothing deserializes; otherwise it
        // returns the first object, which is the one cacheDataModel stored.
        String cacheStr = pageCache.get(cacheKey);
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            // 详情放在缓存里 反序列化之
            List<Object> dyList = Lists.newArrayList(DynamicObjectSerializeUtil.deserialize(cacheStr,
                    type));
            if (dyList != null && !dyList.isEmpty()) {
                return (DynamicObject) dyList.get(0);
            }
        }
        return null;
    }

    /**
     * 打开简历子单据页面
     *
     * @param pageKey       pageKey
     * @param pkId          主键ID
     * @param caption       标题
     * @param closeCallBack 返回值
     * @param view
     */
    public static void showBaseForm(String pageKey, Long pkId, String caption, CloseCallBack closeCallBack, IFormView view) {
        // Always opens as a modal in ADDNEW status; caption and pkId are applied only when given,
        // so a null pkId sets no primary key.
        BaseShowParameter showParameter = FormShowHelper.createBaseFormShowParameter(pageKey, null, ShowType.Modal,
                null);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setStatus(OperationStatus.ADDNEW);
        if (HRStringUtils.isNotEmpty(caption)) {
            showParameter.setCaption(caption);
        }
        if (pkId != null) {
            showParameter.setPkId(pkId);
        }
        view.showForm(showParameter);
    }

    /**
     * 刷新简历head信息面板
     *
     * @param view
     */
    public static void refreshHeadPage(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        // Needs the page id stored by loadRsmUpdateHeadPage; the refresh operation runs on the
        // child view, and sendFormAction is then called on the parent with that child view.
        String headPageId = pageCache.get("panel_rsmupdatehead");
        IFormView headPageView = view.getView(headPageId);
        headPageView.invokeOperation("refresh");
        view.sendFormAction(headPageView);
    }

    /**
     * 保存操作前校验
     *
     * @param view
     */
    public static boolean validData(IFormView view) {
        // Checks run in order and stop at the first message: required fields, administrative
        // division, the phone and email fields, then phone and email validity. For example, a
        // missing required field shows that tip and the later checks never run.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String tips = RsmCommonHelper.checkMustInput(dataEntity, view);
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone",
                    "email");
        }
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            view.showTipNotification(tips);
            return false;
        }
        return true;
    }

    /**
     * 更新简历或标准简历或投递，统一处理入口
     *
     * @param view
     */
    public static void submitData(IFormView view) {
        // Builds one bo from the form's main object and the page-cached experience lists, saves it
        // according to objtype, marks the link as used, and caches the bo for view mode.
        FormShowParameter parameter = view.getFormShowParameter();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        AppResumeBo resumeBo = new AppResumeBo(dataEntity);
        RsmService.handlerRsmExpInfo(resumeBo,view.getPageCache());
        submitData(resumeBo,parameter);
        // 设置简历已更新
        setUpdateStatus(view,"1");
        // The token keys both cache entries; the bo stored below is what initRsmData reads when
        // the page reopens in view mode, and it is kept for 604800 seconds, which is 7 × 24 ×
        // 3600.
        String token = (String) parameter.getCustomParam("id");
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // 把简历更新的内容放缓存里面7天 168 * 60 * 60
        cache.put(InviteUpdateService.getObjCacheKey(token), SerializationUtils.serializeToBase64(resumeBo), 604800);

    }

    private static void submitData(AppResumeBo resumeBo,FormShowParameter parameter) {
        // Dispatches on objtype: rsm goes to rsmUpdate, stdrsm to stdRsmUpdate, and stdrsmdeliver
        // to stdRsmDeliver with a position; any other value calls nothing.
        String objType = (String) parameter.getCustomParam("objtype");
        if ("rsm".equals(objType)) {
            AddResumeHandleService.rsmUpdate(resumeBo);
        } else if ("stdrsm".equals(objType)) {
            AddResumeHandleService.stdRsmUpdate(resumeBo);
        } else if ("stdrsmdeliver".equals(objType)) {
            // positionid arrives as a String and must parse as a long, or Long.parseLong throws
            // NumberFormatException.
            Long positionId = Long.parseLong((String) parameter.getCustomParam("positionid"));
            AddResumeHandleService.stdRsmDeliver(resumeBo, positionId);
        }
    }

    /**
     * 根据出生日期计算年龄
     */
    public static void handlerBirthdayChange(Date birthday, IFormView view) {
        IDataModel model = view.getModel();
        // beginInit and endInit wrap the writes so age and propbirthday are set without firing
        // change events; a null birthday clears age, and only the age control is redrawn
        // afterwards.
        model.beginInit();
        if (birthday != null) {
            model.setValue("age", ResumeAnalysisHelper.calculateAge(birthday));
        } else {
            model.setValue("age", null);
        }
        model.setValue("propbirthday", birthday);
        model.endInit();
        view.updateView("age");
    }

    /**
     * 设置更新状态：0-未更新；1-已更新
     *
     * @param view
     * @param status
     */
    public static void setUpdateStatus(IFormView view,String status){
        // Only rewrites an existing token record: the JSON is parsed, updatestatus is replaced,
        // and the record is put back with a fresh 168 × 60 × 60 = 604800 second lifetime; with no
        // record, nothing is written.
        String token = (String) view.getFormShowParameter().getCustomParam("id");
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String key = InviteUpdateService.getTokenCacheKey(token);
        String cacheStr = (String) cache.get(key);
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            JSONObject cacheJson = JSON.parseObject(cacheStr);
            cacheJson.put("updatestatus",status);
            cache.put(key, cacheJson.toJSONString(), 168 * 60 * 60);
        }
    }

    /**
     * 获取链接剩余有效时间
     *
     * @param cacheJson 缓存的json对象，包含发送时间
     * @return
     */
    public static long getUrlValidTime(JSONObject cacheJson) {
        // The remaining time is getValidityTime(7) minus the gap from sendtime to now divided by
        // 1000; it goes negative once that gap exceeds the validity.
        Date sendTime = cacheJson.getDate("sendtime");
        // 当前时间
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        long dateDiff = HRDateTimeUtils.dateDiff(sendTime, now);
        long validTime = InviteUpdateService.getValidityTime(7) - dateDiff / 1000;
        return validTime;
    }

    /**
     * 清空缓存
     *
     * @param view
     */
    public static void removePageCache(IFormView view, String cacheKey) {
        IPageCache pageCache = view.getPageCache();
        // Removes both the entity-suffixed key and the bare key, covering either way a snapshot
        // may have been stored.
        pageCache.remove(cacheKey + view.getEntityId());
        pageCache.remove(cacheKey);
    }

    /**
     * 自我评价编辑面板按钮事件
     *
     * @param view
     * @param editable 是否可编辑
     */
    public static void editSelfButtonClick(IFormView view, Boolean editable) {
        // true enables the field and swaps the edit button for cancel and save; FALSE reverses it.
        view.setEnable(editable, "selfevaluation");
        view.setVisible(!editable, "bar_selfedit");
        view.setVisible(editable, "bar_selfcancel", "bar_selfsave");
    }

    /**
     * 编辑基本信息按钮事件
     *
     * @param view
     * @param enable 是否可编辑
     */
    public static void editPreInfoButtonClick(IFormView view, Boolean enable) {
        // The same toggle applied to every basic-info field in KEY_PREINFO_FIELDS.
        view.setEnable(enable, KEY_PREINFO_FIELDS);
        view.setVisible(!enable, "bar_peredit");
        view.setVisible(enable, "bar_percancel", "bar_persave");
    }

    /**
     * 编辑求职意向按钮事件
     *
     * @param view
     * @param enable 是否可编辑
     */
    public static void editJobIntentionInfoButtonClick(IFormView view, Boolean enable) {
        // The same toggle applied to the job-intention fields.
        view.setEnable(enable, KEY_JOBINTENTIONINFO_FIELDS);
        view.setVisible(!enable, "bar_jobintentionedit");
        view.setVisible(enable, "bar_jobintentioncancel", "bar_jobintentionsave");
    }

    /**
     * 经历类型发生更新操作时，把最新的信息更新到简历主表上
     *
     * @param expSorts
     * @param rsmDy
     * @param entityName
     */
    public static void setParentModelData(List<DynamicObject> expSorts, DynamicObject rsmDy, String entityName) {
        // Only education and work experience update the main resume; other entity names fall
        // through to the empty default.
        switch (entityName) {
            case "tsirm_srrsmeduexp":
                setHighestEduInfo(expSorts, rsmDy);
                break;
            case "tsirm_srrsmworkexp":
                setRecentWorkInfo(expSorts, rsmDy);
                break;
            default:
        }
    }

    /**
     * 设置当前最新工作经历
     *
     * @param expSorts
     * @param rsmDy
     */
    private static void setRecentWorkInfo(List<DynamicObject> expSorts, DynamicObject rsmDy) {
        // Picks the first entry flagged isrecwork; with none flagged, null is passed on to
        // ResumeExpSortHelper.
        DynamicObject workExpDy = null;
        for (int i = 0; i < expSorts.size(); i++) {
            if (expSorts.get(i).getBoolean("isrecwork")) {
                workExpDy = expSorts.get(i);
                break;
            }
        }
        ResumeExpSortHelper.setRecentWorkInfo(workExpDy,rsmDy);
    }
    /**
     * 设置最高学历信息
     *
     * @param expSorts
     * @param rsmDy
     */
    private static void setHighestEduInfo(List<DynamicObject> expSorts, DynamicObject rsmDy) {
        // Picks the first entry flagged ishighestedu; with none flagged, null is passed on to
        // ResumeExpSortHelper.
        DynamicObject eduExp = null;
        for (int i = 0; i < expSorts.size(); i++) {
            if (expSorts.get(i).getBoolean("ishighestedu")) {
                eduExp = expSorts.get(i);
                break;
            }
        }
        ResumeExpSortHelper.setHighestEduInfo(eduExp,rsmDy);
    }

    /**
     * 取消基本信息任务操作
     *
     * @param view
     */
    public static void resetPreInfo(IFormView view) {
        DynamicObject newDy = view.getModel().getDataEntity();
        // Restores from the panel_perinfo snapshot; the set given to copyObj names the
        // job-intention fields and selfevaluation, which belong to other panels. Without a
        // snapshot nothing changes and the panel stays editable.
        DynamicObject oldDy = getCacheDataModel(view.getPageCache(), "panel_perinfo",newDy.getDynamicObjectType());
        if(null != oldDy){
            Set<String> jobIntentionSet = new HashSet<>(Arrays.asList(KEY_JOBINTENTIONINFO_FIELDS));
            jobIntentionSet.add("selfevaluation");
            ResumeUtilsHelper.copyObj(oldDy,newDy,jobIntentionSet);
            Object nativePlace = oldDy.get("nativeplace");
            Object rgstprmtrsd = oldDy.get("rgstprmtrsd");
            // Both values are written back as strings; a null stays null through the
            // Objects.toString default.
            newDy.set("nativeplace",Objects.toString(nativePlace,null));
            newDy.set("rgstprmtrsd",Objects.toString(rgstprmtrsd,null));
            view.updateView("panel_perinfo");
            // The head page is refreshed as well, then the panel is locked and its snapshot
            // dropped.
            refreshHeadPage(view);

            editPreInfoButtonClick(view,Boolean.FALSE);
            removePageCache(view, "panel_perinfo");
        }
    }

    /**
     * 重置求职意向字段
     *
     * @param view
     */
    public static void resetJobIntentionInfo(IFormView view) {
        DynamicObject newDy = view.getModel().getDataEntity();
        DynamicObject oldDy = getCacheDataModel(view.getPageCache(), "panel_jobintention",newDy.getDynamicObjectType());
        if(null != oldDy){
            // Mirrors resetPreInfo: the set names the basic-info fields and selfevaluation, and
            // the job-intention fields come back from the panel_jobintention snapshot; no head
            // refresh or view update happens here.
            Set<String> perInfoSet = new HashSet<>(Arrays.asList(KEY_PREINFO_FIELDS));
            perInfoSet.add("selfevaluation");
            ResumeUtilsHelper.copyObj(oldDy,newDy,perInfoSet);
            editJobIntentionInfoButtonClick(view,Boolean.FALSE);
            removePageCache(view, "panel_jobintention");
        }
    }

    /**
     * 重置自我评价字段
     *
     * @param view
     */
    public static void resetSelfDesc(IFormView view) {
        DynamicObject newDy = view.getModel().getDataEntity();
        DynamicObject oldDy = getCacheDataModel(view.getPageCache(), "panel_selfdesc",newDy.getDynamicObjectType());
        if(null != oldDy){
            // Written through the model's setValue rather than copied onto the entity directly.
            view.getModel().setValue("selfevaluation",oldDy.get("selfevaluation"));
        }
        // Unlike the other two resets, the panel is locked and its cache cleared even when no
        // snapshot exists.
        editSelfButtonClick(view,Boolean.FALSE);
        removePageCache(view, "panel_selfdesc");
    }

    /**
     * 校验简历是否有权限更新
     * 校验逻辑：若updatestatus 为0，则可以更新
     *          若updatestatus 为1，则不可以更新，但可查看
     * @param view
     * @return boolean
     */
    public static boolean checkUpdateStatus(IFormView view) {

        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String token = (String) view.getFormShowParameter().getCustomParam("id");
        String key = InviteUpdateService.getTokenCacheKey(token);
        // Only an explicit updatestatus of "0" allows updating; a missing record or any other
        // value returns false and shows rsmUpdateOnce.
        String cacheStr = (String) cache.get(key);
        boolean checkResult = false;
        if (HRStringUtils.isNotEmpty(cacheStr)){
            JSONObject cacheJson = JSON.parseObject(cacheStr);
            String status = cacheJson.getString("updatestatus");
            if ("0".equals(status)) {
                checkResult = true;
            }
        }
        if(!checkResult){
            view.showTipNotification(SrRsmKDString.rsmUpdateOnce());
        }

        return checkResult;
    }

    /**
     * 检查投递状态
     *
     * @param view
     * @return
     */
    public static boolean checkDeliverStatus(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        // Two gates, using the same parameter parsing as the delivery branch of submitData. First,
        // the candidate delivery query must return true, or notRepeatDeliver is shown. Second, the
        // position must exist with a positionstatus other than "D", or positionClosed is shown.
        long objId = (Long) parameter.getCustomParam("objId");
        long positionId = Long.parseLong((String) parameter.getCustomParam("positionid"));
        if(!StdRsmBusiAppHelper.queryCandidateDeliveryStatus(objId, positionId)){
            view.showTipNotification(SrRsmKDString.notRepeatDeliver());
            return false;
        }
        DynamicObject positionDy = RsmPositionHelper.queryOneById(positionId);
        if (positionDy != null){
            if(!positionDy.getString("positionstatus").equals("D")){
                return true;
            }
        }
        view.showTipNotification(SrRsmKDString.positionClosed());
        return false;
    }
}
