/*
 * Default methods that fill the title area of an advertisement detail form from an advert record.
 * init chooses the source record and then calls the show methods in a fixed order. Each show
 * method writes model fields or toggles control visibility using the key constants declared here.
 * Implementing forms inherit all of this behaviour without overriding anything.
 */
package kd.tsc.tsirm.business.domain.intreco.service.title;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoBusinessHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;

public interface AdvDetailTitleBillInterface {
    /**
     * Interface fields are implicitly public static final and shared by every implementer.
     */
    Log LOGGER = LogFactory.getLog(AdvDetailTitleBillInterface.class);
    String MODULE = AdvDetailTitleBillInterface.class.getName();
    String RECRUITNUM_VALUE = "recruitnum_value";
    String WORKADDR_CITY = "workaddr_city";
    String TITLE_REWARD = "title_reward";
    String TITLE_REWARD_POINT = "title_rewardpoint";
    String PUBLISH_TIME = "publishtime";
    String HOLDOFFTYP_VALUE = "holdofftyp_value";
    String HOLDOFFTYP_TITLE = "holdofftyp_title";
    String REQORG_VALUE = "reqorg_value";
    String NAME_VALUE = "name_value";
    String REWARD_FLEX = "reawrdflex";
    String POSCATEGORY_VALUE = "poscategory_value";

    /**
     * 页面加载
     *
     * @param formView
     */
    default void init(IFormView formView) {
        IDataModel dataModel = formView.getModel();
        DynamicObject dyo = dataModel.getDataEntity(true);
        // On the advert detail entity the form's own data entity is already the advert; on any
        // other entity the advert is loaded by the "advertId" custom parameter.
        String entityName = dyo.getDataEntityType().getName();
        //非广告详情页面时按参数中的广告id查询广告信息
        if (!HRStringUtils.equals("tsirp_intrecoadvdetail", entityName)) {
            // If the lookup throws, the error is logged and dyo stays the form's own entity, which
            // the show methods then read.
            try {
                FormShowParameter param = formView.getFormShowParameter();
                Long advertId = (Long) param.getCustomParam("advertId");
                dyo = IntrecoBusinessHelper.queryById(advertId);
            } catch (Exception ignored) {
                LOGGER.error("推荐候选人获取广告信息失败", ignored);
            }
        }

        showRecruitNum(dataModel, dyo);
        showWorkAddr(dataModel, dyo);
        showReward(formView, dyo);
        showTopAndUrgent(formView, dyo);
        showOtherField(formView,dyo);
    }

    default void showOtherField(IFormView formView,DynamicObject dyo){
        IDataModel dataModel = formView.getModel();
        // reqorg is written as its current-locale text, while fullname is written as the whole
        // multilingual value.
        OrmLocaleValue reqOrg = (OrmLocaleValue) dyo.get("reqorg");
        Date date = dyo.getDate("refreshtime");//从更新时间获取
        DynamicObject holdOfftyp = dyo.getDynamicObject("holdofftyp");
        OrmLocaleValue name = (OrmLocaleValue) dyo.get("fullname");
        dataModel.setValue(REQORG_VALUE, reqOrg.getLocaleValue());
        dataModel.setValue(PUBLISH_TIME, date);
        // Without a hold-off type, its title control is hidden and its value is not set.
        if(HRObjectUtils.isEmpty(holdOfftyp)){
            formView.setVisible(false,HOLDOFFTYP_TITLE);
        }else {
            dataModel.setValue(HOLDOFFTYP_VALUE, holdOfftyp.getLocaleString("name"));
        }
        dataModel.setValue(NAME_VALUE, name);
        DynamicObject posCategory = dyo.getDynamicObject("poscategory");
        if(!HRObjectUtils.isEmpty(posCategory)){
            OrmLocaleValue posCategoryName = (OrmLocaleValue) posCategory.get("name");
            // The category name uses its default-language item, not the current locale.
            dataModel.setValue(POSCATEGORY_VALUE, posCategoryName.getDefaultItem());
        }
    }

    /**
     * 显示招聘人数
     * @param dataModel
     * @param dyo
     */
    default void showRecruitNum(IDataModel dataModel, DynamicObject dyo) {
        // When isrecnumlimit is set, the value comes from IntrecoPageHelper.getSomeNum instead of
        // the stored recruitnum count.
        if (dyo.getBoolean("isrecnumlimit")) {
            dataModel.setValue(RECRUITNUM_VALUE, IntrecoPageHelper.getSomeNum());
        } else {
            dataModel.setValue(RECRUITNUM_VALUE, dyo.getInt("recruitnum"));
        }
    }

    /**
     * 显示新。老广告工作城市
     * @param dataModel
     * @param dyo
     */
    default void showWorkAddr(IDataModel dataModel, DynamicObject dyo) {
        //工作地
        String distinctWorkName = IntrecoBusinessHelper.getDistinctWorkName("city", dyo);
        String msg=ResManager.loadKDString("暂无工作城市信息", MODULE + "_1", "tsc-tsirm-business");
        // A null or empty city list falls back to the localized "no work city" message.
        distinctWorkName = HRStringUtils.isNotEmpty(distinctWorkName) ? distinctWorkName :
                 msg;
        dataModel.setValue(WORKADDR_CITY, distinctWorkName);
    }

    /**
     * 展示为空的时候隐藏
     * @param formView
     * @param dyo
     */
    default void showReward(IFormView formView, DynamicObject dyo) {
        //奖励
        boolean isReward = dyo.getBoolean("isreward");
        // The reward container follows the isreward flag; when it is false the method returns
        // early and leaves the reward labels untouched.
        formView.setVisible(isReward, REWARD_FLEX);
        if (!isReward) {
            return;
        }

        long reward = dyo.getLong("reward");
        // Only a positive reward fills the label. The template is formatted with the reward as its
        // one argument under Locale.ROOT, so digits are not localized; zero or less hides the
        // label.
        if (reward > 0) {
            String formatVal = IntrecoPageHelper.getRewardTpl(dyo);
            Label rewardLabel = formView.getControl(TITLE_REWARD);
            rewardLabel.setText(String.format(Locale.ROOT, formatVal, reward));
        } else {
            formView.setVisible(false, TITLE_REWARD);
        }

        long rewardPoint = dyo.getLong("rewardpoint");
        // Point text comes whole from the helper template, with no formatting here; zero or less
        // hides the label.
        if (rewardPoint > 0) {
            String rewardPointText = IntrecoPageHelper.getRewardPointTpl(dyo);
            Label rewardPointLabel = formView.getControl(TITLE_REWARD_POINT);
            rewardPointLabel.setText(rewardPointText);
        } else {
            formView.setVisible(false, TITLE_REWARD_POINT);
        }

    }

    /**
     * 置顶紧急隐藏
     * @param view
     * @param dyo
     */
    default void showTopAndUrgent(IFormView view, DynamicObject dyo) {
        //是否紧急  是否置顶
        view.setVisible(dyo.getBoolean("istop"), "title_istop");
        view.setVisible(dyo.getBoolean("isurgent"), "title_isurgent");
    }
}
