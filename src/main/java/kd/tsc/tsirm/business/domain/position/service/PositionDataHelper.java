/*
 * Static data-access helper for recruitment positions. It reads and writes position records, their
 * snapshot copies and position bills through three shared HRBaseServiceHelper instances, and
 * builds QFilter maps that limit the base-data choices on position forms and lists. The snapshot
 * methods copy a position's fields into snapshot rows, leaving out the keys from getIgnoreKey.
 * updatePositionVId then stores the returned snapshot ids on the positions, so the callers keep
 * both arrays in the same order. Other methods turn position data into display text, a fixed-shape
 * JSON description or a page id. The filter builders read the form's data entity, the page cache
 * and the current user's permissions.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.constants.position.PositionConstants;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.JobFamilyScmHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class PositionDataHelper {
    private static final Log LOGGER = LogFactory.getLog(PositionDataHelper.class);
    private static final String VALID_STATUS = "0";
    private static final String INVALID_STATUS = "1";
    /**
     * Id value that the id-collecting methods below treat as an unset base-data reference and
     * filter out of their results.
     */
    private static final Long EMPTY_BASE_DATA = 0L;
    /**
     * Shared helper for the position template entity that most reads and writes in this class go
     * through. SNAPHELPER serves the snapshot entity and BILLHELPER the position bill entity.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsirm_positiontpl");
    private static final HRBaseServiceHelper SNAPHELPER = new HRBaseServiceHelper("tsirm_positionsnaptpl");
    private static final HRBaseServiceHelper BILLHELPER = new HRBaseServiceHelper("tsirm_positionbill");

    /**
     * Every member is static, so the private constructor throws to stop any instance from being
     * made, even by reflection.
     */
    private PositionDataHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Looks for an enabled recruitment process that is flagged as default for the given category
     * group and creating org. It returns null when none matches. If several defaults match, the
     * first row the query returns wins.
     */
    public static Long queryDefaultRecProcByRecType(long recTypeId, long createOrgId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        QFilter qFilter = new QFilter("group", "=", recTypeId);
        qFilter.and("enable", "=", "1");
        qFilter.and("createorg", "=", createOrgId);
        qFilter.and("isdefault", "=", "1");
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(new QFilter[]{qFilter});
        if(dynamicObjects.length == 0) {
            return null;
        }
        return dynamicObjects[0].getLong("id");
    }

    /**
     * Returns true only when the given process exists as an enabled process of this category group
     * and org. A null process returns false without running a query.
     */
    public static boolean isProcessMatchWithCategory(DynamicObject recProcDym, long recTypeId, long createOrgId) {
        if(recProcDym == null) {
            return false;
        }
        long recProcId = recProcDym.getLong("id");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        QFilter qFilter = new QFilter("group", "=", recTypeId);
        qFilter.and("enable", "=", "1");
        qFilter.and("createorg", "=", createOrgId);
        qFilter.and("id", "=", recProcId);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(new QFilter[]{qFilter});
        return dynamicObjects.length != 0;
    }

    /**
     * 获取职位所用岗位分类的上级分类id
     * @return list
     */
    public static List<Long> getParentPosCategoryId() {
        // Runs two queries. The first collects every category id used by any position; the second
        // reads the parent of each of those categories. Unset parents (0) are dropped and
        // duplicates removed, so categories 11 and 12 that both sit under 5 give [5].
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_poscat");
        QFilter[] filters = new QFilter[1];
        QFilter idFilter = new QFilter("id", "in", PositionDataHelper.getAllPosCategoryId());
        filters[0] = idFilter;
        DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray("id,parent", filters);
        return Stream.of(result).map(object -> object.getLong("parent")).filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
    }

    /**
     * 所有职位使用的岗位分类id集合
     * @return 岗位分类id集合
     */
    public static List<Long> getAllPosCategoryId() {
        String selectProperties = "id,poscategory";
        QFilter[] filters = new QFilter[1];
        // The "id is not null" condition matches every row, so categories are collected from all
        // positions, whatever their org.
        QFilter qFilter = new QFilter("id", "is not null", null);
        filters[0] = qFilter;
        DynamicObject[] result = HELPER.queryOriginalArray(selectProperties, filters);
        return Stream.of(result).map(object -> object.getLong("poscategory")).filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
    }

    public static List<Long> getAllWorkCountryId(IFormView iFormView) {
        String selectProperties = "id,workcountry";
        // Limits the positions to the use org cached on the page, or reads all positions when no
        // org is cached. Unset countries (0) are dropped and each country appears once.
        QFilter[] filters = getUseOrgFilters(iFormView);
        DynamicObject[] result = HELPER.queryOriginalArray(selectProperties, filters);
        return Stream.of(result).map(object -> object.getLong("workcountry")).filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
    }

    public static QFilter[] getUseOrgFilters(IFormView iFormView) {
        // The use-org id is read from the page cache under "useOrgIdCache". When it is set,
        // positions are limited to that creating org; otherwise a match-all condition is used. A
        // cached value that is not a number makes Long.valueOf throw NumberFormatException.
        String useOrgId = iFormView.getPageCache().get("useOrgIdCache");
        QFilter qFilter;
        if (!HRStringUtils.isEmpty(useOrgId)) {
            qFilter = new QFilter("createorg", "=", Long.valueOf(useOrgId));
        } else {
            qFilter = new QFilter("id", "is not null", null);
        }
        return new QFilter[]{qFilter};
    }

    public static List<Object> getAllWorkCityId(IFormView iFormView) {
        QFilter[] filters = getUseOrgFilters(iFormView);
        // Full objects are loaded rather than single fields, because workaddr is a multi-select
        // collection that has to be walked row by row.
        DynamicObject[] result = HELPER.loadDynamicObjectArray(filters);
        List<DynamicObject> positionList = Arrays.asList(result);
        List<DynamicObject> poitList = new ArrayList<>();
        for (DynamicObject position: positionList) {
            DynamicObjectCollection works = position.getDynamicObjectCollection("workaddr");
            poitList.addAll(works);
        }
        // Takes the city id through each selected address's fbasedataid reference and removes
        // duplicates. Addresses without a city yield null, which the loop below skips.
        List<Object> citys = poitList.stream().map(object -> object.get("fbasedataid.city.id")).distinct().collect(Collectors.toList());
        HRBaseServiceHelper cityHelper = new HRBaseServiceHelper("bd_admindivision");
        List<Object> isCityCitys = new ArrayList<>(citys.size());
        for (Object city : citys) {
            if (city != null) {
                // Runs one query per distinct city and keeps only the divisions whose iscity flag
                // is set. The result is the list of city ids actually used by positions.
                DynamicObject cityDyn = cityHelper.queryOne("iscity", city);
                if (cityDyn.getBoolean("iscity")) {
                    isCityCitys.add(city);
                }
            }
        }
        return isCityCitys;
    }

    public static List<Long> getAllRecProcId(Long useOrgId) {
        String selectProperties = "id,manageinfo.recruproc";
        QFilter[] filters;
        // A use-org id of 0 means no org restriction: the empty filter array reads the recruitment
        // process of every position.
        if (useOrgId == 0L) {
            filters = new QFilter[0];
        } else {
            QFilter qFilter = new QFilter("createorg", "=", useOrgId);
            filters = new QFilter[1];
            filters[0] = qFilter;
        }
        DynamicObject[] result = HELPER.queryOriginalArray(selectProperties, filters);
        // Unlike the other collectors in this class, this one keeps the id 0 that comes from
        // positions without a process.
        return Stream.of(result).map(object -> object.getLong("manageinfo.recruproc")).distinct().collect(Collectors.toList());
    }

    public static void setFilterTimeRange(QFilter qFilter, String timeRangeType, boolean isOwner){
        // Changes the caller's filter in place. An empty range code adds no date condition. A code
        // that DatePeriodEnum maps to no start date also adds nothing. Otherwise only records
        // created after the start date match.
        if (!StringUtils.isEmpty(timeRangeType)) {
            LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
            if(startDate != null){
                qFilter.and("createtime", ">", startDate);
            }
        }
        if(isOwner){
            // For the owner view, a record matches when the current user created it or is among
            // its position principals. This condition is added with and.
            Long userId = TSCRequestContext.getUserId();
            qFilter.and(new QFilter("creator","=",userId).or("posprin.fbasedataid", "=",userId));
        }
    }

    /**
     * 获取下级岗位分类id
     * @param ids 上级岗位分类id
     * @return 下级岗位分类id集合
     */
    public static List<Long> getChildPosCategoryId(List<Long> ids) {
        // Returns only the direct children of the given categories, one level down, and drops
        // duplicate ids and 0.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_poscat");
        QFilter[] filters = new QFilter[1];
        QFilter statusFilter = new QFilter("parent", "in", ids);
        filters[0] = statusFilter;
        DynamicObject[] result = hrBaseServiceHelper.queryOriginalArray("id,name", filters);
        return Stream.of(result).map(object -> object.getLong("id")).filter(object -> !EMPTY_BASE_DATA.equals(object)).distinct().collect(Collectors.toList());
    }

    public static long getPositionUseOrgIdByPositionId(Long positionId) {
        // Reads only the creatingorg field of the position, which callers use as its use org.
        DynamicObject dynamicObject = HELPER.queryOriginalOne("createorg", positionId);
        return dynamicObject.getLong("createorg");
    }

    public static long getEntryJobIdByPositionId(Long positionId) {
        // Returns 0 when no position has this id, so callers compare against 0 instead of checking
        // for null.
        DynamicObject dynamicObject = HELPER.queryOriginalOne("entryjob", positionId);
        return dynamicObject == null ? 0L : dynamicObject.getLong("entryjob");
    }

    public static DynamicObject[] getPositionObjByPositionIds(List<Long> positionIds) {
        return HELPER.loadDynamicObjectArray(positionIds.toArray());
    }

    public static DynamicObject getPositionObjByPositionId(Long positionId) {
        return HELPER.loadSingle(positionId);
    }

    public static DynamicObject getPositionSnapDynById(Long positionSnapId) {
        return SNAPHELPER.loadSingle(positionSnapId);
    }

    public static DynamicObject getPositionBill(DynamicObject position) {
        // Returns null for a null position, a null primary key or a blank bill number. Otherwise
        // it asks PositionBillDataHelper for the bill that matches both the id and the bill
        // number. The cast assumes the primary key is a Long.
        if (position == null) {
            return null;
        }
        Long positionId = (Long) position.getPkValue();
        String billNo = position.getString("billno");
        if (positionId == null || StringUtils.isBlank(billNo)) {
            return null;
        }
        return PositionBillDataHelper.getPositionBillByBillNo(positionId, billNo);
    }

    public static void deletePositionBills(DynamicObject[] positions) {
        // A null array is ignored. Otherwise every bill whose position field holds one of the
        // given position ids is deleted in a single call.
        if (null == positions) { return; }
        QFilter qFilter = new QFilter("position", "in",
                Arrays.stream(positions).map(wa->wa.getLong("id")).collect(Collectors.toList()));
        BILLHELPER.deleteByFilter(qFilter.toArray());
    }

    /**
     * Sets every position to status A and priority 1 and stamps the modify time. The document
     * status becomes C only for positions that have no bill, so positions with a bill keep their
     * current status. All changes are written in one batch update after the loop. The bill lookup
     * reads billno from the in-memory object.
     */
    public static void commitPosition(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("positionstatus", "A");
            DynamicObject positionBill = PositionDataHelper.getPositionBill(dynamicObject);
            if (positionBill == null) {
                dynamicObject.set("status", "C");
            }
            dynamicObject.set("positionpriority", 1);
            // Turns the current local date-time into a Date for the same instant by way of the
            // system default zone.
            dynamicObject.set("modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        }
        HELPER.update(dynamicObjects);
    }

    public static void abandonPositionSnapshot(List<Long> positionIds) {
        // Marks every active snapshot ("0") of the given positions as abandoned ("1"). It then
        // updates only the snapshots that were loaded.
        QFilter filter = new QFilter("positionId", "in", positionIds);
        QFilter isAbandonFilter = new QFilter("isabandon", "=", "0");
        QFilter[] filters = {filter, isAbandonFilter};
        DynamicObject[] dynamicObjects = SNAPHELPER.loadDynamicObjectArray(filters);
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("isabandon", "1");
        }
        SNAPHELPER.update(dynamicObjects);
    }

    public static List<Long> syncUpdatePositionSnapshot(DynamicObject[] dynamicObjects, List<Long> positionIds) {
        // Keeps the default behaviour for callers: new snapshots are created active, with
        // isabandon "0".
        return syncUpdatePositionSnapshot(dynamicObjects, positionIds, "0");
    }

    public static List<Long> syncUpdatePositionSnapshot(DynamicObject[] dynamicObjects, List<Long> positionIds, String status) {
        // Ids are generated up front with ORM.genLongIds, one per position, so they are known
        // before the save and can be returned. positionIds must match dynamicObjects in length and
        // order, because index i pairs the i-th position with the i-th id and position id.
        List<Long> positionSnapshotIds = new ArrayList<>(10);
        DynamicObjectCollection posSnapObjs = new DynamicObjectCollection();
        long[] posSnapPkIds = ORM.create().genLongIds("tsirm_positionsnaptpl", dynamicObjects.length);
        int index = 0;
        for (DynamicObject posObj : dynamicObjects) {
            DynamicObject posSnapObj = SNAPHELPER.generateEmptyDynamicObject();
            // Copies every position field except those in getIgnoreKey. id and positionid are set
            // after the copy, so the snapshot ends up with its own generated id whatever the copy
            // wrote.
            HRDynamicObjectUtils.copy(posObj, posSnapObj, getIgnoreKey());
            posSnapObj.set("id", posSnapPkIds[index]);
            posSnapObj.set("positionid", positionIds.get(index));
            posSnapObj.set("isabandon", status);
            posSnapObjs.add(posSnapObj);
            positionSnapshotIds.add(posSnapPkIds[index]);
            index ++ ;
        }
        // All snapshots are saved in one call. The returned ids keep the input order; for example,
        // two positions give [s1, s2], which updatePositionVId then writes back as each position's
        // vid.
        SNAPHELPER.save(posSnapObjs);
        return positionSnapshotIds;
    }

    public static List<DynamicObject> syncUpdatePositionSnapshotAfterSave(DynamicObject[] dynamicObjects, List<Long> positionIds, String status) {
        // Builds snapshots the same way as syncUpdatePositionSnapshot but saves nothing. The
        // caller gets the unsaved objects, with ids already assigned, and must save them itself.
        List<DynamicObject> positionSnapshotIds = new ArrayList<>(10);
        long[] posSnapPkIds = ORM.create().genLongIds("tsirm_positionsnaptpl", dynamicObjects.length);
        int index = 0;
        for (DynamicObject posObj : dynamicObjects) {
            DynamicObject posSnapObj = SNAPHELPER.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(posObj, posSnapObj, getIgnoreKey());
            posSnapObj.set("id", posSnapPkIds[index]);
            posSnapObj.set("positionid", positionIds.get(index));
            posSnapObj.set("isabandon", status);
            positionSnapshotIds.add(posSnapObj);
            index ++ ;
        }
        return positionSnapshotIds;
    }

    public static void syncUpdatePositionSnapshotBySnapIds(DynamicObject[] dynamicObjects, List<Long> positionSnapIds) {
        // Overwrites existing snapshots with the current position data. The i-th position is
        // paired with the i-th loaded snapshot, so the loaded array must come back in the same
        // count and order as dynamicObjects.
        DynamicObject[] positionSnapDys = SNAPHELPER.loadDynamicObjectArray(positionSnapIds.toArray());
        int index = 0;
        for (DynamicObject posObj : dynamicObjects) {
            DynamicObject positionSnapDyn = positionSnapDys[index];
            // The snapshot's own id is saved before the copy and put back afterwards, so the
            // existing row is updated and no new row is written.
            long positionSnapId = positionSnapDyn.getLong("id");
            HRDynamicObjectUtils.copy(posObj, positionSnapDyn, getIgnoreKey());
            positionSnapDyn.set("id", positionSnapId);
            index ++ ;
        }
        SNAPHELPER.save(positionSnapDys);
    }

    /**
     * Works in the opposite direction from the sync methods: a stored snapshot is copied back onto
     * the live position record. If either the snapshot or the position is missing, the ids are
     * logged and nothing is changed.
     */
    public static void syncUpdatePositionFromPostionSnap(Long positionSnapId) {
        QFilter idFilter = new QFilter("id", "=", positionSnapId);
        DynamicObject posSnapDyn = SNAPHELPER.loadDynamicObject(idFilter);
        if (posSnapDyn == null) {
            LOGGER.error("positionSnapId is: {}", positionSnapId);
            return;
        }
        Long positionId = posSnapDyn.getLong("positionid");
        HRBaseServiceHelper positionServerHelper = new HRBaseServiceHelper("tsirm_position");
        QFilter positionIdFilter = new QFilter("id", "=", positionId);
        DynamicObject positionDyn = positionServerHelper.loadDynamicObject(positionIdFilter);
        if (positionDyn == null) {
            LOGGER.error("positionSnapId is: {}", positionSnapId);
            LOGGER.error("positionId is: {}", positionId);
            return;
        }
        // The ignored keys are not copied, so the live position keeps its own audit fields and
        // statuses, and its id is restored after the copy.
        HRDynamicObjectUtils.copy(posSnapDyn, positionDyn, getIgnoreKey());
        positionDyn.set("id", positionId);
        positionServerHelper.saveOne(positionDyn);
        // The order of these steps matters. isabandon "0" is set only in memory.
        // abandonPositionSnapshot then marks every stored active snapshot of this position,
        // including this one, as abandoned. The final save writes "0" back for this snapshot, so
        // it is left as the only active one.
        posSnapDyn.set("isabandon", "0");
        PositionDataHelper.abandonPositionSnapshot(Collections.singletonList(positionId));
        SNAPHELPER.saveOne(posSnapDyn);
    }

    public static Set<String> getIgnoreKey() {
        // A new set is built on every call, so a caller that changes its copy does not affect
        // other callers. The keys hold creator and modifier audit data and the three status
        // fields, so copies between positions and snapshots never carry them over.
        Set<String> keyList = Sets.newHashSetWithExpectedSize(16);
        keyList.add("creator");
        keyList.add("createtime");
        keyList.add("modifier");
        keyList.add("modifytime");
        keyList.add("positionstatus");
        keyList.add("status");
        keyList.add("billstatus");
        return keyList;
    }

    public static void updatePositionVId(DynamicObject[] dynamicObjects, List<Long> positionSnapIds) {
        // Stores the i-th snapshot id as the vid of the i-th position, then writes all positions
        // in one update. A list shorter than the array throws IndexOutOfBoundsException.
        int index = 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("vid", positionSnapIds.get(index));
            index++;
        }
        HELPER.update(dynamicObjects);
    }

    public static void updatePositionInfo(String positionPageNumber, List<Long> positionIds, Map<String, List<Object>> valueMap) {
        // Does nothing when either the value map or the id list is null or empty. Only the
        // properties named as keys in valueMap are queried before the values are applied.
        if(CollectionUtils.isEmpty(valueMap) || CollectionUtils.isEmpty(positionIds)){
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(positionPageNumber);
        String properties = String.join(",", valueMap.keySet());
        DynamicObject[] dynamicObjects = serviceHelper.query(properties,
                new QFilter[]{new QFilter("id", "in", positionIds)});
        // Values are applied by index in the order the query returns the rows, not in the order of
        // positionIds, so each value list has to follow that row order.
        PositionDataHelper.updatePositionInfo(positionPageNumber, dynamicObjects, valueMap);
    }

    public static void updatePositionInfo(String positionPageNumber, DynamicObject[] dynamicObjects, Map<String, List<Object>> valueMap) {
        // 更新property的值 key是property value是值
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(positionPageNumber);
        // Each map key is a property name and its list gives one value per object, matched by
        // index. For example, {"name": [a, b]} with two objects sets the first object's name to a
        // and the second's to b. A list shorter than the array throws.
        for (Map.Entry<String, List<Object>> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            List<Object> valueList = entry.getValue();
            int index = 0;
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set(key, valueList.get(index));
                index++;
            }
        }
        // All property changes are written in a single update after both loops.
        hrBaseServiceHelper.update(dynamicObjects);
    }


    public static DynamicObject queryOneByPositionId(Long positionId) {
        return HELPER.queryOne(positionId);
    }

    public static DynamicObject loadOneByPositionId(Long positionId) {
        return HELPER.loadSingle(positionId);
    }

    public static void updatePositionStatusByPositionId(Long positionId, String positionStatus) {
        // Reads the position, sets the new status and modify time, and writes the whole object
        // back with updateOne. Priority is changed only in the D and G case; every other status
        // keeps its current priority.
        DynamicObject dynamicObject = HELPER.queryOne(positionId);
        dynamicObject.set("positionstatus", positionStatus);
        dynamicObject.set("modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        // 状态为D或G时，职位优先级为0
        if ("D".equals(positionStatus)
                || "G".equals(positionStatus)) {
            dynamicObject.set("positionpriority", 0);
        }
        HELPER.updateOne(dynamicObject);
    }

    public static DynamicObject[] findPositions(List<Long> ids, String prop) {
        QFilter qFilter = new QFilter("id", "in", ids);
        // Only the fields named in prop are read, so the returned objects carry no other
        // properties.
        return HELPER.query(prop, qFilter.toArray());
    }

    public static DynamicObject findPostionByName(String positionName, String prop) {
        QFilter qFilter = new QFilter("name", "=", positionName);
        // Matches the name exactly. If several positions share the name, the first row returned is
        // used; if none matches, null is returned.
        DynamicObject[] positions = HELPER.query(prop, qFilter.toArray());
        if (positions != null && positions.length > 0) {
            return positions[0];
        }
        return null;
    }

    public static void updateCandidateNumByPositionId(Long positionId, Long candidateNum) {
        // Writes the candidate count onto the live tsirm_position record, not onto the template
        // entity used by HELPER.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_position");
        QFilter filter = new QFilter("id", "=", positionId);
        DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(new QFilter[]{filter});
        dynamicObject.set("candidatornum", candidateNum);
        hrBaseServiceHelper.updateOne(dynamicObject);
    }

    public static boolean hasPositionPerm(Long positionId) {
        // Loads every position id the user is allowed to see and then checks membership, so each
        // call runs the full permission query.
        List<Long> hashPermPositionIds = getHashPermPositionIds();
        return hashPermPositionIds.contains(positionId);
    }

    public static List<Long> getHashPermPositionIds() {
        // Reads only the id column through a DataSet filtered by the user's position permissions
        // and copies the ids into a list.
        List<QFilter> positionPermFilter = getPositionPermFilter();
        DataSet dataSet = HELPER.queryDataSet("PositionDataHelper.getHashPermPositionIds", "id",
                positionPermFilter.toArray(new QFilter[]{}));
        List<Long> positionIdList = new ArrayList<>(100);
        for (Row row : dataSet) {
            positionIdList.add(row.getLong("id"));
        }
        return positionIdList;
    }

    private static List<QFilter> getPositionPermFilter() {
        // Passes the three permission dimensions (admin org, org and the SEV_LEVEL entry) to
        // PositionPermService, which returns the single filter that is used.
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(16);
        List<PositionPermEnum> positionPermEnums = ImmutableList.of(PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG,
                PositionPermEnum.SEV_LEVEL);
        filters.add(PositionPermService.getInstance(positionPermEnums).getHavePermPositionQFilter());
        return filters;
    }


    public static List<Long> getEnableBosOrgStructure() {
        HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper("bos_org_structure");
        // Keeps enabled org-structure rows of view 24 and joins both conditions with and. Rows are
        // sorted by ascending level, so the org ids come back with smaller level values first.
        QFilter viewFilter = new QFilter("view.id", "=", 24L);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] orgStructs = bosOrgStructureHelper.query("id,org.id", new QFilter[]{viewFilter.and(enableFilter)}, "level asc");
        List<Long> orgIdList = Lists.newArrayListWithExpectedSize(orgStructs.length);
        for (DynamicObject orgStruct : orgStructs) {
            Long orgId = orgStruct.getLong("org.id");
            orgIdList.add(orgId);
        }
        return orgIdList;
    }

    public static DynamicObject[] getWorkAddrByIds(List<Long> addrIds){
        // Loads full work-address records for the given ids; an empty result is returned when none
        // match.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_workaddr");
        QFilter idFilter = new QFilter("id", "in", addrIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    public static HashMap<String, QFilter> generateQFilterMap(IDataModel dataModel) {
        // Builds a map from a field key on the position form to the QFilter that limits that
        // field's choices. Fixed conditions come first. The adminorg entry is added only when the
        // user lacks permission for all orgs, so a missing key means no restriction. The helper
        // methods then add entries for org, work city, recruitment process and job fields, taking
        // into account what the form already holds.
        DynamicObject dataEntity = dataModel.getDataEntity();
        HashMap<String, QFilter> QFILTER_PROPERTYMAP = new HashMap<>(16);
        QFILTER_PROPERTYMAP.put("holdofftyp", new QFilter("enable", "=", "1"));
        QFILTER_PROPERTYMAP.put("poscategory", new QFilter("level", "=", 3));
        QFILTER_PROPERTYMAP.put("workcountry", new QFilter("id", "is not null", ""));
        // Asks the permission service which admin orgs the current user may use for the adminorg
        // field of positions in the tsirm app, under the given permission item.
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", "47150e89000000ac", "adminorg",null);
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            QFILTER_PROPERTYMAP.put("adminorg", new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
        }
        QFILTER_PROPERTYMAP.put("posprin", new QFilter("source", "=", "HR"));

        // 增加组织过滤
        putOrgFilter(QFILTER_PROPERTYMAP);

        // 增加工作城市过滤
        putWorkCityFilter(dataEntity, QFILTER_PROPERTYMAP);

        // 增加招聘流程的过滤 ，只显示该招聘类型下的流程
        putRecProcFilter(dataEntity, QFILTER_PROPERTYMAP);
        putJobFilter(dataEntity, QFILTER_PROPERTYMAP);
        return QFILTER_PROPERTYMAP;
    }

    private static void putWorkCityFilter(DynamicObject dataEntity, HashMap<String, QFilter> QFILTER_PROPERTYMAP) {
        // Builds (level 2 and country equal to the constant) or (level 1 and country not equal to
        // it). Divisions are therefore offered at level 2 inside that country and at level 1 in
        // every other country.
        QFilter qFilter = new QFilter("level", "=", 2);
        qFilter.and("country", "=", 1000001);
        QFilter qOutSideChinaFileter = new QFilter("level", "=", 1);
        qOutSideChinaFileter.and("country", "!=", 1000001);
        qFilter.or(qOutSideChinaFileter);
        DynamicObject dynamicObject = dataEntity.getDynamicObject("workcountry");
        // When a work country is already chosen, a further condition on that country's id is added
        // to the built filter with and.
        if (dynamicObject != null) {
            qFilter.and("country", "=", dynamicObject.getLong("id"));
        }
        QFILTER_PROPERTYMAP.put("workcity", qFilter);
    }

    private static void putOrgFilter(HashMap<String, QFilter> QFILTER_PROPERTYMAP) {
        // 获取管理组织， 根据权限来增加过滤
        boolean superUser = PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId());
        QFilter qFilter;
        if (superUser) {
            qFilter = new QFilter("id", "is not null", null);
        } else {
            //当前用户，组织并集的管理组织
            List<Long> orgs = PositionPermService.getInstance(null).getPositionHasPermOrgs();
            qFilter = new QFilter("id", "in", orgs);
        }
        QFILTER_PROPERTYMAP.put("createorg", qFilter);
    }

    private static void putRecProcFilter(DynamicObject dataEntity, HashMap<String, QFilter> QFILTER_PROPERTYMAP) {
        // Starts from enabled processes. It narrows to the chosen recruitment category's group and
        // to the chosen creating org, and skips each narrowing while its field is empty.
        DynamicObject recruitCategory = dataEntity.getDynamicObject("reccategory");
        QFilter qFilter = new QFilter("enable", "=", "1");
        if (recruitCategory != null) {
            qFilter.and("group", "=", recruitCategory.getLong("id"));
        }
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (createOrg != null) {
            qFilter.and("createorg", "=", createOrg.getLong("id"));
        }
        QFILTER_PROPERTYMAP.put("recruproc", qFilter);
    }

    private static void putJobFilter(DynamicObject dataEntity, HashMap<String, QFilter> QFILTER_PROPERTYMAP) {
        // The job scheme filter comes from JobFamilyScmHelper and is used even when no scheme is
        // chosen. The entryjob restriction is added only when a scheme is chosen and then limits
        // jobs to that scheme.
        DynamicObject jobScm = dataEntity.getDynamicObject("jobscm");
        QFilter jobScmFilter = JobFamilyScmHelper.getJobScmFilter(jobScm);
        QFILTER_PROPERTYMAP.put("jobscm", jobScmFilter);

        Optional.ofNullable(jobScm).ifPresent(jobScmDy-> {
            Long jobScmId = jobScm.getLong("id");
            QFilter jobFilter = new QFilter("jobscm", "=", jobScmId);
            QFILTER_PROPERTYMAP.put("entryjob", jobFilter);
        });
        // Level and grade ranges depend on the chosen job's own bounds, so they are set only once
        // an entry job is picked. The job record is read through HbssJobAdapter.
        DynamicObject jobDynamicObject = dataEntity.getDynamicObject("entryjob");
        if (jobDynamicObject != null) {
            long jobId = jobDynamicObject.getLong("id");
            DynamicObject jobDym = HbssJobAdapter.queryJobDymById(jobId);
            putJobLevelFilter(dataEntity, QFILTER_PROPERTYMAP, jobDym);
            putJobGradeFilter(dataEntity, QFILTER_PROPERTYMAP, jobDym);
        }
    }

    public static void putJobLevelFilter(DynamicObject dataEntity, HashMap<String, QFilter> QFILTER_PROPERTYMAP, DynamicObject jobDym) {
        // 根据任职已选值来约束
        long lowJobLevel = jobDym.getLong("lowjoblevel");
        long highJobLevel = jobDym.getLong("highjoblevel");
        if (lowJobLevel != 0 && highJobLevel != 0) {
            long highJobLevelChoose = highJobLevel;
            DynamicObject HighJobLevelDynamicObject = dataEntity.getDynamicObject("highjoblevel");
            if (HighJobLevelDynamicObject != null) {
                highJobLevelChoose = HighJobLevelDynamicObject.getLong("id");
            }
            // 最低职级可选范围：职位的最低职级到所选的最高职级
            QFILTER_PROPERTYMAP.put("lowjoblevel", new QFilter("id", "in", HbssJobAdapter.getJobLevelRangeByLevelId(lowJobLevel, highJobLevelChoose)));
            long lowJobLevelChoose = lowJobLevel;
            DynamicObject lowJobLevelDynamicObject = dataEntity.getDynamicObject("lowjoblevel");
            if (lowJobLevelDynamicObject != null) {
                lowJobLevelChoose = lowJobLevelDynamicObject.getLong("id");
            }
            // 最高职级可选范围：所选的最低职级到职位的最高职级
            QFILTER_PROPERTYMAP.put("highjoblevel", new QFilter("id", "in", HbssJobAdapter.getJobLevelRangeByLevelId(lowJobLevelChoose, highJobLevel)));
        }
    }

    public static void putJobGradeFilter(DynamicObject dataEntity, HashMap<String, QFilter> QFILTER_PROPERTYMAP, DynamicObject jobDym) {
        // Mirrors putJobLevelFilter for grades. It acts only when the job defines both grade
        // bounds, and each picker's range is clipped by the value already chosen in the other
        // picker, or by the job's bound when nothing is chosen.
        long lowJobGrade = jobDym.getLong("lowjobgrade");
        long highJobGrade = jobDym.getLong("highjobgrade");
        if (lowJobGrade != 0 && highJobGrade != 0) {
            long highJobGradeChoose = highJobGrade;
            DynamicObject HighJobGradeDynamicObject = dataEntity.getDynamicObject("highjobgrade");
            if (HighJobGradeDynamicObject != null) {
                highJobGradeChoose = HighJobGradeDynamicObject.getLong("id");
            }
            QFILTER_PROPERTYMAP.put("lowjobgrade", new QFilter("id", "in", HbssJobAdapter.getJobGradeRangeByGradeId(lowJobGrade, highJobGradeChoose)));
            long lowJobGradeChoose = lowJobGrade;
            DynamicObject lowJobGradeDynamicObject = dataEntity.getDynamicObject("lowjobgrade");
            if (lowJobGradeDynamicObject != null) {
                lowJobGradeChoose = lowJobGradeDynamicObject.getLong("id");
            }
            QFILTER_PROPERTYMAP.put("highjobgrade", new QFilter("id", "in", HbssJobAdapter.getJobGradeRangeByGradeId(lowJobGradeChoose, highJobGrade)));
        }
    }

    public static Map<Long, String> generatePositionInfosJsonString(List<Long> positionIds) {
        // Loads the positions and maps each position id to its JSON text. Each loaded position
        // gives one entry.
        DynamicObject[] positionObjs = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        return Arrays.stream(positionObjs)
                .collect(Collectors.toMap(position -> position.getLong("id"), PositionDataHelper::generatePositionJsonString));
    }

    /**
     * 生成职位信息JSON字符串
     *
     * @param position 职位对象
     * @return 职位信息JSON字符串
     */
    public static String generatePositionJsonString(DynamicObject position) {
        // Builds a JSONObject with a fixed key set. Keys for which the position holds no data are
        // still written, as "" or an empty list, so every position produces output of the same
        // shape.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", position.getString("name"));

        // The category is reported as a three-level path. The third level is the category itself,
        // the second its parent, and the first the parent's parent, which getPoscatParentName
        // fetches with an extra query. For C under B under A this gives first A, second B and
        // third C; with no category all three are "".
        DynamicObject posCategory = position.getDynamicObject("poscategory");
        Map<String, String> categoryMap = Maps.newHashMapWithExpectedSize(16);
        if(posCategory == null){
            categoryMap.put("first_class", "");
            categoryMap.put("second_class", "");
            categoryMap.put("third_class", "");
        }
        else{
            String posCategoryName = posCategory.getString("name");
            String parentName = posCategory.getString("parent.name");
            Long parentId = posCategory.getLong("parent.id");
            String firstName = PositionDataHelper.getPoscatParentName(parentId);
            categoryMap.put("first_class", firstName);
            categoryMap.put("second_class", parentName);
            categoryMap.put("third_class", posCategoryName);
        }

        jsonObject.put("job_category", categoryMap);
        jsonObject.put("job_level", "");
        jsonObject.put("job_similar", Collections.emptyList());


        DynamicObjectCollection workaddrs = position.getDynamicObjectCollection("workaddr");
        List<Map<String, String>> workAddrList = Lists.newArrayListWithCapacity(workaddrs.size());
        Set<String> citySet = Sets.newHashSetWithExpectedSize(workaddrs.size());
        // Addresses are deduplicated by localized city name, so two addresses in the same city
        // give a single entry. The country is taken from the first address in that city.
        for (DynamicObject workaddr : workaddrs) {
            Map<String, String> workAddrMap = Maps.newHashMapWithExpectedSize(16);
            DynamicObject workAddr = workaddr.getDynamicObject("fbasedataid");
            // 请注意使用什么语言获取名称
            String city = workAddr.getLocaleString("city.name").getLocaleValue();
            if (citySet.contains(city)) {
                continue;
            }
            String country = workAddr.getLocaleString("country.name").getLocaleValue();
            workAddrMap.put("country", country);
            workAddrMap.put("city", city);
            workAddrList.add(workAddrMap);
            citySet.add(city);
        }
        jsonObject.put("work_address", workAddrList);

        // Removes the literal substring from the type name before writing position_type. A missing
        // name is written as null.
        String holdfftyp = position.getString("holdofftyp.name");
        if(null!=holdfftyp){
            holdfftyp = holdfftyp.replace("任职", "");
        }
        jsonObject.put("position_type", holdfftyp);
        jsonObject.put("school_title", Collections.emptyList());
        jsonObject.put("school_type", Collections.emptyList());
        jsonObject.put("is_oversea_education", "");
        jsonObject.put("benchmark_school", Collections.emptyList());
        String mineducation = position.getString("education.name");
        jsonObject.put("minimum_education", mineducation );
        jsonObject.put("first_education", "");
        jsonObject.put("major", Collections.emptyList());

        Long holdfftypeId = position.getLong("holdofftyp.id");
        // is_full_time is "Y" only when the type id equals 1010; any other id gives "N".
        if (holdfftypeId.equals(1010L)) {
            jsonObject.put("is_full_time", "Y");
        } else {
            jsonObject.put("is_full_time", "N");
        }

        putSalaryMap(position, jsonObject);

        jsonObject.put("benchmark_company", Collections.emptyList());

        Map<String, String> workDurationMap = Maps.newHashMapWithExpectedSize(16);
        // String.valueOf turns an unset value into the text "null". A bound of 3 becomes "3", and
        // the limit flag becomes "true" or "false".
        workDurationMap.put("down", String.valueOf(position.get("workexpdown")));
        workDurationMap.put("up", String.valueOf(position.get("workexpup")));
        workDurationMap.put("is_unlimited", String.valueOf(position.getBoolean("isworkexplimit")));
        jsonObject.put("work_duration", workDurationMap);
        jsonObject.put("industry", Collections.emptyList());
        jsonObject.put("is_management", "");
        jsonObject.put("is_oversea_employment", "");
        jsonObject.put("project", Collections.emptyList());
        jsonObject.put("project_count", "");

        jsonObject.put("job_skill", Collections.emptyList());
        jsonObject.put("language_skill", Collections.emptyList());

        jsonObject.put("ability", Collections.emptyList());
        jsonObject.put("quality", Collections.emptyList());
        jsonObject.put("certificate", "");
        jsonObject.put("domain", "");
        jsonObject.put("duty_time", "");

        Map<String, String> ageMap = Maps.newHashMapWithExpectedSize(16);
        // Uses the same pattern as the work-duration map: the bounds are converted with
        // String.valueOf and isagelimit supplies the is_unlimited flag.
        ageMap.put("down", String.valueOf(position.get("agedown")));
        ageMap.put("up", String.valueOf(position.get("ageup")));
        ageMap.put("is_unlimited", String.valueOf(position.getBoolean("isagelimit")));
        jsonObject.put("age", ageMap);

        jsonObject.put("bonus", Collections.emptyList());
        jsonObject.put("is_avoid_relatives", "");
        jsonObject.put("avoid_company", Collections.emptyList());

        // The free-text requirement field is passed through unchanged as raw_text.
        jsonObject.put("raw_text", position.getString("anoposrequirement"));

        String posInfo = jsonObject.toJSONString();

        return posInfo;
    }

    private static void putSalaryMap(DynamicObject position, JSONObject jsonObject) {
        // Salary bounds are written as text, and the issalarynego flag goes into is_unlimited,
        // which uses the same keys as the age and work-duration maps.
        Map<String, String> salaryMap = Maps.newHashMapWithExpectedSize(16);
        salaryMap.put("down", String.valueOf(position.get("salarydown")));
        salaryMap.put("up", String.valueOf(position.get("salaryup")));
        salaryMap.put("is_unlimited", String.valueOf(position.getBoolean("issalarynego")));
        jsonObject.put("salary", salaryMap);
    }

    private static String getPoscatParentName(Long poscatId) {
        // Loads the given category and returns the name of its parent; the JSON builder uses it
        // for the first category level.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_poscat");
        DynamicObject poscat = serviceHelper.loadDynamicObject(new QFilter("id", "=", poscatId));
        return poscat.getString("parent.name");
    }

    public static HashMap<String, QFilter> generatePositionListFilterMap(IFormView view) {
        // Builds the filter map for the position list. Each key is a field path ending in ".id",
        // and each entry limits the choices to values that positions actually use. Categories are
        // the level-2 parents of the used categories. Countries and cities are those used by
        // positions of the cached use org.
        HashMap<String, QFilter> FILTERMAP = new HashMap<>(16);
        FILTERMAP.put("poscategory.id", new QFilter("id", "in", getParentPosCategoryId()).and("level", "=", 2));
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", "47150e89000000ac", "adminorg",null);
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            FILTERMAP.put("adminorg.id", new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
            QFilter qFilter = new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs());
            FILTERMAP.put("adminorg.id", qFilter);
        }
        FILTERMAP.put("workcountry.id", new QFilter("id", "in", getAllWorkCountryId(view)));
        FILTERMAP.put("workcity.id", new QFilter("id", "in", getAllWorkCityId(view)));
        String useOrgIdCache = view.getPageCache().get("useOrgIdCache");
        // An empty cache value maps to 0, which getAllRecProcId treats as all orgs. The country
        // and city helpers read the same cache key on their own.
        Long useOrgId = HRStringUtils.isEmpty(useOrgIdCache) ? 0 : Long.parseLong(useOrgIdCache);
        QFilter idFilter = new QFilter("id", "in", getAllRecProcId(useOrgId));
        // Only processes used by positions whose group is one of the two recruitment types in
        // PositionConstants are offered.
        idFilter.and("group", "in", new Long[]{PositionConstants.RECRUTYP_HIG, PositionConstants.RECRUTYP_NOR});
        FILTERMAP.put("manageinfo.recruproc.id", idFilter);
        return FILTERMAP;
    }

    // 默认使用tsirm应用
    public static String getPageId(String positionId) {
        // Uses "tsirm" as the application id.
        return getPageId(positionId, "tsirm");
    }

    public static String getPageId(String positionId, String appid) {
        // Joins user id, position id, global session id and app id with no separator. For user
        // 100, position "200", session "s" and app "tsirm" the result is "100200stsirm". The same
        // user, position and app in one session therefore always give the same page id.
        long currUserId = RequestContext.get().getCurrUserId();
        String globalSessionId = RequestContext.get().getGlobalSessionId();
        StringBuilder pageId = new StringBuilder(String.valueOf(currUserId));
        pageId.append(positionId);
        pageId.append(globalSessionId);
        pageId.append(appid);
        return pageId.toString();
    }

    public static void updatePubCountByPositionId(Map<Long, HandlerResult> positionAdvCounts, List<Long> positionIds) {
        String props = "id,erradvcount,succadvcount,stopadvcount,modifytime";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_position_view");
        // Reads only the counter fields and the modify time. A position with no entry in
        // positionAdvCounts gets the counts of a default-constructed HandlerResult.
        DynamicObject[] positions = serviceHelper.query(props, new QFilter("id", "in", positionIds).toArray());
        for (DynamicObject position : positions) {
            long positionId = position.getLong("id");
            // The primitive long key is boxed, so getOrDefault matches the map's Long keys by
            // value.
            HandlerResult handlerResult = positionAdvCounts.getOrDefault(positionId, new HandlerResult());
            // 根据职位ID
            position.set("erradvcount", handlerResult.getErrorCount());
            position.set("succadvcount", handlerResult.getSuccessCount());
            position.set("stopadvcount", handlerResult.getStopCount());
            position.set("modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        }
        HELPER.save(positions);
    }

    public static DynamicObject[] getPositionDts(List<Map<String, Object>> searchFieldsList) {
        // add权限
        List<Long> positionIds = PositionDataHelper.getHashPermPositionIds();
        QFilter qFilter = new QFilter("id", "in", positionIds);

        if (searchFieldsList != null) {
            for (Map<String, Object> searchFieldsMap : searchFieldsList) {
                // Uses only the first element of the value list. Both value and fieldName must be
                // ArrayList instances, or the casts throw ClassCastException.
                String value = ((ArrayList<Object>) searchFieldsMap.get("value")).get(0).toString();
                List<String> fieldNameList = (ArrayList<String>) searchFieldsMap.get("fieldName");
                // Every search map adds one condition with and, so all terms must match. A term
                // matches on number or name by substring, and also on creator when the field list
                // contains "creatorname". In that case getUserIds turns the term into the ids of
                // users whose names contain it.
                if (fieldNameList.contains("creatorname")) {
                    qFilter.and(new QFilter("number", "like", "%" + value + "%")
                            .or(new QFilter("name", "like", "%" + value + "%"))
                            .or(new QFilter("creator", "in", PositionDataHelper.getUserIds(value))));
                } else {
                    qFilter.and(new QFilter("number", "like", "%" + value + "%")
                            .or(new QFilter("name", "like", "%" + value + "%")));
                }
            }
        }

        return HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public static List<Map<String, Object>> getRecruprocData(Long positionId) {
        // Returns null when the position has no manage info or no recruitment process. Otherwise
        // it gives one map per process stage, in the process's stage order.
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(Long.valueOf(positionId.toString()));
        if (manageInfo == null) {
            return null;
        }
        DynamicObject dynamicObject = manageInfo.getDynamicObject("recruproc");
        if (dynamicObject == null) {
            return null;
        }
        Long recruprocId = dynamicObject.getLong("id");
        HRBaseServiceHelper dbServiceRqmtproc = new HRBaseServiceHelper("tsrbd_rqmtproc");
        DynamicObject recruitmentProcessDyn = dbServiceRqmtproc.queryOne(recruprocId);
        DynamicObjectCollection recruitmentStageDyns = recruitmentProcessDyn.getDynamicObjectCollection("entryentity");
        List<Map<String, Object>> data = new ArrayList<>(10);
        // Candidate counts per stage id come from PositionModelAdapter. Stage rows with no stage
        // set are skipped, and stages without a count get the text " 0".
        Map<Long, Integer> stageCountMap = PositionModelAdapter
                .getRecruitmentStageCountByPositionId(Long.valueOf(positionId.toString()));
        for (DynamicObject recruitment : recruitmentStageDyns) {
            if (recruitment.getDynamicObject("rqmtstg") == null) {
                continue;
            }
            Map<String, Object> map = new HashMap<>(16);
            map.put("nodename", recruitment.getDynamicObject("rqmtstg").getString("name"));
            Long recStageId = recruitment.getDynamicObject("rqmtstg").getLong("id");
            map.put("id", recStageId.toString());
            map.put("isHasColor", Boolean.TRUE);
            Integer count = stageCountMap.get(recStageId);
            map.put("number", count != null ? count.toString() : " 0");  // 人数
            data.add(map);
        }
        return data;
    }

    public static List<Long> getPositionIdsByPosprin(Long posprinId) {
        // Matches positions whose multi-select principal field in manage info contains the given
        // user.
        QFilter qFilter = new QFilter("manageinfo.posprin.fbasedataid", "=", posprinId);
        DynamicObject[] dynamicObjects = HELPER.query("id", new QFilter[]{qFilter});
        return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
    }

    public static List<Long> getUserIds(String name) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
        // Matches user names that contain the term anywhere, so "li" also matches any longer name
        // that contains it.
        QFilter qFilter = new QFilter("name", "like", "%" + name + "%");
        DynamicObject[] userDts = serviceHelper.query("id", qFilter.toArray());
        List<Long> userIds = new ArrayList<>(userDts.length);
        for (DynamicObject userDt : userDts) {
            userIds.add(userDt.getLong("id"));
        }
        return userIds;
    }

    public static DynamicObject[] queryPositionByQFilter(QFilter[] qFilters) {
        return HELPER.query(qFilters);
    }

    public static void deletePosition(List<Long> ids) {
        // A null or empty list returns before any delete call; otherwise all ids are deleted in
        // one batch.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // 批量删除
        HELPER.delete(ids.toArray());
    }

    public static void updateOne(DynamicObject position) {
        // A null position is ignored, so callers need no null check of their own.
        if (!Objects.isNull(position)) {
            HELPER.updateOne(position);
        }
    }

    public static String recruitnumTras(long recruitnum, boolean islimit) {
        // With the limit flag set, the localized resource text is returned instead of a number;
        // otherwise the count is printed, so 5 gives "5".
        if (islimit) {
            return ResManager.loadKDString("若干", "PositionViewEdit_65", "tsc-tsirm-business");
        }
        return String.valueOf(recruitnum);
    }

    public static String ageTras(long ageDown, long ageUp, boolean isLimit) {
        String text;
        // With isLimit the result is the localized "unlimited" text. With both bounds 0 and no
        // limit it is null. With one bound 0 an open range is formatted: (20, 0) fills the
        // lower-bound pattern with 20 and (0, 40) fills the upper-bound pattern with 40. With both
        // bounds set, (18, 35) fills the range pattern and gives "18~35" plus the age unit.
        if (isLimit || (ageDown == 0 && ageUp == 0)) {
            text = isLimit ? ResManager.loadKDString("不限", "PositionViewEdit_65", "tsc-tsirm-formplugin") : null;
        } else if (ageDown == 0 || ageUp == 0) {
            text = ageUp == 0 ? String.format(Locale.ROOT, ResManager.loadKDString("%d周岁以上", "PositionViewEdit_16",
                    "tsc-tsirm-formplugin"), ageDown) : String.format(Locale.ROOT,
                    ResManager.loadKDString("%d周岁以下", "PositionViewEdit_17", "tsc-tsirm-formplugin"), ageUp);
        } else {
            text = String.format(Locale.ROOT, ResManager.loadKDString("%d~%d周岁", "PositionViewEdit_18", "tsc" +"-tsirm"
                    + "-formplugin"), ageDown, ageUp);
        }
        return text;
    }

    public static String eduTras(DynamicObject eduDyn, boolean islimit) {
        // The limit flag wins over any education record. Without it, a null record gives null and
        // otherwise the education name.
        if (islimit) {
            return ResManager.loadKDString("不限", "PositionViewEdit_65", "tsc-tsirm-formplugin");
        }
        return eduDyn == null ? null : eduDyn.getString("name");
    }

    public static String workexpTras(long workExpDown, long workExpUp, boolean isLimit) {
        String text;
        // Follows the same case order as ageTras, using year units. (3, 0) gives the open
        // lower-bound text for 3, (0, 5) the upper-bound text for 5, and (2, 4) "2~4" plus the
        // year unit.
        if (isLimit || (workExpDown == 0 && workExpUp == 0)) {
            text = isLimit ? ResManager.loadKDString("不限", "PositionViewEdit_65", "tsc-tsirm-formplugin") : null;
        } else if (workExpDown == 0 || workExpUp == 0) {
            text = workExpUp == 0 ? String.format(Locale.ROOT, ResManager.loadKDString("%d年以上", "PositionViewEdit_19",
                    "tsc-tsirm-formplugin"), workExpDown) : String.format(Locale.ROOT,
                    ResManager.loadKDString("%d年以下", "PositionViewEdit_20", "tsc-tsirm-formplugin"), workExpUp);
        } else {
            text = String.format(Locale.ROOT, ResManager.loadKDString("%d~%d年", "PositionViewEdit_21", "tsc-tsirm" + "-formplugin"),
                    workExpDown, workExpUp);
        }
        return text;
    }

    public static boolean hasAdvFromPosition(Long positionId) {
        // True when any advert detail record refers to this position.
        HRBaseServiceHelper advService = new HRBaseServiceHelper("tsirm_advertdetailex");
        QFilter qFilter = new QFilter("position.id", "=", positionId);
        return advService.isExists(qFilter);
    }

    public static void setPubAdvNum(IFormView view) {
        Label pubAdvLabel = (Label) view.getControl("labelispubadv");
        // The count is read from the stored position and not from the form model, so unsaved
        // changes on the form are not shown.
        DynamicObject positionDyn = PositionDataHelper.getPositionObjByPositionId(view.getModel().getDataEntity(true).getLong("id"));
        long pubAdvNum = positionDyn.getLong("succadvcount");
        Map<String, Object> labelDataMap = new HashMap<>(3);
        // Positive counts are shown in the first colour and zero in grey; the colour is sent as
        // the fc property through updateControlMetadata.
        labelDataMap.put("fc", pubAdvNum > 0 ? "#5582f3" : "#999999");
        pubAdvLabel.setText(String.format(Locale.ROOT, ResManager.loadKDString("%s个", "PositionViewEdit_223",
                "tsc-tsirm" + "-formplugin"), pubAdvNum));
        view.updateControlMetadata("labelispubadv", labelDataMap);
    }

    public static void deletePositionSnapDynById(Long positionSnapId) {
        SNAPHELPER.deleteOne(positionSnapId);
    }

    public static void updatePositionSnap(DynamicObject positionSnap) {
        SNAPHELPER.updateDataOne(positionSnap);
    }

    /**
     * 职位对应的职级
     *
     * @param position 职位数据
     * @return 字符串
     */
    public static String positionJobGradeDesc(DynamicObject position) {
        // Gives "" when the position is null or has neither grade. With only a low grade it gives
        // that grade's name, and with only a high grade "-" followed by its name. With both, for
        // example G3 and G5, it gives "G3-G5".
        StringBuilder jobName = new StringBuilder();

        Optional.ofNullable(position)
                .filter(p -> position.getDynamicObject("lowjobgrade") != null || position.getDynamicObject("highjobgrade") != null)
                .ifPresent(p -> {
                    DynamicObject lowJobGrade = position.getDynamicObject("lowjobgrade");
                    Optional.ofNullable(lowJobGrade).ifPresent(low -> jobName.append(low.getString("name")));
                    DynamicObject highJobGrade = position.getDynamicObject("highjobgrade");
                    Optional.ofNullable(highJobGrade).ifPresent(high -> {
                        jobName.append("-");
                        jobName.append(high.getString("name"));
                    });
                });

        return jobName.toString();
    }
}
