package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * 广告页面按状态切换界面显示
 */
public interface StateChangeAdvertPage {
    /**
     * 加载页面后根据状态控制界面元素
     * @param formView 参考表单视图
     * @param operationStatus 操作状态
     */
    void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus);

    /**
     * 根据状态显示菜单方法
     * @param formView 参考表单视图
     * @param operationStatus 操作状态
     */
    void showPageBar(IFormView formView, OperationStatus operationStatus);
}
