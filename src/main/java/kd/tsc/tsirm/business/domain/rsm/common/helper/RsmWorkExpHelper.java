/*
 * Loads and saves a resume's work-experience entries (tsirm_srrsmworkexp). Before saving, the
 * first entry of the list is copied onto the loaded resume as its recent-work information. That
 * resume then goes to RsmCommonHelper.executeUpdateExp in the same transaction as the entry save.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * 简历工作经历Helper
 */


public class RsmWorkExpHelper {

    private final static Log LOG = LogFactory.getLog(RsmWorkExpHelper.class);

    /**
     * 工作经历服务
     */
    private static final HRBaseServiceHelper WORKEXPHELPER = new HRBaseServiceHelper("tsirm_srrsmworkexp");

    private RsmWorkExpHelper() {
    }

    /**
     * <p>查询简历的工作经历，排除指定ID</p>
     *
     * @param rsmId         简历ID
     * @param excludeIds    排除的工作经历ID数组
     * @return 工作经历列表
     */
    public static List<DynamicObject>
    findWorkExps(Long rsmId, Object[] excludeIds) {
        // Delegates to the shared experience lookup with this entity's helper.
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, WORKEXPHELPER);
    }

    /**
     * 查询工作经历分录
     * @param ids 工作经历ID
     */
    public static DynamicObject[] findWorkExps(Object[] ids) {
        // Loads full objects whose id is in the given array.
        return WORKEXPHELPER.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    /**
     * <p>保存或更新简历工作经历</p>
     *
     * @param sortResults 要保存的工作经历
     * @param rsmId        简历ID
     * @param pageCache    跨操作缓存
     */
    public static void saveRsmWorkExp(List<DynamicObject> sortResults, Long rsmId, IPageCache pageCache) {
        // An empty list returns early, so the recent-work fields are left as they were.
        if (sortResults == null || sortResults.isEmpty())
            return;
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        // Only the first entry is used. It writes to the in-memory resume before the transaction
        // opens, and executeUpdateExp then receives that changed object.
        ResumeExpSortHelper.setRecentWorkInfo(sortResults.get(0), rsm);
        TXHandle tx = TX.required();
        try {
            // This save obtains the helper through ResumeUtilsHelper by entity name, not through
            // the WORKEXPHELPER field.
            ResumeUtilsHelper.getServiceHelper("tsirm_srrsmworkexp").save(sortResults.toArray(new DynamicObject[sortResults.size()]));
            RsmCommonHelper.executeUpdateExp(rsm, sortResults, "tsirm_srrsmworkexp", pageCache, false);
        } catch (Exception ex) {
            // Rollback undoes the save and executeUpdateExp. The cause is logged and rethrown
            // wrapped in TSCBizException.
            tx.markRollback();
            LOG.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

}
