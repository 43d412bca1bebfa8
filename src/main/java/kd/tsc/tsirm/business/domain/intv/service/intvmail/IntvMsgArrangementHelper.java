/*
 * Builds the per-recipient message parameter maps for interview arrangement notices in three
 * cases: a new arrangement, a modified arrangement and a cancellation. Each entry point reads the
 * arrangement entity's first round entry and walks its groups. For each group it first writes
 * interviewlocation, interviewcandiname and interviewtime into a shared variable map. It then
 * builds one string map per interviewer, candidate, receptionist or copied address, filling it
 * from the user or candidate record, a generated arrangement table and that shared map, and
 * appends it to a list stored in the result under a CfgMsgRecvType base data id. The modify path
 * sends cancellations for removed interviewers straight away and tops up the mails for added
 * interviewers from the stored templates.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvupdate.ArgIntvUpdateResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.ArgIntvReceiverTypeEnum;
import kd.tsc.tsirm.common.enums.intv.InterviewMailType;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.message.MessageParamService;
import kd.tsc.tsrbd.common.constants.IntvCfgMsgTempfdConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * @description : 排面试邮件内容处理
 */
public class IntvMsgArrangementHelper {
    /**
     * Used in this file only to trace the copy map built for a cancellation.
     */
    private static final Log logger = LogFactory.getLog(IntvMsgArrangementHelper.class);

    /**
     * Appends maps to the lists already held in result. The arrangement is treated as new when
     * isProcessNew is true. Otherwise only interviewers named in modifyAddInterviewIds get a map.
     * variableInfoMap is written per group and then copied into every recipient map, so it must
     * not be shared with anything that expects its earlier values.
     */
    public static void generateArrangementMsgParam(DynamicObject dataEntity, Map<String, Object> variableInfoMap, List<DynamicObject> intvTaskList, List<DynamicObject> appfileTaskList, boolean isProcessNew, List<Long> modifyAddInterviewIds, InterviewNoticeModel interviewNoticeModel, Map<String, List<Map<String, String>>> result) {
        // 安排面试通知
        // 可以选择是否通知面试官/候选人/接待员
        long argIntvId = dataEntity.getLong("id");
        // When isProcessNew is false, this flag is not read: added interviewers are mailed whether
        // or not it is set.
        boolean noticeInterviewer = dataEntity.getBoolean("noticeinterviewer");
        String ccPersonEmail = dataEntity.getString("ccperson");
        // The caller must already have put a mutable list under each of the three receiver keys.
        // These lists are fetched, appended to and put back under the same key, so a missing key
        // cannot be filled here.
        List<Map<String, String>> noticeInterviewerList = result.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        boolean noticeCopiedPerson = dataEntity.getBoolean("noticecopiedperson");
        List<Map<String, String>> noticeCopiedPersonList = result.get(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        boolean noticeReceiver = dataEntity.getBoolean("noticereceptionist");
        List<Map<String, String>> noticeReceiverList = result.get(CfgMsgRecvType.RECEIVER.getBaseDataId());
        // Only the first round entry is read, so the entity needs at least one. Every group
        // handled below comes from that round.
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        // 面试方式
        long interviewmethodId = roundEntry.getLong("interviewmethod.id");
        String receptionist = dataEntity.getString("receptionist");

        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        // Each group overwrites interviewlocation, interviewcandiname and interviewtime in
        // variableInfoMap before its recipient maps are built. Each map therefore carries its own
        // group's values, and the map is left holding the last group's values.
        for (DynamicObject entry : groupEntry) {
            String vedioIntvAddress = "";
            String vedioAppfileAddress = "";
            // For method 1010 the location is assembled from the address record. When
            // addressdetail is null, nothing is written, and the interviewlocation left by an
            // earlier group or by the caller stays in the map.
            if (interviewmethodId == 1010L) {
                DynamicObject addressDetail = entry.getDynamicObject("addressdetail");
                if (!Objects.isNull(addressDetail)) {
                    String country = addressDetail.getString("country.name");
                    String city = addressDetail.getString("city.name");
                    String detailaddr = addressDetail.getString("detailaddr.name");
                    String room = entry.getString("interviewroom");
                    // handel turns null or empty parts into "", and the parts are joined with no
                    // separator. For example, country null, city "C", address "D" and room "R"
                    // give "CDR".
                    variableInfoMap.put("interviewlocation", handel(country) + handel(city) + handel(detailaddr) + handel(room));
                }
            } else if (interviewmethodId == 1040L) {
                vedioIntvAddress = entry.getString("intvervedioaddress");
                vedioAppfileAddress = entry.getString("candatevedioaddress");
            }
            Date intvDate = entry.getDate("intvdate");
            int startTime = entry.getInt("intvstarttime");
            int endTime = entry.getInt("intvendtime");
            // 面试官明细
            DynamicObjectCollection intvInterviewers = entry.getDynamicObjectCollection("intver");
            DynamicObjectCollection groupCandates = entry.getDynamicObjectCollection("groupcandate");
            // Candidate names are joined with commas. For example, candidates A and B give "A,B",
            // and a group with no candidates gives "".
            List<String> appfileNames = groupCandates.stream().map(candate -> candate.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toList());
            String appfileStringNames = String.join(",", appfileNames);
            variableInfoMap.put("interviewcandiname", appfileStringNames);
            variableInfoMap.put("interviewtime", IntvVariableInfoHelper.getInterviewFormatTime(intvDate, startTime, endTime));
            // 修改逻辑
            if (!isProcessNew) {
                // 如果是新增面试官
                // 需要给新增的面试官发邮件
                for (DynamicObject intvInterviewer : intvInterviewers) {
                    DynamicObject bosUserObj = intvInterviewer.getDynamicObject("fbasedataid");
                    DynamicObject bosUser = BosUserServiceHelper.getInstance().getUser(bosUserObj.getLong("id"));
                    // 如果是添加
                    if (modifyAddInterviewIds != null && modifyAddInterviewIds.contains(bosUser.getLong("id"))) {
                        Map<String, String> interviewMap = noticeInterviewByCfgMsg(dataEntity, variableInfoMap, intvTaskList, isProcessNew, argIntvId, bosUser, interviewNoticeModel);
                        // 视频面试时用面试官视频地址作为面试地点
                        if (StringUtils.isNoneBlank(new CharSequence[]{vedioIntvAddress})) {
                            // This is put after the builder returns, so it replaces any
                            // interviewlocation the builder copied from variableInfoMap.
                            interviewMap.put("interviewlocation", vedioIntvAddress);
                        }

                        // Only this branch tags the map with the arrangement template id. The
                        // new-arrangement branch below leaves that key unset.
                        interviewMap.put("cfgmsgtemplateid", String.valueOf(IntvCfgMsgTempfdConstants.ARRANGEMENT_TEMPLETE_ID));
                        noticeInterviewerList.add(interviewMap);
                    }
                }

                result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), noticeInterviewerList);
            } else {
                // 新建面试的面试官
                if (noticeInterviewer) {
                    // ccMap takes each interviewer's map through putAll. With several interviewers
                    // it ends up holding the last one's values for every shared key, and only
                    // interviewername is replaced with the full list.
                    Map<String, String> ccMap = Maps.newHashMapWithExpectedSize(16);
                    StringBuilder interviewNames = new StringBuilder();
                    for (DynamicObject intvInterviewer : intvInterviewers) {
                        DynamicObject bosUserObj = intvInterviewer.getDynamicObject("fbasedataid");
                        // 重新根据用户查一遍用户。
                        DynamicObject bosUser = BosUserServiceHelper.getInstance().getUser(bosUserObj.getLong("id"));
                        // Every interviewer's name gets a trailing comma. The cc step drops the
                        // last character, so "A,B," becomes "A,B".
                        interviewNames.append(bosUser.getString("name")).append(",");
                        Map<String, String> interviewMap = noticeInterviewByCfgMsg(dataEntity, variableInfoMap, intvTaskList, isProcessNew, argIntvId, bosUser, interviewNoticeModel);
                        if (StringUtils.isNoneBlank(new CharSequence[]{vedioIntvAddress})) {
                            interviewMap.put("interviewlocation", vedioIntvAddress);
                        }
                        // 只是第一行文字
                        InterviewEmailHelper.getInstance().generateFirstLineForArrange(interviewMap);
                        ccMap.putAll(interviewMap);
                        noticeInterviewerList.add(interviewMap);
                    }
                    // The copy map is built only when ccperson is non-empty. Trimming the trailing
                    // comma needs at least one interviewer in the group.
                    if (StringUtils.isNotEmpty(ccPersonEmail)) {
                        Map<String, String> ccPersonMap = Maps.newHashMapWithExpectedSize(16);
                        ccMap.put("interviewername", interviewNames.deleteCharAt(interviewNames.length() - 1).toString());
                        ccMap.put("ccFlag", "true");
                        generateCcPersonEmail(ccPersonEmail, ccMap, ccPersonMap);
                        noticeInterviewerList.add(ccPersonMap);
                    }
                    result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), noticeInterviewerList);
                }
                // This runs inside the group loop, so the receptionist gets one map per group,
                // each with the ARRANGE_INTERVIEW scene.
                if (StringUtils.isNoneBlank(new CharSequence[]{receptionist}) && noticeReceiver) {
                    Map<String, String> receptionistMap = noticeReceiverByCfgMsg(dataEntity, interviewNoticeModel, receptionist, CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId(), variableInfoMap);
                    noticeReceiverList.add(receptionistMap);
                    result.put(CfgMsgRecvType.RECEIVER.getBaseDataId(), noticeReceiverList);
                }

