/*
 * Maintains the resume distribution rules stored in the tsirm_positionrule entity, one position at
 * a time. When a position is created it gets two rules: one keyed on its code and one on its name
 * plus its distinct cities, all saved in one batch. A rule added later is first checked with
 * checkKeywordInclude against every existing rule of the same distribution mode. All rules of a
 * position share one enable flag: statusChange rewrites every row together, and a new rule copies
 * the flag of the first row, so reading row zero stands for the whole position. Enabled rules are
 * announced through PublishMsgUtil.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.bo.PosResumeRuleParamBO;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.PublishMsgUtil;

/**
 * Static-only helper; the private constructor throws, so even a reflective call cannot create an
 * instance.
 */
public class PositionResumeRuleHelper {
    private PositionResumeRuleHelper() {
        throw new IllegalStateException("PositionResumeRuleHelper class");
    }
    /**
     * Shared by every query in this class; all of them read the rule entity through this one
     * helper.
     */
    private static HRBaseServiceHelper positionRuleService = new HRBaseServiceHelper("tsirm_positionrule");
    /**
     * Used where the position id is already fixed by the filter, so positionid is not loaded;
     * ruleSelects adds it for rows that are saved back and published.
     */
    private static String selects = "distrimode,keyword,enable";
    private static String ruleSelects = "distrimode,keyword,positionid,enable";
    /**
     * Failure codes from checkKeywordInclude: identical keyword, new token set contained in an
     * existing one, and existing set contained in the new one.
     */
    public static final Integer KEYWORD_REPEAT_CODE = -10;
    public static final Integer KEYWORD_INCLUDE_CODE = -20;
    public static final Integer KEYWORD_INCLUDED_CODE = -30;

