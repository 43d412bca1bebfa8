/*
 * Builds operation-record messages for application files (business entry tsirm_appfilemdl) and
 * sends them to the op-record message queue. One eagerly created instance holds a map from
 * OpDefEnum to a builder method. sendOpRecord looks up the builder for the operation and passes on
 * the caller's arguments. The builder loads the files by ID, creates a message per file with
 * operator, candidate and time, and formats a description template from AppFileResManagerHelper
 * into the operation text. The resulting list goes to OprecordMQ, and operations with no
 * registered builder send nothing.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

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
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * 操作记录发送
 */
public class AppFileOpRecordService {

    private static final Log LOG = LogFactory.getLog(AppFileOpRecordService.class);
    /**
     * Static fields initialise in textual order, so this instance and all its method-reference
     * fields exist before the static block below registers them in consumerMap.
     */
    private static final AppFileOpRecordService INSTANCE = new AppFileOpRecordService();
    /**
     * Written only in the static block during class initialisation and afterwards only read, so
     * every caller of getInstance sees the complete registry.
     */
    private final Map<OpDefEnum, OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>>> consumerMap = Maps.newHashMap();
    /**
     * Each builder is a method reference bound to this instance and shaped as OpRecordFunction, so
     * the static block can store it in consumerMap under its operation code.
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> changeStageOpRecordParser = this::changeStageOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> eliminateOpRecordParser = this::eliminateOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> recoverOpRecordParser = this::recoverOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> tpOpRecordParser = this::tpOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> createOpRecordParser = this::createOpRecord;

    /**
     * Hiring-related builders; all of them delegate to the shared five-argument formatter with a
     * different description template.
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireRecommendOpRecordParser = this::hireRecommendOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireStartRkOpRecordParser = this::hireJobStartRkOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireRkOpRecordParser = this::hireJobRkOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireSalOpRecordParser = this::hireSalOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireApprovalOpRecordParser = this::hireApprovalOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> updateRsmOpRecordParser = this::updateRsmOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> hireInitSalOpRecordParser = this::hireInitSalOpRecord;

    /**
     * Builders for locking, unlocking, interview résumé updates, saving to the talent pool and
     * printing, several of which format without the position name.
     */
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> lockOpRecordParser = this::lockOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> unLockOpRecordParser = this::unLockOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> inviteUpdateRsmOpRecordParser = this::inviteUpdateRsmOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> saveTalentOpRecordParser = this::saveTalentOpRecord;
    private final OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> downPrintOpRecordParser = this::downPrintOpRecord;

