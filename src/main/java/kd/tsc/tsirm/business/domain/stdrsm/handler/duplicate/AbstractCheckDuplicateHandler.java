/*
 * Shared base for the standard-resume duplicate checks. init stores per-entity rows and per-entity
 * field lists, and judgeParam gates each check. getStdRsmDys and getHisStdRsm run the
 * field-matching queries that subclasses use for the precise and fuzzy checks; getStdRsmDys lets
 * the subclass narrow its query through addCurrFilter. logger reports a duplicate already stored
 * in the context.
 */
package kd.tsc.tsirm.business.domain.stdrsm.handler.duplicate;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;

/**
 * 查重处理抽象类
 *
 */
public abstract class AbstractCheckDuplicateHandler implements Handler, Serializable {
	private static final Log logger = LogFactory.getLog(AbstractCheckDuplicateHandler.class);

	private static final long serialVersionUID = 36690749600828420L;
	/**
	 * Rows keyed by entity name; subclasses read the first row's mid from it in addCurrFilter, so
	 * init must run before any query.
	 */
	protected Map<String, DynamicObjectCollection> params;
	/**
	 * Field names to compare, keyed by entity name; handlers look this map up with the data entity
	 * type name of the object being checked, and a missing key yields null fields.
	 */
	protected Map<String, List<String>> checkParam;

    @Override
    public void init(Map<String, DynamicObjectCollection> params, Map<String, List<String>> checkParam) {
        this.params = params;
        this.checkParam = checkParam;
    }

    @Override
    public boolean judgeParam(Context context) {

        // A null main object, or a null or empty field map, makes the result false.
        boolean result = true;
        DynamicObject resumeMainDy = context.getResumeMainDy();
        if (null == resumeMainDy) {
            result = false;
        }
        if (checkParam == null || checkParam.isEmpty()) {
            result = false;
        }
        return result;
    }

    /**
     * 判断投递标准简历(主键不相等 & isCurrentVersion)
     */

    protected DynamicObject[] getStdRsmDys(DynamicObject dy, List<String> fields) {
    	if (null == fields) {
    		return new DynamicObject[0];
		}

        String entryNumber = dy.getDataEntityType().getName();
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        List<QFilter> filters = ResumeDyUtil.getFilterByFields(dy, fields);

        // An empty filter list returns no matches instead of running a query limited only by the
        // subclass filters.
        if (filters.isEmpty()) {
            return new DynamicObject[0];
        }
        addCurrFilter(filters, dy.getDataEntityType().getName());
        final String queryFields = HRDynamicObjectUtils.getQueryFields(dy);
        return serviceHelper.query(queryFields, filters.toArray(new QFilter[0]));
    }

    /***
     * 获取历史标准简历
     */
    protected DynamicObject[] getHisStdRsm(DynamicObject dy, List<String> fields) {
		if (null == fields) {
    		return new DynamicObject[0];
		}

        String hisEntryNumber = dy.getDataEntityType().getName();
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(hisEntryNumber);
        List<QFilter> filters = ResumeDyUtil.getFilterByFields(dy, fields);

        if (filters.isEmpty()) {
            return new DynamicObject[0];
        }

        // The search is limited to other resumes (different mid) and to records that are not the
        // current version.
        long mid = dy.getLong("mid");
        filters.add(new QFilter("mid", QCP.not_equals, mid));
        filters.add(new QFilter("iscurrentversion", QCP.equals, "0"));

		final String queryFields = HRDynamicObjectUtils.getQueryFields(dy);
		DynamicObject[] dys = serviceHelper.query(queryFields, filters.toArray(new QFilter[0]));

		// Second step: the mids of the matching old versions are used as ids of the records to
		// load, and deleted ones are excluded. For example, matches with mid 7 and 9 load the
		// records with id 7 and 9 unless their datastatus is deleted.
		final Set<Long> similarIds = Arrays.stream(dys).map(simDy -> simDy.getLong("mid")).collect(Collectors.toSet());
		if (similarIds.isEmpty()) {
			return new DynamicObject[0];
		}
		final String dataStatus = ResumeHisDataStatusEnum.DELETED.getStatus();
		final QFilter filter = new QFilter("datastatus", QCP.not_equals, dataStatus);
		filter.and("id", QCP.in, similarIds);

		return serviceHelper.query(queryFields, new QFilter[]{filter});
    }

    @Override
    public void logger(Context context, Boolean recordLogger) {
		final DynamicObject resumeDy = context.getResumeMainDy();
		final Set<Long> duplicateRsm = context.getDuplicateRsm();
		// Only one duplicate id is reported: the first one the set's iterator yields.
		final Long similarDy = duplicateRsm.iterator().next();


		final String logMessage = ResManager.loadKDString("%s { %s }与标准简历{ %s }通过精准查重规则{ %s }判定为重复简历.", "StdRsmDuplicateLog_0", "tsc-tsirm-business");
		logger.warn(String.format(logMessage, resumeDy.getString("fullname"), resumeDy.getLong("id"), similarDy, checkParam));

		// The warning is always written; the duplicate is recorded through SimilarServiceHelper
		// only when recordLogger is true.
		if (recordLogger) {
			// 日志记录
			SimilarServiceHelper.recordDuplicateSrdRsm(similarDy);
		}
    }

    /**
     * getStdRsmDys calls this after building the field filters, passing the entity name of the
     * object being checked, so the subclass can add its own restrictions; getHisStdRsm does not
     * call it.
     */
    public abstract void addCurrFilter(List<QFilter> filters, String entryNumber);
}
