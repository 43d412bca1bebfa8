/* Stand-in for kd.tsc.tsrbs.common.utils.Num2ChUtils of tsrbs: writes a whole number in Chinese numerals (12 -> 十二, 105 -> 一百零五). */
package kd.tsc.tsrbs.common.utils;

public final class Num2ChUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    private Num2ChUtils() {
    }

    public static String toCH(int num) {
        if (num < 0) {
            return "负" + toCH(-num);
        }
        if (num == 0) {
            return DIGITS[0];
        }
        String text = big(num);
        // 10-19 read "十x" rather than "一十x"
        return text.startsWith("一十") ? text.substring(1) : text;
    }

    private static String big(int num) {
        if (num >= 100000000) {
            return join(big(num / 100000000) + "亿", num % 100000000, 10000000);
        }
        if (num >= 10000) {
            return join(below10000(num / 10000) + "万", num % 10000, 1000);
        }
        return below10000(num);
    }

    /** head followed by the rest, with 零 when the rest does not fill its highest place. */
    private static String join(String head, int rest, int highestPlace) {
        if (rest == 0) {
            return head;
        }
        return head + (rest < highestPlace ? DIGITS[0] : "") + big(rest);
    }

    private static String below10000(int num) {
        StringBuilder out = new StringBuilder();
        boolean zero = false;
        for (int pos = 3; pos >= 0; pos--) {
            int d = num / (int) Math.pow(10, pos) % 10;
            if (d == 0) {
                zero = out.length() > 0;
            } else {
                if (zero) {
                    out.append(DIGITS[0]);
                    zero = false;
                }
                out.append(DIGITS[d]).append(UNITS[pos]);
            }
        }
        return out.toString();
    }
}
