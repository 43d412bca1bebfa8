/*
 * Builds the header for an unallocated resume, reading the tsirm_srrsm record named by the "id"
 * parameter. initData fills the model field by field, adds delivery info, job intention and an
 * integrity percentage, then passes the linked standard resume ID to the base class. click takes
 * the standard resume ID from the parent view's data and opens either the standard resume detail
 * tab or the blacklist detail.
 */
package kd.tsc.tsirm.business.domain.stdrsm.detail;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.ResumeIntegrityService;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.factory.IntegrityFactory;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <h1>未分配简历头部</h1>
 *
 */
public class UnAllocateRsmHeaderService extends AbstractHeaderService {

    private static final long serialVersionUID = 532900306366543018L;

    @Override
    public List<String> getHideItemList(IFormView view) {
        //主页中的隐藏
        setPhotoHide(view, true);
        return Lists.newArrayList(new String[]{"flexpanelap14", "flexpanelap73","flexpanelap7","flexpanelap711", "flexpanelap10","flexpanelap12",
                "flexpanelap13", "applyposition","labelap3","flexpanelap7111"});
    }

    @Override
    public List<String> getClickListeners() {
        // click handles each of these keys: vectorap6 opens the standard resume detail, and
        // vectorap1 or labelap1 opens the blacklist detail.
        return Lists.newArrayList("vectorap6", "vectorap1", "labelap1");
    }

    @Override
    public List<String> getItemClickListeners() {
        return null;
    }

    @Override
    public void initData(IFormView view) {
        // 解析参数
        Map<String, Object> requestData = view.getFormShowParameter().getCustomParams();
        // 获取简历ID
        Object rsmId = requestData.get("id");
        // With no id parameter the header stays empty; with an id the record is queried and used
        // without a null check.
        if (Objects.nonNull(rsmId)) {
            HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_srrsm");
            DynamicObject rsm = helper.queryOne(rsmId);

            // 获得模型
            IDataModel model = view.getModel();
            // 头像
            this.setPhoto(view, rsm.getString("photo"));
            // 姓名
            model.setValue("fullname", rsm.get("fullname"));
            // 编号
            model.setValue("number", rsm.get("number"));
            // 性别
            DynamicObject genderOb = rsm.getDynamicObject("gender");
            // A missing gender reference is written as an empty string instead of null.
            model.setValue("gender",  genderOb == null ? "" : genderOb );
            // 工作年限
            int workYears = rsm.getInt("workingyears");
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workYears);
            model.setValue("workexp", workYearShow);
            // 最高学历
            model.setValue("highestedu", rsm.get("highesteducation.name"));
            // 最新工作
            model.setValue("recentposition", rsm.get("recentposition"));
            model.setValue("phone", rsm.get("phone"));
            // 邮箱
            model.setValue("email", rsm.get("email"));
            // 投递渠道和投递时间
            this.setDeliveryInfo(model, requestData.get("id"));
            // 求职意向
            Label control = view.getControl("applyposition");
            Object obj = requestData.get("applyposition");
            if (null != obj) {
                model.setValue("applyposition", obj.toString());
            }
            // Integrity comes from the tsirm_rsm integrity service for the record's id and is
            // shown with a percent sign, so 85 becomes "85%".
            ResumeIntegrityService service = IntegrityFactory.getResumeIntegrityService("tsirm_rsm");
            int integrity = service.calculateResumeIntegrity(rsm.getLong("id"));
            view.getModel().setValue("integrity",integrity + "%");

            Object stdRsmId = requestData.get("stdrsm");
            // The stdrsm parameter is cast to Long, so it must be a Long or null.
            this.setStdRsmInfo(view,(Long) stdRsmId);
        }
    }

    @Override
    public void click(IFormView view, String key) {
        // The standard resume ID comes from the parent view's data entity, not from this view's
        // parameters, so click needs a parent view whose model holds stdrsm.
        IDataModel model =  view.getParentView().getModel();
        DynamicObject entity = model.getDataEntity();
        long stdRsmId = entity.getLong("stdrsm");

        if (StringUtils.equals("vectorap6", key)) {
            // 跳转标准简历详情页面
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("tsirm_candidate_detail");
            // The ID is passed under the key "id", the same key StdRsmHeadService reads when that
            // detail page builds its header.
            parameter.setCustomParam("id", stdRsmId);
            parameter.setCustomParam("type","3");//特殊标记，简历解析
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            view.showForm(parameter);
        } else if (StringUtils.equals("vectorap1", key) || StringUtils.equals("labelap1",key)) { // 打开黑名单详情页面
            openBlacklistInfoPage(view,stdRsmId);
        }
    }

    @Override
    public void savePhoto(Object objId, String url) {

    }
}
