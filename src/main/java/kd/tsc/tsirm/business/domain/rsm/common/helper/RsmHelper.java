/*
 * Static helpers shared by the resume forms: lookups on the tsirm_rsm entity and its education and
 * position-relation entries, handling of the work-start date and date-picker limits, a
 * save-confirmation dialog driven by change text kept in the page cache, per-cell display
 * formatting for experience lists, an edit check against the linked application file, and
 * reloading of the embedded experience lists. The form-side methods take the current IFormView and
 * read or write its model, page cache or show parameters. The sibling entry helpers call findOne
 * to load the resume before saving its entries.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.common.enums.NeedDisposeEmptyFieldEnum;

/**
 * 简历域可共用的方法/属性
 */
public class RsmHelper {

    /**
     * List column key that rsmExpListPackageData matches to show the form's status value in that
     * cell.
     */
    private static final String KEY_OPSTATUS = "operationstatus";

    /**
     * Written with doubled escapes, so it matches a literal backslash-escaped line break in
     * resource text; String.replace treats it as plain text, not a regex, and swaps in a real CR
     * LF.
     */
    private static final String LINEFEED = "\\\\r\\\\n";
    private static final String LINEFEED_REPLACE = "\r\n";

    /**
     * Service helper for the tsirm_rsm entity, fetched once at class load and used by findOne and
     * findRsmById.
     */
    public static final HRBaseServiceHelper rsmServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm");

    /**
     * Comma-separated field list in the form the service helper's query methods take.
     */
    public static final String RSM_QUERY_PROP="id,highesteduschool,highesteducation,hestspecialtycat," +
            "highestspecialty,highestdegree,index,recentcompany,recentposition,stdrsm,fullname,gender,natreg," +
            "birthday,age,partwt,workingyears,jobstatus,phone,email";

    /**
     * Loads the full resume by primary key; the entry save helpers pass the result to
     * RsmCommonHelper.executeUpdateExp.
     */
    public static DynamicObject findOne(long id) {
        return rsmServiceHelper.queryOne(id);
    }

    private RsmHelper() {

    }

    /**
     * With a non-empty field list only those fields are queried; otherwise full objects are
     * loaded. The filter is an id equality, so the array holds at most the one matching resume.
     */
    public static DynamicObject[] findRsmById(Long rsmId, String queryProp) {
        QFilter qFilter = new QFilter("id", "=", rsmId);
        if (HRStringUtils.isNotEmpty(queryProp)) {
            return rsmServiceHelper.query(queryProp, qFilter.toArray());
        } else {
            return rsmServiceHelper.loadDynamicObjectArray(qFilter.toArray());
        }
    }

    public static DynamicObject[] findRsmByStdRsmIds(List<Long> stdRsmIds) {
        // Results are ordered newest createtime first, so several resumes built from the same
        // standard resume come back latest first.
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm");
        QFilter qFilter = new QFilter("stdrsm", "in", stdRsmIds);
        return serviceHelper.query("id,fullname,createtime,modifytime,stdrsm,delivery", qFilter.toArray(), "createtime desc");
    }

    /**
     * 简历，修改开始时间
     */
    public static void handlerPartwtChange(Date date, IFormView view) {
        // Values are set between beginInit and endInit so they do not trigger property-change
        // handling; the two updateView calls then push them to the page explicitly.
        IDataModel model = view.getModel();
        model.beginInit();
        // A cleared date clears both the month count and its display text instead of computing
        // from null.
        if (date != null) {
            //计算月份
            int totalMonth = ResumeAnalysisHelper.calMonthByStartDate(date);
            model.setValue("workingyears", totalMonth);
            RsmCommonHelper.setShowWorkYears(totalMonth, view);
        } else {
            model.setValue("workingyears", null);
            model.setValue("showworkingyears", null);
        }
        model.endInit();
        view.updateView("workingyears");
        view.updateView("showworkingyears");
    }


    /**
     * 设置起始日期、结束日期控件的最小-最大日期
     *
     * @param startDate 起始日期
     * @param endDate   结束日期
     */
    public static void setDataControlMinMax(Date startDate, Date endDate, IFormView view) {
        // Cross-links the two pickers: the end date cannot be set before the start, nor the start
        // after the end. A null argument leaves that side's limit unchanged.
        DateEdit startDateEdit = (DateEdit) view.getControl("startdate");
        DateEdit endDateEdit = (DateEdit) view.getControl("endingdate");
        if (null != startDate)
            endDateEdit.setMinDate(startDate);
        if (null != endDate)
            startDateEdit.setMaxDate(endDate);
    }

    /**
     * 判断数据实体是否包含起始日期字段，即是否需要处理时间
     *
     * @param model 数据模型
     * @return 需要处理时间时返回true，不需要则返回false
     */
    public static boolean dealDateTime(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        DataEntityPropertyCollection dpc = dataEntity.getDataEntityType().getProperties();
        // Only the property names of the entity type are checked, not whether the date holds a
        // value.
        Set<String> allFields = dpc.stream().map(IMetadata::getName).collect(Collectors.toSet());
        return allFields.contains("startdate");
    }

