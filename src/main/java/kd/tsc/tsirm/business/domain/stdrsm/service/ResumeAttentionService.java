/*
 * Creates attention records that mark resumes as followed by the current user. addAttention
 * reserves all record ids in one batch up front, then fills one empty object per resume id, in
 * list order. Each object records the current user as creator and modifier.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class ResumeAttentionService {

    /**
     * 批量新增用户关注简历的记录
     * @param resumeIds 简历id集合
     * @param resumeType 简历类型
     * @return 新增的动态对象
     */
    public static DynamicObject[] addAttention(List<Long> resumeIds, String resumeType) {
        int totalCount = resumeIds.size();
        List<DynamicObject> attentionDtList = new ArrayList<>(totalCount);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_attention");
        // 批量生成id
        long[] attentionIds = ORM.create().genLongIds(serviceHelper.getEntityName(), totalCount);
        int attentionIdIndex = 0;
        for (Long resumeId : resumeIds) {
            // 获取空动态对象
            DynamicObject attentionDt = serviceHelper.generateEmptyDynamicObject();
            // 获取当前时间
            Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            // nowTime is read on each pass of the loop, so records in one batch may carry slightly
            // different create and modify times.
            attentionDt.set("id", attentionIds[attentionIdIndex]);
            attentionDt.set("creator", TSCRequestContext.getUserId());
            attentionDt.set("createtime", nowTime);
            attentionDt.set("modifier", TSCRequestContext.getUserId());
            attentionDt.set("modifytime", nowTime);
            attentionDt.set("attresume", resumeId);
            attentionDt.set("attresumetype", resumeType);
            attentionDtList.add(attentionDt);
            attentionIdIndex++;
        }
        // The objects are only built here, and this method does not save them.
        return attentionDtList.toArray(new DynamicObject[attentionDtList.size()]);
    }
}
