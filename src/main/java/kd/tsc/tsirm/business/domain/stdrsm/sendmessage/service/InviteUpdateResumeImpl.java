/*
 * Fills message variables for the invite-to-update-resume scene. The constructor sets the scene,
 * the candidate receiver type and the current operator's contact details. For each recipient,
 * setParam adds contact data, a masked email, an update link, a position name and a link valid
 * time.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.InviteUpdateService;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

public class InviteUpdateResumeImpl extends MessagePushScene {
    private static final long serialVersionUID = -2310291391422331824L;

    /**
     * Same operator values as the delivery scene, put after the parent constructor so they
     * override its entries with equal keys.
     */
    public InviteUpdateResumeImpl() {
        this.paramMap.put("msgSceneType", CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId());
        this.paramMap.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());

        Map<String, Object> userInfoMap = UserServiceHelper.get(ImmutableList.of(RequestContext.get().getCurrUserId())).get(0);
        Object operatorName = RequestContext.get().getUserName();
        Object operatorPhone = userInfoMap.get(ISendMessage.KEY_BOSUSER_PHONE);
        Object operatorEmail = userInfoMap.get(ISendMessage.KEY_BOSUSER_EMAIL);
        this.paramMap.put("operatorname",operatorName);
        this.paramMap.put("operatorphone",operatorPhone);
        this.paramMap.put("operatoremail",operatorEmail);
    }

    @Override
    public void setParam(Recipient recipient, Map<String,Object> paramMap) {
        paramMap.put(KEY_BOSUSER_PHONE,recipient.getPhone());
        paramMap.put(KEY_BOSUSER_EMAIL,recipient.getEmail());
        // candidateemail holds the value returned by TalentPoolDeseUtil.replaceEmailX, while the
        // email key keeps the address as given.
        paramMap.put("candidateemail", TalentPoolDeseUtil.replaceEmailX(recipient.getEmail()));
        paramMap.put("candidatename",recipient.getName());

        Long stdRsmId = recipient.getId();
        // Builds the update link for this standard resume id against the tsirm_srrsmupdatemain
        // page with no extra parameters; resumeurlname is the localized text shown for it.
        String rsmUpdateLink = InviteUpdateService.getRsmUpdateLink(stdRsmId, "stdrsm", "tsirm_srrsmupdatemain",
                Maps.newLinkedHashMapWithExpectedSize(0));
        paramMap.put("resumeurl", rsmUpdateLink);
        paramMap.put("resumeurlname",
                ResManager.loadKDString("更新简历", "InviteUpdateResumeImpl_0", "tsc-tsirm-business", new Object[0]));

        //查询标准人才库简历关联的简历，取其应聘档案的职位名称
        String positionName = "";
        DynamicObject[] rsmDys = ResumeBoHelper.getAppFileNotNullOfRsmByStdRsmIds(ImmutableList.of(stdRsmId));
        // The position name stays empty when no linked resume with an application file is found;
        // otherwise only the first result is used, and the name comes from that file's position.
        if (rsmDys != null && rsmDys.length > 0) {
            Long appfileId = rsmDys[0].getLong("appfile");
            DynamicObject appfile = RsmAppFileHelper.queryOneById(appfileId);
            positionName = appfile.getDynamicObject("position").getString("name");
        }
        paramMap.put("positionname", positionName);

        //有效期为当前时间加7天
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Date validTime = HRDateTimeUtils.addDay(nowTime,7L);
        String validTimeStr = HRDateTimeUtils.format(validTime);
        paramMap.put("resumevalidtime",validTimeStr);
    }

}
