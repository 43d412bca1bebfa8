/*
 * Copies summary fields from a resume edit sub-form into its parent form when that parent is the
 * tsirm_previewresume preview; with any other parent, every method returns without acting. The
 * basic-info method copies name, gender, age and working years, and skips values that are empty or
 * zero. The education and work methods read cached experience rows from the sub-form's page cache
 * and sort them. They take the first row as the highest education or the most recent job, write it
 * into the sub-form's resume entity and copy the result to the parent. After each change they call
 * sendFormAction on the parent so the preview refreshes, and an empty cache clears the related
 * parent fields.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;

public class PreRsmService {
    private PreRsmService() {
        // Throws so that the class cannot be instantiated even through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static void refreshPreViewOfBasic(IFormView view, IDataModel model) {
        IFormView parentView = view.getParentView();
        boolean preView = parentView.getEntityId().equals("tsirm_previewresume");
        if (preView) {
            IDataModel parentModel = parentView.getModel();
            DynamicObject rsmDy = model.getDataEntity();
            String fullName = rsmDy.getString("fullname");
            // Empty values leave the parent field unchanged rather than clearing it.
            if (HRStringUtils.isNotEmpty(fullName)) {
                parentModel.setValue("fullname", fullName);
            }
            String gender = rsmDy.getString("gender");
            if (HRStringUtils.isNotEmpty(gender)) {
                //预览页面的性别字段类型是combo
                ComboProp comboProp = (ComboProp) parentModel.getProperty("genderlist");
                //性别
                gender = comboProp.getItemByName(gender);
                // The raw gender value is converted through the parent's genderlist combo property
                // with getItemByName before it is stored in gender.
                parentModel.setValue("gender", gender);
            }
            String age = String.valueOf(rsmDy.get("age"));
            // An age of 0 is skipped; an age such as 28 is inserted into the regAgeYear pattern,
            // which is formatted with Locale.ROOT.
            if (HRStringUtils.isNotEmpty(age) && !"0".equals(age)) {
                //设置年龄
                age = String.format(Locale.ROOT, SrRsmKDString.regAgeYear(), age);
                parentModel.setValue("age", age);
            }
            // A null workingyears becomes "0", which keeps the BigDecimal parse from failing and
            // makes the comparison below skip it.
            String workingYears = Objects.toString(rsmDy.get("workingyears"), "0");
            BigDecimal bigDecimal = new BigDecimal(workingYears);
            if (bigDecimal.compareTo(BigDecimal.ZERO) > 0) {
                // intValue truncates the fraction, so 3.7 is shown as 3 years and 0.5 passes the
                // greater-than-zero check but is passed on as 0.
                int workingYearsInt = bigDecimal.intValue();
                workingYears = String.format(Locale.ROOT, SrRsmKDString.regWorkYearMonth(), ResumeAnalysisHelper.getWorkYearShow(workingYearsInt));
                parentModel.setValue("workingyears", workingYears);
            }
        }
    }

    public static void refreshPreViewOfEdu(IFormView view, IDataModel model) {
        DynamicObject rsmDy = model.getDataEntity();
        IFormView parentView = view.getParentView();
        boolean preView = parentView.getEntityId().equals("tsirm_previewresume");
        if (preView) {
            IDataModel parentModel = parentView.getModel();
            // Education rows come serialized from the page cache under tsirm_srrsmeduexp, so they
            // reflect the sub-form's unsaved edits; an empty list clears the three parent fields
            // and still refreshes the parent.
            List<DynamicObject> cacheEduExps = ResumeUtilsHelper.deserializeDynamicObject(view.getPageCache(), "tsirm_srrsmeduexp");
            if (cacheEduExps.isEmpty()) {
                parentModel.setValue("schoolname", null);
                parentModel.setValue("education", null);
                parentModel.setValue("specialtyname", null);
                view.sendFormAction(view.getParentView());
                return;
            }

            // setHighestEduInfo writes the first sorted row into the sub-form's own resume entity,
            // and the values are then read back from that entity for the parent.
            List<DynamicObject> sortEduList = ResumeExpSortHelper.sortRsmEduExp(cacheEduExps);
            ResumeExpSortHelper.setHighestEduInfo(sortEduList.get(0), rsmDy);
            DynamicObject highestEduSchool = rsmDy.getDynamicObject("highesteduschool");
            // A missing school or education leaves the previous parent value in place.
            if (highestEduSchool != null) {
                parentModel.setValue("schoolname", highestEduSchool.getString("name"));
            }

            DynamicObject highestEduCation = rsmDy.getDynamicObject("highesteducation");
            if (highestEduCation != null) {
                parentModel.setValue("education", highestEduCation.getString("name"));
            }
            String specialtyName = rsmDy.getString("highestspecialty");
            if (HRStringUtils.isNotEmpty(specialtyName)) {
                parentModel.setValue("specialtyname", specialtyName);
            }
            // Sends the parent's model changes to its client view.
            view.sendFormAction(view.getParentView());

        }
    }

    public static void refreshPreViewOfWork(IFormView view, IDataModel model) {
        IFormView parentView = view.getParentView();
        boolean preView = parentView.getEntityId().equals("tsirm_previewresume");
        if (preView) {
            IDataModel parentModel = parentView.getModel();
            DynamicObject rsmDy = model.getDataEntity();
            // Work rows come from the page cache under tsirm_srrsmworkexp; an empty list clears
            // the company and position fields on the parent and still refreshes it.
            List<DynamicObject> cacheWorkExps = ResumeUtilsHelper.deserializeDynamicObject(view.getPageCache(), "tsirm_srrsmworkexp");
            if (cacheWorkExps.isEmpty()) {
                parentModel.setValue("companyname", null);
                parentModel.setValue("positionname", null);
                view.sendFormAction(view.getParentView());
                return;
            }

            List<DynamicObject> sortWorkList = ResumeExpSortHelper.sortRsmWorkExp(cacheWorkExps);
            // The first row after sorting is treated as the most recent job and written into
            // recentcompany and recentposition on the sub-form's entity.
            ResumeExpSortHelper.setRecentWorkInfo(sortWorkList.get(0), rsmDy);
            String companyName = rsmDy.getString("recentcompany");
            if (HRStringUtils.isNotEmpty(companyName)) {
                parentModel.setValue("companyname", companyName);
            }

            String position = rsmDy.getString("recentposition");
            if (HRStringUtils.isNotEmpty(position)) {
                parentModel.setValue("positionname", position);
            }
            view.sendFormAction(view.getParentView());
        }
    }
}
