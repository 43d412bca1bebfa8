/*
 * Creates and completes resume screening workflow tasks, and notifies screening handlers about
 * them. sendItemTask builds a free-flow process for each screening record: a user task, then an
 * audit task with a single approve decision. It starts the process and saves the audit task id on
 * the record as flowtasknum. The completion methods approve that node again, either by flowtasknum
 * or through workflow history rows matched on businesskey. Notifications work in one of two ways:
 * a jsoup-filled HTML email per handler sent through the message center, or per-handler custom
 * parameters written into an open message-template view whose sendmessage operation is then
 * invoked.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFParticipantEntity;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.resumefilter.ResFilterEmailDto;
import kd.tsc.tsirm.common.enums.resumefilter.EmailTemplateTag;
import kd.tsc.tsirm.common.enums.resumefilter.HtmlTag;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsirm.common.util.ContextUrlUtil;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.config.service.ConfigSysCfgParamHelper;
import kd.tsc.tsrbd.business.domain.message.MessageCustomCommonService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFAuditInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFProcessInfo;
import kd.tsc.tsrbs.business.domain.workflow.entity.WFUserInfo;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowImpl;
import kd.tsc.tsrbs.business.domain.workflow.service.FreeFlowInterface;
import kd.tsc.tsrbs.common.utils.DynamicUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Callers reach the shared instance through init(); each new instance would build its own fixed
 * thread pool from the field initializers.
 */
public class ResumerFilterBiz {

	/**
	 * Used only as the expected size of the params map in getMessageInfo, which receives a single
	 * entry.
	 */
	private static final int INT = 4;

	/**
	 * Passed as the index argument to getDynamicProperties, so both entries of a two-element
	 * property path are walked, such as highesteducation and then name.
	 */
	private static final int INDEX = 2;

	private static final Log log = LogFactory.getLog(ResumerFilterBiz.class);

	private static final ResumerFilterBiz RESUMER_FILTER_BIZ = new ResumerFilterBiz();

	/**
	 * Sizes the pool from the processor count; with 4 processors this gives 2 * 4 + 1 = 9 threads.
	 */
	private int maxThreads = 2 * Runtime.getRuntime().availableProcessors() + 1;

	/**
	 * sendTask submits one runnable per call, so the records of one call are handled one after
	 * another on a single pool thread, while separate calls can run in parallel.
	 */
	private ThreadPool threadPool = ThreadPools.newFixedThreadPool(getClass().getName() + "_threadPool", maxThreads);

	/** 同意决策项的编码 */
	public static final String CONSENT = "Consent";

	/**
	 * Shared static free-flow engine used to build, start and complete every process in this
	 * class.
	 */
	private static FreeFlowInterface freeFlow = FreeFlowImpl.freeFlowImpl;

	/** 历史任务实例实体 */
	public static final String WF_HITASKINST = "wf_hitaskinst";

	/**
	 * Read from each screening record in sendTask; the resulting string becomes the value of the
	 * task's single person participant.
	 */
	public static final String FILTERHANDLEPEOPLE_ID = "filterhandlepeople_id";

	private static final String PROPERTIES = "properties";

	private static final String PROCESSINGMOBILEPAGE = "processingmobilepage";

	/**
	 * Built once at class load; callers append a screening task id, e.g. id 42 gives a link ending
	 * in "formId=tsirm_resumefilterir&pkId=42".
	 */
	private static final String REQUEST_URL = ContextUrlUtil.getContextUrl() + "/index.html?formId="
	        + "tsirm_resumefilterir" + "&pkId=";

	/**
	 * Template skeleton assembled once in the static block; getEmailContent parses a fresh
	 * Document from it for every email, so edits for one recipient never reach another.
	 */
	private static String EMAIL_HTML;

	static {
		// The four HtmlTag fragments are appended in this fixed order; the element ids that
		// getEmailContent looks up must be present in the resulting markup.
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append(HtmlTag.HTML_HEAD_START.getHtml());
		sbuilder.append(HtmlTag.HTML_BODY.getHtml());
		sbuilder.append(HtmlTag.HTML_BODY_TABLE.getHtml());
		sbuilder.append(HtmlTag.HTML_HEAD_END.getHtml());
		EMAIL_HTML = sbuilder.toString();
	}

	/**
	 * Returns the single eagerly created instance; no locking is needed because the static field
	 * is initialised during class loading.
	 */
	public static ResumerFilterBiz init() {
		return RESUMER_FILTER_BIZ;
	}

	/**
	 * Returns true as soon as the work is queued, not when the tasks exist; false only for a blank
	 * entity name, no records, or a failed submission.
	 */
	public boolean sendTask(DynamicObject[] dynamicObjects, String entityName, long dealPersonId) {
		if (HRStringUtils.isBlank(entityName)) {
			return false;
		}
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return false;
		}
		try {
			this.threadPool.execute(() -> Arrays.stream(dynamicObjects)
					.forEach(dynamicObject -> {
						// Each record is wrapped in its own try, so a failure is logged and the
						// remaining records of the batch still get their tasks.
						try {
							sendItemTask(dynamicObject, entityName, dynamicObject.getString(FILTERHANDLEPEOPLE_ID));
						} catch (RuntimeException e) {
							ResumerFilterBiz.log.error("ResumeFilterBiz sendItemTask method error: ", e);
						}
					}));
		} catch (RuntimeException e) {
			// Catches failures of the submission itself, for example a rejected execute, which the
			// inner catch cannot see.
			ResumerFilterBiz.log.error(MessageFormat.format("ResumeFilterBiz sendTask method error: {0}", e));
			return false;
		}

