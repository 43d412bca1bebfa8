/*
 * Decides which form the resume-update landing page shows in its panelmaincontent container, based
 * on the token passed in the id open parameter. The token's record is looked up under
 * InviteUpdateService's token key. A found, unexpired record opens the update form with the
 * record's fields as parameters, and an already-updated record opens it read-only. A missing
 * token, a missing record or an expired one opens the link-invalid form instead, and expiry also
 * deletes the token and object cache entries.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * 邀请简历更新、补全主页面Service
 */
public class RsmUpdateMainService {

    private RsmUpdateMainService() {

    }

    /**
     * 验证链接有效性
     */
    public static void validToken(IFormView view) {
        // 打开参数
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String token = (String) formShowParameter.getCustomParam("id");
        String formId = "tsirm_srrsmupdate";
        // paramMap stays null when the token or its record is missing, so the invalid form then
        // opens without parameters.
        Map<String, Object> paramMap = null;
        OperationStatus operationStatus = OperationStatus.ADDNEW;
        // 校验缓存中的Token；
        if (HRStringUtils.isNotEmpty(token)) {
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
            String key = InviteUpdateService.getTokenCacheKey(token);
            String cacheStr = cache.get(key);
            if (HRStringUtils.isNotEmpty(cacheStr)) {
                JSONObject cacheJson = JSON.parseObject(cacheStr);
                String updateStatus = cacheJson.getString("updatestatus");
                // updatestatus 1 marks the resume as already updated; setTokenCache writes 0 when
                // the link is created.
                if (updateStatus.equals("1")) {
                    // 已更新，则页面以查看状态显示；
                    operationStatus = OperationStatus.VIEW;
                }
                long validTime = RsmUpdateService.getUrlValidTime(cacheJson);
                // A remaining validity of zero or less counts as expired; the record's fields are
                // still passed on, now to the invalid form.
                if (validTime <= 0) {
                    formId = "tsirm_srlinkinvalid";
                    // 链接不可用了，删除掉token缓存；
                    cache.remove(key);
                    // 顺便也把业务对象删除掉；
                    cache.remove(InviteUpdateService.getObjCacheKey(token));
                }
                // The parameters are the record's own map plus id, set to the token, and
                // positionid, taken from the open parameters.
                paramMap = cacheJson.getInnerMap();
                paramMap.put("id", token);
                // 职位ID，如果是外部投递，需要；
                String positionId = (String) formShowParameter.getCustomParam("positionid");
                paramMap.put("positionid", positionId);
                changeTitleDesc(cacheJson, view);
            } else {
                // 失效了；
                formId = "tsirm_srlinkinvalid";
            }
        } else {
            // 无效；
            formId = "tsirm_srlinkinvalid";
        }
        // The status is ADDNEW unless updatestatus was 1.
        FormShowParameter showParameter = FormShowHelper.createFormShowParameter(formId, "panelmaincontent", ShowType.InContainer, paramMap);
        showParameter.setStatus(operationStatus);
        view.showForm(showParameter);
    }

    /*
     * 更换标题描述（简历更新-外部投递）
     */
    private static void changeTitleDesc(JSONObject cacheJson, IFormView view) {
        // Only objtype stdrsmdeliver replaces the labelap title; other types keep the default
        // title.
        String objType = cacheJson.getString("objtype");
        // 如果业务对象类型是外部投递，则更新一下标题；
        if ("stdrsmdeliver".equals(objType)) {
            Label label = (Label) view.getControl("labelap");
            label.setText(SrRsmKDString.inviteDeliverDesc());
        }
    }

}
