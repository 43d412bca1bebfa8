/*
 * Checks an AI service code for the "GPT prompt data missing" case: that one code shows a
 * localized tip on the given view and returns false, and any other code, null included, returns
 * true.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class AiCommonService {
    /**
     * GPT提示数据不存在时在视图上提示，并返回false
     */
    public boolean validateGptIfDeleteForView(IFormView view, String code) {
        if ("ai.gai.10009".equals(code)) {
            view.showTipNotification(
                    ResManager.loadKDString("GPT提示数据不存在，请联系管理员处理。", "PositionJdInputService_1", "tsc-tsirm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }
}