		return true;
	}

	/**
	 * Runs the same checks as syncSendEmail before scheduling, so an incomplete dto or an empty
	 * receiver map returns without using a thread.
	 */
	public void asyncSendEmail(ResFilterEmailDto resFilterEmailDto) {
		// 参数校验
		if (HRStringUtils.isBlank(resFilterEmailDto.getSendUserName()) || null == resFilterEmailDto.getSendUserId()
		        || null == resFilterEmailDto.getResscrId() || null == resFilterEmailDto.getReceiverUserMap()) {
			return;
		}

		Map<Long, List<DynamicObject>> receiverUserMap = resFilterEmailDto.getReceiverUserMap();
		if (receiverUserMap.isEmpty()) {
			return;
		}

		// Hands the whole dto to a one-off platform thread; every handler's email is then sent on
		// that thread.
		ThreadPools.executeOnce("asyncSendEmail", () -> syncSendEmail(resFilterEmailDto));
	}

	/**
	 * Sends one email per key of the receiver map, where each key is a handler user id and its
	 * list holds that handler's screening records.
	 */
	public void syncSendEmail(ResFilterEmailDto resFilterEmailDto) {
		// 参数校验
		if (HRStringUtils.isBlank(resFilterEmailDto.getSendUserName()) || null == resFilterEmailDto.getSendUserId()
		        || null == resFilterEmailDto.getResscrId() || null == resFilterEmailDto.getReceiverUserMap()) {
			return;
		}

		Map<Long, List<DynamicObject>> receiverUserMap = resFilterEmailDto.getReceiverUserMap();
		if (receiverUserMap.isEmpty()) {
			return;
		}

		receiverUserMap.keySet().forEach(handlerId -> sendEmailItem(resFilterEmailDto, receiverUserMap, handlerId));
	}

	/**
	 * Failures are caught per handler, so one recipient whose content or message cannot be built
	 * does not stop the others in syncSendEmail's loop.
	 */
	private void sendEmailItem(ResFilterEmailDto resFilterEmailDto, Map<Long, List<DynamicObject>> receiverUserMap,
	        Long handlerId) {
		List<DynamicObject> dynamicObjects = receiverUserMap.get(handlerId);
		if (dynamicObjects == null || dynamicObjects.isEmpty()) {
			return;
		}
		try {
			// Only the record ids are passed on; getEmailContent reloads the full screening
			// records itself.
			List<Long> resTaskIdList = receiverUserMap.get(handlerId).stream()
					.map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
			String emailContent = getEmailContent(handlerId, resTaskIdList, resFilterEmailDto);
			// A blank body means there is nothing to send, so no message is built for this
			// handler.
			if (HRStringUtils.isBlank(emailContent)) {
				return;
			}
			MessageInfo message = getMessageInfo(resFilterEmailDto.getSendUserName(), handlerId, emailContent);
			MessageCenterServiceHelper.sendMessage(message);
		} catch (RuntimeException e) {
			ResumerFilterBiz.log.error(
					MessageFormat.format("ResumerFilterBiz sendEmailItem() method error ({0},{1})", handlerId, e));
		}
	}

	/**
	 * 构建邮件消息
	 * @param sendUserName 发送人名称
	 * @param receiverUserId 接收人
	 * @param emailContent 内容
	 * @return 消息，接收人信息不存在时为null
	 */
	public MessageInfo getMessageInfo(String sendUserName, Long receiverUserId, String emailContent) {
		// The recipient address comes from the user info under the email channel number and is
		// sent as a one-element list under that same key.
		Map<String, Object> userInfoMap = UserServiceHelper.getUserInfoByID(receiverUserId);
		if (userInfoMap == null || userInfoMap.isEmpty()) {
			return null;
		}
		Map<String, Object> params = Maps.newHashMapWithExpectedSize(INT);
		params.put(MessageChannels.EMAIL.getNumber(),
				Collections.singletonList(userInfoMap.get(MessageChannels.EMAIL.getNumber())));
		MessageInfo message = new MessageInfo();
		message.setNotifyType(MessageChannels.EMAIL.getNumber());
		message.setParams(params);
		// Title and body are set only for zh_CN; the title is the fixed prefix followed by the
		// sender's name.
		message.setMessageTitle(LocaleString.fromMap(
				ImmutableMap.of(Lang.zh_CN.toString(), "简历筛选通知-来自" + sendUserName)));
		message.setMessageContent(LocaleString.fromMap(ImmutableMap.of(Lang.zh_CN.toString(), emailContent)));
		return message;
	}

	/**
	 * 邮件模板内容
	 * @param handlerId 处理人id
	 * @param resTaskIdList 任务id数组
	 * @param resFilterEmailDto 邮件发送参数dto
	 * @return 邮件模板
	 */
	public String getEmailContent(Long handlerId, List<Long> resTaskIdList, ResFilterEmailDto resFilterEmailDto) {
		// Every getElementById below must find its id in EMAIL_HTML; jsoup returns null for a
		// missing id, and the chained call would then throw.
		Document document = Jsoup.parse(EMAIL_HTML);
		// When no user info is found, an empty map is used instead, and the greeting below then
		// renders String.valueOf(null), the text "null".
		Map<String, Object> handlerInfoMap = Optional.ofNullable(UserServiceHelper.getUserInfoByID(handlerId))
				.orElseGet(Maps::newHashMap);

		HRBaseServiceHelper filterCommendHelper =
				ServiceHelperCache.getHrBaseServiceHelper("tsirm_filterrecommend");
		// The recommendation record must exist, because its txtfilterremarks value is read
		// directly further down.
		DynamicObject filterCommendObject = filterCommendHelper.loadSingle(resFilterEmailDto.getResscrId());

		HRBaseServiceHelper resTaskHelper =
				ServiceHelperCache.getHrBaseServiceHelper("tsirm_resumefilter");
		DynamicObject[] resTaskList = resTaskHelper.loadDynamicObjectArray(resTaskIdList.toArray());

		String callTitle = EmailTemplateTag.CALL_TITLE.getDesc().getDescription();
		// text() replaces the element content with the handler's name, then append() adds the
		// salutation markup after it.
		document.getElementById(EmailTemplateTag.CALL_TITLE.getTag())
				.text(String.valueOf(handlerInfoMap.get("name"))).append(callTitle);

		// The DESCRIBE text is a MessageFormat pattern filled with the task count; for 3 tasks its
		// {0} becomes 3, shown after the sender's name.
		document.getElementById(EmailTemplateTag.DESCRIBE.getTag()).text(resFilterEmailDto.getSendUserName())
				.append(MessageFormat.format(EmailTemplateTag.DESCRIBE.getDesc().getDescription(),
						resTaskIdList.size()));

		// html() sets the label as markup, and appendText() adds the remarks as escaped text, so
		// markup in the remarks is not rendered.
		document.getElementById(EmailTemplateTag.FILTER_REMARKS.getTag())
				.html(EmailTemplateTag.FILTER_REMARKS.getDesc().getDescription())
				.appendText(String.valueOf(filterCommendObject.getString("txtfilterremarks")));

		// These header cells are filled in the same column order as the row cells built by
		// assemblyEmailContent: name, position, sex, education, university, major, work years,
		// operation.
		document.getElementById(EmailTemplateTag.USER_NAME.getTag())
				.html(EmailTemplateTag.USER_NAME.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.POSITION_NAME.getTag())
				.html(EmailTemplateTag.POSITION_NAME.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.SEX.getTag())
				.html(EmailTemplateTag.SEX.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.EDUCATION.getTag())
				.html(EmailTemplateTag.EDUCATION.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.UNIVERSITY.getTag())
				.html(EmailTemplateTag.UNIVERSITY.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.MAJOR.getTag())
				.html(EmailTemplateTag.MAJOR.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.WORK_YEARS.getTag())
				.html(EmailTemplateTag.WORK_YEARS.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.OPT.getTag())
				.html(EmailTemplateTag.OPT.getDesc().getDescription());

		// Each loaded task appends a new row element to the list body and fills it with that
		// task's cells; the cell text is already escaped in assemblyEmailContent, because html()
		// inserts it as markup.
		Arrays.stream(resTaskList).forEach(dynamicObject -> document.getElementById(EmailTemplateTag.USER_LIST.getTag())
				.appendElement(HtmlTag.TR.getHtml()).html(assemblyEmailContent(dynamicObject)));

		document.getElementById(EmailTemplateTag.TIP_MESSAGE.getTag())
				.html(EmailTemplateTag.TIP_MESSAGE.getDesc().getDescription());
		document.getElementById(EmailTemplateTag.SIGN.getTag())
				.html(EmailTemplateTag.SIGN.getDesc().getDescription());
		// The SIGN element gets its label first, then an href to the screening list page.
		document.getElementById(EmailTemplateTag.SIGN.getTag())
				.attr("href", ContextUrlUtil.getContextUrl()
						+ "/index.html?billFormId=tsirm_resumefilterir&type=list&source=email");
		document.getElementById(EmailTemplateTag.DEPARTMENT.getTag()).text(resFilterEmailDto.getDepartment());
		// The send date is today in the server's default time zone, formatted like 2024-03-05.
		document.getElementById(EmailTemplateTag.SEND_DATE.getTag())
				.html(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
		return document.toString();

	}

	/**
	 * 拼装每行数据的信息
	 * @param dynamicObject 数据行实体
	 * @return 当前的数据行html字符串
	 */
	public String assemblyEmailContent(DynamicObject dynamicObject) {
		// Builds one row's cells as an HTML string; the cell order must match the header cells set
		// in getEmailContent.
		final StringBuilder sbuilder = new StringBuilder(5200);

		DynamicObject candidate = ResumeFilterHelper.getInstance()
				.getRsmById(dynamicObject.getLong("candidate"));

		// 姓名
		Object userName = DynamicUtils.getValue(candidate, "fullname", "");
		// Names longer than 4 characters are cut to 4 plus "...", so "ABCDEFG" becomes "ABCD...";
		// the cell links to the screening task form by task id.
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD_A,
				REQUEST_URL + dynamicObject.getString("id"),
				escapeHtml(userName == null || userName.toString().length() <= 4 ? userName
						: userName.toString().substring(0, 4) + "...")));

		// 应聘职位
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD,
				escapeHtml(DynamicUtils.getValue(dynamicObject.getDynamicObject("recruitmentposition"), "name", ""))));
		// 性别
		SexType sexType = SexType.getSexType((String) DynamicUtils.getValue(candidate, "gender", ""));
		// An empty or unknown gender code gives an empty cell; otherwise the label is loaded from
		// resources under the enum's tag, with its sexName as the default text.
		String sex = sexType == null ? ""
				: ResManager.loadKDString(sexType.sexName, sexType.tag, "tsc-tsrbs-formplugin");
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, sex));
		// 学历
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, escapeHtml(
				getDynamicProperties(candidate, new String[] { "highesteducation", "name" }, INDEX, new DynamicObject(), ""))));
		// 毕业学校
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, escapeHtml(getDynamicProperties(candidate,
				new String[] { "highesteduschool", "name" }, INDEX, new DynamicObject(), ""))));
		// 专业
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD,
				escapeHtml(DynamicUtils.getValue(candidate, "highestspecialty", ""))));
		// 经验
		Integer workingMonth = (Integer) DynamicUtils.getValue(candidate, "workingyears", 0);
		// The cast needs workingyears to be stored as an Integer (default 0); ResumeAnalysisHelper
		// turns it into display text, which is added without escaping.
		String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingMonth);
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD, workYearShow));
		// 操作
		sbuilder.append(HtmlTag.getHtml(HtmlTag.TD_A, REQUEST_URL + dynamicObject.getString("id"),
				EmailTemplateTag.RESSCR_OPT_ITEM.getDesc().getDescription()));
		return sbuilder.toString();
	}

	/**
	 * Null stays null for HtmlTag to handle; otherwise entities are escaped, so "<b>" becomes
	 * "&lt;b&gt;".
	 */
	private static String escapeHtml(Object value) {
		return value == null ? null : StringEscapeUtils.escapeHtml(value.toString());
	}

	/**
	 * Follows properties[0..index-1] step by step, using types[i] as the default of step i; types
	 * needs at least index entries, and every value reached before the last step must be a
	 * DynamicObject. Returns "" for a null start or a null step, null when index is below 0 or
	 * above properties.length, and the object itself when index is 0. Example: index 2 with
	 * {"highesteducation","name"} reads the reference and then its name.
	 */
	public <T> Object getDynamicProperties(DynamicObject dynamicObject, String[] properties, int index, T... types) {
		if (dynamicObject == null) {
			return "";
		}
		int size = properties.length;
		if (index < 0 || index > size) {
			return null;
		}
		Object obj = dynamicObject;
		int inx = 0;
		while (index != inx && obj != null) {
			obj = DynamicUtils.getValue((DynamicObject) obj, properties[inx], types[inx]);
			inx++;
		}
		return obj == null ? "" : obj;
	}

	/**
	 * Approves the node stored in flowtasknum as the current user without a user check; a failure
	 * there is only logged, and the table update below still runs.
	 */
	public void completeTask(DynamicObject dynamicObject) {
		if (dynamicObject == null) {
			return;
		}
		try {
			init().completeTask(dynamicObject.getString("id"),
					dynamicObject.getString("flowtasknum"), TSCRequestContext.getUserId(), null, false);

		} catch (RuntimeException e) {
			log.error("完成任务节点异常: ", e);
		}
		// 修改主表
		String updateSql = "update t_tsirm_resscrtask set FFILTERFEEDBACKSTATUS = ?, FFILTERFEEDBACKCONCLUSION = ?, "
				+ "FFILTEROPINION = ?, FFILTERFEEDBACKCONTIME = ?, FMODIFYTIME = ? where FID = ? and "
				+ "(FFILTERFEEDBACKSTATUS = ? OR FFILTERFEEDBACKSTATUS = ?)";
		Date nowDate = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
		HRDBUtil.update(new DBRoute("tsci"), updateSql,
				new Object[] { dynamicObject.getString("filterfeedbackstatus"),
						dynamicObject.getString("filterfeedbackconclusion"),
						dynamicObject.getString("filteropinion"), nowDate, nowDate,
						dynamicObject.getLong("id"), "2", "1" });
	}

	/**
	 * Unlike completeTask(DynamicObject), this only completes the workflow node, writes no
	 * feedback fields, and lets exceptions reach the caller.
	 */
	public void completeOneTask(DynamicObject dynamicObject) {
		if (dynamicObject == null) {
			log.error("param is empty ");
			return;
		}
		init().completeTask(dynamicObject.getString("id"),
				dynamicObject.getString("flowtasknum"), TSCRequestContext.getUserId(), null, false);
	}

	/**
	 * Finds the workflow history rows whose businesskey is one of the record ids, and approves all
	 * of them in one batch call with the same default-approve variables.
	 */
	public void completeBatchTask(List<DynamicObject> dynamicObjects) {
		if (dynamicObjects == null || dynamicObjects.isEmpty()) {
			log.error("param is empty");
			return;
		}
		// 获取节点数组
		QFilter qFilter = new QFilter("businesskey", "in",
				dynamicObjects.stream().map(dynamicObject -> dynamicObject.getString("id"))
						.collect(Collectors.toList()));
		DynamicObject[] taskNodeList =
				ServiceHelperCache.getHrBaseServiceHelper(WF_HITASKINST).loadDynamicObjectArray(qFilter.toArray());
		if (taskNodeList == null) {
			log.error("taskNodeList is null");
			return;
		}
		// Indexed by record id so each history row can be checked against the input with a map
		// lookup.
		Map<Long, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(dynamicObjects.size());
		dynamicObjects.forEach(dynamicObject -> dynamicObjectMap.put(dynamicObject.getLong("id"), dynamicObject));
		// batchTaskList
		Map<Long, Map<String, Object>> variables = Maps.newHashMapWithExpectedSize(dynamicObjects.size());
		// 默认同意的策略
		Map<String, Object> policyMap = new HashMap<>(8);
		policyMap.put("auditNumber", CONSENT);
		policyMap.put("auditMessage", "");
		policyMap.put("auditType", "approve");
		// History rows whose businesskey is not among the input ids are skipped; if none match, an
		// empty map is still passed to the batch call.
		Arrays.stream(taskNodeList)
				.filter(dynamicObject -> dynamicObjectMap.containsKey(dynamicObject.getLong("businesskey"))).forEach(
						dynamicObject -> variables.put(dynamicObject.getLong("id"), policyMap));
		WorkflowServiceHelper.batchCompleteCompositeTasks(variables);
	}

	/**
	 * Returns the id of the first history row with this businesskey, or null for a null key or no
	 * match; with several rows, the first one in the loaded array wins.
	 */
	public Long getNodeIdByBusinesskey(Long bussinesskey) {
		if (bussinesskey == null) {
			return null;
		}
		DynamicObject[] taskNodes = ServiceHelperCache.getHrBaseServiceHelper(WF_HITASKINST)
				.loadDynamicObjectArray(new QFilter("businesskey", "=", String.valueOf(bussinesskey)).toArray());
		if (taskNodes == null || taskNodes.length == 0) {
			return null;
		}
		return taskNodes[0].getLong("id");
	}

	/**
	 * Parses a fresh map on every call, so callers can change it safely; getExtProp("m1") yields
	 * properties holding processingPage=tsirm_resumefilterir and processingmobilepage=m1.
	 */
	public static Map<String, Object> getExtProp(String mobileFormId) {
		Map<String, Object> extpropMap = (Map) JSON.parseObject(
				"{\"properties\": {\"processingPage\" : \"tsirm_resumefilterir\"}}",
				Map.class);
		if (!StringUtils.isEmpty(mobileFormId)) {
			((Map<String, Object>) extpropMap.get(PROPERTIES)).put(PROCESSINGMOBILEPAGE, mobileFormId);
		}

		return extpropMap;
	}

	/**
	 * The order matters: create the process, attach the user task, attach the audit task after it,
	 * start the flow, and only then store the audit task id on the record. The candidate lookup
	 * must return a record, because its fullname is read directly.
	 */
	public void sendItemTask(DynamicObject dynamicObject, String entityName, String dealPersonId) {
		String taskName = ResManager.loadKDString("%s的简历筛选", "ResumerFilterBiz_0", "tsc-tsirm-business");

		Long candidateId = dynamicObject.getLong("candidate");
		DynamicObject candidate = ResumeFilterHelper.getInstance().getRsmById(candidateId);
		// "%s" in the localized pattern is replaced by the candidate's full name; Locale.ROOT
		// keeps the formatting independent of the server locale.
		taskName = String.format(Locale.ROOT, taskName, candidate.getString("fullname"));

		WFProcessInfo wfProcessInfo = WFProcessInfo.init()
				.setEntraBill(dynamicObject.getString("billno"))
				.setEntraBillId(dynamicObject.getString("id"))
				.setEntraBillName(taskName);
		// 生成WFProcess
		WFProcess wfProcess = freeFlow.initProcess(wfProcessInfo);
		// 初始化WFUserTask
		WFUserTask wfUserTask = freeFlow.initWFUserTask(wfProcess, WFUserInfo.init());
		// 扩展属性 定义处理页面
		Map<String, Object> map = new HashMap<>(16);
		// The user task opens the tips page, while the audit task below uses tsirm_resumefilterir
		// through getExtProp.
		map.put("processingPage", "tsirm_resumefiltertips");
		wfUserTask.setExtProps(map);
		// 对流程增加后继节点WFUserTask
		wfProcess.addNextNode(wfUserTask);
		// 实例化参与者集合
		List<WFParticipantEntity> participant = new ArrayList<>();
		// The task has exactly one participant, of person type, whose value is the handler id
		// string.
		participant.add(setParticipant(dealPersonId));
		// 审批任务信息配置
		WFAuditInfo wfAuditInfo = WFAuditInfo.init().setParticipant(participant).setFormKey(entityName)
				.setExtProps(getExtProp(null)).setDecisionOptions(initWFDecisionOptions());
		// 如果开启了单据移动，配置中心会配置移动页面的formId
		String mobileFormId = (String) ConfigSysCfgParamHelper.getTSRBDSystemParameter("jumpmobilepage");
		// When a mobile page is configured, the audit task gets it as its mobile form key, and its
		// ext props are replaced by the version that also carries that page.
		if (!HRStringUtils.isEmpty(mobileFormId)) {
			wfAuditInfo.setMobilFormKey(mobileFormId);
			// setExtProps 特此方法再调一边 是把移动端配置，入参放到map 处理单据的时候去读取
			wfAuditInfo.setExtProps(getExtProp(mobileFormId));
		}
		WFAuditTask wfAuditTask = freeFlow.initWFAuditTask(wfProcess, wfAuditInfo);
		// 对审批任务WFUserTask增加后继节点
		wfUserTask.addNextNode(wfAuditTask);
		// 发起简历筛选推荐流程
		freeFlow.startFreeFlow(entityName, wfProcess.getEntraBillId(), wfProcess, "submit", Maps.newHashMap());
		// This id is the nodeId that completeTask and completeOneTask later pass to the workflow.
		dynamicObject.set("flowtasknum", wfAuditTask.getId());
		ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.updateOne(dynamicObject);
	}

	/**
	 * Defines a single approve option, marked as the default, whose number CONSENT matches the
	 * decision that completeTask and completeBatchTask submit.
	 */
	public List<WFDecisionOption> initWFDecisionOptions() {
		List<WFDecisionOption> decisionOptions = new ArrayList<>();
		WFDecisionOption agreeOption = new WFDecisionOption();
		agreeOption.setAuditType("approve");
		agreeOption.setDefaultDecision(true);
		agreeOption.setNumber(CONSENT);
		LocaleString localeString = new LocaleString();
		localeString.put(Lang.zh_CN.name(), ResManager.loadKDString("同意", "", ""));
		agreeOption.setName(localeString);
		decisionOptions.add(agreeOption);
		return decisionOptions;
	}

	/**
	 * Always submits the CONSENT decision; an empty or null audit message is replaced with "同意".
	 */
	public void completeTask(String businessKey, String nodeId, Long userId, String auditMessage, boolean checkUser) {
		freeFlow.completeTask(businessKey, nodeId, userId, CONSENT, StringUtils.isEmpty(auditMessage) ? "同意" : auditMessage,
				checkUser);
	}

	/**
	 * Wraps a handler id string as a person-type participant.
	 */
	public WFParticipantEntity setParticipant(String dealPersonId) {
		WFParticipantEntity paritcipant = new WFParticipantEntity();
		paritcipant.setType(ParticipantType.PERSON_TYPE.type);
		paritcipant.setValue(dealPersonId);
		return paritcipant;
	}

	/**
	 * Only the type code is read, by setParticipant.
	 */
	private enum ParticipantType {
		/** 参与者类型为人员 */
		PERSON_TYPE("person", "人员");

		private String type;
		private String name;

		ParticipantType(String type, String name) {
			this.type = type;
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * 调用消息模板发送消息，需传递特定字段值
	 * @param filterRecommendId 推荐筛选数据的id值
	 * @param resumeFilterIdList 简历筛选任务的id值集合
	 */
	public void sendTaskEmailToMsgTpl(Long filterRecommendId, List<Long> resumeFilterIdList, String msgTplPageId) {
		// 通过消息模板页面id获取对应的消息模板页面
		IFormView msgTplView = SessionManager.getCurrent().getView(msgTplPageId);
		// The view id is resolved in the current session first; a missing view, a null
		// recommendation id or an empty id list logs a warning, and nothing is sent.
		if (HRObjectUtils.isEmpty(filterRecommendId) || CollectionUtils.isEmpty(resumeFilterIdList)
				|| HRObjectUtils.isEmpty(msgTplView)) {
			log.warn("调用消息模板发送消息时必传参数为空:filterRecommendId={},resumeFilterIdList={},msgTplPageId={}",
					 filterRecommendId, JSONArray.toJSONString(resumeFilterIdList), msgTplPageId);
			return;
		}
		// 获取必传的入参参数，文本、简历数据放置自定义参数中， 被推荐人作为企业微信，短信等的发送参考人。
		try {
			// The same FormShowParameter is reused for every handler, so each pass overwrites the
			// previous handler's custom parameters before sending.
			FormShowParameter paramMap = msgTplView.getFormShowParameter();
			// 查询出通过点击该按钮对应的简历筛选数据
			DynamicObject[] taskList = ResumeFilterHelper.queryResumeFilterTasks(resumeFilterIdList, "candidate",
					"recruitmentposition", "id", "filterhandlepeople");
			// 按照被推荐人不重复的原则，每个人都接收到一封邮件消息
			Map<Long, DynamicObject> handlerPeoples = getHandlePeopleMapping(taskList);
			// 通过推荐筛选的id查询对应原始数据
			DynamicObject filterRecommend = genTextData(filterRecommendId, paramMap);
			// 通过简历筛选实体中的简历字段值，获取简历body
			Map<Long, DynamicObject> candidateMap = ResumeFilterHelper.getInstance().getCandidateMap(taskList);
			// 调用消息模板的消息参数发送方法
			for (Map.Entry<Long, DynamicObject> handlerPeople : handlerPeoples.entrySet()) {
				DynamicObject people = handlerPeople.getValue();
				// Handlers with no filled, enabled channel return false and are skipped; for the
				// others, the people data, table data, cached parameters and ext params are set in
				// that order before sendmessage is invoked.
				boolean optFlag = genHandlerPeopleData(people, msgTplView, filterRecommend);
				if (optFlag){
					genResumeTableData(handlerPeople.getKey(), taskList, paramMap, candidateMap);
					// Stores the parameters just set on the view, so the sendmessage operation
					// reads this handler's values.
					msgTplView.cacheFormShowParameter();
					// 消息中心需要的参数
					toExtCustomParam(msgTplView, filterRecommendId);
					msgTplView.invokeOperation("sendmessage");
				}
			}
		} catch (RuntimeException e) {
			log.error("推荐筛选给被推荐人发送消息失败，推荐筛选数据：{}", filterRecommendId, e);
		}
	}

	/**
	 * Adds the recommendation id as the string businessId, then passes the custom params map,
	 * wrapped in a one-element list, to the message service with the code "2".
	 */
	private void toExtCustomParam(IFormView msgView, Long filterRecommendId) {
		FormShowParameter formShowParameter = msgView.getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		customParams.put("businessId", String.valueOf(filterRecommendId));
		MessageCustomCommonService.toExtCustomParamOnSendMessage(Lists.newArrayList(customParams), msgView, "2");
	}


	/**
	 * 拼接简历表格数据的json串
	 *
	 * @param handlerPeopleId 执行人id
	 * @param taskList 简历筛选任务dy
	 * @param paramMap 表单参数
	 * @param candidateMap 简历id和存档简历dy的map
	 */
	public void genResumeTableData(Long handlerPeopleId, DynamicObject[] taskList, FormShowParameter paramMap,
			Map<Long, DynamicObject> candidateMap) {
		// Keeps only the tasks whose handler id equals handlerPeopleId; e.g. 3 of 5 tasks gives a
		// three-row JSON list and filterrsmcount 3. The == compares a long with an unboxed Long,
		// so handlerPeopleId must not be null.
		List<Map<String, Object>> tableList = Lists.newArrayListWithExpectedSize(taskList.length);
		for (DynamicObject task : taskList) {
			DynamicObject handlePeople = task.getDynamicObject("filterhandlepeople");
			long taskHandlerId = handlePeople.getLong("id");
			if (taskHandlerId == handlerPeopleId) {
				// A candidate missing from candidateMap produces an empty row map, because
				// setCandidateMap returns early for null.
				DynamicObject candidate = candidateMap.get(task.getLong("candidate"));
				DynamicObject position = task.getDynamicObject("recruitmentposition");
				Map<String, Object> dataMap = setCandidateMap(candidate, position, task.getLong("id"));
				tableList.add(dataMap);
			}
		}
		String tableDataStr = JSON.toJSONString(tableList);
		paramMap.setCustomParam("filterrsmlist", tableDataStr);
		paramMap.setCustomParam("filterrsmcount", tableList.size());
	}

	/**
	 * 获取被推荐人映射
	 * @param resumeFilterList 简历筛选任务数据
	 * @return map 被推荐人id和被推荐人的对应关系
	 */
	public Map<Long, DynamicObject> getHandlePeopleMapping(DynamicObject[] resumeFilterList) {
		// 获取每个筛选的执行人
		Map<Long, DynamicObject> optFilterEmails = new HashMap<>(16);
		// putIfAbsent keeps the first record seen for each handler id; the HashMap does not define
		// the order handlers are visited in.
		for (DynamicObject task : resumeFilterList) {
			DynamicObject handlePeople = task.getDynamicObject("filterhandlepeople");
			Long handlePeopleId = handlePeople.getLong("id");
			optFilterEmails.putIfAbsent(handlePeopleId, handlePeople);
		}
		return optFilterEmails;
	}

	/**
	 * 设置每个候选人的邮件数据存档
	 *
	 * @param candidate 简历存档数据dy
	 * @param position 简历筛选应聘职位
	 * @param taskId 简历筛选任务id
	 * @return 返回map数据结构
	 */
	public Map<String, Object> setCandidateMap(DynamicObject candidate, DynamicObject position, Long taskId) {
		// Values go into a JSON parameter without HTML escaping. The sex entry reads the name of
		// the gender reference here, rather than mapping a code as assemblyEmailContent does.
		Map<String, Object> dataMap = new HashMap<>(16);
		if (null == candidate) {
			return dataMap;
		}
		// 姓名
		Object userName = DynamicUtils.getValue(candidate, "fullname", "");
		// Same 4-character truncation as the email row: "ABCDEFG" becomes "ABCD...".
		userName = userName != null && userName.toString().length() > 4
				? userName.toString().substring(0, 4) + "..." : userName;
		dataMap.put("filter_name", userName);
		// 应聘职位
		Object positionName = DynamicUtils.getValue(position, "name", "");
		dataMap.put("filter_position", positionName);
		// 性别
		dataMap.put("filter_sex", getDynamicProperties(candidate, new String[] { "gender", "name" }, INDEX, new DynamicObject(), ""));
		// 学历
		dataMap.put("filter_degree", getDynamicProperties(candidate,
				new String[] { "highesteducation", "name" }, INDEX, new DynamicObject(), ""));
		// 毕业学校
		dataMap.put("filter_school", getDynamicProperties(candidate,
				new String[] { "highesteduschool", "name" }, INDEX, new DynamicObject(), ""));
		// 专业
		dataMap.put("filter_major", DynamicUtils.getValue(candidate, "highestspecialty", ""));
		// 经验
		Integer workingMonth = (Integer) DynamicUtils.getValue(candidate, "workingyears", 0);
		String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingMonth);
		dataMap.put("filter_workyear", workYearShow);
		// 操作
		String optName = EmailTemplateTag.RESSCR_OPT_ITEM.getDesc().getDescription();
		// Stored as label, comma, URL, e.g. the label followed by
		// ",…/index.html?formId=tsirm_resumefilterir&pkId=42".
		dataMap.put("filter_operation", optName + "," + REQUEST_URL + taskId);
		// This id is the candidate's id, while the link above uses the task id.
		dataMap.put("id", candidate.getLong("id"));
		return dataMap;
	}

	/**
	 * 简历筛选表格的文本信息
	 * @param filterRecommendId 简历筛选对应的推荐ID
	 * @param paramMap 表单参数
	 */
	private DynamicObject genTextData(Long filterRecommendId, FormShowParameter paramMap) {
		// Writes the shared text parameters once per send, before the handler loop, and returns
		// the recommendation record so its remarks can be added for each handler; the record and
		// its recommender must exist.
		HRBaseServiceHelper filterCommendHelper =
				ServiceHelperCache.getHrBaseServiceHelper("tsirm_filterrecommend");
		DynamicObject filterCommendObject = filterCommendHelper.loadSingle(filterRecommendId);
		// 发起人
		Object creatorName = DynamicUtils
				.getValue(filterCommendObject.getDynamicObject("filterrecommender"), "name", "");
		// The initiator's name is truncated like candidate names, to 4 characters plus "...".
		creatorName = creatorName != null && creatorName.toString().length() > 4
				? creatorName.toString().substring(0, 4) + "..."
				: creatorName;
		paramMap.setCustomParam("filterinitiator", creatorName);
		paramMap.setCustomParam("filterlistref", ContextUrlUtil.getContextUrl()
				+ "/index.html?billFormId=tsirm_resumefilterir&type=list&source=email");
		String linkName = ResManager.loadKDString("立即登录", "resscr_12", "tsc-tsirm-common");
		// 列表链接名称
		paramMap.setCustomParam("filterlistrefname", linkName);
		// 发起时间
		Date startDate = filterCommendObject.getDate("dtfilterrecommendtime");
		// The initiation time is formatted as yyyy-MM-dd.
		paramMap.setCustomParam("initiatetime", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
		// 发起组织
		DynamicObject recommender = filterCommendObject.getDynamicObject("filterrecommender");
		paramMap.setCustomParam("initiategroup", CommonUtils.getUserMainOrgName(recommender.getLong("id")));
		//设置消息相关参数
		paramMap.setCustomParam("msgSceneType", CfgMsgScenes.RECOMMEND_FILTER.getBaseDataId());
		paramMap.setCustomParam("msgReceiverType", CfgMsgRecvType.RECOMMEND_FILTER_PROCESSOR.getBaseDataId());
		return filterCommendObject;
	}

	/**
	 * 设置被推荐人的数据
	 * @param people 被推荐人
	 * @param msgTplView 消息模板缓存数据
	 */
	public boolean genHandlerPeopleData(DynamicObject people, IFormView msgTplView,
										DynamicObject filterRecommend){
		// The channel parameters are cleared first, because the parameter object is shared across
		// handlers and a previous handler's email or phone would otherwise be reused.
		FormShowParameter paramMap = msgTplView.getFormShowParameter();
		// 默认置空自定义的接收渠道参数
		paramMap.setCustomParam("email","");
		paramMap.setCustomParam("phone","");
		paramMap.setCustomParam("yunzhijia",0L);
		boolean optFlag = false;
		// 姓名
		genHandlerPeopleName(people, paramMap);
		// 接收邮箱
		String email = people.getString("email");
		// A channel is used only when the person has a value for it and the template has that
		// channel enabled; any one such channel makes the method return true.
		if (HRStringUtils.isNotEmpty(email) && CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.EMAIL)){
			paramMap.setCustomParam("email", email);
			optFlag = true;
		}
		// 接收短信
		String phone = people.getString("phone");
		if (HRStringUtils.isNotEmpty(phone) && CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.SMS)){
			paramMap.setCustomParam("phone", phone);
			optFlag = true;
		}
		// 云之家接收人
		String yunZhiJia = people.getString("id");

		if (HRStringUtils.isNotEmpty(yunZhiJia) && CfgMessageService.isSendChannelMsg(msgTplView, CfmMsgChannel.YUNZHIJIA)){
			paramMap.setCustomParam("yunzhijia", yunZhiJia);
			optFlag = true;
		}
		//发送备注标记
		paramMap.setCustomParam("filtermark", filterRecommend.getString("txtfilterremarks"));
		return optFlag;
	}

	/**
	 * Sets only the handler display name; it is called before the channel checks.
	 */
	public void genHandlerPeopleName(DynamicObject people, FormShowParameter paramMap){
		paramMap.setCustomParam("filterprocessor", people.getString("name"));
	}

	/**
	 * Maps stored gender codes "0", "1" and "2" to a resource tag and a default label.
	 */
	protected enum SexType {
		/**
		 * 男 代码：0 文本：男
		 */
		MAN("0", "sex_0", "男"),

		/**
		 * 女 代码：1 文本：女
		 */
		WOMEN("1", "sex_1", "女"),

		/**
		 * 其他 代码：2 文本：未知
		 */
		OTHER("2", "sex_2", "未知");

		private String code;

		private String tag;

		private String sexName;

		SexType(String code, String tag, String name) {
			this.code = code;
			this.tag = tag;
			this.sexName = name;
		}

		public String getTag() {
			return this.tag;
		}

		public String getSexName() {
			return this.sexName;
		}

		/**
		 * Linear search over the constants; an empty or unmatched code returns null, which callers
		 * turn into an empty cell.
		 */
		public static SexType getSexType(String code) {
			if (StringUtils.isEmpty(code)) {
				return null;
			}
			for (SexType sexType : SexType.values()) {
				if (sexType.code.equals(code)) {
					return sexType;
				}
			}
			return null;
		}
	}
}
