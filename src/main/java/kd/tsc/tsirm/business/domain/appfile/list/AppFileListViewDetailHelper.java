/*
 * Builds the card detail view of one talent-pool resume for the application file list.
 * getAppFileListDetailViewVOByAppRsmId reads the resume row and its position/organization relation
 * rows, fills the basic fields, then hands the relation rows to setPosOrgRel, which sorts them and
 * writes the two latest experiences. formatBetweenTwoDate renders each experience's date range.
 * Both methods use ResumeAnalysisHelper's up-to-now test for the end date. Every method is static
 * and the class keeps no state.
 */
package kd.tsc.tsirm.business.domain.appfile.list;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.list.entity.AppFileListDetailViewVO;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.CandidateSortHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 人才库申请档案列表卡片明细视图专用构造辅助类
 *
 */
public class AppFileListViewDetailHelper {

	private AppFileListViewDetailHelper() {

	}

	private static final int YEAR_MONTH = 12;

	/**
	 * 根据人才简历id 获取基本信息
	 */
	public static AppFileListDetailViewVO getAppFileListDetailViewVOByAppRsmId(Long appRsmId) {
		// A null or zero id returns null, but an id with no matching resume row returns an
		// empty-initialized VO, so callers must handle both outcomes.
		if (appRsmId == null || appRsmId == 0) {
			return null;
		}
		// Passing true makes the text fields start as empty strings, so fields the resume leaves
		// unset render as blanks rather than null.
		AppFileListDetailViewVO appFileListDetailViewVO = new AppFileListDetailViewVO(true);
		String queryColumn = "photo ,gender ,age ,workingyears ,highesteduschool.name ,highestspecialty ,highesteducation.name ,workstartdate ,workendingdate ,workcreatetime ,positionname ,companyname,lengthofwork,photo";
		HRBaseServiceHelper dbServiceRsm = new HRBaseServiceHelper("tsirm_srrsm");
		DynamicObject resumeDyn = dbServiceRsm.queryOne(queryColumn, appRsmId);
		if (resumeDyn == null) {
			return appFileListDetailViewVO;
		}
		appFileListDetailViewVO.setHeadAddress(resumeDyn.getString("photo"));
		// 性别
		appFileListDetailViewVO.setSex(DicConvertHelper.getResumeGender().get(resumeDyn.getString("gender")));
		//年龄
		if (resumeDyn.getInt("age") > 0) {
		    // The resource pattern holds one %s for the age; for age 28 the default text yields
		    // 28岁. An age of zero or below leaves the field empty.
		    String age = ResManager.loadKDString("%s岁", "AppFileListViewDetailHelper_0", "tsc-tsirm-business", new Object[0]);
			appFileListDetailViewVO
					.setAge(String.format(Locale.ROOT,age, resumeDyn.getInt("age")));
		}
		// 设置工作经验
		if (resumeDyn.getInt("workingyears") > 0) {
		    // Only a positive workingyears value is shown; its display text comes from
		    // ResumeAnalysisHelper.getWorkYearShow and fills the %s of the localized pattern.
		    String workExp = ResManager.loadKDString("%s工作经验", "AppFileListViewDetailHelper_1", "tsc-tsirm-business", new Object[0]);
			appFileListDetailViewVO
					.setWorkYears(String.format(Locale.ROOT,workExp, ResumeAnalysisHelper.getWorkYearShow(resumeDyn.getInt("workingyears"))));
		}
		appFileListDetailViewVO.setSchool(resumeDyn.getString("highesteduschool.name"));
		appFileListDetailViewVO.setMajor(resumeDyn.getString("highestspecialty"));
		appFileListDetailViewVO.setDegree(resumeDyn.getString("highesteducation.name"));
		// 获取最近两条工作经历
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_srrsmposorgrel");
	    // Loads every experience row whose rsm equals this resume's primary key, selecting only
	    // the fields setPosOrgRel reads: position, company, the two dates and createtime.
	    DynamicObject[] posOrgRels = helper.query(TSCBaseUtils.getSelectPropertiesString("position", "company","startdate","endingdate","createtime"),
                new QFilter[] {new QFilter("rsm", "=", resumeDyn.getPkValue())});
		setPosOrgRel(appFileListDetailViewVO, posOrgRels);
		return appFileListDetailViewVO;
	}
	
