/*
 * Handles the relation-work card entry of a resume detail form: it supplies a field map and reacts
 * to the entry's add, edit and delete labels. Add and edit both open the tsirm_stdrelationwork
 * modal through ResumeFormHelper, and edit also passes the focused row's relationworkid. Delete
 * loads that record by id, runs the platform delete operation on it and refreshes the view only
 * when the operation succeeds.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeFormHelper;

public class RelationExpService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        // Three pairs are stored, so 16 is only a sizing hint. The key relationworkid, which
        // entryClick reads from entry rows, pairs with id.
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        //更新字段

        fieldMapping.put("relationworkid", "id");
        fieldMapping.put("relfullname", "fullname");
        fieldMapping.put("relphone", "phone");

        return fieldMapping;
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        // The three checks are independent, and an operateKey matching none of them does nothing.
        if("addrelationlbl".equals(operateKey)){              // 新增
            // A null id makes the modal open without an existing record, unlike the edit branch.
            ResumeFormHelper.openSaveModalPage(plugin, view,"tsirm_stdrelationwork",null);
        }
        if("editrelationlbl".equals(operateKey)){              // 编辑
            CardEntry workEntry = (CardEntry) view.getControl("stdrelationentry");
            // A focused row is required, because its index goes straight into the entry's data
            // array.
            int focusRow = workEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long workExpId = dataEntity.getLong("relationworkid");
            ResumeFormHelper.openSaveModalPage(plugin, view,"tsirm_stdrelationwork",workExpId);
        }
        if("delrelationlbl".equals(operateKey)){              // 删除
            CardEntry workEntry = (CardEntry) view.getControl("stdrelationentry");
            int focusRow = workEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("relationworkid");
            HRBaseServiceHelper stdEduExpServiceHelper = new HRBaseServiceHelper("tsirm_stdrelationwork");
            // The record is reloaded by id, so the delete operation receives the stored
            // tsirm_stdrelationwork object rather than the card entry row.
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
                    "tsirm_stdrelationwork", new DynamicObject[]{stdEduExpServiceHelper.loadSingle(id)}, OperateOption.create());
            // On failure the view is not refreshed, and the result is not reported here.
            if(operationResult.isSuccess()){
                view.invokeOperation("refresh");
            }
        }

    }

    @Override
    public boolean isNeedSort() {
        // Returns false, unlike WorkExpService, which returns true for its entry.
        return false;
    }
}
