/*
 * Background task that recommends candidates to positions. It reads two JSON id lists from the
 * task parameters and hands them to TalentListFunService.saveAppFile. After marking progress
 * complete, it reports the returned message as JSON custom data under "data".
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;

public class RecommendToPositionTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(RecommendToPositionTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
        this.feedbackProgress(0, ResManager.loadKDString("已经进入任务执行环节，开始执行任务", "RecommendToPositionTask_0", "tsc-tsirm-business"), null);

        Object candidateIdListObj = param.get("candidateIdList");
        Object positionIdListObj = param.get("positionIdList");

        // Both lists are required. If either is missing, only a log line is written, and no
        // completion progress or result data is reported.
        if (candidateIdListObj != null && positionIdListObj != null) {
            // The parameter values arrive as JSON strings and are parsed into lists here.
            List<Long> candidateIds = (List<Long>)SerializationUtils.fromJsonString(candidateIdListObj.toString(), ArrayList.class);
            List<Long> positionIds = (List<Long>)SerializationUtils.fromJsonString(positionIdListObj.toString(), ArrayList.class);
            TalentPoolFallMessage talentPoolFallMessage = TalentListFunService.saveAppFile(candidateIds,positionIds);

            this.feedbackProgress(100);

            Map<String, Object> result = new HashMap<>(1);
            result.put("data", SerializationUtils.toJsonString(talentPoolFallMessage));
            this.feedbackCustomdata(result);
        } else {
            LOG.info("param  is null");
        }

    }

}
