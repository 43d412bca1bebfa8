/*
 * Supports the talent pool home page by opening child forms inside named containers and filling
 * the entryentity grid with tracking records. showParameter stores each opened form's page id in
 * the host page cache under its container key. The static methods order records by tracktime and
 * copy them into the grid.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class TalentPoolMgtHomeHelper {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    private final static TalentPoolMgtHomeHelper TALENT_POOL_MGT_HOME_HELPER = new TalentPoolMgtHomeHelper();

    private TalentPoolMgtHomeHelper() {

    }

    public static TalentPoolMgtHomeHelper getInstance() {
        return TALENT_POOL_MGT_HOME_HELPER;
    }

    /**
     * Opens formId inside the container targetKey of formView with customParams, then stores the
     * new page id in formView's page cache under targetKey, replacing any id already stored for
     * that container.
     */
    public void showParameter(String targetKey, OperationStatus operationStatus, String formId,
                              Map< String, Object > customParams, IFormView formView) {
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParams(customParams);
        formView.showForm(formShowParameter);
        formView.getPageCache().put(targetKey, formShowParameter.getPageId());
    }

    public static void sortDynamicObject(List< DynamicObject > dynamicObjects) {
        // Sorts in place by tracktime, mapping the sign of HRDateTimeUtils.dateDiff(o1, o2) to 1,
        // 0 or -1 so the long difference never has to be narrowed into an int comparator result.
        dynamicObjects.sort((o1, o2) -> {
            long diff = HRDateTimeUtils.dateDiff(o1.getDate("tracktime"), o2.getDate("tracktime"));
            if (diff == 0) {
                return 0;
            } else if(diff > 0){
                return 1;
            } else {
                return -1;
            }
        });
    }

    public static void setTraceRecordEntryEntity(IDataModel dataModel, List<DynamicObject> dynamicObjects) {
        // Replaces the model's entryentity rows with one row per given record in list order, so
        // callers sort first when order matters.
        DynamicObjectCollection traceRecordEntryentity = dataModel.getDataEntity().getDynamicObjectCollection("entryentity");
        traceRecordEntryentity.clear();
        for (DynamicObject dynamicObject : dynamicObjects) {

            DynamicObject entryObject = traceRecordEntryentity.addNew();
            entryObject.set("tracktime", dynamicObject.getDate("tracktime"));
            entryObject.set("trackper", dynamicObject.getDynamicObject("trackper"));
            entryObject.set("jobstatus", dynamicObject.getDynamicObject("jobstatus"));
            // mid is a boolean on the source but text in the row, filled with localized yes/no
            // strings from the tsc-tsrbs-formplugin resources.
            entryObject.set("mid", dynamicObject.getBoolean("mid") ? ResManager.loadKDString("是", "TraceRecord_0", "tsc-tsrbs-formplugin") : ResManager.loadKDString("否", "TraceRecord_1", "tsc-tsrbs-formplugin"));
            entryObject.set("description", dynamicObject.getString("description"));
        }

    }
}
