/*
 * Fills the resume preview header from the page's custom parameters instead of from a stored
 * record. getHideItemList keeps the photo area shown and hides a fixed set of panels and labels.
 * initData copies name, number, gender, work years, education, position, contact and channel into
 * the model and picks the photo URL. No click keys are registered, and click and savePhoto do
 * nothing, so the header is read-only.
 */
package kd.tsc.tsirm.business.domain.stdrsm.detail;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 简历预览页 顶部信息
 */
public class PreviewResumeHeaderService extends AbstractHeaderService {

    private static final long serialVersionUID = -7969141666784561627L;

    @Override
    public List<String> getHideItemList(IFormView view) {
        setPhotoHide(view, false);
        return Lists.newArrayList(new String[]{"filestatus","flexpanelap14","flexpanelap73","flexpanelap7",
        "flexpanelap71", "flexpanelap711", "blacklisticon", "blacklisticon","labelap6","flexpanelap5", "applyposition","labelap3","flexpanelap7111","flexpanelap2",
                "flexpanelap27"});
    }

    @Override
    public List<String> getClickListeners() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getItemClickListeners() {
        return Collections.emptyList();
    }

    @Override
    public void initData(IFormView view) {
        Map<String, Object> requestData = view.getFormShowParameter().getCustomParams();
        IDataModel model = view.getModel();
        model.setValue("fullname", requestData.get("fullname"));
        model.setValue("number", requestData.get("number"));
        model.setValue("gender", requestData.get("gender"));
        // The value is turned into text with toString, so any parameter type is accepted. A
        // missing or empty value leaves workexp unset, and text that BigDecimal cannot parse
        // throws NumberFormatException.
        String workYears = requestData.get("workingyears") == null ? null : requestData.get("workingyears").toString();
        if(HRStringUtils.isNotEmpty(workYears)){
            BigDecimal bigDecimal = new BigDecimal(workYears);
            // intValue drops the fraction, so "3.7" becomes 3 before getWorkYearShow turns it into
            // display text.
            int workingYearsInt = bigDecimal.intValue();
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingYearsInt);
            model.setValue("workexp", workYearShow);
        }


        model.setValue("highestedu", requestData.get("education"));
        model.setValue("recentposition", requestData.get("positionname"));
        model.setValue("phone", requestData.get("phone"));
        model.setValue("email", requestData.get("email"));
        Object obj = requestData.get("position");
        if (null != obj) {
            model.setValue("applyposition", obj.toString());
        }
        model.setValue( "dlychannel", requestData.get("recruchnlnm"));
        // The apply time is the moment the page opens, not a value taken from the parameters.
        model.setValue("applytime", HRDateTimeUtils.format(new Date()));
        Object url = requestData.get("photo");
        Image photo = view.getControl("photo");
        // A null or empty photo parameter falls back to the bundled default avatar; otherwise the
        // stored path is expanded to a full URL.
        if (ObjectUtils.isNotEmpty(url)) {
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(url.toString()));
        } else {
            photo.setUrl("/images/pc/emotion/default_person_82_82.png");
        }
    }

    @Override
    public void click(IFormView view, String key) {

    }

    @Override
    public void savePhoto(Object objId, String url) {

    }
}
