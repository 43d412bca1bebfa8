/*
 * Static helpers for hire approval bills. One stamps modifier and audit fields onto bills in
 * memory. The other builds the query filter for bills the current user submitted, limited by
 * status and an optional time range.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 录用审批帮助类
 */
public class HireApprovalHelper{
	/**
	 * Bill status codes that getHireDataFilter accepts.
	 */
	protected static final List<String> AUDIT_STATUSQUERY = Arrays.asList("G", "B", "D");

	/**
	 * Every bill gets the same modifier and modify time. Auditor and audit date are set only when
	 * status is "C", and nothing is saved here.
	 */
	public static void updateSubmit(DynamicObject[] dynamicObjects, String status){
		if (dynamicObjects == null || dynamicObjects.length == 0){
			return;
		}
		Long userId = TSCRequestContext.getUserId();
		Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
		for (DynamicObject dynamicObject : dynamicObjects){
			if (status != null && status.equals("C")){
				dynamicObject.set("auditor", userId);
				dynamicObject.set("auditdate", now);
			}
			dynamicObject.set("modifier", userId);
			dynamicObject.set("modifytime", now);
		}
	}

	/**
	 * Both bounds are inclusive, and a blank bound is left out. A non-blank bound must match
	 * NORM_DATETIME_FORM, or LocalDateTime.parse throws.
	 */
	public static QFilter getHireDataFilter(String startTime, String endTime){
		long userId = TSCRequestContext.getUserId();
		// 录用审批单提交人为当前用户
		QFilter qFilter=new QFilter("submitor","=",userId);
		// 按单据状态过滤
		qFilter.and(new QFilter("billstatus","in",AUDIT_STATUSQUERY));
		if (HRStringUtils.isNotEmpty(startTime)){
			qFilter.and(new QFilter("submittime", ">=", LocalDateTime.parse(startTime,DateFormatConstants.NORM_DATETIME_FORM)));
		}
		if (HRStringUtils.isNotEmpty(endTime)){
			qFilter.and(new QFilter("submittime", "<=", LocalDateTime.parse(endTime,DateFormatConstants.NORM_DATETIME_FORM)));
		}
		return qFilter;
	}
}
