/*
 * Backs the project experience card. It maps prjexpid, prj_startdate and prj_endingdate to record
 * properties and sorts rows by experience dates. It handles add, edit and delete clicks against
 * the fixed entity tsirm_stdprjexp. Add opens an empty modal page, edit opens it with the focused
 * row's prjexpid, and delete loads the record, runs "delete" and refreshes the view on success.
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

public class PrjExpService extends AbstractDetailService{
    @Override
    public Map<String, String> getFieldMapping() {
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        // prjexpid carries the record id, read back by the edit and delete branches.
        fieldMapping.put("prjexpid","id");
        fieldMapping.put("prj_startdate","startdate");
        fieldMapping.put("prj_endingdate","endingdate");
        return fieldMapping;
    }
    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        if("addprjlbl".equals(operateKey)){
            // A null id opens the page for a new project record.
            ResumeFormHelper.openSaveModalPage(plugin,view,"tsirm_stdprjexp",null);
        }
        if("editprjlbl".equals(operateKey)){
            CardEntry workEntry = view.getControl("prjentry");
            // The focused row index selects the data entity whose prjexpid names the project to
            // edit.
            int focusRow = workEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long workExpId = dataEntity.getLong("prjexpid");
            ResumeFormHelper.openSaveModalPage(plugin,view,"tsirm_stdprjexp",workExpId);
        }
        if("delprjlbl".equals(operateKey)){
            CardEntry workEntry = view.getControl("prjentry");
            int focusRow = workEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("prjexpid");
            // The full record is loaded by id, because the "delete" operation takes record objects
            // rather than ids.
            HRBaseServiceHelper stdEduExpServiceHelper = new HRBaseServiceHelper("tsirm_stdprjexp");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
                    "tsirm_stdprjexp", new DynamicObject[]{stdEduExpServiceHelper.loadSingle(id)}, OperateOption.create());
            // The view is refreshed only when the delete succeeds.
            if(operationResult.isSuccess()){
                view.invokeOperation("refresh");
            }
        }
    }

    @Override
    public boolean isNeedSort() {
        // Project rows are ordered by start and end dates through the base class sort.
        return true;
    }
}
