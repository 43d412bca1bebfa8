/*
 * Builds the map of values that fill the placeholders of an interview mail template.
 * getVariableInfo first puts a single space under each known key through setNullValue. It then
 * overwrites the arranger name and phone from the current user and today's date. When an interview
 * record is given, it adds the time and location from its first round's first group. It also adds
 * the position name, scene id, company name and using departments from the position on the first
 * candidate's application file. The company is found by climbing admin org parents until a
 * company-type org is reached, else the root org. The last two methods build encrypted reply and
 * feedback links.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckForNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 面试邮件模板变量内容获取
 */
public class IntvVariableInfoHelper {

	/**
	 * 获取邮件模板变量
	 * 
	 * @param intvObj：面试通知表（已选择必要属性）
	 * @return 邮件模板变量
	 */
	public static Map<String, Object> getVariableInfo(DynamicObject intvObj) {
		Map<String, Object> variableInfoMap = Maps.newHashMapWithExpectedSize(32);

		// Defaults go in first so that every later put overwrites them; a key with no data ends up
		// as a single space instead of being absent.
		setNullValue(variableInfoMap);

		// 设置面试安排人员和手机号码
		String hrName = UserServiceHelper.getCurrentUser("name").getString("name");
		variableInfoMap.put("interviewarrangeperson", hrName);

		String hrPhone = UserServiceHelper.getCurrentUser("phone").getString("phone");
		variableInfoMap.put("interviewarrangephone", hrPhone);

		// 设置当前日期
		variableInfoMap.put("currentdaytime", LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE));

		// With an empty interview object only the defaults, arranger fields and date are returned,
		// and the application file lookup below is skipped.
		if (!HRObjectUtils.isEmpty(intvObj)) {

			// 根据面试日程设置变量
			setVariableInfoByArgIntv(variableInfoMap, intvObj);
		} else {
			return variableInfoMap;
		}

		// 获取申请表
		long appFileId = intvObj.getDynamicObjectCollection("intvcandate").get(0).getLong("fbasedataid_id");
		// Precondition: intvcandate has at least one entry and getAppFile returns an object for
		// that id, since the first entry's id is used and the result is read directly.
		DynamicObject appFile = ArgIntvHelper.getInstance().getAppFile(appFileId);

		// 获取职位
		DynamicObject position = appFile.getDynamicObject("position");

		// The position on the application file is queried again in full by primary key; if either
		// the reference or the full record is null, the position keys keep their defaults.
		Optional.ofNullable(position).ifPresent(p -> {
			// 查询完整的职位对象
			DynamicObject positionDynamicObject = PositionHelper.queryOne(p.getPkValue());

			Optional.ofNullable(positionDynamicObject).ifPresent(pos -> {
				// 根据职位信息补充变量
				setVariableInfoByPosition(variableInfoMap, pos);
			});
		});

