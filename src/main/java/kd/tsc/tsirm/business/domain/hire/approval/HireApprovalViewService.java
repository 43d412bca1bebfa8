/*
 * Fills and drives the hire application form: a header showing who is being hired, a comparison
 * panel of current versus proposed employment, and the enabling and clearing of position, job and
 * organization fields as the user edits them. initHireApprovalData finds the application file,
 * either from a custom parameter or from the page cache, and copies data into the model in a fixed
 * order: from the application file record, then the resume's work history, then the HR person and
 * employee services. setHireInfo only reads fields already in the model and renders them into
 * labels, so it depends on that data having been written first. The change handlers go through
 * setDataModel, setEnable and getVal, which address a header field when rowIndex is null and an
 * entry row otherwise. Every method is static, and apart from the logger all state lives in the
 * view and model passed in.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtHRPIEmployeeService;
import kd.tsc.tsirm.business.application.external.ExtHRPIPersonService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.common.dto.hire.HireVerifyResult;
import kd.tsc.tsirm.common.enums.hire.PositiontypeEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @Description 入职申请单 表单视图
 */
public class HireApprovalViewService {

    private static final String KEY_EMPLOYEENUM = "employeenum";

    private static final String KEY_COMPANY = "company";

    /**
     * Model field holding service length as a whole number of months. initNewEmpPosorgRelFromHRPI
     * writes it, and setHireInfo and setComparePanel turn it back into display text.
     */
    private static final String KEY_DURATION = "duration";

    private static final String KEY_POSTYPE = "postype";

    public static final String KEY_PROBATIONFLEX = "probationflex";

    public static final String KEY_SINGLESELECTFLEX = "singleselectflex";

    public static final String RADIO_YES = "1";

    public static Long ID_LABRELSTATUSCLS_YES = 1010L;

    public static Long ID_LABRELSTATUSCLS_NO = 1020L;

    /**
     * Used only to record the leader and superior id lists written in initCurOrgLeaderAndSuperior.
     */
    private static Log logger = LogFactory.getLog(HireApprovalViewService.class);

    /**
     * Reloads the saved application by the model's id and refreshes the creating organization
     * label. initHeadAppFileMsg receives the loaded appfile but reads createorg from the view's
     * own model instead.
     */
    @Deprecated
    public static void setHireInfoForFinishedData(final IFormView formView, final IDataModel dataModel) {
        final HRBaseServiceHelper dbServiceAppApp = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg");
        final DynamicObject approvalSingleDy = dbServiceAppApp.loadSingle(dataModel.getValue("id"));
        // 设置申请人信息
        initHeadAppFileMsg(approvalSingleDy.getDynamicObject("appfile"), formView);
    }

    /**
     * 头部员工信息和基本信息赋值
     *
     * @param formView
     * @param dataModel
     */
    public static void setHireInfo(final IFormView formView, final IDataModel dataModel) {

        // Header labels, the avatar and the copied display fields all come from values already in
        // the model, so this runs after initialization or a bill load.
        setHeadInfo(formView, dataModel);
        // 在职时长
        if (dataModel.getValue("duration") != null) {
            // The stored value is a month count. It is converted into the servicelength display
            // text, and when no duration is stored, servicelength keeps whatever value it already
            // had.
            Integer duration = (Integer) dataModel.getValue("duration");
            dataModel.setValue("servicelength", ResumeAnalysisHelper.getWorkYearShow(duration.intValue()));
        }

        // 对比面板
        setComparePanel(formView, dataModel);

        // The sex, age, major and phone rows are shown or hidden from the values just copied into
        // the model.
        setVisible(formView, dataModel);
    }

