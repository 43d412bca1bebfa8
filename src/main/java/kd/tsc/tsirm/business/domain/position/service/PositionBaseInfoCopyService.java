/*
 * Fills a new position form from an existing position for the copy flows, taking the source id
 * from the form's "copyId" custom parameter. copy loads the source from tsirm_position and clears
 * the properties listed by noNeedProps that exist on the form's entity type. It then lets modify
 * copy selected values and reset the status, users, priority and version id. copyManage copies the
 * responsible people and the recruitment process from the position management record tied to the
 * source position.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 岗位基本信息复制与修改实现
 */
public class PositionBaseInfoCopyService implements IDynamicObjectCopyService {

	/**
	 * 复制操作
	 *
	 * @param view  单据视图
	 * @param model 模型
	 */
	@Override
	public void copy(IFormView view, IDataModel model) {
		String copyId = (String)view.getFormShowParameter().getCustomParam("copyId");
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_position");
		// The source record is only read to supply values; this method never saves it.
		DynamicObject src = serviceHelper.queryOne(copyId);
		List<String> noNeedProps = noNeedProps();
		if (noNeedProps != null) {
			noNeedProps.forEach(key -> {
				// Only properties defined on the form's entity type are cleared, so listed names
				// missing from it are skipped.
				if (model.getDataEntity().getDataEntityType().getProperties().get(key) != null) {
					model.setValue(key, null);
				}
			});
		}
		modify(src, model);
	}

	/**
	 * 岗位管理复制操作
	 *
	 * @param view
	 * @param model
	 */
	public void copyManage(IFormView view, IDataModel model) {
		// 获取岗位id
		String copyIdStr = (String) view.getFormShowParameter().getCustomParam("copyId");
		if (HRStringUtils.isEmpty(copyIdStr)) {
			return;
		}
		// A non-numeric copyId makes Long.valueOf throw NumberFormatException.
		Long copyId = Long.valueOf(copyIdStr);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionmanage");
		QFilter filter = new QFilter("position", "=", copyId);
		// 查询岗位负责人与招聘流程
		DynamicObject positionManageDyn =
				serviceHelper.queryOne("posprin,recruproc,intvevlqunr", new QFilter[]{filter});
		// Only the responsible people and the recruitment process are written to the form, though
		// three fields are queried.
		model.setValue("posprin", positionManageDyn.getDynamicObjectCollection("posprin"));
		model.setValue("recruproc", positionManageDyn.getDynamicObject("recruproc"));
	}

	/**
	 * 不需要复制的字段
	 *
	 * @return java.util.List<java.lang.String> 不需要复制的字段
	 */
	@Override
	public List<String> noNeedProps() {
		// Returning null makes copy skip the clearing step entirely.
		return null;
	}

	/**
	 * 修改需要复制的字段
	 *
	 * @param src   源岗位
	 * @param model 模型
	 */
	public void modify(DynamicObject src, IDataModel model) {
		// The name is read as a locale string rather than as plain text.
		model.setValue("name", src.getLocaleString("name"));
		// 状态生效
		model.setValue("positionstatus", 'B');
		// 创建人
		model.setValue("creator", TSCRequestContext.getUserId());
		// 修改人
		model.setValue("modifier", TSCRequestContext.getUserId());
		// 岗位紧急度
		model.setValue("positionpriority", 1);
		// 清空vid
		model.setValue("vid", null);
		//工作地点
		model.setValue("workaddrs", src.getDynamicObjectCollection("workaddrs"));
		//所属部门及行政组织
		model.setValue("adminorgsdpt", src.getDynamicObjectCollection("adminorgsdpt"));
		model.setValue("adminorgs", src.getDynamicObjectCollection("adminorgs"));
		DynamicObject jobOrg = src.getDynamicObject("joborg");
		// Job fields listed by PositionHelper are copied only when the source has a job
		// organization; the fields from getNeedCopyFields are copied in every case.
		if(null != jobOrg){
			model.setValue("joborg", jobOrg);
			PositionHelper.getJobField().forEach(val -> model.setValue(val,src.get(val)));
		}

		PositionHelper.getNeedCopyFields().forEach(val -> model.setValue(val,src.get(val)));
	}
}
