/*
 * Keeps track of which candidate records a form is working on, and shows them in the "entryentity"
 * grid. The selected IDs are held as a JSON list string under the key "appFileIds". That string is
 * read first from the page cache and, if absent there, from the form's custom parameters.
 * initAppFileInfo turns the IDs into grid rows with photo, name and id. deleteAppFiles removes the
 * selected rows and writes the shortened list back to the page cache, so later reads see the cache
 * value instead of the original parameter. A single shared instance is obtained through
 * getInstance.
 */
package kd.tsc.tsirm.business.domain.appfile.portrait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;

/**
 * @description: 选中互动的相关候选人共用方法
 */
public class CommonSelectedAppFileService {

    /**
     * 私有化构造方法
     */
    private CommonSelectedAppFileService() {
    }

    /**
     * 获取当前类的实例
     *
     * @return CommonSelectedAppFileService 当前类的实例
     */
    public static CommonSelectedAppFileService getInstance() {
        // The nested holder class is loaded only when first used here, so the instance is created
        // lazily and the JVM's class initialisation makes that creation happen once.
        return CommonSelectedAppFileService.Instance.SELECTEDAPPFILE_INSTANCE;
    }

    /**
     * 单例
     */
    private static class Instance {
        private static CommonSelectedAppFileService SELECTEDAPPFILE_INSTANCE = new CommonSelectedAppFileService();
    }

    /**
     * 获取选中的相关候选人ID集合
     *
     * @param formView 当前界面
     * @return String 候选人ID集合,格式：[2,3]
     */
    public String getSelectedAppFileIdListStr(IFormView formView) {

        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // The page cache is checked first because updateAppFileInfo writes there. Once a non-empty
        // value is cached, it shadows the custom parameter passed when the form opened.
        if (HRStringUtils.isNotEmpty(formView.getPageCache().get("appFileIds"))) {
            return formView.getPageCache().get("appFileIds");
        }
        if (formShowParameter.getCustomParam("appFileIds") != null) {

            return (String) formShowParameter.getCustomParam("appFileIds");
        }
        // An empty string tells getSelectedAppFileIds to return an empty list without parsing.
        return "";
    }

    /**
     * 获取选中的相关候选人ID集合
     *
     * @param formView 当前界面
     * @return List<Long> 候选人ID集合
     */
    public List<Long> getSelectedAppFileIds(IFormView formView) {

        String appFileIdListStr = this.getSelectedAppFileIdListStr(formView);
        // A missing or empty ID string yields Collections.emptyList(), which cannot be modified.
        if (HRStringUtils.isEmpty(appFileIdListStr)) {
            return Collections.emptyList();
        }
        // For example, "[2,3]" parses to the list [2, 3] of Long values.
        List<Long> appFileIds = SerializationUtils.fromJsonStringToList(appFileIdListStr, Long.class);
        return appFileIds;
    }

    /**
     * 查询候选人信息
     *
     * @param formView 当前界面
     * @return 候选人信息，包括名字、头像、ID
     */
    public DynamicObject[] getAppFileInfos(IFormView formView) {

        List<Long> appFileIds = this.getSelectedAppFileIds(formView);
        // The queried records carry "appres.photo", "name" and "id", which initAppFileInfo reads
        // for each row.
        DynamicObject[] appFileInfos = AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds);
        return appFileInfos;
    }

    /**
     * 初始化候选人信息，允许存在多个候选人，支持切换候选人的功能
     *
     * @param formView 当前界面
     */
    public void initAppFileInfo(IFormView formView) {

        //获取选中的相关候选人
        DynamicObject[] appFileInfos = this.getAppFileInfos(formView);
        // With no candidate found, the grid is left untouched and no refresh is issued.
        if (appFileInfos == null || appFileInfos.length == 0) {
            return;
        }
        // 设置候选人信息
        AbstractFormDataModel model = (AbstractFormDataModel) formView.getModel();
        // The portrait form "tsirm_head_portrait" is capped at ten rows, while other forms show
        // every record. For example, 15 results fill 10 rows there but 15 rows elsewhere.
        int showNumber = appFileInfos.length;
        if (HRStringUtils.equals("tsirm_head_portrait", formView.getEntityId())) {
            showNumber = 10;
        }
        // Rows are created between beginInit and endInit, and the view is refreshed only after
        // endInit.
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter();
        // Fields are registered in the same order as the values in each addRow array: photo, name,
        // id.
        tableValueSetter.addField("picturefield");
        tableValueSetter.addField("name");
        tableValueSetter.addField("id");
        for (int i = 0; i < appFileInfos.length && i < showNumber; i++) {
            DynamicObject appFileInfo = appFileInfos[i];

            tableValueSetter.addRow(new Object[]{
                    appFileInfo.get("appres.photo"),
                    appFileInfo.get("name"),
                    appFileInfo.get("id")
            });
        }
        // All collected rows are appended to "entryentity" in one batch call.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();

        formView.updateView("entryentity");

    }

    /**
     * Removes the grid rows the user selected and drops their IDs from the cached selection, then
     * runs the form's "refresh" operation. Nothing happens if no row is selected.
     */
    public void deleteAppFiles(IFormView formView) {
        EntryGrid entryGrid = formView.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return;
        }

        EntryData entryData = entryGrid.getEntryData();
        // The IDs are read from the row entities before deleteEntryRows runs, while the selected
        // indexes still point at the intended rows.
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        List<Long> removeAppFileIds = new ArrayList<>(selectRows.length);
        for (int selectRow : selectRows) {
            removeAppFileIds.add(dataEntitys[selectRow].getLong("id"));
        }
        formView.getModel().deleteEntryRows("entryentity", selectRows);

        // The current list is read again through the page cache or custom parameter and filtered.
        // For example, with "[2,3,5]" and the row with id 3 removed, the cache becomes "[2,5]".
        List<Long> appFileIds = this.getSelectedAppFileIds(formView);
        appFileIds.removeAll(removeAppFileIds);
        this.updateAppFileInfo(formView, SerializationUtils.toJsonString(appFileIds));
        // The refresh runs after the cache update, so the form's refresh logic reads the shortened
        // list.
        formView.invokeOperation("refresh");

    }

    public void updateAppFileInfo(IFormView formView, String appFileIdStr) {

        // Whatever is stored here takes priority over the custom parameter in
        // getSelectedAppFileIdListStr from then on.
        formView.getPageCache().put("appFileIds", appFileIdStr);

    }

}
