/*
 * Drives the send-message operation. Beforehand, a list selection over 200 rows cancels it. A
 * successful run opens the send-message form for the affected ids through showFormSendMsg. Both
 * close callbacks it accepts reopen that form whenever they return an id list.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;

/**
 * 发信息操作
 */
public class SendMsgOperate implements AppFileOperate {

	private static final int SENDMSG_MAX_SELECT_NUM = 200;

	@Override
	public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
		FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
		return "sendmsg".equals(operate.getOperateKey());
	}

	@Override
	public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
		// This only ever sets cancel to true, leaving any cancel set earlier untouched, and the
		// limit check runs only for list plugins.
		if (plugin instanceof AbstractListPlugin &&
				AppFileListHelper.handleOutMaxSelectNum(
						(AbstractListPlugin) plugin, SENDMSG_MAX_SELECT_NUM)) {
			args.setCancel(true);
		}
	}

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "sendmsg".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		if (!args.getOperationResult().isSuccess()) {
			AppFileOpHelper.showOperationResult(plugin, args);
			return;
		}
		List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
		if (plugin instanceof AbstractListPlugin) {
			// On a list, the operation's ids are passed with the list through getSelectedPkList,
			// and the form opens for the ids that helper returns.
			pkIds = AppFileListHelper.getSelectedPkList((AbstractListPlugin) plugin, pkIds);
		}
		AppFileOpHelper.showFormSendMsg(pkIds, plugin);
	}

	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		return "tsirm_messagepush".equals(closeCallBack.getActionId()) ||
				"sendmsgoperateresult".equals(closeCallBack.getActionId());
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
		if (returnData != null) {
			// Ids are converted to Long through their string form. A null return opens nothing.
			List<Long> pkIds = returnData.stream().map(Object::toString)
					.map(Long::valueOf).collect(Collectors.toList());
			AppFileOpHelper.showFormSendMsg(pkIds, plugin);
		}
	}
}
