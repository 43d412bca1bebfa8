/*
 * Drives the read-only snapshot form of one advert in one channel: after data loads it shows
 * channel-specific fields, locks snapshot fields, sets the stop and start time panels and the name
 * fields by status, fills page data and, in edit mode, warns about a stopped position. showPageBar
 * hides every action, then shows refresh, untop, unurgent and status-specific actions, most of
 * them gated by whether the advert's channel is enabled. Both steps read advertstatus from the
 * model, so they agree on the state.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import java.util.Date;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;

/**
 * 渠道页面--实际界面处理容器
 */
public class ChannelDetailViewState implements StateChangeAdvertPage {
    /** 菜单操作KEY */
    public static final String BAR_EDIT = "bar_edit";

    public static final String BAR_START = "bar_start";
    public static final String BAR_STOP = "bar_stop";
    public static final String BAR_PREVIEW = "bar_preview";
    public static final String BAR_REFRESH = "bar_refresh";
    public static final String BAR_MODIFY = "bar_modify";

    /** 面板标识 */
    public static final String FLEX_STARTTIME = "starttimeflex";
    public static final String FLEX_STOPTIME = "stoptimeflex";

    /**置顶状态*/
    public static final String TOP="top";
    public static final String UN_TOP="untop";
    /**紧急状态*/
    public static final String URGENT="urgent";
    public static final String UN_URGENT="unurgent";

    @Override
    public void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus) {
        DynamicObject advert = formView.getModel().getDataEntity();

        // 用于控制渠道字段显示
        AdvertBizService.getInstance().judgeFieldShow(formView, advert.getLong("channel_id"), operationStatus, true);

        // 置顶和紧急的控制
        IntrecoPageHelper.isShowElement(formView, "istop", "title_istop");

        IntrecoPageHelper.isShowElement(formView, "isurgent", "title_isurgent");

        // 悬赏
        IntrecoPageHelper.isShowElement(formView, "isreward", "reawrdflex");
        IntrecoPageHelper.isShowElement(formView, "reward", "title_reward");
        IntrecoPageHelper.isShowElement(formView, "rewardpoint", "title_rewardpoint");

        // 快照表单全部锁定
        formView.setEnable(Boolean.FALSE, AdvertPublishHelper.ONLY_SHOW);

        // 停止时间
        String advStatus = (String) formView.getModel().getValue("advertstatus");
        // The stop time panel is hidden first, then shown only for status "D", so any other status
        // keeps it hidden.
        formView.setVisible(Boolean.FALSE, FLEX_STOPTIME);
        if (HRStringUtils.equals(advStatus, "D")) {
            // 停止时间显示
            formView.setVisible(Boolean.TRUE, FLEX_STOPTIME);
        }

        // 发布时间为空时隐藏开始时间面板
        Date pubTime = (Date) formView.getModel().getValue("pubtime");
        // The start time panel is only ever hidden here; with a publish time it keeps its prior
        // visibility.
        if (HRObjectUtils.isEmpty(pubTime)) {
            formView.setVisible(Boolean.FALSE, FLEX_STARTTIME);
        }
        // In view mode fullname replaces name and isdisposcode; in edit or add mode name shows and
        // number is locked.
        Boolean flag = operationStatus.getValue() == OperationStatus.VIEW.getValue();
        formView.setVisible(!flag, "name", "isdisposcode");
        formView.setVisible(flag, "fullname");
        if (!flag) {
            formView.setEnable(Boolean.FALSE, "number");
        }

        // 显示薪资描述
        AdvertPublishHelper.initSalaryType(formView);

        // 填充页面字段值
        AdvertBusinessHelper.setAdvertPageData(formView, new FieldValidHelper(formView));

        // The stopped-position warning appears only in edit mode, not in view or add mode.
        if (operationStatus.getValue() == OperationStatus.EDIT.getValue()) {
            AdvertBusinessHelper.tipPositionStop(formView, advert);
        }
    }

    @Override
    public void showPageBar(IFormView formView, OperationStatus operationStatus) {
        DynamicObject advertDetail = formView.getModel().getDataEntity(true);
        // 发布状态
        String advStatus = advertDetail.getString("advertstatus");

        // 获取渠道是否可用
        DynamicObject channel = advertDetail.getDynamicObject("channel");
        // The channel must be set; its enable flag gates edit, stop, start, modify and publish in
        // every case below.
        boolean channelStatus = channel.getBoolean("enable");

        // 菜单按钮隐藏
        formView.setVisible(Boolean.FALSE, BAR_EDIT, BAR_START, BAR_STOP, BAR_PREVIEW, BAR_REFRESH, "barpublish",
                BAR_MODIFY,TOP,UN_TOP,URGENT,UN_URGENT);

        boolean isViewStatus = operationStatus.getValue() == OperationStatus.VIEW.getValue();


        // 查看态显示刷新
        formView.setVisible(isViewStatus, "refresh");
        // 置顶和紧急的控制
        boolean top=advertDetail.getBoolean("istop");
        // Untop and unurgent follow the istop and isurgent flags whatever the status, while top
        // and urgent show only through showPubSuccessBar.
        formView.setVisible(top,UN_TOP);
        boolean urgent=advertDetail.getBoolean("isurgent");
        formView.setVisible(urgent,UN_URGENT);

        switch (advStatus) {
            case "S": // 发布成功
                // For "S", a channel that needs audit, or view mode, gets the full success bar;
                // otherwise, as in edit mode on a channel without audit, only barpublish shows,
                // and only if the channel is enabled.
                if (AdvertConfigHelper.needAuditByChannel(advertDetail)) {
                    // 处理发布成功后的
                    showPubSuccessBar(formView, channelStatus);
                    break;
                }
                if (isViewStatus) {
                    showPubSuccessBar(formView, channelStatus);
                    break;
                }
                // 如果为非审批流的需点开广告后点击发布按钮
                formView.setVisible(channelStatus, "barpublish");
                break;
            case "D": // 已停止
            case "E": // 已过期
                // 开始
                formView.setVisible(channelStatus, BAR_START);
                break;
            // For "K" and "A", view mode offers edit or modify respectively, and other modes offer
            // barpublish instead.
            case "K":
                if (isViewStatus) {
                    formView.setVisible(channelStatus, BAR_EDIT);
                } else {
                    // "待发布" 编辑按钮改为"发布"
                    formView.setVisible(channelStatus, "barpublish");
                }
                break;
            case "A":
                if (isViewStatus) {
                    formView.setVisible(channelStatus, BAR_MODIFY);
                } else {
                    formView.setVisible(channelStatus, "barpublish");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示发布成功状态下的按钮
     *
     * @param formView 表单视图
     * @param channelStatus 渠道是否可用
     */
    private void showPubSuccessBar(IFormView formView, Boolean channelStatus) {
        formView.setVisible(channelStatus, BAR_EDIT,BAR_STOP);
        // Preview and refresh show whether or not the channel is enabled, except when
        // advertisementrd is "D".
        DynamicObject advert = formView.getModel().getDataEntity(true);
        String pubType = advert.getString("advertisementrd");
        if (!HRStringUtils.equals(pubType, "D")) {
            formView.setVisible(Boolean.TRUE, BAR_PREVIEW, BAR_REFRESH);
        }
        //将置顶和紧急的按钮显示
        boolean top=advert.getBoolean("istop");
        // Top shows only when the advert is not topped, the reverse of untop in showPageBar, so
        // exactly one of each pair is visible in this state; the same holds for urgent.
        formView.setVisible(!top,TOP);
        boolean urgent=advert.getBoolean("isurgent");
        formView.setVisible(!urgent,URGENT);
    }
}
