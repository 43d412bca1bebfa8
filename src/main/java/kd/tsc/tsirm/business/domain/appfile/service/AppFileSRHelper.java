/*
 * Opens the suspected-person page for an applicant file's standard resume when the similarity
 * check flags it, and shows a data-changed tip otherwise.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.stdrsm.handler.adapt.StdRsmAdapt;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;

/**
 * 应聘档案疑似人员辅助类
 */
public class AppFileSRHelper {

    private AppFileSRHelper() {

    }

    /**
     * 存在疑似人员时打开疑似人员页面，否则提示数据已变更
     *
     * @param appFileId 应聘档案id
     * @param view      页面
     */
    public static void showSimilarPage(Long appFileId, IFormView view) {
        // 获取应聘档案对应的标准人员id
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        // The standard resume id comes from the applicant file's stdrsm reference.
        Long stdRsmId = appFile.getLong("stdrsm.id");
        Map<Long, Boolean> similarMap = StdRsmAdapt.batchQuerySimilarList(Collections.singletonList(stdRsmId));
        // Only an explicit true opens the page. Both false and a missing entry show the tip.
        if (Boolean.TRUE.equals(similarMap.get(stdRsmId))) {
            FormShowParameter showParameter = new FormShowParameter();
            // The page id joins the caller's page id, the file id and the form id. Repeated clicks
            // for the same file from the same view therefore reuse one page id.
            showParameter.setPageId(view.getPageId() + appFileId + "tsirm_suspected");
            showParameter.setCustomParam("id", stdRsmId);
            // 以新标签页的方式打开，默认频繁点击也是点出一样的
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setFormId("tsirm_suspected");
            view.showForm(showParameter);
        } else {
            view.showTipNotification(TSCBaseKDString.dataChangedTip());
        }
    }
}