		return variableInfoMap;
	}

	/**
	 * 设置默认字段
	 * 
	 * @param variableInfoMap
	 */
	static void setNullValue(Map<String, Object> variableInfoMap) {
		// 面试官
		variableInfoMap.put("interviewername", " ");
		// 面试安排列表
		variableInfoMap.put("interviewarrangelist", " ");
		// 公司名称
		variableInfoMap.put("companyname", " ");
		// 当前日期
		variableInfoMap.put("currentdaytime", " ");
		// 面试人员
		variableInfoMap.put("interviewcandiname", " ");
		// 面试职位
		variableInfoMap.put("interviewpositionname", " ");
		// 面试时间
		variableInfoMap.put("interviewtime", " ");
		// 面试地点
		variableInfoMap.put("interviewlocation", " ");
		// 视频面试
		variableInfoMap.put("interviewvediolocation", " ");
		// 面试安排人员
		variableInfoMap.put("interviewarrangeperson", " ");
		// 面试安排人电话
		variableInfoMap.put("interviewarrangephone", " ");
		// 面试回复
		variableInfoMap.put("intverviewanswer", " ");
		// 登录招聘
		variableInfoMap.put("logintsivpurl", " ");

		// 使用部门组织
		variableInfoMap.put("adminorgsdpt", " ");

	}

	/**
	 * 根据面试日程设置邮件模板变量值
	 *
	 * @param variableInfo 邮件模板变量map
	 * @param intvObj   面试日程
	 */
	public static void setVariableInfoByArgIntv(Map<String, Object> variableInfo, DynamicObject intvObj) {

		// 轮次集合
		DynamicObjectCollection roundCollection = intvObj.getDynamicObjectCollection("tsirm_intvroundentry");
		// With no rounds, or no groups in the first round, interviewtime and interviewlocation
		// keep their single-space defaults.
		if (CollectionUtils.isEmpty(roundCollection)) {
			return;
		}
		// 第一个轮次
		DynamicObjectCollection groupCollection = roundCollection.get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
		if (CollectionUtils.isEmpty(groupCollection)) {
			return;
		}
		// 第一个轮次分录任务
		DynamicObject groupSubEntry = groupCollection.get(0);

		// 获取面试时间
		// 设置面试日期
		Date intvDate = groupSubEntry.getDate("intvdate");
		// Start and end are seconds of the day; getInterviewFormatTime turns them and the date
		// into the display text.
		int startTime = groupSubEntry.getInt("intvstarttime");
		int endTime = groupSubEntry.getInt("intvendtime");
		variableInfo.put("interviewtime", getInterviewFormatTime(intvDate, startTime, endTime));

		// 获取面试地点
		DynamicObject addressDetail = groupSubEntry.getDynamicObject("addressdetail");
		// The location is country, city, detail address and room joined with no separator; handel
		// turns a null or empty part into "", so a missing city simply drops out.
		if (!Objects.isNull(addressDetail)) {
			String country = addressDetail.getString("country.name");
			String city = addressDetail.getString("city.name");
			String detailaddr = addressDetail.getString("detailaddr.name");
			String room = groupSubEntry.getString("interviewroom");
			variableInfo.put("interviewlocation", handel(country) + handel(city) + handel(detailaddr) + handel(room));
		}
	}

	/**
	 * 判空
	 * 
	 * @param str
	 * @return
	 */
	public static String handel(String str) {
		// Returns the string unchanged unless it is null or empty, which gives "", so
		// concatenation never prints the word null.
		if (StringUtils.isNotEmpty(str)) {
			return str;
		} else {
			return "";
		}
	}

	/**
	 * 格式化面试时间，如：2020-06-15（周一） 09:25-11:31
	 * 
	 * 结束时间跨天时如：2020-07-01 09:25（周三） - 2020-07-02 11:31
	 *
	 * @param intvDate         面试日期
	 * @param startSecondOfDay 开始时间（当天秒数）
	 * @param endSecondOfDay   结束时间（当天秒数）
	 * @return
	 */
	public static String getInterviewFormatTime(Date intvDate, int startSecondOfDay, int endSecondOfDay) {
		// The date is converted in the JVM default time zone, so the day shown depends on the
		// server zone.
		LocalDate localDate = intvDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		// An end value beyond IntvDateUtil.MAX_SECOND_OF_DAY is taken as next-day and reduced by
		// that constant; both values must then lie in 0..86399 or LocalTime.ofSecondOfDay throws.
		if (endSecondOfDay > IntvDateUtil.MAX_SECOND_OF_DAY) {
			endSecondOfDay -= IntvDateUtil.MAX_SECOND_OF_DAY;
		}
		LocalTime localTimeStart = LocalTime.ofSecondOfDay(startSecondOfDay);
		LocalTime localTimeEnd = LocalTime.ofSecondOfDay(endSecondOfDay);

		String strDate = localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
		String strStartTime = localTimeStart.format(DateTimeFormatter.ofPattern("HH:mm"));
		String strEndTime = localTimeEnd.format(DateTimeFormatter.ofPattern("HH:mm"));
		// getValue runs from 1 for Monday to 7 for Sunday and IntvDateUtil.weekDayCh turns it into
		// the weekday label.
		int value = localDate.getDayOfWeek().getValue();
		// A start later than the end means the slot crosses midnight, so the end gets the next
		// day's date: start 79200 (22:00) and end 3600 (01:00) on day D give the cross-day pattern
		// with end date D+1. Equal times use the same-day pattern. Both patterns are loaded by
		// resource key with positional arguments, so a translation may reorder them.
		if (localTimeStart.isAfter(localTimeEnd)) {
			String strEndDate = localDate.plusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE);
			// 面试日期 开始时间（周几） - 结束日期 结束时间
			return String.format(ResManager.loadKDString("%1$s %2$s（%3$s） - %4$s %5$s",
				"IntvMailHelper_40", "tsc-tsirm-business"), strDate, strStartTime, IntvDateUtil.weekDayCh(value), strEndDate,
				strEndTime);
		} else {
			// 2020-06-15（周一） 09:25-11:31
			return String.format(ResManager.loadKDString("%1$s（%2$s） %3$s-%4$s", "IntvMailHelper_41", "tsc-tsirm-business"),
				strDate, IntvDateUtil.weekDayCh(value), strStartTime, strEndTime);
		}
	}

	/**
	 * 根据职位设置变量
	 *
	 * @param variableInfo 邮件模板变量map
	 * @param position   职位
	 */
	public static void setVariableInfoByPosition(Map<String, Object> variableInfo, DynamicObject position) {
		// 获取职位名称
		String name = position.getString("name");
		// The name always overwrites the default; recruscene has no default, so it is only present
		// when one of the two shapes below matches.
		variableInfo.put("interviewpositionname", name);

		// 招聘业务场景--获取id
		Object recruscene = position.get("recruscene");
		// recruscene and adminorg may each be read as a plain Long id or as a DynamicObject; both
		// shapes yield the numeric id, and any other value leaves the map unchanged.
		if (recruscene instanceof Long) {
			//长整型数字
			variableInfo.put("recruscene", position.getLong("recruscene"));
		} else if (recruscene instanceof DynamicObject) {
			//业务场景动态对象
			variableInfo.put("recruscene", position.getDynamicObject("recruscene").getLong("id"));
		}

		// 管理组织--获取公司名
		Object adminorgObj = position.get("adminorg");
		// Both shapes of adminorg go through getAdminOrgInfo with the org id; anything else keeps
		// the default companyname.
		if (adminorgObj instanceof Long) {
			// 长整型组织id
			Map<String, String> adminOrgInfo = getAdminOrgInfo((Long) adminorgObj);
			variableInfo.put("companyname", adminOrgInfo.get("companyname"));
		}
		if (adminorgObj instanceof DynamicObject) {
			// 组织动态对象
			DynamicObject adminorg = position.getDynamicObject("adminorg");
			Map<String, String> adminOrgInfo = getAdminOrgInfo(adminorg.getLong("id"));
			variableInfo.put("companyname", adminOrgInfo.get("companyname"));
		}

		//获取使用部门组织，以;分隔
		variableInfo.put("adminorgsdpt", getUseDeptOrgName(position));
	}

	/**
	 * 获取使用部门组织名称，以;分隔
	 *
	 * @param position
	 * @return
	 */
	public static String getUseDeptOrgName(DynamicObject position) {
		DynamicObjectCollection adminOrgCollection = position.getDynamicObjectCollection("adminorgsdpt");

		StringBuilder adminOrgNameBuilder = new StringBuilder();

		// Each entry with non-null base data appends its name followed by ';', e.g. departments A
		// and B give "A;B;".
		Optional.ofNullable(adminOrgCollection).filter(collection -> !collection.isEmpty()).ifPresent(adminOrgCol ->
			adminOrgCol.forEach(adminOrg ->{
				DynamicObject baseData = adminOrg.getDynamicObject("fbasedataid");
				Optional.ofNullable(baseData).ifPresent(data ->
					adminOrgNameBuilder.append(data.getString("name")).append(";"));
			}));

		String adminOrgNameStr = adminOrgNameBuilder.toString();

		StringBuilder stringBuilder = new StringBuilder();

		// Copying up to the last ';' removes only the trailing separator, so "A;B;" becomes "A;B";
		// with no names the result is "".
		Optional.of(adminOrgNameStr).filter(HRStringUtils::isNotEmpty).ifPresent(adminNameStr->{
			stringBuilder.append(adminOrgNameStr, 0, adminOrgNameStr.lastIndexOf(";"));
		});

		return stringBuilder.toString();
	}

	/**
	 * 管理组织返回map 其中key=companyname公司名
	 *
	 * @param adminOrg
	 * @return
	 */
	public static Map<String, String> getAdminOrgInfo(Long adminOrg) {
		Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
		// An empty id gives companyname "" without any query.
		if (HRObjectUtils.isEmpty(adminOrg)) {
			map.put("companyname", "");
			return map;
		}
		String name = getCompanyName(adminOrg);
		map.put("companyname", name);
		return map;
	}

	/**
	 * 根据管理组织id获所属得公司名
	 *
	 * @param id
	 * @return
	 */
	public static String getCompanyName(Long id) {
		DynamicObject companyFromOrgId = getCompanyFromOrgId(id);
		// 没有所属公司时取根组织
		if (HRObjectUtils.isEmpty(companyFromOrgId)) {
			// No company ancestor found: fall back to the org whose parent.id is 0, the root of
			// the org tree.
			companyFromOrgId = IntvMailHelper.SERVICE_HELPER.queryOne(QFilter.of("parent.id = 0").toArray());
		}

		// An empty lookup gives ""; a found org gives its name when that name is non-empty.
		String deptName = null;
		if (HRObjectUtils.isEmpty(companyFromOrgId)) {
			deptName = "";
		}
		if (companyFromOrgId != null && HRStringUtils.isNotEmpty(companyFromOrgId.getString("name"))) {
			deptName = companyFromOrgId.getString("name");
		}
		return deptName;
	}

	/**
	 * 根据管理组织查询公司
	 *
	 * @param orgId
	 * @return
	 */
	@CheckForNull
	public static DynamicObject getCompanyFromOrgId(Long orgId) {
		// 管理组织动态对象
		DynamicObject parentOrgByOrgId = getParentOrgByOrgId(orgId);
		// Returns null when the org, or below its org type, cannot be loaded, which ends the
		// climb.
		if (HRObjectUtils.isEmpty(parentOrgByOrgId)) {
			return null;
		}

		//获取管理组织类型
		DynamicObject adminOrgType = parentOrgByOrgId.getDynamicObject("orgtype");
		if (HRObjectUtils.isEmpty(adminOrgType)) {
			return null;
		}

		String number = adminOrgType.getString("number");
		// Type numbers 1010_S and 1020_S mark an org as a company; otherwise the search moves one
		// level up, e.g. org 5 with parent 3 of type 1010_S returns org 3 on the second call.
		if (HRStringUtils.isNotEmpty(number) && ("1010_S".equals(number) || "1020_S".equals(number))) {
			return parentOrgByOrgId;
		}

		long parentOrgId = parentOrgByOrgId.getLong("parent.id");
		// An org that is its own parent ends the climb with null rather than recursing forever;
		// orgId is unboxed for this comparison, so it must not be null here.
		if (parentOrgId == orgId) {
			return null;
		}
		return getCompanyFromOrgId(parentOrgId);
	}

	/**
	 * 根据组织查询组织数据
	 *
	 * @param orgId
	 * @return
	 */
	private static DynamicObject getParentOrgByOrgId(Long orgId) {
		// Loads only orgtype and parent.id for the org, through the service helper shared with
		// IntvMailHelper.
		return IntvMailHelper.SERVICE_HELPER.queryOne("orgtype,parent.id", orgId);
	}

    /**
	 * 获取面试回复地址
	 *
	 * @param phone
	 * @param appfileTaskId
	 * @return
	 */
	public static String getReplyUrl(String phone, String appfileTaskId) {
		// The phone is encrypted before it goes into the link and the user id is fixed to Guest;
		// the URL opens the tsirm_answer form with these parameters.
		Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
		param.put("userId", "Guest");
		param.put("phone", EncryptionDecryptUtil.getEncryptStr(phone));
		param.put("appfileTaskId", appfileTaskId);
		return IntvMailUtils.getFormDetailUrl("tsirm_answer", param);
	}

	/**
	 * 获取面试反馈地址
	 * 
	 * @param argIntvId
	 * @param key
	 * @param interviewTaskId
	 * @param pageKey         页面key
	 * @return
	 */
	public static String getFormParam(Long argIntvId, Long key, String interviewTaskId, String pageKey) {
		// key is encrypted by the same utility into interviewerIdSecretStr, while the arrangement
		// id and task ids go in as plain text; pageKey chooses the list the URL opens.
		Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
		param.put("argintvid", String.valueOf(argIntvId));
		String md5Str = EncryptionDecryptUtil.getEncryptStr(key);
		param.put("interviewerIdSecretStr", md5Str);
		param.put("taskids", interviewTaskId);

		return IntvMailUtils.getListUrl(pageKey, param);
	}

}
