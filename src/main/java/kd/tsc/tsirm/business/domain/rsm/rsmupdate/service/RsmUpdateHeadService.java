/*
 * Fills the header labels of a child form that shows a candidate's resume summary, taking all
 * values from its parent view's current data entity. Each value is turned into display text and
 * passed to setLabelText, which hides the control when the text is null or empty. Otherwise it
 * shows the control and sets the text if it is a Label, so missing data removes a field rather
 * than leaving a blank one. The photo control gets its image URL and, outside view status, an
 * upload tip. The position name is looked up from the application file only when the parent was
 * opened with objtype rsm.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 简历信息Service
 */
public class RsmUpdateHeadService {

    private RsmUpdateHeadService() {

    }

    /**
     * 设置头部数据
     */
    public static void setHeadData(IFormView view) {
        // Must be called on a view that has a parent; every value comes from the parent's model,
        // not from this view's own model.
        IFormView parentView = view.getParentView();
        IDataModel parentModel = parentView.getModel();
        DynamicObject parentDataEntity = parentModel.getDataEntity();
        // 姓名
        String fullName = parentDataEntity.getString("fullname");
        setLabelText(view, "fullname", fullName);
        // 性别
        String gender = parentDataEntity.getString("gender");
        String genderDesc = ResumeAnalysisHelper.conversionGender(gender);
        setLabelText(view, "gender", genderDesc);
        // 年龄
        int age = parentDataEntity.getInt("age");
        String ageStr = getAgeDesc(age);
        setLabelText(view, "age", ageStr);
        // 民族
        String nationStr = getNationDesc(parentDataEntity);
        setLabelText(view, "nation", nationStr);
        // 国籍
        String natregStr = getNatregDesc(parentDataEntity);
        setLabelText(view, "natreg", natregStr);
        // 手机
        String phone = parentDataEntity.getString("phone");
        if (HRStringUtils.isNotEmpty(phone)) {
            // Phone and email are wrapped in localized format strings only when present, so empty
            // values stay empty and hide their labels.
            phone = String.format(Locale.ROOT, SrRsmKDString.phone(), phone);
        }
        setLabelText(view, "phone", phone);
        // 邮箱
        String email = parentDataEntity.getString("email");
        if (HRStringUtils.isNotEmpty(email)) {
            email = String.format(Locale.ROOT, SrRsmKDString.email(), email);
        }
        setLabelText(view, "email", email);
        // 相片
        showPhoto(view, parentDataEntity);
        showPositionName(parentView, parentDataEntity, view);
        view.sendFormAction(parentView);

        // 工作经验
        String showWorkingYears = parentDataEntity.getString("showworkingyears");
        setLabelText(view, "showworkingyears", showWorkingYears);

        // 最高学历
        DynamicObject highestEducationDy = parentDataEntity.getDynamicObject("highesteducation");
        String highestEducationName = null;
        // Education and job status are reference objects; a null reference leaves the name null,
        // which hides the label.
        if (null != highestEducationDy) {
            highestEducationName = highestEducationDy.getString("name");
        }
        setLabelText(view, "highesteducation", highestEducationName);

        // 最高专业
        String highestSpecialty = parentDataEntity.getString("highestspecialty");
        setLabelText(view, "highestspecialty", highestSpecialty);

        // 近期求职状态
        String jobStatusName = null;
        DynamicObject jobStatusDy = parentDataEntity.getDynamicObject("jobstatus");
        if (null != jobStatusDy) {
            jobStatusName = jobStatusDy.getString("name");
        }
        setLabelText(view, "jobstatus", jobStatusName);
    }

    /**
     * 候选人照片
     */
    private static void showPhoto(IFormView view, DynamicObject parentDataEntity) {
        String imageUtrl = parentDataEntity.getString("photo");
        Image image = (Image) view.getControl("photo");
        // The photo field holds a path that HRImageUrlUtil turns into a full URL; when it is empty
        // the control's URL is not touched.
        if (HRStringUtils.isNotEmpty(imageUtrl)) {
            image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUtrl));
        }
        // The upload tip is added in every status except VIEW, for example in edit or add-new
        // status.
        if (view.getFormShowParameter().getStatusValue() != OperationStatus.VIEW.getValue()) {
            Tips imageTip = new Tips("text", null, new LocaleString(SrRsmKDString.clickUpImage()), false, null);
            imageTip.setShowIcon(false);
            image.addTips(imageTip);
        }
    }

    /**
     * 设置简历对应职位名称
     * @param parentView 父窗口
     * @param parentDataEntity 父窗口当前数据行
     * @param view 当前窗口
     */
    private static void showPositionName(IFormView parentView, DynamicObject parentDataEntity, IFormView view) {
        String objType = (String) parentView.getFormShowParameter().getCustomParam("objtype");
        // Only parents opened with objtype rsm show a position; for any other type both the
        // caption label and the value label are hidden through null text.
        if ("rsm".equals(objType)) {
            long appFileId = parentDataEntity.getLong("appfile");
            DynamicObject appFileDy = RsmAppFileHelper.queryOneById(appFileId);
            String positionName = null;
            // A missing application file leaves positionName null, which hides the label.
            if (appFileDy != null) {
                DynamicObject positionDy = appFileDy.getDynamicObject("position");
                positionName = positionDy.getString("name");
            }
            setLabelText(view, "positionname", positionName);
        } else {
            setLabelText(view, "positionlbl", null);
            setLabelText(view, "positionname", null);
        }
    }

    /**
     * 设置标签的文本信息
     *
     * @param view         更新表单
     * @param controlKey   标签标识
     * @param text         标签文本信息
     */
    private static void setLabelText(IFormView view, String controlKey, String text) {
        // Visibility is set for any control key, but the text is written only when the control is
        // a Label.
        if (HRStringUtils.isEmpty(text)) {
            view.setVisible(false, controlKey);
        } else {
            view.setVisible(true, controlKey);
            Control control = view.getControl(controlKey);
            if (control instanceof Label) {
                ((Label) control).setText(text);
            }
        }
    }

    /**
     * 年龄
     */
    private static String getAgeDesc(int age) {
        // Non-positive ages give empty text and a hidden label: 0 gives "", while 28 gives
        // regAgeYear formatted with 28.
        if (age > 0) {
            return String.format(Locale.ROOT, SrRsmKDString.regAgeYear(),  age);
        } else {
            return "";
        }
    }

    /**
     * 民族
     */
    private static String getNationDesc(DynamicObject parentDataEntity) {
        DynamicObject nationDy = parentDataEntity.getDynamicObject("nation");
        // A missing nation reference gives empty text, which hides the nation label.
        if (null == nationDy) {
            return "";
        }
        return nationDy.getString("name");
    }

    /**
     * 国籍
     */
    private static String getNatregDesc(DynamicObject parentDataEntity) {
        DynamicObject natregDy = parentDataEntity.getDynamicObject("natreg");
        // A missing nationality reference gives empty text, which hides the natreg label.
        if (null == natregDy) {
            return "";
        }
        return natregDy.getString("name");
    }

}