    private static void setComparePanel(final IFormView formView, final IDataModel dataModel) {
        // Each label below pairs a proposed value with its "cur" counterpart, so the two columns
        // can be compared side by side. Absent values show "-" through setLabelText.
        DynamicObject hireDy = dataModel.getDataEntity();

        setLabelText(formView, "lblcompany", hireDy.getDynamicObject("company"));

        setLabelText(formView, "lbladminorg", hireDy.getDynamicObject("org"));

        // The position type is stored as a code string, so it is turned into its enum display name
        // before labeling. The same is done for the current type further down.
        String stdPostionType = hireDy.getString("postpattern");
        setLabelText(formView, "lblpostpattern", PositiontypeEnum.getNameByCode(stdPostionType));

        setLabelText(formView, "lblposition", hireDy.getDynamicObject("position"));
        // 标准岗位
        setLabelText(formView, "lblstposition", hireDy.getDynamicObject("stposition"));
        // 职务
        setLabelText(formView, "lbljob", hireDy.getDynamicObject("job"));
        // 职等
        setLabelText(formView, "lbljobgrade", hireDy.getDynamicObject("jobgrade"));
        // 职级
        setLabelText(formView, "lbljoblevel", hireDy.getDynamicObject("joblevel"));
        // 直接上级
        setLblMultiBaseDataText(formView, dataModel, "lblsuperior", "realitysuperior");
        // 组织负责人
        setLblMultiBaseDataText(formView, dataModel, "lblleader", "realityorgleader");
        // 人员类别
        setLabelText(formView, "lblposttype", hireDy.getDynamicObject("posttype"));
        // 工作地点
        setLabelText(formView, "lbllocation", hireDy.getDynamicObject("location"));
        // 当前公司-现
        setLabelText(formView, "lblcurcompany", hireDy.getDynamicObject("curcompany"));
        // 行政组织-现
        setLabelText(formView, "lblcuradminorg", hireDy.getDynamicObject("curorg"));

        String curPositionType = hireDy.getString("curpostpattern");
        setLabelText(formView, "lblcurpostpattern", PositiontypeEnum.getNameByCode(curPositionType));
        // 岗位-现
        setLabelText(formView, "lblcurposition", hireDy.getDynamicObject("curposition"));

        setLabelText(formView, "lblcurstposition", hireDy.getDynamicObject("curstposition"));

        setLabelText(formView, "lblcurjob", hireDy.getDynamicObject("curjob"));

        setLabelText(formView, "lblcurjobgrade", hireDy.getDynamicObject("curjobgrade"));

        setLabelText(formView, "lblcurjoblevel", hireDy.getDynamicObject("curjoblevel"));

        setLblMultiBaseDataText(formView, dataModel, "lblcursuperior", "cursuperior");

        setLblMultiBaseDataText(formView, dataModel, "lblcurleader", "curorgleader");

        setLabelText(formView, "lblcurposttype", hireDy.getDynamicObject("curposttype"));

        setLabelText(formView, "lblcurlocation", hireDy.getDynamicObject("curlocation"));

        // A null duration passes null to setLabelText, which shows "-", rather than formatting a
        // missing month count.
        Integer duration = (Integer) dataModel.getValue("duration");
        String durationStr = duration == null ? null : ResumeAnalysisHelper.getWorkYearShow(duration);
        setLabelText(formView, "lblduration", durationStr);
        Date planDate = hireDy.getDate("plandate");

        // The planned entry date is shown as a date only. The apply time in the header keeps
        // hours, minutes and seconds.
        String planDateStr = HRDateTimeUtils.format(planDate, "yyyy-MM-dd");
        setLabelText(formView, "lblplandate", planDateStr);
    }

    private static void setHeadInfo(final IFormView formView, final IDataModel dataModel) {
        DynamicObject hireDy = dataModel.getDataEntity();
        // Bill number, creating organization and apply time go to header labels. Name, sex, age,
        // major and phone are copied into separate display fields of the model.
        setLabelText(formView, "lbleditbillno", hireDy.getString("billno"));
        setLabelText(formView, "lbleditcreateorg", hireDy.getDynamicObject("createorg"));
        Date createDate = hireDy.getDate("createtime");
        String applyTime = HRDateTimeUtils.format(createDate, "yyyy-MM-dd HH:mm:ss");
        setLabelText(formView, "lbleditapplytime", applyTime);
        // 申请人图像
        String headsculpture = HireApprovalDomainService.getPersonImgUrl(hireDy.getLong("appfile.id"));
        // The avatar is set only when a picture path exists, so an applicant without one keeps the
        // control's current image.
        Image image = (Image) formView.getControl("avatarhead");
        if (StringUtils.isNotEmpty(headsculpture)) {
            image.setUrl(HRImageUrlUtil.getImageFullUrl(headsculpture));
        }
        // The creator is copied into a second user field so the header can show it next to the
        // applicant.
        dataModel.setValue("createuser2", hireDy.getDynamicObject("creator"));
        // 姓名
        dataModel.setValue("txtfullname", hireDy.getString("fullname"));
        // 工号
        setLabelText(formView, "lbleditemployeenum", hireDy.getString("employeenum"));
        // 劳动关系
        setLabelText(formView, "lbleditlaborreltype", hireDy.getDynamicObject("curlaborreltype"));
        // The labor relation type and status shown here are the current values, which
        // initNewHeadFormHRPI takes from the employee record.
        setLabelText(formView, "lbleditlaborrelstatus", hireDy.getDynamicObject("curlaborrelstatus"));

        // 人员类别
        setLabelText(formView, "lbledithposttype", hireDy.getDynamicObject("curposttype"));

        // 性别
        dataModel.setValue("bdappfilesex", hireDy.getDynamicObject("appfilesex"));

        // Age is read as a string for the text field, while setVisible reads the original
        // appfileage value as an Integer.
        dataModel.setValue("txtappfileage", hireDy.getString("appfileage"));

        dataModel.setValue("txtappfilemajor", hireDy.getString("appfilemajor"));
        // 联系方式
        dataModel.setValue("txtphone", hireDy.getString("phone"));
    }

