/*
 * Keeps one lazily created instance per TssrmService class in a Guava cache keyed by class name.
 * The cache holds at most 16 entries and drops each one 30 minutes after it is stored. Values are
 * held weakly, so unreferenced instances can be collected and are recreated on the next get.
 */
package kd.tsc.tsirm.business.domain.intv.service.home;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class TssrmServiceCache {
    private TssrmServiceCache() {
        // 私有构造器
    }

    private final static int MAX_SIZE = 16;//最大cache存储对象个数
    private final static int EXPIRE_AFTER_WRITE_TIME = 30;//写入后有效时长(分钟)
    private final static String EXCEPTION_CODE = "99999";// 异常编码

    private final static String EXCEPTION_MSG = "TssrmServiceCache.get";// 异常信息

    //缓存初始化
    private static Cache<String, TssrmService> cache = CacheBuilder.newBuilder()
            .maximumSize(MAX_SIZE)
            .expireAfterWrite(EXPIRE_AFTER_WRITE_TIME, TimeUnit.MINUTES)
            .weakValues()
            .build();

    /**
     * On a miss, this creates the instance through the class's no-argument constructor and casts
     * it to TssrmService. Checked creation failures arrive as ExecutionException and are rethrown
     * as KDException with code 99999.
     */
    public static TssrmService get(Class clazz) {
        try {
            return cache.get(clazz.getName(), () -> (TssrmService) clazz.newInstance());
        } catch (ExecutionException e) {
            throw new KDException(new ErrorCode(EXCEPTION_CODE, EXCEPTION_MSG + e));
        }
    }

}
