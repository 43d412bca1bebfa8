/*
 * Keeps the list of selected app file ids for the selected-file view and shows them as card rows.
 * The list is stored as JSON in the page cache under "appFileIds"; on first use it falls back to
 * the "appFileIds" custom parameter set when the view was opened. initAppFileInfo loads the files
 * and fills the entry with photo, name and id. deleteAppFiles removes the chosen rows, writes the
 * shortened list back to the cache through updateAppFileInfo and refreshes the view. Other code
 * reads the current list through getSelectedAppFileIds.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;

public class SelectedAppFileService {


    private SelectedAppFileService() {
    }

    /**
     * The instance is created when the nested Instance class is first loaded, which happens on the
     * first call here.
     */
    public static SelectedAppFileService getInstance() {
        return SelectedAppFileService.Instance.SELECTEDAPPFILE_INSTANCE;
    }


    private static class Instance {
        private static SelectedAppFileService SELECTEDAPPFILE_INSTANCE = new SelectedAppFileService();
    }

    /**
     * 获取已选履历Id组
     */
    public String getSelectedAppFileIdListStr(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // The page cache is preferred because deletions update it; the custom parameter holds only
        // the list the view was opened with.
        String AppFileIdListStr = formView.getPageCache().get("appFileIds");
        if(HRStringUtils.isEmpty(AppFileIdListStr)){
            // When the cache is empty, the "appFileIds" custom parameter must be present.
            AppFileIdListStr = formShowParameter.getCustomParam("appFileIds").toString();
        }
        return AppFileIdListStr;
    }

    public List<Long> getSelectedAppFileIds(IFormView formView) {
        String appFileIdListStr = getSelectedAppFileIdListStr(formView);
        if(HRStringUtils.isEmpty(appFileIdListStr)){
            return Collections.emptyList();
        }
        // The string is parsed as a JSON array of longs.
        List<Long> appFileIds = SerializationUtils.fromJsonStringToList(appFileIdListStr, Long.class);
        return appFileIds;
    }

    /**
     * 获取已选履历信息列表
     */
    public DynamicObject[] getAppFileInfos(IFormView formView) {
        List<Long> appFileIds = getSelectedAppFileIds(formView);
        DynamicObject[] appFileInfos = AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds);
        return appFileInfos;
    }


    /**
     * 初始化打开界面
     */
    public void initAppFileInfo(IFormView formView) {
        DynamicObject[] appFileInfos = getAppFileInfos(formView);
        // Nothing is added to the entry when no app files are found.
        if(appFileInfos == null || appFileInfos.length == 0){
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) formView.getModel();
        int showNumber =appFileInfos.length;
        // With exactly one file, the delete control on row 0 is hidden; with more files it is
        // shown.
        if(showNumber == 1){
            CardEntry cardEntry = formView.getControl("entryentity");
            cardEntry.setChildVisible(false,0,"deleteap");
        }else {
            CardEntry cardEntry = formView.getControl("entryentity");
            cardEntry.setChildVisible(true,0,"deleteap");
        }
        // 主界面打开
        if(HRStringUtils.equals("tsirm_selectedappfile",formView.getEntityId())){
            showNumber=10;
        }
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The field order here must match the value order in each row array below.
        tableValueSetter.addField("picturefield");
        tableValueSetter.addField("name");
        tableValueSetter.addField("id");
        for(int i=0;i<appFileInfos.length&& i<showNumber;i++){
            DynamicObject appFileInfo = appFileInfos[i];
            // Values are photo, name and id, matching the fields added above.
            tableValueSetter.addRow(new Object[]{
                appFileInfo.get("appres.photo"),
                    appFileInfo.get("name"),
                    appFileInfo.get("id")
            });
        }
        // All rows are created in one batch between beginInit and endInit, and then the entry is
        // redrawn.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        formView.updateView("entryentity");

    }

    /**
     * 删除已选履历
     */
    public void deleteAppFiles(IFormView formView){
        EntryGrid entryGrid = formView.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return;
        }
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();

        List<Long> removeAppFileIds = new ArrayList<>(selectRows.length);
        for (int selectRow : selectRows) {
            // Ids are collected before the rows are deleted, because the selected indices refer to
            // the entry as it was before deletion.
            removeAppFileIds.add(dataEntitys[selectRow].getLong("id"));
        }

        formView.getModel().deleteEntryRows("entryentity", selectRows);

        // Reads the current list again, from the cache or the custom parameter, and removes every
        // occurrence of each deleted id.
        List<Long> appFileIds = getSelectedAppFileIds(formView);
        appFileIds.removeAll(removeAppFileIds);
        // The shortened list is stored back as JSON, then the refresh operation is invoked.
        updateAppFileInfo(formView,SerializationUtils.toJsonString(appFileIds));
        formView.invokeOperation("refresh");
    }


    /**
     * 更新已选履历数组
     * @param appFileIdStr 已选履历id的JSON串
     */
    public void updateAppFileInfo(IFormView formView,String appFileIdStr){
        // Overwrites the cached list that getSelectedAppFileIdListStr reads first.
        formView.getPageCache().put("appFileIds",appFileIdStr);
    }




}