    /**
     * 初始化入职申请单数据
     *
     * @param formView
     * @param hireDataModel
     */
    public static void initHireApprovalData(final IFormView formView, final IDataModel hireDataModel) {

        // A custom parameter means the form was opened for a specific applicant. Without one, the
        // applicant chosen in the dropdown is read back from the page cache.
        Long appFileId = (Long) formView.getFormShowParameter().getCustomParam("appFileId");
        // Zero is treated the same as a missing id, so the page cache fallback is used.
        if (appFileId == null || appFileId.equals(0L)) {
            String appFileIdStr = formView.getPageCache().get("appFileSelect");
            // 下拉框【入职者】
            if (HRStringUtils.isNotEmpty(appFileIdStr)) {
                // The cache holds the id as text, so it must be numeric for Long.valueOf. An empty
                // or missing entry leaves appfile unset.
                hireDataModel.setValue("appfile", Long.valueOf(appFileIdStr));
            }
        } else {
            // When an applicant is passed in, the field is filled and locked so the form stays
            // bound to that applicant.
            hireDataModel.setValue("appfile", appFileId);
            // 设置申请档案不可编辑
            formView.setEnable(Boolean.FALSE, "appfile");
        }

        // Reading the field back gives the resolved base data record, whichever branch set it.
        DynamicObject appFileDy = (DynamicObject) hireDataModel.getValue("appfile");

        // A record whose primary key is 0 counts as no applicant and falls through to the clearing
        // branch.
        if (appFileDy != null && !appFileDy.getPkValue().equals(0L)) {
            formView.setVisible(Boolean.FALSE, "flexblank");
            // The order below matters. The application file data comes first, then the current
            // employment from the employee's primary assignment. The default proposed type is
            // copied only after curpostpattern exists. Leaders, location and job run afterwards
            // and can overwrite curjob from the primary assignment.
            initSetFlexPanel(formView, Boolean.TRUE);
            // 根据申请档案查询员工信息
            Map<String, Object> employeeMap = HireApprovalDomainService.getEmpByAppFile(appFileDy.getLong("id"));
            // 设置基本信息
            initNewHeadFromAppFile(formView, hireDataModel, appFileDy);
            initNewHeadFormHRPI(formView, hireDataModel, employeeMap);
            initNewEmpPosorgRelFromHRPI(hireDataModel, employeeMap);
            // This must come after initNewEmpPosorgRelFromHRPI, because it copies curpostpattern,
            // which that call writes.
            initSetDefaultPosorgRel(hireDataModel);
            initCurOrgLeaderAndSuperior(hireDataModel, employeeMap);
            initJobLevelAndGrade(hireDataModel, employeeMap);
            setVisible(formView, hireDataModel);
        } else {
            // With no applicant, applicant and assignment fields are emptied, the detail panels
            // are hidden and a blank placeholder panel is shown instead.
            clearInitData(formView, hireDataModel);
            initSetFlexPanel(formView, Boolean.FALSE);
            formView.setVisible(Boolean.TRUE, "flexblank");
        }
    }

    /**
     * 默认任职类型取当前任职类型
     *
     * @param model
     */
    private static void initSetDefaultPosorgRel(IDataModel model) {
        // This copies whatever curpostpattern holds at call time, including null.
        model.setValue("postpattern", model.getValue("curpostpattern"));
    }

    /**
     * 从HR人员信息中初始化数据
     *
     * @param formView
     * @param hireDataModel
     * @param employeeMap
     */
    private static void initNewHeadFormHRPI(IFormView formView, IDataModel hireDataModel, Map<String, Object> employeeMap) {

        // Each id is written only when present, so a missing labor relation type or status keeps
        // the model's earlier value.
        Object laborreltype = employeeMap.get("laborreltype_id");
        if (laborreltype != null) {
            hireDataModel.setValue("curlaborreltype", laborreltype);
        }

        Object laborrelstatus = employeeMap.get("laborrelstatus_id");
        if (laborrelstatus != null) {
            hireDataModel.setValue("curlaborrelstatus", laborrelstatus);
        }

        Long personId = (Long) employeeMap.get("person_id");
        // This reads the person's picture for the "avatar" control. setHeadInfo fills a different
        // control, "avatarhead", from the application file person.
        Map<String, Object> personMap = ExtHRPIPersonService.getPersonBaseInfo(personId);

        String headsculpture = (String) personMap.get("headsculpture");
        Image image = (Image) formView.getControl("avatar");
        // isNotBlank also skips whitespace-only paths, whereas setHeadInfo only checks for
        // emptiness.
        if (StringUtils.isNotBlank(headsculpture)) {
            image.setUrl(HRImageUrlUtil.getImageFullUrl(headsculpture));
        }
    }

    /**
     * 从申请档案中获取基本信息
     *
     * @param formView
     * @param dataModel
     * @param appFileDy
     */
    private static void initNewHeadFromAppFile(IFormView formView, IDataModel dataModel, DynamicObject appFileDy) {
        // 加载申请档案
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        // The full application file is reloaded so the nested resume fields (appres.fullname,
        // appres.gender and so on) can be read.
        DynamicObject appFileDyn = dbServiceAppFile.loadSingle(appFileDy.getPkValue());
        dataModel.setValue("createorg", appFileDyn.getDynamicObject("createorg"));
        dataModel.setValue("fullname", appFileDyn.getString("appres.fullname"));
        dataModel.setValue("employeenum", appFileDyn.getString("employeenum"));
        dataModel.setValue("appfilesex", appFileDyn.getDynamicObject("appres.gender"));
        dataModel.setValue("appfileage", appFileDyn.getInt("appres.age"));
        dataModel.setValue("phone", appFileDyn.getString("appres.phone"));
        // 专业
        dataModel.setValue("appfilemajor", appFileDyn.getString("highestspecialty"));
        // The organization label gets the creating organization's name, or empty text when none is
        // set.
        Label orgNameLabel = (Label) formView.getControl("orgname");
        DynamicObject org = (DynamicObject) dataModel.getValue("createorg");
        if (org != null) {
            orgNameLabel.setText(org.getString("name"));
        } else {
            orgNameLabel.setText("");
        }
        // The person type comes from the resume's work history, not from the HR services.
        initNewHeadPostType(formView, dataModel, appFileDyn);
    }

