/*
 * Builds operation-log messages for hiring actions on application files and publishes them through
 * OprecordMQ. A single shared instance maps each registered OpDefEnum to a builder method.
 * sendOpRecord looks up the builder for the requested operation. The builder loads the files with
 * getAppFiles, creates one base message per file, and fills its text from a
 * HireOpRecordKDStringHelper template, filled in the order operator name, optional action word,
 * position name, candidate name, optional supplement. Some builders also copy navigation values
 * from customMap, which holds one page map per file keyed by the file id as a string. The approval
 * and submit-to-effect builders can insert an edit record ahead of their own record.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireOpRecordKDStringHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

import org.jetbrains.annotations.NotNull;

public class HireOpRecordService {
  private static final Log LOG = LogFactory.getLog(HireOpRecordService.class);

  private static final String CLICKNUMBER = "clicknumber";
  private static final String SKIPFORMID = "skipFormId";
  private static final String SKIPPKID = "skipPKId";
  private static final String HAVEEDIT = "haveEdit";

  /**
   * Assigned in the static block rather than at declaration. The constructor has already
   * initialized consumerMap and every builder reference by the time the block registers them.
   */
  private static final HireOpRecordService INSTANCE;

  static {
    // The map can only be filled after construction, because the builders are instance fields that
    // do not exist before the object is built. Twenty-one operations are registered below. An
    // OpDefEnum missing from this list finds no builder, so sendOpRecord sends nothing for it.
    INSTANCE = new HireOpRecordService();
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_HIRE_REC_INITIATE, INSTANCE.hireRecInitiate);
    INSTANCE.consumerMap.put(OpDefEnum.EMPLOY_CONFIRM_FEEDBACK, INSTANCE.recommendFeedBack);
    INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INIT, INSTANCE.hireJobRankInit);
    INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INTSING_FEEDBACK, INSTANCE.jobRankTaskFeedBack);
    INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INITSING, INSTANCE.directHireJobRank);
    INSTANCE.consumerMap.put(OpDefEnum.EDIT_HIRE_JOB_RANK_INTS, INSTANCE.editHireJobRank);
    INSTANCE.consumerMap.put(OpDefEnum.REVOKE_HIRE_JOB_RANK_INTS, INSTANCE.cancelJobRank);
    INSTANCE.consumerMap.put(OpDefEnum.DIRECT_SALARY, INSTANCE.directSalary);
    INSTANCE.consumerMap.put(OpDefEnum.HIRE_SALARY_TASK, INSTANCE.hireSalaryTask);
    INSTANCE.consumerMap.put(OpDefEnum.SALARY_TASK_FEEDBACK, INSTANCE.salaryTaskFeedBack);
    INSTANCE.consumerMap.put(OpDefEnum.EDIT_SALARY, INSTANCE.editSalary);
    INSTANCE.consumerMap.put(OpDefEnum.REVOKE_SALARY_TASK, INSTANCE.revokeSalaryTask);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_EDIT_EMPLOY_APPFORM, INSTANCE.editEmployAppForm);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_HIRE_APPROVAL, INSTANCE.hireApproval);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_REVOKE_EMPLOY_APPFORM, INSTANCE.revokeEmployAppForm);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_SUB_EFF_EMP_APPFORM, INSTANCE.subEffEmpAppForm);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_ABANDON_EMP_APPFORM, INSTANCE.abandonEmpAppForm);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_DELETE_EMP_APPFORM, INSTANCE.deleteEmpAppForm);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_EXT_EMP_APPFORM, INSTANCE.extEmpAppForm);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_AGREE_EMP_EXAMINE, INSTANCE.agreeEmpExamine);
    INSTANCE.consumerMap.put(OpDefEnum.TSIRM_DISAGREE_EMP_EXAMINE, INSTANCE.disagreeEmpExamine);
  }

  /**
   * Returns the one shared instance. The constructor is private, so callers cannot create another.
   */
  public static HireOpRecordService getInstance() {
    return INSTANCE;
  }

  /**
   * Filled only by the static block and only read afterwards, by sendOpRecord. Keys are operation
   * codes; a later put with the same key would replace the earlier builder.
   */
  private final Map<OpDefEnum, OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>>> consumerMap = Maps.newHashMap();

  /**
   * The five type parameters match sendOpRecord's arguments, so every builder reference below can
   * be stored under one map value type and called the same way.
   */
  @FunctionalInterface
  private interface OpRecordFunction<A, B, C, D, E> {
    List<OprecordMessageModel>  getOpRecordList(A roleName, B opDefEnum, C appFileIdList, D supplementMap, E customMap);
  }

  /**
   * Private so that getInstance is the only way in and the registrations happen exactly once,
   * during class initialization.
   */
  private HireOpRecordService() {}

  /**
   * Method references bound to this instance. Field initializers run in declaration order during
   * construction, so all of them are set before the static block reads them.
   */
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> hireRecInitiate = this::hireRecInitiateOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> recommendFeedBack = this::recommendFeedBackOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> hireJobRankInit = this::hireJobRankInitOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> jobRankTaskFeedBack = this::jobRankTaskFeedBackOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> directHireJobRank = this::directHireJobRankOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> editHireJobRank = this::editHireJobRankOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> cancelJobRank = this::cancelJobRankOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> directSalary = this::directSalaryOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> hireSalaryTask = this::hireSalaryTaskOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> salaryTaskFeedBack = this::salaryTaskFeedBackOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> editSalary = this::editSalaryOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> revokeSalaryTask = this::revokeSalaryTaskOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> editEmployAppForm = this::editEmployAppFormOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> hireApproval = this::hireApprovalOpRecord;

  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> revokeEmployAppForm = this::revokeEmployAppFormOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> subEffEmpAppForm = this::subEffEmpAppFormOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> abandonEmpAppForm = this::abandonEmpAppFormOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> deleteEmpAppForm = this::deleteEmpAppFormOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> extEmpAppForm = this::extEmpAppFormOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> agreeEmpExamine = this::agreeEmpExamineOpRecord;
  private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> disagreeEmpExamine = this::disagreeEmpExamineOpRecord;

  /**
   * Entry point. Builds the messages for the given operation and files, then publishes them in a
   * single call. roleName goes into every message. supplementMap supplies extra text keyed by file
   * id. customMap supplies per-file page maps keyed by the id's string form.
   */
  public void sendOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<Long, String> supplementMap, Map<String, Object> customMap) {
    OpRecordFunction<String, OpDefEnum, List<Long>, Map<Long, String>, Map<String, Object>> opRecConsumer = this.consumerMap.get(opDefEnum);
    // An unregistered operation falls through with no message and no error.
    if (opRecConsumer != null) {
      // Runs outside the try, so a failure while loading files or formatting text reaches the
      // caller. An empty id list or empty query result gives an empty list, and that list is still
      // passed to the send call.
      List<OprecordMessageModel> msgList = opRecConsumer.getOpRecordList(roleName, opDefEnum, appFileIdList, supplementMap, customMap);
      try {
        OprecordMQ.sendOpRecordChangeMessage(msgList);
      } catch (KDException ex) {
        LOG.error("OprecordMQ.sendOpRecordChangeMessage.error:", ex);
      }
    }
  }

  /**
   * Like the other builders that call the list-based getOpRecordMessageModel (recommend feedback,
   * job-rank init, task feedback, direct rank, cancel rank, direct salary, salary task and salary
   * feedback), this one ignores supplementMap and customMap. Its messages therefore never carry a
   * click number or skip target. Its template receives three arguments: operator, position,
   * candidate.
   */
  private List<OprecordMessageModel>  hireRecInitiateOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    String descFmt = HireOpRecordKDStringHelper.hireRecInitiateOpRecordDesc();
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, descFmt);
  }

  private List<OprecordMessageModel>  recommendFeedBackOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    String descFmt = HireOpRecordKDStringHelper.getHireRecommendOpRecordDesc();
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, descFmt);
  }

  private List<OprecordMessageModel>  hireJobRankInitOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    String descFmt = HireOpRecordKDStringHelper.hireJobRankInitOpRecordDesc();
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, descFmt);
  }

  private List<OprecordMessageModel>  jobRankTaskFeedBackOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    String descFmt = HireOpRecordKDStringHelper.jobRankTaskFeedBackOpRecordDesc();
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, descFmt);
  }

  private List<OprecordMessageModel>  directHireJobRankOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, HireOpRecordKDStringHelper.directHireJobRankOpRecordDesc());
  }

  /**
   * The edit builders (job rank, salary, employment form) pass the edit word and two templates.
   * The plain template is used unless supplementMap has text for that file, and it also copies
   * navigation values from customMap.
   */
  private List<OprecordMessageModel>  editHireJobRankOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    String eliminateOpRecordDesc = HireOpRecordKDStringHelper.editHireJobRankOpRecordDesc();
    String eliminateOpRecordDescWithField = HireOpRecordKDStringHelper.editHireJobRankWithFieldOpRecordDesc();
    return getOpRecordMessageModelWithOPField(roleName,opDefEnum, HireOpRecordKDStringHelper.editStr(), appFileIdList,
            eliminateOpRecordDesc,eliminateOpRecordDescWithField, supplementMap, customMap);
  }

  private List<OprecordMessageModel>  cancelJobRankOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, HireOpRecordKDStringHelper.cancelJobRankOpRecordDesc());
  }

  private List<OprecordMessageModel>  directSalaryOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, HireOpRecordKDStringHelper.directSalaryOpRecordDesc());
  }

  private List<OprecordMessageModel>  hireSalaryTaskOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, HireOpRecordKDStringHelper.hireSalaryTaskOpRecordDesc());
  }

  private List<OprecordMessageModel>  salaryTaskFeedBackOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModel(roleName,opDefEnum, appFileIdList, HireOpRecordKDStringHelper.salaryTaskFeedBackOpRecordDesc());
  }

  private List<OprecordMessageModel>  editSalaryOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    String eliminateOpRecordDesc = HireOpRecordKDStringHelper.editSalaryOpRecordDesc();
    String eliminateOpRecordDescWithField = HireOpRecordKDStringHelper.editSalaryWithFieldOpRecordDesc();
    return getOpRecordMessageModelWithOPField(roleName,opDefEnum, HireOpRecordKDStringHelper.editStr(), appFileIdList,
            eliminateOpRecordDesc,eliminateOpRecordDescWithField, supplementMap, customMap);
  }

  /**
   * Revoke, abandon, delete, ext, agree and disagree all share one path. Each passes a fixed
   * action word as the second template argument and copies navigation values from customMap.
   */
  private List<OprecordMessageModel>  revokeSalaryTaskOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModelWithApprovalOP(roleName,opDefEnum, HireOpRecordKDStringHelper.revokeStr(),
            appFileIdList, HireOpRecordKDStringHelper.revokeSalaryTaskOpRecordDesc(), customMap);
  }

  private List<OprecordMessageModel>  editEmployAppFormOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,
                                                                Map<Long, String> supplementMap, Map<String, Object> customMap) {
    String editDesc = HireOpRecordKDStringHelper.editEmployAppFormOpRecordDesc();
    String editDescWithField = HireOpRecordKDStringHelper.editEmployAppFormWithFieldOpRecordDesc();
    return getOpRecordMessageModelWithOPField(roleName,opDefEnum, HireOpRecordKDStringHelper.editStr(), appFileIdList,
            editDesc,editDescWithField, supplementMap, customMap);
  }

  /**
   * Per file, an edit record may be added before the approval record. For files A and B, with only
   * A flagged as edited, the result is [edit A, approve A, approve B]. The expected size is only a
   * capacity hint; the list grows as edit records are added.
   */
  private List<OprecordMessageModel>  hireApprovalOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    DynamicObject[] appFiles = getAppFiles(appFileIdList);
    List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
    for (DynamicObject appFile : appFiles) {
      /*
       * 如雇佣申请表尚未发起审批操作，但是已经有修改雇佣申请表后，却无修改日志信息
       * 所以添加该代码
       * */
      editOpRecordMessage(roleName, supplementMap, customMap, msgList, appFile);
      OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile, customMap);
      // The approval template gets three arguments and no action word, unlike the approval-op
      // templates, so the argument order here must match that template.
      String oprText = String.format(HireOpRecordKDStringHelper.hireApprovalOpRecordDesc(), message.getOperatorname(), appFile.getString("position.name"), message.getBizobjname());
      message.setOprtext(oprText);
      msgList.add(message);
    }
    return msgList;
  }

  /**
   * Appends an edit record for the file only when its page map in customMap has haveEdit set to
   * TRUE. A null customMap, a missing page map, or a missing or false flag adds nothing. The
   * record always uses the edit-employment-form operation code, whatever operation is being
   * logged.
   */
  private void editOpRecordMessage(String roleName, Map<Long, String> supplementMap, Map<String, Object> customMap, List<OprecordMessageModel> msgList, DynamicObject appFile) {
    long appFileId = appFile.getLong("id");
    String editDesc = HireOpRecordKDStringHelper.editEmployAppFormOpRecordDesc();
    String editDescWithField = HireOpRecordKDStringHelper.editEmployAppFormWithFieldOpRecordDesc();
    if (customMap != null) {
      // Page maps are looked up by the id's string form, for example id 1001 is looked up under
      // "1001". Each value must be a Map, or the cast fails with ClassCastException.
      Map<String, Object> pageMap = (Map<String, Object>) customMap.get(String.valueOf(appFileId));
      Boolean haveEdit = pageMap == null ? null : (Boolean) pageMap.get(HAVEEDIT);
      // Checking for null first avoids unboxing a null Boolean, which would throw
      // NullPointerException.
      if (haveEdit != null && haveEdit) {
        OprecordMessageModel message = getEditOpRecordMessage(roleName, OpDefEnum.TSIRM_EDIT_EMPLOY_APPFORM, HireOpRecordKDStringHelper.editStr(),
         editDesc, editDescWithField, supplementMap, customMap, appFile);
        msgList.add(message);
      }
    }
  }

  private List<OprecordMessageModel>  revokeEmployAppFormOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModelWithApprovalOP(roleName,opDefEnum, HireOpRecordKDStringHelper.revokeStr(),
            appFileIdList, HireOpRecordKDStringHelper.revokeEmployAppFormOpRecordDesc(), customMap);
  }

  /**
   * Same structure as hireApprovalOpRecord: a possible edit record per file, followed by the
   * submit-to-effect record.
   */
  private List<OprecordMessageModel>  subEffEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    DynamicObject[] appFiles = getAppFiles(appFileIdList);
    List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
    for (DynamicObject appFile : appFiles) {
      /*
       * 如雇佣申请表尚未提交生效操作，但是已经有修改雇佣申请表后，却无修改日志信息
       * 所以添加该代码
       * */
      editOpRecordMessage(roleName, supplementMap, customMap, msgList, appFile);
      OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile, customMap);
      // This template takes four arguments, with the submit-to-effect word second, matching the
      // approval-op layout.
      String oprText = String.format(HireOpRecordKDStringHelper.subEffEmpAppFormOpRecordDesc(),
        message.getOperatorname(), HireOpRecordKDStringHelper.subEffStr(),
        appFile.getString("position.name"),
        message.getBizobjname()
      );
      message.setOprtext(oprText);
      msgList.add(message);
    }
    return msgList;
  }

  private List<OprecordMessageModel>  abandonEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModelWithApprovalOP(roleName,opDefEnum, HireOpRecordKDStringHelper.abandonStr(),
            appFileIdList, HireOpRecordKDStringHelper.abandonEmpAppFormOpRecordDesc(), customMap);
  }

  private List<OprecordMessageModel>  deleteEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModelWithApprovalOP(roleName,opDefEnum, HireOpRecordKDStringHelper.deleteStr(),
            appFileIdList, HireOpRecordKDStringHelper.deleteEmpAppFormOpRecordDesc(), customMap);
  }

  private List<OprecordMessageModel>  extEmpAppFormOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModelWithApprovalOP(roleName,opDefEnum, HireOpRecordKDStringHelper.extStr(),
            appFileIdList, HireOpRecordKDStringHelper.extEmpAppFormOpRecordDesc(), customMap);
  }

  private List<OprecordMessageModel>  agreeEmpExamineOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModelWithApprovalOP(roleName,opDefEnum, HireOpRecordKDStringHelper.agreeStr(),
            appFileIdList, HireOpRecordKDStringHelper.agreeEmpExamineOpRecordDesc(), customMap);
  }

  private List<OprecordMessageModel>  disagreeEmpExamineOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList,Map<Long, String> supplementMap, Map<String, Object> customMap) {
    return getOpRecordMessageModelWithApprovalOP(roleName,opDefEnum, HireOpRecordKDStringHelper.disagreeStr(),
            appFileIdList, HireOpRecordKDStringHelper.disagreeEmpExamineOpRecordDesc(), customMap);
  }

  /**
   * Shared loop for the simple builders. It uses the overload without customMap, so only the base
   * fields and the formatted text are set.
   */
  private List<OprecordMessageModel> getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, String eliminateOpRecordDesc) {
    DynamicObject[] appFiles = getAppFiles(appFileIdList);
    List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
    for (DynamicObject appFile : appFiles) {
      OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
      // Extra arguments are ignored by String.format, but a template needing more than these three
      // would throw MissingFormatArgumentException.
      String oprText = String.format(eliminateOpRecordDesc,
              message.getOperatorname(),
              appFile.getString("position.name"),
              message.getBizobjname()
      );
      message.setOprtext(oprText);
      msgList.add(message);
    }
    return msgList;
  }

  /**
   * One edit record per loaded file. The text for each is chosen in getEditOpRecordMessage.
   */
  private List<OprecordMessageModel> getOpRecordMessageModelWithOPField(String roleName, OpDefEnum opDefEnum,
                                                                        String op, List<Long> appFileIdList,
                                                                        String editDesc,
                                                                        String editDescWithField,
                                                                        Map<Long, String> supplementMap,
                                                                        Map<String, Object> customMap) {
    DynamicObject[] appFiles = getAppFiles(appFileIdList);
    List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
    for (DynamicObject appFile : appFiles) {
      OprecordMessageModel message = getEditOpRecordMessage(roleName, opDefEnum, op, editDesc, editDescWithField,
              supplementMap, customMap, appFile);
      msgList.add(message);
    }
    return msgList;
  }

  @NotNull
  private OprecordMessageModel getEditOpRecordMessage(String roleName, OpDefEnum opDefEnum, String op, String editDesc,
                                                      String editDescWithField, Map<Long, String> supplementMap,
                                                      Map<String, Object> customMap, DynamicObject appFile) {
    // Also copies navigation values from customMap for this file, if any.
    OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile, customMap);
    long appFileId = appFile.getLong("id");
    String oprText;
    // supplementMap is keyed by the Long id, not by a string, so the primitive id is boxed for the
    // lookup. For example, an entry 1001L -> "salary" selects the five-argument template with
    // "salary" last. A file without an entry, or a null map, gets the four-argument template.
    if (supplementMap != null && supplementMap.get(appFileId) != null) {
      oprText = String.format(editDescWithField,
              message.getOperatorname(),
              op,
              appFile.getString("position.name"),
              message.getBizobjname(),
              (supplementMap.get(appFileId)));
    } else {
      oprText = String.format(editDesc,
              message.getOperatorname(),
              op,
              appFile.getString("position.name"),
              message.getBizobjname());
    }
    message.setOprtext(oprText);
    return message;
  }

  /**
   * Shared loop for approval-style actions. The action word op is the second template argument,
   * and navigation values come from customMap.
   */
  private List<OprecordMessageModel> getOpRecordMessageModelWithApprovalOP(String roleName, OpDefEnum opDefEnum, String op, List<Long> appFileIdList, String desc, Map<String, Object> customMap) {
    DynamicObject[] appFiles = getAppFiles(appFileIdList);
    List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
    for (DynamicObject appFile : appFiles) {
      OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile, customMap);
      String oprText = String.format(desc,
              message.getOperatorname(),
              op,
              appFile.getString("position.name"),
              message.getBizobjname()
      );
      message.setOprtext(oprText);
      msgList.add(message);
    }
    return msgList;
  }

  /**
   * Adds navigation data on top of the base message. A null or empty customMap, or no page map for
   * this file's id string, leaves the base message unchanged.
   */
  private OprecordMessageModel getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, DynamicObject appFile, Map<String, Object> customMap) {
    OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
    if (customMap != null && customMap.size() > 0) {
      long appFileId = appFile.getLong("id");
      Map<String, Object> pageMap = (Map<String, Object>) customMap.get(String.valueOf(appFileId));
      if (pageMap != null){
        // Each value must be a String or the cast fails. A page map without one of these keys sets
        // that field to null.
        message.setClicknumber((String) pageMap.get(CLICKNUMBER));
        message.setSkipFormId((String) pageMap.get(SKIPFORMID));
        message.setSkipPKId((String) pageMap.get(SKIPPKID));
      }
    }
    return message;
  }

  private OprecordMessageModel getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, DynamicObject appFile) {
    // Base message shared by every builder. The operator and operator name come from the current
    // request context, and the time is taken at the moment each message is built, so messages for
    // several files can carry slightly different times. The business object is the file's id and
    // name, and the object role is a fixed label.
    OprecordMessageModel message = new OprecordMessageModel();
    // 流程数据实体
    message.setBizentry("tsirm_appfilemdl");
    // 操作后角色名称
    message.setOperatorrole(roleName);
    // 操作人
    message.setOperator(TSCRequestContext.getUserId());
    // 操作人名称
    message.setOperatorname(RequestContext.get().getUserName());
    // 业务对象
    message.setBizobj(appFile.getLong("id"));
    // 业务对象名称
    message.setBizobjname(appFile.getString("name"));
    // 业务对象角色
    message.setBizobjrole("候选人");
    // 操作时间
    message.setOptime(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
    // 操作编码
    message.setOpnumber(opDefEnum.getCode());
    return message;
  }

  /**
   * Callers read "id", "name" and "position.name" from the results, so the select list must keep
   * name and position.
   */
  private DynamicObject[] getAppFiles(List<Long> appFileIdList) {
    String selectProps = TSCBaseUtils.getSelectPropertiesString(new String[]{"name", "position"});
    return AppFileHelper.queryAppFiles(appFileIdList, selectProps);
  }
}