	/**
	 * 设置最近的两条工作经历
	 */
	public static void setPosOrgRel(AppFileListDetailViewVO appFileListDetailViewVO, DynamicObject[] posOrgRels) {
		// A null target is ignored; a null or empty array leaves both experience slots untouched.
		if (appFileListDetailViewVO == null) {
			return;
		}
		DynamicObject latestPosOrgRelFirst = null;
		DynamicObject latestPosOrgRelSecond = null;
		if (ObjectUtils.isNotEmpty(posOrgRels)) {
			// CandidateSortHelper orders the rows using start date, ending date and creation time;
			// the first two entries of the sorted list are taken as the latest experiences.
			List<DynamicObject> objects = CandidateSortHelper.sortExperience(posOrgRels, "startdate",
					"endingdate", "createtime");
			if (objects.size() > 0) {
				latestPosOrgRelFirst = objects.get(0);
			}
			if (objects.size() > 1) {
				latestPosOrgRelSecond = objects.get(1);
			}
		}
		if (latestPosOrgRelFirst != null) {
			DynamicObject position = latestPosOrgRelFirst.getDynamicObject("position");
			DynamicObject company = latestPosOrgRelFirst.getDynamicObject("company");
			// A missing position or company reference becomes an empty string instead of null.
			appFileListDetailViewVO.setPositionFirst(Optional.ofNullable(position).map(p -> p.getString("name")).orElse(""));
			appFileListDetailViewVO.setCompanyNameFirst(Optional.ofNullable(company).map(c -> c.getString("name")).orElse(""));
			
			Date startDate = latestPosOrgRelFirst.getDate("startdate");
			Date endDate = latestPosOrgRelFirst.getDate("endingdate");
            // The range is built before endDate may be replaced below, so it still shows the
            // up-to-now label rather than today's date.
            appFileListDetailViewVO.setWorkTimeFirst(formatBetweenTwoDate(startDate,endDate));
            // 截止时间为至今时按当前时间计算时长
            if (ResumeAnalysisHelper.isEndingDateUpToNow(endDate)) {
                endDate = new Date();
            }
            // The month count runs from the start date to the end date, or to now, and its display
            // text is wrapped in parentheses unless it is empty.
            String duration = ResumeAnalysisHelper.getWorkYearShow(ResumeAnalysisHelper.calMonthByStartDate(startDate,endDate));
            if (HRStringUtils.isEmpty(duration)) {
                duration = "";
            } else {
                duration = "(" + duration + ")";
            }
            appFileListDetailViewVO.setWorkTimeCountFirst(duration);
		}
		// The second slot repeats the first slot's steps; with only one experience row it keeps
		// whatever the VO already held.
		if (latestPosOrgRelSecond != null) {
			DynamicObject position = latestPosOrgRelSecond.getDynamicObject("position");
			DynamicObject company = latestPosOrgRelSecond.getDynamicObject("company");
			appFileListDetailViewVO.setPositionSecond(Optional.ofNullable(position).map(p -> p.getString("name")).orElse(""));
			appFileListDetailViewVO.setCompanyNameSecond(Optional.ofNullable(company).map(c -> c.getString("name")).orElse(""));
			
			Date startDate = latestPosOrgRelSecond.getDate("startdate");
			Date endDate = latestPosOrgRelSecond.getDate("endingdate");
			appFileListDetailViewVO.setWorkTimeSecond(formatBetweenTwoDate(startDate, endDate));
		     // 截止时间为至今时按当前时间计算时长
			if (ResumeAnalysisHelper.isEndingDateUpToNow(endDate)) {
			    endDate = new Date();
			}
			String duration = ResumeAnalysisHelper.getWorkYearShow(ResumeAnalysisHelper.calMonthByStartDate(startDate,endDate));
			// Here a blank result, including whitespace only, is cleared; the first slot clears
			// only an empty result.
			if (StringUtils.isBlank(duration)) {
			    duration = "";
			} else {
                duration = "(" + duration + ")";
            }
			appFileListDetailViewVO.setWorkTimeCountSecond(duration);
		}
	}
	

     /**
      * Renders start~end with each date as yyyy-MM-dd. A null side is left empty, and an end date
      * that ResumeAnalysisHelper treats as up to now becomes the localized 至今 label. Example:
      * 2019-03-01 and 2021-06-30 give 2019-03-01~2021-06-30; a null start gives ~2021-06-30; both
      * null give ~.
      */
     public static String formatBetweenTwoDate(Date startDate, Date endDate) {
         // A new formatter is created on each call, so no SimpleDateFormat instance is shared
         // between callers.
         SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM-dd");
         String startYear = "";
         String endYear = "";
         if (startDate != null) {
             startYear = yearMonthFormat.format(startDate);
         }
         if (endDate != null) {
             if(ResumeAnalysisHelper.isEndingDateUpToNow(endDate)) {
                 endYear = ResManager.loadKDString("至今", "AppFileListViewDetailHelper_4", "tsc-tsirm-business", new Object[0]);
             } else {
                 endYear = yearMonthFormat.format(endDate);
             }
         }
         return String.format("%s~%s",startYear,endYear);
     }

}
