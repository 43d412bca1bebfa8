/*
 * Handles saving candidates as talent in two rounds of dialogs. After the "savetalent" operation,
 * the selected ids and the page's form id go to validateTalentRight; the ids are the list
 * selection, or the single record on a form. A "savetalent" close callback passes the returned
 * candidate ids to selectTalentPool. A "tsirm_talenttreelistf7" close callback saves using the
 * rows picked there, then writes an operation record for the affected application files.
 */
package kd.tsc.tsirm.business.domain.appfile.operation;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class SaveTalentOperate implements AppFileOperate {
	@Override
	public boolean supportAfter(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		return "savetalent".equals(afterDoOperationEventArgs.getOperateKey());
	}

	@Override
	public void handleAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
		List<Long> selectPkIds;
		String pageNumber;
		if (plugin instanceof AbstractListPlugin) {
			selectPkIds = AppFileListHelper.getSelectPkIds((AbstractListPlugin) plugin);
			pageNumber = ((ListView) plugin.getView()).getBillFormId();
		} else {
			selectPkIds = Lists.newArrayList(
					plugin.getView().getModel().getDataEntity()
							.getLong("id")
			);
			pageNumber = plugin.getView().getEntityId();
		}
		AppFileStdRsmHelper.validateTalentRight(plugin, selectPkIds, pageNumber);
	}

	@Override
	public boolean supportCloseCallBack(ClosedCallBackEvent closeCallBack) {
		return "savetalent".equals(closeCallBack.getActionId()) ||
				"tsirm_talenttreelistf7".equals(closeCallBack.getActionId());
	}

	@Override
	public void handleCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent closeCallBack) {
		if ("savetalent".equals(closeCallBack.getActionId())) {
			List<Object> returnData = (List<Object>) closeCallBack.getReturnData();
			if (returnData != null) {
				// Returned ids are normalised through their string form, so String, Integer and
				// Long elements all become Long. A non-numeric element throws
				// NumberFormatException.
				List<Long> candidateIds = returnData.stream()
						.map(Object::toString).map(Long::valueOf)
						.collect(Collectors.toList());
				AppFileStdRsmHelper.selectTalentPool(plugin, candidateIds);
			}
		} else {
			ListSelectedRowCollection returnDataColl = (ListSelectedRowCollection) closeCallBack.getReturnData();
			if (returnDataColl != null) {
				// The save runs before the record is written, and both are skipped when no
				// selection comes back.
				AppFileStdRsmHelper.saveTalent(plugin, returnDataColl);
				addOpRecord(plugin, returnDataColl);
			}
		}
	}

	private void addOpRecord(AbstractFormPlugin plugin, ListSelectedRowCollection returnDataColl) {
		// The candidate ids are read as JSON from the page cache key "candidateidswithrights", so
		// an earlier step must have stored them there.
		List<Long> candidateIds = (List<Long>) SerializationUtils.fromJsonString(
				plugin.getPageCache().get("candidateidswithrights"), List.class);
		List<Long> selectPkIds;
		if (plugin instanceof AbstractListPlugin) {
			selectPkIds = AppFileListHelper.getSelectPkIds((AbstractListPlugin) plugin);
		} else {
			selectPkIds = Lists.newArrayList(
					plugin.getView().getModel().getDataEntity()
							.getLong("id")
			);
		}
		// Only files that are both selected and linked through stdrsm.id to a cached candidate are
		// recorded. For example, if files 1, 2 and 3 are selected but only 1 and 3 have cached
		// candidates, records go to 1 and 3.
		DynamicObject[] appFiles = AppFileHelper.queryAppFiles("stdrsm.id",
				new QFilter[]{
						new QFilter("id", "in", selectPkIds),
						new QFilter("stdrsm.id", "in", candidateIds),
				});
		// Primary keys are cast to Long, so the files' pk values must be Long.
		List<Long> appFileIdList = Arrays.stream(appFiles).map(DataEntityBase::getPkValue)
				.map(obj -> (Long) obj)
				.collect(Collectors.toList());
		// The record carries the returned rows' names under "talentNameList", the SAVE_TALENT type
		// and the role name from AppFileResManagerHelper.
		List<String> talentNameList =
				returnDataColl.stream()
						.map(ListSelectedRow::getName)
						.collect(Collectors.toList());
		AppFileOpRecordService.getInstance()
				.sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.SAVE_TALENT, appFileIdList,
						Collections.singletonMap("talentNameList", talentNameList));
	}
}
