/*
 * Checks an advert's data object for missing required text, an invalid recruit count and bad
 * effective/end dates, collecting quoted field labels into a notice buffer and building warning
 * field tips for the offending fields. validateCommonInput runs the checks in a fixed order (base
 * data only for the advert bill or detail form, then recruit count, then dates), appends the
 * notice text to validResult, and pushes the tips to whichever views are supplied. Results
 * accumulate in validResult across calls on one instance; wrapperNotice turns that buffer into the
 * final message shown to the user.
 */
package kd.tsc.tsirm.business.domain.advert.service.valid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.util.CommonUtils;

import org.apache.commons.collections.CollectionUtils;

public class CommonValidate {
    /**
     * Data object being validated; every check reads it, and subclasses may reach it directly.
     */
    protected DynamicObject dyo;
    /**
     * Grows across successive validateCommonInput calls on the same instance and is never cleared
     * here, so one instance collects the notices for one validation pass.
     */
    protected StringBuilder validResult = new StringBuilder();
    /**
     * Used as the prefix of every resource key in this class.
     */
    private static final String MODULE = CommonValidate.class.getName();

    public CommonValidate(DynamicObject commonDO) {
        this.dyo = commonDO;
    }

    /**
     * 基础信息校验
     */
    public CommonValidate validateCommonInput(IFormView childView, IFormView parentView, boolean baseInfoHasTime) {
        // 1.校验基础信息
        StringBuilder noticeMsg = new StringBuilder();
        List<FieldTip> fieldTipList = new ArrayList<>();
        // 1.1.广告名称

        if (!Objects.isNull(parentView) && "tsirm_advertbill".equals(parentView.getEntityId())
                || !Objects.isNull(childView) && "tsirm_advertdetailex".equals(childView.getEntityId())){
            // Runs when the parent view is the advert bill or the child view is the detail form;
            // && binds tighter than ||, so each null check guards only its own getEntityId call.
            checkBaseData(fieldTipList, noticeMsg);
        }

        // 1.2.数量字段
        checkRangeData(fieldTipList, noticeMsg);


        // 3.生效日期截止日期校验
        checkDateField(fieldTipList, noticeMsg, baseInfoHasTime);

        // Notices are gathered in a local buffer first and only then appended, so validResult also
        // holds text from earlier calls.
        validResult = validResult.append(noticeMsg);

        // 4.校验提示
        showFieldTips(childView, parentView, fieldTipList);

        // Returns this so callers can chain wrapperNotice or getValidResult.
        return this;
    }

