/*
 * Stand-in for kd.bos.threads.ThreadPools of Kingdee Cosmic platform: creates the pools (sizes are
 * not used: work runs at once on the caller's thread) and runs one-off work the same way.
 */
package kd.bos.threads;

public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name) {
        return new ThreadPool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, String appName) {
        return new ThreadPool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize, String appName) {
        return new ThreadPool(name);
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name);
    }

    public static void executeOnce(String name, Runnable work) {
        ThreadPool.run(name, work);
    }
}
