/*
 * Keeps one license consumption row per person (pid) and license group in tsirm_certdetail, on top
 * of the platform helper that holds the license counts. Each row carries a signature of its pid
 * salted with the group ID and the current account ID. In updateUsedCertCount, pids that already
 * have a row only get modifytime refreshed. New pids are first checked against the remaining
 * count, then consumed on the platform, then inserted. Verification recomputes every row's
 * signature and flags mismatching or missing pids, and the personId variant maps IDs to pids and
 * back. Release deletes rows, and every row read, write and delete goes through the shared
 * HRTI_CERTHELPER.
 */
package kd.tsc.tsirm.business.license;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * Only static methods; the sole shared state is the entity helper below.
 */
public final class TSIRMCertCommonHelper {

    private static final Log logger = LogFactory.getLog(TSIRMCertCommonHelper.class);

    private static final String TSIRM_CERTENTITY = "tsirm_certdetail";

    /**
     * Every query, save, update and delete of consumption rows goes through this single helper
     * bound to tsirm_certdetail.
     */
    private static final HRBaseServiceHelper HRTI_CERTHELPER = new HRBaseServiceHelper(TSIRM_CERTENTITY);

    /**
     * 批量更新消耗证书数量
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param pids 员工 personID 集合
     * @return 更新结果
     */
    public static Map<String, Object> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pids) {
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.updateUsedCertCount-1: bizAppID = {},bizObjID = {} ,pids={}",
                bizAppID, bizObjID, JSON.toJSONString(pids));
        // STATE is "TRUE" or "FALSE"; DATA, when set, holds the platform's string map from the
        // check or the consumption call.
        Map<String, Object> resultMap = new HashMap<>();
        // 验证参数
        validateParameter(bizAppID, bizObjID, pids);
        // 对传入的 pids 去重
        final List<Long> pidList = pids.stream().distinct().collect(Collectors.toList());
        // 获取GroupID
        String groupId = getGroupId(bizAppID, bizObjID);
        // 使用明细
        DynamicObject[] certDetails = loadCertDetail(groupId, pidList);
        // 在 certDetails 中不存在的 pids
        List<Long> unCertDetails = getUnCertDetailDiffPids(pidList, certDetails);
        // When every pid already has a row, no new licenses are consumed. For example, input
        // [1,2,2,3] with rows for 1 and 3 dedupes to [1,2,3] and leaves [2], so only one extra
        // license is checked and consumed.
        if (unCertDetails.size() == 0) {
            batchUpdateUsedCertDetails(certDetails);
            // 更新成功
            resultMap.put("STATE", "TRUE");
        } else {
            // 预校验证书
            final Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertDetails.size());
            // A FORBIDDEN check writes nothing: neither the platform count nor any row changes.
            if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(preVerifyCertMap.get("infoType"))) {
                resultMap.put("DATA", preVerifyCertMap);
                resultMap.put("STATE", "FALSE");
            } else {
                // The order is: consume the platform count for the new pids, refresh the existing
                // rows, then insert signed rows for the new pids.
                Map<String, String> usedCertMap = HRCertCommonHelper.updateUsedCertCount(bizAppID, bizObjID, unCertDetails.size());
                // 更新已有信息
                batchUpdateUsedCertDetails(certDetails);
                // 插入新的信息
                batchInsertCertDetails(unCertDetails, groupId);
                resultMap.put("DATA", usedCertMap);
                resultMap.put("STATE", "TRUE");

            }
        }
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.updateUsedCertCount-2: resultMap={}", JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * 证书校验
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @return 校验结果
     */
    public static Map<String, Object> verifyCert(String bizAppID, String bizObjID) {
        // Passes the platform's result through unchanged; no pid-level check happens here.
        final Map verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.verifyCert: bizAppID={},bizObjID={},verifyCertMap={}",
                bizAppID, bizObjID, JSON.toJSONString(verifyCertMap));
        return verifyCertMap;
    }

    /**
     * 证书校验
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param pids 员工 personID
     * @return verifyCert
     */
    public static Map<String, Object> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pids) {
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.verifyCert-1: bizAppID = {},bizObjID = {} ,pids={}",
                bizAppID, bizObjID, JSON.toJSONString(pids));
        Map<String, Object> resultMap = new HashMap<>();
        validateParameter(bizAppID, bizObjID, pids);
        // This platform check takes no count; its infoType is read at the end to decide STATE.
        final Map<String, String> verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        // 校验证书结果 默认为校验通过（正常）
        String state = VerifyCertTypeEnum.NORMAL.getValue();
        // 校验证书异常信息
        String errorMessage = "";
        // 证书 GroupID
        final String groupId = getGroupId(bizAppID, bizObjID);
        // 流水信息
        final DynamicObject[] certDetails = loadCertDetail(groupId, pids);

        // 校验证书 signstr 合法性
        final DynamicObject[] exceptionCertDetails = batchCheckSignStr(certDetails);
        // Rows whose stored signature differs from the recomputed one are reported by pid under
        // EXCEPTID.
        if (exceptionCertDetails != null && exceptionCertDetails.length > 0) {
            // 存在校验异常的数据
            state = "FAIL";
            resultMap.put("EXCEPTID", getPidByCertDetail(exceptionCertDetails));
        }
        // 获得未在 certDetails 集合中的 pid
        final List<Long> unCertDetails = getUnCertDetailDiffPids(pids, certDetails);
        // pids with no row in this group go under NEXISTID. Input is not deduplicated here, so a
        // repeated missing pid appears once per occurrence.
        if (unCertDetails != null && unCertDetails.size() > 0) {
            state = "FAIL";
            resultMap.put("NEXISTID", unCertDetails);
        }
        // 校验不通过
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
            // FORBIDDEN forces FAIL even when every row is present and correctly signed.
            state = "FAIL";
        }
        // STATE stays "NORMAL" only when none of the three conditions above applied; MSG is always
        // the empty string from this method.
        resultMap.put("STATE", state);
        resultMap.put("DATA", verifyCertMap);
        resultMap.put("MSG", errorMessage);
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.verifyCert-2: resultMap={}", JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     *  根据人员 ID PersonId 校验 (兼容实时变动的 PersonId)
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param personIds 员工 personID
     * @return verifyCert
     */
    public static Map<String, Object> verifyCertByPersonId(String bizAppID, String bizObjID, List<Long> personIds) {
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.verifyCertByPersonId: bizAppID = {},bizObjID = {} ,personIds={}",
                bizAppID, bizObjID, JSON.toJSONString(personIds));
        // 将PersonId 转换为 pid
        final Map<Long, Long> personIdPidMap = convertPidByIds(personIds);
        // Inverts the personId-to-pid map so pids can be turned back into personIds. If two
        // personIds share one pid, the entry iterated last wins.
        Map<Long, Long> pidPersonIdMap = new HashMap(personIdPidMap.size());
        for (Map.Entry<Long, Long> entry: personIdPidMap.entrySet()) {
            pidPersonIdMap.put(entry.getValue(), entry.getKey());
        }
        // PersonIds not found in hrpi_person are dropped here, so they never show up in NEXISTID.
        // An input that resolves to no pid at all makes verifyCertByPid throw.
        final List<Long> pids = personIdPidMap.values().stream().collect(Collectors.toList());
        Map<String, Object> result = verifyCertByPid(bizAppID, bizObjID, pids);
        final List<Long> allPersonId = Lists.newArrayList();
        // Both ID lists are rewritten from pids to the caller's personIds before they are
        // returned.
        if (result.containsKey("NEXISTID")) {
            final List<Long> notExistPids = (List<Long>) result.get("NEXISTID");
            List<Long> notExistPersonIds = convertPersonId(notExistPids, pidPersonIdMap);
            allPersonId.addAll(notExistPersonIds);
            result.put("NEXISTID", notExistPersonIds);
        }
        if (result.containsKey("EXCEPTID")) {
            final List<Long> exceptionPids = (List<Long>) result.get("EXCEPTID");
            List<Long> exceptionPersonIds = convertPersonId(exceptionPids, pidPersonIdMap);
            allPersonId.addAll(exceptionPersonIds);
            result.put("EXCEPTID", exceptionPersonIds);
        }
        // The message names every flagged person, joined by "、", and replaces the empty MSG from
        // verifyCertByPid.
        if (allPersonId.size() > 0) {
            final String personNames = getPersonName(allPersonId);
            final String errorMessage = ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                    "TSRBDCertCommonHelper_0", "tsc-tsrbd-business", personNames);
            result.put("MSG", errorMessage);
        }
        return result;
    }

    /**
     * 释放证书 根据 pid 集合
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param pids 员工 personID
     */
    public static void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pids) {
        // Only the rows matched in tsirm_certdetail are deleted; this method makes no platform
        // call. pids without a row are ignored.
        validateParameter(bizAppID, bizObjID, pids);
        final String groupId = getGroupId(bizAppID, bizObjID);
        DynamicObject[] certDetails = loadCertDetail(groupId, pids);
        releaseCertDetails(certDetails);
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.releaseCertByPid:bizAppID={},bizObjID={},pids={}",
                bizAppID, bizObjID, JSON.toJSONString(pids));
    }

    /**
     * Maps hrpi_person id to personindexid, which serves as the pid in this class. Null input or
     * more than 100000 IDs throws; IDs with no person record are simply absent from the map.
     */
    public static Map<Long, Long> convertPidByIds(List<Long> personIds) {
        if (personIds == null) {
            throw new KDBizException("convertPidById parameter personId is null,please check!");
        }
        if (personIds.size() > 100000) {
            throw new KDBizException("convertPidById parameter personId size > 100000,please check!");
        }
        QFilter qFilter = new QFilter("id", "in", personIds);
        final DynamicObject[] hrpiPerson = BusinessDataServiceHelper.load(
                "hrpi_person", "id,personindexid", new QFilter[]{qFilter});
        // key 为 personId，value 为 pid
        final Map<Long, Long> pidMap = new HashMap<>();
        if (hrpiPerson != null) {
            for (DynamicObject person : hrpiPerson) {
                final Long id = person.getLong("id");
                final Long personindexid = person.getLong("personindexid");
                pidMap.put(id, personindexid);
            }
        }
        return pidMap;
    }

    /**
     * 修复证书流水数据 按当前分组与账套重新生成签名字段
     * @param groupId 分组标识
     */
    public static void updateCertDetailShaStr(String groupId) {
        // Re-signs every row of the group with the current account's salt, but does nothing while
        // the group is FORBIDDEN.
        final Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.updateCertDetailShaStr is FORBIDDEN!");
            return;
        }
        // 流水信息
        DynamicObject[] dynamicObjects = loadCertDetail(groupId, null);
        // The dynamicObjects array above was loaded with null pids, so it holds every row of the
        // group.
        List<DynamicObject> rows = new ArrayList(dynamicObjects.length);
        for (DynamicObject detail: dynamicObjects) {
            String pidStr = detail.getString("pid");
            String newShaStr = generateSignStr(pidStr, groupId);
            String oldShaStr = detail.getString("shastr");
            // Only rows whose signature would change are written, for example rows signed under
            // another account, since the salt includes the account ID.
            if (!StringUtils.equals(newShaStr, oldShaStr)) {
                detail.set("shastr", newShaStr);
                detail.set("modifytime", new Date());
                rows.add(detail);
            }
        }
        if (!rows.isEmpty()) {
            HRTI_CERTHELPER.updateDatas(rows.toArray(new DynamicObject[rows.size()]));
        }
        logger.info("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.updateCertDetailShaStr count is {}", rows.size());
    }

    /**
     * 获取员工名称
     * @param personIds  员工 PersonId 集合
     * @return 员工名称
     */
    public static String getPersonName(List<Long> personIds) {
        // Names are joined with "、" in load order. No match gives an empty string.
        StringBuilder names = new StringBuilder();
        QFilter qFilter = new QFilter("id", "in", personIds);
        final DynamicObject[] personObjs = BusinessDataServiceHelper.load(
                "hrpi_person", "id,name,number", qFilter.toArray());
        if (personObjs != null && personObjs.length > 0) {
            for (int i = 0; i < personObjs.length; i++) {
                names.append(personObjs[i].getString("name"));
                if (i != personObjs.length - 1) {
                    names.append("、");
                }
            }
        }
        return names.toString();
    }

    /**
     * 通过 pid 集合获得当前版本的人员信息
     * @param pids pid 集合
     * @return 员工
     */
    public static Map<Long, DynamicObject> getPersonByPids(List<Long> pids) {

        // Keyed by personindexid and limited to current-version records; if one pid has several
        // current records, the last loaded one wins.
        final Map<Long, DynamicObject> result = new HashMap<>(pids.size());
        QFilter qFilter = new QFilter("personindexid", "in", pids);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        final DynamicObject[] personObjs = BusinessDataServiceHelper.load(
                "hrpi_person", "id,personindexid,name,number", qFilter.toArray());
        if (personObjs != null && personObjs.length > 0) {
            for (DynamicObject dynamicObject : personObjs) {
                result.put(dynamicObject.getLong("personindexid"), dynamicObject);
            }
        }
        return result;
    }

    /**
     * 获取异常提示信息
     * @param name 员工名称
     * @return 消息
     */
    public static String getExceptionMsg(String name) {
        // Builds the same resource text that verifyCertByPersonId puts into MSG.
        return ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                "TSRBDCertCommonHelper_0", "tsc-tsrbd-business", name);
    }

    /**
     * 验证参数
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param pids pids
     */
    private static void validateParameter(String bizAppID, String bizObjID, List<Long> pids) {
        // pids 不能为空
        if (pids == null || pids.size() == 0) {
            // Only pids are checked; bizAppID and bizObjID are passed on as given.
            throw new KDBizException("Call parameter pids is null or empty,please check!");
        }
    }

    /**
     * 获取当前模块 分组ID
     * @param appId 业务应用ID
     * @param formId 业务对象ID
     * @return 分组ID
     */
    private static String getGroupId(String appId, String formId) {
        // The platform resolves the group from the app and object IDs. The result is used both to
        // filter rows and as part of the signing salt.
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        return groupId;
    }

    /**
     * 生成校验 signstr 值
     * @param pidStr 员工 pid
     * @return signstr
     */
    private static String generateSignStr(String pidStr, String groupId) {
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        // 以 groupId 与 accountId 作为盐值对 pid 签名
        final String salt = MessageFormat.format("{0}-{1}", groupId, accountId);
        // The salt has the form "group-account", for example group G1 and account A9 give "G1-A9".
        // A row therefore verifies only under the same group and account that signed it.
        return HRBizCertSignHelper.getSignData(pidStr, salt);
    }

    /**
     * 校验 certDetails 中的 加密字段是否合法
     * @param certDetails 流水信息
     */
    private static DynamicObject[] batchCheckSignStr(DynamicObject[] certDetails) {
        // Returns null for null input, otherwise an array that may be empty; callers test for
        // both.
        DynamicObject[] exceptionCertDetails = null;
        if (certDetails != null) {
            List<DynamicObject> exceptionCertList = new ArrayList<>(certDetails.length);
            for (DynamicObject certDetail : certDetails) {
                if (!checkSignStr(certDetail)) {
                    exceptionCertList.add(certDetail);
                }
            }
            exceptionCertDetails = exceptionCertList.toArray(new DynamicObject[0]);
        }
        return exceptionCertDetails;
    }

    /**
     * 校验 certDetail 中的 shastr 是否合法
     * @param certDetail 证书流水信息
     * @return true:合法 false:不合法
     */
    private static boolean checkSignStr(DynamicObject certDetail) {
        // The signature is recomputed with the group value read from the row itself rather than
        // from the caller. Each checked pid is logged.
        long pid = certDetail.getLong("pid");
        String pidStr = String.valueOf(pid);
        // GroupID
        String groupId = certDetail.getString("groupId");
        // 获得旧秘文
        String oldShaStr = certDetail.getString("shastr");
        // 生成新的秘文
        String newShaStr = generateSignStr(pidStr, groupId);
        logger.error("kd.tsc.tsirm.business.domain.license.TSIRMCertCommonHelper.checkSignStr pid={}", pid);

        if (!StringUtils.equals(newShaStr, oldShaStr)) {
            return false;
        }
        return true;
    }

    /**
     * Null or empty pids load every row of the group. The public callers validate pids first, so
     * only the re-signing method reaches that branch.
     */
    private static DynamicObject[] loadCertDetail(String groupId, List<Long> pids) {
        // 获取证书流水信息
        String selectProperties = "id,pid,groupid,shastr,holdtime,modifytime";
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        if (pids != null && pids.size() > 0) {
            QFilter pidFilter = new QFilter("pid", "in", pids);
            QFilter[] qFilters = {pidFilter, groupFilter};
            DynamicObject[] objects = HRTI_CERTHELPER.query(selectProperties, qFilters);
            return objects;
        }
        DynamicObject[] objects = HRTI_CERTHELPER.query(selectProperties, groupFilter.toArray());
        return objects;
    }

    /**
     * 批量插入证书流水明细集合
     * @param pids 待插入明细数据
     * @param groupId 分组标识
     */
    private static void batchInsertCertDetails(List<Long> pids, String groupId) {
        if (pids != null && pids.size() > 0) {
            // 获取主键 要求返回的主键和对象的顺序一致
            long[] pkIds = IDService.get().genLongIds(pids.size());
            DynamicObject[] certDetails = new DynamicObject[pids.size()];
            for (int i = 0; i < pids.size(); i++) {
                DynamicObject certDetail = HRTI_CERTHELPER.generateEmptyDynamicObject();
                Date currentDate = new Date();
                certDetail.set("id", pkIds[i]);
                certDetail.set("pid", pids.get(i));
                certDetail.set("shastr", generateSignStr(String.valueOf(pids.get(i)), groupId));
                certDetail.set("groupid", groupId);
                certDetail.set("holdtime", currentDate);
                certDetail.set("modifytime", currentDate);
                certDetails[i] = certDetail;
            }
            HRTI_CERTHELPER.save(certDetails);
        }
    }

    /**
     * 批量更新证书流水集合
     * @param certDetails 待更新的数据
     */
    private static void batchUpdateUsedCertDetails(DynamicObject[] certDetails) {
        // Only modifytime changes, so holdtime keeps the time the row was first inserted.
        if (certDetails != null && certDetails.length > 0) {
            for (DynamicObject certDetail : certDetails) {
                certDetail.set("modifytime", new Date());
            }
            HRTI_CERTHELPER.updateDatas(certDetails);
        }

    }

    /**
     * 释放证书 证书流水信息
     * @param certDetails 待释放的流水
     */
    private static void releaseCertDetails(DynamicObject[] certDetails) {
        // Deletes by primary key, using the IDs of the rows that were loaded.
        if (certDetails != null && certDetails.length > 0) {
            List<Long> preDeleteDetailPks = Arrays.stream(certDetails)
                    .map(row -> row.getLong("id"))
                    .collect(Collectors.toList());
            HRTI_CERTHELPER.delete(preDeleteDetailPks.toArray());
        }
    }

    /**
     * 获得在 sourcePids 核 existPids 中不同的数据
     * @param sourcePids 源
     * @param existPids 待对比集合
     * @return 源中的不同数据
     */
    private static List<Long> getUnCertDetailDiffPids(List<Long> sourcePids, DynamicObject[] existPids) {
        // 获取不在 certDetail 中的数据
        List<Long> resultPidList = new ArrayList<>(sourcePids);
        // certDetails 中的 pid 集合数据
        resultPidList.removeAll(getPidByCertDetail(existPids));
        // removeAll drops every occurrence and keeps order, so source [1,2,3] with rows for 3
        // gives [1,2].
        return resultPidList;
    }

    /**
     * 获取证书流水中的 pid
     * @param certDetail 证书流水信息
     * @return pid
     */
    private static List<Long> getPidByCertDetail(DynamicObject[] certDetail) {
        // Null input yields an immutable empty list, which removeAll treats as nothing to remove.
        if (certDetail == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(certDetail).map(row -> row.getLong("pid")).collect(Collectors.toList());
    }

    /**
     * pid 转换为 personId
     * @param pids 待转换集合
     * @param pidPersonIdMap map 集合
     * @return personId 集合
     */
    private static List<Long> convertPersonId(List<Long> pids, Map<Long, Long> pidPersonIdMap) {
        // Empty or null input returns an immutable empty list. A pid missing from the map adds a
        // null entry.
        List<Long> list = Collections.emptyList();
        if (pids != null && pids.size() > 0) {
            list = new ArrayList<>(pids.size());
            for (Long row :pids) {
                list.add(pidPersonIdMap.get(row));
            }
        }
        return list;
    }


}
