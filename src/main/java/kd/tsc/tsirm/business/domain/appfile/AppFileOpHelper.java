/*
 * Static helpers for candidate-file list and form plugins, with no state of their own; each call
 * reads only the plugin view and page cache it is given. They turn confirm-dialog answers into
 * view operations, and they open the arrange-interview, message-push and written-exam forms with
 * custom parameters. Other helpers build number/name headings for multi-record error tips, and
 * choose whether an operation result goes to a custom modal result form or to the standard view
 * display. validateAppFiles runs the validateappfile operation with an "opname" variable that
 * getOpName later reads back inside validators, falling back to the validator's own name.
 */
package kd.tsc.tsirm.business.domain.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.common.utils.ObjectUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 候选人操作辅助类
 */
public class AppFileOpHelper {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private AppFileOpHelper() {
    }

    /**
     * 弹出框回调处理
     * @param messageBoxClosedEvent 事件
     * @param plugin  Plugin
     */
    public static void handleConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, AbstractFormPlugin plugin) {

        // Only a Yes answer acts, and only for the callback ids lock, unlock and archive, each of
        // which invokes the operation with the same key; any other id or answer does nothing.
        if(MessageBoxResult.Yes == messageBoxClosedEvent.getResult()){
            if("lock".equals(messageBoxClosedEvent.getCallBackId())){
                // 锁定
                plugin.getView().invokeOperation("lock");
            }else if("unlock".equals(messageBoxClosedEvent.getCallBackId())){
                // 解锁
                plugin.getView().invokeOperation("unlock");
            }else if("archive".equals(messageBoxClosedEvent.getCallBackId())){
                // 归档
                plugin.getView().invokeOperation("archive");
            }
        }
    }

    /**
     * 打开安排面试界面
     * @param appFileIds  pageCache中的appFileId
     * @param plugin  AbstractFormPlugin
     */
    public static void showFormArrangeInterview(List<Long> appFileIds, AbstractFormPlugin plugin) {
        // Same as the three-argument form with no error tip.
        showFormArrangeInterview(appFileIds, plugin, null);
    }

    public static void showFormArrangeInterview(List<Long> appFileIds, AbstractFormPlugin plugin, String errorTip) {
        // An empty id list opens nothing, which is what lets get(0) below always find an element.
        if(!appFileIds.isEmpty()){
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("tsirm_argintv");
            formShowParameter.setCustomParam("appFileId", appFileIds);
            // Position and recruitment stage come from the first id only; for ids [11, 12] both
            // values are those of 11.
            Pair<Long, Long> positionAndStage = AppFileHelper.getPositionAndStageByAppFileId(appFileIds.get(0));
            formShowParameter.setCustomParam("position", positionAndStage.getLeft());
            formShowParameter.setCustomParam("recrustg", positionAndStage.getRight());
            IFormView parentView = plugin.getView();
            // When the current view is the interview calendar, the pageId passed on is that of the
            // view two levels up rather than the calendar itself.
            if(HRStringUtils.equals(parentView.getFormShowParameter().getFormId(), "tsirm_intvcalendar")){
                parentView = parentView.getParentView().getParentView();
            }
            formShowParameter.setCustomParam("pageId", parentView.getPageId());
            formShowParameter.setCustomParam("chanrgrange", plugin.getPageCache().get("chanrgrange"));
            formShowParameter.setCaption(ResManager.loadKDString("安排面试",
                    "ArrangeIntvOperate_1", "tsc-tsirm-business"));
            // The opened form's close returns to this plugin under the action id "tsirm_argintv".
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tsirm_argintv"));
            formShowParameter.setShowTitle(true);
            formShowParameter.setCustomParam("errorTip", errorTip);

            // An interviewId on the current view's parameters is forwarded only when it is
            // non-zero; zero is treated as absent.
            long interviewId = ObjectUtils.getLongValOfObject(plugin.getView().getFormShowParameter().getCustomParam("interviewId"));
            if(interviewId != 0L){
                formShowParameter.setCustomParam("interviewId", interviewId);
            }
            plugin.getView().showForm(formShowParameter);
        }
    }

    /**
     * 返回异常信息标题
     * @param appFiles  n个人招聘应用档案操作结果
     * @return 标题
     */
    public static String getErrorMulTipHead(List<DynamicObject> appFiles) {
        // Above three files the localized template is filled with the first three labels plus the
        // total; for five files it gets labels of items 0, 1, 2 and the count 5. Otherwise all
        // labels are joined with "、", e.g. "A001: Li、A002: Wang", and an empty list gives "".
        if(appFiles.size() > 3){
            String tip = AppFileResManagerHelper.getErrorMulTipHeadLocalDesc();
            String one = AppFileOpHelper.getNoName(appFiles.get(0));
            String two = AppFileOpHelper.getNoName(appFiles.get(1));
            String three = AppFileOpHelper.getNoName(appFiles.get(2));
            return String.format(tip, one, two, three, appFiles.size());
        }

        return String.format(Locale.ROOT, "%s", appFiles.stream().map(AppFileOpHelper::getNoName
                ).collect(Collectors.joining("、")));
    }

    /**
     * Left of each pair is the number and right is the name; isShowNumber picks "number: name"
     * labels or names alone, with the same over-three rule as the list overload.
     */
    public static String getErrorMulTipHead(List<Pair<String, String>> numberNamePairList, boolean isShowNumber) {
        if(numberNamePairList.size() > 3){
            String tip = AppFileResManagerHelper.getErrorMulTipHeadLocalDesc();
            String one;
            String two;
            String three;
            if(isShowNumber){
                // 编号+姓名
                one = AppFileOpHelper.getNoName(numberNamePairList.get(0).getLeft(), numberNamePairList.get(0).getRight());
                two = AppFileOpHelper.getNoName(numberNamePairList.get(1).getLeft(), numberNamePairList.get(1).getRight());
                three = AppFileOpHelper.getNoName(numberNamePairList.get(2).getLeft(), numberNamePairList.get(2).getRight());
            }else{
                // 姓名
                one = numberNamePairList.get(0).getRight();
                two = numberNamePairList.get(1).getRight();
                three = numberNamePairList.get(2).getRight();
            }
            return String.format(tip, one, two, three, numberNamePairList.size());
        }

        if(isShowNumber){
            // 编号+姓名
            return String.format(Locale.ROOT, "%s",
                    numberNamePairList.stream().map(pair -> AppFileOpHelper.getNoName(pair.getLeft(), pair.getRight())
                            ).collect(Collectors.joining("、")));

        }

        // 姓名
        return String.format(Locale.ROOT, "%s",
                numberNamePairList.stream().map(Pair::getRight).collect(Collectors.joining("、")));

    }

    /**
     * 返回编号+姓名
     * @param appFile 招聘应用档案
     * @return 编号+姓名
     */
    public static String getNoName(DynamicObject appFile){
        // Reads the "number" and "name" fields of the record.
        return getNoName(appFile.getString("number"), appFile.getString("name"));
    }

    /**
     * 返回编号+姓名
     * @param number 编号
     * @param name 姓名
     * @return 编号+姓名
     */
    public static String getNoName(String number, String name){
        // Number "A001" and name "Li" give "A001: Li"; a null part prints as "null".
        return String.format(Locale.ROOT, "%s: %s", number, name);
    }


    /**
     * 多条数据且有成功数据时打开操作结果界面，否则显示标准操作结果
     * @param plugin  AbstractFormPlugin
     * @param args AfterDoOperationEventArgs
     */
    public static void showOperationResult(AbstractFormPlugin plugin, AfterDoOperationEventArgs args){
        // The event source is cast to FormOperate; its localized operate name goes into the result
        // form.
        final FormOperate operate = (FormOperate)args.getSource();
        String operateName = operate.getOperateName().getLocaleValue();

        final OperationResult operationResult = args.getOperationResult();
        // The automatic message is turned off because one of the two branches below always
        // displays the result itself.
        operationResult.setShowMessage(false);
        List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
        // The custom form opens only when errors plus successes exceed one and at least one
        // succeeded: 1 success and 2 errors opens it, 3 errors and no success or a single success
        // alone uses the standard display.
        if (errorInfos.size() + operationResult.getSuccessPkIds().size() > 1  && !operationResult.getSuccessPkIds().isEmpty()) {
            final FormShowParameter parameters = new FormShowParameter();
            parameters.getOpenStyle().setShowType(ShowType.Modal);
            parameters.setFormId("tsirm_appfileopresult");
            parameters.setShowTitle(false);
            parameters.setCustomParam("operateName", operateName);

            // Maps each key to its bill number when the result has bill numbers, otherwise each
            // successful primary key to itself.
            Map<Object,Object> pkNumbers = Maps.newHashMap();
            // 有单据编号时展示编号，否则展示主键
            if (operationResult.getSuccessPkIds() != null && !operationResult.getSuccessPkIds().isEmpty()) {
                if (!operationResult.getBillNos().isEmpty()) {
                    pkNumbers.putAll(operationResult.getBillNos());
                }else{
                    pkNumbers = operationResult.getSuccessPkIds().stream()
                            .collect(Collectors.toMap(pkId -> pkId, oo -> oo));
                }
            }
            parameters.setCustomParam("pkNumbers", pkNumbers);

            parameters.setCustomParam("successPkIds", operationResult.getSuccessPkIds());
            DataEntitySerializerOption option = new DataEntitySerializerOption();
            // Complex properties are included so the nested error information survives the round
            // trip through the string custom parameter.
            option.setIncludeComplexProperty(true);
            final String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
            parameters.setCustomParam("operationresult", serialResult);
            int successCount = operationResult.getSuccessPkIds().size();
            // The empty string fills the second placeholder; with 5 records and 3 successes the
            // title reads "共5条数据，可以继续进行3条，失败的2条".
            final String title = String.format(ResManager.loadKDString("共%1$s条数据，可以继续进行%2$s%3$s条，失败的%4$s条",
                    "AppFileOpHelper_3", "tsc-tsirm-business"),operationResult.getBillCount(), ""
                    ,successCount, operationResult.getBillCount() - successCount);
            parameters.setCustomParam("title", title);
            List<String> list = Lists.newArrayList();
            int len = errorInfos.size();
            // At most the first five error messages are passed; with 7 errors the form gets five
            // and hasMore is true.
            for(int i = 0; i < 5 && i < len; i++) {
                list.add(errorInfos.get(i).getMessage());
            }
            parameters.setCustomParam("hasMore", errorInfos.size() > 5);
            parameters.setCustomParam("errorMsg", list);
            // The callback action id is the operate key plus "operateresult", e.g. "lock" becomes
            // "lockoperateresult".
            parameters.setCloseCallBack(new CloseCallBack(plugin, operate.getOperateKey() + "operateresult"));
            plugin.getView().showForm(parameters);
        } else {
            plugin.getView().showOperationResult(operationResult);
        }
    }

    /**
     * 调用候选人校验操作进行校验
     * @param appFileIdList 候选人id
     * @param opName  操作名称
     * @param ignoreNumber  是否忽略编号
     * @return ValidateResult
     */
    public static ValidateResult validateAppFiles(List<Long> appFileIdList,
                                                   String opName, boolean ignoreNumber) {

        final ValidateResult validateResult = new ValidateResult();

        // The option carries the operation name and the ignore flag as "true" or "false";
        // validators read "opname" back through getOpName.
        final OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("opname", opName);
        operateOption.setVariableValue("ignorenumber", String.valueOf(ignoreNumber));

        // Runs validateappfile locally on tsirm_appfilemdl for all ids, then copies bill numbers,
        // error infos, successful keys and bill count into the returned ValidateResult.
        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("validateappfile","tsirm_appfilemdl", appFileIdList.toArray(),operateOption);
        validateResult.setBillNos(operationResult.getBillNos());
        for(IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()){
            // addErrorInfo takes OperateErrorInfo, so each info from the operation is cast to that
            // type.
            validateResult.addErrorInfo((OperateErrorInfo)iOperateInfo);
        }
        validateResult.setSuccessPkIds(operationResult.getSuccessPkIds());
        validateResult.setBillCount(operationResult.getBillCount());
        return validateResult;
    }

    /**
     * Prefers a non-empty "opname" variable, as set by validateAppFiles, and falls back to the
     * validator's operation name when the option is null or the value empty.
     */
    public static String getOpName(OperateOption operateOption, AbstractValidator validator) {
        if (operateOption != null) {
            String opName = operateOption.getVariableValue("opname", null);
            if (HRStringUtils.isNotEmpty(opName)) {
                return opName;
            }
        }

        return validator.getOperationName();
    }

    /**
     * 校验实体是否存在字段
     * @param inputKeys 候选人排列字段
     * @return 不存在校验字段
     */
    public static List<String> validateKeys(Collection<String> inputKeys) {
        List<String> noKeys = Lists.newArrayList();
        // Input keys missing from the fields of tsirm_appfilemdl are returned in input order,
        // duplicates kept; an empty input gives an empty list.
        Set<String> keys = EntityMetadataCache.getDataEntityType("tsirm_appfilemdl").getAllFields().keySet();
        for(String key: inputKeys){
            if(!keys.contains(key)){
                noKeys.add(key);
            }
        }
        return noKeys;
    }

    /**
     * 打开消息推送界面
     * @param appFileIds  pageCache中的appFileId
     * @param plugin  AbstractFormPlugin
     */
    public static void showFormSendMsg(List<Long> appFileIds, AbstractFormPlugin plugin) {
        // Nothing opens for an empty list; the page cache "chanrgrange" value is handed to the
        // message-push form.
        if(!appFileIds.isEmpty()){
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setFormId("tsirm_messagepush");
            formShowParameter.setCustomParam("appFileIdList", appFileIds);
            formShowParameter.setCustomParam("chanrgrange", plugin.getPageCache().get("chanrgrange"));
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tsirm_messagepush"));
            plugin.getView().showForm(formShowParameter);
        }
    }

    /**
     * 打开笔试登记界面
     * @param appFileId  候选人id
     * @param plugin  AbstractFormPlugin
     */
    public static void showFormRegMark(Long appFileId, AbstractFormPlugin plugin) {
        // Opens the written-exam form modally in ADDNEW status for a single candidate id.
        final BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_examwritten");
        baseShowParameter.setCustomParam("appFileId", appFileId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setStatus(OperationStatus.ADDNEW);
        plugin.getView().showForm(baseShowParameter);
    }

}
