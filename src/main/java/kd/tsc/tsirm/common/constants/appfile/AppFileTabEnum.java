package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案详情页的页签
 */
public enum AppFileTabEnum {
    ;

    private final String tabKey;

    AppFileTabEnum(String tabKey) {
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
