/*
 * Locks candidate records on a background thread before a flow step. A call with directLock set
 * always locks. Otherwise only the operation keys in lockSet, filled once by the static block,
 * lead to AppFileFlowLockHelper.lockAppFiles. The caller only queues the work, so the lock may not
 * be held yet when lockAppFiles returns.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * @desc : 操作候选人数据 锁处理管理
 */
public class AppFileFlowLockControlHelper {
    private  static final Log LOG= LogFactory.getLog( AppFileFlowLockControlHelper.class);


    private AppFileFlowLockControlHelper() {
        // Throws if invoked, for example through reflection, because only the static members are
        // meant to be used.
        throw new IllegalStateException("Utility class");
    }

    // 非直接触发的时候，存在配置的才加锁
    private static Set<String> lockSet = Sets.newHashSet();
    /**
     * A shared pool for the "tsirm" module runs every lock task, so lock requests from all callers
     * compete for the same threads.
     */
    private static ThreadPool lockThreadPool = ThreadPools.newCachedThreadPool("appFileLock!@##$#", 3, 30, "tsirm");

    static{
        // These six operations are the only ones locked when directLock is false.
        lockSet.add(AppFileOperateEnum.FILTER.getOpKey());
        lockSet.add(AppFileOperateEnum.ARRANGEANINTERVIEW.getOpKey());
        lockSet.add(AppFileOperateEnum.HIRERECOMEND.getOpKey());
        lockSet.add(AppFileOperateEnum.HIREJOBRANK.getOpKey());
        lockSet.add(AppFileOperateEnum.HIRESALARY.getOpKey());
        lockSet.add(AppFileOperateEnum.HIREAPPROVAL.getOpKey());
    }
    /**
     * 流程处理前异步尝试进行加锁
     */
    public static void lockAppFiles(List<Long> appFileIdList,Long lockerId,AppFileOperateEnum appFileOperateEnum,boolean directLock){
        // Logged on the calling thread before the task is queued, so this entry appears even if
        // the lock decision comes later.
        LOG.info("AppFileFlowLockControlHelper.lockAppFiles:{},{},{},{}",appFileIdList,lockerId, appFileOperateEnum.getOpKey(),directLock);
        lockThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // directLock bypasses the lockSet check; the decision itself runs on the pool
                // thread.
                if(directLock|| isConfig(appFileOperateEnum.getOpKey())){
                    LOG.info("this appFileOperateEnum need lock");
                    AppFileFlowLockHelper.lockAppFiles(appFileIdList,lockerId);
                }else{
                    LOG.info("this appFileOperateEnum not need lock");
                }
            }
        });
    }

    /**
     * Membership test against the set returned by loadLockSet.
     */
    private static boolean isConfig(String opKey) {
        return loadLockSet().contains(opKey);
    }

    /**
     * 仅加载一次
     */
    private static Set<String> loadLockSet(){
        // Returns the same static set filled in the static initializer; it is never reloaded.
        return lockSet;
    }
}
