/*
 * Collects static entry points that other services use to read and write application-file records,
 * mostly by passing calls on to the filter, position, right, offer and standard-resume helpers or
 * to AppFileHelper. The offer path carries the real flow. offerInit builds request maps from the
 * records that pass offer-status validation and sends them as one JSON batch to the offer service
 * through DispatchServiceHelper. It then parses the JSON reply and hands it to updateOfferStatus,
 * which applies offer status, reverts and induction status inside one transaction. The other
 * methods query selected fields or save records the caller has already changed.
 */
package kd.tsc.tsirm.business.domain.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileFilterHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * 业务库数据获取辅助类
 * 专门用来不同服务之间的访问接口
 * 不应该有啥业务逻辑
 */
public class AppFileDataHelper {

    /**
     * 异常日志记录器
     */
    private static final Log logger = LogFactory.getLog(AppFileDataHelper.class);

    /**
     * The private constructor keeps the class static-only.
     */
    private AppFileDataHelper() {}

    /**
     * 判断appFileId是否仍然存在于未处理的筛选任务中
     * @param appFileId
     */
    public static boolean isExistFilterTaskByAppFileId(Long appFileId){
        return AppFileFilterHelper.isExistFilterTaskByAppFileId(appFileId);
    }

    /**
     * 根据职位id获取职位负责人
     * @param posIds 职位id
     * @return 职位id和负责人的键值对
     */
    public static Map<Long, String> queryPosPrinByAppFileId(List<Long> posIds){
        return AppFilePositionHelper.queryPosPrinByAppFileId(posIds);
    }

    /**
     * 根据应聘记录id查询应聘记录
     * @param appFileId 应聘记录id
     * @return DynamicObject
     */
    public static DynamicObject queryAppFileById(Object appFileId) {
        // A new HRBaseServiceHelper is built for the entity on each call, and the record is loaded
        // by primary key without a property list, unlike the overload below, which passes the
        // fields to query.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
        return helper.queryOne(appFileId);
    }

    /**
     * 查询根据应聘记录id查询应聘记录
     * @param properties 要查询的字段
     * @param appFileId 应聘记录id
     * @return DynamicObject
     */
    public static DynamicObject queryAppFileById(String properties, Object appFileId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
        return helper.queryOne(properties, appFileId);
    }

    public static int queryOtherAppCount(Long mid, Long appFileId) {
        return AppFileStdRsmHelper.queryOtherAppCount(mid, appFileId);
    }

    public static boolean haveAuthorityForAppFile(Long appFileId,String appId){
        // Checks the right of the current request user, taken from TSCRequestContext, on the given
        // app for this record; the fixed string is passed to hasRight as it stands.
        return AppFileRightHelper.hasRight(appFileId,appId, TSCRequestContext.getUserId(),"47150e89000000ac");
    }

    /**
     * 根据通用人员id和职位id，获取存在于职位下的申请关系id
     * @param stdRsmMids
     * @param positionId
     * @return
     */
    public static Set<Long> getAppFileIdsByStdRsmMidsAndPositionId(Set<Long> stdRsmMids, Long positionId) {
        return AppFileStdRsmHelper.getAppFileIdsByStdRsmMidsAndPositionId(stdRsmMids, positionId);
    }

    /**
     * 更新申请关系的筛选反馈数据
     * @param appFileIdList 申请关系ids
     */
    public static void updateAppFileFilterFeedBackData(List<Long> appFileIdList){
        AppFileFilterHelper.updateAppFileFilterFeedBackData(appFileIdList);
    }

