package kd.tsc.tsirm.common.format;

/**
 * 数字显示格式
 */
public class Numformat {

    private Numformat() {
    }

    /**
     * 超过上限的数字显示为“上限+”，如 9999+
     *
     * @param num 数字
     * @param max 上限
     */
    public static String excessNumShowAdd(int num, int max) {
        return num > max ? max + "+" : String.valueOf(num);
    }
}
