/*
 * Validates the effective-date range of an internal-recommendation channel record and returns
 * itself so calls can be chained. validateChannelInput collects quoted messages into the inherited
 * validResult and builds field tips for the child and parent views.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.valid.CommonValidate;

/**
 * 内推渠道渠道校验
 *
 */
public class IntrecValidate extends CommonValidate {

    /**
     * 渠道单据
     */
    private DynamicObject channelDO;

    public IntrecValidate(DynamicObject commonDO, DynamicObject channelDO) {
        super(commonDO);
        this.channelDO = channelDO;
    }

    /**
     * Passes null as the common record; validateChannelInput reads only channelDO.
     */
    public IntrecValidate(DynamicObject channelDO) {
        super(null);
        this.channelDO = channelDO;
    }

    /**
     * 校验渠道管理的业务逻辑
     */
    public IntrecValidate validateChannelInput(final IFormView childView, final IFormView parentView) {
        // Each failing check appends a quoted text and a trailing "、" separator to noticeMsg,
        // which is then appended to validResult.
        StringBuilder noticeMsg = new StringBuilder();
        List<FieldTip> fieldTipList = Lists.newArrayListWithCapacity(10);
        //校验日期
        dateFieldValid(childView, noticeMsg, fieldTipList);
        validResult = validResult.append(noticeMsg);
        showFieldTips(childView, parentView, fieldTipList);
        return this;
    }


    /**
     * 日期字段校验
     */
    private void dateFieldValid(final IFormView childView, StringBuilder noticeMsg, List<FieldTip> fieldTipList) {

        // A null child view skips all checks and leaves noticeMsg and the tip list empty.
        if (null != childView) {
            // channelDO must reference a channel; its name is passed to both the range check and
            // the end-date check.
            String channelName = channelDO.getDynamicObject("channel").getString("name");
            String rangeMsg = validRangeTime(channelDO, channelName);
            if (HRStringUtils.isNotEmpty(rangeMsg)) {
                // The range check takes priority: when it fails, the end-date check is skipped,
                // the enddate tip is marked as a success and the range message is attached to
                // startdate.
                noticeMsg.append("\"").append(ResManager.loadKDString("生效日期", CommonValidate.class.getName() + "_15"
                        , "tsc-tsirm-business", new Object[0])).append("\"").append("、");
                FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "enddate", null);
                upFieldTip.setSuccess(true);
                fieldTipList.add(upFieldTip);
                fieldTipList.add(getFieldTipByProp("startdate", rangeMsg));
            } else {
                // Reached only when the range is valid; here the message itself, not a fixed
                // label, is quoted into noticeMsg and attached to enddate.
                String endDateMsg = validEndDate(channelDO, channelName);
                if (HRStringUtils.isNotEmpty(endDateMsg)) {
                    noticeMsg.append("\"").append(endDateMsg).append("\"").append("、");
                    FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "enddate", null);
                    upFieldTip.setSuccess(true);
                    fieldTipList.add(upFieldTip);
                    fieldTipList.add(getFieldTipByProp("enddate", endDateMsg));
                }
            }

        }
    }

}
