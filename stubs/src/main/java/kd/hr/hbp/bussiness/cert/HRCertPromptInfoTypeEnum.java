/* Stand-in for kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum of Kingdee HR platform: the licence server's answer types. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {

    /** The licence refuses: no (more) licences for the group. */
    FORBIDDEN("forbidden");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
