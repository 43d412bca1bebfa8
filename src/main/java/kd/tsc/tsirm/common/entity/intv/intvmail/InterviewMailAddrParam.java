package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * 面试地址的邮件模板参数
 */
public class InterviewMailAddrParam {

    /**
     * 面试组上视频面试地址的字段
     */
    private final String videoKey;

    /**
     * 地址模板，参数：面试地址
     */
    private final String template1;

    /**
     * 地址变更模板，参数：新面试地址、原面试地址
     */
    private final String template2;

    public InterviewMailAddrParam(String videoKey, String template1, String template2) {
        this.videoKey = videoKey;
        this.template1 = template1;
        this.template2 = template2;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getTemplate1() {
        return template1;
    }

    public String getTemplate2() {
        return template2;
    }
}
