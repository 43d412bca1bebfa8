/*
 * Persists and copies application resumes held in an AppResumeBo: a main "tsirm_rsm" record, an
 * optional delivery, and entry collections keyed by entity name. save runs in one transaction. It
 * stores the delivery, copies the delivery link and derived summary fields onto the resume, stores
 * the resume, refreshes its application file, then replaces the resume's entry rows by deleting
 * and re-saving them. setDeliveryIsDisplayNew links a resume to a file and hides the file's stored
 * deliveries from the archive list. copy builds a detached duplicate with fresh ids and audit
 * fields.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.exception.TSCBizException;

import org.apache.commons.lang3.ObjectUtils;

public class ResumeBoHelper {
    /**
     * Also used below to save delivery and entry objects and to create empty objects of other
     * entities by name.
     */
    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tsirm_rsm");

    private ResumeBoHelper() {
    }

    public static AppResumeBo getAppResumeBo(Long rsmId) {
        return RsmCommonService.getAppResumeBo(rsmId);
    }


    /**
     * 服务，负责设置投递信息是否在档案库显示
     *
     * @param appFileId
     */
    public static void setDeliveryIsDisplayNew(long appFileId, AppResumeBo resumeBo) {
        DynamicObject appFile = null;
        // An appFileId of 0, or a file that cannot be found, takes the else branch, which hides
        // the bo's own delivery and clears the resume's appfile link.
        if (appFileId != 0L) {
            appFile = RsmAppFileHelper.queryOneById(appFileId, "id,name,number,deliveryrec,isbinddelyrec");
        }

        if (appFileId != 0L && !HRObjectUtils.isEmpty(appFile)) {

            // The link is set before the early return, so the resume gets the file even when the
            // bo has no delivery.
            resumeBo.getRsm().set("appfile", appFile.get("id"));

            DynamicObject delivery = resumeBo.getDelivery();
            if (delivery == null) {
                return;
            }
            //按照appFileId查询投递id集合
            QFilter appFileQFilter = new QFilter("appfile", "=", appFileId);
            // Collects the deliveries of every stored resume already on this file so that each can
            // be hidden below; the bo's in-memory delivery object is not changed here.
            DynamicObject[] rsmArr = ResumeUtilsHelper.getServiceHelper("tsirm_rsm")
                    .query("id,appfile,delivery", new QFilter[]{appFileQFilter});
            List<Long> deliveryIdList = Lists.newArrayListWithExpectedSize(rsmArr.length);
            for (DynamicObject dy : rsmArr) {
                DynamicObject deliveryDy = dy.getDynamicObject("delivery");
                if (deliveryDy != null) {
                    deliveryIdList.add(deliveryDy.getLong("id"));
                }
            }

            if (deliveryIdList != null && !deliveryIdList.isEmpty()) {
                HRBaseServiceHelper serviceHelper = ResumeUtilsHelper.getServiceHelper("tsirm_srrdelivery");

                QFilter idQFilter = new QFilter("id", "in", deliveryIdList);
                DynamicObject[] deliveryDyArr = serviceHelper
                        .query("id,isfiledisplay", new QFilter[]{idQFilter});

                for (DynamicObject deliveryDy : deliveryDyArr) {
                    // Only id and isfiledisplay are loaded; every loaded delivery is set to false,
                    // and all are written in a single update call.
                    deliveryDy.set("isfiledisplay", false);
                }

                serviceHelper.update(deliveryDyArr);
            }
        } else {
            setDeliveryDisplayFalse(resumeBo);
            resumeBo.getRsm().set("appfile", null);
        }
    }

    public static void setDeliveryDisplayFalse(AppResumeBo resumeBo) {
        DynamicObject deliveryDy = resumeBo.getDelivery();
        if (null != deliveryDy) {
            deliveryDy.set("isfiledisplay", false);
        }
    }

    public static void save(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        DynamicObject delivery = resumeBo.getDelivery();
        // All writes below share this handle: any exception marks it for rollback and is rethrown
        // wrapped in TSCBizException, and the handle is closed in every case.
        TXHandle txHandle = TX.required();
        try {
            // The order matters. beforeSaveOpRsm must run before saveOneRsm so the delivery link
            // and the derived fields are stored with the resume. The app file and entries are
            // handled only after the resume itself is saved.
            if (delivery != null) {
                //保存简历投递
                RSM_HELPER.saveOne(delivery);
            }
            //保存前处理简历关联字段
            beforeSaveOpRsm(resumeBo);
            //保存简历
            saveOneRsm(rsm);

            //更新关联简历ID
            handlerAppFile(resumeBo);
            // 保存简历分录子表
            handlerSubForm(resumeBo);
        } catch (Exception ex) {
            txHandle.markRollback();
            throw new TSCBizException(ex);
        } finally {
            txHandle.close();
        }
    }

    /**
     * A null resume is a no-op. Otherwise, every entry entity listed in the metadata for
     * tsirm_srrsm with type "3" is cleared for this resume id, then the bo's non-empty collections
     * are saved.
     */
    public static void handlerSubForm(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        if (null == rsm) {
            return;
        }

        // 获取子表标识
        String[] SUBPAGES = ResumeMetadataService.getAllEntry("tsirm_srrsm", "3").toArray(new String[0]);
        // 先删除
        for (String pagekey : SUBPAGES) {
            // Deletion covers every metadata entry, including those with no collection in the bo,
            // so such entries end up with no rows.
            ServiceHelperCache.getHrBaseServiceHelper(pagekey).deleteByFilter(new QFilter[]{new QFilter("rsm", "=", rsm.getLong("id"))});
        }
        for (DynamicObjectCollection coll : resumeBo.getDyoCollMap().values()) {
            if (coll == null || coll.isEmpty()) {
                continue;
            }
            List<DynamicObject> collect = new ArrayList<>(coll);
            //获取表名
            String entityName = collect.get(0).getDataEntityType().getName();

            // Position-organisation rows go through getAllExpSortList before each collection is
            // saved in one batch call.
            if ("tsirm_srrsmposorgrel".equals(entityName)) {
                //任职分析需删除无关联工作经历的数据
                RsmCommonHelper.getAllExpSortList(rsm.getLong("id"), collect, entityName);
            }
            RSM_HELPER.save(collect.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Batch form of handlerSubForm. Rows are deleted for all resume ids in one filter per entry
     * name, using the caller's names instead of metadata. Rows are then grouped by entity name so
     * each entity is saved in one call.
     */
    public static void batchHandlerSubForm(List<AppResumeBo> resumeBoList, String[] rsmEntryName) {
        //去除简历为空的
        resumeBoList = resumeBoList.stream().filter(resumeBo -> resumeBo.getRsm() != null).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(resumeBoList)) {
            return;
        }
        List<Long> rsmIdList = resumeBoList.stream().map(bo -> bo.getRsm().getLong("id")).collect(Collectors.toList());

        for (String pagekey : rsmEntryName) {
            ServiceHelperCache.getHrBaseServiceHelper(pagekey).deleteByFilter(new QFilter[]{new QFilter("rsm", "in", rsmIdList)});
        }

        Map<String, List<DynamicObject>> map = new HashMap<>();
        resumeBoList.forEach(resumeBo -> {
            Collection<DynamicObjectCollection> values = resumeBo.getDyoCollMap().values();
            if (values.isEmpty()) {
                return;
            }
            DynamicObject rsm = resumeBo.getRsm();
            values.forEach(coll -> {
                if (coll == null || coll.isEmpty()) {
                    return;
                }
                List<DynamicObject> collect = new ArrayList<>(coll);
                //获取表名
                String entityName = collect.get(0).getDataEntityType().getName();
                // Groups rows across bos; for example, two bos with 2 education rows each give one
                // list of 4 under that entity name.
                List<DynamicObject> entryList = map.get(entityName);
                if (CollectionUtils.isEmpty(entryList)) {
                    entryList = new ArrayList<>();
                }
                // For position-organisation rows, the list returned by getAllExpSortList is added
                // in place of the raw collection.
                if ("tsirm_srrsmposorgrel".equals(entityName)) {
                    //任职分析需删除无关联工作经历的数据
                    List<DynamicObject> allExpSortList = RsmCommonHelper.getAllExpSortList(rsm.getLong("id"), collect, entityName);
                    entryList.addAll(allExpSortList);
                } else {
                    entryList.addAll(collect);
                }
                map.put(entityName, entryList);
            });

        });
        // One save call per entity name, after every bo has been grouped.
        map.forEach((entryName, entryList) -> {
            RSM_HELPER.save(entryList.toArray(new DynamicObject[0]));
        });
    }

    /**
     * Writes the delivery id into both delivery and delivery_id of the resume, then derives
     * summary fields on the resume from its entry collections.
     */
    public static void beforeSaveOpRsm(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        DynamicObject delivery = resumeBo.getDelivery();
        if (null != delivery) {
            rsm.set("delivery", delivery.getLong("id"));

            // 查询模糊出来的字段
            rsm.set("delivery_id", delivery.getLong("id"));
        }

        for (DynamicObjectCollection coll : resumeBo.getDyoCollMap().values()) {
            // Null or empty collections are skipped, so coll.get(0) below always has a row.
            if (!ObjectUtils.isNotEmpty(coll)) {
                continue;
            }

            List<DynamicObject> entryList = new ArrayList<>(coll);
            //获取表名
            String entityName = coll.get(0).getDataEntityType().getName();

            // Rows whose postype id is 1010 are kept; if none match, the rows are first passed
            // through getAllExpSortList and filtered again. The first match, or null if there is
            // none, goes to setRecentPosOrgRelInfo.
            if ("tsirm_srrsmposorgrel".equals(entityName)) {
                //按岗位类型筛选任职记录，用于获取上一家公司信息
                List<DynamicObject> filterResult = entryList.stream().filter(dynamicObject ->
                        dynamicObject.getDynamicObject("postype").getLong("id") == 1010L).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(filterResult)) {
                    //处理时间排序
                    List<DynamicObject> allExpSortList = RsmCommonHelper.getAllExpSortList(rsm.getLong("id"), entryList, entityName);
                    filterResult = allExpSortList.stream().filter(dynamicObject ->
                            dynamicObject.getDynamicObject("postype").getLong("id") == 1010L).collect(Collectors.toList());
                }

                DynamicObject recentPosOrgRelDy = ObjectUtils.isEmpty(filterResult) ? null : filterResult.get(0);
                //处理上一家公司、上一个职位 信息
                ResumeExpSortHelper.setRecentPosOrgRelInfo(recentPosOrgRelDy, rsm);
            } else if ("tsirm_srrsmeduexp".equals(entityName)) {
                // The first row flagged ishighestedu supplies school, education and specialty; if
                // no row is flagged, the resume's existing values stay as they are.
                List<DynamicObject> highesteduList = entryList.stream().filter(dynamicObject -> dynamicObject.getBoolean("ishighestedu")).collect(Collectors.toList());
                //处理最高学历信息
                if (ObjectUtils.isNotEmpty(highesteduList)) {
                    DynamicObject highestEduDy = highesteduList.get(0);
                    rsm.set("highesteduschool", highestEduDy.get("schoolname"));
                    rsm.set("highesteducation", highestEduDy.get("education"));
                    rsm.set("highestspecialty", highestEduDy.get("specialtyname"));
                }
            }
        }
    }

    /**
     * Runs only when the resume has a non-zero appfile id. The file is reloaded and updated from
     * the bo. Unless isbinddelyrec is true, it also takes the delivery data and this resume as
     * appres, and then it is saved once.
     */
    private static void handlerAppFile(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        long appFileId = ResumeUtilsHelper.getId(rsm, "appfile");
        if (appFileId != 0L) {

            DynamicObject appFile = RsmAppFileHelper.queryOneById(appFileId);
            RsmCommonService.updateAppFileByAppResume(appFile, resumeBo);

            if (!appFile.getBoolean("isbinddelyrec")) {
                RsmCommonService.updateAppFileDeliveryByAppResume(appFile, resumeBo);
                appFile.set("appres", resumeBo.getRsm());
            }

            AppFileMService.saveOne(appFile);
        }
    }

    /**
     * Returns an unsaved copy of the bo. The resume, the delivery and every entry row get new ids,
     * createtime set to now, creator set to the current user, and cleared modifier fields. The new
     * resume has no appfile or delivery link, because those keys are skipped. The new delivery's
     * applytime is set to now.
     */
    public static AppResumeBo copy(AppResumeBo resumeBo) {

        DynamicObject rsm = resumeBo.getRsm();
        Date currDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        Set<String> rsmIgnoreKeys = Sets.newHashSet();
        handleIgnoreKeys(rsmIgnoreKeys);
        rsmIgnoreKeys.add("appfile");
        rsmIgnoreKeys.add("delivery");
        rsmIgnoreKeys.add("appfile_id");
        rsmIgnoreKeys.add("delivery_id");

        // 复制rsm，忽略部分属性
        DynamicObject newRsm = RSM_HELPER.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(rsm, newRsm, rsmIgnoreKeys);
        handleDyo(newRsm, currDate);

        // 复制delivery
        Set<String> deliveryIgnoreKeys = Sets.newHashSet();
        handleIgnoreKeys(deliveryIgnoreKeys);
        // Its entity type is read on the next line, so a delivery must be returned here.
        DynamicObject delivery = getDelivery(resumeBo);
        DynamicObject newDelivery = RSM_HELPER.generateEmptyDynamicObject(delivery.getDataEntityType().getName());
        HRDynamicObjectUtils.copy(delivery, newDelivery, deliveryIgnoreKeys);
        handleDyo(newDelivery, currDate);
        newDelivery.set("applytime", currDate);

        AppResumeBo newAppResumeBo = new AppResumeBo(newRsm, newDelivery);

        // 复制子表数据
        loadAllListData(resumeBo);
        Map<String, DynamicObjectCollection> dyoCollMap = resumeBo.getDyoCollMap();
        for (Map.Entry<String, DynamicObjectCollection> entry : dyoCollMap.entrySet()) {
            // 子表DynamicObjectCollection
            DynamicObjectCollection oldColl = entry.getValue();
            if (oldColl == null || oldColl.isEmpty()) {
                continue;
            }
            DynamicObjectCollection newColl = new DynamicObjectCollection();
            for (DynamicObject oldDyo : oldColl) {
                // 子表DynamicObject
                DynamicObject newDyo = RSM_HELPER.generateEmptyDynamicObject(entry.getKey());
                Set<String> dyoIgnoreKeys = new HashSet<>();
                dyoIgnoreKeys.add("rsm");
                handleIgnoreKeys(dyoIgnoreKeys);
                HRDynamicObjectUtils.copy(oldDyo, newDyo, dyoIgnoreKeys);
                // rsm is skipped during the copy and then set to the new resume's id, so the
                // copied rows belong to the new resume.
                newDyo.set("rsm", newRsm.getLong("id"));
                handleDyo(newDyo, currDate);
                newColl.add(newDyo);
            }
            newAppResumeBo.setEntry(entry.getKey(), newColl);
        }

        return newAppResumeBo;
    }

    /**
     * These identity and audit keys are skipped on every copy, so handleDyo can set them fresh.
     */
    private static void handleIgnoreKeys(Set<String> set) {
        set.add("id");
        set.add("createtime");
        set.add("creator");
        set.add("modifytime");
        set.add("modifier");
    }

    private static void handleDyo(DynamicObject dyo, Date time) {
        dyo.set("id", ID.genLongId());
        dyo.set("createtime", time);
        dyo.set("creator", TSCRequestContext.getUserId());

        // Modifier fields are cleared because the copy has not been modified yet.
        dyo.set("modifytime", null);
        dyo.set("modifier", null);
    }

    public static void loadAllListData(AppResumeBo resumeBo) {
        RsmCommonService.loadAllListData(resumeBo);
    }

    /**
     * Resumes for the given standard resume ids with only the listed fields, ordered by delivery
     * applytime descending so the latest comes first.
     */
    public static DynamicObject[] getRsmByStdRsmIds(List<Long> stdRsmIds) {
        QFilter filter = new QFilter("stdrsm", "in", stdRsmIds);
        return RSM_HELPER.query(
                "delivery, delivery.applytime, appfile,fullname,stdrsm",
                new QFilter[]{filter}, "delivery.applytime desc");
    }

    public static DynamicObject[] getAppFileNotNullOfRsmByStdRsmIds(List<Long> stdRsmIds) {
        QFilter filter = new QFilter("stdrsm", "in", stdRsmIds);
        // Same query as above, limited to resumes whose appfile id is not 0.
        filter.and("appfile", "!=", 0L);
        return RSM_HELPER.query(
                "delivery, appfile,fullname,stdrsm",
                new QFilter[]{filter}, "delivery.applytime desc");
    }

    // 重新加载除指定子表外的其他子表数据
    public static void setResumeBoExp(AppResumeBo resumeBo, String expSubPage) {
        // For each other entry, the bo's collection is replaced with the result of getRsmList.
        // This leaves the in-memory rows of expSubPage untouched.
        List<String> allEntrys = ResumeMetadataService.getAllEntry("tsirm_srrsm", "3");
        for (String subpage : allEntrys) {
            if (subpage.equals(expSubPage)) {
                continue;
            }
            DynamicObjectCollection collection = RsmCommonService.getRsmList(resumeBo, subpage);
            resumeBo.setEntry(subpage, collection);
        }
    }

    public static void saveOneRsm(DynamicObject rsm) {
        if (null == rsm) {
            return;
        }
        //编码规则生成编码
        String number = rsm.getString("number");
        // A number is generated from the tsirm_rsm code rule only when none is set; an existing
        // number is kept.
        if (HRStringUtils.isEmpty(number)) {
            String codeNumber = CodeRuleServiceHelper.getNumber("tsirm_rsm", rsm, null);
            rsm.set("number", codeNumber);
        }
        RSM_HELPER.saveOne(rsm);
    }

    public static DynamicObject getDelivery(AppResumeBo resumeBo) {
        return RsmCommonService.getDelivery(resumeBo);
    }

    public static DynamicObject getDelivery(DynamicObject rsmDt) {
        return RsmCommonService.getDelivery(rsmDt);
    }

    public static DynamicObject getOne(Object pkId) {
       return RSM_HELPER.queryOne(pkId);
    }
}
