/*
 * Contract for retrying a business step: set the attempt count and the seconds between attempts,
 * then call retryBiz with the input.
 */
package kd.tsc.tsirm.business.domain.stdrsm.retry;

public interface ResumeRetry {

    /**
     * 设置执行重试次数
     * @param tryTimes
     */
    void setRetryTime(int tryTimes);

    /**
     * 设置执行失败，下次再次尝试开始执行的间隔时间
     * @param intervalTime
     */
    void setIntervalTime(Integer intervalTime);

    /**
     * 重试具体执行方法
     */
    Object retryBiz(Object biz) throws InterruptedException;
}