    /**
     * offer初始化逻辑
     * 1.获取应聘记录的offer信息发送到offer中心
     * 2.把offer状态和入职状态保存到应聘记录上
     *
     * @param dataEntities
     * @return offer结果
     */
    public static List<Map<String, Object>> offerInit(DynamicObject[] dataEntities) {
        // offer创建请求
        List<Map<String, Object>> offerCreateReqVos = Lists.newArrayList();
        // Records that fail validateOfferStatus are skipped, so the batch may hold fewer entries
        // than dataEntities, or none at all.
        for (DynamicObject appFile : dataEntities) {
            // 验证申请关系上的状态是否满足调用offer中心的条件
            if (AppFileOfferHelper.validateOfferStatus(appFile)) {
                // 封装发社会化边界的数据
                Map<String, Object> offerCreateReqVo = Maps.newHashMap();
                // These keys form the request sent to the offer service; the dotted paths read
                // createorg, appres, appres.gender and appres.natreg, so the records passed in are
                // expected to carry those references.
                offerCreateReqVo.put("appFileId", appFile.getLong("id"));
                offerCreateReqVo.put("busunitId", appFile.getLong("createorg.id"));
                offerCreateReqVo.put("busunitName", appFile.getString("createorg.name"));
                offerCreateReqVo.put("phone", appFile.getString("phone"));
                offerCreateReqVo.put("email", appFile.getString("email"));
                offerCreateReqVo.put("age", appFile.getInt("appres.age"));
                offerCreateReqVo.put("gender", appFile.getLong("appres.gender.id"));
                offerCreateReqVo.put("nationality", appFile.getString("appres.natreg.name"));
                offerCreateReqVo.put("nationalityId", appFile.getLong("appres.natreg.id"));
                offerCreateReqVo.put("userName", appFile.getString("name"));
                offerCreateReqVo.put("workage", appFile.getInt("appres.workingyears"));

                // The batch call below is made even when no record passed validation and this list
                // is empty.
                offerCreateReqVos.add(offerCreateReqVo);
            }
        }
        // 走社会化边界调用offer中心批量创建offer
        Object obj = DispatchServiceHelper.invokeBizService("tsc", "tso", "socialOfferServiceApi"
            , "createOfferBatch"
            , new Object[] {SerializationUtils.toJsonString(offerCreateReqVos)});
        // 把offer状态和入职状态保存到  应聘记录 上
        if (obj != null && HRStringUtils.isNotEmpty(obj.toString())) {
            // A null or empty reply returns an empty list and writes nothing; otherwise the reply
            // JSON is read as a list of maps, each expected to hold appFileId, offerStatus,
            // inductionStatus and appfileInProcess as updateOfferStatus reads them.
            ArrayList<Map<String, Object>> returnData = SerializationUtils
                .fromJsonString(obj.toString(), ArrayList.class);
            // Statuses are saved before returning, so the caller gets the same parsed list that
            // was written.
            updateOfferStatus(returnData);
            return returnData;
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * 更新appFile的两个状态
     * 1.offer状态offerStatus
     * 2.试用期入职状态inductionStatus
     *
     * @param appFileIdOfferStatusList Map<String, Object> 数据格式如下:
     *                                   appFileId
     *                                   offerStatus
     *                                   inductionStatus
     */
    public static void updateOfferStatus(List<Map<String, Object>> appFileIdOfferStatusList) {
        // Four parallel lists are filled so that index i in each refers to the same reply entry;
        // an entry without appFileId is left out of all four at once, which keeps them aligned.
        List<Long> appFileIdList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        // offer状态
        List<Object> offerStatusList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        // 入职状态
        List<Object> inductionStatusList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        //是否进行待入职操作
        List<Object> isDisCardList = Lists.newArrayListWithCapacity(appFileIdOfferStatusList.size());
        // 获取ID、offer状态、入职状态
        for (Map<String, Object> data : appFileIdOfferStatusList) {
            Object appFileId = data.get("appFileId");
            if(appFileId != null){
                // appFileId is parsed from its string form, so a JSON number 1001 and a string
                // "1001" both give 1001L.
                appFileIdList.add(Long.parseLong(appFileId.toString()));
                offerStatusList.add(data.get("offerStatus"));
                inductionStatusList.add(data.get("inductionStatus"));
                // This flag is later compared with the string "true", so only that exact string
                // value marks the entry for reverting.
                isDisCardList.add(data.get("appfileInProcess"));
            }
        }

        // TX.required runs the work in a transaction; on any exception it is marked for rollback,
        // logged and rethrown, so the revert, the induction update and the save commit together or
        // not at all.
        try(TXHandle tx = TX.required()) {
            try {
                // The selected fields are the ones the status steps below read and set on each
                // record.
                DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIdList,
                    TSCBaseUtils.getSelectPropertiesString("offerstatus", "laborrelstatus", "filestatus", "emptime", "number", "stdrsm.id"));

                // Indexing by id lets each reply entry find its loaded record whatever order
                // queryAppFiles returns them in.
                Map<Long, DynamicObject> idDyMaps = Maps.newHashMapWithExpectedSize(appFiles.length);

                for (DynamicObject appFile : appFiles) {
                    idDyMaps.put(appFile.getLong("id"), appFile);
                }

                List<DynamicObject> revertAppFiles = Lists.newArrayListWithExpectedSize(appFileIdList.size());
                for (int i = 0; i < appFileIdList.size(); i++) {
                    DynamicObject appFile = idDyMaps.get(appFileIdList.get(i));

                    // A null offerStatus leaves the stored offer status as it was instead of
                    // clearing it.
                    if (offerStatusList.get(i) != null) {
                        appFile.set("offerstatus", offerStatusList.get(i));
                    }
                    // A record is reverted only when the reply flag is "true" and
                    // AppFileHelper.isToBeEmployed accepts the record; a "true" flag on a record
                    // that fails that check is ignored.
                    if("true".equals(isDisCardList.get(i)) && AppFileHelper.isToBeEmployed(appFile)){
                        revertAppFiles.add(appFile);
                    }
                }
                // 还原待入职人员，释放组织结构
                AppFileStatusHelper.revertInProcess(revertAppFiles);
                // 设置入职状态和劳动关系
                AppFileStatusHelper.setInductionStatus(appFileIdList, idDyMaps, inductionStatusList);
                // Saves the loaded records once, after the offer status, revert and induction
                // steps above have worked on the same objects held in idDyMaps.
                AppFileHelper.update(appFiles);
            } catch (Exception ex) {
                tx.markRollback();
                logger.error("updateOfferStatus.error", ex);
                throw ex;
            }
        }
    }


    /**
     * 更新最近筛选反馈开始时间
     * @param appFileIdList 应聘记录idList
     * @param date 更新日期
     */
    public static void updateAppFileLastFilterFKStartTime(List<Long> appFileIdList, Date date) {
        // Only lastfilterfkstarttime is loaded, and the same date is set on every record found;
        // ids with no record are simply absent from the array and are not saved.
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIdList, "lastfilterfkstarttime");
        for (DynamicObject appFile : appFiles) {
            appFile.set("lastfilterfkstarttime", date);
        }
        AppFileHelper.update(appFiles);
    }

