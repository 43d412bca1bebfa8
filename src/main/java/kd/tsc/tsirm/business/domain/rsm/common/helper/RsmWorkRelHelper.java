/*
 * Loads and saves a resume's work-relation entries (tsirm_srrsmworkrela). Lookups go by resume id
 * with exclusions or by entry ids. The save stores the list and calls
 * RsmCommonHelper.executeUpdateExp inside one transaction.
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
 * 简历工作关系Helper
 */


public class RsmWorkRelHelper {

    private final static Log logger = LogFactory.getLog(RsmWorkRelHelper.class);

    /**
     * 工作关系服务
     */
    private static final HRBaseServiceHelper WORKRELSERVICEHELPER = new HRBaseServiceHelper("tsirm_srrsmworkrela");

    private RsmWorkRelHelper() {

    }

    /**
     * 查询workRel信息。
     *
     * @param rsmId      简历ID
     * @param excludeIds 排除的工作关系ID数组
     * @return workRel信息
     */
    public static List<DynamicObject> findWorkRel(Long rsmId, Object[] excludeIds) {
        // Delegates to the shared experience lookup with this entity's helper.
        return RsmExpCommonHelper.findRsmExpDyList(rsmId, excludeIds, WORKRELSERVICEHELPER);
    }

    /**
     * 查询workRel信息。
     *
     * @param ids 工作关系ID数组
     */
    public static DynamicObject[] findWorkRel(Object[] ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        // Loads full objects whose id is in the given array.
        return WORKRELSERVICEHELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 保存或更新工作关系
     * @param workRelSorts 工作关系分录
     * @param rsmId        简历ID
     * @param pageCache    跨操作缓存
     */
    public static void saveRsmWorkRelation(List<DynamicObject> workRelSorts, Long rsmId, IPageCache pageCache) {
        // A null or empty list returns before the resume is loaded.
        if (workRelSorts == null || workRelSorts.isEmpty())
            return;
        // The resume is loaded outside the transaction, so an error here propagates unwrapped.
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            WORKRELSERVICEHELPER.save(workRelSorts.toArray(new DynamicObject[workRelSorts.size()]));
            RsmCommonHelper.executeUpdateExp(rsm, workRelSorts, "tsirm_srrsmworkrela", pageCache, false);
        } catch (Exception ex) {
            // Rollback undoes both the save and executeUpdateExp. The cause is logged and rethrown
            // as TSCBizException, and finally always closes the handle.
            tx.markRollback();
            logger.error("addOrUpdate workRel exception", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
    }

}
