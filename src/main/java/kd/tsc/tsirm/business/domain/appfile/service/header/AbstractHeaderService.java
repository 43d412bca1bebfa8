/*
 * Fills and controls the header of an application-file form. It loads a resume record to write the
 * delivery channel and a formatted apply time into the model. It shows or hides panels for
 * suspected duplicates and blacklist status, sets the photo and whether it can be edited, and
 * opens the suspected-duplicate or blacklist detail pages. Subclasses call these protected helpers
 * with a view or model and a standard resume ID. The two static lookups can also be used on their
 * own, and they read records again on every call.
 */
package kd.tsc.tsirm.business.domain.appfile.service.header;

import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractHeaderService implements HeaderService {


    private static final long serialVersionUID = -6433393034342892431L;
    protected final Log logger = LogFactory.getLog(AbstractHeaderService.class);

    /**
     * Pattern for the apply time; setDeliveryInfo appends the UTC marker and an offset ID after
     * it.
     */
    protected String DATA_FORMAT = "yyyy-MM-dd HH:mm";
    protected String UTC = " UTC";
    protected String APPLY_TIME = "delivery.applytime";

    protected void setDeliveryInfo(IDataModel model, Object rsmId){
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm");
        DynamicObject rsm = helper.loadSingle(rsmId);
        //投递渠道
        model.setValue("dlychannel", rsm.getString("delivery.recruchnlnm.name"));
        //当前日历
        Calendar ca = Calendar.getInstance();
        //获取时区
        TimeZone tz = ca.getTimeZone();
        //获取当前标准偏移量标识
        String zoneId = tz.toZoneId().getRules().getStandardOffset(Instant.now()).getId();
        //投递时间
        String applyTime = HRDateTimeUtils.format(rsm.getDate(APPLY_TIME), DATA_FORMAT);
        // The stored text is the formatted time, then " UTC", then the standard offset ID, for
        // example "+08:00" (a zero offset has the ID "Z"). getStandardOffset leaves out any
        // daylight-saving shift, so the suffix stays the same all year.
        model.setValue("applytime", applyTime + UTC + zoneId);
    }

    protected void setStdRsmInfo(IFormView view, Long stdRsmId){
         /*疑似展示*/
        Label label = view.getControl("labelap");
        // Collects the similar resumes recorded with duplicate type "1" for this standard resume.
        Set<Long> set = getSimilarByStdRsmId(stdRsmId);
        if(set.isEmpty()){
            // No matches hides the whole suspected-duplicate panel, and the label is left
            // unchanged.
            view.setVisible(false,new String[] {"flexpanelap7"});
        }else {
            // A single match shows "疑似 " with no number, while three matches show "疑似 3".
            String num = set.size() == 1 ? "": String.valueOf(set.size());
            label.setText("疑似 "+num);
        }

        /*黑名单问题*/
        DynamicObject stdRsm = getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        // The status is read from the main-version record, so a historical version shows its main
        // version's blacklist state.
        String dataStatus = stdRsm.getString("datastatus");
        // Every status other than blacklist hides both the blacklist panel and its icon.
        if (!ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
            view.setVisible(false, new String[]{"flexpanelap71", "blacklisticon"});
        }
    }

    /**
     * 根据标准简历ID获取其主版本(mid)对应的标准简历实体
     *
     *
     * @param entryNumber   实体标识(未使用)
     * @param stdRsmId      标准简历ID
     * @return DynamicObject    标准简历实体
     */
    public static DynamicObject getStdRsmByMid(String entryNumber, Long stdRsmId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        // 标准简历ID对应的简历实体
        DynamicObject rsm = helper.loadSingle(stdRsmId);
        // When id differs from mid, the loaded record is a non-main version, so the record whose
        // id equals that mid is loaded in its place. A record that is its own main version is
        // returned as loaded.
        if(rsm.getLong("id") != rsm.getLong("mid")) {
            QFilter filter = new QFilter("id", "=", rsm.getLong("mid"));
            rsm = helper.loadDynamicObject(filter);
        }
        return rsm;
    }

    public static Set<Long> getSimilarByStdRsmId(Long stdRsmId){
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId)
                .and(new QFilter("duplicatetype", "=", "1"));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar");
        DynamicObject[] dys = helper.query("stdrsm,similarrsm,stdrsmhis,duplicatetype", new QFilter[] {filter});
        // Collecting into a set counts each similar resume once, so the label number is the count
        // of distinct IDs.
        return Arrays.stream(dys).map(dy -> dy.getLong("similarrsm")).collect(Collectors.toSet());
    }

    protected void openSuspectedPage(IFormView view, Long stdRsmId){
        FormShowParameter formShowParameter = new FormShowParameter();
        // The page ID is the current page ID with the form ID appended.
        formShowParameter.setPageId(view.getPageId() + "tsirm_suspected");
        formShowParameter.setFormId("tsirm_suspected");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The suspected page receives the standard resume ID under the key "id".
        formShowParameter.setCustomParam("id", stdRsmId);
        view.showForm(formShowParameter);
    }

    protected void openBlacklistInfoPage(IFormView view, Long stdRsmId){
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_blacklistdetail");
        fsp.setCaption(ResManager.loadKDString("黑名单详情","HeadInfoPlugin_2",
                "tsc-tsirm-formplugin",new Object[0]));
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        // The blacklist detail page reads the standard resume ID under the key "stdrsm.id".
        fsp.setCustomParam("stdrsm.id",stdRsmId);
        view.showForm(fsp);
    }

    protected void setPhoto(IFormView view, String photoUrl){
        Image photo = view.getControl("photo");
        // A null or empty URL falls back to the bundled default person image.
        if (ObjectUtils.isNotEmpty(photoUrl)) {
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
        } else {
            photo.setUrl("/images/pc/emotion/default_person_82_82.png");
        }
        /**
         * 应聘处理-照片是否允许点击
         */
        IFormView parentView = view.getParentView();
        // With no parent view, the photo's enabled state is left as it was.
        if (null != parentView) {
            String formId = parentView.getFormShowParameter().getFormId();
            if (StringUtils.equals(formId, "tsirm_appfile_view") || StringUtils.equals(formId,"tsirm_appfile_viewm")) {
                // The application-file key comes from this view's own "id" parameter, not from the
                // parent's.
                Object pkId = view.getFormShowParameter().getCustomParam("id");
                HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile");
                DynamicObject appFile = appFileHelper.queryOne(pkId);
                String appFileStatus = appFile.getString("filestatus");
                //档案状态为A或D时可以修改照片
                if (StringUtils.equals("A", appFileStatus) || StringUtils.equals("D", appFileStatus)) {
                    view.setEnable(true, new String[]{"photo"});
                } else {
                    view.setEnable(false, new String[]{"photo"});
                }
            } else {
                // Under any other parent form, the photo is disabled and the surrounding panel is
                // marked not clickable through its metadata.
                view.setEnable(false, new String[]{"photo"});
                Map<String, Object> ctrlMap = ImmutableMap.of("clickable", false);
                view.updateControlMetadata("flexpanelap13",ctrlMap);
            }
        }
    }

    protected void setPhotoHide(IFormView view, boolean hide){
        Image resumePic = (Image) view.getControl("photo");
        // Both branches clear the photo tips; only hiding also disables panel flexpanelap3.
        if(hide == true) {
            resumePic.setTips(null);
            view.setEnable(false, new String[] {"flexpanelap3"});
        }
        else {
            resumePic.setTips(null);
        }
    }

}