    /**
     * 职位状态改变
     * @param positionId   职位id
     * @param positionStatus    职位状态
     * @param hasEmail  职位是否绑定邮箱
     * @return
     */
    public static BizResult statusChange(Long positionId,String positionStatus,boolean hasEmail){
        // A null id or a blank status gives the same "no rules" failure as a position without
        // rules, so the message alone cannot tell these cases apart.
        if(null == positionId || HRStringUtils.isBlank(positionStatus)){
            return BizResults.failed("no rules");
        }
        QFilter filter = new QFilter("positionid","=",positionId);
        DynamicObject[] dynamicObjects = positionRuleService.query(ruleSelects,new QFilter[]{filter});
        if (dynamicObjects.length == 0) {
            return BizResults.failed("no rules");
        }
        // The stored flag is read from the first row only, which relies on all rows of the
        // position holding the same enable value.
        String statusDB = dynamicObjects[0].getString("enable");
        String status = changeStatus(positionStatus, hasEmail, dynamicObjects, statusDB);
        // An empty result means no transition applies, for example a request to enable rules that
        // are already enabled; nothing is saved then.
        if (HRStringUtils.isEmpty(status)) {
            return BizResults.failed("status no change");
        } else{
            // Every row gets the new flag, so the shared-flag rule still holds after the batch
            // save.
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("enable",status);
            }
            SaveServiceHelper.save(dynamicObjects);
        }
        return BizResults.success("status change to " + status);
    }

    /**
     * Returns "1", "0" or an empty string. Both conditions cannot hold at once, because one needs
     * statusDB "0" and the other "1". Example: hasEmail true, status "A" and statusDB "0" give "1"
     * and publish the rules; hasEmail false with statusDB "1" gives "0" whatever the position
     * status. Publishing happens here, before statusChange saves.
     */
    private static String changeStatus(String positionStatus, boolean hasEmail, DynamicObject[] dynamicObjects, String statusDB) {
        String status = "";
        // 职位发布中且所有启用规则绑定的邮箱有效且规则禁用，规则启用
        if (hasEmail && HRStringUtils.equals("A", positionStatus) && HRStringUtils.equals(statusDB, "0")) {
            status = "1";
            // 发布消息
            PublishMsgUtil.positionRulePublishMsg(dynamicObjects, 2);
        }
        // 邮箱无效或者职位暂停或者职位关闭且规则启用，规则禁用
        if ((!hasEmail || HRStringUtils.equals("E", positionStatus) || HRStringUtils.equals("D", positionStatus)) && HRStringUtils.equals(statusDB, "1")) {
            status = "0";
        }
        return status;
    }

    /**
     * 职位创建时加入两个简历规则
     * @param posResumeRuleParams
     * @return
     */
    public static BizResult addWhenPositionCreate(List<PosResumeRuleParamBO> posResumeRuleParams) {
        // Two rules are built for each parameter, hence the doubled capacity.
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithExpectedSize(posResumeRuleParams.size() * 2);
        for (PosResumeRuleParamBO posResumeRuleParam : posResumeRuleParams) {
            Long positionId = posResumeRuleParam.getPositionId();
            String positionCode = posResumeRuleParam.getPositionCode();
            String positionName = posResumeRuleParam.getPositionName();
            Optional<String> positionCity = posResumeRuleParam.getPositionCity();
            // Incomplete entries are skipped without notice, and the method still reports success
            // for the rest.
            if (null == positionId || HRStringUtils.isBlank(positionCode) || HRStringUtils.isBlank(positionName)) {
                continue;
            }
            List<DynamicObject> dynamicObjs = Lists.newArrayListWithExpectedSize(2);
            String status = "0";
            // A null hasEmail counts as no email, so both rules start disabled.
            if (null != posResumeRuleParam.getHasEmail() && posResumeRuleParam.getHasEmail()) {
                status = "1";
            }
            // This code-based rule gets issyspreset '1', which rsmAssignPositionAuto matches
            // before the non-preset rules.
            DynamicObject codeDynamic = BusinessDataServiceHelper.newDynamicObject("tsirm_positionrule");
            // The generated id doubles as masterid, so each rule is its own master record.
            long codeId = ID.genLongId();
            codeDynamic.set("id",codeId);
            codeDynamic.set("status","A");
            codeDynamic.set("masterid",codeId);
            codeDynamic.set("positionid",positionId);
            // 按编码分配
            codeDynamic.set("distrimode", RsmAssignTypeEnum.NUMBER.getCode());
            // 编码
            codeDynamic.set("keyword",positionCode);
            // 规则状态
            codeDynamic.set("enable",status);
            // issyspreset
            codeDynamic.set("issyspreset", '1');
            dynamicObjects.add(codeDynamic);
            dynamicObjs.add(codeDynamic);

            // The theme keyword is the position name followed by each distinct city, joined with
            // "、". Example: name "Dev" and city "Beijing、Shanghai、Beijing" give
            // "Dev、Beijing、Shanghai"; with no city the keyword is just "Dev".
            StringBuilder keyword = new StringBuilder(positionName);
            if (positionCity.isPresent()) {
                String city = positionCity.get();
                String [] citys = city.split("、");
                Set citySet = Sets.newHashSetWithExpectedSize(city.length());
                for (String cityItem : citys) {
                    // Repeated cities are dropped, and the first-seen order of the split array is
                    // kept.
                    if (!citySet.contains(cityItem)) {
                        citySet.add(cityItem);
                        keyword.append("、");
                        keyword.append(cityItem);
                    }
                }
            }
            DynamicObject themeDynamic = BusinessDataServiceHelper.newDynamicObject("tsirm_positionrule");
            long themeId = ID.genLongId();
            themeDynamic.set("id",themeId);
            themeDynamic.set("status","A");
            themeDynamic.set("masterid",themeId);
            themeDynamic.set("positionid",positionId);
            // 按主题分配
            themeDynamic.set("distrimode", RsmAssignTypeEnum.EMAIL.getCode());
            // 职位名称+职位城市
            themeDynamic.set("keyword",keyword.toString());

            themeDynamic.set("enable",status);
            // issyspreset
            themeDynamic.set("issyspreset", '0');
            dynamicObjects.add(themeDynamic);
            dynamicObjs.add(themeDynamic);

            // Only enabled rules are published, and each position's pair is published before the
            // single batch save below.
            if(HRStringUtils.equals(status, "1")){
                PublishMsgUtil.positionRulePublishMsg(dynamicObjs.toArray(new DynamicObject[0]), 2);
            }
        }
        // One save covers all positions; with an empty or fully skipped input, an empty array is
        // saved and success is still returned.
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        return BizResults.success();
    }

    /**
     * 职位存在时添加规则需要判断是否重复
     * @param positionId
     * @param distriMode
     * @param keyword
     * @return
     */
    public static BizResult addOneAfterPositionExist(Long positionId,RsmAssignTypeEnum distriMode,String keyword){
        if (null == positionId || null == distriMode || HRStringUtils.isBlank(keyword)) {
            return BizResults.failed("no rules");
        }
        QFilter positionFilter = new QFilter("positionid","=",positionId);
        DynamicObject[] dynamicObjects = positionRuleService.query(selects,new QFilter[]{positionFilter});
        // A position with no rule is rejected, so this method cannot create a position's first
        // rule; addWhenPositionCreate does that.
        if (dynamicObjects.length == 0) {
            return BizResults.failed("no rules");
        }
        // Only rules of the same distribution mode are compared, and the first conflict is
        // returned as is, with its code and the clashing keyword.
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (HRStringUtils.equals(distriMode.getCode(),dynamicObject.getString("distrimode"))) {
                BizResult bizResult = checkKeywordInclude(keyword,dynamicObject.getString("keyword"));
                if (!bizResult.getSuccess()) {
                    return bizResult;
                }
            }
        }
        DynamicObject dynamic = BusinessDataServiceHelper.newDynamicObject("tsirm_positionrule");
        // The id comes from the ORM generator for the rule entity and is reused as masterid.
        long id = ORM.create().genLongId("tsirm_positionrule");
        dynamic.set("id",id);
        dynamic.set("status","A");
        dynamic.set("masterid",id);
        dynamic.set("positionid",positionId);
        // 分配方式
        dynamic.set("distrimode",distriMode.getCode());
        // 关键字
        dynamic.set("keyword",keyword);
        // 启用状态
        String statusDB = dynamicObjects[0].getString("enable");
        // The new rule copies the position's current flag, so all of its rules stay enabled or
        // disabled together.
        dynamic.set("enable",statusDB);
        // issyspreset
        dynamic.set("issyspreset", '0');
        SaveServiceHelper.save(new DynamicObject[]{dynamic});
        // Published only after the save, and only when the copied flag is "1".
        if(HRStringUtils.equals(statusDB, "1")){
            PublishMsgUtil.positionRulePublishMsg(new DynamicObject[]{dynamic}, 2);
        }
        return BizResults.success();
    }

    /**
     * 关键字是否包含
     * @param newKeyword
     * @param oldKeyword
     * @return
     */
    public static BizResult checkKeywordInclude(String newKeyword,String oldKeyword) {
        // A null on either side is treated as a repeat, which blocks the caller from adding or
        // saving the rule.
        if (null == newKeyword || null == oldKeyword) {
            return BizResults.failed(KEYWORD_REPEAT_CODE, "keyword repeat");
        }
        // Keywords are compared as sets of "、"-separated tokens, with exact token matching through
        // isInclude.
        String [] newKeywords = newKeyword.split("、");
        String [] oldKeywords = oldKeyword.split("、");
        // 关键字一致
        if (HRStringUtils.equals(newKeyword,oldKeyword)) {
            return BizResults.failed(KEYWORD_REPEAT_CODE, "keyword repeat");
        }
        // 若集合A包含于集合B中，则返回false(表示包含在另一个规则中)
        if (newKeywords.length <= oldKeywords.length) {
            // Example: new "java、beijing" against old "java、beijing、shanghai" finds every token in
            // the old set, so KEYWORD_INCLUDE_CODE is returned with the old keyword as data.
            // Equal-length sets in another order, such as "b、a" against "a、b", also end here,
            // because the strings differ but every token is found.
            boolean include = true;
            for (int i = 0; i < newKeywords.length; i++) {
                if (!isInclude(newKeywords[i],oldKeywords)) {
                    include = false;
                    break;
                }
            }
            if (include) {
                BizResult bizResult = BizResults.failed(KEYWORD_INCLUDE_CODE, "keyword include");
                bizResult.setData(oldKeyword);
                return bizResult;
            }
        }
        // 若集合B包含于集合A中，则返回false(表示包含另一个规则)
        if (newKeywords.length > oldKeywords.length) {
            // Example: new "java、beijing" against old "java" returns KEYWORD_INCLUDED_CODE;
            // against old "python", neither check matches and the result is success.
            boolean included = true;
            for (int i = 0; i < oldKeywords.length; i++) {
                if (!isInclude(oldKeywords[i],newKeywords)) {
                    included = false;
                    break;
                }
            }
            if (included) {
                BizResult bizResult = BizResults.failed(KEYWORD_INCLUDED_CODE, "keyword included");
                bizResult.setData(oldKeyword);
                return bizResult;
            }
        }
        return BizResults.success();
    }

    /**
     * Linear scan for an exact token match; an empty array gives false.
     */
    private static boolean isInclude(String keyword, String[] keywords) {
        boolean include = false;
        for (int i = 0; i < keywords.length; i++) {
            if (HRStringUtils.equals(keywords[i],keyword)) {
                include = true;
                break;
            }
        }
        return include;
    }
}
