/*
 * Instance helper for the checks made when a position's resume rules are switched on or off or
 * saved. setStatus writes one enable flag to every rule of a position, and looks up the position's
 * mailboxes through PositionManageServiceHelper because enabling needs one. saveCheck runs
 * PositionResumeRuleHelper.checkKeywordInclude against the position's other rules of the same
 * mode. listByPosition returns the rules of a position.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;

public class PositionRuleHelper {
    private HRBaseServiceHelper positionRuleService = new HRBaseServiceHelper("tsirm_positionrule");
    private String selects = "keyword,enable";
    private String ruleSelects = "distrimode,keyword,positionid,enable";
    /**
     * These status codes reuse the numbers -10, -20 and -30 that PositionResumeRuleHelper uses for
     * keyword conflicts, and saveCheck passes those keyword codes through, so a code only has
     * meaning together with the method that returned it.
     */
    public static final Integer STATUS_HAS_DISABLED_CODE = -10;
    //重复启用
    public static final Integer STATUS_HAS_ENABLED_CODE = -20;
    public static final Integer NO_EMAIL_CODE = -30;

    /**
     * 设置状态
     * @param positionId
     * @param status
     * @return
     */
    public BizResult setStatus(Long positionId,String status){
        QFilter filter = new QFilter("positionid","=",positionId);
        DynamicObject[] dynamicObjects = positionRuleService.query(selects,new QFilter[]{filter});
        if (dynamicObjects.length == 0) {
            return BizResults.failed("no rules");
        }
        // As in PositionResumeRuleHelper, the first row's flag stands for all rules of the
        // position.
        String statusDB = dynamicObjects[0].getString("enable");
        // Disabling rules that are already disabled fails at once, before the mailbox lookup.
        if (HRStringUtils.equals("0",status) && HRStringUtils.equals(statusDB,status)) {
            return BizResults.failed(STATUS_HAS_DISABLED_CODE, "status has disabled");
        }

        boolean hasEmail = false;
        List<Long> positionList = new ArrayList<>();
        positionList.add(positionId);
        // Any entry in the returned map counts as having a mailbox; the lookup also runs when
        // disabling, but its result only affects enabling.
        Map<Long, List<Long>> mailInfo = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionList);
        if(!mailInfo.isEmpty()){
            hasEmail = true;
        }
        // 启用只能启用有邮箱的规则
        if (HRStringUtils.equals("1", status)) {
            // The mailbox check comes first, so a position without mail gets NO_EMAIL_CODE even if
            // its rules are already on.
            if (!hasEmail) {
                return BizResults.failed(NO_EMAIL_CODE, "no email");
            } else if(HRStringUtils.equals(statusDB,status)){
                return BizResults.failed(STATUS_HAS_ENABLED_CODE, "status has enabled");
            }
        }
        // Once the checks pass, the given status is written to every row, which keeps the flag
        // shared.
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("enable",status);
        }
        SaveServiceHelper.save(dynamicObjects);
        return BizResults.success("status change to " + status);
    }

    /**
     * 保存校验
     * @param id
     * @param distriMode
     * @param keyword
     * @param positionId
     * @return
     */
    public BizResult saveCheck(Long id,String distriMode,String keyword,Long positionId){
        QFilter positionFilter = new QFilter("positionid","=",positionId);
        QFilter distriModeFilter = new QFilter("distrimode","=",distriMode);
        DynamicObject[] dynamicObjects = positionRuleService.query(selects,new QFilter[]{positionFilter, distriModeFilter});
        // 职位没有规则，不用校验
        if (dynamicObjects.length == 0) {
            // No rule to compare against is still returned as a failure, carrying the message "no
            // rules" rather than one of the keyword codes.
            return BizResults.failed("no rules");
        }
        // 跳过当前校验的规则本身
        for (DynamicObject dynamicObject : dynamicObjects) {
            // The rule being edited is excluded by id, so it is not compared with its own stored
            // keyword; for an id not yet stored, every row of the same mode is compared.
            if(!id.equals(dynamicObject.getLong("id"))){
                BizResult bizResult = PositionResumeRuleHelper.checkKeywordInclude(keyword,dynamicObject.getString("keyword"));
                if (!bizResult.getSuccess()) {
                    return bizResult;
                }
            }
        }
        return BizResults.success();
    }

    /**
     * 根据职位获取分配规则
     * @param position
     * @return
     */
    public DynamicObject[] listByPosition(Long position){
        // A null position returns an empty array without querying.
        if (null == position) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("positionid","=",position);
        return positionRuleService.query(ruleSelects,new QFilter[]{filter});
    }
}
