/*
 * Backs the education experience card. It maps the card keys eduexpid, edu_startdate and
 * edu_endingdate to record properties and asks for date sorting. It also handles the add, edit and
 * delete label clicks. Add and edit open a modal page for entryNumber through ResumeFormHelper,
 * and edit passes the focused row's id. Delete loads the record and runs "delete" on
 * tsirm_stdeduexp, then refreshes the view.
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
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class EduExpService extends AbstractDetailService{
    @Override
    public Map<String, String> getFieldMapping() {
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        // eduexpid carries the record id, which the edit and delete branches below read back.
        fieldMapping.put("eduexpid","id");
        fieldMapping.put("edu_startdate","startdate");
        fieldMapping.put("edu_endingdate","endingdate");
        return fieldMapping;
    }
    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        if("addedulbl".equals(operateKey)){
            // A null id opens the page for a new record.
            ResumeFormHelper.openSaveModalPage(plugin,view,this.entryNumber,null);
        }
        if("deledulbl".equals(operateKey)){
            CardEntry eduEntry = view.getControl("eduentry");
            // The focused row index picks the row's data entity, whose eduexpid holds the id of
            // the record behind it.
            int focusRow = eduEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = eduEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("eduexpid");
            // The helper cached for entryNumber loads the full record, which is then deleted
            // through the tsirm_stdeduexp entity.
            HRBaseServiceHelper stdEduExpServiceHelper =  ServiceHelperCache.getHrBaseServiceHelper(this.entryNumber);
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
                    "tsirm_stdeduexp", new DynamicObject[]{stdEduExpServiceHelper.loadSingle(id)}, OperateOption.create());
            if(operationResult.isSuccess()){
                // The view refreshes only on success; on failure nothing further happens here.
                view.invokeOperation("refresh");
            }
        }
        if("editedulbl".equals(operateKey)){
            CardEntry eduEntry = view.getControl("eduentry");
            int focusRow = eduEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = eduEntry.getEntryData().getDataEntitys()[focusRow];
            long eduExpId = dataEntity.getLong("eduexpid");
            ResumeFormHelper.openSaveModalPage(plugin,view,this.entryNumber,eduExpId);
        }
    }

    @Override
    public boolean isNeedSort() {
        return true;
    }
}
