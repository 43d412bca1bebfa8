/*
 * Shared helpers for resume editing. They move DynamicObject rows in and out of a form's page
 * cache as serialized strings and copy rows and whole AppResumeBo resumes by rebuilding each row
 * from a freshly generated empty object. They also stamp ids, audit fields and field tips, and
 * decide whether an edited row differs from its stored version. Entity types are resolved through
 * ServiceHelperCache by an entity key. The list cache methods use the cache key itself as that
 * entity key, so serializeDynamicObject and deserializeDynamicObject round-trip only when given
 * the same key.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FieldTip;
import kd.bos.form.IPageCache;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class ResumeUtilsHelper {

    private static final Log logger = LogFactory.getLog(ResumeUtilsHelper.class);
    /**
     * Audit fields skipped by dataIsChanged, so stamping creator or modify data alone never counts
     * as a change.
     */
    private static final Set<String> NOCHECKUPDATE =
            Collections.unmodifiableSet(Sets.newHashSet("creator", "createtime", "modifier", "modifytime"));

    public static HRBaseServiceHelper getServiceHelper(String pageKey) {
        return ServiceHelperCache.getHrBaseServiceHelper(pageKey);
    }

    /**
     * A missing or empty cached string yields a new empty list; otherwise the value is parsed as a
     * JSON array of plain objects.
     */
    public static List<Object> deserializeObject(IPageCache cache, String cacheKey) {
        String cacheValue = cache.get(cacheKey);
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            return JSON.parseArray(cacheValue, Object.class);
        }
        return Lists.newArrayListWithExpectedSize(0);
    }

    /**
     * The cache key also names the entity whose type drives deserialization, so it must be the key
     * used in serializeDynamicObject. An empty cache entry gives an empty list.
     */
    public static List<DynamicObject> deserializeDynamicObject(IPageCache cache, String cacheKey) {
        String expCache = cache.get(cacheKey);
        DynamicObject[] expArr = null;
        if (HRStringUtils.isNotEmpty(expCache)) {
            expArr = Arrays
                    .stream(DynamicObjectSerializeUtil.deserialize(expCache,
                            getServiceHelper(cacheKey).generateEmptyDynamicObject().getDynamicObjectType()))
                    .toArray(DynamicObject[]::new);
        }
        List<DynamicObject> expList = Lists.newArrayListWithCapacity(expArr == null ? 0 : expArr.length);
        if (expArr != null) {
            expList.addAll(Arrays.asList(expArr));
        }
        return expList;
    }

    /**
     * Unlike the list variant, the type comes from entityId, which must match the type the row was
     * written with. Only the first deserialized row is returned, and null when nothing is cached.
     */
    public static DynamicObject deserialize(IPageCache cache, String cacheKey, String entityId) {
        String expCache = cache.get(cacheKey);
        if (HRStringUtils.isNotEmpty(expCache)) {
            Object[] objArr = DynamicObjectSerializeUtil.deserialize(expCache,
                    getServiceHelper(entityId).generateEmptyDynamicObject().getDynamicObjectType());
            if (objArr != null && objArr.length > 0) {
                return (DynamicObject) objArr[0];
            }
        }
        return null;
    }

    /**
     * A null row leaves the cache entry unchanged; otherwise the row is written as a one-element
     * array using its own type.
     */
    public static void serialize(IPageCache cache, String cacheKey, DynamicObject exp) {
        if (exp == null) {
            return;
        }
        String expStr = DynamicObjectSerializeUtil.serialize(Lists.newArrayList(exp).toArray(), exp.getDynamicObjectType());
        cache.put(cacheKey, expStr);
    }

    /**
     * A null or empty list neither overwrites nor clears an existing cache entry.
     */
    public static void serializeDynamicObject(IPageCache cache, String cacheKey, List<DynamicObject> expList) {
        if (expList == null || expList.isEmpty()) {
            return;
        }
        DynamicObjectType dot =
                ServiceHelperCache.getHrBaseServiceHelper(cacheKey).generateEmptyDynamicObject().getDynamicObjectType();
        String expStr = DynamicObjectSerializeUtil.serialize(expList.toArray(), dot);
        cache.put(cacheKey, expStr);
    }

    /**
     * New rows are built from an empty object of the first row's entity, so every row is expected
     * to share that entity. Properties ending in _id and null values are skipped, and referenced
     * objects are reloaded from the database by their id. Every other value is assigned as read.
     * Null or empty input gives an empty array.
     */
    public static DynamicObject[] copyDynamicObject(DynamicObject[] objs, boolean isDeep) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        if (objs != null && objs.length > 0) {
            String entityName = objs[0].getDataEntityType().getName();
            for (final DynamicObject obj : objs) {
                DynamicObject taObj = getServiceHelper(entityName).generateEmptyDynamicObject();
                DataEntityPropertyCollection dpc = obj.getDataEntityType().getProperties();
                dpc.forEach(prop -> {
                    String propName = prop.getName();
                    if (propName.endsWith("_id")) {
                        return;
                    }
                    Object value = obj.get(propName);
                    if (value == null) {
                        return;
                    }
                    if (value instanceof DynamicObject) {
                        DynamicObject dv = (DynamicObject) value;
                        // The copy holds a freshly loaded instance of the referenced entity, found
                        // through that entity's own service helper.
                        taObj.set(propName,
                                getServiceHelper(dv.getDynamicObjectType().getName()).loadDynamicObject(new QFilter("id", "=", dv.get("id"))));
                    } else {
                        taObj.set(propName, obj.get(propName));
                    }
                });
                coll.add(taObj);
            }
        }
        return coll.toArray(new DynamicObject[coll.size()]);
    }

    public static DynamicObject copyDynamicObject(DynamicObject obj) {
        if (null == obj) {
            return null;
        }
        return copyDynamicObject(new DynamicObject[] {obj}, false)[0];
    }

    public static List<DynamicObject> copyDynamicObject(List<DynamicObject> dys) {
        if (null == dys || dys.size() == 0) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        DynamicObject[] copyDys = copyDynamicObject(dys.toArray(new DynamicObject[dys.size()]), false);
        return Arrays.stream(copyDys).collect(Collectors.toList());
    }

    /**
     * For each entry entity that ResumeMetadataService lists for tsirm_srrsm, every row is pointed
     * at the resume's id and given a newly generated id, so each call assigns different ids.
     */
    public static void setExpInfoRsmId(AppResumeBo resumeBo) {
        long rsmId = resumeBo.getRsm().getLong("id");
        for (String entityId : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
            List<DynamicObject> dyList = resumeBo.getEntryListIR(entityId);
            if (null != dyList && dyList.size() > 0) {
                dyList.stream().forEach(dy -> {
                    dy.set("rsm", rsmId);
                    dy.set("id", ID.genLongId());
                });
            }
        }
    }

    /**
     * Does nothing for a null row; otherwise stamps the current request user and the current time.
     */
    public static void setModifierAndTime(DynamicObject dy) {
        if (dy != null) {
            Long userId = TSCRequestContext.getUserId();
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            dy.set("modifier", userId);
            dy.set("modifytime", now);
        }
    }

    public static void setModifyTime(DynamicObject dy) {
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        dy.set("modifytime", now);
    }

    /**
     * Both createtime and modifytime receive the same instant; this method and setModifyTime need
     * a non-null row.
     */
    public static void setCreateTime(DynamicObject dy) {
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        dy.set("createtime", now);
        dy.set("modifytime", now);
    }

    /**
     * Rows go through copyDynamicObject, so references are reloaded, a null rsm or delivery stays
     * null, and null or empty entry lists become new empty lists.
     */
    public static AppResumeBo copyResumeBo(AppResumeBo resumeBo) {
        if (null == resumeBo) {
            return null;
        }
        DynamicObject rsm = resumeBo.getRsm();
        rsm = copyDynamicObject(rsm);
        DynamicObject deliveryDy = resumeBo.getDelivery();
        deliveryDy = copyDynamicObject(deliveryDy);
        AppResumeBo copyResumeBo = new AppResumeBo(rsm, deliveryDy);
        for (String pageKey : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
            List<DynamicObject> rsmExps = resumeBo.getEntryListIR(pageKey);
            rsmExps = copyDynamicObject(rsmExps);
            copyResumeBo.setEntry(pageKey, rsmExps);
        }
        return copyResumeBo;
    }

    /**
     * Any null argument makes this a no-op. Each ignored key that is a complex property on the
     * source, or failing that on the target, also has its key_id companion ignored; for example,
     * ignoring company also ignores company_id. The caller's set is left unchanged.
     */
    public static void copyObj(DynamicObject fromObj, DynamicObject toObj, Set<String> ignoreKeys) {
        if (null == fromObj || null == toObj || null == ignoreKeys) {
            return;
        }
        Set<String> dirtyIgnoreKeys = Sets.newHashSet(ignoreKeys);
        DataEntityPropertyCollection fromProp = fromObj.getDataEntityType().getProperties();
        DataEntityPropertyCollection toProp = toObj.getDataEntityType().getProperties();
        ignoreKeys.forEach(key -> {
            IDataEntityProperty prop = fromProp.get(key);
            if (null == prop) {
                prop = toProp.get(key);
            }
            if (null != prop && prop instanceof DynamicComplexProperty) {
                dirtyIgnoreKeys.add(key + "_id");
            }
        });
        HRDynamicObjectUtils.copy(fromObj, toObj, dirtyIgnoreKeys);
    }

    /**
     * True when the division exists and either its level, read from basedatafield, is at least
     * adminLevel or it has no child divisions; the child lookup runs only when the level is too
     * low. Example: level 2 with adminLevel 3 is true only for a division without children. An
     * unknown id gives false.
     */
    public static boolean checkAdminDivision(long adminIdL, int adminLevel) {
        DynamicObject adminDivision = AdminDivisionHelper.getAdminDivisionById(adminIdL);
        if (adminDivision != null) {
            DynamicObject levelDy = adminDivision.getDynamicObject("basedatafield");
            int level = levelDy.getInt("level");
            if ((level >= adminLevel || !AdminDivisionHelper.haveChildAdminDivision(adminIdL))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a warning-level backCard tip on the field, carrying a delete rule with action
     * isChange on that same field.
     */
    public static FieldTip createFieldTip(String tips, String fieldKey) {
        FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, fieldKey, tips);
        fieldTip.setDeleteRule(createDeleteRule(fieldKey));
        return fieldTip;
    }

    public static DeleteRule createDeleteRule(String... fieldKey) {
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Arrays.asList(fieldKey));
        return deleteRule;
    }

    /**
     * Walks the education rows reading dates and a school name, taking othschname when the
     * referenced school gives no name; any exception is logged as an error and not rethrown.
     */
    public static void log(AppResumeBo resumeBo, String method) {
        try {
            List<DynamicObject> rsmEduExpList = resumeBo.getEntryIR("tsirm_srrsmeduexp");
            if (rsmEduExpList != null && rsmEduExpList.size() > 0) {
                for (DynamicObject rsmEduExp : rsmEduExpList) {
                    Date startDate = rsmEduExp.getDate("startdate");
                    Date endDate = rsmEduExp.getDate("endingdate");
                    String startDates = "";
                    String endDates = "";
                    if (startDate != null) {
                        startDates = HRDateTimeUtils.format(startDate);
                    }
                    if (endDate != null) {
                        endDates = HRDateTimeUtils.format(endDate);
                    }
                    String schoolName = "";
                    DynamicObject school = rsmEduExp.getDynamicObject("schoolname");
                    if (school != null) {
                        schoolName = school.getString("name");
                    }
                    if (HRStringUtils.isEmpty(schoolName)) {
                        schoolName = rsmEduExp.getString("othschname");
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("have error", ex);
        }
    }

    /**
     * A missing value gives 0 rather than an exception.
     */
    public static long getId(DynamicObject dy, String propKey) {
        Object obj = dy.get(propKey);
        if (obj == null) {
            return 0;
        }
        return getId(obj);
    }

    /**
     * A referenced object gives its id; any other value must be a Long, since it is cast directly.
     */
    public static long getId(Object obj) {
        if (obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id");
        }
        return (Long) obj;
    }

    /**
     * Returns false when there is no old row; the new row must be non-null. Only properties
     * flagged as business-changed on the new row are checked. Properties with no alias that are
     * not stored, and the audit fields, are skipped. Example: old name B and new name A returns
     * true at once.
     */
    public static boolean dataIsChanged(DynamicObject oldDy, DynamicObject newDy, boolean emptyIsChanged) {
        if (null == oldDy) {
            return false;
        }
        if (newDy.getDataEntityState().isBizChanged()) {
            for (IDataEntityProperty prop : newDy.getDataEntityState().getBizChangedProperties()) {
                if ((HRStringUtils.isEmpty(prop.getAlias()) && prop.isDbIgnore()) || NOCHECKUPDATE.contains(prop.getName())) {
                    continue;
                }
                // A new value counts as empty when it is null, an empty string, or a number whose
                // int value is 0, so 0.4 is empty too. An empty value decides the result only when
                // emptyIsChanged is true.
                Object val = newDy.get(prop);
                if (null == val || (val instanceof String && HRStringUtils.isEmpty((String)val))
                        || (val instanceof Number && ((Number)val).intValue() == 0)) {
                    if (emptyIsChanged) {
                        return true;
                    }
                    continue;
                }
                // 先判断属性是否有值，没值不比较。比较数据是否一致，没值是否是改变，由参数决定。
                Object oldVal = oldDy.get(prop);
                if (!Objects.equals(val, oldVal)) {
                    return true;
                }
            }
        }
        return false;
    }
}
