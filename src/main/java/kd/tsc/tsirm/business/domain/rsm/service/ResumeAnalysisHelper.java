/*
 * Converts raw resume-parsing text into values the HR data model can store: ages, durations, phone
 * and email checks, dates, salary numbers and references to base-data records. Static helpers
 * handle pure date and string arithmetic and need no state. Instance methods, reached through the
 * single eager instance from getInstance, resolve names to base-data records through
 * HRBaseServiceHelper queries or a multi-language SQL lookup. Every lookup first consults the
 * shared concurrent dyCache and then writes its result back to it. Lookups keep a found record or,
 * in some paths, an empty placeholder whose id is 0.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbd.common.constants.rsm.RsmAnalysisKDString;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 简历解析公共工具类
 */
public class ResumeAnalysisHelper {

    private static final String LOCAL_RESUME_JSON = "D:/sample.json";


    /**
     * Formats tried in this order by parseDate; the first one that yields a non-null date wins, so
     * the order decides which pattern applies when several could accept the same string.
     */
    private static final String[] DATE_PATTERNS = new String[]{
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "yyyyMMdd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd",
            "yyyy年MM月dd日",
            "yyyy年MM月dd",
            "yyyy年M月d日",
            "yyyy年M月d",
            "yyyyMMdd",
            "yyyy-MM",
            "yyyy/M",
            "yyyy年MM月",
            "yyyy年M月",
            "yyyy年M",
            "yyyy.M",
            "yyyy年",
            "yyyy"
    };
    private String checkPhoneRegix = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
    private Pattern regex = Pattern.compile(checkPhoneRegix);
    /**
     * Accepts an optional leading minus, digits and an optional fractional part: "-12.5" and "300"
     * match, while "1e3", "12." and "" do not.
     */
    private static final Pattern PATTERN = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    private static final Log logger = LogFactory.getLog(ResumeAnalysisHelper.class);
    /**
     * Shared by every lookup method. convertStringToDt and cacheFromDB key entries by the raw name
     * alone, and getBaseDataMultiLang keys them as "formId.name". Entries are only ever added in
     * this class.
     */
    private Map<String, DynamicObject> dyCache = Maps.newConcurrentMap();

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance,
     * so every caller shares one dyCache.
     */
    private static ResumeAnalysisHelper resumeAnalysisHelper = new ResumeAnalysisHelper();

    public static ResumeAnalysisHelper getInstance() {
        return resumeAnalysisHelper;
    }

    private ResumeAnalysisHelper() {

    }

    /**
     * Returns 0 for a null birthday. Otherwise it takes the year difference and subtracts one if
     * this year's birthday has not come yet. Example: born in month 5 on day 20, and today is
     * month 3 day 10, so the result is the year gap minus 1.
     */
    public static int calculateAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        LocalDate now = LocalDate.now(); // 获取当前日期
        int yearNow = now.getYear();
        int monthNow = now.getMonthValue();
        int dayOfMonthNow = now.getDayOfMonth();
        // Converts the instant to a calendar date in the JVM's default zone, so the birthday is
        // compared on the same calendar basis as LocalDate.now().
        LocalDate localBir = Instant.ofEpochMilli(birthday.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        int yearBirth = localBir.getYear();
        int monthBirth = localBir.getMonthValue();
        int dayOfMonthBirth = localBir.getDayOfMonth();
        int age = yearNow - yearBirth; // 计算年龄
        boolean currentDateLessThanBirthday = monthNow < monthBirth || (monthNow == monthBirth && dayOfMonthNow < dayOfMonthBirth);
        if (currentDateLessThanBirthday) {
            age--; // 当前日期在生日之前，年龄减1
        }
        return age;
    }

    /**
     * 根据开始时间与当前时间差计算月份
     */
    public static int calMonthByStartDate(Date startDate) {
        if (null == startDate) {
            return 0;
        }
        // 计算差多少天
        Long totalDay = (System.currentTimeMillis() - startDate.getTime()) / (1000 * 60 * 60 * 24);

        return getTotalMouthsByTotalDays(totalDay.intValue());
    }

