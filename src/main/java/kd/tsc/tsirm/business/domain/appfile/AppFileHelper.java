/*
 * Static helpers around application-file records: they query and update the "tsirm_appfilemdl"
 * entity through the shared APP_FILE_SERVICE_HELPER and read related entities such as status
 * records, traces, standard resumes, employees and persons. The status predicates compare the
 * loaded "filestatus" string with AppFileConstants values, and getEndDateByStatus and calDuration
 * build on them to report how long a file has run. A second group works on form views: it invokes
 * operations, opens position forms, shows notifications, and sets button visibility from cached
 * permission checks. The class keeps no mutable state. setLaborTypeAndHireTime and setEndEmpTime
 * only change the objects they are given, so callers must save them afterwards, while the AI tag
 * and label methods save immediately.
 */
package kd.tsc.tsirm.business.domain.appfile;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileStdRsmHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.perm.PermissionHelper;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.base.MiddleGroundPersonHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 应聘档案Helper
 */
public class AppFileHelper {
    /**
     * LOG
     */
    private final static Log LOG = LogFactory.getLog(AppFileHelper.class);

    /**
     * 应聘档案服务helper
     */
    private final static HRBaseServiceHelper APP_FILE_SERVICE_HELPER = new HRBaseServiceHelper("tsirm_appfilemdl");
    /**
     * 一分钟毫秒值
     */
    private final static long ONE_MIN = 1000L * 60;
    /**
     * 一小时毫秒值
     */
    private final static long ONE_HOUR = 1000L * 60 * 60;
    /**
     * 一天毫秒值
     */
    private final static long ONE_DAY = 1000L * 60 * 60 * 24;
    /**
     * 按钮确定
     */
    public static final String BTN_OK = "btnok";
    /**
     * 保存
     */
    public final static String BAR_SAVE = "bar_save";

    /**
     * The private constructor means no instance can be created from outside the class, so every
     * member is used statically.
     */
    private AppFileHelper() {
    }

    /**
     * 根据应聘档案查询
     *
     * @param appFileIdList 应聘档案Id List
     * @param fields        查询字段
     * @return 应聘档案 动态实体
     */
    public static DynamicObject[] queryAppFiles(List<Long> appFileIdList, String fields) {
        // An "id in" filter returns one row per matching id with only the requested fields loaded.
        // Ids that have no record are simply missing from the array; there is no null placeholder
        // for them.
        QFilter qFilter = new QFilter("id", "in", appFileIdList);
        return APP_FILE_SERVICE_HELPER.query(fields, qFilter.toArray());
    }

    /**
     * 更新数据
     *
     * @param appFiles 应聘档案 动态实体集合
     */
    public static void update(DynamicObject[] appFiles) {
        // A null or empty array is skipped, so callers can pass a possibly empty batch without
        // checking it first.
        if (null != appFiles && appFiles.length > 0) {
            APP_FILE_SERVICE_HELPER.update(appFiles);
        }
    }

    /**
     * 根据Id查询应聘档案
     *
     * @param id     应聘档案Id
     * @param fields 查询字段
     * @return 应聘档案 动态实体
     */
    public static DynamicObject queryOne(long id, String fields) {
        // Loads only the listed fields of the record with this primary key. The returned object is
        // therefore partial and carries no other properties.
        return APP_FILE_SERVICE_HELPER.queryOne(fields, id);
    }

    /**
     * 根据Id查询应聘档案
     *
     * @param id 应聘档案Id
     * @return 应聘档案 动态实体
     */
    public static DynamicObject queryOne(long id) {
        // This overload loads the record by primary key without a field list, unlike the
        // field-restricted overload above.
        return APP_FILE_SERVICE_HELPER.queryOne(id);
    }

    /**
     * 绑定应聘档案简历数据
     *
     * @param appFileObjects 应聘档案动态
     */
    public static void bindAppFileResume(DynamicObject[] appFileObjects) {
        // The timestamp is taken once before the loop, so every file in this batch gets exactly
        // the same modifytime value.
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        //获取应聘档案动态
        DynamicObject[] updateDynamicObject = new DynamicObject[appFileObjects.length];
        for (int i = 0, j = appFileObjects.length; i < j; i++) {
            DynamicObject appFileObject = appFileObjects[i];
            // A new object is generated from each file's id with only id, isbinddelyrec,
            // modifytime and modifier. The passed objects are only read for their id and are not
            // changed.
            DynamicObject dynamicObject = APP_FILE_SERVICE_HELPER.generateDynamicObject(appFileObject.getLong("id"), "id,isbinddelyrec,modifytime,modifier");
            // The bound flag is stored as the string "1", not as a boolean.
            dynamicObject.set("isbinddelyrec", "1");
            dynamicObject.set("modifytime", nowTime);
            // The modifier is the user of the current request context, not a user taken from the
            // passed objects.
            dynamicObject.set("modifier", TSCRequestContext.getUserId());
            updateDynamicObject[i] = dynamicObject;
        }
        // This goes through the guarded update above, so an empty input array results in no
        // database call.
        update(updateDynamicObject);
    }

    /**
     * 调配操作
     *
     * @param selectedRows 已选中行
     * @param view         视图
     */
    public static void invokeTransferPosOp(ListSelectedRowCollection selectedRows, IFormView view) {
        // A null or empty selection returns before any operation is created, so nothing runs and
        // no message is shown.
        if (selectedRows == null || selectedRows.isEmpty()) {
            return;
        }
        OperateOption transferOp = OperateOption.create();
        // Only the primary key of the first selected row is passed, as a string, in the "position"
        // variable. Any further selected rows are ignored.
        transferOp.setVariableValue("position", String.valueOf(selectedRows.get(0).getPrimaryKeyValue()));
        // The "istpeliminate" variable is copied unchanged from the view's page cache under the
        // same key.
        transferOp.setVariableValue("istpeliminate", view.getPageCache().get("istpeliminate"));
        // The "transferpos" operation runs on the view with these two variables. It is responsible
        // for the actual transfer; this helper only prepares its options.
        OperationResult operationResult = view.invokeOperation("transferpos", transferOp);
        // Only a successful result is announced with its message. On failure this method shows
        // nothing itself.
        if (operationResult.isSuccess()) {
            view.showSuccessNotification(operationResult.getMessage());
        }
    }

    /**
     * 淘汰执行操作
     *
     * @param eliminateModel
     * @param view
     */
    public static void invokeEliminateOp(DynamicObject eliminateModel, IFormView view) {
        // The reason id is read through the "eliminationreason.id" reference path and later passed
        // on as a string.
        Long reasonId = eliminateModel.getLong("eliminationreason.id");
        ILocaleString desc = eliminateModel.getLocaleString("description");
        OperateOption eliminateOp = OperateOption.create();
        eliminateOp.setVariableValue("eliminationreason", String.valueOf(reasonId));
        // The multi-language description is serialized to a JSON string, because operation
        // variables carry only strings.
        eliminateOp.setVariableValue("description", SerializationUtils.toJsonString(desc));
        // This runs the "eliminate" operation and uses the same success-only notification as
        // invokeTransferPosOp.
        OperationResult operationResult = view.invokeOperation("eliminate", eliminateOp);
        if (operationResult.isSuccess()) {
            view.showSuccessNotification(operationResult.getMessage());
        }
    }

    /**
     * 获取应聘档案状态变更记录中的第一条
     */
    public static DynamicObject getLastFileStatusRecord(Long appFileId) {
        // Queries the status-change record entity for this file, loading only createtime and
        // sorting newest first.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilestatusrectpl");
        DynamicObject[] records = helper.query("createtime", new QFilter[]{new QFilter("appfile", "=", appFileId)}, "createtime desc");
        // After the descending sort the first element is the newest record. Null means the file
        // has no status records, and getEndDateByStatus then falls back to the current time.
        if (records.length > 0) {
            return records[0];
        }
        return null;
    }

