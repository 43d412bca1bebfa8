/*
 * Builds the header of a standard resume detail page for the resume whose ID is in the custom
 * parameter "id". getHideItemList decides which panels stay from similar resumes, the attention
 * flag, blacklist status and whether the page shows a simple resume. initData fills the header,
 * then overwrites channel and apply time from the latest delivery record. click opens the photo
 * editor, the duplicate-resume page or the blacklist detail, each given the same resume ID, and
 * savePhoto writes a new photo URL back through the customsave operation.
 */
package kd.tsc.tsirm.business.domain.stdrsm.detail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tsirm.common.enums.stdrsm.ResumeAttentionEnum;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 标准简历头
 */
public class StdRsmHeadService extends AbstractHeaderService implements Serializable {

    private static final long serialVersionUID = 1485513698899138090L;

    /**
     * 获取隐藏项
     */
    @Override
    public List<String> getHideItemList(IFormView view) {
        // The photo starts disabled here; the blacklist or simple-resume branch below disables it
        // again after hiding its tips.
        view.setEnable(false, new String[]{"photo"});
        // 照片初始化
        setPhotoHide(view, false);
        // 获得不常用的隐藏
        List<String> hideItemList = Lists.newArrayList(new String[]{"flexpanelap14", "flexpanelap71", "flexpanelap711", "flexpanelap12",
                "flexpanelap13", "labelap3", "applyposition", "flexpanelap9", "flexpanelap7111"});
        // 是否有相似简历
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");
        // The ID is parsed from its text form, so a Long or a String parameter both work; a
        // missing parameter gives a null ID that is passed to every lookup below.
        Long stdRsmId = stdRsmIdObj == null ? null : Long.parseLong(stdRsmIdObj.toString());
        List<Long> similars = SimilarServiceHelper.querySimilarList(stdRsmId);
        // Any non-null isSimpleStdRsm value marks the page as a simple resume, whatever its
        // content.
        String isSimpleStdRsm = Optional.ofNullable(view.getFormShowParameter().getCustomParam("isSimpleStdRsm")).map(Object::toString).orElse(null);
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        view.setVisible(true, new String[]{"flexpanelap7"});
        // The similar-resume panel is hidden when the list is null or empty, or for a simple
        // resume; otherwise the base class gets the ID through setStdRsmInfo.
        if (similars == null || similars.size() == 0 || isSimpleStdRsm != null) {
            // 如果相似简历为0 或是简易简历则 隐藏相似简历
            hideItemList.add("flexpanelap7");
        } else {
            super.setStdRsmInfo(view, stdRsmId);
        }
        // 重点关注 如果是已关注 则显示没有的话隐藏
        String resumeType = ResumeAttentionEnum.getNumberByName("tsirm_candidate_detail");
        boolean isAttention = ResumeAttentionHelper.isAttention(stdRsmId, resumeType);
        // 通过flexpanelap73 来控制是否重点关注
        Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(1);
        // The flag is true only when the resume is marked for attention and the page is not a
        // simple resume. For example, attention true with isSimpleStdRsm "1" gives false.
        ctrl.put("vi", isAttention && isSimpleStdRsm == null);
        view.updateControlMetadata("flexpanelap73", ctrl);
        // 查询简历是否拉黑了
        if (isSimpleStdRsm == null || !StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus)) {
            hideItemList.add("flexpanelap71");
        }
        // 黑名单的没有设置，求职意向
        if (StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus) || isSimpleStdRsm != null) {
            Image photo = (Image) view.getControl("photo");
            // 隐藏更新头像
            photo.hideTips();
            view.setEnable(false, new String[]{"photo"});
            // 隐藏专题标签 flexpanelap10
            hideItemList.add("flexpanelap10");
            hideItemList.add("labelap6");//求职意向
        }
        return hideItemList;
    }

    /**
     * 获得需要监听点击事件的控件key
     */
    @Override
    public List<String> getClickListeners() {
        // click acts only on vectorap5, labelap, vectorap, vectorap1 and labelap1; a click with
        // any other key here does nothing in click.
        ArrayList<String> clickItemList = Lists.newArrayList(new String[]{"flexpanelap7", "labelap", "vectorap", "flexpanelap10",
                "vectorap5","flexpanelap71","labelap1","vectorap1"});
        return clickItemList;
    }

    @Override
    public List<String> getItemClickListeners() {
        return null;
    }

    @Override
    public void initData(IFormView view) {
        // 填充顶部数据
        Long objId = (Long) view.getFormShowParameter().getCustomParam("id");
        CandidateDetailPageHelper.setHeaderInfo(view, objId);

        // 将申请渠道和申请时间换成最新的投递记录里的
        DynamicObject deliveryRecord = StdRsmBusiAppHelper.queryLatestDeliveryByStdRsmId(objId);
        // Without a delivery record, the channel and time set by setHeaderInfo are kept.
        if(ObjectUtils.isNotEmpty(deliveryRecord)){
            Date applyTime = deliveryRecord.getDate("applytime");
            DynamicObject recruChnlnm = deliveryRecord.getDynamicObject("recruchnlnm");
            // 格式化时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // 设置时区为UTC+8:00
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // A delivery with no channel reference sets the channel to an empty string instead of
            // keeping the earlier value.
            view.getModel().getDataEntity().set("dlychannel",recruChnlnm != null?recruChnlnm.getString("name"):"");
            view.getModel().getDataEntity().set("applytime",sdf.format(applyTime)+" UTC+08:00");
        }
    }

    @Override
    public void click(IFormView view, String key) {

        if (StringUtils.equals("vectorap5", key)) {
            // 点击编辑头像弹出头像编辑页面
            this.openHeadInfoEditPage(view);
        }
        else if (StringUtils.equals("labelap", key) || StringUtils.equals("vectorap", key))    // 查看分身简历
        {
            this.openSuspectedPage(view);
        } else if (StringUtils.equals("vectorap1", key) || StringUtils.equals("labelap1", key)) { // 打开黑名单详情页面
            openBlacklistInfoPage(view);
        }
    }


    /***
     * 更新标准化简历头像
     *
     * @param objId id
     * @param url   url
     */
    @Override
    public void savePhoto(Object objId, String url) {
        // objId must be a Long. The loaded record gets the new URL and is persisted by one
        // customsave operation on tsirm_stdrsm.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy((Long) objId);
        stdRsmDy.set("photo", url);
        OperationServiceHelper.executeOperate("customsave", "tsirm_stdrsm",
                new DynamicObject[]{stdRsmDy}, OperateOption.create());
    }

    /***
     *  打开编辑头像 页面
     * @param view
     */
    private void openHeadInfoEditPage(IFormView view) {
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_headedit");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 标准简历ID
        showParameter.setCustomParam("stdRsmId", stdRsmIdObj);
        view.showForm(showParameter);
    }

    /***
     * 查看疑似分身 页面
     * @param view
     */
    private void openSuspectedPage(IFormView view) {
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");
        // 查看疑似分身
        FormShowParameter formShowParameter = new FormShowParameter();
        // The page ID is the current page ID plus the form ID, so each detail page has one fixed
        // ID for its duplicate-resume tab.
        formShowParameter.setPageId(view.getPageId() + "tsirm_suspected");
        formShowParameter.setFormId("tsirm_suspected");
        //新标签页打开
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("id", stdRsmIdObj);
        view.showForm(formShowParameter);
    }

    /**
     * 打开黑名单详情页面
     */
    private void openBlacklistInfoPage(IFormView view) {
        Object stdRsmIdObj = view.getFormShowParameter().getCustomParam("id");
        Long stdRsmId = stdRsmIdObj == null ? null : Long.parseLong(stdRsmIdObj.toString());
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_blacklistdetail");
        fsp.setCaption(ResManager.loadKDString("黑名单详情", "HeadInfoPlugin_2", "tsc-tsirm-formplugin", new Object[0]));
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        // The blacklist form reads the ID under the key stdrsm.id, parsed to a Long or null as in
        // getHideItemList.
        fsp.setCustomParam("stdrsm.id", stdRsmId);
        view.showForm(fsp);
    }
}
