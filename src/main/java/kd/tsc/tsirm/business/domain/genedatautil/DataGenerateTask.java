/*
 * Scheduled task that generates bulk sample data in parallel. It reads the requested total, job
 * count and target entity from the task parameters, splits the total into equal batches, and
 * submits one job per batch to a shared cached thread pool. It runs only under one fixed account
 * id and only logs for any other.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class DataGenerateTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(DataGenerateTask.class);
    private static final ThreadPool THREAD_POOL = ThreadPools
        .newCachedThreadPool("TscDataGenerateTask");

    @Override
    public MessageHandler getMessageHandle() {
        return super.getMessageHandle();
    }

    /**
     * 定时任务执行入口
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map)
        throws KDException {
        String accountId = RequestContext.getOrCreate().getAccountId();
        if(!"1743651961875466240".equals(accountId)){
            logger.info("accountId:{} cannot generate data", accountId);
            return;
        }
        // All four parameters must be present, since each is read with toString. positionStr is
        // read even when positions are generated, and an unrecognized entityKey generates nothing.
        int number = Integer.parseInt(map.get("number").toString());
        int jobCount = Integer.parseInt(map.get("jobCount").toString());
        String entityKey = map.get("entityKey").toString();
        String positionStr = map.get("positionStr").toString();
        int batchSize = number / jobCount;
        if ("tsirm_position".equals(entityKey)) {
            generatePositionData(number, jobCount);
        }else if("tsirm_appfile_viewm".equals(entityKey)){
            generateCandidateData(number, jobCount, positionStr);
        }
    }

    private void generateCandidateData(int number, int jobCount, String positionIdStr) {
        String[] split = positionIdStr.split(",");
        // Integer division drops the remainder, and a jobCount of zero throws. Example: number 10
        // with jobCount 3 gives batches of 3, so 9 records in all.
        int batchSize = number / jobCount;
        int length = split.length;
        for(int i = 0; i< jobCount; i++){
            try{
                // Positions are assigned round-robin: 5 jobs over 2 position ids go to positions
                // 0, 1, 0, 1, 0.
                int j = i%length;
                GenerateCandidateJob job = new GenerateCandidateJob(batchSize, split[j]);
                // execute returns at once, so the task does not wait for jobs to finish, and the
                // catch covers only submission errors.
                THREAD_POOL.execute(job);
            }catch (Exception exception){
                logger.error(exception);
            }
            logger.info("i:{}", i);
        }
    }

    public void generatePositionData(int number, int jobCount){
        int batchSize = number / jobCount;
        for (int i = 0; i < jobCount; i++) {
            // Job i receives the bounds i*batch and (i+1)*batch, so consecutive jobs share a
            // boundary value, for example 0 and 3, then 3 and 6.
            GenerateDataJob job = new GenerateDataJob(i * batchSize,(i + 1) * batchSize);
            THREAD_POOL.execute(job);
        }
    }
}
