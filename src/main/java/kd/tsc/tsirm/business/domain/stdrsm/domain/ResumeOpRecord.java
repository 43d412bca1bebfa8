/*
 * Collects what an operation record on a resume needs: the resume object, the applied position,
 * the operation type, the operator name and the channel source. The constructor works all of these
 * out once from the application resume object, and Lombok's getter annotation exposes them
 * read-only.
 */
package kd.tsc.tsirm.business.domain.stdrsm.domain;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import lombok.Getter;

@Getter
public class ResumeOpRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 简历对象
     */
    private final DynamicObject resume;
    /**
     * 申请职位
     */
    private String position;

    /**
     * 操作类型
     */
    private final ResumeTypeEnum typeEnum;

    /**
     * 操作人
     */
    private final String operate;

    /**
     * 渠道来源
     */
    private String channelType;

    public ResumeOpRecord(DynamicObject resume, AppResumeBo appResumeBo, ResumeTypeEnum typeEnum) {

        this.resume = resume;
        this.typeEnum = typeEnum;

        // The position is "number-name". For example, a position with number "P01" and name
        // "Engineer" gives "P01-Engineer". With no position the field stays null.
        if (Objects.nonNull(appResumeBo.getPosition())) {
            this.position = appResumeBo.getPosition().getString("number") + "-" + appResumeBo.getPosition().getString("name");
        }

        if (Objects.nonNull(appResumeBo.getDelivery())) {
            // 渠道来源
            Object resAccQmThd = appResumeBo.getDelivery().get("resacqmthd");
            if (Objects.nonNull(resAccQmThd)) {
                HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("hbss_resacqmthd");
                DynamicObject dy;
                // The delivery's acquisition method may already be a loaded object or only its
                // key. A key is loaded from "hbss_resacqmthd" through the cached helper before its
                // name is read.
                if (resAccQmThd instanceof DynamicObject) {
                    dy = (DynamicObject) resAccQmThd;
                } else {
                    dy = helper.loadSingle(resAccQmThd);
                }
                channelType = dy.getString("name");
            }
        }

        // 操作人
        if (ResumeTypeEnum.INVITE == typeEnum || ResumeTypeEnum.INVITE_UPDATE == typeEnum) {
            // For invitation and invitation-update types, the operator recorded is the resume's
            // own full name. Every other type uses the current request user's name.
            this.operate = resume.getString("fullname");
        } else {
            this.operate = RequestContext.get().getUserName();
        }
    }
}
