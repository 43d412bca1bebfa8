/*
 * Static helpers for internal-recommendation adverts. They join the distinct names of a base-data
 * field across a row's work addresses, load an advert by id from tsirm_advertdetailex, and build
 * the parameters that open an advert's detail page in view mode.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 内推 BusinessHelper
 *
 */
public final class IntrecoBusinessHelper {

    private static final Log LOGGER = LogFactory.getLog(IntrecoBusinessHelper.class);

    private static HRBaseServiceHelper intrecoAdvDao = new HRBaseServiceHelper("tsirm_advertdetailex");

    private static HRBaseServiceHelper recommendRecordHelper = new HRBaseServiceHelper("tsirm_intreco_record");

    private IntrecoBusinessHelper() {
    }

    /**
     * 获取基础资料的字符串
     */
    public static String getDistinctWorkName(String fieldKey, DynamicObject rowData) {
        if (HRStringUtils.isEmpty(fieldKey)) {
            return "";
        }
        // A dotted key keeps only the part between the first and last dot, e.g.
        // "workaddr.city.name" gives "city".
        if (fieldKey.contains(".")) {
            fieldKey = fieldKey.substring(fieldKey.indexOf(".") + 1, fieldKey.lastIndexOf("."));
        }
        DynamicObjectCollection docs = rowData.getDynamicObjectCollection("workaddr");
        if (HRObjectUtils.isEmpty(docs)) {
            return "";
        }
        // Keyed by base-data id, so repeated values appear once and the first name seen is kept;
        // HashMap has no order, so the joined names may come out in any order.
        Map<Long, String> map = new HashMap<>(16);
        for (DynamicObject doc : docs) {
            DynamicObject baseData = doc.getDynamicObject("fbasedataid");
            // Rows without base data are skipped; if every row is skipped, the result is an empty
            // string.
            if (HRObjectUtils.isEmpty(baseData)) {
                continue;
            }
            String result = baseData.getDynamicObject(fieldKey).getString("name");
            Long id = baseData.getDynamicObject(fieldKey).getLong("id");
            map.putIfAbsent(id, result);
        }
        return String.join(";", map.values());
    }

    public static DynamicObject queryById(Long advertId) {
        return intrecoAdvDao.queryOne(advertId);
    }

    public static FormShowParameter openIntrecoDetail(Long advertPk, final String pageId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirp_intrecoadvdetail");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("id", advertPk.toString());
        // The advert is loaded again to put its fullname into the custom parameters; the id is
        // passed as a string.
        DynamicObject intrecoAdv = intrecoAdvDao.queryOne(advertPk);
        parameter.setCustomParam("name", intrecoAdv.getString("fullname"));
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(pageId);
        return parameter;
    }


}