    /**
     * 取主任职经历的人员类别
     * @param formView
     * @param dataModel
     * @param appFileDyn
     */
    private static void initNewHeadPostType(IFormView formView, IDataModel dataModel, DynamicObject appFileDyn) {

        // The resume behind the application file; work history rows are matched to it through
        // their "rsm" field.
        Object resumeId = appFileDyn.getDynamicObject("appres").getPkValue();

        HRBaseServiceHelper srrsmposorgrelHelper = new HRBaseServiceHelper("tsirm_srrsmposorgrel");

        // The set's iteration order is not fixed, which does not matter because it only becomes
        // the comma-separated select list.
        Set<String> selectColumn = Sets.newHashSetWithExpectedSize(5);
        selectColumn.add("id");

        selectColumn.add("company");
        selectColumn.add("position");
        // 开始时间
        selectColumn.add("startdate");
        // 结束时间
        selectColumn.add("endingdate");
        // 人员类别
        selectColumn.add("postype");
        // 在职时长
        selectColumn.add("duration");
        // 是否主任职
        selectColumn.add("isprimary");
        String queryColumn = String.join(",",selectColumn);

        QFilter srrsmposorgrelQFilter = new QFilter("rsm", "=", resumeId);

        // Newest start date first, so the loop below picks the most recent entry marked as
        // primary.
        String orderBy = "startdate DESC";

        DynamicObject[] ssmdy = srrsmposorgrelHelper.query(queryColumn, srrsmposorgrelQFilter.toArray(), orderBy);
        // With no work history rows the hposttype label is left unchanged.
        if (ssmdy == null || ssmdy.length <= 0) {
            return;
        }
        //是否已找到主要工作经历
        boolean primaryData = false;
        // The index is declared outside the loop so that after the break it still points at the
        // primary row. For example, rows [A not primary, B primary, C primary] stop with i = 1, so
        // B's person type is used.
        int i = 0;

        for (i=0;i<ssmdy.length;i++) {
            DynamicObject ssmitem = ssmdy[i];
            if (ssmitem.getBoolean("isprimary")) {
                primaryData = true;
                break;
            }

        }
        // If no row is primary, the label keeps its previous text.
        if (primaryData) {
            Label hposttype = (Label) formView.getControl("hposttype");
            DynamicObject postype = ssmdy[i].getDynamicObject("postype");
            // A primary row without a person type shows empty text, not "-".
            hposttype.setText(postype == null ? "" : postype.getString("name"));
        }
    }
    /**
     * 从人员信息-任职信息中获取主任职信息，包含【任职经历】
     *
     * @param dataModel
     * @param employeeMap
     */
    private static void initNewEmpPosorgRelFromHRPI(IDataModel dataModel, Map<String, Object> employeeMap) {
        // The person id from the employee record is used to fetch that person's primary
        // assignment.
        Long personId = (Long) employeeMap.get("person_id");
        // 获取主任职
        Map<String, Object> map = ExtHRPIPersonService.getPrimaryEmpposorgrel(personId);

        // 当前任职类型
        Object apositiontype = map.get("apositiontype");
        // curpostpattern is later copied into postpattern as the default proposed position type.
        dataModel.setValue("curpostpattern", apositiontype);
        // 任职经历
        dataModel.setValue("curposition", map.get("position_id"));
        dataModel.setValue("curjob", map.get("job_id"));
        dataModel.setValue("curcompany", map.get("company_id"));
        dataModel.setValue("curorg", map.get("adminorg_id"));
        dataModel.setValue("curposttype", map.get("postype_id"));
        // The department employee and employee ids are kept in the model alongside the displayed
        // current assignment values.
        dataModel.setValue("depemp", map.get("depemp_id"));
        dataModel.setValue("employee", employeeMap.get("id"));

        // 在职时长
        Date startDate = (Date) map.get("startdate");
        if (startDate != null) {
            // The month count runs from the assignment start date to now and is stored both as a
            // number and as display text. When there is no start date, neither field is touched.
            int duration = ResumeAnalysisHelper.calMonthByStartDate(startDate, new Date());
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(duration);
            dataModel.setValue(KEY_DURATION, duration);
            dataModel.setValue("servicelength", workYearShow);
        }

    }

