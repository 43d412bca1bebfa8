/*
 * Binds one page-state strategy to one form view and applies it: changePageByState runs the
 * load-data step before the toolbar step, both with the status read once in the constructor.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public class PageAdvertContext {
    private OperationStatus operationStatus;
    private StateChangeAdvertPage stateChangeAdvert;
    private IFormView formView;

    public PageAdvertContext(StateChangeAdvertPage stateChangeAdvert, IFormView formView) {
        operationStatus = formView.getFormShowParameter().getStatus();
        this.formView = formView;
        this.stateChangeAdvert = stateChangeAdvert;
    }

    public void changePageByState() {
        stateChangeAdvert.showPageViewAfterLoadData(formView, operationStatus);
        stateChangeAdvert.showPageBar(formView, operationStatus);
    }
}
