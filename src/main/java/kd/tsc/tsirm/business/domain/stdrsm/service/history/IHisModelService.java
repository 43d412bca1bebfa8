/*
 * Routes a batch of history rows by entity. Rows of the main resume entity go to the
 * history-version controller as a no-time version change. Rows of any other entity get stdrsm set
 * to the resume's source ID and are saved directly through that entity's helper. Edit differs from
 * save only in first resetting id and sourcevid and setting boid on main rows.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @Description : 标准简历的历史数据操作
 */

public class IHisModelService extends AbstractIHisModelService {

    /**
     * @param entryNumber 主表单据体编码
     */
    public IHisModelService(String entryNumber) {
        // Batch methods compare this value with the collection's entity type name, so it must
        // match that name exactly for main-table rows to take the versioned path.
        this.mainEntryNumber = entryNumber;
    }

    @Override
    public void batchSaveHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event) {
        // The early return comes before getDynamicObjectType is read, so an empty batch saves
        // nothing and creates no version.
        if (collection.isEmpty()) {
            return;
        }
        String entryNumber = collection.getDynamicObjectType().getName();
        // 如果为主表
        if (entryNumber.equals(mainEntryNumber)) {
            // 生成操作参数对象
            HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(collection, mainBoId, event);
            // 正常保存
            HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
        } else {
            HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
            // 设置主表的引用
            collection.forEach(dy -> dy.set("stdrsm", this.getSourceId(mainBoId)));
            // 保存
            serviceHelper.save(collection.toArray(new DynamicObject[0]));
        }
    }

    @Override
    public void batchEditHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event) {
        if (collection.isEmpty()) {
            return;
        }
        String entryNumber = collection.getDynamicObjectType().getName();
        // 如果为主表
        if (mainEntryNumber.equals(entryNumber)) {
            // 还原数据
            collection.forEach(dy -> {
                // Zeroing id and sourcevid clears the stored record's identity from the edited
                // rows, and boid ties them to mainBoId before they reach the controller.
                dy.set("id", 0L);
                dy.set("sourcevid", 0L);
                dy.set("boid", mainBoId);
            });
            // 生成操作参数对象
            HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(collection, mainBoId, event);
            // 正常保存
            HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
        } else {
            // 设置主表的引用
            collection.forEach(dy -> dy.set("stdrsm", this.getSourceId(mainBoId)));
            // The stdrsm reference is set before the helper is fetched; the order does not matter
            // here, unlike the save path's comment order suggests.
            HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
            serviceHelper.save(collection.toArray(new DynamicObject[0]));
        }
    }
}
