/*
 * Persists and reads talent-centre CV data: saveEmpCV stores the CV main object when present and
 * replaces each entry collection keyed by the résumé id, while the relation queries read
 * tsirm_empcvrel by a single equality filter such as account or entryentity.cvid. Entity access
 * goes through ServiceHelperCache, so helpers are shared per entity number. setBaseFields fills
 * audit fields for the current user, keeping an existing creator and createtime but refreshing
 * modifier and modifytime on every call.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 人才中心简历通用工具方法
 */
public class EmpCVHelper {
    /**
     * Resolved once when the class initialises and shared by every caller.
     */
    private static final AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();

    /**
     * 保存 人才中心 简历，并且返回简历设计业务主体id
     *
     * @param resumeBO resumeBO
     * @return 设计业务主体id
     */
    public static Long saveEmpCV(KResumeBO resumeBO) {
        DynamicObject empCV = resumeBO.getData();
        // Computed before saving: taken from the main object when present, otherwise from the rsm
        // field of the first entry row.
        Long rsmId = getRsmId(resumeBO);
        if (empCV != null) {
            //HRBaseServiceHelper::saveOne 赋值：creator、modifier、createtime、modifytime
            String entityNumebr = empCV.getDataEntityType().getName();
            HRBaseServiceHelper serviceHelper = getServiceHelper(entityNumebr);
            serviceHelper.saveOne(empCV);
        }
        Map<String, DynamicObjectCollection> dynCollMap = resumeBO.getDynCollMap();

        // 保存经历信息
        dynCollMap.forEach((entityNumber, obj) -> {
            HRBaseServiceHelper serviceHelper = getServiceHelper(entityNumber);
            // 重新收藏 先删除之前的线索
            serviceHelper.deleteByFilter(new QFilter[]{new QFilter("rsm", "=", rsmId)});
            serviceHelper.save(obj);
        });
        return rsmId;
    }

    /**
     * 维护人才归属关系
     *
     * @param rel 归属关系
     */
    public static void saveEmpCVRel(DynamicObject rel) {
        HRBaseServiceHelper serviceHelper = getServiceHelper("tsirm_empcvrel");
        serviceHelper.saveOne(rel);
    }

    public static Long getEmpCVId(Long userId) {
        DynamicObject rel = queryEmpCVRel("account", userId);
        // Gives 0L when the user has no relation or the relation has no entry rows; otherwise the
        // cvid of the first entry row.
        if (HRObjectUtils.isEmpty(rel)) return 0L;
        DynamicObjectCollection entryentity = rel.getDynamicObjectCollection("entryentity");
        return null != entryentity && entryentity.size() > 0 ? entryentity.stream().findFirst().get().getLong("cvid") : 0L;
    }

    /**
     * 从 kresumebo 中获取简历主体id
     * 当前简历主体存在两种情况：
     *   1.人才库简历主体（DB tsirm_empcv），此种设计业务主体
     *   2.投递箱简历主体（DB tsirm_delivcv），此种设计业务主体，在 CVCloneExtpand 插件会生成
     * @param resumeBO resumeBO
     * @return 简历主体id
     */
    private static Long getRsmId(KResumeBO resumeBO) {
        DynamicObject empCV = resumeBO.getData();
        Long rsmId = 0L;
        if (empCV != null) {
            rsmId = empCV.getLong("id");
        } else {
            // 人才库保存只会出现一种场景，即：来自非设计投递箱简历
            Map<String, DynamicObjectCollection> dynCollMap = resumeBO.getDynCollMap();
            if (!dynCollMap.isEmpty()) {
                // Reads the rsm of the first row of whichever collection the map yields first; if
                // that collection is empty, get() throws NoSuchElementException.
                DynamicObjectCollection dynColl = dynCollMap.values().iterator().next();
                rsmId = dynColl.stream().findFirst().get().getLong("rsm");
            }
        }
        return rsmId;
    }

    /**
     * 查询人才归属关系
     *
     * @param prop 查询字段
     * @param objId 字段值
     * @return DynamicObject
     */
    public static DynamicObject queryEmpCVRel(String prop, Long objId) {
        QFilter qFilter = new QFilter(prop, "=", objId);
        HRBaseServiceHelper serviceHelper = getServiceHelper("tsirm_empcvrel");
        return serviceHelper.loadDynamicObject(new QFilter[]{qFilter});
    }

    public static HRBaseServiceHelper getServiceHelper(String entityNumber) {
        // Helpers come from a cache keyed by entity number, so repeated calls for one entity reuse
        // the same helper.
        return ServiceHelperCache.getHrBaseServiceHelper(entityNumber);
    }

    public static void setBaseFields(DynamicObject dyn) {
        DataEntityPropertyCollection properties = dyn.getDataEntityType().getProperties();
        List<String> props = properties.stream().map(prop -> prop.getName()).collect(Collectors.toList());
        Long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        // Each audit field is touched only if the entity declares it; creator and createtime are
        // written only when absent, while modifier and modifytime are overwritten on every call
        // with the current user and time.
        if (props.contains("creator") && dyn.get("creator") == null) {
            dyn.set("creator", currUserId);
        }
        if (props.contains("modifier")) {
            dyn.set("modifier", currUserId);
        }
        if (props.contains("createtime") && dyn.get("createtime") == null) {
            dyn.set("createtime", date);
        }
        if (props.contains("modifytime")) {
            dyn.set("modifytime", date);
        }
    }

    public static DynamicObject queryEmpDelivBill(String prop, Long objId) {
        QFilter qFilter = new QFilter(prop, "=", objId);
        HRBaseServiceHelper serviceHelper = getServiceHelper("tsirm_empdelivbill");
        return serviceHelper.loadDynamicObject(new QFilter[]{qFilter});
    }


    /**
     * 获取当前登录用户所绑定人才CV
     * @param userId 用户id
     */
    public static List<Long> getEmpCVIds(Long userId) {
        // Returns an empty list, never null, when the user has no relation or no entry rows;
        // otherwise the cvid of every entry row, in row order.
        List<Long> empCVIdList = new ArrayList<>(8);
        DynamicObject rel = queryEmpCVRel("account", userId);
        if (ObjectUtils.isNotEmpty(rel)) {
            DynamicObjectCollection entryentity = rel.getDynamicObjectCollection("entryentity");
            if (ObjectUtils.isNotEmpty(entryentity)) {
                empCVIdList = entryentity.stream().map(dynamicObject -> dynamicObject.getLong("cvid")).collect(Collectors.toList());
            }
        }
        return empCVIdList;
    }
}