    /**
     * 计算两个时间的耗时
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 耗时
     */
    public static String calDuration(Date startDate, Date endDate) {
        // If either date is missing the result is the literal "0", not the usual "XhYmin" form.
        if ((endDate == null) || (startDate == null)) {
            return "0";
        }
        long endTime = endDate.getTime();
        long startTime = startDate.getTime();
        // Both instants are floored to whole minutes before they are subtracted, so seconds are
        // ignored. For example, start 10:00:59 and end 10:02:01 become 10:00 and 10:02, giving
        // 120000 ms and "0h2min" although the real span is 62 seconds.
        long gap = (endTime - endTime % ONE_MIN) - (startTime - startTime % ONE_MIN);

        return calDuration(gap);
    }

    /**
     * 计算耗时
     *
     * @param gap 间隔毫秒值
     * @return 耗时 result
     */
    public static String calDuration(Long gap) {
        // The gap is split into whole days, hours left within the day, and minutes left within the
        // hour; any remaining seconds are dropped. For example, 90,000,000 ms gives 1 day, then
        // 3,600,000 ms as 1 hour, then 0 minutes, so "1d1h0min".
        long day = gap / ONE_DAY;
        long hour = gap % ONE_DAY / ONE_HOUR;
        long min = gap % ONE_HOUR / ONE_MIN;

        StringBuilder result = new StringBuilder();
        // Days appear only when there is at least one. A gap of exact whole days stops early, so
        // 172,800,000 ms gives "2d". A gap under a day always prints hours and minutes, for
        // example "0h5min".
        if (day > 0) {
            result.append(day).append('d');
            if ((hour == 0) && (min == 0)) {
                return result.toString();
            }
        }

        result.append(hour).append('h').append(min).append("min");

        return result.toString();
    }

    /**
     * 根据需求流程id获取对应的阶段
     * @param procId
     * @return
     */
    public static DynamicObjectCollection getProcStagesByProcId(Long procId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // Reads the stage id, stage name and seq from the entry rows of the requirement process
        // with this id, ordered by the entry seq. The collection has one row per entry row.
        return helper.queryOriginalCollection("entryentity.rqmtstg.id,entryentity.rqmtstg.name,entryentity.seq", new QFilter[]{new QFilter("id", "=", procId)},"entryentity.seq");
    }

    /**
     * 根据应聘档案当前状态获取结束日期
     *
     * @param appFile
     * @return
     */
    public static Date getEndDateByStatus(DynamicObject appFile) {
        // Stays null for statuses not handled below, such as in process or to be employed, so
        // callers must handle a missing end date.
        Date endDate = null;
        // For invalid and ended-employment files the end is the createtime of the newest
        // status-change record. The passed object therefore needs id and filestatus loaded.
        if (isInvalid(appFile) || isEndEmployed(appFile)) {
            DynamicObject lastFileStatusRecord = AppFileHelper.getLastFileStatusRecord(appFile.getLong("id"));
            if (lastFileStatusRecord != null) {
                endDate = lastFileStatusRecord.getDate("createtime");
            } else {
                // With no status record at all, the current time is used, so a duration computed
                // from it runs up to the present.
                endDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            }
        } else if (isOut(appFile)) {
            // Eliminated files use their own eliminatetime field and employed files their emptime
            // field, so these fields must be loaded on the passed object.
            endDate = appFile.getDate("eliminatetime");
        } else if (isEmployed(appFile)) {
            endDate = appFile.getDate("emptime");
        }
        return endDate;
    }

    /**
     * 跳转信息补全页面填写新增候选人
     *
     * @param view
     */
    public static void showFillAddCandidatePage(IFormView view) {
        // Opens the "tsirm_srrsm" form in a new main tab. No primary key or custom parameter is
        // set on it.
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_srrsm");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }

    /**
     * 简历管理调用
     * 根据简历id获取应聘档案
     *
     * @param rsmId
     * @return
     */
    public static DynamicObject findAppFileByRsmId(Long rsmId) {
        // The field list covers identity, contact, education, delivery and channel data, so
        // callers get everything from one query.
        String queryProp = "id,name,isbinddelyrec,phone,email,jobstatus,"
                + "birthday,highesteduschool,highesteducation,appres,"
                + "deliveryrec,applytime,resacqmthd,recruchnlnm,highestspecialty";

        QFilter qFilter = new QFilter("appres", "=", rsmId);
        // Matches on the "appres" reference equal to the resume id and returns a single object.
        // The result is null when no file refers to that resume.
        return APP_FILE_SERVICE_HELPER.queryOne(queryProp, qFilter.toArray());
    }

    /**
     * 根据应聘档案id查询到对应的职位和招聘阶段 pair(职位id, 招聘阶段id)
     * @param appFileId 应聘档案id
     * @return Pair<职位id, 招聘阶段id>
     */
    public static Pair<Long, Long> getPositionAndStageByAppFileId(Long appFileId) {
        // 1.查询应聘档案
        DynamicObject appFile = APP_FILE_SERVICE_HELPER.queryOne("position.id,recrustg.id", appFileId);
        // 2.返回结果
        return Pair.of(appFile.getLong("position.id"), appFile.getLong("recrustg.id"));
    }

    /**
     * 根据应聘档案查询职位
     * @param appFileId
     * @return
     */
    public static List<Map<String, Object>> getPositionByAppFileIds(final List<Long> appFileId) {
        // One query loads id, name, contact fields and the position reference for all the given
        // ids together.
        DynamicObject[] query = APP_FILE_SERVICE_HELPER
                .query("id,position.id,position.name,position.adminorg, phone, email", new QFilter[]{new QFilter("id", "in", appFileId)});
        // When nothing matches, a new empty mutable list is returned, never null.
        if (!Objects.isNull(query) && query.length > 0) {
            List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(query.length);
            for (DynamicObject appfile : query) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
                // The company name is resolved from the position's admin-org id through
                // IntvMailCommonHelper, with one call for each file.
                map.put("companyname", IntvMailCommonHelper.getCompanyName(appfile.getLong("position.adminorg.id")));
                map.put("positionname", appfile.getString("position.name"));
                map.put("adminorg", appfile.getString("position.adminorg.name"));
                // Both "appfilename" and "candidatename" take the file's name. "bizobj" holds the
                // id as a long and "businessId" the same id as a string, so consumers can read
                // whichever type they need.
                map.put("appfilename", appfile.getString("name"));
                map.put("candidatename", appfile.getString("name"));
                map.put("phone", appfile.getString("phone"));
                map.put("email", appfile.getString("email"));
                map.put("bizobj", appfile.getLong("id"));
                map.put("businessId", appfile.getString("id"));
                result.add(map);
            }
            return result;
        }

        return Lists.newArrayList();
    }

    public static void showPositionFormView(final long positionId, final IFormView view) {
        // Opens the position form read-only in a new main tab, with the "isSimpleView" custom
        // parameter set to true.
        Long userId = TSCRequestContext.getUserId();
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPageId(userId.longValue() + positionId + view.getPageId());
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setFormId("tsirm_position_view");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.setPkId(positionId);
        baseShowParameter.setCustomParam("isSimpleView", true);
        // The page id that finally takes effect comes from PageUtils. It is built from the
        // position id, the "tsirm" app, this form id and the root page id of the current view.
        String pageId = PageUtils
                .getPageId(String.valueOf(positionId), "tsirm", "tsirm_position_view", view.getFormShowParameter().getRootPageId());
        baseShowParameter.setPageId(pageId);
        view.showForm(baseShowParameter);
    }

