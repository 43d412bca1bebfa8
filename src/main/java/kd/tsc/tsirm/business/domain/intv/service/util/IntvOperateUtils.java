/*
 * Runs a named operation on the parent form whose page id was passed to the current form. The
 * outcome is shown on the current form and returned as a Boolean.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 操作类Util
 */
public class IntvOperateUtils {
	/**
	 * 触发父页面操作按钮
	 *
	 * @param view      当前页面
	 * @param operate   父页面操作按钮
	 * @return 操作是否成功
	 */
	public static Boolean invokeOperate(IFormView view, String operate) {
		// With no pageId parameter there is no parent to call, so the method counts that as
		// success.
		String pageId = (String) view.getFormShowParameter().getCustomParam("pageId");
		if (StringUtils.isEmpty(pageId)) {
			return Boolean.TRUE;
		}
		IFormView parentView = view.getView(pageId);
		if (parentView == null) {
			// The parent view could not be found by its page id, so the user is told to reopen the
			// page.
			view.showTipNotification(ResManager.loadKDString("父页面缓存已失效，请重新打开页面。", "IntvOperateUtils_0", "tsc-tsirm-business"));
			return Boolean.FALSE;
		}
		OperationResult operationResult = parentView.invokeOperation(operate);
		// A null result counts as success. On failure the first error or validation message is
		// shown, or else the result's own message.
		if (!Objects.isNull(operationResult) && !operationResult.isSuccess()) {
			List<IOperateInfo> infoList = operationResult.getAllErrorOrValidateInfo();
			if (CollectionUtils.isNotEmpty(infoList)) {
				view.showErrorNotification(infoList.get(0).getMessage());
			} else {
				view.showErrorNotification(operationResult.getMessage());
			}
			return operationResult.isSuccess();
		}
		return Boolean.TRUE;
	}
}
