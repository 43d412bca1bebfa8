/*
 * Maps each resume entry page to a short key: the first constructor argument is the key, the
 * second is the page entity number. The static getValue does the reverse lookup, from page number
 * to key.
 */
package kd.tsc.tsirm.business.domain.talentpool.enums;

/**
 * @Description: 添加简历入口枚举
 */
public enum AddResumeEntryEnum {
    KEY_STD_RSM("stdrsm","tsirm_stdrsm"),//标准简历基本信息页
    KEY_STD_EDU("stdedu","tsirm_stdeduexp"),//标准简历教育经历页
    KEY_STD_WORK("stdwork","tsirm_stdworkexp"),//标准简历工作经历页
    KEY_STD_PRJ("stdprj","tsirm_stdprjexp");//标准简历项目经历页

    private final String value;
    private final String entryNumber;

    AddResumeEntryEnum(String value,String entryNumber) {
        this.value = value;
        this.entryNumber = entryNumber;
    }

    public String getValue() {
        return value;
    }

    public String getEntryNumber() {
        return entryNumber;
    }

    /**
     * Scans the constants in declaration order and returns the key of the first one whose entry
     * number equals the argument. For example, "tsirm_stdeduexp" gives "stdedu". An unknown or
     * null entry number matches nothing and returns null.
     */
    public static String getValue(String entryNumber){
        for (AddResumeEntryEnum entryEnum:AddResumeEntryEnum.values()) {
            if(entryEnum.getEntryNumber().equals(entryNumber)){
                return entryEnum.getValue();
            }
        }
        return null;
    }
}