    public static void showPositionViewForInterView(final long positionId, final IFormView view, final String forViewStr, final Long taskId) {
        Long userId = TSCRequestContext.getUserId();
        // Works like showPositionFormView but opens "tsirm_positionir_view" and also passes the
        // task id and the calling view string as the "taskId" and "fromView" custom parameters.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPageId(userId.longValue() + positionId + view.getPageId());
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setFormId("tsirm_positionir_view");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.setPkId(positionId);
        baseShowParameter.setCustomParam("isSimpleView", true);
        baseShowParameter.setCustomParam("taskId", taskId);
        baseShowParameter.setCustomParam("fromView", forViewStr);
        // The page id is built the same way as in showPositionFormView, but with the interview
        // position form id.
        String pageId = PageUtils
                .getPageId(String.valueOf(positionId), "tsirm", "tsirm_positionir_view", view.getFormShowParameter().getRootPageId());
        baseShowParameter.setPageId(pageId);
        view.showForm(baseShowParameter);
    }

    public static void showErrorNotification(final DynamicObject positionObject, final IFormView view) {
        // The no-permission message is loaded from a localized resource by key, so the displayed
        // text follows the user's language.
        StringBuilder sb = new StringBuilder(ResManager
                .loadKDString("您暂无该职位的查看权限。", "AppFileHelper_0", "tsc-tsrbs-formplugin", new Object[0]));
        // A BaseView shows the message as a tip on itself. Any other view with a parent shows it
        // as an error on the parent and then calls sendFormAction so the parent's queued action is
        // delivered. With no parent, nothing is shown.
        if (view instanceof BaseView) {
            view.showTipNotification(sb.toString());
        } else if (view.getParentView() != null) {
            view.getParentView().showErrorNotification(sb.toString());
            view.sendFormAction(view.getParentView());
        }
    }


    /**
     * 根据应聘档案Id查询移植简历重复投递的总记录数
     *
     * @param appFileId
     * @return 重复投递的总记录数
     */
    public static int queryRepeatDeliveryCount(Long appFileId) {
        // Counts records of "tsirm_srrsm" linked to this file, counting each distinct delivery id
        // once. The try-with-resources closes the DataSet even if counting fails.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_srrsm");
        try (DataSet dataSet = helper.queryDataSet("AppFileDataHelper.queryRepeatDeliveryCount",
                "delivery.id",
                new QFilter("appfile", "=", appFileId).toArray())) {
            return dataSet.count("delivery.id", true);
        }
    }

    /**
     * 查询应聘档案数据
     *
     * @param fields 查询需要的字段
     * @param qFilters 过滤条件
     * @return 返回查询结果
     */
    public static DynamicObject[] queryAppFiles(String fields, QFilter[] qFilters) {
        // Passes the fields and filters straight to the shared service helper, for callers that
        // build their own filters.
        return APP_FILE_SERVICE_HELPER.query(fields, qFilters);
    }


    /**
     * 查询应聘档案ID
     *
     * @param fields   查询的字段
     * @param qFilters 过滤条件
     * @return 应聘档案Id
     */
    public static DataSet queryAppFilesId(String fields, QFilter[] qFilters) {
        // Returns an open DataSet named "tsirm_apofile". The caller owns it and must close it.
        return APP_FILE_SERVICE_HELPER.queryDataSet("tsirm_apofile", fields, qFilters);
    }

    /**
     * 应聘档案是否在流程中
     *
     * @param appFile 应聘档案dy
     * @return 是在流程中
     */
    public static boolean isInProcess(DynamicObject appFile) {
        // The constant is compared first, so a missing or null status gives false instead of an
        // exception.
        return AppFileConstants.APP_FILE_STATUS_IN.equals(
            appFile.getString("filestatus")
        );
    }

    /**
     * 应聘档案是否...待变更
     *
     *
     * @param appFile 应聘档案dy
     * @return 是待变更
     */
    public static boolean isWaitChange(final DynamicObject appFile) {
        // Checks the same to-be-employed constant as isToBeEmployed, so the two methods always
        // return the same result.
        return AppFileConstants.APP_FILE_STATUS_TBEMP.equals(
                appFile.getString("filestatus")
        );
    }

    /**
     * 应聘档案状态是否在流程中
     *
     * @param fileStatus 应聘档案状态
     * @return 是否在流程中
     */
    public static boolean isInProcess(String fileStatus) {
        // The string overloads below take a bare status value, for callers that have not loaded a
        // whole file object.
        return AppFileConstants.APP_FILE_STATUS_IN.equals(fileStatus);
    }

    /**
     * 应聘档案是否已被淘汰
     *
     * @param appFile 应聘档案dy
     * @return 是已被淘汰
     */
    public static boolean isOut(DynamicObject appFile) {
        // True only for the eliminated status; getEndDateByStatus relies on this to pick
        // eliminatetime.
        return AppFileConstants.APP_FILE_STATUS_OUT.equals(
            appFile.getString("filestatus")
        );
    }

    /**
     * 应聘档案状态是否已被淘汰
     *
     * @param fileStatus 应聘档案状态
     * @return 是否已被淘汰
     */
    public static boolean isOut(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_OUT.equals(fileStatus);
    }

    /**
     * 应聘档案是否无效
     *
     * @param appFile 应聘档案dy
     * @return 是无效
     */
    public static boolean isInvalid(DynamicObject appFile) {
        // True only for the invalid status; getEndDateByStatus then takes the date from the newest
        // status record.
        return AppFileConstants.APP_FILE_STATUS_INVALID.equals(
            appFile.getString("filestatus")
        );
    }

    /**
     * 应聘档案状态是否无效
     *
     * @param fileStatus 应聘档案状态
     * @return 是否无效
     */
    public static boolean isInvalid(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_INVALID.equals(fileStatus);
    }

    /**
     * 应聘档案是否待入职
     *
     * @param appFile 应聘档案dy
     * @return 是待入职
     */
    public static boolean isToBeEmployed(DynamicObject appFile) {
        return AppFileConstants.APP_FILE_STATUS_TBEMP.equals(
            appFile.getString("filestatus")
        );
    }

