package kd.tsc.tsirm.business.domain.stdrsm.runnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 多线程执行一批任务并收集结果
 *
 * @param <T> 任务结果
 */
public class MultiFutureThread<T> {

    private static final Log LOG = LogFactory.getLog(MultiFutureThread.class);

    /**
     * 线程数上限
     */
    private final int threadCount;

    private final List<Callable<T>> callables = new ArrayList<>();

    /**
     * @param threadCount   线程数上限
     * @param queueCapacity 等待队列容量；不起作用，执行时队列按任务数分配，全部任务一次提交
     */
    public MultiFutureThread(int threadCount, int queueCapacity) {
        this.threadCount = Math.max(1, threadCount);
    }

    /**
     * 加入一个待执行的任务
     */
    public MultiFutureThread<T> setCallable(Callable<T> callable) {
        callables.add(callable);
        return this;
    }

    /**
     * 执行已加入的任务，等待全部完成
     *
     * @return 各任务的结果，按加入顺序
     */
    public List<T> execute() {
        List<Callable<T>> tasks = new ArrayList<>(callables);
        callables.clear();
        List<T> results = new ArrayList<>(tasks.size());
        if (tasks.isEmpty()) {
            return results;
        }
        int poolSize = Math.min(threadCount, tasks.size());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(tasks.size()));
        try {
            List<Future<T>> futures = new ArrayList<>(tasks.size());
            for (Callable<T> task : tasks) {
                futures.add(executor.submit(task));
            }
            for (Future<T> future : futures) {
                results.add(future.get());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.error("MultiFutureThread interrupted", e);
            throw new KDException(e, new ErrorCode("", e.getMessage()));
        } catch (ExecutionException e) {
            LOG.error("MultiFutureThread task failed", e);
            throw new KDException(e.getCause(), new ErrorCode("", e.getCause().getMessage()));
        } finally {
            executor.shutdown();
        }
        return results;
    }
}
