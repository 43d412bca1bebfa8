/*
 * Handles two transfer-position operations. "transferpos" only refreshes the view.
 * "transferposright" opens a position picker when at least one record passed the operation. The
 * picker's selected rows come back through the "transferposright" close callback and go to
 * invokeTransferPosOp with the current view.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

public class TransferPositionOperate implements AppFileOperate {

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "transferpos".equals(afterDoOperationEventArgs.getOperateKey()) ||
				"transferposright".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		if ("transferpos".equals(args.getOperateKey())) {
			refresh(plugin);
		} else if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
			showPositionF7Page(plugin.getView(),
					new CloseCallBack(plugin,
							"transferposright"));
		}
	}

	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		return "transferposright".equals(closeCallBack.getActionId());
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		AppFileHelper.invokeTransferPosOp((ListSelectedRowCollection) closeCallBack.getReturnData(), plugin.getView());
	}

	/**
	 * Being static and taking the view and callback as arguments, it can be called from outside
	 * this class. The callback passed in decides where the selection goes.
	 */
	public static void showPositionF7Page(IFormView formView, CloseCallBack closeCallBack) {
		// 创建职位F7列表显示参数
		ListShowParameter positionF7PageParameter = ShowFormHelper.createShowListForm(
				"tsirm_position_f7view", false, 0, true);
		// 回调事件
		positionF7PageParameter.setCloseCallBack(closeCallBack);
		// 设置列表表单
		positionF7PageParameter.setFormId("tsirm_positionlistf7");
		//参数
		positionF7PageParameter.setCustomParam("is_visible", "1");
		// 按职位状态过滤
		QFilter positionQfilter = new QFilter("positionstatus", "in",
				new String[]{"A",
						"C"});
		// The status filter becomes the list filter, so only positions whose positionstatus is "A"
		// or "C" are listed.
		positionF7PageParameter.getListFilterParameter().setFilter(positionQfilter);
		// 显示职位列表
		formView.showForm(positionF7PageParameter);
	}

}
