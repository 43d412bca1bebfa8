/*
 * Queries the labels attached to one standard resume in the current request's organization. The
 * attempt counts as successful only when a non-empty label list comes back, so AbstractResumeRetry
 * keeps retrying while no labels exist yet.
 */
package kd.tsc.tsirm.business.domain.stdrsm.retry;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.tsc.tsrbd.business.domain.label.service.LabelBO;
import kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelper;
import kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 简历标签重试类
 */
public class ResumeLabelRetry extends AbstractResumeRetry {


    @Override
    protected Map<String, Object> execute(Object obj) {
        // The argument's string form must parse as a long; otherwise the exception reaches
        // retryBiz and counts as a failed try.
        Long stdRsmId = Long.valueOf(obj.toString());
        Long tagObjTypeId = LabelTagObjTypeEnum.IN_STDRSM.getId();

        // The pair holds the object-type id first and the resume id second.
        Pair<Long, Long> mainIdTypeId = Pair.of(tagObjTypeId, stdRsmId);
        LabelTagObjServiceHelper labelTagObjServiceHelper = new LabelTagObjServiceHelper(LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId));
        Long orgId = RequestContext.get().getOrgId();
        List<LabelBO> boList = labelTagObjServiceHelper.batchQuery(Collections.singletonList(mainIdTypeId), orgId, new ArrayList<>());
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        result.put(IS_SUCCESS, boList != null && !boList.isEmpty());
        result.put(EXECUTE_RESULT, boList);
        return result;
    }

}
