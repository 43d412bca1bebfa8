/*
 * Builds the table data for a standard resume's delivery records, application records and version
 * history, and answers status questions about a resume. The record methods expand the main
 * standard resume into itself plus its merged ids, load the resumes, then their application files
 * and positions. They fill a TableValueSetter whose field list must be declared in the same order
 * as the values in each addRow call. Rows from merged resumes carry merge "1"; the main resume's
 * rows carry "0". The remaining methods decide whether a candidate may apply to a position again,
 * and check the resume's data status, closing the page with an error when operation is not
 * allowed.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RDeliveryHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.SendMsgServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class StdRsmBusiAppHelper {
    private static final Log LOGGER = LogFactory.getLog(StdRsmBusiAppHelper.class);;
    private static final String KEY_RESUME = "resume";
    private static final String KEY_DELIVERY = "rdelivery";
    private static final String KEY_MERGE = "merge";

    private static final String KEY_CREATE_ORG = "createorg";
    private static final String KEY_ADMIN_ORG = "adminorg";
    private static final String KEY_POSPRIN = "posprin";
    private static final String KEY_POSITION_STATUS = "positionstatus";
    private static final String KEY_APPFILE_STATUS = "appfilestatus";
    private static final String KEY_RECRUSTG_STATUS = "recrustgstatus";
    private static final String KEY_APPLY_TIME = "applytime";
    private static final String KEY_POSITION_ID = "positionid";
    private static final String KEY_APPFILE_ID = "appfileid";
    /**
     * Column order for the application record table; the addRow call in
     * getMainStdRsmApplyRecordList passes its values in exactly this order, so the two must change
     * together.
     */
    private static final String[] APPLY_RECORD_FIELDS = {"applyposition", "createorg", "adminorg", "posprin","positionstatus","appfilestatus","recrustgstatus","applytime" ,"merge","positionid","appfileid"};

    /**
     * Column order for the version history table, matched position by position by both addRow
     * calls in getStdRsmHisEntryData.
     */
    private static final String[] STD_RSM_HIS_ENTRY_FIELDS = {"fullname", "phone", "email", "vid", "version","operatedate","stdrsm", "operate"};
    /**
     * Column order for the delivery record table: resume id, name, "number-name" position text,
     * delivery id, merge flag, formatted apply time.
     */
    private static final String[] DELIVERY_RECORD_FIELDS = {"resume", "name", "fromposition", "rdelivery" ,"merge","datefield"};

    /**
     * Returns an empty setter with no columns when the main and merged standard resumes have no
     * resumes at all; otherwise one row per resume that has a delivery.
     */
    public static TableValueSetter getMainStdRsmDeliveryRecordList(Long mainStdRsmId, List<Long> mergeIds){

        List<Long> stdRsmIds = ResumeDyUtil.getStdRsmIds(mainStdRsmId, mergeIds);
        DynamicObject[] rsmDys = ResumeBoHelper.getRsmByStdRsmIds(stdRsmIds);
        if(rsmDys.length == 0){
            return new TableValueSetter();
        }else {
            // Collects every resume's appfile id so positions can be fetched in one batch instead
            // of once per resume.
            List<Long> appFileIds = Arrays.stream(rsmDys).map(dy -> dy.getLong("appfile")).collect(Collectors.toList());
            DynamicObject[] appFileList = RsmAppFileHelper.queryByIds(appFileIds);
            Map<Long, DynamicObject> appMap = getPositionByAppFile(appFileList);

            TableValueSetter vs = new TableValueSetter();
            for (String field : DELIVERY_RECORD_FIELDS) {
                vs.addField(field);
            }

            for (DynamicObject rsmDy : rsmDys) {
                Long appFileId = rsmDy.getLong("appfile");
                DynamicObject position = null;
                // "-" is shown when the resume has no appfile (null or 0) or the appfile has no
                // position.
                String numberAndName = "-";
                if (null !=appFileId && appFileId !=0){
                    position = appMap.get(appFileId);
                    if (position !=null) {
                        numberAndName =  getPositionTest(position);
                    }
                }
                long stdRsmId = rsmDy.getLong("stdrsm");
                String merge = "0";
                // A null mergeIds list means nothing is merged, so every row gets "0".
                if (null != mergeIds && mergeIds.contains(stdRsmId)) {
                    merge = "1";
                }
                DynamicObject delivery = rsmDy.getDynamicObject("delivery");
                // Resumes without a delivery are only logged and get no row, so the table can hold
                // fewer rows than there are resumes.
                if(delivery==null){
                    LOGGER.info("delivery==null, rsmDyId:{}", rsmDy.getLong("id"));
                }else {

                    Date applytime = delivery.getDate("applytime");
                    // Minute precision with a 24-hour clock; seconds in applytime are dropped.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    vs.addRow(rsmDy.getLong("id"), rsmDy.getString("fullname"),numberAndName,
                            delivery.getLong("id"),merge,simpleDateFormat.format(applytime));
                }
            }
            return vs;
        }

    }

    /**
     * Maps appfile id to its position, skipping appfiles without one. Collectors.toMap throws
     * IllegalStateException if the same appfile id appears twice in the input.
     */
    public static Map<Long, DynamicObject> getPositionByAppFile(DynamicObject[] dys){
        return Arrays.stream(dys).filter(dy -> dy.getDynamicObject("position") != null)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDynamicObject("position")));
    }

    /**
     * One row per history entry, newest first: the last array element is labelled as the currently
     * shown version and every other row gets the set-as-shown label as its operate value.
     */
    public static TableValueSetter getStdRsmHisEntryData(DynamicObject[] hisDys) {
        TableValueSetter tableValueSetter = new TableValueSetter();
        for (String field : STD_RSM_HIS_ENTRY_FIELDS) {
            tableValueSetter.addField(field);
        }
        //从后向前遍历，最后一条为当前显示版本
        for(int index = hisDys.length -1;index >= 0 ;index --){
            DynamicObject hisRsmDy = hisDys[index];
            // Version labels come from the array position, not from stored data: with three
            // entries the rows read V3, V2, V1, and V3 is the shown version.
            int rowNum = index + 1;
            if(index == hisDys.length -1){

                tableValueSetter.addRow(hisRsmDy.getString("fullname"),hisRsmDy.getString("phone"),
                        hisRsmDy.getString("email"), hisRsmDy.getLong("id"),"V"+ rowNum, hisRsmDy.get("createtime"),
                        hisRsmDy.getLong("boid"),"当前显示版本");

            }else{
                tableValueSetter.addRow(hisRsmDy.getString("fullname"),hisRsmDy.getString("phone"),
                        hisRsmDy.getString("email"), hisRsmDy.getLong("id"),"V"+ rowNum, hisRsmDy.get("createtime"),
                        hisRsmDy.getLong("boid"),"设为显示版本");
            }

        }
        return tableValueSetter;
    }
    /**
     * @return TableValueSetter
     * @description 获取简历归档的投递记录
     **/
    public static TableValueSetter getMainStdRsmApplyRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        // Null from the query (no resumes with an appfile) and an empty list both lead to an empty
        // setter without declared columns.
        List<Map<String, Object>> applyRecordList = queryMainStdRsmApplyRecordList(mainStdRsmId, mergeIds);
        TableValueSetter vs = new TableValueSetter();
        if (null != applyRecordList && applyRecordList.size() > 0) {
            for (String field : APPLY_RECORD_FIELDS) {
                vs.addField(field);
            }
            for (Map<String, Object> applyRecordMap : applyRecordList) {
                Object applyPosition = applyRecordMap.get("applyposition");
                Object createOrg = applyRecordMap.get(KEY_CREATE_ORG);
                Object adminOrg = applyRecordMap.get(KEY_ADMIN_ORG);
                Object posprin = applyRecordMap.get(KEY_POSPRIN);
                Object positionStatus = applyRecordMap.get(KEY_POSITION_STATUS);
                Object appfileStatus = applyRecordMap.get(KEY_APPFILE_STATUS);
                Object recrustgStatus = applyRecordMap.get(KEY_RECRUSTG_STATUS);
                Object applyTime = applyRecordMap.get(KEY_APPLY_TIME);
                Object merge = applyRecordMap.get(KEY_MERGE);
                Object positionId = applyRecordMap.get(KEY_POSITION_ID);
                Object appfileId = applyRecordMap.get(KEY_APPFILE_ID);
                vs.addRow(applyPosition, createOrg,adminOrg,
                        posprin, positionStatus,appfileStatus,recrustgStatus,applyTime,merge,positionId,appfileId);
            }
        }
        return vs;
    }

    /**
     * Returns null, not an empty list, when none of the main or merged standard resumes has a
     * resume with an appfile; callers must check for null.
     */
    public static List<Map<String, Object>> queryMainStdRsmApplyRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        List<Long> stdRsmIds = ResumeDyUtil.getStdRsmIds(mainStdRsmId, mergeIds);
        DynamicObject[] rsmDys = ResumeBoHelper.getAppFileNotNullOfRsmByStdRsmIds(stdRsmIds);
        if (rsmDys == null || rsmDys.length == 0) {
            return null;
        }
        List<Long> appFileIdList = Arrays.stream(rsmDys).map(dynamicObject -> dynamicObject.getLong("appfile")).collect(Collectors.toList());
        // The appfiles are loaded here only to learn their position ids; each row below reloads
        // its own appfile by id.
        DynamicObject[] appFileDys = AppFileHelper.queryAppFiles(appFileIdList, "position");
        //这里是查询人力云的岗位
        Map<Long, DynamicObject> positionIdDyMap = getPositionIdDyMap(appFileDys);
        List<Map<String, Object>> applyRecordList = Lists.newArrayListWithExpectedSize(rsmDys.length);
        //按appfile去重后生成数据
        rsmDys = reMoveDuplicateResume(rsmDys);
        for (DynamicObject rsmDy : rsmDys) {
            Map<String, Object> applyRecordMap = Maps.newHashMapWithExpectedSize(16);
            // One appfile query per remaining resume, and one delivery query when a delivery
            // reference exists, so cost grows with the number of rows.
            DynamicObject appFile = RsmAppFileHelper.queryOneById(rsmDy.getLong("appfile"));
            DynamicObject deliveryRef = rsmDy.getDynamicObject("delivery");
            DynamicObject delivery = deliveryRef == null ? null : RDeliveryHelper.getDeliveryById(deliveryRef.getLong("id"));
            // Stays 0 when the appfile or its position is missing; that 0 is then stored as the
            // row's position id.
            Long positionId = 0L;
            DynamicObject position = null;
            if (appFile != null && appFile.getDynamicObject("position") != null) {
                positionId = appFile.getDynamicObject("position").getLong("id");
                position = positionIdDyMap.get(positionId);
            }
            String applyPosition = "";
            String createorg = "";
            String adminorg = "";
            String posprin = "";
            String positionstatus = "";
            // If the position id is not found in the batch query result, all position columns stay
            // empty strings rather than null.
            if (null != position){
                applyPosition = getPositionTest(position);
                createorg = position.getString("createorg.name");
                adminorg = position.getString("adminorg.name");
                posprin = getPosprin(position);
                positionstatus = position.getString("positionstatus");

            }
            long stdRsmId = rsmDy.getLong("stdrsm");
            String merge = "0";
            if (null != mergeIds && mergeIds.contains(stdRsmId)) {
                merge = "1";
            }
            applyRecordMap.put("applyposition", applyPosition);
            applyRecordMap.put(KEY_CREATE_ORG, createorg);
            applyRecordMap.put(KEY_ADMIN_ORG, adminorg);
            applyRecordMap.put(KEY_POSPRIN, posprin);
            applyRecordMap.put(KEY_POSITION_STATUS,positionstatus);
            // A row is added only when the appfile reloads successfully; otherwise the prepared
            // map is discarded.
            if(null !=appFile){
                applyRecordMap.put(KEY_APPFILE_STATUS,appFile.getString("filestatus"));
                applyRecordMap.put(KEY_RECRUSTG_STATUS,getLinkStatus(appFile));
                applyRecordMap.put(KEY_APPLY_TIME, delivery == null ? null : delivery.get(KEY_APPLY_TIME));
                applyRecordMap.put(KEY_MERGE,merge);
                applyRecordMap.put(KEY_POSITION_ID,positionId);
                applyRecordMap.put(KEY_APPFILE_ID,appFile.getLong("id"));
                applyRecordList.add(applyRecordMap);
            }

        }
        return applyRecordList;
    }

    public static void printLabel(Long stdRsmId,Integer type) {

    }

    /**
     * Joins number and name with a hyphen, e.g. number "P001" and name "Engineer" give
     * "P001-Engineer".
     */
    private static String getPositionTest(DynamicObject position){
        String number = position.getString("number");
        String name = position.getString("name");
        return number + "-" + name;
    }

    /**
     * Deduplicates by appfile id, not by resume id: Set.add returns false for an id already seen,
     * so of two resumes sharing appfile 7 only the first in array order survives, and the original
     * order is kept.
     */
    private static DynamicObject[] reMoveDuplicateResume(DynamicObject[] rsmDys) {
        List<DynamicObject> rsmDyList = Lists.newArrayListWithExpectedSize(rsmDys.length);
        Set<Long> rsmDyIdSet = Sets.newHashSetWithExpectedSize(rsmDys.length);
        for (DynamicObject rsmDy : rsmDys) {
            if (rsmDyIdSet.add(rsmDy.getLong("appfile"))) {
                rsmDyList.add(rsmDy);
            }
        }
        return rsmDyList.toArray(new DynamicObject[0]);
    }

    //岗位负责人名称，以逗号拼接
    private static String getPosprin(DynamicObject position){
        DynamicObjectCollection collection = position.getDynamicObjectCollection("manageinfo.posprin");
        String positionName = "";
        if(null !=collection && collection.size()>0){
            for(DynamicObject dy :collection){
                DynamicObject baseData = dy.getDynamicObject("fbasedataid");
                if(null == baseData){
                    continue;
                }
                if(HRStringUtils.isEmpty(positionName)){
                    positionName = baseData.getString("name");
                }else{
                    positionName += ","+baseData.getString("name");
                }
            }
        }
        return positionName;
    }

    /**
     * Joins recruitment stage and state names with a hyphen, e.g. "Interview-Passed"; a null name
     * is dropped by skipNulls, so a missing stage yields just the state name.
     */
    private static String getLinkStatus(DynamicObject dy){
        List<String> nameList =  Lists.newArrayListWithExpectedSize(2);
        String stageName = dy.getString("recrustg.name");
        nameList.add(stageName);
        String stateName = dy.getString("recrustat.name");
        nameList.add(stateName);
        return Joiner.on("-").skipNulls().join(nameList);
    }

    /**
    @Description 通过标准简历获取标准简历最新的delivery数据
    @Return kd.bos.dataentity.entity.DynamicObject
    * @Param [stdRsmId]
    **/
    public static DynamicObject queryLatestDeliveryByStdRsmId(Long stdRsmId){
        // Loads only the delivery field of every resume of this standard resume, sorted by the
        // delivery's apply time descending, so the first row holds the newest delivery.
        HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper("tsirm_rsm");
        QFilter qFilter = new QFilter("stdrsm","=",stdRsmId);
        DynamicObject[] resumeDys = resumeHelper.query("delivery",new QFilter[]{qFilter},"delivery.applytime desc");
        if(resumeDys.length>0){
            // Returns null when the resume list is empty, and also when the newest resume carries
            // no delivery.
            return resumeDys[0].getDynamicObject("delivery");
        }else{
            return null;
        }

    }

    /**
    @Description 主标准简历未关联该职位的appfile，或该职位上次被淘汰(filestatus为'B')已满180天时，候选人可投递
    @param stdRsmId
    @param positionId
    @return boolean
    **/
    public static boolean queryCandidateDeliveryStatus(long stdRsmId,long positionId){
        boolean candidateDeliveryStatus = false;
        // The check runs against the main standard resume ("mid") of the given one, so a merged
        // resume is judged by its main resume's appfiles.
        DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
        long mainStdRsmId = stdRsmDy.getLong("mid");
        HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tsirm_appfile");
        QFilter qFilter = new QFilter("stdrsm","=",mainStdRsmId);
        qFilter.and("position","=",positionId);
        // Loads a single appfile for the main resume and this position; with none the candidate
        // may apply.
        DynamicObject appfileDy = appfileHelper.loadDynamicObject(qFilter);
        if(appfileDy == null){
            candidateDeliveryStatus = true;
        }else{
            String filestatus = appfileDy.getString("filestatus");
            if(HRStringUtils.equals("B",filestatus)){
                Date eliminatetime = appfileDy.getDate("eliminatetime");
                Date now = new Date();
                // Whole days since elimination, truncated by integer division: 180 days and 23
                // hours counts as 180, which is not greater than 180, so applying only opens from
                // day 181.
                int days = (int)((now.getTime() - eliminatetime.getTime()) / (1000*3600*24));
                if(days > 180){
                    candidateDeliveryStatus = true;
                }
            }

        }
        return candidateDeliveryStatus;

    }

    /**
    @Description 批量计算候选人是否可以被选：未关联该职位，或该职位上次被淘汰(filestatus为'B')已满180天的标准简历可选
    @param stdRsmIdList
    @param positionId
    @return java.util.Map<java.lang.Long,java.lang.Boolean>
    **/
    public static Map<Long,Boolean> batchQueryCandidateDeliveryStatus(List<Long> stdRsmIdList, long positionId){

        // Every id starts as selectable; the loop below only ever writes false, so an id with
        // several appfiles for the position is blocked if any one of them blocks it.
        Map<Long, Boolean> candidateDeliveryStatusMap = Maps.newHashMapWithExpectedSize(stdRsmIdList.size());
        for (Long stdRsmId : stdRsmIdList) {
            candidateDeliveryStatusMap.put(stdRsmId, true);
        }
        boolean candidateDeliveryStatus = false;
        HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tsirm_appfile");
        // Unlike the single check, this filters by the given standard resume ids directly, without
        // resolving their main resume.
        QFilter qFilter = new QFilter("stdrsm","in", stdRsmIdList);
        qFilter.and("position","=",positionId);
        DynamicObject[] appfileDys = appfileHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject appfileDy : appfileDys) {
            String filestatus = appfileDy.getString("filestatus");
            Date eliminatetime = appfileDy.getDate("eliminatetime");
            int days = 0;
            // A missing elimination time leaves days at 0, which counts as within 180 days, so
            // such an appfile blocks selection even with status "B".
            if (eliminatetime != null) {
                days = (int) ((now.getTime() - eliminatetime.getTime()) / (1000 * 3600 * 24));
            }
            long stdRsmId = appfileDy.getDynamicObject("stdrsm").getLong("id");
            // Blocks when the appfile is not eliminated, or was eliminated 180 days ago or less;
            // e.g. status "B" eliminated 200 days ago leaves the id selectable.
            if (!"B".equals(filestatus) || days <= 180) {
                candidateDeliveryStatusMap.put(stdRsmId, false);
            }
        }
        return candidateDeliveryStatusMap;

    }

    /**
     * Loads one application file by primary key.
     */
    public static DynamicObject queryAppFileById(Object appFileId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfile");
        return helper.queryOne(appFileId);
    }

    /**
     * An empty string means the resume may be operated on; otherwise the localized message for a
     * deleted or blacklisted resume is returned.
     */
    public static String checkStdRsmDataStatus(long stdRsmId){
        String checkResult = "";
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        if(ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)){
            checkResult = ResManager.loadKDString("您无法操作，标准简历已删除。","StdRsmBusiAppHelper_0", "tsc-tsirm-business");
        }else if(ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)){
            checkResult = ResManager.loadKDString("您无法操作，人员已在黑名单。","StdRsmBusiAppHelper_1", "tsc-tsirm-business");
        }
        return checkResult;
    }

    /**
     * Variant for pages opened from the blacklist: there, a resume back in the effecting status is
     * the blocking case instead of a blacklisted one.
     */
    public static String checkBlacklistDetailPageStdRsmDataStatus(long stdRsmId){
        String checkResult = "";
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        if(ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)){
            checkResult = ResManager.loadKDString("您无法操作，标准简历已删除。","StdRsmBusiAppHelper_0", "tsc-tsirm-business");
        }else if(ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)){//如果简历状态为生效中，提示已不在黑名单中
            checkResult = ResManager.loadKDString("您无法操作，人员已不在黑名单。","StdRsmBusiAppHelper_2","tsc-tsirm-business");
        }
        return checkResult;
    }

    public static boolean checkStdRsmDataStatus(IFormView candidateView, IFormView currentView) {
        // Reads the resume id and the data status the page was opened with from the candidate
        // view's custom parameters; the id cast assumes a Long parameter.
        long stdRsmId =(Long)  candidateView.getFormShowParameter().getCustomParam("id");
        String dataStatus = (String)  candidateView.getFormShowParameter().getCustomParam("datastatus");
        String checkResult = "";
        // The status passed in at open time picks which check runs, while the check itself
        // compares against the status currently stored.
        if(StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(),dataStatus)){
            checkResult = checkBlacklistDetailPageStdRsmDataStatus(stdRsmId);
        } else {
            checkResult = checkStdRsmDataStatus(stdRsmId);
        }
        // On any message the error is shown on the main view, the pages are closed, and false
        // tells the caller to stop.
        if (ObjectUtils.isNotEmpty(checkResult)) {
            PageUtils.showErrorNotificationAndClosePage(candidateView.getMainView(), currentView, candidateView, checkResult);
            return false;
        }
        return true;
    }

    private static Map<Long, DynamicObject> getPositionIdDyMap(DynamicObject[] appFileDys) {
        // Takes position.id from each appfile and fetches all positions in one call through
        // SendMsgServiceHelper, then indexes them by id.
        List<Long> positionList = Arrays.stream(appFileDys)
                .map(dynamicObject -> dynamicObject.getLong("position.id")).collect(Collectors.toList());
        DynamicObject[] positionDys = SendMsgServiceHelper.getInstance().queryPositionById(positionList);
        return getIdObjectMap(positionDys);
    }

    /**
     * Indexes objects by their id; if two share an id the later one replaces the earlier.
     */
    private static Map<Long, DynamicObject> getIdObjectMap(DynamicObject[] dynamicObjects) {
        Map<Long, DynamicObject> idDyMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            idDyMap.put(dynamicObject.getLong("id"), dynamicObject);
        }
        return idDyMap;
    }
}
