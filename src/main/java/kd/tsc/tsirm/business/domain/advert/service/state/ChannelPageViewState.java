/*
 * Handles the channel base form: after data loads it hides flexdown, locks channel selection in
 * view mode or when any view up the parent chain is an advert detail form, shows the offline
 * publish panel for channels of type "D", then shows the channel fields. showPageBar does nothing.
 * When no channel is set, the field setup is skipped.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import javax.annotation.CheckForNull;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;

/**
 * 渠道页面--基类界面处理容器
 *
 */
public class ChannelPageViewState implements StateChangeAdvertPage {
    @Override
    public void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus) {
        formView.setVisible(Boolean.FALSE, "flexdown");

        DynamicObject channel = isShowSelectChannel(formView, operationStatus);
        // A null return means no channel is set, so judgeFieldShow is not called.
        if (null == channel) {
            return;
        }

        // 用于控制渠道字段显示
        long channelId = channel.getLong("id");
        AdvertBizService.getInstance().judgeFieldShow(formView, channelId, operationStatus, false);
    }

    @Override
    public void showPageBar(IFormView formView, OperationStatus operationStatus) {
    }

    /**
     * 查看渠道信息表单是否显示渠道选择和下线发布
     *
     * @param formView        表单视图
     * @param operationStatus 操作状态
     */
    private DynamicObject isShowSelectChannel(IFormView formView, OperationStatus operationStatus) {
        assert formView != null;
        boolean flag = operationStatus.getValue() == OperationStatus.VIEW.getValue();
        // 可能在列表和单据多层父子关系，逐层上溯查看界面是否广告单
        int round = 0;
        // Being inside an advert detail form locks selection even in edit or add mode.
        boolean isBillView = findParentViewIsBill(formView, round);
        if (isBillView) {
            flag = true;
        }
        // 选择渠道操作--可选择(编辑和新增时)
        formView.setEnable(!flag, "selectedchannel");
        // 渠道配置
        DynamicObject channel = (DynamicObject) formView.getModel().getValue("channel");
        if (HRObjectUtils.isEmpty(channel)) {
            return null;
        }
        String pubType = channel.getString("advertisement");
        // 下线发布--是否为下线
        flag = HRStringUtils.equals(pubType, "D");
        formView.setVisible(flag, "downlinepubflex");
        return channel;
    }

    /**
     * 查询父视图(逐层查询)是否广告单据
     *
     * @param formView 参考表单视图
     * @apiNote 描述: 可能在列表和单据多层父子关系，最多上溯10层查看界面是否广告单
     */
    private boolean findParentViewIsBill(@CheckForNull IFormView formView, int round) {
        // round counts views checked, including the first; starting from 0, the tenth view checked
        // is the last, so a match deeper than that returns false. For example self, parent and
        // grandparent take rounds 1 to 3.
        round++;
        if (formView == null) {
            return false;
        }
        String entityId = formView.getEntityId();
        if (HRStringUtils.equals(entityId, "tsirm_advertdetailex")) {
            return true;
        }
        if (round == 10) {
            return false;
        }
        return findParentViewIsBill(formView.getParentView(), round);
    }

}
