package kd.tsc.tsirm.common.constants.intv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 面试通知邮件常量
 */
public class IntvMailConstants {

    /**
     * 通知模板的变量：变量键 -> 模板中的变量文本（如 {面试时间}），由 IntvMailHelper 按当前语言填入
     */
    public static final Map<String, String> VARIABLE_INFO_NAME = new ConcurrentHashMap<>(32);

    private IntvMailConstants() {
    }
}
