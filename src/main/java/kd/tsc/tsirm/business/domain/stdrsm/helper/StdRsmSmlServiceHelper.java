/*
 * Builds a display map describing the most recent application linked to a standard resume. It
 * first reads the newest `tsirm_appfile` row. It then adds the position name from that row and the
 * names of the position's responsible persons from `tsirm_positionmanage`. The keys are
 * `rectjobdate`, `rectjob` and `rectjober`, and a resume with no application returns an empty map.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: StdRsmSmlServiceHelper
 */
public class StdRsmSmlServiceHelper {

    /**
     * @param id
     * @return java.util.Map<java.lang.String,java.lang.String>
     * @description 根据标准简历ID获取申请信息
     */
    public static Map<String, String> getRectApplyData(Long id) {
        Map<String, String> rectData = new HashMap<>(16);
        List<QFilter> qFilters = new ArrayList<>();
        QFilter qFilter = new QFilter("stdrsm", "=", id);
        qFilters.add(qFilter);
        // Sorting by "applytime desc" with a limit of 1 returns at most the single newest
        // application.
        DynamicObject[] rectApplyDataList = new HRBaseServiceHelper("tsirm_appfile")
                .query("position,applytime", qFilters.toArray(new QFilter[0]), "applytime desc", 1);

        if (rectApplyDataList.length != 0 && rectApplyDataList[0] != null) {
            DynamicObject rectApplyData = rectApplyDataList[0];
            String applyTime = "未知";
            if (rectApplyData.get("applytime") != null) {
                // Only the text before the first space of applytime's string form is kept, so a
                // value printed as "D T" becomes "D". The placeholder "未知" is used when applytime
                // is null or empty.
                applyTime = HRStringUtils.isEmpty(rectApplyData.get("applytime").toString()) ? "未知" : rectApplyData.get("applytime").toString().split(" ")[0];
            }
            rectData.put("rectjobdate", applyTime);
            DynamicObject applyData = rectApplyData.getDynamicObject("position");
            // `rectjob` is set only when both the position and its name are present.
            if (applyData != null && applyData.getString("name") != null) {
                rectData.put("rectjob", applyData.getString("name"));
            }
            if (applyData != null && applyData.getDynamicObject("manageinfo") != null) {
                // The responsible persons come from the position-management record that the
                // position's `manageinfo` points to.
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionmanage");
                QFilter posprinFilter = new QFilter("id", "=", applyData.getDynamicObject("manageinfo").getLong("id"));
                DynamicObject object = serviceHelper.loadDynamicObject(posprinFilter);
                DynamicObjectCollection personList = object.getDynamicObjectCollection("posprin");
                if (personList != null && personList.size() > 0) {
                    // Entries whose `fbasedataid` is null are dropped, and the remaining names are
                    // joined with ", ". Two persons A and B give "A, B", and an empty collection
                    // gives "".
                    List<DynamicObject> notNullpersonList = personList.stream().filter(pv -> {
                        return pv.getDynamicObject("fbasedataid") != null;
                    }).collect(Collectors.toList());
                    List<String> names = notNullpersonList.stream().map(pv -> {
                        return pv.getDynamicObject("fbasedataid").getString("name");
                    }).collect(Collectors.toList());
                    rectData.put("rectjober", StringUtils.join(names.toArray(), ", "));
                } else {
                    rectData.put("rectjober", "");
                }
            }
        }
        return rectData;
    }
}
