/*
 * Backs the language ability card. It maps langablid to the record id, keeps rows in query order,
 * and handles add, edit and delete clicks. All three use the fixed entity tsirm_stdlangabl rather
 * than entryNumber. Add opens an empty modal page, edit opens it with the focused row's langablid,
 * and delete loads the record, runs "delete" and refreshes the view on success.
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

public class LangExpService extends AbstractDetailService{
    @Override
    public Map<String, String> getFieldMapping() {
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        // langablid carries the record id, read back by the edit and delete branches.
        fieldMapping.put("langablid","id");
        return fieldMapping;
    }
    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        if("addlanglbl".equals(operateKey)){
            // A null id opens the page for a new record.
            ResumeFormHelper.openSaveModalPage(plugin,view,"tsirm_stdlangabl",null);
        }
        if("editlanglbl".equals(operateKey)){
            CardEntry langEntry = view.getControl("stdlangablentry");
            // The focused row index selects the data entity whose langablid names the record to
            // edit.
            int focusRow = langEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = langEntry.getEntryData().getDataEntitys()[focusRow];
            long langExpId = dataEntity.getLong("langablid");
            ResumeFormHelper.openSaveModalPage(plugin,view,"tsirm_stdlangabl",langExpId);
        }
        if("dellanglbl".equals(operateKey)){
            CardEntry langEntry = view.getControl("stdlangablentry");
            int focusRow = langEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = langEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("langablid");
            // A new helper is created on each click to load the full record before the "delete"
            // operation.
            HRBaseServiceHelper stdEduExpServiceHelper = new HRBaseServiceHelper("tsirm_stdlangabl");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
                    "tsirm_stdlangabl", new DynamicObject[]{stdEduExpServiceHelper.loadSingle(id)}, OperateOption.create());
            // The view is refreshed only when the delete succeeds.
            if(operationResult.isSuccess()){
                view.invokeOperation("refresh");
            }
        }
    }

    @Override
    public boolean isNeedSort() {
        // Language rows keep the order in which they were queried.
        return false;
    }
}
