/*
 * Loads and updates "tsirm_stdlangabl" language ability records by primary key through one shared
 * helper created at class load.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StandardLangAblDataHelper {
    private static HRBaseServiceHelper LANG_HELPER = new HRBaseServiceHelper("tsirm_stdlangabl");

    private StandardLangAblDataHelper() {
    }

    public static void updateOne(DynamicObject stdLangAbl) {
        LANG_HELPER.updateOne(stdLangAbl);
    }

    /*
     * 通过主键id查询语言能力对象
     */
    public static DynamicObject findStdEduExp(final Long langId) {
        // Loads the whole language ability record whose id equals langId.
        QFilter qFilter = new QFilter( "id", QCP.equals, langId);
        DynamicObject stdEduexp = LANG_HELPER.loadDynamicObject(qFilter);
        return stdEduexp;
    }
}
