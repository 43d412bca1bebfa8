/*
 * Looks up recruitment position data with HRBaseServiceHelper queries: the mail-info links of each
 * position and the reverse, position management records, and one record by a single property. Each
 * lookup builds a QFilter and loads matching DynamicObjects on every call, and nothing is kept
 * between calls. generateQFilterMap reads a form's data entity and collects field filters,
 * currently only the recruitment-process filter built by putRecProcFilter.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionManageServiceHelper {

    /**
     * Group ids used as the fallback group filter for recruitment processes when no recruitment
     * category is chosen.
     */
    private static final Long RECRUTYP_NOR = 1020L;
    private static final Long RECRUTYP_HIG = 1030L;

    /**
     * Lists, under each position, the mailinfo ids of its relation rows. Positions with no rows
     * are left out of the map rather than given an empty list, and a repeated row adds its id
     * twice.
     */
    public static Map<Long, List<Long>> getMailInfoIdByPositionBo(List<Long> positionBoList) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionmailrelation");
        QFilter qFilter = new QFilter("position", "in", positionBoList);
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        HashMap<Long, List<Long>> result = Maps.newHashMapWithExpectedSize(positionBoList.size());
        Arrays.stream(dys).forEach(dyn -> {
            Long positionBo = HistoryEntityUtils.getDynamicObjectFieldId(dyn, "position");
            Long mailInfoID = dyn.getLong("mailinfo.id");
            List<Long> list = result.get(positionBo);
            // A new list is presized to the full row count because one position may own every row;
            // the put below is what stores it in the map.
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(dys.length);
            }
            list.add(mailInfoID);
            result.put(positionBo, list);
        });
        return result;
    }

    public static DynamicObject getFidFormProp(String prop, String value, String baseName) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(baseName);
        QFilter filter = new QFilter(prop, "=", value);
        return serviceHelper.loadDynamicObject(filter);
    }

    /**
     * Reverse lookup that keeps only positions whose status is A or C. A position linked to
     * several of the given mail ids appears once per link, so the list can hold duplicates.
     */
    public static List<Long> getPositionBoByMailId(List<Long> mailInfoIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionmailrelation");
        QFilter qFilter = new QFilter("mailinfo", "in", mailInfoIdList);
        QFilter qFilter1 = new QFilter("position.positionstatus", "in", new String[]{"A", "C"});
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter, qFilter1});
        List<Long> list = new ArrayList<>();
        Arrays.stream(dys).forEach(dyn -> {
            Long positionBo = HistoryEntityUtils.getDynamicObjectFieldId(dyn, "position");
            list.add(positionBo);
        });
        return list;
    }

    public static DynamicObject getManageInfoByPositionBo(Long position) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        QFilter boFilter = new QFilter("position", "=", position);
        DynamicObject manageInfo = serviceHelper.loadDynamicObject(new QFilter[]{boFilter});
        return manageInfo;
    }

    public static DynamicObject[] getManageInfoByPositionIds(List<Long> position) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        QFilter boFilter = new QFilter("position", "in", position);
        DynamicObject[] manageInfos = serviceHelper.loadDynamicObjectArray(new QFilter[]{boFilter});
        return manageInfos;
    }


    /**
     * Returns filters keyed by the form field they restrict, so a caller looks a field's filter up
     * by its key.
     */
    public static HashMap<String, QFilter> generateQFilterMap(IDataModel dataModel) {
        DynamicObject dataEntity = dataModel.getDataEntity();
        final HashMap<String, QFilter> QFILTER_PROPERTYMAP;
        QFILTER_PROPERTYMAP = new HashMap<>(16);
        putRecProcFilter(dataEntity, QFILTER_PROPERTYMAP);


        return QFILTER_PROPERTYMAP;
    }

    // Builds the filter for the selectable recruitment processes from category, scene and creating org.
    private static void putRecProcFilter(DynamicObject dataEntity, final HashMap<String, QFilter> QFILTER_PROPERTYMAP) {
        DynamicObject recruitCategory = dataEntity.getDynamicObject("reccategory");
        DynamicObject recruscene = dataEntity.getDynamicObject("recruscene");
        // Base condition is enabled processes whose applicableapp is 1020; each later clause
        // narrows it with and.
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and("applicableapp", "=", 1020L);
        if (recruitCategory != null) {
            qFilter.and("group", "=", recruitCategory.getLong("id"));
        } else {
            qFilter.and("group", "in", new Long[]{RECRUTYP_HIG, RECRUTYP_NOR});
        }
        if (recruscene != null) {
            // Matches processes tied to the chosen scene as well as those whose scene is 0; for a
            // chosen scene with id 88 this gives recruscene in (88, 0).
            qFilter.and(new QFilter("recruscene", "in", new Long[]{recruscene.getLong("id"), 0L}));
        }
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        // Adds the platform's base-data scope filter for tsrbd_rqmtproc, as seen from the creating
        // org.
        if (createOrg != null) {
            QFilter createOrgQFilter =
                    BaseDataServiceHelper.getBaseDataFilter("tsrbd_rqmtproc", createOrg.getLong("id"));
            qFilter.and(createOrgQFilter);
        }
        QFILTER_PROPERTYMAP.put("recruproc", qFilter);
    }
}
