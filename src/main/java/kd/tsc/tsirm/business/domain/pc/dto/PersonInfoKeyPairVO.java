package kd.tsc.tsirm.business.domain.pc.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 人员信息字段映射：来源页面字段 -> 目标页面字段
 */
public class PersonInfoKeyPairVO {

    /**
     * 来源页面
     */
    private String pageFrom;

    /**
     * 目标页面
     */
    private String pageTo;

    /**
     * 来源字段 -> 目标字段，按加入顺序
     */
    private final Map<String, String> keyPairMap = new LinkedHashMap<>();

    public String getPageFrom() {
        return pageFrom;
    }

    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    public String getPageTo() {
        return pageTo;
    }

    public void setPageTo(String pageTo) {
        this.pageTo = pageTo;
    }

    /**
     * @param keyFrom 来源字段
     * @param keyTo   目标字段
     */
    public void setKeyPair(String keyFrom, String keyTo) {
        keyPairMap.put(keyFrom, keyTo);
    }

    public Map<String, String> getKeyPairMap() {
        return keyPairMap;
    }
}
