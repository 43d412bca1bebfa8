/*
 * Static helpers for recruitment advert forms and scheduled advert jobs. They check whether an
 * advert's channel and linked position still allow work on it, switch advert pages between detail
 * and edit layouts, and open a preview. They also build the query filters for the daily publish
 * and disable jobs and send each modifier a message counting how many adverts reached the expected
 * status. Position and advert status are read again through the data helpers by id, not taken from
 * the passed object. The class keeps no per-call state and cannot be instantiated.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsrbd.business.domain.recruscene.service.RecruSceneService;
import kd.tsc.tsrbs.business.domain.commrec.service.CommrecBaseHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

public final class AdvertBusinessHelper {

    /**
     * Prefix for resource keys, so a key reads as the full class name followed by a suffix such as
     * "_2".
     */
    private static final String MODULE = AdvertBusinessHelper.class.getName();
    private static AdvertBizService advertBizService = AdvertBizService.getInstance();

    /**
     * Base64 style payload handed to asyncUpdateCustomStyle for the range fields shown in view
     * mode; edit mode passes an empty string to the same call instead.
     */
    protected static final String CUSTOM_STYLE = "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gd2lkdGg6IDEwNnB4ICFpbXBvcnRhbnQ7XG59In0=";

    /**
     * Private so the helper is only used through its static methods.
     */
    private AdvertBusinessHelper(){

    }

    /**
     * Re-queries the position by id, so the stored status decides, not the caller's copy. A
     * missing position gives false, and only statuses A and C give true.
     */
    public static boolean checkPositionOpen(DynamicObject position) {
        DynamicObject newPosition = PositionDataHelper.queryOneByPositionId(position.getLong("id"));
        if (HRObjectUtils.isEmpty(newPosition)) {
            return false;
        }
        String positionStatus = newPosition.getString("positionstatus");
        if (HRStringUtils.equals(positionStatus, "A") ||
                HRStringUtils.equals(positionStatus, "C")) {
            return true;
        }
        return false;
    }

    /**
     * Returns (allowed, message). The channel check runs only when the object has a channel
     * property, and a disabled channel returns false. Status C returns true with a warning about a
     * paused position, and D returns false. Any other status returns true with an empty message,
     * which tipPositionStop reads as nothing to show.
     */
    public static Pair<Boolean, String> checkPositionAudit(DynamicObject advOrBill) {
        if (advOrBill.containsProperty("channel")) {
            long channelId = advOrBill.getLong("channel.id");
            boolean channelIdIsEnable = AdvertBizService.getInstance().getChannelIdIsEnable(channelId);
            if (!channelIdIsEnable) {
                return Pair.of(false, ResManager.loadKDString("渠道被禁用，不允许操作。", "AdvertTplExCommonHelper_1", "tsc-tsirm-business"));
            }
        }
        DynamicObject position = advOrBill.getDynamicObject("position");
        if(HRObjectUtils.isEmpty(position)) {
            // A missing position reference is an error, not a false result, so callers must be
            // ready for KDBizException.
            throw new KDBizException(ResManager.loadKDString("数据已不存在。", MODULE + "_2", "tsc-tsirm-formplugin"));
        }
        // Status comes from a fresh query by id, not from the position embedded in the advert or
        // bill.
        position = PositionDataHelper.queryOneByPositionId(position.getLong("id"));
        String positionStatus = position.getString("positionstatus");
        if(HRStringUtils.equals(positionStatus, "C")) {
            return Pair.of(true, ResManager.loadKDString("职位为暂停状态，请确定是否继续编辑广告。", MODULE + "_0", "tsc-tsirm-business"));
        }
        if(HRStringUtils.equals(positionStatus, "D")) {
            return Pair.of(false, ResManager.loadKDString("职位已关闭/已完成，不允许操作", MODULE + "_1", "tsc-tsirm-business"));
        }
        return Pair.of(true, "");
    }

    /**
     * Only VIEW and EDIT page statuses change the layout; any other status leaves the page
     * untouched. In view mode, the salary and work-experience ranges each show either the helper's
     * ready text or, when it is empty, the raw down/up fields styled with CUSTOM_STYLE. Education
     * and recruit-number texts are always written, even when empty.
     */
    public static void setAdvertPageData(IFormView formView, FieldValidHelper validHelper) {
        OperationStatus pageStatus = IntrecoPageHelper.getPageStatus(formView);
        IDataModel model = formView.getModel();
        if (pageStatus.getValue() == OperationStatus.VIEW.getValue()) {
            formView.setVisible(Boolean.FALSE,AdvertConstants.FLEX_RANGE_EDIT);
            formView.setVisible(Boolean.TRUE,AdvertConstants.FLEX_RANGE_DETAIL);
            String salaryShowText =validHelper.getSalaryShowText();
            if(HRStringUtils.isNotEmpty(salaryShowText)){
                model.setValue("salaryshow",salaryShowText);
            }else{
                formView.setVisible(Boolean.TRUE,new String[]{"salaryflex"});
                formView.setVisible(Boolean.FALSE,new String[]{"issalarynego","salaryshow"});
                IntrecoPageHelper.asyncUpdateCustomStyle(formView,CUSTOM_STYLE,"salarydown","salaryup");
            }

            String workexpShowText = validHelper.getWorkexpShowText();
            if(HRStringUtils.isNotEmpty(workexpShowText)){
                model.setValue("workexpshow",workexpShowText);
            }else{
                formView.setVisible(Boolean.TRUE,new String[]{"workexpflex"});
                formView.setVisible(Boolean.FALSE,new String[]{"isworkexplimit","workexpshow"});
                IntrecoPageHelper.asyncUpdateCustomStyle(formView,CUSTOM_STYLE,"workexpdown","workexpup");
            }

            String educationShowText = validHelper.getEducationShowText();
            model.setValue("educationshow",educationShowText);
            String recruitNumShowText = validHelper.getRecruitNumShowText();
            model.setValue("recruitnumshow",recruitNumShowText);
        }else if(pageStatus.getValue() == OperationStatus.EDIT.getValue()){
            // Edit mode restores the edit panel and both flag fields, then clears the custom style
            // on all four range fields with an empty style.
            formView.setVisible(Boolean.TRUE,AdvertConstants.FLEX_RANGE_EDIT);
            formView.setVisible(Boolean.TRUE,new String[]{"isworkexplimit","issalarynego"});
            formView.setVisible(Boolean.FALSE,AdvertConstants.FLEX_RANGE_DETAIL);
            IntrecoPageHelper.asyncUpdateCustomStyle(formView,"","workexpdown","workexpup",
                    "salarydown","salaryup");
        }
    }

    /**
     * The bill is saved first because its id is what the advert detail row is linked to. For
     * example, advert 100 yields a new bill whose id is returned, and advert 100's detail is
     * updated with that bill and code A.
     */
    public static Long newAdvBillByAdv(DynamicObject queryAdvert){
        DynamicObject newAdvertBill = AdvBillTplDataHelper.getInstance().saveAdvBillByAdvertEdit(queryAdvert);
        long advertId = queryAdvert.getLong("id");
        AdvertDetailExDataHelper.getInstance().updateByNewAdvBill(newAdvertBill,advertId,"A");
        return newAdvertBill.getLong("id");
    }

    /**
     * Preview is only allowed when advertstatus is S and advertisementrd is A; anything else
     * throws. For advert 100 the link passed is
     * "?formId=tsirp_intrecoadvdetail&pkId=100&from=from_preview", opened in a modal, view-only
     * form.
     */
    public static void previewAdvert(IFormView view, Long advertId) {
        DynamicObject advertDetail = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(advertId);
        if (HRStringUtils.equals(advertDetail.getString("advertstatus"), "S") &&
                HRStringUtils.equals(advertDetail.getString("advertisementrd"), "A")) {
            String advWeblink = String.format("?formId=%s&pkId=%s&from=%s", "tsirp_intrecoadvdetail", advertId,"from_preview");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_previewadv");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("advweblink", advWeblink);
            view.showForm(showParameter);
        }else {
            throw new KDBizException(ResManager.loadKDString("请确认广告发布状态及发布方式是否正确", MODULE + "_2", "tsc-tsirm-business"));
        }
    }

    /**
     * Acts only on changes to the isreward field. Turning it on both shows and enables the reward
     * fields; turning it off only hides them, leaving their enabled state as it was.
     */
    public static void isRewardSwitch(String name,ChangeData changeData,IFormView formView){
        if (StringUtils.equals(name,"isreward")){
            Boolean isShow = (Boolean) changeData.getNewValue();
            if (isShow){
                formView.setVisible(Boolean.TRUE,new String[]{"reward","rewardcurrency"});
                formView.setEnable(Boolean.TRUE,new String[]{"reward","rewardcurrency"});
            }else{
                formView.setVisible(Boolean.FALSE,new String[]{"reward","rewardcurrency"});
            }
        }
    }

    /**
     * 自定义默认的confirm
     */
    public static void showCustomConfirm(String detailMessage, AbstractFormPlugin formPlugin,
                                         IFormView formView){
        // The callback id "datachange" is what the plugin's confirm callback receives to recognise
        // this dialog.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("datachange", formPlugin);
        // Maps the Cancel result to a "return to edit" label and the Yes result to an "exit
        // directly" label, replacing the default button texts.
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString(
                "返回编辑", "BillView_0", "bos-form-mvc"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString(
                "直接退出", "BillView_1", "bos-form-mvc"));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString(
                "检测到您有更改内容，是否不保存直接退出？\r\n" +"若不保存，将丢失这些更改。",
                "BillView_2", "bos-form-mvc");
        // Turns a literal backslash-r backslash-n sequence, as a resource value may hold it, into
        // a real line break; blank text is left as is.
        msg=StringUtils.isNotBlank(msg)?msg.replaceAll("\\\\r\\\\n", "\r\n"):msg;
        formView.showConfirm(msg, detailMessage, options, ConfirmTypes.Save,confirmCallBacks, btnNameMaps);

    }

    /**
     * 从传入的场景中筛选出招聘类别包含1030的场景
     */
    public static List<Long> removeRecRuceneId(List<Long> recRuceneIds) {
        // The result follows the order of the queried scenes, not the input list, and ids the
        // query does not return are dropped. The break adds a scene at most once. Example: input
        // [5, 6], where scene 5 has categories {1030, 2} and scene 6 has {2}, gives [5].
        DynamicObject[] recRucenes= RecruSceneService.getSceneByIds(recRuceneIds);
        List<Long> rightIds= Lists.newArrayListWithExpectedSize(recRuceneIds.size());
        for (DynamicObject dynamicObject : recRucenes) {
            DynamicObjectCollection recruitmentCategories = dynamicObject.getDynamicObjectCollection("recruitmentcategory");
            //循环每一个招聘类别
            for (DynamicObject recruitmentCategory : recruitmentCategories) {
                long baseDataId = recruitmentCategory.getLong("fbasedataid_id");
                //有一个类别匹配即保留该场景
                if(baseDataId==1030L){
                    rightIds.add(dynamicObject.getLong("id"));
                    break;
                }
            }
        }
        return rightIds;
    }


    /**
     * Combines two conditions with AND: reccategory equal to 1030 and channel not equal to 1180.
     */
    public static QFilter getAdvListDefaultFilter(){
        QFilter defaultFilter = new QFilter("reccategory","=",1030L);

        return defaultFilter.and(new QFilter("channel","!=",1180L));
    }

    /**
     * Only startdate and enddate changes are propagated. Child channel pages are found through
     * page-cache keys with the prefix "cache_channel_page_id_", whose values are view page ids;
     * pages that are no longer open are skipped.
     */
    public static void changeChannelRangeDate(String name,IFormView publishView){
        if(HRStringUtils.equals("startdate",name) || HRStringUtils.equals("enddate",name)){
            //日期变更时，同步到缓存中自动发布/关闭且未设置该日期的渠道页面
            Map<String, String> allCache = publishView.getPageCache().getAll();
            for (Map.Entry<String, String> entry : allCache.entrySet()) {
                if (!entry.getKey().startsWith("cache_channel_page_id_"))
                    continue;
                IFormView channelView = publishView.getView(entry.getValue());
                if (null == channelView)
                    continue;
                IDataModel channelModel = channelView.getModel();
                long channelId = (Long) channelModel.getValue("channel_id");
                // Only auto publish/close channels are synced, and only when their own date is
                // empty, so a date already set on a channel is kept.
                if(ChannelFieldEnum.isAutoPubAndClose(channelId)) {
                    Date date = (Date) channelModel.getValue(name);
                    if(null != date){
                        continue;
                    }
                    channelModel.setValue(name ,publishView.getModel().getValue(name));
                    // Pushes the child page's model change to the client; without it the copied
                    // date would not be shown.
                    publishView.sendFormAction(channelView);
                }
            }
        }
    }


    /**
     * Shows a tip only when the result is allowed and has a message, which in checkPositionAudit
     * is the paused-position case. Disallowed results are not shown here, and a missing position
     * still throws.
     */
    public static void tipPositionStop(IFormView view, DynamicObject advert){
        Pair<Boolean, String> result = AdvertBusinessHelper.checkPositionAudit(advert);
        if (result.getLeft() && HRStringUtils.isNotEmpty(result.getRight())) {
            view.showTipNotification(result.getRight());
        }
    }
    /**
     * 查询广告状态为A/E、审批状态为Z/C且开始日期为今日的广告
     */
    public static DynamicObject[] queryPubAdvertForJob(Date now) {
        // The two startdate filters bound the start from above by the begin date of now and from
        // below by the end date of the day before, so together they select adverts starting on the
        // given day. Only statuses A/E and approval statuses Z/C are included.
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(4);
        filters.add(new QFilter("advertstatus","in",Lists.newArrayList("A",
                "E")));
        //广告开始时间在今日及之前
        filters.add(new QFilter("startdate","<=",CommonUtils.getBeginDate(now)));
        Date lastDate = HRDateTimeUtils.addDay(now,-1L);
        //广告开始时间在昨日之后
        filters.add(new QFilter("startdate",">",CommonUtils.getEndDate(lastDate)));
        filters.add(new QFilter("approvestatus","in",Lists.newArrayList("Z","C")));
        DynamicObject[] pubAdvList = AdvertDetailExDataHelper.getInstance().getAdvertListByFilter(filters.toArray(new QFilter[0]),null);
        return pubAdvList;
    }

    /**
     * A null or empty map sends nothing; otherwise each modifier key gets one message built from
     * its own advert list.
     */
    public static void sendSystemAdvertNotice(Map<Long, List<DynamicObject>> modifierMap ,boolean isEnable){
        if(MapUtils.isEmpty(modifierMap)) {
            return;
        }
        modifierMap.forEach((modifier,advertList) -> doMessagePublish(modifier,advertList,isEnable));
    }

    /**
     * Enabling counts status S as success and E as failure; disabling counts D as success and S as
     * failure. Other statuses count as neither, so the totals can be less than size. Example:
     * enabling with statuses S, S, E gives size 3, success 2, error 1, which selects the mixed
     * message.
     */
    private static void doMessagePublish(Long userId,List<DynamicObject> advertList,boolean isEnable){
        if(CollectionUtils.isEmpty(advertList)) {
            return;
        }
        String title;
        if(isEnable) {
            title = ResManager.loadKDString("自动发布广告执行结果",MODULE + "_0", "tsc-tsirm-business");
        }else {
            title = ResManager.loadKDString("自动停用广告执行结果",MODULE + "_1", "tsc-tsirm-business");
        }
        int size = advertList.size();
        int errorNum =0;int successNum = 0;
        if(isEnable) {
            for(DynamicObject adv : advertList) {
                if(HRStringUtils.equals(adv.getString("advertstatus"),"S")) {
                    successNum++;
                }else if(HRStringUtils.equals(adv.getString("advertstatus"),"E")) {
                    errorNum++;
                }
            }
        }else {
            for(DynamicObject adv : advertList) {
                if(HRStringUtils.equals(adv.getString("advertstatus"),"D")) {
                    successNum++;
                }else if(HRStringUtils.equals(adv.getString("advertstatus"),"S")) {
                    errorNum++;
                }
            }
        }
        String opName = ResManager.loadKDString("发布",MODULE + "_7", "tsc-tsirm-business");
        if(!isEnable) {
            opName =  ResManager.loadKDString("停用",MODULE + "_8", "tsc-tsirm-business");
        }
        String content ;
        // All-success is tested before all-error. A list where no advert matches either status
        // (success 0, error 0, size 2) falls through to the mixed text reporting 0 and 0.
        if(size == successNum) {
            content = String.format(ResManager.loadKDString("今日共%s%d条广告，其中%d条%s成功！",MODULE + "_4", "tsc-tsirm-business"), opName,size, successNum, opName);
        }else if(size == errorNum) {
            content = String.format(ResManager.loadKDString("今日共%s%d条广告，其中%d条%s失败！",MODULE + "_5", "tsc-tsirm-business"), opName,size, errorNum, opName);
        }else {
            content = String.format(ResManager.loadKDString("今日共%s%d条广告，其中%d条%s成功，%d条%s失败！",MODULE + "_6", "tsc-tsirm-business"),opName, size, successNum, opName, errorNum, opName);
        }
        String url;
        // The link opens the advert list with preset filter parameters: statuses A and E for
        // publishing, and status S for disabling.
        if(isEnable) {
            url = UrlService.getDomainContextUrl()+"/?formId=" + "tsirm_adverttplexlistb"
                    +"&type=list&list_formId=bos_list&startdate=13&advertstatus="+ "A"+","+"E";
        }else {
            url = UrlService.getDomainContextUrl()+ "/?formId=" +"tsirm_adverttplexlistb"
                    +"&type=list&list_formId=bos_list&enddate=11&advertstatus="+ "S";
        }
        String senderName = ResManager.loadKDString("人才供应云", MODULE +
                "_3", "tsc-tsirm-business");
        String tag = ResManager.loadKDString("通知", MODULE +
                "_2", "tsc-tsirm-business");
        // Sends to a single recipient, the modifier whose adverts were counted.
        CommrecBaseHelper.sendMessage(title,content, Lists.newArrayList(userId),1L,senderName, url,tag);
    }


    public static DynamicObject[] queryDisableAdvertForJob(Date now) {
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(4);
        // Only published adverts (S) whose approval status is not B, G or D are candidates for
        // disabling.
        filters.add(new QFilter("advertstatus","=","S"));
        filters.add(new QFilter("approvestatus","not in",Lists.newArrayList("B","G","D")));
        //广告结束日期在今日之前
        filters.add(new QFilter("enddate","<",CommonUtils.getBeginDate(now)));
        //广告结束日期不早于昨日
        Date lastDate = HRDateTimeUtils.addDay(now,-1L);
        // Together with the filter above, this keeps end dates from the begin date of the previous
        // day up to, but not including, the begin date of now, that is adverts that ended the day
        // before.
        filters.add(new QFilter("enddate",">=",CommonUtils.getBeginDate(lastDate)));

        return AdvertDetailExDataHelper.getInstance().getAdvertListByFilter(filters.toArray(new QFilter[filters.size()]),null);
    }


    /**
     * Acts only when the result is not already set to show its own message. The message is then
     * read as a Base64-serialized pair of a status and a message list. An empty status shows the
     * first message as success; "fail" with exactly one message shows it as an error. Anything
     * else, for example ("fail", [x, y]), opens an operation-result form with every message.
     */
    public static void showEnableAdvTip(IFormView view, OperationResult operationResult) {
        if(!operationResult.isShowMessage()) {
            Pair<String, List<String>> result = (Pair<String, List<String>>) SerializationUtils.deSerializeFromBase64(operationResult.getMessage());
            if(HRStringUtils.isEmpty(result.getLeft())) {
                view.showSuccessNotification(result.getRight().get(0));
            }else {
                List<String> msgLsit = result.getRight();
                if (HRStringUtils.equals("fail", result.getLeft()) && msgLsit != null && msgLsit.size() == 1) {
                    view.showErrorNotification(msgLsit.get(0));
                } else {
                    FormShowParameter parameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(result.getLeft(), result.getRight(), false);
                    view.showForm(parameter);
                }
            }
        }
    }

    /**
     * Every advert status other than D, including an empty one, counts as deliverable.
     */
    public static boolean isAdvertCanDelivery(Long advertId) {
        DynamicObject advertDy = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(advertId);
        return !"D".equals(advertDy.getString("advertstatus"));
    }

}
