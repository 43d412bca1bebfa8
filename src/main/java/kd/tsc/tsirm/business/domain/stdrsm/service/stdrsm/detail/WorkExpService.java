/*
 * Handles the work-experience card entry of a resume detail form: it maps its fields and reacts to
 * the entry's add, edit and delete labels. Add and edit both open the tsirm_stdworkexp modal
 * through ResumeFormHelper, and edit passes the focused row's workexpid. Delete reloads that
 * record by id, runs the platform delete operation and refreshes the view only if it succeeds.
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

public class WorkExpService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        //更新字段
        fieldMapping.put("workexpid", "id");
        // The start and end date fields are mapped alongside workexpid, which entryClick reads to
        // find the record behind a row.
        fieldMapping.put("work_startdate", "startdate");
        fieldMapping.put("work_endingdate", "endingdate");
        return fieldMapping;
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        // Each label is checked separately, so a key matching none of the three does nothing.
        if("addworklbl".equals(operateKey)){              // 新增工作经历
            // Passing null means no existing record is given to the modal.
            ResumeFormHelper.openSaveModalPage(plugin, view,"tsirm_stdworkexp",null);
        }
        if("editworklbl".equals(operateKey)){              // 编辑工作经历
            CardEntry workEntry = (CardEntry) view.getControl("workentry");
            // Requires a focused row, since its index is used directly into the entry's data
            // array.
            int focusRow = workEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long workExpId = dataEntity.getLong("workexpid");
            ResumeFormHelper.openSaveModalPage(plugin, view,"tsirm_stdworkexp",workExpId);
        }
        if("delworklbl".equals(operateKey)){              // 删除工作经历
            CardEntry workEntry = (CardEntry) view.getControl("workentry");
            int focusRow = workEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("workexpid");
            // The stored tsirm_stdworkexp record is loaded by id so the delete operation works on
            // it, not on the card entry row.
            HRBaseServiceHelper stdEduExpServiceHelper = new HRBaseServiceHelper("tsirm_stdworkexp");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
                    "tsirm_stdworkexp", new DynamicObject[]{stdEduExpServiceHelper.loadSingle(id)}, OperateOption.create());
            // A failed delete leaves the entry as shown, with no refresh and no message here.
            if(operationResult.isSuccess()){
                view.invokeOperation("refresh");
            }
        }

    }

    @Override
    public boolean isNeedSort() {
        // Returns true, unlike RelationExpService, which returns false.
        return true;
    }
}
