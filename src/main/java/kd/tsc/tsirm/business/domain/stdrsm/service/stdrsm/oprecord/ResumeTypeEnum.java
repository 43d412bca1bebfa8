/*
 * Maps each resume source type to the operation definition for its record. Email and invite
 * resumes share ACTIVE_DELIVER; referee and interpolate resumes share RECOMMEND; form, analysis
 * and upload share HANDLER_SAVE. The three update types each map to their own definition.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

import kd.tsc.tsrbs.common.enums.OpDefEnum;

public enum ResumeTypeEnum {
    EMAIL(OpDefEnum.ACTIVE_DELIVER),         // 邮件简历
    INVITE(OpDefEnum.ACTIVE_DELIVER),        // 邀请简历
    REFEREE(OpDefEnum.RECOMMEND),             // 内推简历
    INTERPOLATE(OpDefEnum.RECOMMEND),         // 插值简历
    FROM(OpDefEnum.HANDLER_SAVE),            // 表单填充
    ANALYSIS(OpDefEnum.HANDLER_SAVE),        // 智能解析
    UPLOAD(OpDefEnum.HANDLER_SAVE),          // 自主上传
    INVITE_UPDATE(OpDefEnum.INTVI_UPDATE_RSM),  //邀约更新简历
    STD_RSM_UPDATE(OpDefEnum.STD_RSM_UPDATE),  //标准简历更新
    APP_FILE_UPDATE(OpDefEnum.APP_FILE_UPDATE)  //应聘信息更新
    ;

    private final OpDefEnum opDefEnum;

    ResumeTypeEnum(OpDefEnum opDefEnum) {
        this.opDefEnum = opDefEnum;
    }

    public OpDefEnum getOpDefEnum() {
        return opDefEnum;
    }

}
