/*
 * Builds form-show parameters for opening pages around a standard resume, and shows them. Targets
 * include the operation record list, the merge-candidate dialog, sub-pages of the resume detail
 * view, a non-modal save page and the recycle-bin detail tab. Several methods copy custom params
 * ("id", "datastatus", "isSimpleStdRsm", "sourcevid") from the calling view's show parameter into
 * the child page, so the caller must have been opened with them. loadRightDownPage passes to
 * loadPage only for blacklisted full resumes, and loadPage records each child page id in the
 * caller's page cache.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 简历打开表单帮助类
 **/
public class ResumeFormHelper {
    /**
     * Private constructor: every member is static, so no instance is needed.
     */
    private ResumeFormHelper() {
    }


    /**
     * 打开操作记录表
     *
     * @param view
     * @param stdRsmId
     */
    public static void showResumeORForm(IFormView view, Long stdRsmId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbs_oprecord_list");
        showParameter.getOpenStyle().setTargetKey("tabpageapor");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("entitytype", "tsirm_stdrsm");
        // The resume id is passed as text; a null id becomes the string "null".
        showParameter.setCustomParam("bizobj", String.valueOf(stdRsmId));
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
    }

    /**
     * Opens a modal dialog holding both ids; the callback fires when the dialog closes.
     */
    public static void showMergeCandidate(IFormView view, Object curId, Object susId, CloseCallBack callBack) {
        FormShowParameter mergerPerson = new FormShowParameter();
        mergerPerson.setFormId("tsirm_mergercandidates");
        mergerPerson.getOpenStyle().setShowType(ShowType.Modal);
        mergerPerson.setCloseCallBack(callBack);

        Map<String, Object> params = new HashMap<>(16);
        params.put("curId", curId);
        params.put("susId", susId);

        mergerPerson.setCustomParams(params);
        view.showForm(mergerPerson);
    }


