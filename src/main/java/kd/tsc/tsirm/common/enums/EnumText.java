package kd.tsc.tsirm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文本：中文原文、资源id、系统类型，取用时按当前语言加载
 */
public class EnumText {

    private final String text;

    private final String resourceId;

    private final String systemType;

    public EnumText(String text, String resourceId, String systemType) {
        this.text = text;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    /**
     * 加载当前语言的文本
     *
     * @return 文本
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, systemType);
    }

    /**
     * 文本描述，同 loadKDString
     *
     * @return 文本
     */
    public String getDescription() {
        return loadKDString();
    }
}
