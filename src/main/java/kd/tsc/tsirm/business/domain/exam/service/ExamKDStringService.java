/*
 * Supplies localized prompt and result messages for written exams, each loaded by ResManager from
 * the tsc-tsirm-business resource project, with the Chinese literal as the default text.
 */
package kd.tsc.tsirm.business.domain.exam.service;

import kd.bos.dataentity.resource.ResManager;

/**
 *  笔试KDString辅助类
 */
public class ExamKDStringService {

    public static String getPleaseInputMsg() {
        return ResManager.loadKDString("请输入", "ExamWrittenKDStringHelper_0", "tsc-tsirm-business");
    }

    public static String getEditSuccessMsg() {
        return ResManager.loadKDString("修改成功", "ExamWrittenKDStringHelper_1", "tsc-tsirm-business");
    }

    public static String getDeleteSuccessMsg() {
        return ResManager.loadKDString("删除成功", "ExamWrittenKDStringHelper_3", "tsc-tsirm-business");
    }

    public static String getDeleteFailMsg() {
        return ResManager.loadKDString("修改失败", "ExamWrittenKDStringHelper_4", "tsc-tsirm-business");
    }

    /**
     * Asks the user to confirm a deletion that cannot be undone.
     */
    public static String getDeleteConfirmMsg() {
        return ResManager.loadKDString("删除后将无法恢复，确定删除该数据？", "ExamWrittenKDStringHelper_5", "tsc-tsirm-business");
    }

    /**
     * Message for a save whose record does not exist or has been deleted.
     */
    public static String getDataNotFoundMsg() {
        return ResManager.loadKDString("保存失败,数据不存在或已删除", "ExamWrittenKDStringHelper_6", "tsc-tsirm-business");
    }

    public static String getSaveSuccessMsg() {
        return ResManager.loadKDString("保存成功", "ExamWrittenKDStringHelper_7", "tsc-tsirm-business");
    }

}