    /**
     * 校验生效和截止日期
     * @param baseInfoHasTime true: 表示基础信息有生效日期字段
     */
    private void checkDateField(List<FieldTip> fieldTipList, StringBuilder noticeMsg, boolean baseInfoHasTime) {
        // Forms without effective/end date fields skip the date checks entirely.
        if (!baseInfoHasTime) {
            return;
        } else {
            // A null channel name makes the message come back without a channel prefix.
            String rangeMsg = validRangeTime(dyo, null);
            if (HRStringUtils.isNotEmpty(rangeMsg)) {
                noticeMsg.append("\"").append(ResManager.loadKDString("生效日期", MODULE + "_15", "tsc-tsirm-business", new Object[0])).append("\"").append("、");
                // A success tip on enddate clears any earlier end-date warning before the warning
                // is moved to startdate.
                FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "enddate", null);
                upFieldTip.setSuccess(true);
                fieldTipList.add(upFieldTip);
                fieldTipList.add(getFieldTipByProp("startdate", rangeMsg));
                // Returning here means an inverted range hides the end-date-versus-today check
                // until the range is fixed.
                return;
            }

            String endDateMsg = validEndDate(dyo, null);
            if (HRStringUtils.isNotEmpty(endDateMsg)) {
                // Unlike the other checks, this appends the full message rather than a field
                // label.
                noticeMsg.append("\"").append(endDateMsg).append("\"").append("、");
                FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "enddate", null);
                upFieldTip.setSuccess(true);
                fieldTipList.add(upFieldTip);
                fieldTipList.add(getFieldTipByProp("enddate", endDateMsg));
            }
        }
    }

    /**
     * 校验范围数据
     */
    private void checkRangeData(List<FieldTip> fieldTipList, StringBuilder noticeMsg) {
        String recNumMsg = validateRecNum(dyo);
        if (HRStringUtils.isNotEmpty(recNumMsg)){
            noticeMsg.append("\"").append(recNumMsg).append("\"").append("、");
            // The tip shows the positive-integer prompt, while the notice gets the recruit-count
            // label that validateRecNum returned.
            fieldTipList.add(getFieldTipByProp("recruitnum", getValue0()));
        }


    }

    /**
     * 校验基础数据
     */
    private void checkBaseData(List<FieldTip> fieldTipList, StringBuilder noticeMsg) {
        // 确保广告名称  工作职责  任职要求不为空
        if (HRObjectUtils.isEmpty(dyo.getLocaleString("name"))) {
            // Each missing field adds its quoted label followed by a list separator to the notice
            // and a warning tip on that field.
            String msg = ResManager.loadKDString("广告名称", MODULE + "_1", "tsc-tsirm-business", new Object[0]);
            noticeMsg.append("\"").append(msg).append("\"").append("、");
            fieldTipList.add(getFieldTipByProp("name"));
        }
        // Job duties and requirements are read with plain get, while the name is read as a locale
        // string.
        if (HRObjectUtils.isEmpty(dyo.get("posrespon"))) {
            String msg = ResManager.loadKDString("工作职责", MODULE + "_5", "tsc-tsirm-business", new Object[0]);
            noticeMsg.append("\"").append(msg).append("\"").append("、");
            fieldTipList.add(getFieldTipByProp("posrespon"));
        }
        if (HRObjectUtils.isEmpty(dyo.get("posqual"))) {
            String msg = ResManager.loadKDString("任职要求", MODULE + "_6", "tsc-tsirm-business", new Object[0]);
            noticeMsg.append("\"").append(msg).append("\"").append("、");
            fieldTipList.add(getFieldTipByProp("posqual"));
        }
    }

    protected String validEndDate(final DynamicObject dynObj, String channelName) {
        final Date end = dynObj.getDate("enddate");
        // A null end date passes; otherwise the date fails when CommonUtils.dateAfter reports the
        // start of the current day as after it.
        if (null != end && CommonUtils.dateAfter(CommonUtils.getBeginDate(new Date()), end)) {
            String msg = ResManager.loadKDString("截止日期需晚于当前日期", MODULE + "_14", "tsc-tsirm-business", new Object[0]);
            if (HRStringUtils.isNotEmpty(channelName)) {
                // With a channel name, the result reads as the channel name, a colon and then the
                // message.
                msg = channelName + ":" + msg;
            }
            return msg;
        }
        return null;
    }

    protected String validRangeTime(final DynamicObject dynObj, String channelName) {
        final Date start = dynObj.getDate("startdate");
        final Date end = dynObj.getDate("enddate");
        // Both dates must be set; a missing date on either side means no message.
        if (start != null && null != end && CommonUtils.dateAfter(start, end)) {
            String msg = ResManager.loadKDString("生效日期需早于截止日期", MODULE + "_14", "tsc-tsirm-business", new Object[0]);
            if (HRStringUtils.isNotEmpty(channelName)) {
                msg = channelName + ":" + msg;
            }
            return msg;
        }
        return null;
    }

    protected void showFieldTips(IFormView childView, IFormView parentView, List<FieldTip> fieldTipList) {
        // With both views, nothing is sent for an empty list; sendFormAction then forwards the
        // child view's pending actions through the parent.
        if (childView != null && parentView != null) {
            if (CollectionUtils.isNotEmpty(fieldTipList)) {
                childView.showFieldTips(fieldTipList);
                parentView.sendFormAction(childView);
            }
        } else if (childView != null && parentView == null) {
            // With a single view, the list is passed even when empty.
            childView.showFieldTips(fieldTipList);
        } else if (childView == null && null != parentView) {
            parentView.showFieldTips(fieldTipList);
        }
    }
    /**
     * 如果不限人数，填写不限。 如果填写人数，不能为0
     */
    public static String validateRecNum(DynamicObject dyo) {
        boolean isRecnumLimit = dyo.getBoolean("isrecnumlimit");
        int recruitNum = dyo.getInt("recruitnum");
        // A count of zero is rejected only when the unlimited flag is off; with the flag on, any
        // count passes.
        if ( (!isRecnumLimit && recruitNum == 0)) {
            String msg = ResManager.loadKDString("招聘人数", MODULE + "_7", "tsc-tsirm-business", new Object[0]);

            return msg;
        }
        return null;
    }

    /**
     * 相关校验
     */
    public CommonValidate validateCommonInput(IFormView formView) {
        // With no parent view, base data is checked only if this view is the detail form, and date
        // checks always run.
        return validateCommonInput(formView, null, true);
    }

    /**
     * 组装提示语
     */
    public StringBuilder wrapperNotice() {
        // Each call prepends the prompt again, so calling it twice on a non-empty buffer doubles
        // the prefix.
        if (validResult.length() > 0) {
            String msg = ResManager.loadKDString("请按要求填写 ", MODULE + "_11", "tsc-tsirm-business", new Object[0]);
            this.validResult = new StringBuilder(msg).append(this.validResult);
        }
        return this.validResult;
    }


    public StringBuilder getValidResult() {
        return this.validResult;
    }

    protected FieldTip getFieldTipByProp(String propName) {
        // Default tip text is the value-cannot-be-empty prompt.
        return getFieldTipByProp(propName, CommonValidate.getValueNull());
    }

    protected FieldTip getFieldTipByProp(String propName, String msg) {
        FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propName, msg);
        DeleteRule deleteRule = new DeleteRule();
        // The isChange delete rule on the same field lets the warning be dropped once the user
        // edits that field.
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList(propName));
        tip.setDeleteRule(deleteRule);
        return tip;
    }

    /**
     * Also used by FieldValidHelper for its number warnings.
     */
    public static String getValue0() {
        return ResManager.loadKDString("请填写正整数", MODULE + "_0", "tsc-tsirm-business", new Object[0]);
    }

    public static String getValueNull() {
        return ResManager.loadKDString("值不能为空", MODULE + "_NULL", "tsc-tsirm-business", new Object[0]);
    }
}