    /**
     * 加载标准简历分页面信息
     *
     * @param formId
     * @param targetKey
     */
    public static void loadPage(IFormView view, String formId, String targetKey) {
        FormShowParameter childPageParameter = new FormShowParameter();
        childPageParameter.setFormId(formId);
        childPageParameter.getOpenStyle().setTargetKey(targetKey);
        childPageParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //获取标准简历id
        long stdRsmId = (long) view.getFormShowParameter().getCustomParam("id");
        // The cast above unboxes the caller's "id" param, so it must be a non-null Long; a missing
        // value throws NullPointerException. The label page is keyed by the resume's sourcevid
        // rather than the standard resume id.
        if (StringUtils.equals("tsrbd_label_show", formId)) {
            DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
            Long sourceVid = stdRsmDy.getLong("sourcevid");
            childPageParameter.setCustomParam("id", sourceVid);
            childPageParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.IN_STDRSM.getId()));
            childPageParameter.setCustomParam("isshowbutton", Boolean.TRUE);
            childPageParameter.setCustomParam("pagetype", "detail");
        } else {
            childPageParameter.setCustomParam("id", stdRsmId);
        }
        //是否为逻辑删除简版标准简历
        String isSimpleStdRsm = (String) view.getFormShowParameter().getCustomParam("isSimpleStdRsm");
        //简历详情页面不设置setSendToClient，非简历详情页面需要setSendToClient
        if(!StringUtils.equals("tsirm_stdrsm_detail",formId)){
            childPageParameter.setSendToClient(Boolean.TRUE);
        }
        String dataStatus = (String) view.getFormShowParameter().getCustomParam("datastatus");
        // Applies to simple resumes (flag present) and to blacklisted ones. Here the detail page
        // also gets vid = sourcevid, and the label page's buttons are hidden, overriding the TRUE
        // set earlier.
        if (null != isSimpleStdRsm || StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus)) {
            if (StringUtils.equals("tsirm_stdrsm_detail", formId)) {
                DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
                long vid = stdRsmDy.getLong("sourcevid");
                childPageParameter.setCustomParam("vid", vid);
            }
            if (StringUtils.equals("tsrbd_label_show", formId)) {
                childPageParameter.setCustomParam("isshowbutton", Boolean.FALSE);
            }
            if (null != isSimpleStdRsm) {
                // The flag must be numeric text, e.g. "1" becomes 1; other text throws
                // NumberFormatException.
                childPageParameter.setCustomParam("isSimpleStdRsm", Integer.valueOf(isSimpleStdRsm));
            }
        }
        // Passed through as is, even when null.
        childPageParameter.setCustomParam("datastatus", view.getFormShowParameter().getCustomParam("datastatus"));

        if (StringUtils.equals("tsirm_head_template", formId)) {
            childPageParameter.setCustomParam("page_type", "2");
        }
        // Same unboxing rule as "id": "sourcevid" must be a non-null Long.
        long sourceId = (long) view.getFormShowParameter().getCustomParam("sourcevid");
        childPageParameter.setCustomParam("sourcevid", sourceId);
        // After showing, the child page id is cached under formId + "pageid", e.g.
        // "tsirm_blacklist_infopageid", so later code can find that page.
        view.showForm(childPageParameter);
        //缓存打开的表单pageId
        view.getPageCache().put(formId + "pageid", childPageParameter.getPageId());
    }

    /**
     * 加载简历详情右下角列表
     * @param view
     */
    public static void loadRightDownPage(IFormView view){
        FormShowParameter parameter = view.getFormShowParameter();
        String dataStatus = (String)parameter.getCustomParam("datastatus");
        String isSimpleStdRsm = (String) view.getFormShowParameter()
                .getCustomParam("isSimpleStdRsm");
        // Only a full resume with blacklist status gets the blacklist info panel; a null
        // dataStatus simply does not match.
        if(ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && isSimpleStdRsm == null){
            ResumeFormHelper.loadPage(view, "tsirm_blacklist_info", "flexpanerightdown");
        }
    }


    /**
     * 打开简单保存非模态页面
     *
     * @param view
     */
    public static void openSaveModalPage(IFormPlugin plugin, IFormView view, String formId, Object primaryKey) {

        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(formId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.NonModal);
        // Reads whatever the caller stored under "stdRsmId" in the page cache; null if nothing was
        // stored.
        Object stdRsmId = view.getPageCache().get("stdRsmId");
        baseShowParameter.setCustomParam("id", stdRsmId);
        // The primary key is set only when given; otherwise the form opens with no record key.
        if (Objects.nonNull(primaryKey)) {
            baseShowParameter.setPkId(primaryKey);
        }
        // The action id is the form id, so the plugin's close handler can tell which page closed.
        baseShowParameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(baseShowParameter);
    }

    /**
     * 回收站打开表单方法
     *
     * @param view
     * @param primaryKeyValue
     */
    public static void openShowRecycleFrom(IFormView view, Long primaryKeyValue) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_stdrsm_detail");
        // Both "id" and "vid" carry the deleted resume's sourcevid, and "type" marks it as opened
        // from the recycle bin.
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(primaryKeyValue);
        showParameter.setCustomParam("id", rsmDy.getLong("sourcevid"));
        showParameter.setCustomParam("vid", rsmDy.getLong("sourcevid"));
        showParameter.setCustomParam("type", "delete");
        // The localized template has one %s, filled with the candidate's full name; Locale.ROOT
        // keeps formatting independent of the user locale.
        String caption = ResManager.loadKDString("标准简历-%s", "RecycleListPlugin_0", "tsc-tsirm-formplugin");
        DynamicObject dy = StdRsmServiceHelper.getStdRsmDy(primaryKeyValue);
        showParameter.setCaption(String.format(Locale.ROOT, caption, dy.getString("fullname")));
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);

        view.showForm(showParameter);
    }

    /**
     * 构建在容器内打开的表单参数
     *
     * @param customMap
     * @param formId
     * @param targetKey
     */
    public static FormShowParameter openFormInContainer(Map<String, Object> customMap, String formId, String targetKey) {
        // Only builds the parameter; the caller must pass it to showForm itself.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(targetKey);
        showParameter.setCustomParams(customMap);
        return showParameter;
    }


}
