/*
 * Singleton service that routes incoming resumes to positions through their enabled rules, and
 * also deletes and lists rules and notifies the user. rsmAssignPositionAuto finds the positions
 * bound to the resume's source mailbox and loads their enabled rules split by issyspreset. It runs
 * rsmAssignRule on the preset set first and falls back to the others only if nothing matched. A
 * rule matches when each of its "、"-separated keywords appears in the delivery field its mode
 * selects. getRsmObjsByPositionId goes from a position to the unassigned resumes of its mailboxes,
 * and sendMessage sends the current user a notice.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

import org.apache.commons.lang3.ArrayUtils;

public class PositionRuleServiceHelper {
    private PositionRuleServiceHelper(){
    }
    /**
     * Created eagerly; the helper keeps only static service handles and no per-call state, so one
     * shared instance is enough.
     */
    private static PositionRuleServiceHelper positionRuleServiceHelper = new PositionRuleServiceHelper();

    public static PositionRuleServiceHelper getInstance() {
        return positionRuleServiceHelper;
    }
    private static HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("tsirm_positionrule");
    private static HRBaseServiceHelper rsmServiceHelper = new HRBaseServiceHelper("tsirm_rsm");
    private static HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("tsirm_positiontpl");

    /**
     * 根据简历规则id删除简历规则
     * @param positionRuleId
     */
    public void deleteById(Long positionRuleId){
        // A null id returns without touching the database.
        if (Objects.isNull(positionRuleId)){
            return;
        }
        ruleServiceHelper.deleteOne(positionRuleId);
    }

    /**
     * 根据职位id查询简历规则
     *
     * @param positionId
     * @return
     */
    public List<DynamicObject> selectPositionRuleByPositionId(Long positionId) {
        QFilter qFilter = new QFilter("positionid", "=", positionId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionrule");
        DynamicObject[] dynamicObjects = serviceHelper.query(qFilter.toArray());
        if (ArrayUtils.isEmpty(dynamicObjects)){
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // The array is non-empty here, so addAll reports a change and the filled list is returned.
        return Collections.addAll(list,dynamicObjects) ?list:Collections.emptyList();
    }

    /**
     * 匹配简历邮箱到职位管理，简历分配到职位
     *
     * @Param bo
     * @return
     */
    public List<Long> rsmAssignPositionAuto(AppResumeBo bo){

        //通过邮箱源id查出职位id
        List<Long> emailIds = new ArrayList<>(1);
        // The delivery's emailsource id is the only input used to pick candidate positions.
        Long emailSource = bo.getDelivery().getLong("emailsource");
        emailIds.add(emailSource);
        List<Long> positionIds = PositionManageServiceHelper.getPositionBoByMailId(emailIds);

        //查询优先匹配的规则
        DynamicObject[] rulePresetObjs = getRuleObjs(positionIds,"1");
        //查询其他规则
        DynamicObject[] ruleUnPresetObjs = getRuleObjs(positionIds,"0");

        DynamicObject delivery = bo.getDelivery();

        // Preset rules, which include the position-code rule added at creation, take precedence:
        // any match here is returned without trying the rest.
        List<Long> ids = rsmAssignRule(delivery,rulePresetObjs);
        if(!ids.isEmpty()){
            return ids;
        }
        // The fallback result is returned even when empty, meaning no position matched.
        ids = rsmAssignRule(delivery,ruleUnPresetObjs);

        return ids;
    }

    /**
     * Matches a delivery against the rules in array order and returns the matched position ids. A
     * mode "A" rule compares postposition and ends the loop at its first hit, returning what was
     * collected so far plus that position. Modes "B" and "C" compare emailtitle and attachname and
     * keep going, so one resume can match several positions. Other modes never match.
     */
    public List<Long> rsmAssignRule(DynamicObject deliveryObj, DynamicObject[] ruleObjs){
        //定义分配成功的个数,以防一对多的情况
        List<Long> ids = new ArrayList<>(ruleObjs.length);
        String emailTitle = deliveryObj.getString("emailtitle");
        String attachName = deliveryObj.getString("attachname");
        String postPosition = deliveryObj.getString("postposition");
        // Holds the position last matched by a "B" or "C" rule, so that a following rule of the
        // same position is skipped and the position is not added twice.
        Long tmpId = 0L;
        for(DynamicObject ruleObj:ruleObjs){
            //取出规则集
            String distriMode = ruleObj.getString("distrimode");
            String keywordStr = ruleObj.getString("keyword");
            Long positionId = ruleObj.getLong("positionid");

            //如果已经分配过则跳过
            if(tmpId.longValue() == positionId.longValue()){
                continue;
            }

            //规则集与简历邮箱匹配
            if("A".equals(distriMode) && assignKeywords(postPosition,keywordStr)){
                ids.add(positionId);
                break;
            }else if("B".equals(distriMode) && assignKeywords(emailTitle,keywordStr)){
                tmpId = positionId;
                ids.add(positionId);
            }else if("C".equals(distriMode) && assignKeywords(attachName,keywordStr)){
                tmpId = positionId;
                ids.add(positionId);
            }
        }

        return ids;
    }

    /**
     * 查询启用的简历分配规则
     *
     * @param positionIds
     * @param issyspreset
     * @return
     */
    public DynamicObject[] getRuleObjs(List<Long> positionIds,String issyspreset){
        //只查询启用的规则
        QFilter enable = new QFilter("enable","=","1");
        //查询优先匹配的规则
        QFilter distriMode = new QFilter("issyspreset","=",issyspreset);
        //只查询邮箱下职位的规则
        QFilter position = new QFilter("positionid","in",positionIds);

        // All three filters must hold: the rule is enabled, has the requested preset flag, and
        // belongs to one of the mailbox's positions.
        QFilter[] filters = {enable,distriMode,position};

        // rsmAssignRule reads distrimode, keyword and positionid from these rows.
        return ruleServiceHelper.loadDynamicObjectArray(filters);

    }

    /**
     * 根据职位查询其邮箱下未分配的简历
     *
     * @param positionId
     * @return
     */
    public DynamicObject[] getRsmObjsByPositionId(Long positionId){

        //1.根据职位找邮箱
        List<Long> positionIds = new ArrayList<>(1);
        positionIds.add(positionId);
        // Mailboxes come from the same lookup that setStatus uses. A missing map, or no entry for
        // this position, makes the method return null rather than an empty array, so callers have
        // to check for null.
        Map<Long, List<Long>> emailMaps = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionIds);
        if(emailMaps == null || emailMaps.get(positionId) == null){
            return null;
        }
        List<Long> emailIds = emailMaps.get(positionId);
        //2.根据邮箱找未分配简历
        QFilter emailId = new QFilter("delivery.emailsource.id","in",emailIds);
        // Only deliveries with assignstatus "0" from any of the position's mailboxes are loaded.
        QFilter assignStatus = new QFilter("delivery.assignstatus","=","0");
        QFilter[] filters = {emailId,assignStatus};

        return rsmServiceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * 简历分配关键字判断
     *
     * @param str
     * @param keywordStr
     * @return
     */
    public Boolean assignKeywords(String str,String keywordStr){
        // An empty keyword string or empty text never matches.
        if(StringUtils.isEmpty(keywordStr) || StringUtils.isEmpty(str)){
            return Boolean.FALSE;
        }

        // Each non-empty token must occur as a case-sensitive substring of the text. Example:
        // "Java、Beijing" matches the title "Java engineer - Beijing" but not "Java engineer";
        // empty tokens, as from "、、", are ignored.
        String[] keywords = keywordStr.split("、");
        for(String keyword:keywords){
            if(StringUtils.isNotEmpty(keyword) && !str.contains(keyword)){
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }


    /**
     * 发送消息
     * @param contentCn 消息内容
     */
    public void sendMessage(String contentCn) {
        // 总消息
        MessageInfo message = new MessageInfo();
        // 标题
        ILocaleString title = new LocaleString();
        title.setLocaleValue_en("");
        title.setLocaleValue_zh_CN("简历分配规则执行结果");
        title.setLocaleValue_zh_TW("");
        // 内容
        ILocaleString content = new LocaleString();
        content.setLocaleValue_en("");
        content.setLocaleValue_zh_CN(contentCn);
        content.setLocaleValue_zh_TW("");
        //接收者
        ArrayList<Long> receivers = new ArrayList<>();
        // The current request user is both receiver and sender, so the notice goes only to whoever
        // triggered the call; parseLong throws if the context user id is not numeric.
        receivers.add(Long.parseLong(RequestContext.get().getUserId()));
        // 消息标签
        ILocaleString tag = new LocaleString();
        tag.setLocaleValue("重要");

        //设置消息标题/内容/标签
        message.setMessageTitle(title);
        message.setMessageContent(content);
        message.setMessageTag(tag);

        //设置接收者
        message.setUserIds(receivers);

        // 设置发送人信息

        // 消息的发送者，以及通过什么系统发生的

        message.setSenderId(Long.parseLong(RequestContext.get().getUserId()));

        message.setSenderName("人才供应云");

        // Sent as a notice with notify type sysnotice, only to the listed receivers rather than
        // all users, and tagged with the rule entity number.
        message.setType("notice");

        //实体编码
        message.setEntityNumber("tsirm_positionrule");

        // 给消息通知设置的加急类型

        message.setNotifyType("sysnotice");

        // 是否给全部用户发送

        message.setToAll(false);

        Map<String, Object> param = new HashMap<>(16);

        Map<String,Object> systemNotice = new HashMap<>(16);
        // The systemNotice parameter with showType 2 goes to the message center along with the
        // message.
        systemNotice.put("showType",2);

        param.put("systemNotice",systemNotice);

        message.setParams(param);

        MessageCenterServiceHelper.sendMessage(message);

    }
}
