package kd.tsc.tsirm.common.util.talentpool;

/**
 * 人才库数据脱敏
 */
public class TalentPoolDeseUtil {

    /**
     * 涉密人才库替代显示的名称
     */
    private static final String FIXED_NAME = "******";

    private static final char MASK = '*';

    private TalentPoolDeseUtil() {
    }

    /**
     * @return 涉密人才库替代显示的名称
     */
    public static String replaceFixedName() {
        return FIXED_NAME;
    }

    /**
     * 字符串脱敏：保留首尾字符，中间以 * 代替；两个字符时保留首字符
     */
    public static String replaceStr(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        int length = str.length();
        if (length == 1) {
            return String.valueOf(MASK);
        }
        StringBuilder masked = new StringBuilder(length).append(str.charAt(0));
        for (int i = 1; i < length - 1; i++) {
            masked.append(MASK);
        }
        masked.append(length == 2 ? MASK : str.charAt(length - 1));
        return masked.toString();
    }

    /**
     * 邮箱脱敏：“@”前的部分脱敏，域名保留
     */
    public static String replaceEmailX(String email) {
        if (email == null || email.isEmpty()) {
            return email;
        }
        int at = email.indexOf('@');
        if (at < 0) {
            return replaceStr(email);
        }
        return replaceStr(email.substring(0, at)) + email.substring(at);
    }
}
