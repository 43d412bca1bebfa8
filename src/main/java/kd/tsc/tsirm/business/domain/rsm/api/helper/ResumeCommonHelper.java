/*
 * Shared helpers for the resume API services. getEditMap loads every record whose id in the
 * incoming maps is nonzero. tranValue copies map entries onto a record by matching field names.
 * setCommonVal stamps the audit fields. A caller typically loads existing records with getEditMap,
 * fills each one (or a freshly created one) with tranValue, then calls setCommonVal before saving.
 * DATESET is the only shared state and lists the field names whose text values are parsed as
 * dates.
 */
package kd.tsc.tsirm.business.domain.rsm.api.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class ResumeCommonHelper {
    private static final Log LOG = LogFactory.getLog(ResumeCommonHelper.class);
    /**
     * Field names whose incoming values arrive as yyyy-MM-dd text and must be parsed into Date
     * before being set; filled once in the static block below.
     */
    private static final Set<String> DATESET = Sets.newHashSet();
    static {
        //需要转化时间格式的字段
        DATESET.add("birthday");
    }
    private ResumeCommonHelper(){
        throw new IllegalStateException("Utility class");
    }


    /**
     * 获取编辑的单据
     */
    public static Map<Long, DynamicObject>  getEditMap(List<Map<String, Object>> list,String primaryKey,HRBaseServiceHelper serviceHelper){
        //取出要编辑的所有数据（id不为0）
        List<Long> idList = Lists.newArrayListWithCapacity(list.size());
        for(Map<String, Object> map:list){
            // The key must hold a Long or null, since an Integer here throws ClassCastException;
            // null and 0 both mean a new record, so they are not loaded.
            Long id = (Long)map.get(primaryKey);
            if (id != null && id != 0){
                idList.add(id);
            }
        }
        //查询出所有要编辑的单据，放在map中，key为id，value为该单据
        Long[] idArr = new Long[idList.size()];
        idList.toArray(idArr);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(idArr);
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject dy:dynamicObjects){
            // Keyed by each loaded record's own id, so an id listed twice yields one entry, and an
            // id that found no record has no key at all.
            resultMap.put(dy.getLong("id"), dy);
        }
        return resultMap;
    }


    /**
     * 把参数map和单据的值进行关联
     */
    public static void tranValue(Map<String, Object> map,DynamicObject dy){
        //取出单据字段的名称
        DataEntityPropertyCollection dpc = dy.getDataEntityType().getProperties();
        // The entity's property names act as a whitelist, so map keys without a matching field are
        // ignored rather than passed to set.
        Set<String> allFields = dpc.stream().map(IMetadata::getName).collect(Collectors.toSet());
        for(Map.Entry<String, Object> entry:map.entrySet()){
            String key = entry.getKey();
            //字段名称是否在单据字段中
            if (allFields.contains(key)){
                if (DATESET.contains(key)) {
                    try {
                        //时间格式转换
                        Date date = HRDateTimeUtils.parseDate(String.valueOf(entry.getValue()), "yyyy-MM-dd");
                        dy.set(key,date);
                    } catch (ParseException e) {
                        // A bad date is only logged: the field keeps its previous value and the
                        // remaining entries are still copied.
                        LOG.error("parese date error  ",e);
                    }
                } else {
                    dy.set(key,entry.getValue());
                }
            }
        }
    }


    /**
     * 设置通用字段值
     */
    public static void setCommonVal(DynamicObject dy,boolean isCreate){
        // Taken once, so on create createtime and modifytime hold the same instant.
        Date now =   HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        if (isCreate){
            dy.set("createtime", now);
            dy.set("creator", TSCRequestContext.getUserId());
        }
        // Modifier fields are stamped on both create and edit, while creator fields are set only
        // when isCreate is true.
        dy.set("modifytime", now);
        dy.set("modifier", TSCRequestContext.getUserId());
    }



}
