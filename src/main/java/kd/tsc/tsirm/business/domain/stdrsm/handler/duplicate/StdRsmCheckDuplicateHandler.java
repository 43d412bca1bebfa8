/*
 * Duplicate check on the main standard-resume object alone. The precise check looks for current
 * records of other resumes, in black-list or effecting status, that match the configured fields,
 * and records one of them. The fuzzy check collects every matching older version of other resumes
 * as similar ids. Both need judgeParam to pass and treat the context as a CandidateContext.
 */
package kd.tsc.tsirm.business.domain.stdrsm.handler.duplicate;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.CandidateContext;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 查询标准简历是否存在精准重复简历
 *
 */
public class StdRsmCheckDuplicateHandler extends AbstractCheckDuplicateHandler {

    private static final Log logger = LogFactory.getLog(StdRsmCheckDuplicateHandler.class);

    private static final long serialVersionUID = -6840541487412197430L;

    @Override
    public void doPreciseCheck(Context context) {
        if (judgeParam(context)) {
            DynamicObject resumeMainDy = context.getResumeMainDy();
            String entryNumber = resumeMainDy.getDataEntityType().getName();
            // The field list for this entity name may be null, in which case getStdRsmDys returns
            // no rows.
            DynamicObject[] stdRsmDys = getStdRsmDys(resumeMainDy, checkParam.get(entryNumber));
            if (stdRsmDys.length > 0) {
                // Only the first returned row is taken, so with several matches the one recorded
                // depends on query order.
                Long duplicateId = stdRsmDys[0].getLong("mid");
                ((CandidateContext)context).setDuplicateRsm(duplicateId);
            }
        }
    }

    @Override
    public void doFuzzyQuery(Context context) {

        if (judgeParam(context)) {

            DynamicObject resumeMainDy = context.getResumeMainDy();
            String entryNumber = resumeMainDy.getDataEntityType().getName();
            Long stdRsmId = context.getResumeMainDy().getLong("mid");
            List<String> fields = checkParam.get(entryNumber);


            DynamicObject[] stdRsmDys = getHisStdRsm(resumeMainDy, fields);
            if (stdRsmDys.length == 0) {
                return;
            }
            // Collected into a set, so repeated mids appear once.
            final Set<Long> similarIds = Arrays.stream(stdRsmDys).map(dy -> dy.getLong("mid")).collect(Collectors.toSet());

            ((CandidateContext) context).setSimilarIds(similarIds);
            final String logMessage = ResManager.loadKDString("[{}]标准简历 [{}]与标准简历{}通过精准查重规则[{}]判定为精准疑似简历.", "StdRsmDuplicateLog_1", "tsc-tsrbs-business");
            logger.warn(logMessage, resumeMainDy.get("fullname"), stdRsmId, similarIds, checkParam);
        }
    }

    @Override
    public void addCurrFilter(List<QFilter> filters, String entryNumber) {
        // Without rows for this entity no restriction is added. Otherwise records whose boid
        // equals the first row's mid are excluded, and only current versions in black-list or
        // effecting status are kept.
        final DynamicObjectCollection collection = params.get(entryNumber);
        Optional.ofNullable(collection).ifPresent(coll -> {

            long mid = collection.get(0).getLong("mid");
            filters.add(new QFilter("boid", QCP.not_equals, mid));

            List<String> dataStatus = ImmutableList.of(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), ResumeHisDataStatusEnum.EFFECTING.getStatus());
            filters.add(new QFilter("iscurrentversion", "=", "1"));
            filters.add(new QFilter("datastatus", QCP.in, dataStatus));
        });
    }
}