    /**
     * Treats a year as 365 days and a month as 30 days. Example: 400 days gives 1 year and 35
     * spare days, so 1 month, and the result is 1*12+1 = 13. Days left below 30 are dropped.
     */
    public static int getTotalMouthsByTotalDays(int totalDay) {
        int year = totalDay / 365;

        int yearSurplusDay = totalDay % 365;// 剩余天数
        int month = yearSurplusDay / 30;
        int monthSurplusDay = yearSurplusDay % 30;// 剩余天数

        return year * 12 + month;
    }

    /**
     * Returns 0 when either date is missing, unlike the two-date overload, which returns -1.
     */
    public static int calculateDuration(DynamicObject eduExp) {
        Date startDate = eduExp.getDate("startdate");
        Date endDate = eduExp.getDate("endingdate");
        if (startDate != null && endDate != null) {
            return calculateDuration(startDate, endDate);
        } else {
            return 0;
        }
    }


    /**
     * 根据开始时间与结束时间差计算天数
     */
    public static int calculateDuration(Date startTime, Date endTime) {
        if (startTime != null && endTime != null) {
            // Whole days between the two instants, truncated toward zero; it is negative when the
            // end comes before the start.
            Long totalDay = (endTime.getTime() - startTime.getTime()) / (1000 * 60 * 60 * 24);
            return totalDay.intValue();
        }
        return -1;
    }

    /**
     * Negative input, such as the -1 from calculateDuration, gives an empty string. Example: 725
     * days gives year 1, 360 spare days and month 12, which rolls over to year 2, month 0, and
     * formats with regYear. 45 days gives month 1 and formats with regMonth.
     */
    public static String conversionDuration(int totalDay) {
        if (totalDay < 0) {
            return "";
        }
        int year = totalDay / 365;
        int yearSurplusDay = totalDay % 365;// 剩余天数
        int month = yearSurplusDay / 30;
        int monthSurplusDay = yearSurplusDay % 30;// 剩余天数
        if (month == 12) {
            year++;
            month = 0;
        }
        if (year == 0) {
            return calculateZeroYearDuration(month, monthSurplusDay);
        } else {
            return calculateYearDuration(year, month, monthSurplusDay);
        }
    }

    /**
     * The month argument may be bumped by one before formatting; with no months left only the year
     * template is used, otherwise the year-and-month template.
     */
    private static String calculateYearDuration(int year, int month, int monthSurplusDay) {
        String duration = "";
        if (monthSurplusDay >= 30) {
            month = month + 1;
        }
        if (month == 0) {
            duration = String.format(Locale.ROOT, RsmAnalysisKDString.regYear(), year);
        } else {
            duration = String.format(Locale.ROOT, RsmAnalysisKDString.regYearMonth(), year, month);
        }
        return duration;
    }

    /**
     * Picks the one-year template when the months reach 12, the month template for 1 to 11 months,
     * and the fixed regInsMonth text when no whole month remains.
     */
    private static String calculateZeroYearDuration(int month, int monthSurplusDay) {
        String duration = "";
        if (monthSurplusDay >= 30) {
            month = month + 1;
        }
        if (month == 12) {
            int year = 1;
            duration = String.format(Locale.ROOT, RsmAnalysisKDString.regYear(), year);
        } else if (month != 0) {
            duration = String.format(Locale.ROOT, RsmAnalysisKDString.regMonth(), month);
        } else {
            duration = RsmAnalysisKDString.regInsMonth();
        }
        return duration;
    }

    public static int calculateWorkingYears(Date partwt) {
        if (partwt == null) {
            return 0;
        }
        Date currentDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // Divides elapsed milliseconds by a 365-day year, so leap days are not counted and partial
        // years are truncated.
        Long workingYears = (currentDate.getTime() - partwt.getTime()) / (365L * 24 * 60 * 60 * 1000);
        return workingYears.intValue();
    }

    /**
     * Only the exact codes "0", "1" and "2" map to localized labels; any other value, including
     * null, gives "".
     */
    public static String conversionGender(String gender) {
        String genderDesc = "";
        if ("0".equals(gender)) {
            genderDesc = RsmAnalysisKDString.genderM();
        } else if ("1".equals(gender)) {
            genderDesc = RsmAnalysisKDString.genderW();
        } else if ("2".equals(gender)) {
            genderDesc = RsmAnalysisKDString.genderN();
        } else {
            genderDesc = "";
        }
        return genderDesc;
    }

