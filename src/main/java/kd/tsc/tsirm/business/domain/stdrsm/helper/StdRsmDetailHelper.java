/*
 * Static helpers for the standard-resume detail page. `initPageData` and `clickEntryEvent` send
 * entry data and label clicks to the `StdRsmDetailService` that `ResumeDetailFactory` returns for
 * an entity key. The other helpers sort rows newest-modified first, write display text for working
 * years into the model, and build a button-permission map. `getPermission` calls `setPermission`
 * once per button with a one-element id list, and `setPermission` queries `CheckPermissionHelper`.
 * No state is kept between calls; each method works only on its arguments.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.factory.ResumeDetailFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmDetailService;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * @Description 标准简历详情页面帮助类
 */
public class StdRsmDetailHelper {
    /**
     * 初始化页面数据
     *
     * @param view  视图
     * @param param 数据参数 key：实体标识,value:标准简历经历/项目/语言/关系集合
     */
    public static void initPageData(IFormView view, Map<String, DynamicObjectCollection> param) {
        // Each map key is used twice: as the factory lookup key and, through `getPageKey`, as the
        // page key. So each entry fills one entry block through the service that matches its
        // entity.
        for (Map.Entry<String, DynamicObjectCollection> entry : param.entrySet()) {
            String key = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            StdRsmDetailService service = ResumeDetailFactory.getInstance(key);
            service.initEntryData(view, collection, ResumeDetailFactory.getPageKey(key));
        }
    }

    /**
     * 数据排序
     *
     * @param langCollection 待排序数据
     */
    public static void dataSort(DynamicObjectCollection langCollection) {
        langCollection.sort((o1, o2) -> {
            Date dt1 = o1.getDate("modifytime");
            Date dt2 = o2.getDate("modifytime");
            // The arguments are compared as dt2 before dt1, which gives descending order. A row
            // modified later sorts first, so a time of 200 comes before 100. A row with a null
            // `modifytime` throws here.
            return Long.compare(dt2.getTime(), dt1.getTime());
        });
    }

    /**
     * 对（showworkingyears） 展示工作年限赋值
     *
     * @param model     DataModel
     * @param stdRsmDy 标准简历动态对象
     */
    public static void setWorkingYears(IDataModel model, DynamicObject stdRsmDy) {
        int workingYears = stdRsmDy.getInt("workingyears");
        // `ResumeAnalysisHelper` turns the stored integer into display text, which goes only into
        // `showworkingyears`; the numeric `workingyears` field is left unchanged.
        model.setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(workingYears));
    }

    /**
     * Picks the entity number from the suffix of the clicked operation key, tested in the order
     * written. For example, "x_worklbl" selects `tsirm_stdworkexp`, and a key with none of the
     * suffixes falls back to `tsirm_stdrsm`. The entry number is set on the service before
     * `entryClick`, so the click is handled against that entity.
     */
    public static void clickEntryEvent(AbstractBillPlugIn plugIn, String operateKey) {
        String entryNumber;
        if (operateKey.endsWith("edulbl")) {
            entryNumber = "tsirm_stdeduexp";
        } else if (operateKey.endsWith("worklbl")) {
            entryNumber = "tsirm_stdworkexp";
        } else if (operateKey.endsWith("prjlbl")) {
            entryNumber = "tsirm_stdprjexp";
        } else if (operateKey.endsWith("langlbl")) {
            entryNumber = "tsirm_stdlangabl";
        } else if (operateKey.endsWith("relationlbl")) {
            entryNumber = "tsirm_stdrelationwork";
        } else {
            entryNumber = "tsirm_stdrsm";
        }

        StdRsmDetailService service = ResumeDetailFactory.getInstance(entryNumber);
        service.setEntryNumber(entryNumber);
        service.entryClick(plugIn, operateKey);
    }

    /**
     * 获取权限
     * @param stdRsmId 标准简历数据ID
     * @return 前端页面根据权限赋灰返回权限集合
     */
    public static Map<String, Boolean> getPermission(Long stdRsmId) {

        Map<String, Boolean> permission = new HashMap<>(16);
        // A null id returns an empty map rather than a map of false values.
        if (stdRsmId == null) {
            return permission;
        }
        Long stdId = Long.parseLong(stdRsmId.toString());

        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(stdId);

        // Keys of the returned map are button captions loaded from resources, not button
        // identifiers. Each value is the permission result for the matching button id.
        String key = ResManager.loadKDString("人才库盘活-发通知", "CandidateDetailPagePlugin_10", "tsc-tsirm-formplugin");
        permission.put(key, setPermission("btn_sendntfc", candidateIds, null));

        key = ResManager.loadKDString("人才库盘活-邀请更新简历", "CandidateDetailPagePlugin_11", "tsc-tsirm-formplugin");
        permission.put(key, setPermission("btn_invite", candidateIds, null));

        key = ResManager.loadKDString("人才库盘活-邀请投递简历", "CandidateDetailPagePlugin_12", "tsc-tsirm-formplugin");
        permission.put(key, setPermission("btn_invitedelivery", candidateIds, null));

        return permission;
    }

    /**
     * 获取权限 boolean
     * @param key 前端中按钮标识
     * @param candidateIds 单个标准简历数据ID
     * @param pageNumber 单据标识
     * @return 权限 boolean
     */
    public static boolean setPermission(String key, List<Long> candidateIds, String pageNumber) {
        // A null or empty page key falls back to `tsirm_stdrsm`; `getPermission` always passes
        // null, so it always uses this default.
        if (HRStringUtils.isEmpty(pageNumber)) {
            pageNumber = "tsirm_stdrsm";
        }
        List<Long> checkButtonIds = CheckPermissionHelper.getInstance()
                .getCurTalentAuth(key, candidateIds, pageNumber);
        // Permission is granted only when the helper returns at least one id. With the single
        // candidate passed in, a non-empty result means that candidate passed the check.
        if (checkButtonIds.size() == 0) {
            return false;
        }
        return true;
    }
}