    /**
     * 查询应聘记录入职的相关信息
     * @param appFileIdList 应聘者ids
     * @return
     */
    public static DynamicObject[] queryHireInfoAppFile(List<Long> appFileIdList) {
        String selectProps = TSCBaseUtils.getSelectPropertiesString(
                "empolyfeedbackresult", "jobrankstatus", "setsalarystatus", "employapprlsatatus",
                "employrecomnewesttime", "employapprlnewesttime",
                "lasthirejobrankstarttime", "lasthiresalarystartime");
        return AppFileHelper.queryAppFiles(appFileIdList, selectProps);
    }

    /**
     * 更新应聘记录入职相关字段
     * @param appFiles 应聘记录数组
     */
    public static void updateHireInfoAppFile(DynamicObject[] appFiles) {
        // Saves the records as passed, so the caller loads them first, for example with
        // queryHireInfoAppFile, and sets the hire fields before calling.
        AppFileHelper.update(appFiles);
    }

    /**
     * 获取申请关系的名字和照片
     *
     * @param appFileIds 申请关系ids
     * @return 应聘记录数组
     * 字段有id，名字，照片，简历，职位
     */
    public static DynamicObject[] queryAppFileNameAndPhoto(List<Long> appFileIds) {
        String selectProperties = "id,name,appres.photo,appres,position";
        return AppFileHelper.queryAppFiles(appFileIds, selectProperties);
    }

    /**
     * 根据申请关系ids获取id到应聘记录的key-value
     *
     * @param appFileIds 申请关系ids
     * @return applicationID, appFile
     */
    public static Map<Long, DynamicObject> getAppFileNameAndPhotoMap(List<Long> appFileIds) {
        DynamicObject[] appFiles = queryAppFileNameAndPhoto(appFileIds);
        // The map is keyed by each loaded record's id; an id with no stored record gets no entry,
        // so get returns null for it.
        Map<Long, DynamicObject> appFileMap = new HashMap<>(appFileIds.size());
        for (int i = 0; i < appFiles.length; i++) {
            appFileMap.put(appFiles[i].getLong("id"), appFiles[i]);
        }
        return appFileMap;
    }

    /**
    * 根据应聘记录id查询管理组织
    */
    public static DynamicObject getAdminorgByAppFileId(Long appFileId){
        String selectProperties = "id,adminorg";
        return AppFileHelper.queryOne(appFileId, selectProperties);
    }
}
