/*
 * Supports the resume edit form in three ways: it checks the basic fields, builds a resume
 * business object, and saves edits. Each check shows a tip on the offending field and returns the
 * tip text, or null when the data passes. A save writes the resume row inside one transaction. In
 * that same transaction it can diff-update the linked standard resume, refresh the linked
 * application file, and record changes to key fields. The standard resume's attachments are
 * replaced only after that transaction closes. Change detection compares current objects with
 * snapshots read from the page cache under getCacheEntityKey, so a snapshot must be stored under
 * that key before any comparison.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.utils.BizAttachmentUtil;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.exception.TSCBizException;

import org.apache.commons.lang3.StringUtils;

public class RsmCommonHelper {

    private static final Log LOG = LogFactory.getLog(RsmCommonHelper.class);
    /**
     * Wraps one field label in Chinese quotation marks followed by an enumeration comma;
     * checkMustInput appends one per missing field and strips the trailing comma.
     */
    private final static String FORMATSTR = "“%s”、";

    /**
     * 变更后需要生成简历更新操作记录的关键字段集合
     */
    private final static Set<String> KEY_FIELDS = Sets.newHashSet(
            "phone",
            "email",
            "fullname",
            "highesteducation",
            "birthday",
            "partwt",
            "certificatenumber");

    /**
     * Shared DAO for the tsirm_rsm entity; updateRsmInfo writes the resume row through it.
     */
    public static final HRBaseServiceHelper RSMDAO = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm");

    private RsmCommonHelper() {
    }

    /**
     * 获取全部经历，并进行排序
     *
     * @param rsmId
     * @param cacheData
     * @param entityName
     * @return
     */
    public static List<DynamicObject> getAllExpSortList(Long rsmId, List<DynamicObject> cacheData, String entityName) {
        List<DynamicObject> expSortList = null;
        // Only the education and position/organisation-relation entries have a merging and sorting
        // helper; any other entity name yields an empty list.
        switch (entityName) {
            case "tsirm_srrsmeduexp":
                expSortList = RsmEduExpHelper.getAllEduExpSortList(rsmId, cacheData);
                break;
            case "tsirm_srrsmposorgrel":
                expSortList = RsmPosOrgRelHelper.getAllPosOrgRelSortList(rsmId, cacheData);
                break;
            default:
                expSortList = Lists.newArrayListWithExpectedSize(0);
                break;
        }
        // Every returned row, whether it came from the cache or the database, is pointed at rsmId,
        // so rows newly created on the page are attached to this resume too.
        if (!expSortList.isEmpty()) {
            //统一为所有经历设置简历关联
            expSortList.forEach(exp -> exp.set("rsm", rsmId));
        }
        return expSortList;
    }

    /**
     * 设置总工作时长
     *
     * @param totalMonth
     * @param view
     */
    public static final void setShowWorkYears(final int totalMonth, final IFormView view) {
        IDataModel model = view.getModel();
        // The total month count is turned into display text by ResumeAnalysisHelper; updateView
        // pushes the new value to the client, which would otherwise not refresh.
        model.setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(totalMonth));
        view.updateView("showworkingyears");
    }

    /**
     * 校验户口所在地的行政区划
     *
     * @param dataEntity
     * @param childView
     * @return
     */
    public static String checkAdminDivision(final DynamicObject dataEntity, final IFormView childView) {
        //判断户口所在地字段
        String rgstprmtrsdId = dataEntity.getString("rgstprmtrsd");
        // An empty id and "0" both mean no residence was chosen, so the division check is skipped;
        // a non-numeric id would make Long.parseLong throw.
        if (HRStringUtils.isNotEmpty(rgstprmtrsdId) && !rgstprmtrsdId.equals("0")) {
            if (!ResumeUtilsHelper.checkAdminDivision(Long.parseLong(rgstprmtrsdId), 3)) {
                // The tip is shown on the field and also returned, so the caller can stop on a
                // non-null result.
                String tips = SrRsmKDString.leastCountry();
                childView.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "rgstprmtrsd"));
                return tips;
            }
        }
        return null;
    }


    /**
     * 判断是否存在必输项为空
     *
     * @param dataEntity
     * @param view
     * @return
     */
    public static String checkMustInput(final DynamicObject dataEntity, final IFormView view) {
        // tipMsgResult is a format pattern whose placeholder receives the joined labels of the
        // empty required fields.
        String tipMsgResult = SrRsmKDString.pleaseInputAs();
        String tips = SrRsmKDString.notNull();
        String tipMsg = "";
        //个人基本信息
        String fullNameV = dataEntity.getString("fullname");
        if (HRStringUtils.isEmpty(fullNameV)) {
            FieldEdit fullNameF = view.getControl("fullname");
            String localName = fullNameF.getProperty().getDisplayName().getLocaleValue();
            tipMsg = String.format(Locale.ROOT, FORMATSTR, localName);
            view.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "fullname"));
        }
        Date birthdayV = dataEntity.getDate("birthday");
        if (null == birthdayV) {
            DateEdit birthdayF = view.getControl("birthday");
            String localName = birthdayF.getProperty().getDisplayName().getLocaleValue();
            tipMsg += String.format(Locale.ROOT, FORMATSTR, localName);
            view.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "birthday"));
        }
        // Example: when both fields are empty, tipMsg is “Name”、“Birthday”、. The trailing comma is
        // removed, giving “Name”、“Birthday”, and that text fills the pattern. When neither field
        // is empty, the method returns null.
        if (HRStringUtils.isNotEmpty(tipMsg)) {
            tipMsg = StringUtils.removeEnd(tipMsg, "、");
            return String.format(Locale.ROOT, tipMsgResult, tipMsg);
        }
        return null;
    }


    /**
     * 判断手机号和邮箱是否为空
     *
     * @param dataEntity
     * @param view
     * @param phoneKey
     * @param emailKey
     * @return
     */
    public static String checkPhoneEmail(final DynamicObject dataEntity, final IFormView view, String phoneKey,
                                         String emailKey) {
        String phone = dataEntity.getString(phoneKey);
        String email = dataEntity.getString(emailKey);
        // The tip is raised only when both fields are blank. Both tips carry the same delete rule
        // built from the two keys, and the single message is returned.
        if (StringUtils.isBlank(phone) && StringUtils.isBlank(email)) {
            String tip = SrRsmKDString.phoneOrEmailMust();
            DeleteRule deleteRule = ResumeUtilsHelper.createDeleteRule(phoneKey, emailKey);
            FieldTip phoneFieldTip = ResumeUtilsHelper.createFieldTip(tip, phoneKey);
            FieldTip emailFieldTip = ResumeUtilsHelper.createFieldTip(tip, emailKey);
            phoneFieldTip.setDeleteRule(deleteRule);
            emailFieldTip.setDeleteRule(deleteRule);
            view.showFieldTip(phoneFieldTip);
            view.showFieldTip(emailFieldTip);
            return tip;
        }
        return null;
    }

    /**
     * 校验手机号和邮箱
     *
     * @param dataEntity
     * @param childView
     * @return
     */
    public static String validPhoneEmail(final DynamicObject dataEntity, final IFormView childView) {
        String phone = dataEntity.getString("phone");
        String email = dataEntity.getString("email");
        // Blank values skip the format checks. The phone is checked first: when it is invalid,
        // only its tip is shown and the email is not checked.
        if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
            String tip = SrRsmKDString.phoneError();
            childView.showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "phone"));
            return tip;
        }
        if (StringUtils.isNotBlank(email) && !ResumeAnalysisHelper.checkEmail(email)) {
            String tip = SrRsmKDString.emailError();
            childView.showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "email"));
            return tip;
        }
        return null;
    }


    /**
     * 复制简历内容
     *
     * @param fromObj
     * @param toObj
     */
    public static void copyResume(DynamicObject fromObj, DynamicObject toObj) {
        // The target keeps its own identity, its creation audit fields, and its links to the
        // application file, delivery, source and standard resume; every other property is copied
        // by ResumeUtilsHelper.copyObj.
        Set<String> ignoreKeys = new HashSet<>(16);
        ignoreKeys.add("id");
        ignoreKeys.add("creator");
        ignoreKeys.add("createtime");
        ignoreKeys.add("appfile");
        ignoreKeys.add("delivery");
        ignoreKeys.add("rsmsource");
        ignoreKeys.add("stdrsm");
        ResumeUtilsHelper.copyObj(fromObj, toObj, ignoreKeys);
    }

    /**
     * 简历是否是精简版的形态
     */
    public static void showSimpleRsm(IFormView view, boolean isShow) {

        // The simple layout is used only when it is requested and the form's entity is
        // tsirm_srrsm. The two setVisible calls are complementary: the full detail panels show
        // exactly when the candidate panel is hidden.
        boolean visibleSim = isShow && view.getEntityId().equals("tsirm_srrsm");

        //非精简版的要显示的控件，包括面板和分录控件
        view.setVisible(!visibleSim, new String[]{"panel_perinfo",
                "panel_contactinfo",
                "advpanel_tkofcexp",
                "advpanel_eduexp",
                "advpanel_wordexp",
                "advpanel_prjexp",
                "panel_selfdesc",
                "advpanel_workrelaexp",
                "panel_jobintention",
                "advpanel_langexp"
        });

        //精简版要显示的面板
        view.setVisible(visibleSim, new String[]{"panel_candidateinfo"});

    }

    /**
     * <h3>AppResumeBo 构建</h3>
     * <h6>包含：</h6>
     * <ul>
     * <li>简历主体 {@link AppResumeBo#getRsm() }
     * <li>分录名称及分录数据 {@link AppResumeBo#setEntry(String, List)  }
     * </ul>
     *
     * @param rsm      {@link DynamicObject 主体数据}
     * @param expList  经历数据列表
     * @param entityId 经历分录名称
     * @return 简历业务对象
     */
    public static AppResumeBo getUpdateResumeBo(DynamicObject rsm,
                                                List<DynamicObject> expList,
                                                String entityId) {
        AppResumeBo resumeBo = new AppResumeBo(rsm);
        ResumeBoHelper.setResumeBoExp(resumeBo, entityId);
        // The passed experience list is registered as an entry only for a non-blank entity id;
        // with a blank id, the object holds only what ResumeBoHelper.setResumeBoExp added.
        if (StringUtils.isNotBlank(entityId)) {
            resumeBo.setEntry(entityId, expList);
        }
        return resumeBo;
    }


    /**
     * 判断简历经历数据是否变化
     *
     * @param pageCache
     * @param expList
     * @return
     */
    public static boolean expDataIsChanged(IPageCache pageCache, List<DynamicObject> expList) {
        DynamicObject oldExpCache;
        // Stops at the first changed row. A row not loaded from the database counts as changed
        // without a cache lookup. An empty list returns false, so deleted rows must be signalled
        // separately, as executeUpdateExp does with isDelete.
        for (DynamicObject exp : expList) {
            //新增数据的话则认为数据变化，可以走diffUpdateStandResume方法保存标准简历经历分录，此分支出口
            if (!exp.getDataEntityState().getFromDatabase()) {
                return true;
            }
            //查询原缓存的数据，进行比较，此分支出口
            oldExpCache = ResumeUtilsHelper.deserialize(pageCache, getCacheEntityKey(exp), exp.getDataEntityType().getName());
            if (ResumeUtilsHelper.dataIsChanged(oldExpCache, exp, false)) {
                return true;
            }
        }
        return false;
    }

     /**
     *  更新简历
     *
     * @param rsm        当前简历
     * @param expList    经历数据
     * @param entityId   经历表数据
     * @param pageCache  页面缓存
     * @param isDelete   经历表是否有删除
     */
    public static void executeUpdateExp(DynamicObject rsm,
                                        List<DynamicObject> expList,
                                        String entityId,
                                        IPageCache pageCache,
                                        boolean isDelete){
        AppResumeBo resumeBo = getUpdateResumeBo(rsm, expList, entityId);
        // A deletion forces the standard-resume diff update and skips the row comparison. The
        // publish flag passed on is always TRUE.
        boolean isDiffUpdateStdRsm = isDelete || expDataIsChanged(pageCache, expList);
        updateRsmInfo(rsm, resumeBo, Boolean.TRUE, isDiffUpdateStdRsm,pageCache);
    }


    /**
     * 判断简历数据是否变化
     *
     * @param pageCache
     * @param rsm
     */
    public static boolean dataIsChanged(IPageCache pageCache, DynamicObject rsm) {
        // Compares the resume with the snapshot cached under its primary-key-based key.
        DynamicObject oldRsm = ResumeUtilsHelper.deserialize(pageCache, getCacheEntityKey(rsm), rsm.getDataEntityType().getName());
        return ResumeUtilsHelper.dataIsChanged(oldRsm, rsm, false);
    }

    /**
     * 更新简历数据
     *
     * @param rsm              获取数据
     * @param resumeBo         简历业务对象
     * @param isDiffUpdateStdRsm 是否更新标准简历
     * @param pubAiLabel       是否发布消息给AILabel
     */
    public static void updateRsmInfo(DynamicObject rsm, AppResumeBo resumeBo, Boolean pubAiLabel, Boolean isDiffUpdateStdRsm, IPageCache pageCache) {

        Long stdrsmId = rsm.getLong("stdrsm");
        Long rsmId = rsm.getLong("id");
        // The photo is reloaded from the stored row and copied onto rsm, so this save writes back
        // the stored photo value rather than the one on the form.
        DynamicObject oldRsm = RsmHelper.findRsmById(rsmId, "photo")[0];
        rsm.set("photo", oldRsm.getString("photo"));

        //更新修改人，修改时间
        ResumeUtilsHelper.setModifierAndTime(rsm);

        //修改简历和标准简历信息
        TXHandle tx = TX.required();
        try {
            RSMDAO.updateOne(rsm);
            if (Boolean.TRUE.equals(isDiffUpdateStdRsm)) {
                AddResumeService.diffUpdateStandResume(stdrsmId, resumeBo, ResumeTypeEnum.APP_FILE_UPDATE);
            }
            //修改关联申请档案中简历信息
            DynamicObject appFile = RsmAppFileHelper.findAppFileByRsmId(rsmId);
            // Resumes without a linked application file skip both the file refresh and the change
            // record.
            if (appFile != null) {
                RsmCommonService.updateAppFileByAppResume(appFile, resumeBo);
                appFile.set("isbinddelyrec", "1");
                AppFileMService.save(new DynamicObject[]{appFile});
                //只有是更新了标准简历，申请档案关联的简历才可以手动生成操作记录
                if (Boolean.TRUE.equals(isDiffUpdateStdRsm)) {
                    addRsmUpdateOpRecord(rsm, resumeBo, pageCache, appFile);
                }
            }
        } catch (Exception ex) {
            tx.markRollback();
            LOG.error("update rsm error", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
        //事务外作标准简历附件的更新
        if (Boolean.TRUE.equals(isDiffUpdateStdRsm)) {
            //删除标准简历对应的简历附件
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_attachment");
            List<Map<String, Object>> attachmentData = resumeBo.getAttachmentData();
            List<String> uIdList = new ArrayList<>();
            // A null attachment list leaves the uid list empty.
            if(null != attachmentData) {
                attachmentData.forEach(map -> {
                    Object uid = map.get("uid");
                    if (null == uid) {
                        return;
                    }
                    uIdList.add(uid.toString());
                });
            }
            // Deletes only those attachment rows whose number matches a uid from the business
            // object, in the attachmentpanelap panel of bill type tsirm_stdrsm.
            QFilter qFilter = new QFilter("fnumber", "in", uIdList);
            qFilter.and(new QFilter("fattachmentpanel", "=", "attachmentpanelap")).and(new QFilter("fbilltype", "=", "tsirm_stdrsm"));
            int deleteNum = (hrBaseServiceHelper.deleteByFilter(qFilter.toArray()));
            //未删除到附件时，移除标准简历的全部附件
            if (deleteNum == 0) {
                AttachmentServiceHelper.remove("tsirm_stdrsm", stdrsmId);
            }
            //新增标准简历对应的简历附件
            List<Map<String, Object>> newAttachmentList = BizAttachmentUtil.copyAndSaveTempAttachments(resumeBo.getAttachmentData());
            BizAttachmentUtil.uploadAndSaveAttachments("tsirm_stdrsm", stdrsmId, "attachmentpanelap", newAttachmentList);
        }


    }

    private static void addRsmUpdateOpRecord(DynamicObject rsm, AppResumeBo resumeBo, IPageCache pageCache, DynamicObject appFile) {
        // Reads the business-changed properties of the resume object inside resumeBo, which is the
        // resume passed to getUpdateResumeBo.
        Iterable<IDataEntityProperty> bizChangedProperties = resumeBo.getRsm().getDataEntityState().getBizChangedProperties();
        Iterator<IDataEntityProperty> bizChangeProps = bizChangedProperties.iterator();
        List<Map<String, String>> keyChangeList = Lists.newArrayList();
        DynamicObject originRsm = null;
        handleKeyFieldChange(rsm, pageCache, bizChangeProps, keyChangeList, originRsm);
        // The change list is keyed by the application file id as a string. It is passed on even
        // when no key field changed and the list is empty.
        Map<String, List<Map<String, String>>> changeListMap = Collections.singletonMap(appFile.getString("id"), keyChangeList);
        AppFileMService.addRsmUpdateOpRecord(new DynamicObject[]{appFile}, changeListMap);
    }

    private static void handleKeyFieldChange(DynamicObject rsm, IPageCache pageCache, Iterator<IDataEntityProperty> bizChangeProps, List<Map<String, String>> keyChangeList, DynamicObject originRsm) {
        while (bizChangeProps.hasNext()) {
            IDataEntityProperty next = bizChangeProps.next();
            // Only the fields in KEY_FIELDS produce entries. The cached snapshot is deserialized
            // at most once, when the first key field is met, and the local variable holds it. Each
            // entry holds fieldkey, fieldname, newvalue and oldvalue.
            if (KEY_FIELDS.contains(next.getName())) {
                if (originRsm == null) {
                    originRsm = ResumeUtilsHelper.deserialize(pageCache, getCacheEntityKey(rsm), rsm.getDataEntityType().getName());
                }
                Map<String, String> map = Maps.newHashMapWithExpectedSize(4);
                map.put("fieldkey", next.getName());
                map.put("fieldname", next.getDisplayName().getLocaleValue());
                setValue(next, rsm, map, originRsm);
                keyChangeList.add(map);
            }
        }
    }

    private static void setValue(IDataEntityProperty next, DynamicObject rsm, Map<String, String> map, DynamicObject originRsm) {
        String newValue = "", oldValue = "";
        // FieldProp values are compared by their display value, such as a base data name, rather
        // than by the stored id.
        if (next instanceof FieldProp) {
            //负责处理基础资料、h5组件这类型的数据
            FieldProp fieldProp = (FieldProp) next;
            Object newValueObj = fieldProp.getBasePropDisplayValue(rsm);
            if (newValueObj != null) {
                newValue = newValueObj.toString();
            }
            Object oldValueObj = fieldProp.getBasePropDisplayValue(originRsm);
            if (oldValueObj != null) {
                oldValue = oldValueObj.toString();
            }
        } else {
            newValue = rsm.getString(next.getName());
            // When no snapshot is cached, oldvalue stays an empty string.
            if (originRsm != null) {
                oldValue = originRsm.getString(next.getName());
            }
        }
        map.put("newvalue", newValue);
        map.put("oldvalue", oldValue);
    }


    /**
     * 保存简历并差异更新对应的标准简历
     *
     * @param resumeBo
     * @param resumeTypeEnum
     */
    public static void coverOldRsm(AppResumeBo resumeBo, ResumeTypeEnum resumeTypeEnum) {
        DynamicObject rsm = resumeBo.getRsm();
        ResumeUtilsHelper.setModifierAndTime(rsm);
        Long stdRsmId = rsm.getLong("stdrsm");
        // requiresNew opens a separate transaction. The save and the standard-resume diff commit
        // or roll back on their own, apart from any transaction the caller holds.
        TXHandle txHandle = TX.requiresNew();
        try {
            ResumeBoHelper.save(resumeBo);
            AddResumeService.diffUpdateStandResume(stdRsmId, resumeBo, resumeTypeEnum);
        } catch (Exception ex) {
            LOG.error("RsmUtilsHelper.coverOldRsm error", ex);
            txHandle.markRollback();
            throw new TSCBizException(ex);
        } finally {
            txHandle.close();
        }
        // The AI label message is published only after the transaction closes; a failure rethrows
        // before this line, so nothing is published.
        outTransaction(rsm.getLong("id"), Boolean.TRUE);
    }

    /**
     * 处理在事务外的操作
     *
     * @param rsmId     简历id
     * @param pubAiLabel       是否发布消息给AILabel
     */
    public static void outTransaction(long rsmId, Boolean pubAiLabel) {

        // A null flag is treated like false.
        if (Boolean.TRUE.equals(pubAiLabel)) {
            RsmApiService.publishRsmMsgToAILabel(rsmId);
        }
    }


    /**
     * 根据申请档案id打开申请档案
     *
     * @param view
     * @param appFileId
     * @param msg
     */
    public static void showAppFile(IFormView view, Object appFileId, String msg) {
        String entityId = RsmCommonService.getOpenAppFileEntityId(appFileId);
        // An empty entity id means RsmCommonService found no application file form to open, so a
        // no-permission error is shown instead.
        if (HRStringUtils.isEmpty(entityId)) {
            view.showErrorNotification(SrRsmKDString.notHaveAppFileRight());
            return;
        }
        BaseShowParameter showParameter = new BaseShowParameter();
        // Opens the file in a new main tab and passes msg as the successMsg custom parameter.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId(entityId);
        showParameter.setPkId(appFileId);
        showParameter.setCustomParam("successMsg", msg);
        view.showForm(showParameter);
    }

    public static String getCacheEntityKey(DynamicObject entity){
        // Builds the page-cache key for snapshots, for example primary key 123 gives
        // "key_data_cache_prefix_123"; the stored snapshots and every comparison use this same
        // key.
        return "key_data_cache_prefix_" + entity.getPkValue();
    }
}
