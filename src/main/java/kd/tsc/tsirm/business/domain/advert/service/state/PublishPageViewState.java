/*
 * Sets up the publish preview form for an advert, which may be embedded in the advert bill form:
 * after data loads it shows reccategory read-only inside the bill and hides it elsewhere, locks
 * display fields, swaps name for fullname and fills the page. showPageBar sets the title panel,
 * channel selection bar and publish button from the parent view and the status.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;

public class PublishPageViewState implements StateChangeAdvertPage {
    private static final String TITLE_APANEL = "titleapanel";

    @Override
    public void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus) {
        boolean flag = operationStatus.getValue() == OperationStatus.VIEW.getValue();
        String entityId= null;
        // A form without a parent view keeps entityId null and counts as standalone.
        if (null!=formView.getParentView()){
            entityId=formView.getParentView().getEntityId();
        }
        boolean isBillView= HRStringUtils.equals(entityId,"tsirm_advertbill");
        // fullname replaces name only when viewing inside the advert bill; standalone view mode
        // still shows name.
        flag=flag&&isBillView;
        if (isBillView){
            formView.setVisible(Boolean.TRUE, "reccategory");
            formView.setEnable(Boolean.FALSE, "reccategory");
        }else {
            formView.setVisible(Boolean.FALSE, "reccategory");
        }
        // 只读页面
        formView.setEnable(Boolean.FALSE, AdvertPublishHelper.ONLY_SHOW);
        formView.setVisible(!flag,"name");
        formView.setVisible(flag,"fullname");
        // 填充页面字段值
        AdvertBusinessHelper.setAdvertPageData(formView, new FieldValidHelper(formView));
        // 显示薪资描述
        AdvertPublishHelper.initSalaryType(formView);
    }

    @Override
    public void showPageBar(IFormView formView, OperationStatus operationStatus) {
        Boolean flag = operationStatus.getValue() == OperationStatus.VIEW.getValue();
        String entityId= null;
        if (null!=formView.getParentView()){
            entityId=formView.getParentView().getEntityId();
        }
        // Inside the advert bill the title panel and channel bar stay hidden whatever the status.
        if (HRStringUtils.equals(entityId,"tsirm_advertbill")) {
            formView.setVisible(Boolean.FALSE, TITLE_APANEL, "selectchannelbar");
        }else if (flag&&!HRStringUtils.equals(entityId,"tsirm_advertbill")){
            // 当是查看态时--隐藏"发布"按钮
            formView.setVisible(Boolean.TRUE, TITLE_APANEL, "selectchannelbar");
            // The later call wins, so standalone view mode shows the title panel but hides
            // barpublish and selectchannelbar.
            formView.setVisible(Boolean.FALSE, "barpublish", "selectchannelbar");
        } else {
            formView.setVisible(Boolean.TRUE, TITLE_APANEL, "selectchannelbar");
        }
    }
}
