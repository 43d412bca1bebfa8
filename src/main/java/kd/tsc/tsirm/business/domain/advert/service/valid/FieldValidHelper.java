/*
 * Shows field-level tips on a single form view, reading values from that view's data model, and
 * builds the summary texts for recruit count, education, work experience and salary. Each
 * validation method first shows a success tip to clear any earlier tip on the field, then shows a
 * warning card whose isChange delete rule names the field or fields that drop it. Range checks
 * share clearRangeTip, which clears tips on both bounds and returns the delete rule for the new
 * warning. The display-text getters read the data entity through getDataEntity(true) and return
 * localized words or numbers.
 */
package kd.tsc.tsirm.business.domain.advert.service.valid;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.common.util.CommonUtils;

public class FieldValidHelper {

    private static final String MODULE = FieldValidHelper.class.getName();

    private IFormView formView;
    private IDataModel dataModel;

    public FieldValidHelper(IFormView formView) {
        this.formView = formView;
        // The model is taken once here, so every method reads the same model's data entity.
        this.dataModel = formView.getModel();
    }

    public void validField(String field) {
        // The success tip is shown unconditionally, clearing a stale warning even when the value
        // is now valid.
        FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, field, null);
        fieldTip.setSuccess(true);
        formView.showFieldTip(fieldTip);
        // Built up front but attached only to the empty-value warning.
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList(field));

        DynamicObject dyo = dataModel.getDataEntity();
        Object fieldValue = dyo.get(field);
        // HRObjectUtils.isEmpty decides what counts as missing for any field type.
        if (HRObjectUtils.isEmpty(fieldValue)) {
            FieldTip newTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, field,
                    CommonValidate.getValueNull());
            newTip.setDeleteRule(deleteRule);
            formView.showFieldTip(newTip);
        }
    }

    public void validFieldNumber(String field){
        DynamicObject dyo = dataModel.getDataEntity();
        Integer fieldValue = dyo.getInt(field);
        // Clearing and warning both happen only for zero or negative values; a positive value
        // shows no tip at all.
        if(fieldValue <= 0){
            FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, field, null);
            fieldTip.setSuccess(true);
            formView.showFieldTip(fieldTip);
            DeleteRule deleteRule = new DeleteRule();
            deleteRule.setAction("isChange");
            deleteRule.setFields(Collections.singletonList(field));
            FieldTip newTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, field,
                    CommonValidate.getValue0());
            newTip.setDeleteRule(deleteRule);
            formView.showFieldTip(newTip);
        }
    }



    /**
     * 范围值校验
     *
     * @param rangeUpField   字段标识-上限
     * @param rangeDownField 字段标识-下限
     * @param propertyName   提示所在字段
     * @param recourseId     资源ID
     * @param description    描述
     */
    public void validRangeField(String rangeUpField, String rangeDownField, String propertyName, String recourseId, String description) {
        DynamicObject positionDynObj = dataModel.getDataEntity();
        long rangeUp = positionDynObj.getLong(rangeUpField);
        long rangeDown = positionDynObj.getLong(rangeDownField);
        // Returns early when the lower-bound value is below the upper-bound value or the upper
        // bound is 0; for example up 5, down 5 warns, up 0, down 9 does not.
        if (rangeDown < rangeUp || rangeUp == 0){
            return;
        }
        // Clears tips on both fields and yields a rule listing both, so editing either bound drops
        // the warning.
        DeleteRule deleteRule = clearRangeTip(rangeUpField, rangeDownField);
        FieldTip salaryRangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName,
                ResManager.loadKDString(description, recourseId, "tsc-tsirm-business", new Object[0]));
        salaryRangeTip.setDeleteRule(deleteRule);
        formView.showFieldTip(salaryRangeTip);

    }


    public boolean validRangeDate(String startField, String endField, boolean tipIsStart, String recourseId, String description) {
        DynamicObject dynObj = dataModel.getDataEntity();
        final Date start = dynObj.getDate(startField);
        final Date end = dynObj.getDate(endField);
        FieldTip rangeTip = null;
        boolean pass = true;
        String targetField;
        // tipIsStart chooses which of the two date fields carries the warning.
        if (tipIsStart) {
            targetField = startField;
        } else {
            targetField = endField;
        }
        // Missing dates pass; only a start CommonUtils.dateAfter places after the end fails.
        if (start != null && end != null && CommonUtils.dateAfter(start, end)) {
            rangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, targetField,
                    ResManager.loadKDString(description, recourseId, "tsc-tsirm-business", new Object[0]));
            pass = false;
        }
        //生效日期截至日期提示
        if (null != rangeTip) {
            // Existing tips are cleared only when a new warning is shown, so a passing check
            // leaves earlier tips in place.
            DeleteRule deleteRule = clearRangeTip(startField, endField);
            rangeTip.setDeleteRule(deleteRule);
            formView.showFieldTip(rangeTip);
        }
        return pass;
    }

    private DeleteRule clearRangeTip(String rangeUpField, String rangeDownField) {
        FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeUpField, null);
        FieldTip downFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeDownField, null);
        upFieldTip.setSuccess(true);
        downFieldTip.setSuccess(true);
        formView.showFieldTip(upFieldTip);
        formView.showFieldTip(downFieldTip);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        // Lists both fields so a change to either bound removes the warning.
        deleteRule.setFields(Arrays.asList(rangeUpField, rangeDownField));
        return deleteRule;
    }

    /**
     * 职位汇总信息-招聘人数
     */
    public String getRecruitNumShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        Boolean isRecnumLimit = dataEntity.getBoolean("isrecnumlimit");
        // With the unlimited flag set, the localized word replaces the number whatever its value.
        if (isRecnumLimit) {
            String msg = ResManager.loadKDString("若干", MODULE + "_0", "tsc-tsirm-business", new Object[0]);
            return msg;
        }
        Integer recruitNum = dataEntity.getInt("recruitnum");
        // Otherwise the raw count is shown, so 0 displays as "0".
        return String.valueOf(recruitNum);
    }


    /**
     * 教育水平
     */
    public String getEducationShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        boolean isEduLimit = dataEntity.getBoolean("isedulimit");
        if (isEduLimit) {
            return ResManager.loadKDString("不限", MODULE + "_1", "tsc-tsirm-business", new Object[0]);
        }
        DynamicObject education = dataEntity.getDynamicObject("education");
        // A missing education reference yields an empty string rather than null.
        return Objects.isNull(education) ? "" : education.getString("name");
    }


    /**
     * 工作经验
     */
    public String getWorkexpShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        Integer workexpDown = dataEntity.getInt("workexpdown");
        Integer workexpUp = dataEntity.getInt("workexpup");
        Boolean isWorkexpLimit = dataEntity.getBoolean("isworkexplimit");
        String result = "";
        // The unlimited flag wins; otherwise exactly one bound must be set, e.g. down 3, up 0
        // gives "3" plus the years-and-above suffix, while both bounds set gives "".
        if (isWorkexpLimit) {
            String msg = ResManager.loadKDString("不限", MODULE + "_2", "tsc-tsirm-business", new Object[0]);
            result = msg;
        } else if (workexpDown > 0 && 0 == workexpUp) {
            String msg = ResManager.loadKDString("年以上", MODULE +"_3", "tsc-tsirm-business", new Object[0]);
            result = workexpDown + msg;
        } else if (workexpUp > 0 && 0 == workexpDown) {
            String msg = ResManager.loadKDString("年以下", MODULE +"_4", "tsc-tsirm-business", new Object[0]);
            result = workexpUp + msg;
        }
        return result;
    }

    /**
     * 期望薪资
     */
    public String getSalaryShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        Long salaryDown = dataEntity.getLong("salarydown");
        Long salaryUp = dataEntity.getLong("salaryup");
        Boolean isSalaryNego = dataEntity.getBoolean("issalarynego");
        String result = "";
        // Negotiable wins; otherwise down 5000, up 0 gives "5000" plus the above suffix, up only
        // gives the below suffix, and both or neither set gives "".
        if (isSalaryNego) {
            String msg = ResManager.loadKDString("面议", MODULE + "_5", "tsc-tsirm-business", new Object[0]);
            result = msg;
        } else if (salaryDown > 0 && 0 == salaryUp) {
            String msg = ResManager.loadKDString("以上", MODULE + "_6", "tsc-tsirm-business", new Object[0]);
            result = salaryDown + msg;
        } else if (0 == salaryDown && salaryUp > 0) {
            String msg = ResManager.loadKDString("以下", MODULE + "_7", "tsc-tsirm-business", new Object[0]);
            result = salaryUp + msg;
        }
        return result;
    }

}
