/*
 * Duplicate check that compares entry rows as well as the main standard-resume fields. Each check
 * first finds candidate resumes that match on the main-object fields. Then, for each non-empty
 * entry collection in the context, it builds an OR-of-rows filter, each row an AND of its
 * configured fields, and finds which standard resumes own matching entry rows. Candidates linked
 * to any of those become the duplicate or the similar ids.
 */
package kd.tsc.tsirm.business.domain.stdrsm.handler.duplicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.CandidateContext;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 查询标准简历是否存在精准重复简历(将标准简历又细化到分录)
 *
 */
public class StdRsmEntryCheckDuplicateHandler extends AbstractCheckDuplicateHandler {

	private static final long serialVersionUID = 5306852946570350872L;
	private static final Log logger = LogFactory.getLog(StdRsmEntryCheckDuplicateHandler.class);

	@Override
	public void doPreciseCheck(Context context) {
		if (judgeParam(context)) {
			DynamicObject resumeMainDy = context.getResumeMainDy();
			final String mainDyNumber = resumeMainDy.getDataEntityType().getName();
			List<String> fields = checkParam.get(mainDyNumber);

			if (Objects.isNull(fields)) {
				return;
			}
			// Candidates are current records of other resumes that match the main fields, narrowed
			// by addCurrFilter.
			DynamicObject[] dys = getStdRsmDys(context.getResumeMainDy(), fields);
			if (dys.length == 0) {
				return;
			}

			Map<String, DynamicObjectCollection> entryMap = context.getRsmEntryMap();
			Set<Long> duplicateDyIds = Sets.newHashSetWithExpectedSize(16);

			// A candidate qualifies if any single entry type matches; entry types with no
			// configured fields or no rows add nothing.
			for (Entry<String, DynamicObjectCollection> entry : entryMap.entrySet()) {
				String entryNumber = entry.getKey();
				DynamicObjectCollection collection = entry.getValue();
				if (null == collection || collection.size() == 0) {
					continue;
				}

				final Set<Long> similarList = getEntryDys(checkParam.get(entryNumber), collection);

				if (!similarList.isEmpty()) {
					// The precise check joins on the candidate's sourcevid and collects the
					// candidate's mid.
					duplicateDyIds.addAll(Arrays.stream(dys).filter(dy -> similarList.contains(dy.getLong("sourcevid"))).map(dy -> dy.getLong("mid")).collect(Collectors.toSet()));
				}
			}

			if (duplicateDyIds.isEmpty()) {
				return;
			}
			// The first id in hash-set order that differs from the main object's id is set and the
			// loop stops, so only one duplicate is recorded.
			for (Long duplicateId : duplicateDyIds) {
				if (duplicateId.equals(context.getResumeMainDy().getLong("id"))) {
					continue;
				}
				((CandidateContext) context).setDuplicateRsm(duplicateId);
				break;
			}
		}
	}

	@Override
	public void doFuzzyQuery(Context context) {
		if (!judgeParam(context)) {
			return;
		}
		DynamicObject mainDy = context.getResumeMainDy();
		String mainEntryNumber = mainDy.getDataEntityType().getName();
		List<String> fields = checkParam.get(mainEntryNumber);
		// Candidates here are non-current versions of other resumes, returned by getHisStdRsm.
		DynamicObject[] dys = getHisStdRsm(context.getResumeMainDy(), fields);
		if (dys.length == 0) {
			return;
		}
		Map<String, DynamicObjectCollection> entryMap = context.getRsmEntryMap();
		Set<Long> diffRsmSimIds = Sets.newHashSetWithExpectedSize(16);
		for (Entry<String, DynamicObjectCollection> entry : entryMap.entrySet()) {
			String entryNumber = entry.getKey();
			DynamicObjectCollection collection = entry.getValue();
			if (Objects.nonNull(collection) && collection.size() > 0) {
				final Set<Long> similarList = getEntryDys(checkParam.get(entryNumber), collection);

				if (!similarList.isEmpty()) {
					Arrays.stream(dys).forEach(dy -> {
						// Unlike the precise check, the fuzzy check matches entry owners against
						// the candidate's own id.
						long vid = dy.getLong("id");
						if (similarList.contains(vid)) {
							diffRsmSimIds.add(dy.getLong("mid"));
						}
					});
				}
			}
		}

		if (diffRsmSimIds.isEmpty()) {
			return;
		}
		ResManager.loadKDString("标准简历[{}]与标准简历[{}]通过精准查重规则[{}]判定为疑似简历.", "StdRsmDuplicateLog_1", "tsc-tsrbs-business");
		((CandidateContext) context).setSimilarIds(diffRsmSimIds);
	}

	/**
	 * 查询分录字段匹配的标准简历id
	 */
	private Set<Long> getEntryDys(List<String> fields, DynamicObjectCollection collection) {
		// No fields configured for this entry, or no row with every field filled, means no query
		// and no matches.
		if (null == fields) {
			return Collections.emptySet();
		}

		QFilter filter = getEntryFilter(collection, fields);
		if (null == filter) {
			return Collections.emptySet();
		}

		String entryNumber = collection.getDynamicObjectType().getName();

		HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
		// Only the stdrsm reference of each matching entry row is loaded, and its values form the
		// result set.
		DynamicObject[] entryDys = helper.query("stdrsm", new QFilter[]{filter});

		final Set<Long> stdRsmIds = Arrays.stream(entryDys).map(dy -> dy.getLong("stdrsm")).collect(Collectors.toSet());
		return stdRsmIds;
	}