                // 新建面试环节抄送人选才需要这个。
                if (noticeCopiedPerson) {
                    for (DynamicObject groupCandate : groupCandates) {
                        Map<String, String> candateMap = noticeCopiePersonByCfgMsg(groupCandate, appfileTaskList, CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId(), variableInfoMap);
                        if (StringUtils.isNoneBlank(new CharSequence[]{vedioAppfileAddress})) {
                            candateMap.put("interviewvediolocation", vedioAppfileAddress);
                        }
                        noticeCopiedPersonList.add(candateMap);
                    }
                    result.put(CfgMsgRecvType.CANDIDATE.getBaseDataId(), noticeCopiedPersonList);
                }
            }
        }

    }

    /**
     * Fills result for an edited arrangement. updateDataEntityList holds one change record per
     * group: the interviewer ids added, deleted or unchanged, plus flags for time and address
     * changes. Interviewers who were neither added nor deleted are mailed only when the time or an
     * address changed. Removed interviewers get a cancellation that is sent from here. Added
     * interviewers get an arrangement-style map built from the stored interviewer templates.
     * Receptionist and candidates are mailed only for time or address changes.
     */
    public static void modifyArrangementMsgParam(DynamicObject dataEntity, List<DynamicObject> intvTaskList, List<DynamicObject> appfileTaskList, Map<String, Object> variableInfoMap, List<ArgIntvUpdateResultEntity> updateDataEntityList, Map<String, List<Map<String, String>>> result) {
        long argIntvId = dataEntity.getLong("id");
        boolean noticeInterviewer = dataEntity.getBoolean("noticeinterviewer");
        String ccPersonEmail = dataEntity.getString("ccperson");
        List<Map<String, String>> noticeInterviewerList = result.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        boolean noticeCopiedPerson = dataEntity.getBoolean("noticecopiedperson");
        List<Map<String, String>> noticeCopiedPersonList = result.get(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        boolean noticeReceiver = dataEntity.getBoolean("noticereceptionist");
        List<Map<String, String>> noticeReceiverList = result.get(CfgMsgRecvType.RECEIVER.getBaseDataId());
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        long interviewmethodId = roundEntry.getLong("interviewmethod.id");
        String receptionist = dataEntity.getString("receptionist");
        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        // 获取面试官。  如果时间进行改变  给除了删除的面试官外其他面试官发送邮件
        List<Long> addInterviewIds = Lists.newArrayListWithExpectedSize(10);
        // The id lists are merged across all groups, so the membership checks below cannot tell
        // which group an interviewer was added to or removed from.
        List<Long> noChangeInterviewIds = Lists.newArrayListWithExpectedSize(10);
        List<Long> delInterviewIds = Lists.newArrayListWithExpectedSize(10);
        for (ArgIntvUpdateResultEntity argIntvUpdateResultEntity : updateDataEntityList) {
            // 删除
            delInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdDelete());
            // 新增
            addInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdAdd());
            // 没有更改
            noChangeInterviewIds.addAll(argIntvUpdateResultEntity.getInterViewerIdNoChange());
        }
        for (DynamicObject entry : groupEntry) {
            long groupId = entry.getLong("id");
            // Precondition: updateDataEntityList must hold an entry whose group id matches every
            // group. Otherwise get() throws NoSuchElementException.
            ArgIntvUpdateResultEntity argIntvUpdateResultEntity = updateDataEntityList.stream().filter((updateDataEntity) -> {
                return updateDataEntity.getGroupId() == groupId;
            }).findFirst().get();
            boolean groupIntvTimeChange = argIntvUpdateResultEntity.isGroupIntvTimeChange();
            boolean groupAddressChange = argIntvUpdateResultEntity.isGroupAddressChange();
            boolean groupAppAddressChange = argIntvUpdateResultEntity.isGroupAppAddressChange();
            boolean groupInterviewerAddressChange = argIntvUpdateResultEntity.isGroupInterviewerAddressChange();
            String vedioIntvAddress = "";
            String vedioAppfileAddress = "";
            // 面对面和视频面试的取值不一样
            boolean addressChange = false;
            // addressChange starts from groupAddressChange only for method 1010 with a non-null
            // address. In every other case it starts false and can be raised only by the
            // per-recipient flags further down.
            if (interviewmethodId == 1010L) {
                DynamicObject addressDetail = entry.getDynamicObject("addressdetail");
                if (!Objects.isNull(addressDetail)) {
                    String country = addressDetail.getString("country.name");
                    String city = addressDetail.getString("city.name");
                    String detailaddr = addressDetail.getString("detailaddr.name");
                    String room = entry.getString("interviewroom");
                    variableInfoMap.put("interviewlocation", handel(country) + handel(city) + handel(detailaddr) + handel(room));
                    addressChange = groupAddressChange;
                }
            } else if (interviewmethodId == 1040L) {
                vedioIntvAddress = entry.getString("intvervedioaddress");
                vedioAppfileAddress = entry.getString("candatevedioaddress");
            }

            Date intvDate = entry.getDate("intvdate");
            int startTime = entry.getInt("intvstarttime");
            int endTime = entry.getInt("intvendtime");
            // 面试官明细
            DynamicObjectCollection intvInterviewers = entry.getDynamicObjectCollection("intver");
            DynamicObjectCollection groupCandates = entry.getDynamicObjectCollection("groupcandate");
            List<String> appfileNames = groupCandates.stream().map(candate -> candate.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toList());
            String appfileStringNames = String.join(",", appfileNames);
            variableInfoMap.put("interviewcandiname", appfileStringNames);
            variableInfoMap.put("interviewtime", IntvVariableInfoHelper.getInterviewFormatTime(intvDate, startTime, endTime));
            // 面试官有减少时，给删除的面试官发送取消通知
            if (!delInterviewIds.isEmpty() && entry == groupEntry.get(groupEntry.size() - 1)) {
                // The cancellation for removed interviewers is built and sent here, once, on the
                // last group (a reference comparison with the last entry). It never enters result.
                // In update mode, cancel keeps only interviewers whose ids are in delInterviewIds.
                Map<String, List<Map<String, Object>>> cancel = cancel(dataEntity, true, delInterviewIds);
                CfgMessageService.sendMessage(cancel);
                IntvDetailUtil.sendNotice(cancel);
            }
            // 排面试的时候，选的是啥面试官 就是通知啥面试官
            if (noticeInterviewer) {
                // addressChange is updated in place. When this block runs, the receptionist and
                // candidate checks below also see the interviewer address flag.
                addressChange = addressChange || groupInterviewerAddressChange;
                StringBuilder interviewNames = new StringBuilder();
                Map<String, String> ccMap = Maps.newHashMapWithExpectedSize(16);
                for (DynamicObject intvInterviewer : intvInterviewers) {
                    DynamicObject bosUser = intvInterviewer.getDynamicObject("fbasedataid");
                    // The name list covers every interviewer in the group, including those skipped
                    // below, so the copy lists the whole group.
                    interviewNames.append(bosUser.getString("name")).append(",");
                    long userId = bosUser.getLong("id");
                    // 新增，删除面试官不需要发送这个邮件
                    if (isModifyNeedMail(addInterviewIds, delInterviewIds, noChangeInterviewIds, userId, groupIntvTimeChange, addressChange)) {
                        continue;
                    }

                    // Returns an empty map for added or deleted users. generateFirstLineForUpdate
                    // runs before the emptiness check, so only non-empty maps reach ccMap and the
                    // list.
                    Map<String, String> interviewMap = noticeInterviewByCfgMsgWhenModify(dataEntity, intvTaskList, variableInfoMap, bosUser, argIntvId, updateDataEntityList, vedioIntvAddress, addInterviewIds, delInterviewIds);
                    InterviewEmailHelper.getInstance().generateFirstLineForUpdate(interviewMap);
                    if (!interviewMap.isEmpty()) {
                        ccMap.putAll(interviewMap);
                        noticeInterviewerList.add(interviewMap);
                    }
                }
                // The copy is built even when no interviewer was mailed in this group, which is
                // why an empty ccMap is filled from the first interviewer.
                if (StringUtils.isNotEmpty(ccPersonEmail)) {
                    Map<String, String> ccPersonMap = Maps.newHashMapWithExpectedSize(16);
                    // 如果没有修改，拿面试官名单的第一个面试官给填上。
                    if (ccMap.isEmpty()) {
                        // 总之需要一个面试官去填充这个全局变量。
                        DynamicObject intvInterviewer = intvInterviewers.get(0);
                        // The fallback uses noticeInterviewByCfgMsg with isProcessNew false and an
                        // ADD model. It needs at least one interviewer in the group.
                        DynamicObject bosUser = BosUserServiceHelper.getInstance().getUser(intvInterviewer.getDynamicObject("fbasedataid").getLong("id"));
                        InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.ADD);

                        Map<String, String> interviewMap = noticeInterviewByCfgMsg(dataEntity, variableInfoMap, intvTaskList, false, argIntvId, bosUser, interviewNoticeModel);
                        if(!interviewMap.isEmpty()){
                            ccMap.putAll(interviewMap);
                        }
                    }
                    // 把面试名单再更新一下
                    ccMap.put("interviewername", interviewNames.deleteCharAt(interviewNames.length() - 1).toString());
                    // ccFlag is set the same way on every copy map in this file.
                    // generateCcPersonEmail then swaps in the copy address.
                    ccMap.put("ccFlag", "true");
                    generateCcPersonEmail(ccPersonEmail, ccMap, ccPersonMap);
                    // 抄送面试官加进去
                    noticeInterviewerList.add(ccPersonMap);
                }
            }
            // 如果有新增面试官，需要发送邮件给这些新增的面试官
            if (!addInterviewIds.isEmpty() && noticeInterviewer && entry == groupEntry.get(groupEntry.size() - 1)) {
                // 读取面试官的消息模板内容
                QFilter qFilter = new QFilter("argintv","=",dataEntity.getLong("id"));
                // Selects this arrangement's stored template rows for the interviewer receiver
                // type from tsirm_argintvmtpl, reading content, email theme and channel.
                qFilter.and(new QFilter("receivertype", "=", ArgIntvReceiverTypeEnum.INTERVIEWER.getNumber()));
                List<DynamicObject> list = TsrbsHelper.selectByFilter("content_tag,emailtheme,channel",qFilter.toArray(),"tsirm_argintvmtpl");

                if(!CollectionUtils.isEmpty(list)){
                    list.forEach(dynamicObject ->{
                        long channel = dynamicObject.getLong("channel");
                        String content = dynamicObject.getString("content_tag");
                        String emailTheme = dynamicObject.getString("emailtheme");
                        // Stored template content is copied onto the entity. One channel id sets
                        // the mail flag, theme and mail text, and the other sets the SMS flag and
                        // SMS text. Both set noticeinterviewer true.
                        if("475773782250774528".equals(String.valueOf(channel))){
                            dataEntity.set("intvchkmailsend",true);
                            dataEntity.set("noticeinterviewer",true);
                            dataEntity.set("intetheme",emailTheme);
                            dataEntity.set("txtmailinterviewer_tag",content);
                        }
                        if("475773159430184960".equals(String.valueOf(channel))){
                            dataEntity.set("intvchksmssend",true);
                            dataEntity.set("noticeinterviewer",true);
                            dataEntity.set("sms_intv_richtext",content);
                        }
                    });
                }
                // The notice model is read from the entity, so it must be built after the fields
                // above are set to carry the stored content.
                InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.ADD);
                // 新增面试官的模板需要取修改阶段填好的数据。
                setAddNewInterviewerContent(dataEntity, variableInfoMap, intvTaskList, addInterviewIds, interviewNoticeModel, result);
            }
            // The receptionist gets one map per changed group, using the EDIT model. The overload
            // fixes the scene to CANCEL_INTERVIEW.
            if (StringUtils.isNoneBlank(new CharSequence[]{receptionist}) && noticeReceiver) {
                addressChange = addressChange || groupInterviewerAddressChange;
                if (groupIntvTimeChange || addressChange) {
                    InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT);
                    Map<String, String> receptionistMap = noticeReceiverByCfgMsg(dataEntity, interviewNoticeModel, variableInfoMap, receptionist);
                    noticeReceiverList.add(receptionistMap);
                }
            }
            // 目前抄送人选的逻辑为面试时间有修改或者地址有修改的话,全部候选人发一次邮件
            if (noticeCopiedPerson) {
                // For example, with the time unchanged and only the candidate address changed,
                // every candidate of this group gets a map.
                addressChange = addressChange || groupAppAddressChange;
                if (groupIntvTimeChange || addressChange) {
                    handleCandate(appfileTaskList, variableInfoMap, noticeCopiedPersonList, groupIntvTimeChange, vedioAppfileAddress, addressChange, groupCandates);
                }
            }

        }
        // The lists are put back once after the loop. They are the same objects fetched at the
        // start, now holding every group's maps.
        result.put(CfgMsgRecvType.CANDIDATE.getBaseDataId(), noticeCopiedPersonList);
        result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), noticeInterviewerList);
        result.put(CfgMsgRecvType.RECEIVER.getBaseDataId(), noticeReceiverList);
    }

    /**
     * Builds maps only for the interviewers in modifyAddInterviewIds, across every group. These
     * maps use the ARRANGE_INTERVIEW scene (isProcessNew is true) and carry the model's content so
     * the added interviewer gets the templates stored at modification. A null entity leaves result
     * untouched.
     */
    private static void setAddNewInterviewerContent(DynamicObject dataEntity, Map<String, Object> variableInfoMap,
                                                    List<DynamicObject> intvTaskList, List<Long> modifyAddInterviewIds,
                                                    InterviewNoticeModel interviewNoticeModel, Map<String, List<Map<String, String>>> result) {
        if (null == dataEntity) {
            return;
        }
        long argIntvId = dataEntity.getLong("id");
        boolean noticeInterviewer = dataEntity.getBoolean("noticeinterviewer");
        List<Map<String, String>> noticeInterviewerList = result.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        // Unlike the other group loops, this one reads no candidate video address, because only
        // interviewer maps are built here.
        long interviewmethodId = roundEntry.getLong("interviewmethod.id");
        for (DynamicObject entry : groupEntry) {
            String vedioIntvAddress = "";
            Date intvDate = entry.getDate("intvdate");
            int startTime = entry.getInt("intvstarttime");
            int endTime = entry.getInt("intvendtime");
            if (interviewmethodId == 1010L) {
                DynamicObject addressDetail = entry.getDynamicObject("addressdetail");
                if (!Objects.isNull(addressDetail)) {
                    String country = addressDetail.getString("country.name");
                    String city = addressDetail.getString("city.name");
                    String detailaddr = addressDetail.getString("detailaddr.name");
                    String room = entry.getString("interviewroom");
                    variableInfoMap.put("interviewlocation", handel(country) + handel(city) + handel(detailaddr) + handel(room));
                }
            } else if (interviewmethodId == 1040L) {
                vedioIntvAddress = entry.getString("intvervedioaddress");
            }
            // 面试官明细
            DynamicObjectCollection intvInterviewers = entry.getDynamicObjectCollection("intver");
            DynamicObjectCollection groupCandates = entry.getDynamicObjectCollection("groupcandate");
            List<String> appfileNames = groupCandates.stream().map(candate -> candate.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toList());
            String appfileStringNames = String.join(",", appfileNames);
            variableInfoMap.put("interviewcandiname", appfileStringNames);
            variableInfoMap.put("interviewtime", IntvVariableInfoHelper.getInterviewFormatTime(intvDate, startTime, endTime));

            // 排面试的时候，选的是啥面试官 就是通知啥面试官
            if (noticeInterviewer) {
                for (DynamicObject intvInterviewer : intvInterviewers) {
                    DynamicObject bosUserObj = intvInterviewer.getDynamicObject("fbasedataid");
                    DynamicObject bosUser = BosUserServiceHelper.getInstance().getUser(bosUserObj.getLong("id"));
                    // 如果是添加
                    if (modifyAddInterviewIds.contains(bosUser.getLong("id"))) {
                        Map<String, String> interviewMap = noticeInterviewByCfgMsg(dataEntity, variableInfoMap, intvTaskList, true, argIntvId, bosUser, interviewNoticeModel);
                        // 视频面试时用面试官视频地址作为面试地点
                        if (StringUtils.isNoneBlank(new CharSequence[]{vedioIntvAddress})) {
                            interviewMap.put("interviewlocation", vedioIntvAddress);
                        }
                        // 拿一下修改的标记。特殊标记一下
                        interviewMap.put("updateAdd", "1");
                        // The model's interviewer mail content, theme and SMS text travel with the
                        // map under the updateAdd keys, together with the marker value "1".
                        interviewMap.put("updateAddEmail", interviewNoticeModel.getInterviewerMailContent());
                        interviewMap.put("updateAddEmailTheme", interviewNoticeModel.getInterviewerMailTheme());
                        interviewMap.put("updateAddSmsContent", interviewNoticeModel.getInterviewerSmsContent());
                        noticeInterviewerList.add(interviewMap);
                    }
                }
                result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), noticeInterviewerList);
            }
        }

    }

    /**
     * && binds tighter than ||, so the result is added, or deleted, or (unchanged and no time
     * change and no address change). An id in none of the lists gives false and is mailed.
     */
    private static boolean isModifyNeedMail(List<Long> addInterviewIds, List<Long> delInterviewIds, List<Long> noChangeInterviewIds, Long userId, boolean groupIntvTimeChange, boolean addressChange) {
        // 新增，删除面试官不需要发送这个邮件
        return addInterviewIds.contains(userId) || delInterviewIds.contains(userId) || noChangeInterviewIds.contains(userId) && !groupIntvTimeChange && !addressChange;
    }

    /**
     * Builds one copied-person map per candidate of the group with the CANCEL_INTERVIEW scene. The
     * candidate video address goes under interviewvediolocation when non-blank. The flag check
     * repeats the caller's, so every candidate qualifies or none do.
     */
    private static void handleCandate(List<DynamicObject> appfileTaskList, Map<String, Object> variableInfoMap, List<Map<String, String>> noticeCopiedPersonList, boolean groupIntvTimeChange, String vedioAppfileAddress, boolean addressChange, DynamicObjectCollection groupCandates) {
        for (DynamicObject groupCandate : groupCandates) {
            // 先判断有没有变更
            if (addressChange || groupIntvTimeChange) {
                Map<String, String> copiedPersonMap = noticeCopiedPersonByCfgMsg(appfileTaskList, variableInfoMap, groupCandate);
                if (StringUtils.isNoneBlank(new CharSequence[]{vedioAppfileAddress})) {
                    copiedPersonMap.put("interviewvediolocation", vedioAppfileAddress);
                }
                noticeCopiedPersonList.add(copiedPersonMap);
            }
        }
    }

    /**
     * Copies an interviewer's map into the copy map for the copy address.
     */
    private static void generateCcPersonEmail(String ccPersonEmail, Map<String, String> interviewMap, Map<String, String> ccPersonMap) {
        ccPersonMap.putAll(interviewMap);
        String tableString = ccPersonMap.get("interviewarrangelist");
        if(StringUtils.isNotBlank(tableString)){
            ccPersonMap.put("interviewarrangelist",tableString);
        }

        // The reply and login keys get label text, replacing the URLs copied from the
        // interviewer's map. The copy therefore holds no task-specific links.
        ccPersonMap.put("intverviewanswer", ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business", new Object[0]));
        ccPersonMap.put("logintsivpurl", ResManager.loadKDString("登录人人面试官", "IntvMailHelper_55", "tsc-tsirm-business", new Object[0]));
        // Dropping phone and replacing email makes the copy addressed only to the copy address.
        ccPersonMap.remove("phone");
        ccPersonMap.put("email", ccPersonEmail);
    }

    /**
     * Cancellation variant of the copy map. The arrangement table is stripped of its removable and
     * evaluation elements, phone is dropped and email is set to the copy address.
     */
    private static void generateCancelCcPersonEmail(String ccPersonEmail, Map<String, Object> interviewMap, Map<String, Object> ccPersonMap) {
        ccPersonMap.putAll(interviewMap);
        String tableString = (String)ccPersonMap.get("interviewarrangelist");
        if(StringUtils.isNotBlank(tableString)){
             String tableC = removeEvalute(tableString);
             ccPersonMap.put("interviewarrangelist",tableC);
        }

        ccPersonMap.remove("phone");
        ccPersonMap.put("email", ccPersonEmail);
    }

    /**
     * Builds cancellation maps keyed by receiver type. In update mode (isCancelByUpdateInterview),
     * only interviewers whose ids are in delInterviewIds get a map, and the method returns early.
     * Otherwise every candidate and every interviewer gets one, plus a copy map and a receptionist
     * map, each with the UPDATE_INTERVIEW scene and a cancel template id. The result lists are
     * created here, so the caller need not provide any.
     */
    public static Map<String, List<Map<String, Object>>> cancel(DynamicObject dataEntity, boolean isCancelByUpdateInterview, List<Long> delInterviewIds) {
        Map<String, List<Map<String, Object>>> result = Maps.newHashMapWithExpectedSize(16);
        List<Map<String, Object>> noticeInterviewerList = Lists.newArrayListWithExpectedSize(10);
        String ccPersonEmail = dataEntity.getString("ccperson");
        List<Map<String, Object>> noticeCopiedPersonList = Lists.newArrayListWithExpectedSize(10);
        List<Map<String, Object>> noticeReceiverList = Lists.newArrayListWithExpectedSize(10);
        Map<String, Object> variableInfo = IntvVariableInfoHelper.getVariableInfo(dataEntity);
        DynamicObject roundEntry = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        String receptionist = dataEntity.getString("receptionist");

        Map<String, Object> appfileResultMap;
        if (isCancelByUpdateInterview) {
            // 如果是修改面试官，需要传消息，参数为删除的面试官的ID
            DynamicObject intvDataEntiry = ArgIntvHelper.getInstance().getIntvDataEntiry(dataEntity.getLong("id"));
            // Update mode reloads the arrangement by id through ArgIntvHelper. The table and
            // variables come from that reloaded entity, not from dataEntity.
            DynamicObject roundEntry1 = intvDataEntiry.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
            InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(intvDataEntiry, InterviewMailType.ADD);
            interviewNoticeModel.setFromCancel(true);
            String tableC = InterviewEmailHelper.generateTable(intvDataEntiry, interviewNoticeModel, null, new InterviewNoticeModel());
            Map<String, Object> variableInfoOfCancel = IntvVariableInfoHelper.getVariableInfo(intvDataEntiry);
            for (DynamicObject entry1 : roundEntry1.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                // The returned map is variableInfoOfCancel itself, so each group overwrites the
                // time, table and id of the previous one. The values are copied into each conMap
                // before the next group.
                Map<String, Object> interviewResultMap = cancelInterviewMailMap(variableInfoOfCancel, entry1.getDate("intvdate"), entry1.getInt("intvstarttime"), entry1.getInt("intvendtime"), tableC, CfgMsgRecvType.INTERVIEWER, IntvCfgMsgTempfdConstants.CANCEL_INTERVIEWER_ID);
                for (DynamicObject intver : entry1.getDynamicObjectCollection("intver")) {
                    Map<String, Object> conMap = Maps.newHashMapWithExpectedSize(4);
                    // conMap stays empty unless this interviewer's id is in delInterviewIds.
                    generateCancelMap(interviewResultMap, intver, conMap, delInterviewIds, isCancelByUpdateInterview);
                    InterviewEmailHelper.getInstance().generateForCancel(conMap);
                    // Only filled maps get businessId and the interviewertemplate flag. The
                    // INTERVIEWER key appears in result only when at least one removed interviewer
                    // was found.
                    if (!conMap.isEmpty()) {
                        conMap.put("businessId", dataEntity.getString("id"));
                        conMap.put("interviewertemplate", true);
                        InterviewEmailHelper.getInstance().generateForCancel(conMap);
                        noticeInterviewerList.add(conMap);
                        result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), noticeInterviewerList);
                    }
                }
            }
            // Update mode returns here, so it builds no candidate, receptionist or copy maps and
            // sets no custom parameters.
            return result;
        } else {
            for (DynamicObject entry : roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                // Candidate maps use the candidate cancel template and an empty table string.
                appfileResultMap = cancelInterviewMailMap(variableInfo, entry.getDate("intvdate"), entry.getInt("intvstarttime"), entry.getInt("intvendtime"), "", CfgMsgRecvType.CANDIDATE, IntvCfgMsgTempfdConstants.CANCEL_APPFILE_ID);
                for (DynamicObject appfile : entry.getDynamicObjectCollection("groupcandate")) {
                    Map<String, Object> conMap = Maps.newHashMapWithExpectedSize(4);
                    DynamicObject appfileObj = appfile.getDynamicObject("fbasedataid");
                    conMap.put("phone", appfileObj.getString("phone"));
                    conMap.put("email", appfileObj.getString("email"));
                    conMap.put("msgSceneType", CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId());
                    conMap.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
                    conMap.put("interviewcandiname", appfileObj.getString("name"));
                    // putIfAbsent keeps the candidate's own phone, email, scene and name over the
                    // shared values. The shared values are copied now, so later groups' overwrites
                    // do not reach maps already built.
                    appfileResultMap.forEach(conMap::putIfAbsent);
                    conMap.put("businessId", dataEntity.getString("id"));
                    noticeCopiedPersonList.add(conMap);
                }
            }
        }
        InterviewNoticeModel interviewNoticeModel = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.ADD);
        interviewNoticeModel.setFromCancel(true);
        // One table is built for the whole arrangement and shared by every interviewer map and the
        // receptionist map.
        String tableC = InterviewEmailHelper.generateTable(dataEntity, interviewNoticeModel, null, new InterviewNoticeModel());
        StringBuilder interviewNames = new StringBuilder();
        Map<String, Object> ccMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject entry : roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry")) {
            Map<String, Object> interviewResultMap = cancelInterviewMailMap(variableInfo, entry.getDate("intvdate"), entry.getInt("intvstarttime"), entry.getInt("intvendtime"), tableC, CfgMsgRecvType.INTERVIEWER, IntvCfgMsgTempfdConstants.CANCEL_INTERVIEWER_ID);
            for (DynamicObject intver : entry.getDynamicObjectCollection("intver")) {
                Map<String, Object> conMap = Maps.newHashMapWithExpectedSize(4);
                // Outside update mode every interviewer is filled, because generateCancelMap skips
                // its delInterviewIds check.
                generateCancelMap(interviewResultMap, intver, conMap, delInterviewIds, isCancelByUpdateInterview);
                DynamicObject bosUser = intver.getDynamicObject("fbasedataid");
                String interviewerName = bosUser.getString("name");
                interviewNames.append(interviewerName).append(",");
                if (!conMap.isEmpty()) {
                    conMap.put("interviewertemplate", true);
                    InterviewEmailHelper.getInstance().generateForCancel(conMap);
                    conMap.put("businessId", dataEntity.getString("id"));
                    InterviewEmailHelper.getInstance().generateForCancel(conMap);
                    // ccMap ends with the last interviewer's values. Only interviewername is later
                    // replaced with the full list.
                    ccMap.putAll(conMap);
                    noticeInterviewerList.add(conMap);
                }
            }
        }

        // The copy is added only when a copy address exists, at least one interviewer map was
        // built, and at least one name was collected.
        if (StringUtils.isNotEmpty(ccPersonEmail) && !noticeInterviewerList.isEmpty() && interviewNames.length() > 0) {
            Map<String, Object> ccPersonMap = Maps.newHashMapWithExpectedSize(16);
            ccMap.put("interviewername", interviewNames.deleteCharAt(interviewNames.length() - 1).toString());
            ccMap.put("ccFlag", "true");
            generateCancelCcPersonEmail(ccPersonEmail, ccMap, ccPersonMap);
            // The copy's id is queried directly for the UPDATE_INTERVIEW scene, the interviewer
            // receiver and the interviewer cancel template.
            ccPersonMap.put("id",CfgMsgTemplateHelper.queryCfgMsgTemplateIdByPushSceneAndReceiver(Long.valueOf(CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId()),Long.valueOf(CfgMsgRecvType.INTERVIEWER.getBaseDataId()),IntvCfgMsgTempfdConstants.CANCEL_INTERVIEWER_ID));
            InterviewEmailHelper.getInstance().generateForCancel(ccPersonMap);
            logger.info("cancel cc map :{}", ccPersonMap);
            noticeInterviewerList.add(ccPersonMap);
        }

        result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), noticeInterviewerList);
        if (StringUtils.isNoneEmpty(new CharSequence[]{receptionist})) {
            // The receptionist map is the variableInfo map itself, so its id, table and email are
            // overwritten here. The candidate and interviewer maps already hold copies and are
            // unaffected.
            Map<String, Object> receptionistResultMap = variableInfo;
            String templateId = CfgMsgTemplateHelper.queryCfgMsgTemplateIdByPushSceneAndReceiver(Long.valueOf(CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId()), Long.valueOf(CfgMsgRecvType.RECEIVER.getBaseDataId()), IntvCfgMsgTempfdConstants.CANCEL_RECEPTION_ID);
            receptionistResultMap.put("id", templateId);
            receptionistResultMap.put("interviewarrangelist", tableC);
            receptionistResultMap.put("email", receptionist);
            receptionistResultMap.put("msgSceneType", CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId());
            receptionistResultMap.put("msgReceiverType", CfgMsgRecvType.RECEIVER.getBaseDataId());
            receptionistResultMap.put("businessId", dataEntity.getString("id"));
            noticeReceiverList.add(receptionistResultMap);
            // Each list is passed separately, and each takes its template id from its first map's
            // id.
            cancelExtCustomParam(noticeReceiverList);
            result.put(CfgMsgRecvType.RECEIVER.getBaseDataId(), noticeReceiverList);
        }
        cancelExtCustomParam(noticeCopiedPersonList);
        cancelExtCustomParam(noticeInterviewerList);
        result.put(CfgMsgRecvType.CANDIDATE.getBaseDataId(), noticeCopiedPersonList);
        result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), noticeInterviewerList);
        return result;
    }

    /**
     * Registers the list of maps as custom message parameters under the template id found in its
     * first map's id. This is done only when that template can be found, with "4" passed as the
     * third argument. An empty list, or a template that cannot be found, leaves everything
     * unchanged.
     */
    private static void cancelExtCustomParam(List<Map<String, Object>>  mapList) {
        if(CollectionUtils.isEmpty(mapList)){
            return;
        }
        String msgTplId = (String) mapList.get(0).get("id");
        DynamicObject msgTplDy = CfgMsgTemplateHelper.findQuestionnaireById(msgTplId);
        if(null == msgTplDy){
            return;
        }
        CustomMessageParamBo customParamBo = new CustomMessageParamBo(Long.parseLong(msgTplId), mapList, "4");
        MessageParamService.getInstance().setCustomParam(customParamBo);
    }

    /**
     * Fills conMap for one interviewer unless this is an update cancel and the interviewer's id is
     * not in delInterviewIds. The phone is read from the record when it has that property, and
     * otherwise loaded through BosUserServiceHelper. putIfAbsent keeps these per-person values
     * over the shared ones.
     */
    private static void generateCancelMap(Map<String, Object> interviewResultMap, DynamicObject intver, Map<String, Object> conMap, List<Long> delInterviewIds, boolean isCancelByUpdateInterview) {
        DynamicObject bosUser = intver.getDynamicObject("fbasedataid");
        String interviewerName = bosUser.getString("name");
        String email = bosUser.getString("email");
        long userId = bosUser.getLong("id");
        String phone;
        if (bosUser.containsProperty("phone")) {
            phone = bosUser.getString("phone");
        } else {
            phone = BosUserServiceHelper.getInstance().getUser(userId).getString("phone");
        }
        if (!isCancelByUpdateInterview || delInterviewIds.contains(userId)) {
            conMap.put("phone", phone);
            conMap.put("email", email);
            conMap.put("msgSceneType", CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId());
            conMap.put("msgReceiverType", CfgMsgRecvType.INTERVIEWER.getBaseDataId());
            conMap.put("interviewername", interviewerName);
            conMap.put("interviewerId", bosUser.getLong("id"));
            interviewResultMap.forEach(conMap::putIfAbsent);
        }
    }

    /**
     * Writes the group's formatted time, the table and the cancel template id for the given
     * receiver into the caller's map, and returns that same map, not a copy. Each call therefore
     * replaces the previous call's values.
     */
    private static Map<String, Object> cancelInterviewMailMap(Map<String, Object> variableInfo, Date intvDate, int startTime, int endTime, String tableString, CfgMsgRecvType interviewer, Long cancelInterviewerId) {
        Map<String, Object> interviewResultMap = variableInfo;
        interviewResultMap.put("interviewtime", IntvVariableInfoHelper.getInterviewFormatTime(intvDate, startTime, endTime));
        interviewResultMap.put("interviewarrangelist", tableString);
        interviewResultMap.put("id", CfgMsgTemplateHelper.queryCfgMsgTemplateIdByPushSceneAndReceiver(Long.valueOf(CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId()), Long.valueOf(interviewer.getBaseDataId()), cancelInterviewerId));
        return interviewResultMap;
    }

    /**
     * Builds one interviewer's map: contact fields, a scene of ARRANGE_INTERVIEW when isProcessNew
     * is true and CANCEL_INTERVIEW otherwise, reply and login links from the interviewer's task, a
     * table limited to this interviewer, and then the caller's variables.
     */
    private static Map<String, String> noticeInterviewByCfgMsg(DynamicObject dataEntity, Map<String, Object> variableInfoMap, List<DynamicObject> intvTaskList, boolean isProcessNew, long argIntvId, DynamicObject bosUser, InterviewNoticeModel interviewNoticeModel) {
        String interviewerName = bosUser.getString("name");
        String email = bosUser.getString("email");
        String phone = bosUser.getString("phone");
        Map<String, String> interviewMap = Maps.newHashMapWithExpectedSize(16);
        interviewMap.put("phone", phone);
        interviewMap.put("email", email);
        interviewMap.put("msgSceneType", isProcessNew ? CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId() : CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId());
        interviewMap.put("msgReceiverType", CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        interviewMap.put("interviewername", interviewerName);
        // 根据面试任务找到该面试官的任务ID
        List<Long> interviewerId = intvTaskList.stream().filter((intv) -> {
            return intv.getDynamicObject("interviewer").getLong("id") == bosUser.getLong("id");
        }).map((intv) -> {
            return intv.getLong("id");
        }).collect(Collectors.toList());
        if (!interviewerId.isEmpty()) {
            String taskId = String.valueOf(interviewerId.get(0));
            String formDetailUrl = getInterviewReplyUrl(dataEntity, bosUser, taskId);
            interviewMap.put("intverviewanswer", formDetailUrl);
            interviewMap.put("logintsivpurl", IntvVariableInfoHelper.getFormParam(argIntvId, bosUser.getLong("id"), taskId, "tsirm_intvevlir"));
        }

        interviewMap.put("intverviewanswername", ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business", new Object[0]));
        interviewMap.put("logintsivpurlname", ResManager.loadKDString("登录人人面试官", "IntvMailHelper_55", "tsc-tsirm-business", new Object[0]));

        // The table is restricted to this interviewer's id and built with the task list.
        String tableString = InterviewEmailHelper.generateTable(dataEntity, interviewNoticeModel, null, new InterviewNoticeModel(), Lists.newArrayList(new Long[]{bosUser.getLong("id")}),intvTaskList);
        interviewMap.put("interviewarrangelist", tableString);
        // Variables are copied last. Any non-blank value, checked through String.valueOf, replaces
        // a key set above under the same name.
        variableInfoMap.entrySet().stream().filter((variable) ->{
                return StringUtils.isNoneBlank(new CharSequence[]{String.valueOf(variable.getValue())});
        } ).forEach((variable) -> {
            String s = interviewMap.put(variable.getKey(), String.valueOf(variable.getValue()));
        });
        return interviewMap;
    }

    /**
     * The receptionist map has only an email address, the given scene and the receiver type.
     * setEmailReceiver(true) changes the caller's model before the table is built through
     * IntvMailHelper. The table is then stripped of its removable and evaluation elements, and the
     * non-blank variables are copied last.
     */
    private static Map<String, String> noticeReceiverByCfgMsg(DynamicObject dataEntity, InterviewNoticeModel interviewNoticeModel, String receptionist, String msgSenceTypeParam, Map<String, Object> variableInfoMap) {
        Map<String, String> receptionistMap = Maps.newHashMapWithExpectedSize(16);
        receptionistMap.put("email", receptionist);
        receptionistMap.put("msgSceneType", msgSenceTypeParam);
        receptionistMap.put("msgReceiverType", CfgMsgRecvType.RECEIVER.getBaseDataId());
        interviewNoticeModel.setEmailReceiver(true);
        String tableString = IntvMailHelper.generateTable(dataEntity, interviewNoticeModel, null, new InterviewNoticeModel());
        String tableC = removeEvalute(tableString);
        receptionistMap.put("interviewarrangelist", tableC);
        variableInfoMap.entrySet().stream().filter((variable) -> {
            return StringUtils.isNoneBlank(new CharSequence[]{String.valueOf(variable.getValue())});
        }).forEach((variable) -> {
            String s = receptionistMap.put(variable.getKey(), String.valueOf(variable.getValue()));
        });
        return receptionistMap;
    }

    /**
     * Parses the HTML, removes every element with class remove_ele or to_evaluate, and returns the
     * whole serialised document. Jsoup wraps a fragment in html, head and body elements.
     */
    @NotNull
    private static String removeEvalute(String tableString) {
        Document resParse = Jsoup.parse(tableString);
        resParse.getElementsByClass("remove_ele").remove();
        resParse.getElementsByClass("to_evaluate").remove();
        String tableC = resParse.toString();
        return tableC;
    }

    /**
     * Builds one candidate's map. Its reply link comes from a matching application task, the given
     * scene is applied, and interviewlocation is blanked before the caller's non-blank variables
     * are copied on top.
     */
    private static Map<String, String> noticeCopiePersonByCfgMsg(DynamicObject groupCandate, List<DynamicObject> appfileTaskList, String msgSenceTypeParam, Map<String, Object> variableInfoMap) {
        Map<String, String> candateMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObject appfile = groupCandate.getDynamicObject("fbasedataid");
        String phone = appfile.getString("phone");
        String email = appfile.getString("email");
        String appfileName = appfile.getString("name");
        candateMap.put("phone", phone);
        candateMap.put("email", email);
        if(!appfileTaskList.isEmpty()) {
            // Takes the first task whose application id equals the candidate's id, and falls back
            // to the list's first task. For example, with tasks for applications 7 and 9,
            // candidate 9 uses the second task and candidate 5 uses the first.
            long taskId = appfileTaskList.stream().filter(task -> task.getLong("application.id") == appfile.getLong("id")).findFirst().orElse(appfileTaskList.get(0)).getLong("id");
            candateMap.put("intverviewanswer", IntvVariableInfoHelper.getReplyUrl(phone, String.valueOf(taskId)));
            candateMap.put("intverviewanswername", ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business", new Object[0]));
        }
        candateMap.put("interviewcandiname", appfileName);
        candateMap.put("msgSceneType", msgSenceTypeParam);
        candateMap.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
        // It stays blank only when variableInfoMap has no non-blank interviewlocation.
        candateMap.put("interviewlocation", "");
        variableInfoMap.entrySet().stream().filter((variable) -> {
            return StringUtils.isNoneBlank(new CharSequence[]{String.valueOf(variable.getValue())});
        }).forEach((variable) -> {
            String s = candateMap.put(variable.getKey(), String.valueOf(variable.getValue()));
        });
        return candateMap;
    }

    /**
     * Receptionist overload for the modify path, which fixes the scene to CANCEL_INTERVIEW.
     */
    private static Map<String, String> noticeReceiverByCfgMsg(DynamicObject dataEntity, InterviewNoticeModel interviewNoticeModel, Map<String, Object> variableInfoMap, String receptionist) {
        return noticeReceiverByCfgMsg(dataEntity, interviewNoticeModel, receptionist, CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId(), variableInfoMap);
    }

    /**
     * Builds an unchanged interviewer's modification map. Added or deleted users get an empty map.
     * The table marks the edits by comparing the EDIT model with the EDIT_UPDATE model, using the
     * group change records mapped by group id. A non-blank video address replaces
     * interviewlocation before the variables are copied last.
     */
    private static Map<String, String> noticeInterviewByCfgMsgWhenModify(DynamicObject dataEntity, List<DynamicObject> intvTaskList, Map<String, Object> variableInfoMap, DynamicObject bosUser, Long argIntvId, List<ArgIntvUpdateResultEntity> updateDataEntityList, String vedioIntvAddress, List<Long> addInterviewIds, List<Long> delInterviewIds) {
        Map<String, String> interviewMap = Maps.newHashMapWithExpectedSize(16);
        String interviewerName = bosUser.getString("name");
        String email = bosUser.getString("email");
        long userId = bosUser.getLong("id");
        String phone;
        // Without a phone property, the user is reloaded. The reloaded record is then used for the
        // task match and the reply URL.
        if (bosUser.containsProperty("phone")) {
            phone = bosUser.getString("phone");
        } else {
            bosUser = BosUserServiceHelper.getInstance().getUser(userId);
            phone = bosUser.getString("phone");
        }
        if (!addInterviewIds.contains(userId) && !delInterviewIds.contains(userId)) {
            interviewMap.put("phone", phone);
            interviewMap.put("email", email);
            interviewMap.put("msgSceneType", CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId());
            interviewMap.put("msgReceiverType", CfgMsgRecvType.INTERVIEWER.getBaseDataId());
            interviewMap.put("interviewername", interviewerName);
            DynamicObject finalBosUser = bosUser;
            List<Long> interviewerId = intvTaskList.stream().filter((intv) -> {
                return intv.getDynamicObject("interviewer").getLong("id") == finalBosUser.getLong("id");
            }).map((intv) -> {
                return intv.getLong("id");
            }).collect(Collectors.toList());
            if (!interviewerId.isEmpty()) {
                String taskId = String.valueOf(interviewerId.get(0));
                String formDetailUrl = getInterviewReplyUrl(dataEntity, bosUser, taskId);
                interviewMap.put("intverviewanswer", formDetailUrl);
                interviewMap.put("logintsivpurl", IntvVariableInfoHelper.getFormParam(argIntvId, userId, taskId, "tsirm_intvevlir"));
            }

            interviewMap.put("intverviewanswername", ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business", new Object[0]));
            interviewMap.put("logintsivpurlname", ResManager.loadKDString("登录人人面试官", "IntvMailHelper_55", "tsc-tsirm-business", new Object[0]));
            // Group change records are keyed by group id. When two records share an id, the later
            // one wins.
            Map<Long, ArgIntvUpdateResultEntity> groupUpdateMap = updateDataEntityList.stream().collect(Collectors.toMap(ArgIntvUpdateResultEntity::getGroupId, (updateDataEntity) -> {
                return updateDataEntity;
            }, (aKey, bValue) -> {
                return bValue;
            }, () -> {
                return Maps.newHashMapWithExpectedSize(16);
            }));
            // 获取修改前的初始模型，便于去除变更
            InterviewNoticeModel type = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT);
            // 获取修改的内容
            InterviewNoticeModel editType = IntvMailCommonHelper.getInterviewNoticeModel(dataEntity, InterviewMailType.EDIT_UPDATE);
            // 生成修改后的面试安排名单
            String tableString = InterviewEmailHelper.generateTable(dataEntity, type, groupUpdateMap, editType, Lists.newArrayList(new Long[]{bosUser.getLong("id")}),intvTaskList);
            // The table covers only this interviewer's rows and shows the changes between the two
            // models.
            interviewMap.put("interviewarrangelist", tableString);
            if (StringUtils.isNoneBlank(new CharSequence[]{vedioIntvAddress})) {
                interviewMap.put("interviewlocation", vedioIntvAddress);
            }

            variableInfoMap.entrySet().stream().filter((variable) -> {
                return StringUtils.isNoneBlank(new CharSequence[]{String.valueOf(variable.getValue())});
            }).forEach((variable) -> {
                String s = interviewMap.put(variable.getKey(), String.valueOf(variable.getValue()));
            });
            return interviewMap;
        } else {
            return Maps.newHashMapWithExpectedSize(16);
        }
    }

    /**
     * Builds the interviewer reply form URL for tsirm_interveranswer. The parameters are the
     * arrangement id, the encrypted interviewer id from EncryptionDecryptUtil and the given task
     * id.
     */
    public static String getInterviewReplyUrl(DynamicObject dataEntity, DynamicObject bosUser, String taskId) {
        Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
        param.put("argintvid", String.valueOf(dataEntity.getLong("id")));
        String md5Str = EncryptionDecryptUtil.getEncryptStr(bosUser.getLong("id"));
        param.put("interviewerIdSecretStr", md5Str);
        param.put("taskids", taskId);
        String formDetailUrl = IntvMailUtils.getFormDetailUrl("tsirm_interveranswer", param);
        return formDetailUrl;
    }

    /**
     * Candidate overload for the modify path, which fixes the scene to CANCEL_INTERVIEW.
     */
    private static Map<String, String> noticeCopiedPersonByCfgMsg(List<DynamicObject> appfileTaskList, Map<String, Object> variableInfoMap, DynamicObject groupCandate) {
        return noticeCopiePersonByCfgMsg(groupCandate, appfileTaskList, CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId(), variableInfoMap);
    }

    /**
     * Null or empty input becomes "", so address parts can be concatenated without printing
     * "null".
     */
    private static String handel(String str) {
        if (StringUtils.isNotEmpty(str)){
            return str;
        }
        return "";
    }
}
