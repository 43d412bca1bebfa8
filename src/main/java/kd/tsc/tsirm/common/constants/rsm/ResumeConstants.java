package kd.tsc.tsirm.common.constants.rsm;

import kd.bos.threads.ThreadPool;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;

/**
 * 简历常量
 */
public class ResumeConstants {

    /**
     * 新增简历后的异步处理线程池（与 AddResumeHandleService 共用一个）
     */
    public static final ThreadPool threadPool = AddResumeHandleService.THREAD_POOL;

    /**
     * 解析成功
     */
    public static final String RESULT_SUCCESS = RsmAnalysisConstants.RESULT_SUCCESS;

    /**
     * 解析成功但关键信息不全
     */
    public static final String RESULT_NOTFULL = RsmAnalysisConstants.RESULT_NOTFULL;

    private ResumeConstants() {
    }
}