    /**
     * 构造空值提示参数：item -> emptytip -> zh_CN -> 提示信息
     */
    public static Map<String, Object> getPromptInfoParams(String promptInfo) {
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
     * Goes back the given number of years from now and then moves to January 1. The time of day
     * from now is kept. Example: age 30 gives January 1 of the year 30 years before the current
     * one.
     */
    public static Date getBirthdayByAge(int age) {
        LocalDateTime localDateTime = LocalDateTime.now();
        localDateTime = localDateTime.plusYears(age * -1L);
        localDateTime = localDateTime.withMonth(1);
        localDateTime = localDateTime.withDayOfMonth(1);

        return HRDateTimeUtils.localDateTime2Date(localDateTime);
    }

    /**
     * Same calculation as getBirthdayByAge, under a separate name for callers that work with year
     * offsets.
     */
    public static Date getDateStartByDiffYear(int diffYear) {
        LocalDateTime localDateTime = LocalDateTime.now();
        localDateTime = localDateTime.plusYears(diffYear * -1L);
        localDateTime = localDateTime.withMonth(1);
        localDateTime = localDateTime.withDayOfMonth(1);

        return HRDateTimeUtils.localDateTime2Date(localDateTime);
    }

    /**
     * phone must not be null, because startsWith is called on it first. Without the "+86-" prefix,
     * every '+' and '-' is removed, the result is trimmed and checked with isNumber, so "12-34"
     * becomes "1234" and passes.
     */
    public static boolean checkPhone(String phone) {
        boolean flag = false;
        if (!phone.startsWith("+86-")) {
            phone = StringUtils.replace(phone, "+", "").replace("-", "").trim();
            flag = isNumber(phone);// 普通数字
        } else {
            // With the prefix, the rest must be exactly 11 characters and must parse as a long.
            phone = StringUtils.removeStart(phone, "+86-");
            // 去除前缀
            if (phone.length() != 11) {
                flag = false;
            } else {
                try {
                    Long.parseLong(phone);
                    flag = true;
                } catch (NumberFormatException e) {
                    flag = false;
                    logger.error(e);
                }
            }
        }

        return flag;
    }

    public static boolean checkEmail(String email) {
        boolean flag;
        try {
            // Uses the singleton's compiled pattern from this static method. The whole string must
            // match, and a null email fails inside the try, so the method returns false.
            Matcher matcher = getInstance().regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
            logger.error(e);
        }
        return flag;
    }

    public static boolean isNumber(String string) {
        if (string == null) {
            return false;
        } else {
            return PATTERN.matcher(string).matches();
        }
    }

    /**
     * A null entity is ignored. The creator and modifier get the current request user, and both
     * timestamps get the same instant.
     */
    public static void setCreatorAndTime(DynamicObject dy) {
        if (dy != null) {
            // 获取当前系统时间
            Long userId = TSCRequestContext.getUserId();
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            dy.set("creator", userId);
            dy.set("createtime", now);
            dy.set("modifier", userId);
            dy.set("modifytime", now);
        }

    }

    /**
     * Reads the fixed local file named by LOCAL_RESUME_JSON as UTF-8. An IOException is logged and
     * rethrown as IllegalStateException, so callers get an unchecked failure.
     */
    public static String txt2String() {
        try {
            File file = new File(LOCAL_RESUME_JSON);
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }


    /**
     * Empty input or a value missing from the gender map gives 1030L. Any mapped id other than
     * 1010 or 1020 is replaced by 1040L, so only those two ids pass through unchanged.
     */
    public static Long getGender(String gender) {
        if (HRStringUtils.isEmpty(gender)) {
            return 1030L;
        }
        gender = gender.trim();
        Map<String, Long> valueMap = RsmAnalysisValueMap.getGenderMap();
        Long genderName = valueMap.get(gender);
        if (null == genderName) {
            genderName = 1030L;
        } else if (genderName != 1010 && genderName != 1020) {
            genderName = 1040L;
        }

        return genderName;
    }

    /**
     * Unmapped text falls back to the fixed id 1140L, not to 0 as in the neighbouring status
     * lookups.
     */
    public Long getPoliticsStatus(String politics) {
        Map<String, Long> valueMap = RsmAnalysisValueMap.getPoliticsMap();
        Long politicsId = valueMap.get(politics);
        if (null != politicsId) {
            return politicsId;
        } else {
            return 1140L;
        }
    }

    public static Long getJobStatus(String jobStatus) {
        Map<String, Long> valueMap = RsmAnalysisValueMap.getJobStatusMap();
        Long jobStatusId = valueMap.get(jobStatus);
        if (null != jobStatusId) {
            return jobStatusId;
        } else {
            return 0L;// 不设置
        }
    }

    public static Long getMarryStatus(String marryStatus) {
        Map<String, Long> valueMap = RsmAnalysisValueMap.getMarryStatusMap();
        Long marryStatusId = valueMap.get(marryStatus);
        if (null != marryStatusId) {
            return marryStatusId;
        } else {
            return 0L;// 不设置
        }
    }

    public static Long getPregnantStatus(String ps) {
        Map<String, Long> valueMap = RsmAnalysisValueMap.getPregnantStatus();
        Long psId = valueMap.get(ps);
        if (null != psId) {
            return psId;
        } else {
            return 0L;// 不设置
        }
    }

    /**
     * Appends the configured nation suffix unless it is already there, then looks the name up in
     * hbss_flok; empty input skips the suffix and yields null.
     */
    public DynamicObject getNation(String nation) {
        if (HRStringUtils.isNotEmpty(nation)) {
            String nationName = RsmAnalysisKDString.nation();
            if (!nation.endsWith(nationName)) {
                nation = nation + nationName;
            }
        }
        return convertStringToDt("hbss_flok", nation, "id,name");
    }

    /**
     * For hyphen-joined text such as "A-B-C", only the last segment "C" is resolved. A segment
     * without a province, city or county suffix is tried first with the province suffix and then
     * with the city suffix. A segment that already has a suffix is looked up as is. The result is
     * null when nothing matches.
     */
    public String getCityId(String city) {
        if (HRStringUtils.isEmpty(city)) {
            return null;
        }

        String rCity;
        if (city.contains("-")) {
            String[] cityArr = city.split("-");
            rCity = cityArr[cityArr.length - 1];
        } else {
            rCity = city;
        }

        String provinceDesc = RsmAnalysisKDString.province();
        String cityDesc = RsmAnalysisKDString.city();
        String coutryDesc = RsmAnalysisKDString.county();

        long cityId = 0L;
        if (!rCity.endsWith(provinceDesc) && !rCity.endsWith(cityDesc) && !rCity.endsWith(coutryDesc)) {
            cityId = convertStringToDtId("bd_admindivision", rCity + provinceDesc);
            if (cityId == 0L) {
                cityId = convertStringToDtId("bd_admindivision", rCity + cityDesc);
            }
        } else {
            cityId = convertStringToDtId("bd_admindivision", rCity);
        }

        return (cityId == 0L) ? null : String.valueOf(cityId);
    }

    /**
     * Splits on commas without trimming, looks each part up by name in hbss_hobby and drops parts
     * with no match, so the result can be shorter than the input list or empty.
     */
    public DynamicObjectCollection getHobby(String hobby) {
        if (HRStringUtils.isNotEmpty(hobby)) {
            String[] hobbys = hobby.split(",");
            DynamicObjectCollection doc = new DynamicObjectCollection();
            for (String str : hobbys) {
                DynamicObject hDy = convertStringToDt("hbss_hobby", str, "id");
                if (null != hDy) {
                    doc.add(hDy);
                }
            }
            return doc;
        } else {
            return new DynamicObjectCollection();
        }
    }

    public static Date parseDate(String dateString) {
        if (StringUtils.isEmpty(dateString)) {
            return null;
        }
        // The localized "to now" text maps to today's date at the start of the day.
        String nowDay = RsmAnalysisKDString.nowDay();
        if (HRStringUtils.equals(nowDay, dateString)) {// 至今
            return HRDateTimeUtils.localDate2Date(LocalDate.now());
        }
        Date date = null;
        for (String PATTERN : DATE_PATTERNS) {
            try {
                date = HRDateTimeUtils.parseDate(dateString, PATTERN);
                if (null != date) {
                    return date;
                }
            } catch (ParseException pe) {
                logger.error("parseDate error:{}", pe.getMessage());
            }
        }
        // When no pattern succeeds, date is still null here, because only non-null parse results
        // return early.
        return date;
    }

    /**
     * 3000-5000 ->5000
     */
    public int analysisMoney(String moneyStr) {
        int money = 0;
        if (HRStringUtils.isNotEmpty(moneyStr)) {
            if (moneyStr.contains("-")) {
                moneyStr = moneyStr.split("-")[1];
            }
            StringBuilder moneyS = new StringBuilder();
            for (int i = 0; i < moneyStr.length(); i++) {
                char ch = moneyStr.charAt(i);
                if (!Character.isDigit(ch)) {
                    break;
                }
                moneyS.append(ch);

            }
            if (HRStringUtils.isNotEmpty(moneyS.toString())) {
                money = Integer.parseInt(moneyS.toString());
            }
        }

        return money;
    }


    public DynamicObject getSchool(String schoolName) {
        if (HRStringUtils.isEmpty(schoolName)) {
            return null;
        }
        // Only a cached record with a non-zero id counts as a hit; the id-0 placeholders stored by
        // convertStringToDt lead to a fresh lookup.
        DynamicObject school = dyCache.get(schoolName);
        if (null != school && school.getLong("id") != 0L) {
            return school;
        } else {
            String prop = "id,number,name,index";
            school = convertStringToDt("hbss_college", schoolName, prop);
            if (school == null) {
                HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("hbss_college");
                // When no college matches by name, the record with this fixed id is fetched and
                // cached under the school name, so later calls with that name return it straight
                // from the cache.
                school = serviceHelper.queryOne(prop, Long.valueOf(1386848073895945216L));
                if (school != null) {
                    dyCache.put(schoolName, school);
                }
            }
        }
        return school;
    }

    /**
     * These four lookups all go through cacheFromDB: the mapping from RsmAnalysisValueMap turns
     * the text into a value, which is then matched against the id of the given entity.
     */
    public DynamicObject getEducation(String education) {
        return cacheFromDB(education, "id", "hbss_diploma", index -> RsmAnalysisValueMap.getEducationMap());
    }

    public DynamicObject getCompanyNature(String companyNature) {
        return cacheFromDB(companyNature, "id", "hbss_empnature", (index) -> RsmAnalysisValueMap.getCompanyNatureMap());
    }

    public DynamicObject getEducationForm(String from) {
        return cacheFromDB(from, "id", "hbss_diplomatype", index -> RsmAnalysisValueMap.getEduFormMap());
    }

    public DynamicObject getWorkType(String type) {
        return cacheFromDB(type, "id", "hbss_laborreltypecls", index -> RsmAnalysisValueMap.getWorkTypeMap());
    }

    public DynamicObject getAdminDivision(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        final String suffixProvince = RsmAnalysisKDString.province();
        final String suffixCity = RsmAnalysisKDString.city();
        final String suffixCounty = RsmAnalysisKDString.county();

        // Keeps only the last hyphen-separated segment. If its final character equals one of the
        // province, city or county suffixes, that character is removed before the multi-language
        // lookup. No value map is passed, so getBaseDataMultiLang always takes the SQL path here.
        String[] tokens = name.split("-");
        String token = tokens[tokens.length - 1];
        String suffix = token.substring(token.length() - 1);
        if (suffix.equals(suffixProvince) || suffix.equals(suffixCity) || suffix.equals(suffixCounty)) {
            token = token.substring(0, token.length() - 1);
        }

        return getBaseDataMultiLang(TSCBaseConstants.DB_ROUTE_SYS, "bd_admindivision", token, null, null);
    }

    /**
     * language must not be null, because trim is called first; a name missing from the language
     * map returns null.
     */
    public static Long getLanguage(String language) {
        language = language.trim();
        Map<String, Long> valueMap = RsmAnalysisValueMap.getLanguageMap();
        Long languageType = valueMap.get(language);

        return languageType;
    }

    public DynamicObject getFamiliarity(String name) {
        return getBaseDataMultiLang(TSCBaseConstants.DB_ROUTE_HMP, "hbss_familiarity", name, RsmAnalysisValueMap.FAMILIARITY_MAP, "id");
    }

    /**
     * A cached hit under "formId.name" returns at once. Otherwise, if the map gives a value for
     * the name, one record whose prop equals it is queried. If not, SQL matches the name in the
     * entity's "_l" multi-language table for the current locale. That path returns an empty object
     * carrying only the id.
     */
    public <T> DynamicObject getBaseDataMultiLang(DBRoute route, String formId, String name, Map<String, T> map, String prop) {
        DynamicObject dynamicObject = dyCache.get(cacheKey(formId, name));
        if (dynamicObject != null) {
            return dynamicObject;
        }

        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(formId);
        // A null or empty map sends the lookup down the SQL path.
        T value = MapUtils.isEmpty(map) ? null : map.get(name);
        if (value != null) {
            QFilter qFilter = new QFilter(prop, "=", value);
            dynamicObject = serviceHelper.queryOne("id,number,name,index", qFilter);
        } else {
            String tableName = EntityMetadataCache.getDataEntityType(formId).getAlias();
            String sql = String.format(
                    "SELECT t1.fid FROM %1$s t1 LEFT JOIN %1$s_l t2 ON t2.fid = t1.fid WHERE t2.flocaleid = ? AND t2.fname = ?;",
                    tableName
            );
            dynamicObject = DB.query(route, sql, new Object[]{ResManager.getLanguage(), name}, resultSet -> {
                if (resultSet.next()) {
                    DynamicObject obj = serviceHelper.generateEmptyDynamicObject();
                    obj.set("id", resultSet.getLong("fid"));
                    return obj;
                }
                return null;
            });
        }

        // Only found records are cached, so a name that matches nothing is queried again on every
        // call.
        if (dynamicObject != null) {
            dyCache.put(cacheKey(formId, name), dynamicObject);
        }

        return dynamicObject;
    }

    private String cacheKey(String formId, String name) {
        return formId + "." + name;
    }

    /**
     * Returns null for empty keys. It also returns null for cached id-0 placeholders without
     * querying again, so a name already known to be missing costs no further database call. Only
     * keys absent from the cache are resolved through cacheFromDBFunctionApply.
     */
    private DynamicObject cacheFromDB(String key, String prop, String entityId, IntFunction<Map<String, ?>> function) {
        DynamicObject result = null;
        if (HRStringUtils.isNotEmpty(key)) {
            DynamicObject skilledDY = dyCache.get(key);
            if (skilledDY != null) {
                if (skilledDY.getLong("id") != 0) {
                    result = skilledDY;
                }
            } else {
                result = cacheFromDBFunctionApply(key, prop, entityId, function);
            }
        }

        return result;
    }

    private DynamicObject cacheFromDBFunctionApply(String key, String prop, String entityId, IntFunction<Map<String, ?>> function) {
        DynamicObject result = null;
        // The lambdas passed in ignore their int argument; 0 is only there to fit IntFunction.
        Map<String, ?> map = function.apply(0);
        Object value = map.get(key);
        // A key missing from the value map returns null and caches nothing, so it is checked
        // against the map again on each call.
        if (null != value) {
            String findProps = "id,number,name,index";
            HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entityId);
            QFilter qFilter = new QFilter(prop, "=", value);
            DynamicObject typeDy = serviceHelper.queryOne(findProps, qFilter);
            if (null == typeDy) {
                // Caches an id-0 placeholder so that cacheFromDB later returns null for this key
                // without a database query.
                typeDy = serviceHelper.generateEmptyDynamicObject();
                typeDy.set("id", 0L);
                dyCache.put(key, typeDy);
            } else {
                dyCache.put(key, typeDy);
                result = typeDy;
            }
        }
        return result;
    }

    /**
     * Plain integers parse directly: "25" gives 25. Otherwise all digits are gathered, one leading
     * '0' is dropped and the rest is parsed: "a0b7" gives "07", then "7", then 7. Text with no
     * digits gives 0.
     */
    public int getInteger(String intDesc) {
        int age = 0;
        // 数值类型的可以直接转成age
        try {
            age = Integer.parseInt(intDesc);
        } catch (NumberFormatException ex) {// 格式异常，说明不是纯数字
            StringBuilder ageS = new StringBuilder();
            for (int i = 0; i < intDesc.length(); i++) {
                if (Character.isDigit(intDesc.charAt(i))) {
                    ageS.append(intDesc.charAt(i));
                }
            }
            String newAgeS = StringUtils.removeStart(ageS.toString(), "0");
            if (HRStringUtils.isNotEmpty(newAgeS)) {
                age = Integer.parseInt(newAgeS);
            }
        }
        return age;
    }

    /**
     * Splits total months into years and months. Example: 14 gives the year-and-month template
     * with 1 and 2, 24 gives the year template with 2, and 5 gives the month template. Zero or
     * negative input gives regInsMonth.
     */
    public static String getWorkYearShow(int totalMonth) {
        String result;
        if (totalMonth > 0) {
            int year = totalMonth / 12;
            int month = totalMonth % 12;
            if (year == 0) {
                String monthDesc = RsmAnalysisKDString.regMonth();
                result = String.format(Locale.ROOT, monthDesc, month);
            } else if (month == 0) {
                String yearDesc = RsmAnalysisKDString.regYear();
                result = String.format(Locale.ROOT, yearDesc, year);
            } else {
                String yearMonthDesc = RsmAnalysisKDString.regYearMonth();
                result = String.format(Locale.ROOT, yearMonthDesc, year, month);
            }
        } else {
            String insMonth = RsmAnalysisKDString.regInsMonth();
            result = insMonth;
        }
        return result;
    }

    /**
     * Returns 0 both when the name is empty and when no record matches.
     */
    public long convertStringToDtId(String entryName, String str) {
        DynamicObject dt = convertStringToDt(entryName, str, "id");
        if (dt != null) {
            return dt.getLong("id");
        }

        return 0L;
    }

    /**
     * 转换为实体数据，会检查缓存
     */
    public DynamicObject convertStringToDt(String entryName, String str, String prop) {
        DynamicObject result = null;

        // 缓存中存在有效数据则直接返回，否则按名称查询并写入缓存
        if (HRStringUtils.isNotEmpty(str)) {
            // The cache key is the name alone, so the same text looked up in different entities
            // shares one entry.
            DynamicObject dy = dyCache.get(str);
            // An id-0 placeholder is not treated as a hit here, so a missing name is queried again
            // each time. Each such miss overwrites the entry with a new placeholder.
            if (null != dy && dy.getLong("id") != 0L) {
                result = dy;
            } else {
                HRBaseServiceHelper hrBaseServiceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryName);
                QFilter qFilter = new QFilter("name", "=", str);
                DynamicObject dt = hrBaseServiceHelper.queryOne(prop, qFilter.toArray());
                if (null != dt) {
                    dyCache.put(str, dt);
                    result = dt;
                } else {
                    dt = hrBaseServiceHelper.generateEmptyDynamicObject();
                    dt.set("id", 0L);
                    dyCache.put(str, dt);
                }
            }
        }
        return result;
    }

    /**
     * 根据开始时间与结束时间差计算月份
     */
    public static int calMonthByStartDate(Date startDate, Date endDate) {
        if (null == startDate || null == endDate) {
            return 0;
        }
        // 计算差多少天
        Long totalDay = (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);

        return getTotalMouthsByTotalDays(totalDay.intValue());
    }

    /**
     * Returns true only when the date, formatted as yyyy-MM-dd in the default time zone, equals
     * the fixed literal below; the time of day is ignored, and a null date gives false.
     */
    public static boolean isEndingDateUpToNow(Date endingDate) {
        if (ObjectUtils.isEmpty(endingDate)) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formatDate = sdf.format(endingDate);
        if ("2999-12-31".equals(formatDate)) {
            return true;
        }
        return false;
    }
}