    static {
        //应聘档案变更环节
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_CHANG_LINK_STATUS, INSTANCE.changeStageOpRecordParser);
        //应聘档案淘汰
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_ELIMINATE, INSTANCE.eliminateOpRecordParser);
        //应聘档案恢复
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_RECOVERY, INSTANCE.recoverOpRecordParser);
        //应聘档案转岗
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_SWITCH_POSITION, INSTANCE.tpOpRecordParser);
        //创建应聘档案
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_CREATE, INSTANCE.createOpRecordParser);
        // 发起录用推荐
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_HIRE_REC_INITIATE, INSTANCE.hireRecommendOpRecordParser);
        // 启动录用职级评定
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INIT, INSTANCE.hireStartRkOpRecordParser);
        // 录用职级评定
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_JOB_RANK_INITSING, INSTANCE.hireRkOpRecordParser);
        // 录用薪酬
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_SALARY, INSTANCE.hireSalOpRecordParser);
        // 录用审批
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_HIRE_APPROVAL, INSTANCE.hireApprovalOpRecordParser);
        // 更新简历信息
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_UPDATE, INSTANCE.updateRsmOpRecordParser);
        // 录用薪酬任务
        INSTANCE.consumerMap.put(OpDefEnum.HIRE_SALARY_TASK, INSTANCE.hireInitSalOpRecordParser);
        // 锁定
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_LOCK, INSTANCE.lockOpRecordParser);
        // 解锁
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_UNLOCK, INSTANCE.unLockOpRecordParser);
        // 面试更新简历信息
        INSTANCE.consumerMap.put(OpDefEnum.INTVI_UPDATE_RSM, INSTANCE.inviteUpdateRsmOpRecordParser);
        // 沉淀
        INSTANCE.consumerMap.put(OpDefEnum.SAVE_TALENT, INSTANCE.saveTalentOpRecordParser);
        //下载打印应聘表
        INSTANCE.consumerMap.put(OpDefEnum.TSIRM_PRINT_APPFILE, INSTANCE.downPrintOpRecordParser);
    }

    /**
     * Singleton accessor; the constructor is private, so this is the only way to reach the
     * registered builders.
     */
    public static AppFileOpRecordService getInstance() {
        return INSTANCE;
    }

    // region 对外方法

    public void sendOpRecord(String roleName, OpDefEnum opDefEnum, List<Long> appFileIdList, Map<String, Object> params) {
        // Logs every argument, including the whole params map, before dispatch.
        LOG.info("sendOpRecord.params：{},{},{},{}", roleName, opDefEnum, appFileIdList, params);
        // An operation without an entry in consumerMap yields null, and the method then returns
        // silently without sending anything or raising an error.
        OpRecordFunction<String, OpDefEnum, List<Long>, Map<String, Object>> opRecConsumer = consumerMap.get(opDefEnum);
        if (opRecConsumer != null) {
            // Builders receive exactly the caller's arguments; params may be null, and each
            // builder decides whether it needs params.
            List<OprecordMessageModel> msgList = opRecConsumer.getOpRecordList(roleName, opDefEnum, appFileIdList, params);
            sendOpRecordMQ(msgList);
        }
    }

    // endregion

    // region 私有方法

    private AppFileOpRecordService() {
    }

    /**
     * 创建操作记录
     *
     * @param roleName      角色名称
     * @param opDefEnum     操作记录枚举
     * @param appFiles      应聘档案信息列表
     * @param descFmt       操作记录描述
     * @return List<OprecordMessageModel>
     */
    private List<OprecordMessageModel> getOprecordMessageModels(String roleName,
                                                                OpDefEnum opDefEnum,
                                                                DynamicObject[] appFiles, String descFmt) {
        // One message per loaded file, so the list is presized to the array length.
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            // Template arguments are supplied in a fixed order: operator role, operator name,
            // position name, candidate role, candidate name. Each template passed here must
            // consume them in that order or by index. Surplus arguments are ignored by
            // String.format, but a template asking for more than five throws
            // MissingFormatArgumentException.
            String oprText = String.format(descFmt, message.getOperatorrole(), message.getOperatorname(),
                    appFile.getString("position.name"),
                    message.getBizobjrole(), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * 创建操作记录
     *
     * @param roleName      角色名称
     * @param opDefEnum     操作记录枚举
     * @param appFileIdList 应聘档案ID列表
     * @param descFmt       操作记录描述
     * @return List<OprecordMessageModel>
     */
    private List<OprecordMessageModel> getOprecordMessageModels(String roleName,
                                                                OpDefEnum opDefEnum,
                                                                List<Long> appFileIdList, String descFmt) {
        // Loads only name and position for the IDs, then reuses the array-based overload, so
        // eliminate, recover, transfer and the hiring, lock and update operations share one
        // formatting path.
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        return getOprecordMessageModels(roleName, opDefEnum, appFiles, descFmt);
    }

    /**
     * Fills the fields common to every record. Callers then only set the operation text, and for
     * résumé updates also the opnumber and change list.
     */
    private OprecordMessageModel getOpRecordMessageModel(String roleName, OpDefEnum opDefEnum, DynamicObject appFile) {
        OprecordMessageModel message = new OprecordMessageModel();
        message.setBizentry("tsirm_appfilemdl");
        message.setOperatorrole(roleName);
        // The operator ID comes from TSCRequestContext while the display name comes from the
        // platform RequestContext, so both must describe the current user of this thread.
        message.setOperator(TSCRequestContext.getUserId());
        message.setOperatorname(RequestContext.get().getUserName());
        message.setBizobj(appFile.getLong("id"));
        // The candidate role label is a fixed text, not read from the file, and it is reused as
        // the candidate-role argument in every template.
        message.setBizobjrole("候选人");
        message.setBizobjname(appFile.getString("name"));
        // The operation time is taken when the message is built, not when the operation happened,
        // so all messages in one batch carry nearly the same time.
        message.setOptime(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        // Defaults the operation number to the code of the dispatched enum.
        message.setOpnumber(opDefEnum.getCode());
        return message;
    }

    /**
     * 发送操作记录消息
     *
     * @param msgList 消息列表
     */
    private void sendOpRecordMQ(List<OprecordMessageModel> msgList) {
        LOG.info("sendOpRecordMQ.msgList：{}", msgList);
        // Only KDException is caught and logged, so a failed send never rolls back the business
        // operation that triggered it; other runtime exceptions still propagate to the caller.
        try {
            OprecordMQ.sendOpRecordChangeMessage(msgList);
        } catch (KDException ex) {
            LOG.error("OprecordMQ.sendOpRecordChangeMessage.error:", ex);
        }
    }

    //region 参数构建

    private List<OprecordMessageModel> changeStageOpRecord(String roleName,
                                                           OpDefEnum opDefEnum,
                                                           List<Long> appFileIdList,
                                                           Map<String, Object> params) {
        // Stage-change records need the current recruitment stage and status names, so this
        // builder runs its own query instead of the shared getAppFiles selection.
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFileIdList.size());
        String stgName = "recrustg.name";
        String statName = "recrustat.name";
        String selectProps = TSCBaseUtils.getSelectPropertiesString(new String[]{"name", "position", stgName, statName});
        DynamicObject[] appFiles = AppFileHelper.queryAppFiles(appFileIdList, selectProps);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            // Seven template arguments: the usual five plus the stage name and status name read
            // from the freshly loaded file. The text therefore shows the stage and status as
            // stored at send time.
            String oprText = String.format(AppFileResManagerHelper.getChangeStatusOpRecordDesc(),
                    message.getOperatorrole(), message.getOperatorname(),
                    appFile.getString("position.name"),
                    message.getBizobjrole(), message.getBizobjname(),
                    appFile.getString(stgName), appFile.getString(statName));
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    private List<OprecordMessageModel> eliminateOpRecord(String roleName,
                                                         OpDefEnum opDefEnum,
                                                         List<Long> appFileIdList,
                                                         Map<String, Object> params) {
        // Elimination ignores params and uses the shared five-argument formatter.
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList,
                AppFileResManagerHelper.getEliminateOpRecordDesc());
    }

    private List<OprecordMessageModel> recoverOpRecord(String roleName,
                                                       OpDefEnum opDefEnum,
                                                       List<Long> appFileIdList,
                                                       Map<String, Object> params) {
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList,
                AppFileResManagerHelper.getRecoverOpRecordDesc());
    }

    private List<OprecordMessageModel> tpOpRecord(String roleName,
                                                  OpDefEnum opDefEnum,
                                                  List<Long> appFileIdList,
                                                  Map<String, Object> params) {
        // The target position is spliced into the template text itself. The value stored in params
        // under the TSIRM_SWITCH_POSITION code is inserted just before the template's last
        // character.
        String descFmt = AppFileResManagerHelper.getTranPosOpRecordDesc();
        if (params != null) {
            // Worked example: a template "abc." has length 4, so stop is 3. The result is "abc" +
            // value + ".", for example "abcX." for value X. A missing key inserts the text "null".
            int stop = descFmt.length() - 1;
            return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt.substring(0, stop)
                    + params.get(OpDefEnum.TSIRM_SWITCH_POSITION.getCode()) + descFmt.substring(stop));
        }
        // With null params no records are built, and sendOpRecord still passes the empty list to
        // the queue.
        return Lists.newArrayList();
    }

    private List<OprecordMessageModel> createOpRecord(String roleName,
                                                      OpDefEnum opDefEnum,
                                                      List<Long> appFileIdList,
                                                      Map<String, Object> params) {
        // Creation text uses only candidate role, candidate name and position, in that order,
        // without the operator, so it keeps its own loop instead of the five-argument formatter.
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        String descFmt = AppFileResManagerHelper.getCreateOpRecordDesc();
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            String oprText = String.format(descFmt,
                    message.getBizobjrole(), message.getBizobjname(),
                    appFile.getString("position.name"));
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    private List<OprecordMessageModel> updateRsmOpRecord(String roleName,
                                                         OpDefEnum opDefEnum,
                                                         List<Long> appFileIdList,
                                                         Map<String, Object> params) {
        // Builds the standard five-argument records first, then enriches each one with field-level
        // changes taken from params.
        String descFmt = AppFileResManagerHelper.getUpdateRsmOpRecordDesc();
        List<OprecordMessageModel> oprecordMessageModels = getOprecordMessageModels(roleName, opDefEnum,
                appFileIdList, descFmt);
        // params is optional here; without it the records carry only the description text and no
        // change list.
        if (params != null) {
            for (OprecordMessageModel oprecordMessageModel : oprecordMessageModels) {
                // params is keyed by the file ID as a string, so file 1001 reads key "1001". Files
                // absent from the map, or mapped to something other than a List, keep a plain
                // record.
                Object changeListObj = params.get(String.valueOf(oprecordMessageModel.getBizobj()));
                if (!(changeListObj instanceof List)) {
                    continue;
                }
                // The cast is unchecked. Elements are assumed to be maps of string to string, and
                // a different element type only fails when getRsmKeyFieldChangeList reads it.
                List<Map<String, String>> changeList = (List<Map<String, String>>) changeListObj;
                // An empty change list leaves the record as built, with no change list attached.
                if (!changeList.isEmpty()) {
                    // Sets the opnumber to the résumé-update code explicitly, so the change list
                    // is always tagged with that code.
                    oprecordMessageModel.setOpnumber(OpDefEnum.TSIRM_UPDATE.getCode());
                    List<OprecordChangeModel> changeModelList = getRsmKeyFieldChangeList(changeList);
                    oprecordMessageModel.setChangeList(changeModelList);
                }
            }
        }
        return oprecordMessageModels;
    }

    /**
     * 构建简历关键字段变更列表信息
     *
     * @param changeList 变更列表信息
     * @return List<OprecordChangeModel>
     */
    private List<OprecordChangeModel> getRsmKeyFieldChangeList(List<Map<String, String>> changeList) {
        // Converts each change map into one change model, keeping the input order.
        List<OprecordChangeModel> changeModelList = Lists.newArrayListWithCapacity(changeList.size());
        for (Map<String, String> changeInfo : changeList) {
            OprecordChangeModel changeModel = new OprecordChangeModel();
            // The map keys are fieldkey, fieldname, newvalue and oldvalue, and oldvalue maps to
            // originalvalue. A missing key leaves that model field null rather than failing.
            changeModel.setFieldkey(changeInfo.get("fieldkey"));
            changeModel.setFieldname(changeInfo.get("fieldname"));
            changeModel.setNewvalue(changeInfo.get("newvalue"));
            changeModel.setOriginalvalue(changeInfo.get("oldvalue"));
            changeModelList.add(changeModel);
        }
        return changeModelList;
    }

    private List<OprecordMessageModel> hireRecommendOpRecord(String roleName,
                                                             OpDefEnum opDefEnum,
                                                             List<Long> appFileIdList,
                                                             Map<String, Object> params) {
        // Hire recommendation, rank, salary, approval, initial salary, lock and unlock builders
        // differ only in the template they pass to the shared formatter.
        String descFmt = AppFileResManagerHelper.getHireRecommendOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireJobStartRkOpRecord(String roleName,
                                                              OpDefEnum opDefEnum,
                                                              List<Long> appFileIdList,
                                                              Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireStartRkOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireJobRkOpRecord(String roleName,
                                                         OpDefEnum opDefEnum,
                                                         List<Long> appFileIdList,
                                                         Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireRkOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireSalOpRecord(String roleName,
                                                       OpDefEnum opDefEnum,
                                                       List<Long> appFileIdList,
                                                       Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireSalOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireApprovalOpRecord(String roleName,
                                                            OpDefEnum opDefEnum,
                                                            List<Long> appFileIdList,
                                                            Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireApprovalOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> hireInitSalOpRecord(String roleName,
                                                           OpDefEnum opDefEnum,
                                                           List<Long> appFileIdList,
                                                           Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getHireInitSalOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> lockOpRecord(String roleName,
                                                    OpDefEnum opDefEnum,
                                                    List<Long> appFileIdList,
                                                    Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getLockOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> unLockOpRecord(String roleName,
                                                      OpDefEnum opDefEnum,
                                                      List<Long> appFileIdList,
                                                      Map<String, Object> params) {
        String descFmt = AppFileResManagerHelper.getUnLockOpRecordDesc();
        return getOprecordMessageModels(roleName, opDefEnum, appFileIdList, descFmt);
    }

    private List<OprecordMessageModel> inviteUpdateRsmOpRecord(String roleName,
                                                               OpDefEnum opDefEnum,
                                                               List<Long> appFileIdList,
                                                               Map<String, Object> params) {
        // Interview résumé updates use the four-argument formatter, so their template carries no
        // position name.
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        String descFmt = AppFileResManagerHelper.getInviteUpdateRsmOpRecordDesc();
        return getOpRecordMsgList(roleName, opDefEnum, appFiles, descFmt);
    }

    private List<OprecordMessageModel> saveTalentOpRecord(String roleName,
                                                          OpDefEnum opDefEnum,
                                                          List<Long> appFileIdList,
                                                          Map<String, Object> params) {
        // Saving to the talent pool reads params inside the loop. params must therefore be
        // non-null whenever at least one file was loaded.
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        String descFmt = AppFileResManagerHelper.getSaveTalentOpRecordDesc();

        for (DynamicObject appFile : appFiles) {
            // The same talentNameList entry is read for every file. When it is missing or not a
            // List, every file is skipped and an empty list is sent.
            Object talentNameListObj = params.get("talentNameList");
            if (!(talentNameListObj instanceof List)) {
                continue;
            }
            List<String> talentNameList = (List<String>) talentNameListObj;
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            // Talent pool names are joined with commas, for example ["A","B"] becomes "A,B". They
            // are passed as the fifth argument after operator role, operator name, candidate role
            // and candidate name.
            String oprText = String.format(descFmt,
                    message.getOperatorrole(), message.getOperatorname(),
                    message.getBizobjrole(), message.getBizobjname(),
                    String.join(",", talentNameList));
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * 构建下载打印应聘表的操作记录
     *
     * @param roleName      角色名称
     * @param opDefEnum     操作记录枚举
     * @param appFileIdList 应聘档案ID列表
     * @param params        参数
     * @return List<OprecordMessageModel>
     */
    private List<OprecordMessageModel> downPrintOpRecord(String roleName,
                                                         OpDefEnum opDefEnum,
                                                         List<Long> appFileIdList,
                                                         Map<String, Object> params) {
        // Printing or downloading the application form also uses the four-argument formatter and
        // ignores params.
        DynamicObject[] appFiles = getAppFiles(appFileIdList);
        String descFmt = AppFileResManagerHelper.getPrintDownOpRecordDesc();
        return getOpRecordMsgList(roleName, opDefEnum, appFiles, descFmt);
    }

    /**
     * Shared by the interview-update and print builders; the argument order is operator role,
     * operator name, candidate role, candidate name, with no position.
     */
    private List<OprecordMessageModel> getOpRecordMsgList(String roleName,
                                                          OpDefEnum opDefEnum,
                                                          DynamicObject[] appFiles, String descFmt) {
        List<OprecordMessageModel> msgList = Lists.newArrayListWithExpectedSize(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            OprecordMessageModel message = getOpRecordMessageModel(roleName, opDefEnum, appFile);
            String oprText = String.format(descFmt,
                    message.getOperatorrole(), message.getOperatorname(),
                    message.getBizobjrole(), message.getBizobjname());
            message.setOprtext(oprText);
            msgList.add(message);
        }
        return msgList;
    }

    /**
     * 获取应聘档案列表
     *
     * @param appFileIdList 应聘档案ID列表
     * @return DynamicObject[]
     */
    private DynamicObject[] getAppFiles(List<Long> appFileIdList) {
        // Every builder except the stage-change one loads files through this selection of name and
        // position. The formatters read the file's name and position.name from the result.
        String selectProps = TSCBaseUtils.getSelectPropertiesString(new String[]{"name", "position"});
        return AppFileHelper.queryAppFiles(appFileIdList, selectProps);
    }

    //endregion

    // endregion

    /**
     * 操作记录函数式接口
     *
     * @param <A> 角色名称
     * @param <B> 操作记录枚举
     * @param <C> 应聘档案ID列表
     * @param <D> 拓展参数
     */
    @FunctionalInterface
    private interface OpRecordFunction<A, B, C, D> {
        /**
         * Shapes every builder so the static block can register them in one map and sendOpRecord
         * can call any of them with the same four arguments.
         */
        List<OprecordMessageModel> getOpRecordList(A roleName, B opDefEnum, C appFileIdList, D params);
    }
}
