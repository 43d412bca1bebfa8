/*
 * Calls a subclass's execute step until it reports success or the attempt limit runs out, sleeping
 * intervalTime seconds between tries, and returns the EXECUTE_RESULT value of the last map
 * obtained.
 */
package kd.tsc.tsirm.business.domain.stdrsm.retry;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 标准简历重试抽象类
 */
public abstract class AbstractResumeRetry implements ResumeRetry {

    protected final Log logger = LogFactory.getLog(AbstractResumeRetry.class);
    //定义业务处理重试的次数，默认值是十次
    private Integer tryTimes = 10;
    //定义业务处理重试的时间间隔，默认是一秒
    private Integer intervalTime = 1;

    protected static final String IS_SUCCESS = "IS_SUCCESS";
    protected static final String EXECUTE_RESULT = "EXECUTE_RESULT";

    @Override
    public void setRetryTime(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    @Override
    public void setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public Object retryBiz(Object obj) throws InterruptedException {

        int tryNum = 1;
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        // Counting starts at 1, so tryTimes 10 means ten calls; zero or less makes no call at all
        // and null is returned from the empty map.
        while (tryNum <= tryTimes) {
            try {
                // A missing IS_SUCCESS flag fails on unboxing below and is counted as a failed try
                // by the catch.
                result = execute(obj);
                //是否执行成功
                if (!((Boolean) result.get(IS_SUCCESS))) {
                    TimeUnit.SECONDS.sleep(intervalTime);
                    tryNum++;
                    continue;
                }

                break;
            } catch (Exception e) {
                // A thrown try keeps the prior map, so if every try throws the caller gets null.
                tryNum++;
                TimeUnit.SECONDS.sleep(intervalTime);
            }
        }

        return result.get(EXECUTE_RESULT);
    }

    /**
     * 标准简历具体执行方法
     */
    protected abstract Map<String, Object> execute(Object obj);
}
