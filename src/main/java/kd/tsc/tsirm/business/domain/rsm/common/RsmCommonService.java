/*
 * Reads a resume and its delivery record and copies their values onto an application file record;
 * a permission check also picks which application file view to open. AppResumeBo carries the
 * resume, a lazily cached delivery and the sub-list entries. getAppResumeBo builds it from a
 * resume id, and loadAllListData fills its entries page by page through getRsmList. The two update
 * methods copy resume and delivery fields onto the application file. The class keeps one shared
 * instance, but every other member is static and shares no state.
 */
package kd.tsc.tsirm.business.domain.rsm.common;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.perm.PermissionHelper;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class RsmCommonService {
    public static final String KEY_CANDPIC = "candpic";
    public static final String KEY_REG = "reg";

    /**
     * Created eagerly and returned by getInstance; the private constructor keeps it the only
     * instance.
     */
    private static final RsmCommonService rsmCommonService = new RsmCommonService();
    private RsmCommonService() {
    }
    public static RsmCommonService getInstance() {
        return rsmCommonService;
    }

    public static void updateAppFileDeliveryByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        // 投递记录
        DynamicObject delivery = getDelivery(resumeBo);
        appFile.set("deliveryrec", delivery);
        // 申请时间
        appFile.set("applytime", delivery.get("applytime"));
        // 招聘渠道类别
        appFile.set("resacqmthd", delivery.get("resacqmthd"));
        // 招聘渠道
        appFile.set("recruchnlnm", delivery.get("recruchnlnm"));

    }

    public static void updateAppFileByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        // Copies profile fields one by one; the resume's fullname goes into the file's name field,
        // and the other fields keep the same key.
        DynamicObject rsm = resumeBo.getRsm();
        // 姓名 简历上的姓名
        appFile.set("name", rsm.get("fullname"));
        // 联系电话
        appFile.set("phone", rsm.get("phone"));
        // 电子邮箱
        appFile.set("email", rsm.get("email"));
        // 目前状态
        appFile.set("jobstatus", rsm.get("jobstatus"));
        // 毕业院校
        appFile.set("highesteduschool", rsm.get("highesteduschool"));
        // 最高学历
        appFile.set("highesteducation", rsm.get("highesteducation"));
        // 出生日期
        appFile.set("birthday", rsm.get("birthday"));
        // 最高专业
        appFile.set("highestspecialty", rsm.get("highestspecialty"));
    }

    /**
     *  获取投递记录，未加载时按简历查询并缓存到简历信息中
     * @param resumeBo 申请人简历信息
     * @return  投递记录动态对象
     */
    public static DynamicObject getDelivery(AppResumeBo resumeBo) {
	    DynamicObject delivery = resumeBo.getDelivery();
	    if (delivery == null) {
            // Queried only while none is stored; later calls on the same AppResumeBo return the
            // stored object.
            delivery = getDelivery(resumeBo.getRsm());
            resumeBo.setDelivery(delivery);
        }
	    return delivery;
    }

    public static DynamicObject getDelivery(DynamicObject rsmDt) {
        // 投递记录
        long deliveryId = rsmDt.getLong("delivery.id");
        HRBaseServiceHelper deliveryHelper = new HRBaseServiceHelper("tsirm_srrdelivery");
        // Queried fresh on every call; no caching happens at this level.
        DynamicObject delivery = deliveryHelper.queryOne(Long.valueOf(deliveryId));
        return delivery;
    }

    public static AppResumeBo getAppResumeBo(Long rsmId){
	    // 加载简历
        DynamicObject rsmDt = ServiceHelperCache
                .getHrBaseServiceHelper("tsirm_rsm").queryOne(rsmId);
        // A missing resume yields null instead of a business object, so callers must check the
        // result.
        if (rsmDt != null) {
            // The delivery is loaded eagerly here, so later getDelivery(AppResumeBo) calls find it
            // already set unless the query returned null.
            AppResumeBo resumeBo = new AppResumeBo(rsmDt, getDelivery(rsmDt));
            return resumeBo;
        }
        return null;
    }

    public static void loadAllListData(AppResumeBo resumeBo){

        // Each entry page name from the tsirm_srrsm metadata is queried and stored on the business
        // object under that same name.
        for (String subpage:ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")){
            DynamicObjectCollection objectCollection = getRsmList(resumeBo,subpage);
            resumeBo.setEntry(subpage,objectCollection);
        }
    }

    public static DynamicObjectCollection getRsmList(AppResumeBo resumeBo,String pageNum){
        DynamicObject rsm = resumeBo.getRsm();
        // Unsaved resumes (id 0 or not read from the database) have no stored sub-rows, so an
        // empty collection is returned without a query.
        if (rsm == null || rsm.getLong("id") == 0 || !rsm.getDataEntityState().getFromDatabase()) {
            return new DynamicObjectCollection();
        }
        long rsmId = rsm.getLong("id");
        QFilter qFilter = new QFilter("rsm","=", rsmId);
        // pageNum picks both the cached helper and the entity queried; all rows whose rsm
        // reference equals the resume id are returned.
        DynamicObject[] eduExps = ServiceHelperCache.getHrBaseServiceHelper(pageNum).
                loadDynamicObjectArray(pageNum,qFilter.toArray());
        DynamicObjectCollection eduExpList = new DynamicObjectCollection();
        eduExpList.addAll(Arrays.asList(eduExps));
        return eduExpList;
    }

    /**
     * 按权限获取可打开的应聘档案页面编码，无权限时返回空串
     */
    public static String getOpenAppFileEntityId(Object appFileId){
        boolean hasAppFileRight = PermissionHelper.hasOpPerm("tssrm_appfile_viewm","47150e89000000ac", appFileId);
        String entityId =  "tssrm_appfile_viewm";
        if (!hasAppFileRight) {
            // The management view is tried first. Only without that right is the second view
            // checked with the same permission item, and its page number then replaces the first.
            hasAppFileRight = PermissionHelper.hasOpPerm("tssrm_appfile_viewc","47150e89000000ac", appFileId);
            entityId =  "tssrm_appfile_viewc";
        }
        if (!hasAppFileRight) {
            // Example: with no right on either view the result is "", so callers should test for
            // empty text rather than null.
            entityId = "";
        }
        return entityId;
    }
}
