/*
 * Loads and saves a resume's project-experience entries (tsirm_srrsmprjexp). Lookups go by resume
 * id with exclusions or by a set of entry ids. The save stores the given list and passes it to
 * RsmCommonHelper.executeUpdateExp within one transaction.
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
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * 简历项目经历Helper
 */


public class RsmPrjExpHelper {

    private final static Log LOG = LogFactory.getLog(RsmWorkExpHelper.class);

    /**
     * 项目经历服务
     */
    private static final HRBaseServiceHelper PRJEXPHELPER = new HRBaseServiceHelper("tsirm_srrsmprjexp");

    private RsmPrjExpHelper() {
    }

    /**
     * 查询简历的项目经历，排除指定ID
     *
     * @param rsmId         简历ID
     * @param excludeIds    排除的项目经历ID数组
     * @return 项目经历列表
     */
    public static List<DynamicObject>
    findPrjExps(Long rsmId, Object[] excludeIds) {
        // Delegates to the shared experience lookup with this entity's helper.
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, PRJEXPHELPER);
    }


    /**
     * 根据项目经历ID数组查询项目经历
     * @param ids 项目经历ID数组
     */
    public static DynamicObject[] findPrjExps(Object[] ids) {
        // Loads full objects whose id is in the array, not a subset of fields.
        return PRJEXPHELPER.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    /**
     * 保存或更新项目经历
     *
     * @param sortResults 所有要保存的项目经历
     * @param rsmId       简历ID
     * @param pageCache   跨操作缓存
     */
    public static void saveRsmPrjExp(List<DynamicObject> sortResults, Long rsmId, IPageCache pageCache) {
        // A null or empty list returns before the resume is loaded or a transaction opens.
        if (sortResults == null || sortResults.isEmpty()) {
            return;
        }
        TXHandle tx = TX.required();
        try {
            // Here the resume is loaded inside the transaction, so a failed load is also logged,
            // rolled back and wrapped.
            DynamicObject rsm = RsmHelper.findOne(rsmId);
            PRJEXPHELPER.save(sortResults.toArray(new DynamicObject[sortResults.size()]));
            RsmCommonHelper.executeUpdateExp(rsm, sortResults, "tsirm_srrsmprjexp", pageCache, false);
        } catch (Exception ex) {
            // Rollback undoes both the save and the executeUpdateExp step. The cause is wrapped in
            // TSCBizException.
            tx.markRollback();
            LOG.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }


}
