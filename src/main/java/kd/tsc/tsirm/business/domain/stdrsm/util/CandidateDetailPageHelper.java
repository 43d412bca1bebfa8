/*
 * Fills a candidate detail form's header from a standardized resume record and its linked CV. It
 * also loads recipients into an entry grid and removes one recipient from a list kept in the page
 * cache. setHeaderInfo copies the resume entity into the model's data entity, then fills company
 * and recent position through getCompany and getRecentPosition, keyed by the resume's sourcevid.
 * refreshStdRsmCache expects two things to exist already: a "recipients" JSON array in the page
 * cache, and a serialized ISendMessage under "isendmessage" in the parent view's cache.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.ISendMessage;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

public class CandidateDetailPageHelper {

    /**
     * Column keys for the recipient grid, in the same order as the values each row supplies in
     * setRecipientInfo: photo URL, id, name.
     */
    private static final String[] fields= {"picturefield", "id", "name"};

    public static void setHeaderInfo(IFormView formView, Long stdRsmId) {
        Image photo = (Image) formView.getControl("photo");

        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        DynamicObject cvDy = StdRsmServiceHelper.getCVDy(stdRsmId);

        IDataModel dataModel = formView.getModel();
        DynamicObject dataEntity = dataModel.getDataEntity();
        HRDynamicObjectUtils.copy(stdRsmDy, dataEntity);

        // workingyears is read as a string and parsed, so a null or non-numeric value throws
        // NumberFormatException before any later field is set.
        dataEntity.set("workexp",
                ResumeAnalysisHelper.getWorkYearShow(Integer.parseInt(stdRsmDy.getString("workingyears"))));

        DynamicObject education = stdRsmDy.getDynamicObject("highesteducation");
        dataEntity.set("highestedu", education == null ? "" : education.getString("name"));

        // The default picture is set first, so it stays when there is no CV or the CV has no
        // photo; it is replaced only when a photo path is present.
        photo.setUrl("/images/pc/emotion/default_person_82_82.png");

        Optional.ofNullable(cvDy).ifPresent(cv-> {
            dataEntity.set("employeenum", cvDy.getString("employeenum"));

            String photoUrl = cv.getString("photo");
            Optional.ofNullable(photoUrl).ifPresent(url-> photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl)));
        });

        // Both lookups below are keyed by this sourcevid value, not by the stdRsmId argument.
        long sourceVid = stdRsmDy.getLong("sourcevid");
        dataEntity.set("company", getCompany(sourceVid));
        dataEntity.set("recentposition", getRecentPosition(sourceVid));
    }

    /**
     * Loads one relation row whose stdrsm matches the argument and whose postype is 1010, and
     * returns its company name; returns "" when there is no such row or it has no company.
     */
    public static String getCompany(Long stdRsmId) {
        HRBaseServiceHelper stdposorgrelHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdposorgrel");
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId);
        filter.and(new QFilter("postype", "=", 1010L));
        DynamicObject stdposorgrel = stdposorgrelHelper.loadDynamicObject(filter);

        if (stdposorgrel != null) {
            DynamicObject company = stdposorgrel.getDynamicObject("company");
            return company == null ? "" : company.getString("name");
        }

        return "";
    }

    /**
     * Uses the same filter as getCompany plus isprimary = true, and returns the matching row's
     * position name, or "" if no row or position.
     */
    public static String getRecentPosition(Long stdRsmId) {
        HRBaseServiceHelper stdposorgrelHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdposorgrel");
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId);
        filter.and(new QFilter("postype", "=", 1010L));
        filter.and(new QFilter("isprimary", "=", true));
        DynamicObject stdposorgrel = stdposorgrelHelper.loadDynamicObject(filter);

        if (stdposorgrel != null) {
            DynamicObject position = stdposorgrel.getDynamicObject("position");
            return position == null ? "" : position.getString("name");
        }

        return "";
    }

    public static void setRecipientInfo(List<Recipient> recipientList, AbstractFormDataModel model) {
        TableValueSetter tableValueSetter = new TableValueSetter();
        // Columns must be registered before rows, because each row array is matched to the fields
        // by position.
        Arrays.stream(fields).forEach(tableValueSetter::addField);

        recipientList.forEach(recipient -> tableValueSetter.addRow(new Object[]{
                HRImageUrlUtil.getImageFullUrl(recipient.getPhoto()),
                recipient.getId(),
                recipient.getName()
        }));

        // All rows go into entryentity in a single batch call, not one call per recipient.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }

    public static int refreshStdRsmCache(IFormView view, int deleteRowIndex) {
        // Flags "candidate" as changed in the page cache before the recipient list is rewritten.
        ViewUtils.setDataChangedFieldInPageCache(view.getPageCache(), "candidate");

        //从页面缓存获取所有收件人信息
        String recipientJson = view.getPageCache().get("recipients");
        // Removing by position throws if deleteRowIndex is outside the array. For example, with 3
        // cached recipients and index 1, the second entry goes, and both the cache and the return
        // value show size 2.
        JSONArray jsonArray = JSON.parseArray(recipientJson);

        //删除对应位置收件人
        jsonArray.remove(deleteRowIndex);
        //更新页面缓存
        view.getPageCache().put("recipients", jsonArray.toJSONString());
        view.getPageCache().put("recipientsSize", String.valueOf(jsonArray.size()));

        //更新ISendMessage
        ISendMessage sendMessage = (ISendMessage) SerializationUtils.deSerializeFromBase64(
                view.getParentView().getPageCache().get("isendmessage"));
        // The send-message object is rebuilt from the parent view's cache and refreshed from this
        // view only after the recipients cache has been rewritten.
        sendMessage.updateVariable(view);

        return jsonArray.size();
    }

    /**
     * Throws even when reached through reflection, so the class is never instantiated.
     */
    private CandidateDetailPageHelper() {
        throw new IllegalStateException("Utility class");
    }
}
