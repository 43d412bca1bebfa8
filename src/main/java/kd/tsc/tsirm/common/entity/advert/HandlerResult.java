package kd.tsc.tsirm.common.entity.advert;

/**
 * 职位下广告按发布状态的计数
 */
public class HandlerResult {

    /**
     * 发布失败
     */
    private int errorCount;

    /**
     * 发布成功
     */
    private int successCount;

    /**
     * 已停用
     */
    private int stopCount;

    /**
     * 按一条广告的发布状态计数：S 发布成功，E 发布失败，D 已停用
     *
     * @param advStatus 广告发布状态
     */
    public void setAdvStatus(String advStatus) {
        if ("S".equals(advStatus)) {
            successCount++;
        } else if ("E".equals(advStatus)) {
            errorCount++;
        } else if ("D".equals(advStatus)) {
            stopCount++;
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getStopCount() {
        return stopCount;
    }
}
