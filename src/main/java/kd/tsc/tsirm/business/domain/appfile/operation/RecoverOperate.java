/*
 * Guards and reports the recover operation on a candidate form. The button click is cancelled with
 * a warning unless the record counts as out. After the operation, a success notification takes the
 * place of the result's own message, and then the view is refreshed.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;

public class RecoverOperate implements AppFileOperate {

	@Override
	public boolean supportBeforeItemClick(BeforeItemClickEvent evt) {
		return "recover".equals(evt.getOperationKey());
	}

	@Override
	public void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
		Boolean out = AppFileHelper.isOut(plugin.getView().getModel().getDataEntity());
		// Only an out value of exactly TRUE lets the click through; both FALSE and null cancel it.
		if (Boolean.FALSE.equals(Boolean.TRUE.equals(out))) {
			evt.setCancel(true);
			plugin.getView().showTipNotification(AppFileResManagerHelper.getRecoverOpWarn());
		}
	}

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "recover".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		if (args.getOperationResult().isSuccess()) {
			args.getOperationResult().setShowMessage(false);
			plugin.getView().showSuccessNotification(args.getOperationResult().getMessage());
		}
		// The refresh runs whether or not the operation succeeded.
		refresh(plugin);
	}
}
