/*
 * Stand-in for kd.bos.threads.ThreadPool of Kingdee Cosmic platform: runs the submitted work at once on
 * the caller's thread, so a run is deterministic. As in a pool, a failure of the work is logged and
 * does not reach the caller.
 */
package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPool {

    private static final Log LOG = LogFactory.getLog(ThreadPool.class);

    private final String name;

    ThreadPool(String name) {
        this.name = name;
    }

    public void execute(Runnable work) {
        run(name, work);
    }

    static void run(String name, Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            LOG.error("thread pool " + name + ": work failed", e);
        }
    }
}
