/*
 * Static helpers for resume editing. They pick the highest education entry and the most recent
 * work entry and flag them, and compute age and day spans that become localized year/month text.
 * Others build empty-field prompt metadata for date controls, list country ids, check phone and
 * number formats, compare dates, mask the part before an '@', and build a Date from year, month
 * and day. getFormativeDuration chains calculateDuration into conversionDuration. The two
 * experience pickers hand ties and multi-entry ordering to CandidateSortHelper.sortExperience and
 * take its first element.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.CandidateSortHelper;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;

public class ResumeUtil {
	  /**
	   * Matches an optional minus sign, digits, and an optional fraction. "-12.5" matches, but
	   * "12." and "" do not.
	   */
	  private static Pattern PATTERN = Pattern.compile("^-?\\d+(\\.\\d+)?$");
	    private ResumeUtil() {
	    }

	    /**
	     * Every entry must have a non-null education object, or the index read throws. Lower
	     * nonzero indexes rank higher. For indexes 3, 2, 2 the minimum is 2, so two entries tie
	     * and the sorted first one wins. If no index is nonzero, the entries with index 0 form the
	     * group.
	     */
	    public static DynamicObject getHighestEduExp(DynamicObject[] educationExperiences, String endDateKey,
	                                                 String startDateKey, String createDateKey) {
	        DynamicObject highestEduExp = null;
	        if (educationExperiences == null ||educationExperiences.length==0 ) {
	            return highestEduExp;
	        }
	        List<DynamicObject> indexRepeatedEduExps = new ArrayList<>(educationExperiences.length);
	        List<Integer> eduIndexs = new ArrayList<>(educationExperiences.length);
	        // 收集学历索引值
	        for (int i = 0; i < educationExperiences.length; i++) {
	            int educationIndex = educationExperiences[i].getDynamicObject("education").getInt("index");
	            // Index 0 is left out of the minimum, so it never outranks a real index.
	            if (educationIndex != 0) {
	                eduIndexs.add(educationIndex);
	            }
	        }
	        // 找出最高学历索引值，值越小学历越高
	        int highestEduIndex = 0;
	        if (eduIndexs.size() > 0) {
	            highestEduIndex = Collections.min(eduIndexs);
	        }

	        // 找出最高学历组
	        for (int i = 0; i < educationExperiences.length; i++) {
	            int educationIndex = educationExperiences[i].getDynamicObject("education").getInt("index");
	            if (highestEduIndex == educationIndex) {
	                // 最高学历合集
	                indexRepeatedEduExps.add(educationExperiences[i]);
	                // Ends as the last matching entry, which is the answer when only one entry has
	                // the highest index.
	                highestEduExp = educationExperiences[i];
	            }
	        }
	        // 最高学历大于一个，则获取最近修的最高学历
	        if (indexRepeatedEduExps.size() > 1) {
	            // Ties are ordered by start, end and creation dates, and the first entry after
	            // sorting is kept.
	            DynamicObject[] indexRepeatedEduExpArray = new DynamicObject[indexRepeatedEduExps.size()];
	            highestEduExp = CandidateSortHelper.sortExperience(indexRepeatedEduExps.toArray(indexRepeatedEduExpArray), startDateKey, endDateKey,
	                    createDateKey).get(0);
	        }
	        if (highestEduExp != null){
	            // The flag is written onto the caller's entry itself, not onto a copy.
	            highestEduExp.set("ishighestedu",1);
	        }
	        return highestEduExp;
	    }

	    /**
	     * A single entry is returned without sorting. With several entries, the first after
	     * sortExperience wins and gets isrecwork set to 1 on that same object.
	     */
	    public static DynamicObject getRecentWork(DynamicObject[] workExperiences, String endDateKey,
	                                              String startDateKey, String createDateKey) {

	        DynamicObject recentWorkExperience = null;
	        if (workExperiences == null || workExperiences.length == 0) {
	            return recentWorkExperience;
	        }
	        if (workExperiences.length == 1) {
	            recentWorkExperience = workExperiences[0];
	        }else if (workExperiences.length > 1) {
	            recentWorkExperience = CandidateSortHelper.sortExperience(workExperiences, startDateKey, endDateKey, createDateKey).get(0);
	        }
	        if (recentWorkExperience != null){
	            recentWorkExperience.set("isrecwork",1);
	        }
	        return recentWorkExperience;

	    }

	    /**
	     * A null birthday gives 0. The result is the year difference, less one when today's month
	     * and day come before the birthday's; for a year difference of 30 with the birthday still
	     * ahead this year, it gives 29.
	     */
	    public static int calculateAge(Date birthday) {

	        if (birthday == null) {
	            return 0;
	        }
	        Calendar cal = Calendar.getInstance();
	        int yearNow = cal.get(Calendar.YEAR);
	        int monthNow = cal.get(Calendar.MONTH);
	        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
	        cal.setTime(birthday);

	        int yearBirth = cal.get(Calendar.YEAR);
	        int monthBirth = cal.get(Calendar.MONTH);
	        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
	        int age = yearNow - yearBirth;

	        boolean currentDateLessThanBirthday = monthNow < monthBirth
	                || (monthNow == monthBirth && dayOfMonthNow < dayOfMonthBirth);
	        if (currentDateLessThanBirthday) {
	            age--;
	        }
	        return age;

	    }

	    /**
	     * get time duration between startTime and endTime.
	     *
	     * @param startTime start time
	     * @param endTime   end time
	     * @return how many days between startTime and endTime; -1 if one of the dates is null.
	     */
	    public static int calculateDuration(Date startTime, Date endTime) {

	        if (startTime == null || endTime == null) {
	            return -1;    // when startDate or endDate is null, then the duration is -1,represent Undetermined duration.
	        }

	        // Milliseconds are divided by one day and rounded, so 36 hours gives 2. An end before
	        // the start gives a negative count.
	        int totalDay = (int) Math.round((endTime.getTime() - startTime.getTime()) / (1000 * 60 * 60 * 24.0));
	        return totalDay;

	    }

	    /**
	     * convert total day. to formative spoken language.
	     *
	     * @param totalDay
	     * @return String formative spoken duration
	     */
	    public static String conversionDuration(int totalDay) {
	        // Uses 365-day years and 30-day months, and rounds leftover days of 15 or more up to a
	        // month. For 500 days: 1 year, 135 remaining, 4 months and 15 days, so 5 months,
	        // giving the year-and-month text. Months are not carried into years, so 359 remaining
	        // days yields 12 months. Negative input, or under 15 days with no year, gives "".
	        String duration = "";

	        if (totalDay < 0) {
	            return duration;
	        }

	        int year;    // how many years
	        int yearSurplusDay;  // rest of years; e.g.:day
	        int month;   // how many months
	        int monthSurplusDay; // rest of months; e.g.:day
	        year = totalDay / 365;
	        yearSurplusDay = totalDay % 365;
	        month = yearSurplusDay / 30;
	        monthSurplusDay = yearSurplusDay % 30;

	        if (year == 0) {  // less than one year.

	            /* calculate rounding. the monthSurplusDay greater than or equal to half of 30 days, then add one month to the month.*/
	            if (monthSurplusDay >= 15) {
	                month++;
	            }

	            /* duration spoken language.. */
	            if (month != 0) {
	                duration = String.format(Locale.ROOT, ResManager.loadKDString("%s个月", "ResumeUtil_7", "tsc-tsrbs-business"), month);
	            }

	        } else {   // only one year, or more than one year.

	            /* calculate rounding. the monthSurplusDay greater than or equal to half of 30 days, then add one month to the month. */
	            if (monthSurplusDay >= 15) {
	                month++;
	            }

	            /* duration spoken language.. */
	            if (month == 0) {    // only have years.
	                duration = String.format(Locale.ROOT, ResManager.loadKDString("%s年", "ResumeUtil_5", "tsc-tsrbs-business"), year);

	            } else {   // have years and months.
	                duration = String.format(ResManager.loadKDString("%s年%s个月", "ResumeUtil_6",
					"tsc-tsrbs-business"), year, month);
	            }

	        }

	        return duration;
	    }

	    /**
	     * 设置带提示语信息的参数map
	     *
	     * @param promptInfo 提示语
	     * @return 带提示语信息的参数map
	     */
	    public static Map<String, Object> getPromptInfoParams(String promptInfo) {
	        // Builds the nested shape item → emptytip → zh_CN → prompt text, with one key per
	        // level.
	        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(1);
	        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(1);
	        Map<String, Object> tipMap = Maps.newHashMapWithExpectedSize(1);
	        String language = "zh_CN";
	        tipMap.put(language, promptInfo);
	        itemMap.put("emptytip", tipMap);
	        fieldMap.put("item", itemMap);
	        return fieldMap;
	    }

	    /**
	     * 设置开始日期，结束日期字段的提示信息
	     */
	    public static void setPromptInfo(IFormView formView) {
	        // The same parameter map is passed to both date controls.
	        Map<String, Object> promptInfoParams = getPromptInfoParams(ResManager.loadKDString("请输入", "ResumeUtil_3", "tsc-tsrbs-business"));
	        formView.updateControlMetadata("startdate", promptInfoParams);
	        formView.updateControlMetadata("endingdate", promptInfoParams);
	    }

	    public static List<String> getCountrys() {
	        // A null filter queries all country rows, and each id is returned as a string.
	        HRBaseServiceHelper countryHelper = new HRBaseServiceHelper("bd_country");
	        DynamicObject[] countryDys = countryHelper.query(null);
	        List<String> countryIds = Lists.newArrayListWithExpectedSize(countryDys.length);
	        for (DynamicObject countryDy : countryDys) {
	            countryIds.add(countryDy.getString("id"));
	        }
	        return countryIds;
	    }

	    /**
	     * A null phone throws. Without the "+86-" prefix, '+' and '-' are stripped and the rest
	     * must match PATTERN, whatever its length. With the prefix, the remainder must be exactly
	     * 11 characters that parse as a long.
	     */
	    public static boolean checkPhone(String phone) {
	        boolean flag;
	        if (!phone.startsWith("+86-")) {
	            phone = StringUtils.replace(phone, "+", "").replace("-", "").trim();
	            flag = isNumber(phone);
	        } else {
	            phone = StringUtils.removeStart(phone, "+86-");
	            if (phone.length() != 11) {
	                flag = false;
	            } else {
	                try {
	                    Long.parseLong(phone);
	                    flag = true;
	                } catch (Exception e) {
	                    flag = false;
	                }
	            }
	        }
	        return flag;
	    }

	    public static boolean isNumber(String string) {
	        if (string == null) {
				return false;
			}
	        return PATTERN.matcher(string).matches();
	    }

	    public static String getFormativeDuration(Date startTime, Date endTime) {
	        int duration = calculateDuration(startTime, endTime);
	        return conversionDuration(duration);
	    }
	    
	    
	    /**
	     * Compares calendar days in the system default zone, ignoring time of day. It returns true
	     * when start is on or before end, and null dates throw.
	     */
	    public static Boolean comPareDate(Date startDate, Date endDate) {
	        LocalDate localStartDate = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	        LocalDate localEndDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	        Boolean result = localStartDate.isBefore(localEndDate) || localStartDate.isEqual(localEndDate);
	        return result;
	    }
	    
	    public static String dataMasking(String data) {
	        if (null != data && data.toString().length() > 0) {
	           String[] parts = data.split("@", -1);
	           String part1 = parts[0];
	           String part2 = parts.length > 1 ? '@' + parts[1] : "";
	           String newPart1 = TalentPoolDeseUtil.replaceStr(part1);
	           return newPart1 + part2;
	        }else {
	           return "";
	        }
	    }
	    
	    /**
	     * The month argument is 1-based and converted to Calendar's 0-based month. Hour, minute
	     * and second keep the current time. A lenient Calendar rolls out-of-range days into the
	     * next month.
	     */
	    public static Date getSpecifyDate(int year,int month,int day) {
	    	// 初始化日历实例
	        Calendar cal = Calendar.getInstance();
	        cal.set(Calendar.YEAR,year);
	        cal.set(Calendar.MONTH,month - 1);
	        cal.set(Calendar.DAY_OF_MONTH,day);
	        return cal.getTime();
	    }

}
