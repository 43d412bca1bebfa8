/*
 * Drives the recommend-filter operation on candidate records. Before it runs, a list selection
 * over 200 rows cancels it. After a successful run, the affected ids open the
 * tsirm_filterrecommend page in a new main tab. When that page closes, its results are shown as
 * notifications and the view is refreshed. Under the "filteroperateresult" id, a fresh id list is
 * received instead and the filter page is reopened.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

public class RecommendFilterOperate implements AppFileOperate {

	private static final int FILTER_MAX_SELECT_NUM = 200;

	@Override
	public boolean supportBefore(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
		FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
		return "filter".equals(operate.getOperateKey());
	}

	@Override
	public void handleBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args) {
		if (plugin instanceof AbstractListPlugin) {
			// The helper's result goes straight to setCancel, so a false result also clears a
			// cancel set earlier. Non-list plugins are never cancelled here.
			args.setCancel(AppFileListHelper.handleOutMaxSelectNum(
					(AbstractListPlugin) plugin, FILTER_MAX_SELECT_NUM));
		}
	}

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "filter".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		if (!args.getOperationResult().isSuccess()) {
			AppFileOpHelper.showOperationResult(plugin, args);
			return;
		}
		List<Long> pkIds = AppFileListHelper.getAfterDoOpPkIds(args);
		showFormRecommendFilter(pkIds, plugin);
	}

	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		return "tsirm_filterrecommend".equals(closeCallBack.getActionId()) ||
				"filteroperateresult".equals(closeCallBack.getActionId());
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		if ("tsirm_filterrecommend".equals(closeCallBack.getActionId())) {
			// The return data must be a HashMap whose keys choose the notification style. The view
			// is refreshed even when nothing was returned.
			HashMap<String, String> returnDataMap = (HashMap<String, String>) closeCallBack.getReturnData();
			if (returnDataMap != null) {
				showRecommendFilterResult(returnDataMap, plugin.getView());
			}
			refresh(plugin);
		} else {
			List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
			if (returnData != null) {
				// Ids are converted through their string form, so String, Integer and Long
				// elements all work. For example, ["12", 34] becomes [12L, 34L]. A non-numeric
				// element makes Long.valueOf throw NumberFormatException.
				List<Long> pkIds = returnData.stream()
						.map(Object::toString).map(Long::valueOf)
						.collect(Collectors.toList());
				showFormRecommendFilter(pkIds, plugin);
			}
		}
	}

	/**
	 * 显示推荐筛选列表
	 */
	private void showFormRecommendFilter(List<Long> appFileIds, AbstractFormPlugin plugin) {
		BillShowParameter formShowParameter = new BillShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		formShowParameter.setFormId("tsirm_filterrecommend");
		// The ids reach the page as a JSON string, and "chanrgrange" is copied unchanged from this
		// page's cache.
		formShowParameter.setCustomParam("appfileids", SerializationUtils.toJsonString(appFileIds));
		formShowParameter.setCustomParam("chanrgrange",plugin.getPageCache().get("chanrgrange"));
		formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tsirm_filterrecommend"));
		plugin.getView().showForm(formShowParameter);
	}

	/**
	 * Shows one notification per map entry, in the map's iteration order. "success" becomes a
	 * success message with the default display time, "fail" an error, and any other key a tip.
	 */
	public static void showRecommendFilterResult(Map<String, String> returnDataMap, IFormView view) {
		for (Map.Entry<String, String> entry : returnDataMap.entrySet()) {
			switch (entry.getKey()) {
				case "success":
					view.showSuccessNotification(entry.getValue(), TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);
					break;
				case "fail":
					view.showErrorNotification(entry.getValue());
					break;
				default:
					view.showTipNotification(entry.getValue());
					break;
			}
		}
	}
}
