/*
 * Saves the language-ability entries of one resume to tsirm_srrsmlangabl. Inside one transaction
 * it stores them and then passes them with the loaded resume to RsmCommonHelper.executeUpdateExp.
 * A null or empty list does nothing.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * <p> 标准简历语言能力服务类</p>
 */


public class RsmLangAblHelper {

    private final static Log logger = LogFactory.getLog(RsmLangAblHelper.class);

    /**
     * 语言能力服务
     */
    private static final HRBaseServiceHelper LANGABLSERVICEHELPER = new HRBaseServiceHelper("tsirm_srrsmlangabl");


    private RsmLangAblHelper() {
        super();
    }

    /**
     * <p>保存标准简历语言能力</p>
     *
     * @param langAblSorts 标准简历语言能力数据
     * @param rsmId        简历ID
     * @param pageCache    缓存
     */
    public static void saveRsmLangAbl(List<DynamicObject> langAblSorts, Long rsmId, IPageCache pageCache) {
        if (langAblSorts == null || langAblSorts.isEmpty()) {
            return;
        }
        // The resume is loaded before the transaction opens, so a failure here throws before
        // anything is written.
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        TXHandle tx = TX.required();
        try {
            LANGABLSERVICEHELPER.save(langAblSorts.toArray(new DynamicObject[0]));
            RsmCommonHelper.executeUpdateExp(rsm, langAblSorts,"tsirm_srrsmlangabl", pageCache, false);
        } catch (Exception ex) {
            // Marking rollback undoes both the save and executeUpdateExp. The cause is logged and
            // rethrown wrapped in TSCBizException.
            tx.markRollback();
            logger.error("addOrUpdate exception", ex);
            throw new TSCBizException(ex);
        } finally {
            // Closing in finally ends the transaction on both paths.
            tx.close();
        }
    }


}
