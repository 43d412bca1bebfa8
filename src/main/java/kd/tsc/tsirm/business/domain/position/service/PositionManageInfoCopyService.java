/*
 * A deprecated copy hook for a position-management form. When the page was opened with a copyId
 * parameter, it copies the position manager collection and the recruitment process from the source
 * position's tsirm_positionmanage record into the current model. copyManage does nothing.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;

@Deprecated
public class PositionManageInfoCopyService implements IDynamicObjectCopyService {
    public void copy(IFormView view, IDataModel model) {
        PositionManageService.getInstance();

        // 复制到新页面
        String copyIdStr = (String) view.getFormShowParameter().getCustomParam("copyId");
        // Without a copyId parameter, nothing is copied.
        if (HRStringUtils.isEmpty(copyIdStr)) {
            return;
        }

        // copyId must be a numeric string; otherwise Long.valueOf throws NumberFormatException.
        Long copyId = Long.valueOf(copyIdStr);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        QFilter filter = new QFilter("position", QCP.equals, copyId);
        // Reads posprin, recruproc and intvevlqunr from the source record, but only the first two
        // are written into the model.
        DynamicObject positionManageDyn = serviceHelper.queryOne("posprin,recruproc,intvevlqunr", new QFilter[]{filter});
        model.setValue("posprin", positionManageDyn.getDynamicObjectCollection("posprin"));
        model.setValue("recruproc", positionManageDyn.getDynamicObject("recruproc"));

    }


    public void copyManage(IFormView view, IDataModel model) {

    }
}