    /**
     * 应聘档案状态是否待入职
     *
     * @param fileStatus 应聘档案状态
     * @return 是否待入职
     */
    public static boolean isToBeEmployed(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus);
    }

    /**
     * 应聘档案是否已入职
     *
     * @param appFile 应聘档案dy
     * @return 已入职
     */
    public static boolean isEmployed(DynamicObject appFile) {
        // True only for the employed status; getEndDateByStatus then uses emptime.
        return AppFileConstants.APP_FILE_STATUS_EMPED.equals(
            appFile.getString("filestatus")
        );
    }

    /**
     * 应聘档案状态是否已入职
     *
     * @param fileStatus 应聘档案状态
     * @return 是否已入职
     */
    public static boolean isEmployed(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_EMPED.equals(fileStatus);
    }

    /**
     * 应聘档案是否离职
     *
     * @param appFile 应聘档案dy
     * @return 是离职
     */
    public static boolean isEndEmployed(DynamicObject appFile) {
        // True only for ended employment, which getEndDateByStatus treats like invalid.
        return AppFileConstants.APP_FILE_STATUS_ENDEMP.equals(
            appFile.getString("filestatus")
        );
    }

    /**
     * 应聘档案状态是否离职
     *
     * @param fileStatus 应聘档案状态
     * @return 是否离职
     */
    public static boolean isEndEmployed(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_ENDEMP.equals(fileStatus);
    }

    /**
     * 应聘档案是否在流程中或者已入职
     *
     * @param appFile 应聘档案dy
     * @return 是在流程中
     */
    public static boolean isInProcessOrEmp(DynamicObject appFile) {
        // On every call, the names of all properties carried by the passed object are logged at
        // info level, joined by ":::", together with their count. This shows which fields the
        // caller loaded.
        final DataEntityPropertyCollection properties = appFile.getDynamicObjectType().getProperties();
        StringBuilder stringBuilder = new StringBuilder();
        for (IDataEntityProperty property : properties) {
            stringBuilder.append(property.getName());
            stringBuilder.append(":::");
        }
        LOG.info("isInProcessOrEmp.size:{}", properties.size());
        LOG.info("isInProcessOrEmp:{}", stringBuilder.toString());
        String fileStatus = appFile.getString("filestatus");
        // True for in process, to be employed, employed and ended employment. Eliminated, invalid
        // and any other value give false.
        return AppFileConstants.APP_FILE_STATUS_IN.equals(fileStatus)
            || AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus)
            || AppFileConstants.APP_FILE_STATUS_EMPED.equals(fileStatus)
            || AppFileConstants.APP_FILE_STATUS_ENDEMP.equals(fileStatus);
    }

    public static boolean isInEmpStatus(DynamicObject appFile) {
        // True for employed, to be employed and invalid. In process and ended employment give
        // false here, unlike isInProcessOrEmp.
        String fileStatus = appFile.getString("filestatus");
        return AppFileConstants.APP_FILE_STATUS_EMPED.equals(fileStatus)
                || AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus)
                || AppFileConstants.APP_FILE_STATUS_INVALID.equals(fileStatus);
    }

    /**
     * 获取应聘档案状态描述
     *
     * @param appFile 应聘档案dy
     * @return 状态描述
     */
    public static String getFileStatusDesc(DynamicObject appFile) {
        // Unknown or null status values give an empty string. Known values give the enum's
        // localized text.
        AppFileStatusEnum statusEnum = AppFileStatusEnum.getEnum(appFile.getString("filestatus"));
        if (statusEnum != null) {
            return statusEnum.getText().loadKDString();
        }
        return "";
    }


    /**
     *
     * 获取当前职位下流程中的应聘档案过滤条件
     *
     * @param stdRsmId 标准简历id
     * @param positionId 职位id
     * @return QFilter
     */
    public static QFilter getInAppFileQFilter(final Long stdRsmId, final Long positionId) {
        // All three conditions are ANDed: the same position, the same standard resume, and the
        // in-process status. The filter therefore finds active files of one resume on one
        // position.
        return new QFilter("position", "=", positionId)
                .and(new QFilter("stdrsm", "=", stdRsmId))
                .and(new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_IN));
    }

    /**
     * 查询hcf.candidate的ID
     *
     * @param appFileNumbers
     * @return {@link Map<String, Long>}
     */
    public static Map<String, Long> queryCandidateIds(final List<String> appFileNumbers) {
        // Candidate records are matched by number, using the application-file numbers as candidate
        // numbers.
        HRBaseServiceHelper hcfHelper = new HRBaseServiceHelper("hcf_candidate");
        DynamicObject[] candidates = hcfHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("number", "in", appFileNumbers)
        });
        // The map goes from number to candidate id. If two candidates share a number, the first
        // one met is kept and later ones are ignored.
        return Arrays.stream(candidates).collect(Collectors.toMap(dyo -> dyo.getString("number"),
                dyo -> dyo.getLong("id"),
                (aa, bb) -> aa));
    }

    /**
     * 设置 用工类型和入职时间
     *
     * @param empedAppFileIds
     * @param empedAppFileNumbers
     * @param idDyMaps
     */
    public static void setLaborTypeAndHireTime(final List<Long> empedAppFileIds, final List<String> empedAppFileNumbers, Map<Long, DynamicObject> idDyMaps) {
        // An empty id list skips both remote lookups.
        if (!empedAppFileIds.isEmpty()) {
            // The lookup runs in two steps: file number to candidate id, then candidate id to
            // employee data from MiddleGroundPersonHelper.
            Map<String, Long> candidateMap = queryCandidateIds(empedAppFileNumbers);
        /*
          k: 员工id
          v: 员工数据（入职时间、用工类型）
        */
            Map<Long, JSONObject> empDataMap = MiddleGroundPersonHelper.getEmployeeData(new ArrayList<>(candidateMap.values()));
            LOG.info("setLaborTypeAndHireTime.params:{},{}", candidateMap, empDataMap);
            // Every id must have an entry in idDyMaps. The values are set on those objects only
            // and are not saved here, so the caller has to persist them.
            for (Long empedAppFileId : empedAppFileIds) {
                DynamicObject appFile = idDyMaps.get(empedAppFileId);
                String number = appFile.getString("number");
                // A file whose number has no candidate, or whose candidate has no employee data,
                // gets a null JSON object and is left unchanged.
                JSONObject jsonObject = empDataMap.get(candidateMap.get(number));
                if (jsonObject != null) {
                    // startdate becomes emptime and laborreltype becomes laborrelstatus. Both are
                    // copied as the employee data provides them.
                    appFile.set("emptime", jsonObject.getDate("startdate"));
                    appFile.set("laborrelstatus", jsonObject.get("laborreltype"));
                }
            }
        }
    }

    /**
     * 设置 截止日期
     *
     * @param endEmpAppFileIds
     * @param endEmpAppFileNumbers
     * @param idDyMaps
     */
    public static void setEndEmpTime(final List<Long> endEmpAppFileIds, final List<String> endEmpAppFileNumbers, Map<Long, DynamicObject> idDyMaps) {
        // Follows the same number-to-candidate-to-employee flow as setLaborTypeAndHireTime, but
        // only copies enddate into endemptime. The objects are not saved here either.
        if (!endEmpAppFileIds.isEmpty()) {
            Map<String, Long> candidateMap = queryCandidateIds(endEmpAppFileNumbers);
            Map<Long, JSONObject> empDataMap = MiddleGroundPersonHelper.getEmployeeData(new ArrayList<>(candidateMap.values()));
            LOG.info("setEndEmpTime.params:{},{}", candidateMap, empDataMap);
            for (Long endEmpAppFileId : endEmpAppFileIds) {
                DynamicObject appFile = idDyMaps.get(endEmpAppFileId);
                String number = appFile.getString("number");
                JSONObject jsonObject = empDataMap.get(candidateMap.get(number));
                if (jsonObject != null) {
                    appFile.set("endemptime", jsonObject.getDate("enddate"));
                }
            }
        }
    }

    /**
     * 检查应聘档案相关权限，并设置按钮visible
     *
     * @param view
     */
    public static void checkAppFilePermAndSetVisible(IFormView view, Set<String> hideCtrlKey) {
        // The number of enum constants sizes the cache and the sets, because at most one entry per
        // operation can be added.
        int opSize = AppFileOperateEnum.values().length;
        // hasChecked caches each permission id's result for this call only. Operations that share
        // a permission item are therefore checked once.
        Map<String, Boolean> hasChecked = Maps.newHashMapWithExpectedSize(opSize);
        Set<String> notHasPermSet = Sets.newHashSetWithExpectedSize(opSize);
        Set<String> hasPermSet = Sets.newHashSetWithExpectedSize(opSize);
        Set<String> notHandleBtnSet = Sets.newHashSetWithExpectedSize(opSize);
        // 调配与人才库
        handleTransAndTalent(notHandleBtnSet, hasChecked, hideCtrlKey, view);
        // 标记&面试
        handleMarkAndExamination(notHandleBtnSet, hasChecked, hideCtrlKey, view);

        // Buttons already set by the two paired handlers, and keys in hideCtrlKey, are skipped.
        // This loop never makes hidden keys visible.
        for (AppFileOperateEnum appFileOperateEnum : AppFileOperateEnum.values()) {
            String ctrlKey = appFileOperateEnum.getCtrlKey();
            if (notHandleBtnSet.contains(ctrlKey) || hideCtrlKey.contains(ctrlKey)) {
                continue;
            }
            boolean hasPerm = hasPerm(appFileOperateEnum, hasChecked, view);
            if (hasPerm) {
                hasPermSet.add(appFileOperateEnum.getCtrlKey());
            } else {
                notHasPermSet.add(appFileOperateEnum.getCtrlKey());
            }
        }
        // Visibility is applied in at most two batch calls. An empty set is skipped, so no call is
        // made with an empty key array.
        if (!hasPermSet.isEmpty()) {
            view.setVisible(Boolean.TRUE, hasPermSet.toArray(new String[]{}));
        }
        if (!notHasPermSet.isEmpty()) {
            view.setVisible(Boolean.FALSE, notHasPermSet.toArray(new String[]{}));
        }
    }

    /**
     * Keys listed in hideCtrlKey count as not permitted here, yet they still receive the hide
     * calls below.
     */
    private static void handleMarkAndExamination(Set<String> notHandleBtnSet, Map<String, Boolean> hasChecked, Set<String> hideCtrlKey, IFormView view) {
        //标记和面试
        boolean hasMarkPerm = false;
        if (!hideCtrlKey.contains(AppFileOperateEnum.REGMARK.getCtrlKey())) {
            hasMarkPerm = hasPerm(AppFileOperateEnum.REGMARK, hasChecked, view);
        }
        boolean hasExaminationPerm = false;
        if (!hideCtrlKey.contains(AppFileOperateEnum.EXAMINATION.getCtrlKey())) {
            hasExaminationPerm = hasPerm(AppFileOperateEnum.EXAMINATION, hasChecked, view);
        }
        // Both permitted shows REGMARK and EXAMINATION and hides EXAMINATION_1. Mark only shows
        // REGMARK and hides both examination keys. Examination only hides REGMARK and EXAMINATION
        // and shows EXAMINATION_1. Neither hides all three.
        if (hasMarkPerm && hasExaminationPerm) {
            view.setVisible(Boolean.TRUE, new String[]{AppFileOperateEnum.REGMARK.getCtrlKey(),
                    AppFileOperateEnum.EXAMINATION.getCtrlKey()});
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.EXAMINATION_1.getCtrlKey()});
        } else if (hasMarkPerm) {
            view.setVisible(Boolean.TRUE, new String[]{AppFileOperateEnum.REGMARK.getCtrlKey()});
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.EXAMINATION.getCtrlKey(),
                    AppFileOperateEnum.EXAMINATION_1.getCtrlKey()});
        } else if (hasExaminationPerm) {
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.REGMARK.getCtrlKey(),
                    AppFileOperateEnum.EXAMINATION.getCtrlKey()});
            view.setVisible(Boolean.TRUE, new String[]{AppFileOperateEnum.EXAMINATION_1.getCtrlKey()});
        } else {
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.REGMARK.getCtrlKey(),
                    AppFileOperateEnum.EXAMINATION.getCtrlKey(), AppFileOperateEnum.EXAMINATION_1.getCtrlKey()});
        }
        // All three keys are recorded as handled, so the main loop in
        // checkAppFilePermAndSetVisible does not override this result.
        notHandleBtnSet.add(AppFileOperateEnum.REGMARK.getCtrlKey());
        notHandleBtnSet.add(AppFileOperateEnum.EXAMINATION.getCtrlKey());
        notHandleBtnSet.add(AppFileOperateEnum.EXAMINATION_1.getCtrlKey());
    }

    /**
     * Follows the same four-case pattern as handleMarkAndExamination, with TRANSFERPOS and
     * SAVETALENT as the pair and SAVETALENT_1 as the single-permission alternative.
     */
    private static void handleTransAndTalent(Set<String> notHandleBtnSet, Map<String, Boolean> hasChecked, Set<String> hideCtrlKey, IFormView view) {
        //调配与人才库
        boolean hasTransferPerm = false;
        if (!hideCtrlKey.contains(AppFileOperateEnum.TRANSFERPOS.getCtrlKey())) {
            hasTransferPerm = hasPerm(AppFileOperateEnum.TRANSFERPOS, hasChecked, view);
        }
        boolean hasSaveTalentPerm = false;
        if (!hideCtrlKey.contains(AppFileOperateEnum.SAVETALENT.getCtrlKey())) {

            hasSaveTalentPerm = hasPerm(AppFileOperateEnum.SAVETALENT, hasChecked, view);
        }
        // Both permitted shows TRANSFERPOS and SAVETALENT and hides SAVETALENT_1. Transfer only
        // hides both talent keys. Talent only shows just SAVETALENT_1. Neither hides all three.
        if (hasTransferPerm && hasSaveTalentPerm) {
            view.setVisible(Boolean.TRUE, new String[]{AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
                    AppFileOperateEnum.SAVETALENT.getCtrlKey()});
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.SAVETALENT_1.getCtrlKey()});
        } else if (hasTransferPerm) {
            view.setVisible(Boolean.TRUE, new String[]{AppFileOperateEnum.TRANSFERPOS.getCtrlKey()});
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.SAVETALENT.getCtrlKey(),
                    AppFileOperateEnum.SAVETALENT_1.getCtrlKey()});
        } else if (hasSaveTalentPerm) {
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
                    AppFileOperateEnum.SAVETALENT.getCtrlKey()});
            view.setVisible(Boolean.TRUE, new String[]{AppFileOperateEnum.SAVETALENT_1.getCtrlKey()});
        } else {
            view.setVisible(Boolean.FALSE, new String[]{AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
                    AppFileOperateEnum.SAVETALENT.getCtrlKey(), AppFileOperateEnum.SAVETALENT_1.getCtrlKey()});
        }
        // Marks the three keys as handled so the main loop leaves them as set here.
        notHandleBtnSet.add(AppFileOperateEnum.TRANSFERPOS.getCtrlKey());
        notHandleBtnSet.add(AppFileOperateEnum.SAVETALENT.getCtrlKey());
        notHandleBtnSet.add(AppFileOperateEnum.SAVETALENT_1.getCtrlKey());
    }

    private static boolean hasPerm(final AppFileOperateEnum appFileOperateEnum, final Map<String, Boolean> hasChecked, final IFormView view) {
        // For list views the bill form id is used instead of the view's entity id, so the
        // operation metadata comes from the bill's entity.
        String entityId = view.getEntityId();
        if (view instanceof IListView) {
            entityId = ((IListView) view).getBillFormId();
        }
        // The permission item id is read from the operation metadata by its right key. An
        // operation with no permission item is treated as allowed.
        Map<String, Object> opInfo = EntityMetadataCache.getDataEntityOperate(entityId, appFileOperateEnum.getOpRightKey());
        String permissionId = (String) opInfo.get("permission");
        if (HRStringUtils.isNotEmpty(permissionId)) {
            Boolean hasPerm = hasChecked.get(permissionId);
            if (hasPerm == null) {
                // Checks against the primary key of the view model's data entity and stores the
                // result in hasChecked, so later calls for the same permission id reuse it.
                hasPerm = PermissionHelper.hasOpPerm(entityId, permissionId, view.getModel().getDataEntity().getPkValue());
                hasChecked.put(permissionId, hasPerm);
            }
            return hasPerm;
        } else {
            return true;
        }
    }

    /**
     * 确定标准简历下是否有待入职的应聘档案
     *
     * @param mainStdRsmId 目标简历id
     * @param subStdRsmId  被合并的简历id
     * @return
     */
    public static boolean hasTobeEmployedAppFile(final Long mainStdRsmId, final Long subStdRsmId) {
        // Only id and position.id are loaded, since the check needs nothing else.
        String queryProp = String.join(",", "id", "position.id");
        // Selects the files of the merged-away resume that are in the to-be-employed status.
        QFilter subQFilter = getAppFileStatusQFilter(subStdRsmId, AppFileConstants.APP_FILE_STATUS_TBEMP);
        DynamicObject[] subAppFiles = queryAppFiles(queryProp, subQFilter.toArray());
        if (subAppFiles != null && subAppFiles.length > 0) {
            Set<Long> positionIdSet = Sets.newHashSetWithExpectedSize(subAppFiles.length);
            // Collects the positions of those files. Files without a position reference are
            // skipped.
            for (final DynamicObject dy : subAppFiles) {
                final DynamicObject positionDy = dy.getDynamicObject("position");
                if (positionDy != null) {
                    positionIdSet.add(positionDy.getLong("id"));
                }
            }
            QFilter stdRsmQFilter = new QFilter("stdrsm", "=", mainStdRsmId);
            QFilter positionQFilter = new QFilter("position", "in", positionIdSet);
            // Any file of the main resume on one of these positions, whatever its status, gives
            // true. For example, if the sub resume waits for position 7 and the main resume has an
            // eliminated file on 7, the result is true.
            DynamicObject[] mainAppFiles = queryAppFiles(queryProp, stdRsmQFilter.and(positionQFilter).toArray());
            if (mainAppFiles != null && mainAppFiles.length > 0) {
                return true;
            }
        }
        // False when the sub resume has no to-be-employed files, or when the main resume has no
        // file on any of their positions.
        return false;
    }

    /**
     * Builds an AND of the resume and status conditions, which hasTobeEmployedAppFile uses to
     * select files by status.
     */
    private static QFilter getAppFileStatusQFilter(final Long stdRsmId, final String appFileStatus) {
        QFilter stdRsmQFilter = new QFilter("stdrsm", "=", stdRsmId);
        QFilter statusQFilter = new QFilter("filestatus", "=", appFileStatus);
        return stdRsmQFilter.and(statusQFilter);
    }

    /**
     * 功能权限校验
     * @param appFileOperateEnum
     * @return
     */
    public static boolean hasPerm(AppFileOperateEnum appFileOperateEnum, IFormView view) {
        // A null view is allowed without any check or message.
        if (view == null) {
            return true;
        }
        // The check runs on the ancestor found by getParentViewByRecursion, using a fresh
        // single-use cache, so results are not shared between calls.
        IFormView parentView = getParentViewByRecursion(view);
        boolean hasPerm = hasPerm(appFileOperateEnum, Maps.newHashMapWithExpectedSize(1), parentView);
        if (!hasPerm) {
            // The operation's description is shown by default; the FILTER operation uses a
            // separately localized label instead.
            String operatePermName = appFileOperateEnum.getOpName().getDescription();
            if (AppFileOperateEnum.FILTER == appFileOperateEnum) {
                //无"筛选"的"人才管理"权限，请联系管理员。
                operatePermName = ResManager.loadKDString("筛选", "AppFileHelper_2", "tsc-tsirm-business", new Object[0]);
            }
            // The error appears on the original view. Its first placeholder is the ancestor's
            // caption: the show parameter's caption, or the form config's default caption when
            // that is null.
            view.showErrorNotification(String.format(ResManager.loadKDString("无“%s”的“%s”权限，请联系管理员。", "AdvertPermHelper_0", "tsc-tsirm-business", new Object[0]),
                    Objects.isNull(parentView.getFormShowParameter().getCaption()) ? parentView.getFormShowParameter().getFormConfig().getCaption().getDefaultItem()  : parentView.getFormShowParameter().getCaption(),
                    operatePermName));
        }
        return hasPerm;
    }

    /**
     * 根据应聘档案查询到对应的状态变更记录
     * @param appFileId
     * @return
     */
    public static DynamicObject[] getAppFileStatTrackRecord(Long appFileId) {
        // Loads full status-record objects of "tsirm_appfilestatreclist" for this file, with no
        // field restriction or ordering.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_appfilestatreclist");
        QFilter qFilter = new QFilter("appfile", "=", appFileId);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据应聘档案查询到对应的轨迹记录
     *
     * @param appFileId 应聘档案id
     * @return 轨迹记录
     */
    public static DynamicObject[] getAppFileTrackRecord(Long appFileId) {
        // Loads full trace records of "tsirm_appfiletrace" for this file, again unordered.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_appfiletrace");
        QFilter qFilter = new QFilter("appfile", "=", appFileId);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 查询当前应聘档案是否可以投递
     *
     * @param appFile 前端应聘档案
     * @return 判断是否可以投递的标志位
     */
    public static boolean isCanDeliveryAppFile(DynamicObject appFile) {
        // The file is reloaded by id, so the status and eliminatetime come from storage rather
        // than from the passed front-end object.
        DynamicObject dynamicObject = AppFileHelper.queryOne(appFile.getLong("id"));
        // With the duplicate-check switch off, every file can be delivered.
        Boolean checkDupSwitch = AppFileStdRsmHelper.getCheckDupSwitch();
        if (checkDupSwitch) {
            // With the switch on, only eliminated files may be delivered again; any other status
            // returns false.
            if (AppFileHelper.isOut(dynamicObject)) {
                Date eliminatetime = dynamicObject.getDate("eliminatetime");
                int expDay = AppFileStdRsmHelper.getExpDay();
                // The threshold is eliminatetime moved back by expDay days, and the result is true
                // once now is after it. For example, eliminatetime on day 100 with expDay 30 gives
                // a threshold of day 70.
                Date date = HRDateTimeUtils.addDay(eliminatetime, -expDay);
                return new Date().after(date);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 向上查找应聘档案列表或表单视图，最多查找11层
     */
    private static IFormView getParentViewByRecursion(IFormView view) {
        // Climbs at most 11 parent levels, looking for a list or form view with one of the listed
        // form ids or an id starting with "bos".
        int idx = 0;
        for (; idx < 11; idx++) {
            // A list view matches on its bill form id, since that identifies the bill the list
            // shows.
            if (view instanceof ListView
                    && ("tsirm_appfile_viewm".equals(((ListView) view).getBillFormId())
                    || "tsirm_appfile_viewc".equals(((ListView) view).getBillFormId())
                    || ((ListView) view).getBillFormId().startsWith("bos"))) {
                break;
            }
            // A form view matches on its own form id, which adds the interview-detail form to the
            // targets.
            if (view instanceof FormView
                    && ("tsirm_argintvdetail".equals(((FormView) view).getFormId())
                    || "tsirm_appfile_viewm".equals(((FormView) view).getFormId())
                    || ((FormView) view).getFormId().startsWith("bos"))) {
                break;
            }
            // Without a match the loop moves up one parent. After 11 levels the view reached at
            // that point is returned as is.
            view = view.getParentView();
        }
        return view;
    }

    /**
     *  判断历史申请和轨迹中是否存在阶段和状态关联的记录
     *
     * @param stageId 招聘阶段
     * @param statIds 招聘状态
     * @return
     */
    public static boolean getAppfileOfStagAndStatIsRef(final Long stageId, final List<Long> statIds) {
        // Looks for any application file whose current stage is stageId and whose status is in
        // statIds. Only one id is needed to prove a reference exists.
        QFilter qFilter = new QFilter("recrustg", "=", stageId).and("recrustat", "in", statIds);
        DynamicObject query = APP_FILE_SERVICE_HELPER.queryOne("id", qFilter.toArray());
        // Runs the same check against trace records through their outrecrustg and outrecrustat
        // fields.
        QFilter qFilter2 = new QFilter("outrecrustg", "=", stageId).and("outrecrustat", "in", statIds);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_appfiletrace");
        DynamicObject query2 = hrBaseServiceHelper.queryOne("id", qFilter2);
        // True if either query found a record. Both queries always run, even when the first
        // already matched.
        return !Objects.isNull(query) || !Objects.isNull(query2);
    }

    /**
     * 根据Id查询应聘档案
     * @param ids
     * @return
     */
    public static DynamicObject[] getAppFileByIds(List<Long> ids) {
        // Loads full objects for all given ids in one query.
        return APP_FILE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 根据人员类型变更更新应聘档案里的值
     * @param appFilePersonType
     */
    public static void  changeAppFilePersonType(Map<Long, String> appFilePersonType) {
        // The map keys become the ids, and full file objects are loaded for them.
        List<Long> ids = new ArrayList<>(appFilePersonType.keySet());
        DynamicObject[] results = APP_FILE_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
        for (final DynamicObject result :results) {
            // Each value is looked up by the loaded object's primary key. Map keys that have no
            // stored file are simply ignored.
            result.set("personchangetype", appFilePersonType.get(result.getPkValue()));
        }
        // All changed files are written back in one update call.
        APP_FILE_SERVICE_HELPER.update(results);
    }

    /**
     * 插入人员变化消息
     * @param changeMap
     */
    public static void insertPersonChangeMessage(final Map<DynamicObject, Date> changeMap) {
        // New records are built from the map and saved in one call to "tsirm_emprel".
        List<DynamicObject> results = buildPersonChangeObject(changeMap);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_emprel");
        helper.save(results.toArray(new DynamicObject[]{}));
    }

    private static List<DynamicObject> buildPersonChangeObject(final Map<DynamicObject, Date> changeMap) {
        List<DynamicObject> results =  Lists.newArrayListWithExpectedSize(changeMap.size());
        for (final Map.Entry<DynamicObject, Date> entry : changeMap.entrySet()) {
            // One new relation object is created for each file in the map.
            DynamicObject empChangeObj = BusinessDataServiceHelper.newDynamicObject("tsirm_emprel");
            // The standard resume comes from the file's stdrsm reference. It must be loaded with
            // its empid, which is copied onto the new record.
            DynamicObject stdRsm = entry.getKey().getDynamicObject("stdrsm");
            Long empID = stdRsm.getLong("empid");
            empChangeObj.set("stdrsm", stdRsm);
            empChangeObj.set("appfile", entry.getKey());
            empChangeObj.set("empid", empID);
            // The change type is the fixed "C", the three status references get the same fixed id,
            // and changedate is the map value for this file.
            empChangeObj.set("changetype", "C");
            empChangeObj.set("poststate", 1020L);
            empChangeObj.set("changedate", entry.getValue());
            empChangeObj.set("laborrelstatus", 1020L);
            empChangeObj.set("labrelstatuscls", 1020L);
            results.add(empChangeObj);
        }
        return results;
    }

    /**
     * 根据简历id获取对应的非流程中应聘档案
     * @param stdRsmIdList
     * @return
     */
    public static DynamicObject[] getAppFileByStdRsmAndDelivery(final List<Long> stdRsmIdList) {
        // Selects files of the given resumes whose status is anything other than in process,
        // loading position, applytime, filestatus and stdrsm.
        QFilter stdRsmFilter = new QFilter("stdrsm", "in", stdRsmIdList);
        QFilter statusFilter = new QFilter("filestatus", "!=", AppFileStatusEnum.IN_PROCESS.getValue());
        return APP_FILE_SERVICE_HELPER.query("position,applytime,filestatus,stdrsm", new QFilter[]{ stdRsmFilter, statusFilter });
    }

    /**
     * 根据应聘档案id 获取应聘档案的状态变更记录
     *
     * @param appFileIds
     * @return
     */
    public static DynamicObject[] getAppFileStatusRecByFileId(List<Long> appFileIds) {
        // Fetches the status-change records of several files in one query, loading the operation
        // time, the file, and the old and new status.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilestatusrectpl");
        QFilter appFileFilter = new QFilter("appfile", "in", appFileIds);
        return helper.query("operatetime,appfile,newfilestatus,oldfilestatus", new QFilter[]{ appFileFilter });
    }


    /**
     * 判断用户是否可以新建可注销人员操作单据。
     * 逻辑：查询员工当前版本标准简历下处于流程中、待入职、已入职、已离职状态的应聘档案，存在则不可注销
     *
     * @param empIds 员工id。
     * @return true—符合条件，可以继续新增注销单据。false—不符合条件，将进行提示。
     */
    public static Map<Long, Boolean> isAllowCancel(List<Long> empIds) {
        HRBaseServiceHelper stdHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfiletpl");
        // Only the current-version standard resumes of the given employees are considered.
        DynamicObject[] stdRsms = stdHelper.query("id,empid", new QFilter("empid", "in", empIds).and("iscurrentversion", "=", "1").toArray());
        // If no employee has a current resume, an empty map is returned instead of a true entry
        // for each employee.
        if (stdRsms.length == 0) {
            return new HashMap<>(1);
        }
        // Maps each employee to a resume id. If an employee has several current resumes, the last
        // one read wins.
        Map<Long, Long> empMap = new HashMap<>(empIds.size());
        for (DynamicObject stdRsm : stdRsms) {
            empMap.put(stdRsm.getLong("empid"), stdRsm.getLong("id"));
        }
        List<Long> stdRsmIds = Arrays.stream(stdRsms).map(rsm -> rsm.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("stdrsm", "in", stdRsmIds);
        // Files that are in process, to be employed, employed or ended block cancellation.
        // Eliminated and invalid files do not.
        qFilter.and(
                new QFilter(
                        "filestatus",
                        "in",
                        ImmutableList.of(
                                AppFileConstants.APP_FILE_STATUS_IN,
                                AppFileConstants.APP_FILE_STATUS_TBEMP,
                                AppFileConstants.APP_FILE_STATUS_EMPED,
                                AppFileConstants.APP_FILE_STATUS_ENDEMP)
                ));
        DynamicObject[] results = appFileHelper.query("id,stdrsm", qFilter.toArray());
        // The distinct resume ids that have at least one blocking file.
        List<Long> disStdRsmIds = Arrays.stream(results).map(result -> result.getDynamicObject("stdrsm").getLong("id")).distinct().collect(Collectors.toList());
        // When no resume has a blocking file, every requested employee is allowed.
        if (disStdRsmIds.size() == 0) {
            Map<Long, Boolean> resultMap = new HashMap<>(empIds.size());
            for (Long empId : empIds) {
                resultMap.put(empId, true);
            }
            return resultMap;
        } else {
            Map<Long, Boolean> resultMap = new HashMap<>(empIds.size());
            for (Long empId : empIds) {
                // An employee is allowed when their resume has no blocking file; employees with no
                // current resume look up null and are allowed. For example, emp 1 with resume 10
                // in process and emp 2 with resume 20 only eliminated give {1=false, 2=true}.
                resultMap.put(empId, !disStdRsmIds.contains(empMap.get(empId)));
            }
            return resultMap;
        }
    }

    /**
     * 根据应聘档案id获取对应的自然人id
     * @param appFileIds
     * @return
     */
    public static List<Long> getAppFilePid(List<Long> appFileIds) {
        HRBaseServiceHelper stdHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfiletpl");
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");
        HRBaseServiceHelper empHelper = new HRBaseServiceHelper("hrpi_employee");
        // 应聘档案
        DynamicObject[] appFiles = appFileHelper.query("stdrsm", new QFilter[]{new QFilter("id", "in", appFileIds)});
        // 标准简历
        List<Long> disStdRsmIds = Arrays.stream(appFiles).filter(files -> files.getDynamicObject("stdrsm") != null).map(files -> files.getDynamicObject("stdrsm").getLong("id")).distinct().collect(Collectors.toList());
        DynamicObject[] stdRsms = stdHelper.query("empid", new QFilter[]{new QFilter("id", "in", disStdRsmIds)});
        // Reads the employee id stored on each resume.
        List<Long> empids = Arrays.stream(stdRsms).filter(Objects::nonNull).map(files -> files.getLong("empid")).collect(Collectors.toList());
        // 员工
        DynamicObject[] emps = empHelper.query("person", new QFilter[]{new QFilter("id", "in", empids)});
        // Employees without a person reference are skipped.
        List<Long> personids = Arrays.stream(emps).filter(files -> files.getDynamicObject("person") != null).map(files -> files.getDynamicObject("person").getLong("id")).collect(Collectors.toList());
        // 自然人
        DynamicObject[] persons = personHelper.query("personindexid", new QFilter[]{new QFilter("id", "in", personids)});
        // 自然人id
        return Arrays.stream(persons).filter(Objects::nonNull).map(files -> files.getLong("personindexid")).collect(Collectors.toList());
    }


    /**
     * 根据自然人id获取对应的应聘档案id
     * @param pids
     * @return
     */
    public static List<Long> getAppFileIdByPid(List<Long> pids) {
        HRBaseServiceHelper stdHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfiletpl");
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");
        HRBaseServiceHelper empHelper = new HRBaseServiceHelper("hrpi_employee");
        // 自然人 --> 员工
        DynamicObject[] persons = personHelper.query("id", new QFilter[]{new QFilter("personindexid", "in", pids)});
        List<Long> personIds = Arrays.stream(persons).map(per -> per.getLong("id")).collect(Collectors.toList());
        DynamicObject[] emps = empHelper.query("id", new QFilter[]{new QFilter("person.id", "in", personIds)});
        // 员工 --> 标准简历
        List<Long> empids = Arrays.stream(emps).map(emp -> emp.getLong("id")).collect(Collectors.toList());
        DynamicObject[] stdrsms = stdHelper.query("id", new QFilter[]{new QFilter("empid", "in", empids)});
        // 标准简历 --> 应聘档案
        List<Long> stdrsmIds = Arrays.stream(stdrsms).map(std -> std.getLong("id")).collect(Collectors.toList());
        // Every file of every matched resume is returned, whatever its status.
        DynamicObject[] appfiles = appFileHelper.query("id", new QFilter[]{new QFilter("stdrsm.id", "in", stdrsmIds)});
        // 应聘档案id
        return Arrays.stream(appfiles).map(app -> app.getLong("id")).collect(Collectors.toList());

    }

    /**
     * 清除应聘档案面试问题
     * @param appFile
     */
    public static void cleanInterviewerQuestion(DynamicObject appFile) {
        // A null file, or one whose entity has no interviewerquestion_tag property, is left
        // untouched.
        if (null == appFile) {
            return;
        }
        if (!appFile.containsProperty("interviewerquestion_tag")) {
            return;
        }
        // The tag is set to a single space and saved at once. updateInterviewerQuestion treats
        // that blank value as empty, so the next AI result starts a new list.
        appFile.set("interviewerquestion_tag", " ");
        APP_FILE_SERVICE_HELPER.update(new DynamicObject[]{appFile});
    }

    /**
     *
     * 更新AI接口调用的返回结果 面试问题
     *
     * @param appFile 应聘档案
     * @param aiQuestion AI接口返回对象序列化的字符串
     */
    public static void updateInterviewerQuestion(DynamicObject appFile, String aiQuestion) {
        // A null file or a blank AI result leaves the file unchanged.
        if (null == appFile || HRStringUtils.isBlank(aiQuestion)) {
            return;
        }
        if (!appFile.containsProperty("interviewerquestion_tag")) {
            return;
        }
        String interviewerQuestionTag = appFile.getString("interviewerquestion_tag");
        // A blank tag starts a JSON array holding just this result. Otherwise the stored array is
        // parsed and the new result appended, so ["a"] plus "b" gives ["a","b"]. Either way the
        // file is saved immediately.
        if (HRStringUtils.isBlank(interviewerQuestionTag)) {
            List<String> list = new ArrayList<>();
            list.add(aiQuestion);
            appFile.set("interviewerquestion_tag", SerializationUtils.toJsonString(list));
            APP_FILE_SERVICE_HELPER.update(new DynamicObject[]{appFile});
        } else {
            List<String> list = SerializationUtils.fromJsonString(interviewerQuestionTag, ArrayList.class);
            list.add(aiQuestion);
            appFile.set("interviewerquestion_tag", SerializationUtils.toJsonString(list));
            APP_FILE_SERVICE_HELPER.update(new DynamicObject[]{appFile});
        }
    }

    /**
     *
     * 更新AI接口调用的返回结果人才亮点和人才关注点数据
     *
     * @param appFile 应聘档案
     * @param resumeHighLight 人才亮点
     * @param resumeHighLightLabelList 人才亮点标签
     * @param resumeConcern 人才关注点
     * @param resumeConcernLabelList 人才关注点标签
     */
    public static void updateAiHighLightAndConcern(final DynamicObject appFile, final String resumeHighLight, final List<String> resumeHighLightLabelList, final String resumeConcern, final List<String> resumeConcernLabelList) {
        // The highlight and concern text tags are replaced, while label rows are only appended to
        // the existing collections.
        appFile.set("talenthighlight_tag", resumeHighLight);
        appFile.set("talentconcern_tag", resumeConcern);
        // Concern labels use the "tsirm_talentconcern" entity and "talentconcernlabel" collection;
        // highlight labels use "tsirm_talentlight" and "talenthighlightlabel". Labels created here
        // are saved before the single file update below.
        updateAppFileLabel(resumeConcernLabelList, appFile, "tsirm_talentconcern", "talentconcernlabel");
        updateAppFileLabel(resumeHighLightLabelList, appFile, "tsirm_talentlight", "talenthighlightlabel");
        APP_FILE_SERVICE_HELPER.update(new DynamicObject[]{appFile});
    }

    /**
     * First each name is resolved to an existing label, or a new saved one; then one collection
     * row per name is added, with fbasedataid pointing at that label.
     */
    private static void updateAppFileLabel(List<String> labelList, DynamicObject appFile, String entityName, String labelName) {
        List<DynamicObject> concernList = new ArrayList<>(labelList.size());
        labelList.forEach(concernLabel -> {
            DynamicObject labelDy = isExistLabel(concernLabel, entityName);
            if (null == labelDy) {
                concernList.add(addLabel(concernLabel, entityName));
                return;
            }
            concernList.add(labelDy);
        });
        DynamicObjectCollection talentConcernLabelCollection = appFile.getDynamicObjectCollection(labelName);
        concernList.forEach(label->
        {
            DynamicObject row = talentConcernLabelCollection.addNew();
            row.set( "fbasedataid", label);
        });
    }


    /**
     * Looks up a label by exact name and returns null when none exists.
     */
    private static DynamicObject isExistLabel(String label, String labelEntityName) {
        HRBaseServiceHelper labelService = new HRBaseServiceHelper(labelEntityName);
        return labelService.queryOne(new QFilter[]{new QFilter("name", "=", label)});
    }

    /**
     * A new label gets a generated long id, the name, enable "1", and the current time as both
     * createtime and modifytime. It is saved at once so it exists before the file refers to it.
     */
    private static DynamicObject addLabel(String label, String labelEntityName) {
        HRBaseServiceHelper labelService = new HRBaseServiceHelper(labelEntityName);
        DynamicObject dynamicObject = labelService.generateEmptyDynamicObject();
        dynamicObject.set("id", ID.genLongId());
        dynamicObject.set("name", label);
        dynamicObject.set("enable", "1");
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("modifytime", new Date());
        labelService.save(new DynamicObject[]{dynamicObject});
        return dynamicObject;
    }
}
