/*
 * Static helpers for a resume-editing form. Four reset methods restore form fields from JSON
 * snapshots held in the page cache under fixed keys, and each removes its snapshot after applying
 * it. Position helpers open a position list, or read form custom parameters, and write the result
 * into "position" and "positionid". Experience helpers take work and education entry rows from the
 * page cache or from an AppResumeBo, sort them, copy the top row into the resume header, and
 * reattach the rows to the resume with new ids. The preview methods update or delete one row of
 * the "resumelistlentryentity" entry from a JSON message carrying a button sign, a cache id and a
 * row index.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

import org.apache.commons.lang3.StringUtils;

public class RsmService {

    /**
     * A private constructor with only static members means the helpers are called on the class
     * itself.
     */
    private RsmService() {}

    /**
     * 重置简历信息
     *
     * @param view
     */
    public static void resetRsmInfo(IFormView view) {
        // Each section reset is independent and does nothing when its cache key holds no snapshot,
        // so only sections that were cached get restored.
        resetPreInfo(view);
        resetConInfo(view);
        resetJobIntention(view);
        resetSelfDesc(view);
    }

    /**
     * 重置基本信息
     *
     * @param view
     */
    public static void resetPreInfo(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String cachePreInfoStr = pageCache.get("preinfo_data_cache");
        // A missing or empty snapshot leaves the model untouched.
        if (HRStringUtils.isNotEmpty(cachePreInfoStr)) {
            JSONObject preInfoJson = JSON.parseObject(cachePreInfoStr);
            IDataModel model = view.getModel();
            // The writes run between beginInit and endInit. The other resets do not use this
            // bracket; they clear the dirty flag after writing instead.
            model.beginInit();
            for (String field : RsmConstants.KEY_PREINFO_FIELDS) {
                Object ov = preInfoJson.get(field);
                // Only rgstprmtrsd and nativeplace have an empty string turned into null, so
                // {"nativeplace":""} sets null. Every other field receives the cached value as is,
                // including empty strings.
                if (StringUtils.equalsAny(field, "rgstprmtrsd", "nativeplace") && "".equals(ov)) {
                    ov = null;
                }
                model.setValue(field, ov);
                // Each field's control is refreshed one at a time, right after its value is set.
                view.updateView(field);
            }
            model.endInit();

            // Dropping the key makes a later reset call a no-op until a new snapshot is cached.
            pageCache.remove("preinfo_data_cache");
        }
    }

    /**
     * 重置联系信息
     *
     * @param view
     */
    public static void resetConInfo(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String cacheConInfoStr = pageCache.get("coninfo_data_cache");
        // isNotBlank also skips a whitespace-only snapshot, whereas resetPreInfo only checks
        // isNotEmpty.
        if (StringUtils.isNotBlank(cacheConInfoStr)) {
            JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
            IDataModel model = view.getModel();
            model.setValue("phone", conInfoJson.get("phone"));
            model.setValue("email", conInfoJson.get("email"));

            // Marking the model unchanged keeps the restored phone and email from counting as user
            // edits.
            model.setDataChanged(false);
            pageCache.remove("coninfo_data_cache");
        }
    }

    /**
     * 重置求职意向
     *
     * @param view
     */
    public static void resetJobIntention(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String cacheConInfoStr = pageCache.get("jobintentioninfo_data_cache");
        if (StringUtils.isNotBlank(cacheConInfoStr)) {
            JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
            IDataModel model = view.getModel();
            model.setValue("expccity", conInfoJson.get("expccity"));
            model.setValue("expcfunction", conInfoJson.get("expcfunction"));
            model.setValue("iscompemp", conInfoJson.get("iscompemp"));
            model.setValue("accplacechange", conInfoJson.get("accplacechange"));

            model.setDataChanged(false);
            pageCache.remove("jobintentioninfo_data_cache");
        }
    }

    /**
     * 重置自我描述
     *
     * @param view
     */
    public static void resetSelfDesc(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String selfDescCache = pageCache.get("selfdesc_data_cache");
        if (StringUtils.isNotBlank(selfDescCache)) {
            JSONObject conInfoJson = JSON.parseObject(selfDescCache);
            IDataModel model = view.getModel();
            model.setValue("selfevaluation", conInfoJson.get("selfevaluation"));
            model.setDataChanged(false);
            pageCache.remove("selfdesc_data_cache");
        }
    }

    /**
     * 职位选择回调
     *
     * @param view
     * @param returnData
     */
    public static void selectedPositionClosedCallBack(IFormView view, Object returnData) {
        // A null or empty selection leaves the model unchanged. Otherwise only the first selected
        // row is used: its name goes to "position" and its primary key to "positionid".
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
        if (null != selectedRows && !selectedRows.isEmpty()) {
            ListSelectedRow selectedRow = selectedRows.get(0);
            IDataModel model = view.getModel();
            model.setValue("position", selectedRow.getName());
            model.setValue("positionid", selectedRow.getPrimaryKeyValue());
        }
    }

    /**
     * 职位f7点击事件
     *
     * @param view
     * @param closeCallBack
     */
    public static void openPositionF7Click(IFormView view, CloseCallBack closeCallBack) {
        // Opens the tsirm_position list. The selection comes back through closeCallBack, whose
        // handler can pass it on to selectedPositionClosedCallBack.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("tsirm_position", false, 0, true);
        listShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(listShowParameter);
    }

    /**
     * Presets the position only when the "positionid" custom parameter is non-empty. The "name"
     * parameter is cast to String and becomes the display value.
     */
    public static void setPositionData(IFormView view) {
        Object positionId = view.getFormShowParameter().getCustomParam("positionid");
        if (!HRObjectUtils.isEmpty(positionId)) {
            String positionName = (String) view.getFormShowParameter().getCustomParam("name");
            view.getModel().setValue("position", positionName);
            view.getModel().setValue("positionid", positionId);
        }
    }

    /**
     * 刷新档案头部及画像
     *
     * @param rsmDy
     * @param appFileView
     * @param currentView
     */
    public static void refreshAppFileHeader(DynamicObject rsmDy, IFormView appFileView, IFormView currentView) {
        // The header subview is found by the page id cached under tsirm_head_templatepageid.
        // sendFormAction then pushes the header's pending actions through currentView. After the
        // portrait form is reshown for the resume's appfile id, the app-file view's actions are
        // pushed the same way.
        String headViewPageId = appFileView.getPageCache().get("tsirm_head_templatepageid");
        IFormView headView = appFileView.getView(headViewPageId);
        headView.invokeOperation("refresh");
        currentView.sendFormAction(headView);
        AppFileMService.showAppFilePortraitForm(appFileView, rsmDy.getLong("appfile"));
        currentView.sendFormAction(appFileView);
    }

    /**
     * 处理简历的工作和学习异动
     */
    public static void handlerRsmExpInfo(AppResumeBo rsmBo, IPageCache pageCache) {
        // Each entry entity name returned for tsirm_srrsm with "3" is also the page-cache key
        // under which that entity's edited rows are stored.
        for (String entityName : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
            DynamicObject[] rsmExpArr = RsmService.getExpVeriableVlue(entityName, pageCache);
            List<DynamicObject> rsmExpList = Lists.newArrayList(rsmExpArr);
            List<DynamicObject> rsmExpSortList = sortExpAndSetRsmInfo(rsmExpList, entityName, rsmBo);
            // If sorting gives back an empty list, the unsorted cached rows are attached instead.
            // For an entity with no cached rows the list is empty, and setExpInfo then does
            // nothing.
            RsmService.setExpInfo(rsmBo, rsmExpSortList.isEmpty() ? rsmExpList : rsmExpSortList, entityName);
        }
    }

    /**
     * Variant without a cache. It re-sorts the rows already on the business object and writes them
     * back; an empty sorted result writes nothing, so the existing entry stays.
     */
    public static void handlerRsmExpInfo(AppResumeBo rsmBo) {
        for (String entityName : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
            List<DynamicObject> rsmExpList = rsmBo.getEntryListIR(entityName);
            List<DynamicObject> rsmExpSortList = sortExpAndSetRsmInfo(rsmExpList, entityName, rsmBo);
            RsmService.setExpInfo(rsmBo, rsmExpSortList, entityName);
        }
    }

    private static List<DynamicObject> sortExpAndSetRsmInfo(List<DynamicObject> rsmExpList, String entityName,
        AppResumeBo rsmBo) {
        // The first element of the sorted list is taken as the highest education or the most
        // recent work. Only tsirm_srrsmeduexp and tsirm_srrsmworkexp update the resume header;
        // other entities are only sorted.
        List<DynamicObject> rsmExpSortList = RsmCommonHelper.getAllExpSortList(0L, rsmExpList, entityName);
        if (rsmExpSortList != null && !rsmExpSortList.isEmpty()) {
            if ("tsirm_srrsmeduexp".equals(entityName)) {
                ResumeExpSortHelper.setHighestEduInfo(rsmExpSortList.get(0), rsmBo.getRsm());
            } else if ("tsirm_srrsmworkexp".equals(entityName)) {
                ResumeExpSortHelper.setRecentWorkInfo(rsmExpSortList.get(0), rsmBo.getRsm());
            }
        }
        return rsmExpSortList;
    }

    /**
     * 从缓存中获取简历的工作和学习异动
     *
     * @param entityName
     * @param pageCache
     * @return
     */
    private static DynamicObject[] getExpVeriableVlue(String entityName, IPageCache pageCache) {
        // The cached string is deserialized against the dynamic type of an empty object of the
        // same entity. The rows are then copied through copyDynamicObject with false. A missing or
        // empty value yields an empty array.
        String rsmExpStr = pageCache.get(entityName);
        if (HRStringUtils.isNotEmpty(rsmExpStr)) {
            DynamicObject[] rsmExpArr = Arrays
                .stream(DynamicObjectSerializeUtil.deserialize(rsmExpStr,
                    ServiceHelperCache.getHrBaseServiceHelper(entityName).generateEmptyDynamicObject()
                        .getDynamicObjectType()))
                .toArray(DynamicObject[]::new);
            return ResumeUtilsHelper.copyDynamicObject(rsmExpArr, false);
        }
        return new DynamicObject[] {};
    }

    /**
     * 设置要添加的工作或学习异动的相关信息
     *
     * @param expList
     * @param entityName
     */
    public static void setExpInfo(AppResumeBo resumeBo, List<DynamicObject> expList, String entityName) {
        // A null or empty list is ignored, so the resume keeps whatever entry it already had.
        if (expList != null && !expList.isEmpty()) {
            DynamicObjectCollection expColl = new DynamicObjectCollection();
            long rsmId = resumeBo.getRsm().getLong("id");
            for (DynamicObject exp : expList) {
                // Rows are changed in place: each one is tied to the resume's id and gets a newly
                // generated id, so no cached or copied row keeps its old id.
                exp.set("rsm", rsmId);
                // 生成分录ID
                exp.set("id", ID.genLongId());
                expColl.add(exp);
            }
            resumeBo.setEntry(entityName, expColl);
        }
    }

    /**
     * 清空所有分录和字段
     *
     * @param model 模型
     */
    public static void cleanEntryData(IDataModel model) {
        // Walks every property of the model's entity type. The resume list entry is emptied, and
        // every other property is set to null.
        DataEntityPropertyCollection depc = model.getDataEntityType().getProperties();
        for (IDataEntityProperty idep : depc) {
            String propName = idep.getName();
            if (propName.equals("resumelistlentryentity")) {
                // 删除所有分录
                int entrySize = model.getEntryEntity("resumelistlentryentity").size();
                int[] rows = new int[entrySize];
                for (int i = 0; i < entrySize; i++) {
                    rows[i] = i;
                }
                model.deleteEntryRows("resumelistlentryentity", rows);
            } else {
                model.setValue(propName, null);
            }
        }
    }


    /**
     * 预览简历退出操作
     *
     * @param view
     * @param map
     */
    public static void previewResumeExit(IFormView view, JSONObject map) {
        // Acts only for btnsign "btn_exit". A missing or non-numeric rowIndex makes
        // Integer.parseInt throw NumberFormatException.
        String btnSign = map.getString("btnsign");
        if (HRStringUtils.equals(btnSign, "btn_exit")) {
            String pageCacheId = map.getString("pagecacheid");
            int rowIndex = Integer.parseInt(map.getString("rowIndex"));
            // 将pageId对应的简历对象赋给行记录
            String resume = view.getPageCache().get(pageCacheId);
            // The cached value is a Base64-serialized AppResumeBo. Without it the row is left as
            // it was.
            if (HRStringUtils.isNotEmpty(resume)) {
                IDataModel model = view.getModel();
                AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
                DynamicObject resumeDt = resumeBo.getRsm();
                // The row keeps the cache id so the edited resume can be found again, plus name,
                // phone and email copied from the resume header.
                model.setValue("pagecacheid", pageCacheId, rowIndex);
                model.setValue("fullname", resumeDt.getString("fullname"), rowIndex);
                model.setValue("phone", resumeDt.getString("phone"), rowIndex);
                model.setValue("email", resumeDt.getString("email"), rowIndex);
            }
        }
    }

    /**
     * Acts only for btnsign "btn_delete". It removes, in order, the list row, the cached
     * AppResumeBo under pagecacheid, and the uploaded file at the "resumestoadd" path in
     * attachment storage.
     */
    public static void previewResumeDelete(IFormView view, JSONObject map) {
        String btnSign = map.getString("btnsign");
        if (HRStringUtils.equals(btnSign, "btn_delete")) {
            IDataModel model = view.getModel();
            String pageCacheId = map.getString("pagecacheid");
            // 行号
            int rowIndex = Integer.parseInt(map.getString("rowIndex"));
            // 列表中删除此行
            model.deleteEntryRow("resumelistlentryentity", rowIndex);
            // 缓存中删除此行对应的resumeBo
            view.getPageCache().remove(pageCacheId);
            // 删除附件服务器上的这个文件
            String resumePath = map.getString("resumestoadd");
            FileService fs = FileServiceFactory.getAttachmentFileService();
            fs.delete(resumePath);
        }
    }


}
