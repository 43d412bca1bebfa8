/*
 * Static facade over the position rule helpers. One method links a result to an existing position
 * by assignment mode and keyword. The other assigns a resume to positions automatically by rule.
 * Both log any exception and rethrow it wrapped in TSCBizException, so callers handle one
 * exception type.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.PositionResumeRuleHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionRuleServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.exception.TSCBizException;

public class PositionResumeRuleMService {
    private static final Log LOG = LogFactory.getLog(PositionResumeRuleMService.class);

    private PositionResumeRuleMService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 后置处理 根据规则或简历分发结果关联岗位
     *
     * @param positionId      岗位id
     * @param distriMode      关联方式
     * @param keyword         其他条件
     * @return 后置处理结果
     */
    public static BizResult addOneAfterPositionExist(Long positionId, RsmAssignTypeEnum distriMode, String keyword) {
        try {
            // Passes positionId, distriMode and keyword unchanged and returns the helper's
            // BizResult as is.
            return PositionResumeRuleHelper.addOneAfterPositionExist(positionId, distriMode, keyword);
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tsirm.positionRuleServiceApi.addOneAfterPositionExist error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 根据规则分发简历
     * @param bo 简历dto对象
     * @return 岗位id集合
     */
    public static List<Long> rsmAssignPositionAuto(AppResumeBo bo) {
        try {
            // Calls through the PositionRuleServiceHelper singleton and returns its list of
            // position ids unchanged.
            return PositionRuleServiceHelper.getInstance().rsmAssignPositionAuto(bo);
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tsirm.positionRuleServiceApi.rsmAssignPositionAuto error", ex);
            throw new TSCBizException(ex);
        }
    }

}
