/*
 * Handles the candidate form's add-offer operation after it has run. A failed result is shown as
 * it is. A successful one runs three checks in turn and stops with a notification at the first
 * that fails: the permission tied to the record's creating org, the offer status, and that both
 * phone and email are filled. It then initialises offer data, takes an edit mutex on the offer and
 * opens the offer page. The page's close-callback id, "tso_offerbase_info", is the one
 * supportCloseCallBack matches, so closing it leads to a refresh.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;

public class OfferOperate implements AppFileOperate {

	private static final Log logger = LogFactory.getLog(OfferOperate.class);

	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "addoffer".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		// A null operation result is handled like a failure, so none of the offer checks run.
		if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
			addOffer(plugin);
		} else {
			AppFileOpHelper.showOperationResult(plugin, args);
		}
	}

	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		return "tso_offerbase_info".equals(closeCallBack.getActionId());
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		refresh(plugin);
	}

	/**
	 * 新增offer：
	 * 先判断是否拥有 招聘 - 候选人管理的新增offer操作的功能权限，若没有则提示，有则执行下一步
	 * 再检查应聘记录有没有生成offer
	 * 再检查 phone,mail 是否已维护，有则执行下一步，未维护，则提示
	 */
	private void addOffer(AbstractFormPlugin plugin) {
		DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
		// The permission is checked per record against the id of its createorg, so one user can
		// pass for one candidate and be refused for another.
		long appFileOrgId = dataEntity.getLong("createorg.id");
		boolean hasOfferRight = AppFileOfferHelper.hasAddOfferRight(appFileOrgId);
		if (hasOfferRight) {
			// 查询并检查 offer 状态
			DynamicObject originAppFile = AppFileHelper.queryOne(dataEntity.getLong("id"));
			if (!AppFileOfferHelper.validateOfferStatus(originAppFile)) {
				plugin.getView().showTipNotification(
						String.format(Locale.ROOT,
								ResManager.loadKDString("候选人%s的offer状态不是已废弃或没有offer数据",
										"OfferOperate_0", "tsc-tsirm-business"),
								dataEntity.getString("name")));
				return;
			}
			// Both fields are required, so a candidate with a phone but no email, or the reverse,
			// is stopped here. The tip format is filled with the candidate's name.
			if (HRStringUtils.isEmpty(dataEntity.getString("phone")) ||
					HRStringUtils.isEmpty(dataEntity.getString("email"))) {
				String noPhoneAndEmailTipFmt = AppFileResManagerHelper.getNoPhoneAndEmailTip();
				plugin.getView().showTipNotification(String.format(Locale.ROOT, noPhoneAndEmailTipFmt, dataEntity.getString("name")));
				return;
			}
			showAddOfferPage(dataEntity, plugin);
		} else {
			plugin.getView().showErrorNotification(ResManager.loadKDString("您没有'候选人管理'的新增offer操作的功能权限。", "OfferOperate_1",
					"tsc-tsirm-business"));
		}
	}

	/**
	 * 弹出offer基本信息单据页面进行维护
	 */
	private void showAddOfferPage(DynamicObject dataEntity, AbstractFormPlugin plugin) {
		List<Map<String, Object>> maps;
		try {
			// offerInit takes an array, here holding one candidate. A KDBizException from it is
			// logged and its message shown as a tip, and no page opens.
			maps = AppFileDataHelper.offerInit(new DynamicObject[]{dataEntity});
		} catch (KDBizException kdBizException) {
			logger.error("showAddOfferPage.error", kdBizException);
			plugin.getView().showTipNotification(kdBizException.getMessage());
			return;
		}
		// A null or empty result ends the flow without any message. Only the first map's "offerId"
		// is used, matching the single candidate passed in.
		if (maps != null && !maps.isEmpty()) {
			Object offerId = maps.get(0).get("offerId");
			StringBuilder mutexTip = new StringBuilder();
			// The edit mutex on the tso_offerbase record must be granted before the page opens. On
			// refusal the tip shown is whatever the helper wrote into mutexTip.
			boolean requireMutex = TscMutexHelper.requireMutex(
					"tso_offerbase", offerId, "edit", mutexTip);
			if (requireMutex) {
				showAddOfferInfoPage(offerId, dataEntity, plugin);
			} else {
				plugin.getView().showTipNotification(mutexTip.toString());
			}
		}
	}

	/**
	 * 弹出offer基本信息单据页面
	 */
	private void showAddOfferInfoPage(Object offerPk, DynamicObject appfile, AbstractFormPlugin plugin) {
		BillShowParameter offerFormShowParam = new BillShowParameter();
		offerFormShowParam.setFormId("tso_offerbase_info");
		offerFormShowParam.setStatus(OperationStatus.EDIT);
		offerFormShowParam.setCustomParam("offerPageStatus", OperationStatus.EDIT);
		offerFormShowParam.setCustomParam("add_offer", "1");
		offerFormShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		offerFormShowParam.setCaption("offer-" + appfile.getString("name"));
		offerFormShowParam.setPkId(offerPk);
		// The page id joins the parent page id, the form id and the offer pk. For parent page "P1"
		// and offer 100 it is "P1tso_offerbase_info100", so it is the same each time this page
		// opens the same offer.
		offerFormShowParam.setPageId(
				plugin.getView().getPageId() + "tso_offerbase_info" + offerPk);
		offerFormShowParam.setCloseCallBack(new CloseCallBack(plugin, "tso_offerbase_info"));
		plugin.getView().showForm(offerFormShowParam);
	}
}