	/**
	 * For fields [a, b] and two rows holding (1, 2) and (3, 4), the filter is (a=1 AND b=2) OR
	 * (a=3 AND b=4); null when no row qualified.
	 */
	private QFilter getEntryFilter(DynamicObjectCollection collection, List<String> fields) {

		final Map<Long, List<QFilter>> entryFilterMap = getEntryRowFilter(collection, fields);
		final List<QFilter> rowFilterList = getEntryRowFilter(entryFilterMap);
		return getEntryFilter(rowFilterList);
	}

	@Nullable
	private QFilter getEntryFilter(List<QFilter> list) {
		// Null for an empty list, which getEntryDys treats as no match.
		QFilter entryFilter = null;
		for (QFilter filter : list) {
			entryFilter = entryFilter == null ? filter : entryFilter.or(filter);
		}
		return entryFilter;
	}

	@NotNull
	private List<QFilter> getEntryRowFilter(Map<Long, List<QFilter>> map) {
		final List<QFilter> entryRowFilterList = Lists.newArrayListWithCapacity(map.size());
		for (Entry<Long, List<QFilter>> entry : map.entrySet()) {
			List<QFilter> filters = entry.getValue();
			QFilter entryRowFilter = null;
			for (QFilter filter : filters) {
				entryRowFilter = entryRowFilter == null ? filter : entryRowFilter.and(filter);
			}
			entryRowFilterList.add(entryRowFilter);
		}
		return entryRowFilterList;
	}

	private Map<Long, List<QFilter>> getEntryRowFilter(DynamicObjectCollection collection, List<String> fields) {
		final Map<Long, List<QFilter>> entryFilterMap = Maps.newHashMapWithExpectedSize(collection.size());
		for (DynamicObject row : collection) {

			lookEntryRow(fields, entryFilterMap, row);
		}
		return entryFilterMap;
	}

	private void lookEntryRow(List<String> fields, Map<Long, List<QFilter>> entryFilterMap, DynamicObject row) {
		for (String field : fields) {

			Object obj = row.get(field);
			// A row with any configured field null or empty contributes no filter at all: the
			// filters built so far for that row are removed, and its remaining fields are skipped.
			if (null == obj || "".equals(obj.toString())) {
				entryFilterMap.remove(row.getLong("id"));
				break;
			}
			QFilter qFilter;

			// Reference fields are compared by the referenced object's id, startdate by calendar
			// year, and every other field by plain equality.
			if (obj instanceof DynamicObject) {
				DynamicObject entry = (DynamicObject) obj;
				qFilter = new QFilter(field, QCP.equals, entry.getLong("id"));
			} else if ("startdate".equals(field)) {
				qFilter = getStartDateQFilter(row.getDate(field), field);
			} else {
				qFilter = new QFilter(field, QCP.equals, row.get(field));
			}
			List<QFilter> qFilters = entryFilterMap.get(row.getLong("id"));
			if (null == qFilters) {
				qFilters = Lists.newArrayListWithCapacity(16);
			}
			qFilters.add(qFilter);
			// Filters are collected per row id, so rows sharing an id fall into one AND group.
			entryFilterMap.put(row.getLong("id"), qFilters);
		}
	}

	@Override
	public boolean judgeParam(Context context) {
		// The entry map must be present, even if empty, before the base checks run; a missing map
		// is logged as an error.
		Map<String, DynamicObjectCollection> listMap = context.getRsmEntryMap();
		if (null == listMap) {
			logger.error("StdRsmEntryCheckDuplicateHandler.judgeParam.context.DynamicObjectMap is empty");
			return false;
		}
		return super.judgeParam(context);
	}

    @Override
    public void addCurrFilter(List<QFilter> filters, String entryNumber) {
        // Same restriction as the main-object handler: it excludes the resume's own records and
        // keeps only current versions in black-list or effecting status.
        final DynamicObjectCollection collection = params.get(entryNumber);
        Optional.ofNullable(collection).ifPresent(coll -> {
            long mid = collection.get(0).getLong("mid");
            filters.add(new QFilter("boid", QCP.not_equals, mid));

            List<String> dataStatus = ImmutableList.of(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), ResumeHisDataStatusEnum.EFFECTING.getStatus());
            filters.add(new QFilter("iscurrentversion", "=", "1"));
            filters.add(new QFilter("datastatus", QCP.in, dataStatus));
        });
    }

    /**
     * Matches any date in the same calendar year as startDate, with inclusive bounds: a start date
     * anywhere in year Y matches from January 1 00:00:00 to December 31 23:59:59 of Y.
     * Calendar.getInstance reads the year in the JVM default time zone.
     */
    private QFilter getStartDateQFilter(Date startDate, String field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int year = calendar.get(Calendar.YEAR);
        LocalDateTime yearOfStart = LocalDateTime.of(year, 1, 1, 0, 0, 0);
        LocalDateTime yearOfEnd = LocalDateTime.of(year, 12, 31, 23, 59, 59);
        return new QFilter(field, QCP.large_equals, yearOfStart).and(field, QCP.less_equals, yearOfEnd);
    }
}
