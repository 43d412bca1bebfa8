package kd.tsc.tsirm.common.enums.hire;

import kd.tsc.tsirm.common.enums.EnumText;

/**
 * 任职类型（录用审批 postpattern，人员任职 apositiontype）
 */
public enum PositiontypeEnum {

    STANDARD_POSITION("0", new EnumText("标准岗位", "PositiontypeEnum_0", "tsc-tsirm-common")),
    POSITION("1", new EnumText("岗位", "PositiontypeEnum_1", "tsc-tsirm-common")),
    JOB("2", new EnumText("职位", "PositiontypeEnum_2", "tsc-tsirm-common"));

    private final String code;

    private final EnumText name;

    PositiontypeEnum(String code, EnumText name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 按编码取名称
     *
     * @param code 任职类型编码
     * @return 名称，无匹配时为 null
     */
    public static String getNameByCode(String code) {
        for (PositiontypeEnum typeEnum : values()) {
            if (typeEnum.code.equals(code)) {
                return typeEnum.name.loadKDString();
            }
        }
        return null;
    }
}
