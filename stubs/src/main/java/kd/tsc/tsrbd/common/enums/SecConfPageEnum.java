/* Stand-in for kd.tsc.tsrbd.common.enums.SecConfPageEnum of tsrbd: the pages that have a security level setting, by form id. */
package kd.tsc.tsrbd.common.enums;

public enum SecConfPageEnum {

    TALENT_POOL("tsirm_talentpoolmgt", 1020L);

    private final String name;
    private final Long pkId;

    SecConfPageEnum(String name, Long pkId) {
        this.name = name;
        this.pkId = pkId;
    }

    /** The page's id, or null for a page without a setting. */
    public static Long getPkIdByName(String name) {
        for (SecConfPageEnum page : values()) {
            if (page.name.equals(name)) {
                return page.pkId;
            }
        }
        return null;
    }
}
