/*
 * Helpers for resume sub-record APIs that write incoming maps onto records and build query pieces
 * from configuration. saveAndModifyRsmExpSortHandle splits the input by id into new records and
 * existing ones and fills both through loopHandleMap. It returns them as a pair for the caller to
 * persist and saves nothing itself. loopHandleMap copies only keys that match entity fields and
 * parses the named time columns into dates. queryConfigSelectFields turns an open API definition's
 * response parameter names into a comma-joined select list, and getRsmSubInfoQFilter builds the
 * filter that ties sub-records to one resume.
 */
package kd.tsc.tsirm.business.domain.rsm.api.helper;

import com.google.common.base.Joiner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

import org.apache.commons.lang3.tuple.Pair;

public class RsmExpApiHelper {
    // 日志
    private static final Log LOGGER = LogFactory.getLog(RsmExpApiHelper.class);

    /**
     * Page number of the open API service definitions that queryConfigSelectFields reads.
     */
    public static final String PAGE_API_SERVICE = "open_apiservice_new";

    private static final String RESPONSE_ENTITY = "respentryentity";
    private static final String RESPONSE_NAME = "respparamname";
    private static final String KEY_RSM = "rsm";

    // 防止被初始化
    private RsmExpApiHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 按id区分新增和修改的数据并填值：id为空或0的新建，其余加载已有单据后更新
     **/
    public static Pair<DynamicObjectCollection, DynamicObject[]> saveAndModifyRsmExpSortHandle(List<Map<String, Object>> dataList,
                                                                                               List<String> timeColumnList, String pageNumber) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(pageNumber);
        List<Long> expIdLists = new ArrayList<>(dataList.size());
        DynamicObjectCollection saveDynCollection = new DynamicObjectCollection();
        // Keyed by id so each loaded record can find its input map; if an id appears twice, the
        // later map replaces the earlier one.
        Map<Long, Map<String, Object>> updateMap = new HashMap<>(dataList.size());
        for (Map<String, Object> params : dataList) {
            Long expID = (Long) params.get("id");
            // The id must be a Long or null; null or 0 means the map becomes a new record.
            if (expID == null || expID == 0) {
                DynamicObject dynamicObject = BaseHelper.createDynamicObject(pageNumber);
                loopHandleMap(timeColumnList, params, dynamicObject);
                saveDynCollection.add(dynamicObject);
            } else {
                expIdLists.add(expID);
                updateMap.put(expID, params);
            }
        }

        // Starts as an empty array, so when no input carries an id the right side of the pair is
        // an empty array rather than null.
        DynamicObject[] updateExp = new DynamicObject[expIdLists.size()];
        if (!expIdLists.isEmpty()) {
            // Each loaded record is matched to its input through its own id, not by its position
            // in the array.
            updateExp = hrBaseServiceHelper.loadDynamicObjectArray(expIdLists.toArray());
            for (DynamicObject updateDynObj : updateExp) {
                Map<String, Object> stringObjectMap = updateMap.get(updateDynObj.getLong("id"));
                loopHandleMap(timeColumnList, stringObjectMap, updateDynObj);
            }
        }
        // Left side: new, unsaved records; right side: loaded records already updated in memory.
        // Persisting both is left to the caller.
        return Pair.of(saveDynCollection, updateExp);
    }

    /**
     * 自动填值
     *
     * @param timeColumnList 哪些字段是时间类型
     * @param params         调用方传入数据集合
     * @param dy             数据实体
     */
    private static void loopHandleMap(List<String> timeColumnList, Map<String, Object> params, DynamicObject dy) {
        DataEntityPropertyCollection dpc = dy.getDataEntityType().getProperties();
        // Entity field names filter the input, so keys that are not fields are skipped.
        Set<String> allFields = dpc.stream().map(IMetadata::getName).collect(Collectors.toSet());
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                if (allFields.contains(key)) {
                    Object value = entry.getValue();
                    if (timeColumnList != null && timeColumnList.contains(entry.getKey())) {
                        // Parsed with HRDateTimeUtils' default pattern; a null value becomes the
                        // text "null" first.
                        value = HRDateTimeUtils.parseDate(String.valueOf(value));
                    }
                    dy.set(key, value);
                }
            }
        } catch (ParseException pe) {
            LOGGER.error("日期转换异常！", pe);
            throw new TSCBizException(pe);
        }
    }

    /**
     * 根据openapi配置动态生成查询结果
     *
     * @param number 接口编码
     * @return query select字符串
     */
    public static String queryConfigSelectFields(String number) {
        HRBaseServiceHelper apiService = new HRBaseServiceHelper(PAGE_API_SERVICE);
        QFilter filter = new QFilter("number", "=", number);
        // Looks up the API definition by its number; its response entry rows supply the field
        // names.
        DynamicObject openApiDy = apiService.loadDynamicObject(filter);
        DynamicObjectCollection resCollection = openApiDy.getDynamicObjectCollection(RESPONSE_ENTITY);
        // Example: rows named id, name and startdate give "id,name,startdate", in row order.
        List<String> nameList = resCollection.stream().map(dy -> dy.getString(RESPONSE_NAME)).collect(Collectors.toList());
        return Joiner.on(",").join(nameList);
    }

    /**
     * 根据简历id构建子表查询条件
     *
     * @param params 接口入参
     * @return QFilter集合
     */
    public static List<QFilter> getRsmSubInfoQFilter(Map<String, Object> params) {
        List<QFilter> qFilters = new ArrayList<>(1);
        // The id is read through toString, so a Long, an Integer or numeric text all work; a
        // missing id throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        QFilter qFilter = new QFilter(KEY_RSM, "=", Long.parseLong(params.get("id").toString()));
        qFilters.add(qFilter);
        return qFilters;
    }

    public static List<String> timeColumnList() {
        // Returns a new fixed-size list on each call; adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList("startdate", "endingdate");
    }
}
