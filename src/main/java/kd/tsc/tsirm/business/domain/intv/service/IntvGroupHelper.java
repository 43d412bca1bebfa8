/*
 * Static query helpers over interview groups (tsirm_intvgroup) that select chosen columns under
 * optional filters. Each method funnels into selectColumnList, which joins the column names with
 * commas, unescapes Java escape sequences and runs one query through a shared service helper.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class IntvGroupHelper {
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_intvgroup");

    /**
     * 根据面试轮次Id获取行政区域和联系地址
     * @param roundId */
    public static DynamicObject[] selectAdminDivisionByRoundId(Long roundId) {
        QFilter qFilter = new QFilter("roundid", "=", roundId);
        // A single comma-separated string selects both columns, because the list is joined with
        // commas anyway.
        return selectColumn("admindivision,addressdetail", qFilter.toArray());
    }

    /**
     * 根据面试轮次Id获取联系地址
     * @param roundId */
    public static DynamicObject[] selectAddressDetailByRoundId(Long roundId) {
        QFilter qFilter = new QFilter("roundid", "=", roundId);
        return selectColumn("addressdetail", qFilter.toArray());
    }


    public static DynamicObject[] selectColumn(String queryColumn) {
        return selectColumnList(Collections.singletonList(queryColumn), null);
    }

    public static DynamicObject[] selectColumn(String queryColumn, QFilter[] qFilters) {
        return selectColumnList(Collections.singletonList(queryColumn), qFilters);
    }

    public static DynamicObject[] selectColumnList(List<String> queryColumnList, QFilter[] qFilters) {
        String queryColumnStr = StringEscapeUtils.unescapeJava(
                StringUtils.join(queryColumnList, ","));
        return hrBaseServiceHelper.query(queryColumnStr, qFilters);
    }
}
