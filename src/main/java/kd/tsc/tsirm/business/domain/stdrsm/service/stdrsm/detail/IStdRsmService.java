/*
 * Handles the resume header, which is a single record rather than an entry. initEntryData copies
 * the first queried record into the form's data entity and sets working years, instead of building
 * rows. entryClick picks an action from the operate key: keys ending in "edit" unlock a block,
 * keys containing "save" write the block's fields back to tsirm_stdrsm, and all other keys are
 * treated as cancel. Block, edit, save and cancel keys share a prefix: for "infoedit", the block
 * is "info" and the buttons are "infosave" and "infocancel". A page cache entry
 * "<block>_changeDec" marks unsaved changes.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmDetailHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class IStdRsmService extends AbstractDetailService{
    @Override
    public Map<String, String> getFieldMapping() {
        // Returns null. The inherited row builder that reads the mapping is not used here, because
        // initEntryData is overridden.
        return null;
    }

    /**
     * 初始化简历分录
     * stdrsm不是分录 单独做处理
     * @param view
     * @param collection 查询的数据
     */
    @Override
    public void initEntryData(IFormView view, DynamicObjectCollection collection,String entryName) {
        // Only the first record is used, so the collection must hold at least one.
        DynamicObject stdRsmDy = collection.get(0);
        HRDynamicObjectUtils.copy(stdRsmDy,view.getModel().getDataEntity());
        StdRsmDetailHelper.setWorkingYears(view.getModel(),stdRsmDy);
    }

    /**
     * 对应的操作
     * @param operateKey
     */
    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        IDataModel model = view.getModel();
        // The endsWith("edit") test runs first. Any key that neither ends in "edit" nor contains
        // "save" falls through to cancel.
        if(operateKey.endsWith("edit")){
            rsmEdit(operateKey,view);
        }else if(operateKey.contains("save")){
            rsmSave(operateKey,view,model);
        }else{
            rsmCancel(plugin,operateKey);
        }

    }

    /**
     * 是否需要排序
     */
    @Override
    public boolean isNeedSort() {
        return false;
    }

    private void rsmSave(String operateKey, IFormView view, IDataModel model) {
        // Removing "save" gives the block key, so "infosave" becomes "info". replace removes every
        // occurrence of the text, not only the suffix.
        String blockKey = operateKey.replace("save", "");
        String msgDetail = view.getPageCache().get(blockKey + "_changeDec");
        // Without a cached change description nothing is saved, and only the buttons and the block
        // are reset.
        if(null != msgDetail){
            Container block = view.getControl(blockKey);
            // The stored record is reloaded by the model's id. The value of each control in the
            // block is copied onto it, so control keys must match tsirm_stdrsm property names.
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy((Long) model.getValue("id"));
            for (Control item : block.getItems()) {
                String key = item.getKey();
                Object obj = model.getValue(key);
                // showworkingyears is computed for display by setWorkingYears and is not written
                // back.
                if("showworkingyears".equals(key)){
                    continue;
                }
                stdRsmDy.set(key,obj);
            }
            OperationResult operate = OperationServiceHelper.executeOperate("customsave", "tsirm_stdrsm", new DynamicObject[]{stdRsmDy}, OperateOption.create());
            if (operate.isSuccess()) {
                view.showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-business"));
                view.invokeOperation("refresh");
            }
            else {
                view.showOperationResult(operate);
            }
        }
        // After any save attempt, the edit button returns and the block is disabled.
        // setDataChanged(false) clears the form's changed flag.
        view.setVisible(Boolean.FALSE, new String[]{operateKey, operateKey.replace("save", "cancel")});
        view.setVisible(Boolean.TRUE, new String[]{operateKey.replace("save", "edit")});
        this.setBlockEnable(view, blockKey, Boolean.FALSE);
        model.setDataChanged(false);
    }

    /**
     * Enables or disables each control listed directly in the block's items.
     */
    private void setBlockEnable(IFormView view, String blockKey, Boolean isEnable) {
        Container block = view.getControl(blockKey);
        List<Control> items = block.getItems();
        for (Control item : items) {
            view.setEnable(isEnable, new String[]{item.getKey()});
        }
    }

    private void rsmCancel(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        String blockKey = operateKey.replace("cancel", "");
        String btnEditKey = operateKey.replace("cancel", "edit");
        String btnSaveKey = operateKey.replace("cancel", "save");
        // With pending changes, the user must confirm through a dialog that lists the changed
        // fields. Without changes, view mode is restored immediately.
        String msgDetail = view.getPageCache().get(blockKey + "_changeDec");
        if(msgDetail != null){
            String msgPrefix = ResManager.loadKDString("单据头变动字段：", "IStdRsmService_0", "tsc-tsirm-formplugin");
            this.showCustomConfirm(msgPrefix + msgDetail, operateKey, plugin);
        }
        else {
            // operateKey is the cancel button here, so cancel and save are hidden and edit is
            // shown.
            view.setVisible(Boolean.FALSE, new String[]{operateKey, btnSaveKey});
            view.setVisible(Boolean.TRUE, new String[]{btnEditKey});
            this.setBlockEnable(view, blockKey, Boolean.FALSE);
        }

    }

    private void rsmEdit(String operateKey, IFormView view) {
        String blockKey = operateKey.replace("edit", "");
        String btnCancelKey = operateKey.replace("edit", "cancel");
        String btnSaveKey = operateKey.replace("edit", "save");
        // The mirror of cancel: edit is hidden, save and cancel are shown, and the block's
        // controls are enabled.
        view.setVisible(Boolean.FALSE, new String[]{operateKey});
        view.setVisible(Boolean.TRUE, new String[]{btnCancelKey, btnSaveKey});
        this.setBlockEnable(view, blockKey, Boolean.TRUE);
    }
    private void showCustomConfirm(String detailMessage, String itemKey, AbstractFormPlugin plugin) {
        // The callback id is the cancel key, so the plugin's confirm handler receives it and knows
        // which block was being cancelled.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(itemKey, plugin);
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        // Custom button labels: Cancel returns to editing and Yes exits without saving.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc"));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc");
        // Replaces the literal text \r\n in the loaded message with real line breaks.
        msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
        plugin.getView().showConfirm(msg, detailMessage, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }
}