    public static void handleExpEditPropertyChange(PropertyChangedArgs pde, IFormView view) {
    }

    public static void handleRsmExpAfterBindData(IFormView view) {
    }

    public static void setExpEditDataModel(BizDataEventArgs pde, IFormView view, String entityId) {
    }

    public static void deleteCacheData(IPageCache pageCache, long deleteExpId, String entityId) {
    }

    public static void showConfirmDeleteRsmExp(String billFormId, IFormView view) {
    }

    /**
     * 展示确认保存弹窗
     *
     * @param view          当前弹窗页面
     * @param confirmCallBacks 点击确定的回调监听器
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentView, ConfirmCallBackListener confirmCallBacks) {
        // An empty prefix makes the page cache key just the entity id.
        return showDataChangeForm(view, parentView, "", confirmCallBacks);
    }

    /**
     * 展示确认保存弹窗
     *
     * @param view          当前弹窗页面
     * @param confirmCallBacks 点击确定的回调监听器
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentView, String cacheKey, ConfirmCallBackListener confirmCallBacks) {
        //缓存中有变更信息时才显示弹窗
        String changeDataMessage = view.getPageCache().get(cacheKey + view.getEntityId());
        // Returns true only when a dialog was shown, so the caller can close directly when nothing
        // changed. Example: cacheKey "a" on entity "b" reads cache key "ab".
        if (HRStringUtils.isNotEmpty(changeDataMessage)) {
            String changeDataMessagePrefix = SrRsmKDString.billIsChange();
            changeDataMessage = changeDataMessagePrefix + changeDataMessage;
            showDataChangeForm(changeDataMessage, view, parentView, confirmCallBacks);
            return true;
        }
        return false;
    }

    /**
     * 展示确认保存弹窗
     *
     * @param changeDataMessage 更新信息－变更不同的描述
     * @param view              当前弹窗页面
     * @param confirmCallBacks  点击确定的回调监听器
     */
    public static void showDataChangeForm(String changeDataMessage, IFormView view, IFormView parentView, ConfirmCallBackListener confirmCallBacks) {
        String msg = SrRsmKDString.confirmSaveChange();
        //替换换行
        msg = msg.replace(LINEFEED, LINEFEED_REPLACE);
        // Cancel and Yes get custom labels from SrRsmKDString.returnUpdate and directQuit; the
        // confirm type is Save so the callback can tell this dialog apart.
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), SrRsmKDString.returnUpdate());
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), SrRsmKDString.directQuit());
        // When a parent view is given the confirm opens on it; otherwise on the current view.
        if (null != parentView) {
            parentView.showConfirm(msg, changeDataMessage, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        } else {
            view.showConfirm(msg, changeDataMessage, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
    }

    /**
     * 经历分录列表-处理特殊字段及内置字段的显示值
     *
     * @param pde  列表数据打包事件
     * @param view 视图
     */
    public static void rsmExpListPackageData(PackageDataEvent pde, IFormView view) {
        // Runs once per list cell. setSpecialValue goes first, so a branch below may overwrite its
        // "-". The branches are exclusive, so at most one applies per column.
        DynamicObject rowData = pde.getRowData();
        ColumnDesc source = (ColumnDesc) pde.getSource();
        String fieldKey = source.getFieldKey();
        // 1.处理特殊字段值
        setSpecialValue(pde, rowData, source, fieldKey);
        // 2.处理内置锁定字段[学校的显示]
        if (HRStringUtils.equals("schoolname.name", fieldKey)) {
            String number = rowData.getString("schoolname.number");
            // Only for the school whose number equals this code is the free-text othschname shown
            // in place of the referenced school name.
            if (HRStringUtils.equals("30000010_S", number)) {
                pde.setFormatValue(rowData.getString("othschname"));
            }
        }
        // 4.成绩
        else if (HRStringUtils.equals("langcertscore", fieldKey)) {
            BigDecimal bigDecimal = rowData.getBigDecimal("langcertscore");
            // compareTo ignores scale, so 0 and 0.00 both display as "-".
            if (bigDecimal.compareTo(BigDecimal.ZERO) == 0)
                pde.setFormatValue("-");
        }
        // 5.业务状态
        else if (HRStringUtils.equals(KEY_OPSTATUS, fieldKey))
            pde.setFormatValue(view.getFormShowParameter().getStatusValue());
            // 6.岗位类别
        else if (HRStringUtils.equals("postypeid", fieldKey))
            pde.setFormatValue(rowData.getDynamicObject("postype").getLong("id"));
            // 7.工作时长
        else if ("durationtext".equals(fieldKey)) {
            Date endingDate = rowData.getDate("endingdate");
            Date startDate = rowData.getDate("startdate");
            // An ending date that counts as "up to now" is measured against the current date;
            // otherwise months run from start to ending date before getWorkYearShow formats them.
            if (ResumeAnalysisHelper.isEndingDateUpToNow(endingDate)) {
                String workYearShow = ResumeAnalysisHelper.getWorkYearShow(ResumeAnalysisHelper.calMonthByStartDate(startDate, new Date()));
                pde.setFormatValue(workYearShow);
            } else {
                String workYearShow = ResumeAnalysisHelper.getWorkYearShow(ResumeAnalysisHelper.calMonthByStartDate(startDate, endingDate));
                pde.setFormatValue(workYearShow);
            }
        }
        // 8.至今标识
        else if ("istonow".equals(fieldKey)) {
            Date endingDate = rowData.getDate("endingdate");
            // Sets "1" only for up-to-now rows; other rows keep their formatted value.
            if (ResumeAnalysisHelper.isEndingDateUpToNow(endingDate))
                pde.setFormatValue("1");
        }
    }

    /**
     * 设置特殊字段值
     *
     * @param pde      pde
     * @param rowData  行对象
     * @param source   列描述
     * @param fieldKey 字段标识
     */
    private static void setSpecialValue(PackageDataEvent pde, DynamicObject rowData, ColumnDesc source, String fieldKey) {
        // Applies only to field keys listed in NeedDisposeEmptyFieldEnum; a cell counts as empty
        // if the raw value is null or its formatted text is the empty string.
        if (NeedDisposeEmptyFieldEnum.isExist(fieldKey)) {
            boolean isEmpty = rowData.get(fieldKey) == null || "".equals(pde.getFormatValue());
            if (isEmpty)
                pde.setFormatValue("-");
        }
    }

    /**
     * 校验关联的应聘档案状态是否允许编辑简历数据
     *
     * @param view 简历详情页面视图
     * @return true可以编辑false报错无法编辑
     */
    public static boolean appFileValidCanEdit(IFormView view) {
        DynamicObject rsmDy = view.getModel().getDataEntity();
        long appFileId = rsmDy.getLong("appfile");
        // An appfile id of 0 means no linked application file, so editing is always allowed.
        if (appFileId == 0) {
            return true;
        }
        if (!RsmAppFileHelper.appFileIsInProcess(appFileId)) {
            IFormView parentView = view.getParentView();
            // The tip is shown on the parent view, and sendFormAction forwards that parent's
            // pending action to the client, since the current view issues it. Returns false so the
            // caller stops the edit.
            parentView.showTipNotification(SrRsmKDString.editInProcess());
            view.sendFormAction(parentView);
            return false;
        }
        return true;
    }

    /**
     * 根据标准简历id和职位ID获得附件
     * */
    public static DynamicObject getAppFileByStdRsmMidAndPositionId(Long mid, Long positionId, Date applyTime) {
        return AppFileMService.getAppFileByStdRsmIdAndPositionId(mid, positionId, applyTime);
    }

    /**
     * 根据标准简历的id和职位id的列表获得申请记录
     * */
    public static DynamicObject[] getAppFilesByStdMidAndPositionId(List<Long> midList, List<Long> positionIdList, Date applyTime) {
        return AppFileMService.getAppFilesByStdMidAndPositionId(midList, positionIdList, applyTime);
    }

    /**
     * 根据简历id重新刷新一次简历的分录
     */
    public static void reloadExpList(IFormView view) {
        // Rebuilds the education and position-relation lists in their containers, both filtered to
        // the current resume id.
        Long rsmId = view.getModel().getDataEntity().getLong("id");
        reloadRsmExpView("tsirm_srrsmeduexp", "flexpanelcontent_eduexp", rsmId, view);
        reloadRsmExpView("tsirm_srrsmposorgrel", "flexpanelcontent_posorgre", rsmId, view);
    }

    public static void reloadRsmExpView(String pageKey, String containerKey, Long rsmId, IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        ListShowParameter expShowParameter = FormShowHelper.createListFormShowParameter(
                "tsirm_list_rsm", containerKey, pageKey, ShowType.InContainer, null);
        // The id goes as a string custom parameter; a null id becomes "0".
        if (rsmId == null) {
            expShowParameter.setCustomParam("rsm_id", "0");
        } else {
            expShowParameter.setCustomParam("rsm_id", rsmId.toString());
        }
        // The child list inherits the parent's dataSource parameter and status, so it opens with
        // the same source and edit/view state.
        String dataSource = (String) formShowParameter.getCustomParam("dataSource");
        expShowParameter.setCustomParam("dataSource", dataSource);
        expShowParameter.setStatus(formShowParameter.getStatus());
        view.showForm(expShowParameter);
    }

    /**
     * 根据简历ID获得简历的工作岗位关系
     *
     */
    public static DynamicObject[] getPosorgrelByRsmId(Object rsmId) {
        // Builds a new service helper each call and returns only the date, company, organisation
        // and position fields of rows whose rsm equals the given id.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_srrsmposorgrel");
        return serviceHelper.query("startdate,endingdate,company,adminorg,position", new QFilter[]{new QFilter("rsm", "=", rsmId)});
    }

    /**
     * 查询简历的所有 的教育经历
     * */
    public static DynamicObject[] queryEducationByRsmId(Object rsmId) {
        // Same pattern for education entries, including othschname, the free-text school name used
        // when the referenced school is the placeholder.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_srrsmeduexp");
        return serviceHelper.query("startdate,endingdate,schoolname,othschname,specialtyname,education,educationform",
                new QFilter[]{new QFilter("rsm", "=", rsmId)});
    }

}
