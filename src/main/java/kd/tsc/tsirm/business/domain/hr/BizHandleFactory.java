/*
 * Maps a service code to one shared IBizHandleService instance, built once when the class loads;
 * only the code "HtmRegService" is registered.
 */
package kd.tsc.tsirm.business.domain.hr;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tsirm.business.domain.hr.impl.HtmHandleServiceImpl;

public class BizHandleFactory {
    /**
     * 对象缓存
     **/
    private static Map<String, IBizHandleService> serviceMap = Maps.newHashMapWithExpectedSize(3);

    static {
        // 添加htm服务
        serviceMap.put("HtmRegService", new HtmHandleServiceImpl());
    }

    /**
     * 获取bizSevice
     *
     * @param serviceNumber 服务编码
     */
    public static IBizHandleService getBizService(String serviceNumber) {
        // Returns null for any unregistered code, including null.
        return serviceMap.get(serviceNumber);
    }

}
