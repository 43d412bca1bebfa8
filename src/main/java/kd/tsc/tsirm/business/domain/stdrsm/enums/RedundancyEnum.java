/*
 * Lists the standard-resume entry entities that redundant-field handling covers. getName returns
 * each entity key, and RedundancyFactory uses that key to look up a handler.
 */
package kd.tsc.tsirm.business.domain.stdrsm.enums;

/**
 * 多余分录枚举
 */
public enum RedundancyEnum {

        /**
         * 教育经历分录
         */
        STD_RSM_EDU("tsirm_stdeduexp"),

        /**
         * 工作经历分录
         */
        STD_RSM_WORK("tsirm_stdworkexp"),

        /**
         * 项目经历分录
         */
        STD_RSM_PRJ("tsirm_stdprjexp"),

        /**
         * 语言能力分录
         */
        STD_RSM_LANG_ABL("tsirm_stdlangabl"),

        ;

    private final String name;

    /**
     * The value passed here is the entry entity key that getName hands back.
     */
    RedundancyEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
