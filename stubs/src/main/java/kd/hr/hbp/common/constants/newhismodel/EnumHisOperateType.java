/* Stand-in for kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType of Kingdee HR platform: the kinds of history version change. */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {

    /** Save a new version of a history model without a time line (no effective dates). */
    NO_TIME_SAVE_VERSION("no_time_save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