    /**
     * Reads the charge info and superior info for the person and writes them as multi-select id
     * lists, plus the current location and job.
     */
    private static void initCurOrgLeaderAndSuperior(IDataModel dataModel, Map<String, Object> employeeMap) {
        Long personId = (Long) employeeMap.get("person_id");
        Map<String, Object> empFileMap = HireApprovalDomainService.getOrgLeaderAndSuperior(personId);
        // When no record is returned, leaders, superiors, location and job all keep their earlier
        // values.
        if (empFileMap == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> chargeinfo = (List<Map<String, Object>>) empFileMap.get("chargeinfo");
        // Only non-null ids are collected. An empty result leaves curorgleader as it was rather
        // than clearing it.
        if (null != chargeinfo && chargeinfo.size() > 0) {
            List<Object> leaderIds = new ArrayList<>(chargeinfo.size());
            for (Map<String, Object> temp : chargeinfo) {
                Object idTemp =  temp.get("id");
                if(idTemp != null){
                    leaderIds.add(idTemp);
                }
            }
            if (leaderIds != null && leaderIds.size() > 0) {
                logger.info("initOrgLeaderAndSuperior-1>{}", JSON.toJSONString(leaderIds));
                // The multi-select field is set from an array of ids.
                dataModel.setValue("curorgleader", leaderIds.toArray());
            }
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> superiorinfo = (List<Map<String, Object>>) empFileMap.get("superiorinfo");
        if (null != superiorinfo && superiorinfo.size() > 0) {
            List<Object> superiorIds = new ArrayList<>(superiorinfo.size());
            for (Map<String, Object> temp : superiorinfo) {
                Object idTemp =  temp.get("id");
                if(idTemp != null){
                    superiorIds.add(idTemp);
                }
            }
            // The same rule as for leaders: superiors are written only when at least one id was
            // found.
            if (superiorIds != null && superiorIds.size() > 0) {
                logger.info("initOrgLeaderAndSuperior-2>{}", JSON.toJSONString(superiorIds));
                dataModel.setValue("cursuperior", superiorIds.toArray());
            }
        }
        // The location is written only when present.
        Object locationId = empFileMap.get("location_id");
        if (locationId != null) {
            dataModel.setValue("curlocation", locationId);
        }
        // 当前职务
        Object jobId = empFileMap.get("job_id");
        // This overwrites the curjob value taken from the primary assignment in
        // initNewEmpPosorgRelFromHRPI.
        if (jobId != null) {
            dataModel.setValue("curjob", jobId);
        }

    }

    /**
     * 职级、职等赋值
     *
     * @param dataModel
     * @param employeeMap
     */
    private static void initJobLevelAndGrade(IDataModel dataModel, Map<String, Object> employeeMap) {
        // 取员工职级职等关系，优先当前版本
        Long empId = (Long) employeeMap.get("id");
        // Without an employee id nothing is read, and the current level and grade stay as they
        // were.
        if (empId != null) {
            List<Map<String, Object>> list = ExtHRPIEmployeeService.getEmpJobRelObj(empId);
            if (list != null && list.size() > 0) {
                // The first row is the fallback. The loop switches to the first row flagged as the
                // current version. For example, rows [v1 not current, v2 current] use v2, and when
                // no row is current v1 is used.
                Map<String, Object> empJobRelMap = list.get(0);
                for (Map<String, Object> row : list) {
                    Boolean iscurrentversion = (Boolean) row.get("iscurrentversion");
                    if (iscurrentversion) {
                        empJobRelMap = row;
                        break;
                    }
                }
                // Level and grade are each written only when present, so one can be set while the
                // other keeps its old value.
                if (empJobRelMap.get("joblevel_id") != null) {
                    dataModel.setValue("curjoblevel", empJobRelMap.get("joblevel_id"));
                }
                if (empJobRelMap.get("jobgrade_id") != null) {
                    dataModel.setValue("curjobgrade", empJobRelMap.get("jobgrade_id"));
                }
            }
        }

    }

    /**
     * 初始化头部申请人信息
     *
     * @param appFileDy
     * @param formView
     */
    @Deprecated
    private static void initHeadAppFileMsg(DynamicObject appFileDy, final IFormView formView) {
        // Shows the creating organization's name, or empty text when none is set.
        Label orgNameLabel = (Label) formView.getControl("orgname");
        DynamicObject org = (DynamicObject) formView.getModel().getValue("createorg");
        if (org != null) {
            orgNameLabel.setText(org.getString("name"));
        } else {
            orgNameLabel.setText("");
        }
    }

    /**
     * Empties the applicant fields and both the current and proposed assignment fields. Duration,
     * leaders, superiors, location and current job level or grade are not reset here.
     */
    private static void clearInitData(final IFormView formView, final IDataModel dataModel) {
        dataModel.setValue("appfilesex", "");
        dataModel.setValue("appfileage", "");
        Label orgNameLabel = (Label) formView.getControl("orgname");
        orgNameLabel.setText("");
        dataModel.setValue("createorg", null);
        dataModel.setValue("fullname", null);
        dataModel.setValue("employeenum", null);
        dataModel.setValue("appfilesex", null);
        dataModel.setValue("appfileage", null);
        dataModel.setValue("phone", null);
        dataModel.setValue("appfilemajor", null);
        dataModel.setValue("curpostpattern", null);
        dataModel.setValue("curposition", null);
        dataModel.setValue("curjob", null);
        dataModel.setValue("curcompany", null);
        dataModel.setValue("curorg", null);
        dataModel.setValue("curposttype", null);

        dataModel.setValue("postpattern", null);
        dataModel.setValue("position", null);
        dataModel.setValue("stposition", null);
        dataModel.setValue("job", null);
        dataModel.setValue("org", null);
        dataModel.setValue("company", null);
        dataModel.setValue("posttype", null);
    }

    /**
     * The new-employee header and the job rank, remark and attachment panels are always shown or
     * hidden together.
     */
    private static void initSetFlexPanel(IFormView formView, Boolean visible) {
        // 新员工头部面板
        formView.setVisible(visible, "flexnewhead");
        // 职级面板、备注与附件
        formView.setVisible(visible, "curjobrankflex", "jobrankflex", "billremark", "billattach");
    }

    /**
     * The label shows "-" by default. A DynamicObject shows its name, or "-" when the name is
     * empty. A String is shown as it is, even when empty. Any other type shows "-".
     */
    private static void setLabelText(final IFormView formView, String key, Object value) {
        Label label = (Label) formView.getControl(key);

        String text = "-";
        if (value != null) {
            if (value instanceof DynamicObject) {
                String targetValue = ((DynamicObject) value).getString("name");
                if (StringUtils.isNotEmpty(targetValue)) {
                    text = targetValue;
                }
            } else if (value instanceof String) {
                text = (String) value;
            }
        }
        label.setText(text);
    }

    /**
     * 设置多选字段标签值
     *
     * @param view         表单View
     * @param model        表单DataModel
     * @param labelName    Label标签Key
     * @param propertyName 多选字段Key
     */
    private static void setLblMultiBaseDataText(IFormView view, IDataModel model, String labelName, String propertyName) {
        // The field's entries wrap the selected record under "fbasedataid".
        Label lblsource = (Label) view.getControl(labelName);
        DynamicObjectCollection dy = (DynamicObjectCollection) model.getValue(propertyName);
        if (!isEmpty(dy)) {
            DynamicObjectCollection value = (DynamicObjectCollection) model.getValue(propertyName);
            // Entries without a selected record are skipped, and the rest are joined with a
            // full-width comma. For example, leaders A and B give "A，B". When nothing remains
            // after filtering, the label shows "-".
            List<String> collect = value.stream().filter(item -> item.get("fbasedataid") != null)
                    .map(temp -> ((DynamicObject) temp.get("fbasedataid")).getString("name"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(collect)) {
                String join = StringUtils.join(collect.toArray(), "，");
                lblsource.setText(join);
            } else {
                lblsource.setText("-");
            }
        } else {
            lblsource.setText("-");
        }
    }

    /**
     * True for null or for a collection with no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty() || collection.size() == 0;
    }

    /**
     * 校验任职经历
     *
     * @param formView  基础参数
     * @param dataModel 基础参数
     * @return 校验是否通过
     */
    @SuppressWarnings("unchecked")
    public static boolean verifyPositionAndJob(IFormView formView, IDataModel dataModel) {
        // With no applicant chosen, nothing is checked and the method returns true.
        DynamicObject appFileDy = (DynamicObject) dataModel.getValue("appfile");
        if (appFileDy != null) {
            // The shared verifier takes a list, so the current bill is wrapped as a single
            // element.
            HireVerifyResult verifyResult = HireApprovalService.verifyPositionAndJob(Collections.singletonList(dataModel.getDataEntity()));
            // Failure reasons are keyed by application file id. No entry for this applicant means
            // the check passed.
            List<String> fails = verifyResult.getFailReason().get(appFileDy.getLong("id"));
            if (fails != null) {
                // All reasons for this applicant are shown in one tip, and false is returned so
                // the caller can stop.
                formView.showTipNotification(String.join(",", fails));
                return false;
            }
        }
        return true;
    }

    /**
     * 社会区域字段过滤条件
     */
    public static List<QFilter> handleSocAreaF7(Long appFileId) {
        // The filter depends on the applicant, so the application file id is passed through.
        return HireQFilterService.getSocAreaFilter(appFileId);
    }

    /**
     * 职位体系字段过滤条件
     *
     * @return 过滤条件
     */
    public static List<QFilter> handleJobScmF7(Long appFileId) {
        // Filter for the job system field, built from the application file id.
        return HireQFilterService.getJobScmFilter(appFileId);
    }

    /**
     * 职级字段过滤条件，依赖已选职务
     *
     * @return 过滤条件
     */
    public static List<QFilter> handleJobLevelF7(IDataModel dataModel) {

        // The job level choices depend on the selected job. Without a job, an empty filter list is
        // returned.
        DynamicObject job = (DynamicObject) dataModel.getValue("job");
        if (job != null) {
            return HireQFilterService.getLevelFilter(job);
        }
        return Collections.emptyList();
    }

    /**
     * 职等字段过滤条件，依赖已选职务
     *
     * @return 过滤条件
     */
    public static List<QFilter> handleJobGradeF7(IDataModel dataModel) {

        // Same rule as the job level filter, for job grades.
        DynamicObject job = (DynamicObject) dataModel.getValue("job");
        if (job != null) {
            return HireQFilterService.getGradeFilter(job);
        }
        return Collections.emptyList();
    }


    /**
     * 人员类别字段过滤条件
     *
     * @return 过滤条件
     */
    public static List<QFilter> handlePosttypeF7Select() {
        // The person type filter takes no input from the form.
        return HireQFilterService.getPosttypeFilter();
    }

    /**
     * 行政组织字段过滤条件
     *
     * @return 过滤条件
     */
    @Deprecated
    public static List<QFilter> handleJobRankAdminOrgF7(String appId, String entityNumber) {
        // The filter is built for the "org" field.
        return HireQFilterService.getJobRankAdminOrgFilter(appId, entityNumber, "org");
    }

    /**
     * 处理职务信息 是否可见 和 可编辑 的方法
     *
     * @param formView  入职申请单 表单
     * @param dataModel 入职申请单 模型
     */
    public static void handelPositionJobInfoVisibleAndEnableForAdd(IFormView formView, IDataModel dataModel) {
        // A position linked to a job locks the job system and job classification fields and leaves
        // level and grade open. Otherwise job is open, level and grade open only once a job is
        // chosen, and job system stays locked. The organization is editable only while no position
        // is chosen.
        DynamicObject positionDyn = (DynamicObject) dataModel.getValue("position");
        // A missing position gives 0, the same value used for a position without a linked job.
        Long jobId = positionDyn == null ? Long.valueOf(0L) : HistoryEntityUtils.getDynamicObjectFieldId(positionDyn, "job");
        if (!jobId.equals(0L)) {
            //岗位关联职务时
            formView.setEnable(Boolean.FALSE, "jobscm", "job", "jobclass", "jobfamily", "jobseq");
            formView.setEnable(Boolean.TRUE, "joblevel", "jobgrade");
        } else {
            //岗位为空或未关联职务时
            formView.setEnable(Boolean.TRUE, "job");
            DynamicObject job = (DynamicObject) dataModel.getValue("job");
            formView.setEnable(job != null, "joblevel", "jobgrade");
            formView.setEnable(Boolean.FALSE, "jobscm");
        }
        // This runs in both branches, because a chosen position supplies the organization.
        formView.setEnable(positionDyn == null, "org");
    }

    /**
     * 初始化 申请单上的 人员类别
     *
     * @param dataModel    入职申请单 模型
     * @param appFileDyn   入职档案 动态对象
     */
    @Deprecated
    public static void initEmployInfoModel(IDataModel dataModel, DynamicObject appFileDyn) {
        // Copies the person type from the application file's position into posttype, and only when
        // one exists.
        final String posttype = "position.holdofftyp";
        DynamicObject postTypeDy = appFileDyn.getDynamicObject(posttype);
        if (postTypeDy != null) {
            dataModel.setValue("posttype", postTypeDy);
        }
    }

    /**
     * 处理岗位改变时，职务信息的可编辑性 与 值。
     *
     * @param formView  入职申请单 表单
     * @param dataModel 入职申请单 模型
     */
    public static void handlePositionChange(IFormView formView, IDataModel dataModel, Integer rowIndex, Object newVal, Object oldVal) {
        // rowIndex is null for the header field and a row number for entry rows. All reads and
        // writes below follow that.
        DynamicObject positionDynNew = (DynamicObject) newVal;
        // Jobs linked to the new and old positions, with 0 meaning no position or no linked job.
        Long jobIdNew = positionDynNew == null ? Long.valueOf(0L) : HistoryEntityUtils.getDynamicObjectFieldId(positionDynNew, "job");

        DynamicObject positionDynOld = (DynamicObject) oldVal;
        Long jobIdOld = positionDynOld == null ? Long.valueOf(0L) : HistoryEntityUtils.getDynamicObjectFieldId(positionDynOld, "job");

        // Both fields are opened first, and lockJobInfo then locks one or both depending on the
        // new position.
        setEnable(formView, "jobscm", Boolean.TRUE, rowIndex);
        setEnable(formView, "job", Boolean.TRUE, rowIndex);

        if (!jobIdNew.equals(0L)) {
            //岗位关联职务
            Long jobScmId = HireApprovalDomainService.getJobScmIdFromJobId(jobIdNew);
            setDataModel(dataModel, "jobscm", jobScmId, rowIndex);
            setDataModel(dataModel, "job", jobIdNew, rowIndex);
            lockJobInfo(true, true, rowIndex, formView);
        } else {
            //岗位为空或未关联职务
            DynamicObject jobScm = (DynamicObject) getVal(dataModel, "jobscm", rowIndex);
            lockJobInfo(false, jobScm == null, rowIndex, formView);
        }
        //清空职位体系、职务
        handleCleanJobInfo(jobIdOld, jobIdNew, rowIndex, formView, dataModel);
    }

    /**
     * 处理岗位改变的时候，联动行政组织
     * @param formView  入职申请单 表单
     * @param dataModel 入职申请单 模型
     */
    public static void handlePositionChangeForAdminOrg(IFormView formView, IDataModel dataModel, Object newVal, Object oldVal){
        // Switching from a position to none clears the organization and reopens it. A newly chosen
        // position fills the organization from its admin organization and locks it. If both values
        // are null, nothing changes.
        DynamicObject positionDynNew = (DynamicObject) newVal;
        DynamicObject positionDynOld = (DynamicObject) oldVal;
        if(positionDynOld != null && positionDynNew == null){
            dataModel.setValue("org",null);
            formView.setEnable(Boolean.TRUE,"org");
        }
        if (positionDynNew != null){
            dataModel.setValue("org",positionDynNew.getDynamicObject("adminorg"));
            formView.setEnable(Boolean.FALSE,"org");
        }
    }
    /**
     * 处理 职务发生变化的时候，事件
     *
     * @param formView  参数一：申请表单
     * @param dataModel 参数二：数据模型
     * @param newVal    参数三：新值
     * @param oldVal    参数四：旧值
     */
    public static void handleJobChange(IFormView formView, IDataModel dataModel, Integer rowIndex, Object newVal, Object oldVal) {
        // Level and grade depend on the job, so they are cleared on every job change and are
        // selectable only while a job is set. The job and organization are reopened.
        DynamicObject jobNew = (DynamicObject) newVal;
        //职级 职等 当且仅当 入职申请单-任职信息 的职务存在时，将变为可选状态
        setEnable(formView, "joblevel", jobNew != null, rowIndex);
        setEnable(formView, "jobgrade", jobNew != null, rowIndex);
        setEnable(formView, "job", Boolean.TRUE, rowIndex);
        setEnable(formView, "org", Boolean.TRUE, rowIndex);
        setDataModel(dataModel, "joblevel", null, rowIndex);
        setDataModel(dataModel, "jobgrade", null, rowIndex);
    }

    /**
     * 在职务发生选择变化时，处理职务类、职务族、职务序列、职位体系字段的赋值
     * @param formView view
     * @param dataModel model
     * @param newVal ...
     * @param oldVal ...
     */
    public static void handelJobChangeForClassFamilySeq(IFormView formView, IDataModel dataModel, Object newVal, Object oldVal){
        // Clearing the job empties job class, family, sequence and system. A new job copies all
        // four from its record, overwriting the old values. If both values are null, nothing
        // changes.
        DynamicObject jobNew = (DynamicObject) newVal;
        DynamicObject jobOld = (DynamicObject) oldVal;
        if (jobOld != null && jobNew == null) {
            dataModel.setValue("jobclass",null);
            dataModel.setValue("jobfamily",null);
            dataModel.setValue("jobseq",null);
            dataModel.setValue("jobscm",null);
        }
        if (jobNew != null){

            dataModel.setValue("jobclass",jobNew.getDynamicObject("jobclass"));
            dataModel.setValue("jobfamily",jobNew.getDynamicObject("jobfamily"));
            dataModel.setValue("jobseq",jobNew.getDynamicObject("jobseq"));
            dataModel.setValue("jobscm",jobNew.getDynamicObject("jobscm"));
        }
    }

    /**
     * The flags mean locked, so each is inverted to get the enabled state.
     */
    private static void lockJobInfo(boolean lockScm, boolean lockJob, Integer rowIndex, IFormView formView) {
        setEnable(formView, "jobscm", !lockScm, rowIndex);
        setEnable(formView, "job", !lockJob, rowIndex);
    }

    private static void handleCleanJobInfo(Long jobIdOld, Long jobIdNew, Integer rowIndex, IFormView formView, IDataModel dataModel) {
        // This acts only when the position changed from one with a linked job to one without. For
        // example, old job id 5 and new 0 clears the job system and job, and locks the job until a
        // job system is picked.
        if (!jobIdOld.equals(0L) && jobIdNew.equals(0L)) {
            setDataModel(dataModel, "jobscm", null, rowIndex);
            setDataModel(dataModel, "job", null, rowIndex);
            lockJobInfo(false, true, rowIndex, formView);
        }
    }

    /**
     * A non-null rowIndex writes to that entry row; null writes to the header field.
     */
    private static void setDataModel(IDataModel dataModel, String key, Object val, Integer rowIndex) {
        if (rowIndex != null) {
            dataModel.setValue(key, val, rowIndex);
        } else {
            dataModel.setValue(key, val);
        }
    }

    /**
     * The row-specific setEnable overload takes the row index before the field key.
     */
    private static void setEnable(IFormView formView, String key, Boolean enable, Integer rowIndex) {
        if (rowIndex != null) {
            formView.setEnable(enable, rowIndex, key);
        } else {
            formView.setEnable(enable, key);
        }
    }

    /**
     * Reads the entry row value when rowIndex is given, and the header value otherwise.
     */
    private static Object getVal(IDataModel dataModel, String key, Integer rowIndex) {
        if (rowIndex != null) {
            return dataModel.getValue(key, rowIndex);
        } else {
            return dataModel.getValue(key);
        }
    }


    private static void setVisible(final IFormView formView, final IDataModel dataModel) {
        // Each attribute shows or hides its two icons, its bill field and its display field
        // together. Sex shows for any non-null value.
        Boolean sexFlag = dataModel.getValue("appfilesex") != null;
        formView.setVisible(sexFlag, "iconsex1", "appfilesex", "iconsex2", "bdappfilesex");

        Integer age = (Integer) dataModel.getValue("appfileage");
        // Age shows only when it is positive, so 0 or null hides the age row.
        Boolean ageFlag = age != null && age > 0;
        formView.setVisible(ageFlag, "iconage1", "appfileage", "iconage2", "txtappfileage");

        // Major and phone show only for non-blank text, so whitespace alone hides them.
        Boolean majorFlag = StringUtils.isNotBlank((String) dataModel.getValue("appfilemajor"));
        formView.setVisible(majorFlag, "iconmajor1", "appfilemajor", "iconmajor2", "txtappfilemajor");

        Boolean phoneFlag = StringUtils.isNotBlank((String) dataModel.getValue("phone"));
        formView.setVisible(phoneFlag, "iconphone1", "phone", "iconphone2", "txtphone");
    }
}
