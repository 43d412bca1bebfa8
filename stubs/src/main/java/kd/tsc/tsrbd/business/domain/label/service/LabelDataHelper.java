/*
 * Stand-in for kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper of tsrbd: choosing labels and putting
 * them on objects. Labels are tsrbd_label rows ("name", "tagobjtype": the kind of object they apply to); a
 * label on an object is a row of the type's relation entity (LabelObjTypeMapperConstants). The label pages
 * ("tsrbd_addtag", "tsrbd_removetag") return the chosen label ids.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants;

public class LabelDataHelper {

    private static final String ADD_TAG = "tsrbd_addtag";
    private static final String REMOVE_TAG = "tsrbd_removetag";
    private static final String CACHE_KEY = "tsrbd_labeltagobj";

    private LabelDataHelper() {
    }

    /** The labels that apply to these kinds of object. */
    public static QFilter getLabelQfilter(List<Long> tagObjTypeIds) {
        return new QFilter("tagobjtype", "in", tagObjTypeIds);
    }

    public static void showAddLabelPage(AbstractFormPlugin plugin, IFormView view, List<Long> objIds,
            Long tagObjTypeId, String source) {
        showLabelPage(ADD_TAG, plugin, view, objIds, tagObjTypeId, source);
    }

    public static void showRemoveLabelPage(AbstractFormPlugin plugin, IFormView view, List<Long> objIds,
            Long tagObjTypeId, String source) {
        showLabelPage(REMOVE_TAG, plugin, view, objIds, tagObjTypeId, source);
    }

    /** Puts the chosen labels on the objects the page was opened for, or takes them off. */
    public static void handleCloseCallBack(ClosedCallBackEvent event, IFormView view) {
        String actionId = event.getActionId();
        String cached = view.getPageCache().get(CACHE_KEY);
        List<Long> labelIds = toIds(event.getReturnData());
        if (!(ADD_TAG.equals(actionId) || REMOVE_TAG.equals(actionId)) || cached == null || labelIds.isEmpty()) {
            return;
        }
        JSONObject objects = JSON.parseObject(cached);
        Long typeId = objects.getLong("tagobjtype");
        List<Long> objIds = objects.getJSONArray("tagobjids").toJavaList(Long.class);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(
                LabelObjTypeMapperConstants.tagObjTypeMap.get(typeId));
        QFilter onObjects = new QFilter("tagobjtypeid", "=", typeId).and("tagobjid", "in", objIds)
                .and("labelid", "in", labelIds);
        if (REMOVE_TAG.equals(actionId)) {
            helper.deleteByFilter(new QFilter[] {onObjects});
            return;
        }
        Set<String> existing = new HashSet<>(16);
        for (DynamicObject row : helper.queryOriginalArray("labelid,tagobjid", new QFilter[] {onObjects})) {
            existing.add(row.getLong("labelid") + "#" + row.getLong("tagobjid"));
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (Long objId : objIds) {
            for (Long labelId : labelIds) {
                if (!existing.contains(labelId + "#" + objId)) {
                    DynamicObject row = helper.generateEmptyDynamicObject();
                    row.set("labelid", labelId);
                    row.set("tagobjid", objId);
                    row.set("tagobjtypeid", typeId);
                    rows.add(row);
                }
            }
        }
        helper.save(rows.toArray(new DynamicObject[0]));
    }

    private static void showLabelPage(String formId, AbstractFormPlugin plugin, IFormView view, List<Long> objIds,
            Long tagObjTypeId, String source) {
        JSONObject objects = new JSONObject();
        objects.put("tagobjids", objIds);
        objects.put("tagobjtype", tagObjTypeId);
        view.getPageCache().put(CACHE_KEY, objects.toJSONString());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("tagobjids", objIds);
        parameter.setCustomParam("tagobjtype", tagObjTypeId);
        parameter.setCustomParam("source", source);
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(parameter);
    }

    /** Label ids from what a label page returns: ids, rows, or a collection or array of either. */
    private static List<Long> toIds(Object returnData) {
        List<Long> ids = new ArrayList<>();
        if (returnData instanceof Collection) {
            for (Object item : (Collection<?>) returnData) {
                ids.addAll(toIds(item));
            }
        } else if (returnData instanceof Object[]) {
            for (Object item : (Object[]) returnData) {
                ids.addAll(toIds(item));
            }
        } else if (returnData instanceof DynamicObject) {
            ids.add(DynamicObject.toLong(((DynamicObject) returnData).getPkValue()));
        } else if (returnData != null) {
            ids.add(DynamicObject.toLong(returnData));
        }
        return ids;
    }
}
