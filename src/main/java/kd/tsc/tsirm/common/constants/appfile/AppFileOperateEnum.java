package kd.tsc.tsirm.common.constants.appfile;

import kd.tsc.tsirm.common.enums.EnumText;

/**
 * 应聘档案的操作：按钮标识、操作编码、带交付人权限校验的操作编码、操作名称
 */
public enum AppFileOperateEnum {

    OPENFILLRESADD("baropenfillresadd", "openfillresadd", "openfillresadd",
            new EnumText("填写简历添加", "AppFileOperateEnum_0", "tsc-tsirm-common")),
    ANALYSISRESADD("baranalysisresadd", "analysisresadd", "analysisresadd",
            new EnumText("解析简历添加", "AppFileOperateEnum_1", "tsc-tsirm-common")),
    ADDTAG("baraddtag", "addtag", "addtag",
            new EnumText("打标签", "AppFileOperateEnum_2", "tsc-tsirm-common")),
    REMOVETAG("barremovetag", "removetag", "removetag",
            new EnumText("移除标签", "AppFileOperateEnum_3", "tsc-tsirm-common")),
    TRANSFERPOS("bartransferpos", "transferpos", "transferposright",
            new EnumText("调配职位", "AppFileOperateEnum_4", "tsc-tsirm-common")),
    SAVETALENT("barsavetalent", "savetalent", "savetalent",
            new EnumText("存入人才库", "AppFileOperateEnum_5", "tsc-tsirm-common")),
    SAVETALENT_1("barsavetalent1", "savetalent", "savetalent",
            new EnumText("存入人才库", "AppFileOperateEnum_6", "tsc-tsirm-common")),
    CHANGESTAGE("barchangestage", "changestagestatus", "changestageright",
            new EnumText("变更阶段", "AppFileOperateEnum_7", "tsc-tsirm-common")),
    ELIMINATE("bareliminate", "eliminate", "eliminateright",
            new EnumText("淘汰", "AppFileOperateEnum_8", "tsc-tsirm-common")),
    RECOVER("barrecover", "recover", "recover",
            new EnumText("恢复", "AppFileOperateEnum_9", "tsc-tsirm-common")),
    LOCK("barlock", "lock", "lockright",
            new EnumText("锁定", "AppFileOperateEnum_10", "tsc-tsirm-common")),
    UNLOCK("barunlock", "unlock", "unlockright",
            new EnumText("解锁", "AppFileOperateEnum_11", "tsc-tsirm-common")),
    FILTER("barfilter", "filter", "filter",
            new EnumText("推荐筛选", "AppFileOperateEnum_12", "tsc-tsirm-common")),
    ARRANGEANINTERVIEW("bararrangeaninterview", "arrangeaninterview", "arrangeaninterview",
            new EnumText("安排面试", "AppFileOperateEnum_13", "tsc-tsirm-common")),
    HIRERECOMEND("barhirerecomend", "hirerecomend", "hirerecomend",
            new EnumText("录用推荐", "AppFileOperateEnum_14", "tsc-tsirm-common")),
    HIREJOBRANK("barhirejobrank", "hirejobrank", "hirejobrank",
            new EnumText("职级审批", "AppFileOperateEnum_15", "tsc-tsirm-common")),
    HIRESALARY("barhiresalary", "hiresalary", "hiresalary",
            new EnumText("薪酬审批", "AppFileOperateEnum_16", "tsc-tsirm-common")),
    HIREAPPROVAL("barhireapproval", "hireapproval", "hireapproval",
            new EnumText("录用审批", "AppFileOperateEnum_17", "tsc-tsirm-common")),
    REGMARK("barregmark", "regmark", "regmark",
            new EnumText("登记笔试成绩", "AppFileOperateEnum_18", "tsc-tsirm-common")),
    EXAMINATION("barexamination", "examination", "examination",
            new EnumText("体检", "AppFileOperateEnum_19", "tsc-tsirm-common")),
    EXAMINATION_1("barexamination1", "examination", "examination",
            new EnumText("体检", "AppFileOperateEnum_20", "tsc-tsirm-common")),
    SENDMSG("barsendmsg", "sendmsg", "sendmsg",
            new EnumText("发送消息", "AppFileOperateEnum_21", "tsc-tsirm-common")),
    ARCHIVE("bararchive", "archive", "archiveright",
            new EnumText("确认变动", "AppFileOperateEnum_22", "tsc-tsirm-common")),
    PRINTFILE("barprintfile", "printfile", "printfile",
            new EnumText("打印简历", "AppFileOperateEnum_23", "tsc-tsirm-common"));

    private final String ctrlKey;

    private final String opKey;

    private final String opRightKey;

    private final EnumText opName;

    AppFileOperateEnum(String ctrlKey, String opKey, String opRightKey, EnumText opName) {
        this.ctrlKey = ctrlKey;
        this.opKey = opKey;
        this.opRightKey = opRightKey;
        this.opName = opName;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpRightKey() {
        return opRightKey;
    }

    public EnumText getOpName() {
        return opName;
    }
}
