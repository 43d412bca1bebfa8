/*
 * Supports position management. It opens the management page inside a container, switches the
 * resume rule on or off depending on whether entry rows exist, saves and deletes
 * tsirm_positionmanage records, writes the management record id back onto the position, and resets
 * the recruitment process when the recruitment category changes. getInstance returns a new object
 * each time and instances hold no state. openPositionManagePage stores the child page id in the
 * page cache under the form id, and setDefaultRecCategory later reads that id to reach the child
 * view.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Descripion 岗位管理服务
 */
public class PositionManageService {

    private PositionManageService() {
    }

    private static final BizConfigParamHelper BIZ_CONFIG = new BizConfigParamHelper();

    public static PositionManageService getInstance() {
        return new PositionManageService();
    }


    /**
     * 弹出岗位管理页面
     *
     * @param view
     */
    public void openPositionManagePage(String formId, String targetKey, IFormView view, Map<String, Object> customParams) {
        // Delegates with no bill status, operation status or primary key, so the page opens with
        // its defaults.
        openPositionManagePage(formId, targetKey, view, null, null, null, customParams);
    }

    public void openPositionManagePage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus, OperationStatus status, Long pkId, Map<String, Object> customParams) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // The form is shown embedded in the container named by targetKey, not as a separate
        // window.
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (billStatus != null) {
            parameter.setBillStatus(billStatus);
        }

        if (status != null) {
            parameter.setStatus(status);
        }

        if (pkId != null) {
            parameter.setPkId(pkId);
        }

        if (customParams != null) {
            customParams.forEach((String key, Object val) -> parameter.setCustomParam(key, val));
        }

        // The page id is read before the form is shown and cached under formId.
        // setDefaultRecCategory looks it up with the key "tsirm_positionmanage", so the two only
        // connect when formId has that value.
        String pageId = parameter.getPageId();
        view.showForm(parameter);
        view.getPageCache().put(formId, pageId);
    }

    /**
     * 根据分录是否为空变更岗位简历规则状态
     *
     * @param dys
     */
    public void savePositionManage(DynamicObject[] dys) {
        Arrays.stream(dys).forEach(dynamicObject ->{
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            long positionId = HistoryEntityUtils.getDynamicObjectFieldId(dynamicObject, "position");
            // No entry rows switches the position's "A" resume rule status to false. One or more
            // rows switches it to true.
            if(entryentity.size() == 0) {
                PositionResumeRuleHelper.statusChange(positionId,"A",false);

            }else {
                PositionResumeRuleHelper.statusChange(positionId,"A",true);

            }
        });
    }

    /**
     * 保存岗位管理数据
     *
     * @param manageDyns
     * @return
     */
    public static DynamicObject[] savePositionManageInfo(DynamicObject[] manageDyns) {
        // A static method, unlike the other members. It creates a new helper on each call and
        // returns what the save call returns.
        HRBaseServiceHelper POSITIONMANAGE_HELPER = new HRBaseServiceHelper("tsirm_positionmanage");

        return (DynamicObject[]) POSITIONMANAGE_HELPER.save(manageDyns);
    }

    /**
     * 岗位管理回写到岗位上
     *
     * @param positionId
     */
    public void setPositionManageToPosition(Long positionId) {
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        if (manageInfo == null) {
            return;
        }
        // The update map holds a single field, "manageinfo", mapped to a one-element list with the
        // management record id.
        HashMap<String, List<Object>> map = Maps.newHashMapWithExpectedSize(16);
        map.put("manageinfo", Collections.singletonList(manageInfo.getLong("id")));
        // 更新岗位关联字段
        PositionDataHelper.updatePositionInfo("tsirm_position", Collections.singletonList(positionId), map);
    }

    public void deletePositionManages(DynamicObject[] positions) {
        if (positions == null) {
            return;
        }
        HRBaseServiceHelper manageService = new HRBaseServiceHelper("tsirm_positionmanage");
        // Deletes every management record whose position is one of the given positions' ids.
        QFilter qFilter = new QFilter("position", QCP.in,
                Arrays.stream(positions).map(position -> position.getLong("id")).collect(Collectors.toList()));
        manageService.deleteByFilter(qFilter.toArray());
    }

    public void deletePositionManageByPositionIds(List<Long> positionIds) {
        // A null or empty id list deletes nothing.
        if (CollectionUtils.isEmpty(positionIds)) {
            return;
        }
        HRBaseServiceHelper manageService = new HRBaseServiceHelper("tsirm_positionmanage");
        manageService.deleteByFilter(new QFilter("position", QCP.in, positionIds).toArray());
    }

    /**
     * 招聘类别变化回写
     *
     * @param recCategoryId
     */
    public void recCategoryChanged(Long recCategoryId, Long recruscene, IFormView childView, IDataModel model) {
        // Nothing happens when there is no child view or when the category id is 0.
        if (null == childView || recCategoryId.equals(0L)) {
            return;
        }
        IDataModel childModel = childView.getModel();
        //招聘流程
        recPorcChange(recCategoryId, recruscene, childModel, model);
    }

    /**
     * 招聘类别或者招聘场景变化回写招聘流程对应值
     *
     * @param recCategoryId
     * @param recruscene
     */
    private void recPorcChange(Long recCategoryId, Long recruscene, IDataModel model, IDataModel parentModel) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // The recruitment-process filter is built from the parent model by
        // PositionManageServiceHelper.generateQFilterMap.
        QFilter filter = PositionManageServiceHelper.generateQFilterMap(parentModel).get("recruproc");
        DynamicObject[] recPorcs = serviceHelper.query("id", filter.toArray());
        // Exactly one matching process is set on the child model. Zero or several matches clear
        // the field, so an ambiguous choice is not guessed.
        if (recPorcs.length == 1) {
            model.setValue("recruproc", recPorcs[0].getLong("id"));
        } else {
            model.setValue("recruproc", null);
        }
    }


    public void setDefaultRecCategory(IFormView view) {
        // Uses the page id that openPositionManagePage cached under "tsirm_positionmanage".
        String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
        IFormView formView = view.getView(pageIdCache);
        HistoryEntityUtils.getDynamicObjectFieldId(view.getModel().getDataEntity(), "reccategory");
        HistoryEntityUtils.getDynamicObjectFieldId(view.getModel().getDataEntity(), "recruscene");
        view.sendFormAction(formView);
    }

    public Long getPositionId(IFormView formView) {
        Object position = formView.getModel().getValue("position");
        Long positionId;
        // The position value may be a loaded DynamicObject or a raw id. Both cases reduce to a
        // Long.
        if (position instanceof DynamicObject) {
            positionId = ((DynamicObject) position).getLong("id");
        } else {
            positionId = (Long) position;
        }
        return positionId;
    }
}
