/*
 * Supports the advert publishing forms. It copies a position's data into the common advert page,
 * opens one embedded channel sub-form per selected publishing channel, keeps the selectpubchannel
 * list in step with those sub-forms, and validates the common page and each channel page before
 * publishing. Each open channel sub-form is tracked by a page-cache entry keyed
 * "cache_channel_page_id_" plus the channel id, whose value is the sub-form's page id. The loaders
 * write these entries, addAndDelChannelFlex removes them, and validateOperator and
 * isBaseInfoHasTime scan them. Property-change handlers react to salary, currency, date and other
 * field edits, and fieldMap decides which check each field gets.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tsirm.extpoint.advert.IAdvertService;
import kd.tsc.tsirm.business.domain.advert.service.valid.CommonValidate;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecValidate;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.domain.intreco.service.RewardRuleService;
import kd.tsc.tsirm.common.constants.position.PositionConstants;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public final class AdvertPublishHelper {
    private final static String MODULE = AdvertPublishHelper.class.getName();
    /**
     * Shared instance used by otherPropertyChange to recompute the advert's full name.
     */
    private static AdvertBizService advertBizService = AdvertBizService.getInstance();

    /**
     * Maps a field name to a check code read only by otherPropertyChange: 1 salary range, 2
     * work-experience range, 3 required field, 4 numeric field, 5 full-name refresh, 6 required
     * field plus full-name refresh. A field missing from the map gets no check.
     */
    private static Map<String, String> fieldMap = new HashMap<>(16);
    public static final String[] ONLY_SHOW = {"advertbuorg", "adminorg"};

    static {
        fieldMap.put("salarydown", "1");
        fieldMap.put("salaryup", "1");

        fieldMap.put("workexpdown", "2");
        fieldMap.put("workexpup", "2");

        fieldMap.put("posqual", "3");
        fieldMap.put("workaddr", "3");
        fieldMap.put("reccategory", "3");
        fieldMap.put("poscategory", "3");
        fieldMap.put("posrespon", "3");
        fieldMap.put("education", "3");
        fieldMap.put("isedulimit", "3");

        fieldMap.put("recruitnum", "4");
        fieldMap.put("isdisposcode", "5");
        fieldMap.put("name", "6");
    }

    private AdvertPublishHelper() {
    }

    /**
     * The page cache stores a page id under pageMark, and the view is then resolved from that id
     * through thisView.
     */
    public static IFormView getPageFromCache(IFormView thisView, String pageMark) {
        String pageId = thisView.getPageCache().get(pageMark);
        IFormView view = thisView.getView(pageId);
        return view;
    }

    /**
     * Writes the new selection into the parent view's data entity, not the channel view's own
     * entity. The closing sendFormAction pushes that parent change to the client, because the edit
     * is made from the child view.
     */
    public static void addSelectChannel(DynamicObject channel, IFormView channelView) {
        DynamicObject parentAdvert;
        // getDataEntity(true) is used here and throughout to get the full entity, including
        // collections such as selectpubchannel.
        parentAdvert = channelView.getParentView().getModel().getDataEntity(true);
        DynamicObjectCollection selectChannels = parentAdvert.getDynamicObjectCollection("selectpubchannel");
        DynamicObject newChannel = selectChannels.addNew();
        // Selected channels are a multi-select base-data collection, so each row holds only the
        // channel id in fbasedataid_id.
        newChannel.set("fbasedataid_id", channel.getLong("id"));
        parentAdvert.set("selectpubchannel", selectChannels);
        channelView.sendFormAction(channelView.getParentView());
    }

    /**
     * Same as the overload above, but it works on formView's own entity and sends no form action,
     * because the caller owns that view.
     */
    public static void addSelectChannel(Long channelId, IFormView formView) {
        DynamicObject publishAdvert = formView.getModel().getDataEntity(true);
        DynamicObjectCollection selectChannels = publishAdvert.getDynamicObjectCollection("selectpubchannel");
        DynamicObject newChannel = selectChannels.addNew();
        newChannel.set("fbasedataid_id", channelId);
        publishAdvert.set("selectpubchannel", selectChannels);
    }

    /**
     * Removes every selected-channel row whose fbasedataid_id matches one of deleteChannelIds. It
     * works in place through the iterator, so the passed collection itself is changed.
     */
    public static void deleteSelectChannel(DynamicObjectCollection selectChannels, List<Long> deleteChannelIds) {
        Iterator<DynamicObject> iterator = selectChannels.iterator();
        while (iterator.hasNext()) {
            DynamicObject next = iterator.next();
            for (long deleteChannelId : deleteChannelIds) {
                if (next.getLong("fbasedataid_id") == deleteChannelId) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Builds a new list of the channel ids currently in selectpubchannel, in row order. Callers
     * may change the returned list freely.
     */
    public static List<Long> getSelectChannelsByPage(IFormView commonView) {
        DynamicObjectCollection selectChannels = commonView.getModel().getDataEntity(true).getDynamicObjectCollection("selectpubchannel");
        List<Long> channelIdList = selectChannels.stream().map(channel -> channel.getLong("fbasedataid_id")).collect(Collectors.toList());
        return channelIdList;
    }

    /**
     * Compares the ids picked in a channel list against the channels already selected on the page.
     * Left holds ids to add (picked but not selected) and right holds ids to remove (selected but
     * not picked). For example, selected [1,2,3] and picked [2,3,4] give left [4] and right [1].
     */
    public static Pair<List<Long>, List<Long>> getAddAndDelData(IFormView formView, ListSelectedRowCollection listSelectedRows) {
        List<Long> selectedChannels = getSelectChannelsByPage(formView);
        List<Long> returnChannelIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow selectRow : listSelectedRows) {
            // The list primary key is cast straight to Long, so channel rows must have Long
            // primary keys.
            Long returnChannelId = (Long) selectRow.getPrimaryKeyValue();
            returnChannelIds.add(returnChannelId);
        }

        List<Long> newSelectedChannels = new ArrayList<>(selectedChannels.size());
        // Collections.copy needs a destination at least as long as the source, so the new list is
        // first padded with nulls to the right size.
        CollectionUtils.addAll(newSelectedChannels, new Object[selectedChannels.size()]);
        Collections.copy(newSelectedChannels, selectedChannels);

        // Both removals need the untouched original, which is why a copy is taken first.
        // selectedChannels is shrunk to the right side and returnChannelIds to the left side.
        selectedChannels.removeAll(returnChannelIds);
        returnChannelIds.removeAll(newSelectedChannels);
        return Pair.of(returnChannelIds, selectedChannels);
    }

    /**
     * Creates a flex panel keyed by the container key plus "_" plus the channel id, for example
     * "advertchannelflex_5" for channel 5. It returns show parameters that open
     * tsirm_advertchannelex inside that panel. The caller still has to call showForm.
     */
    public static FormShowParameter createChannelFlex(Container flexPanel, Map<String, Object> param, Long channelId, OperationStatus status) {
        String flexKey = flexPanel.getKey().concat("_" + channelId);
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(flexKey);
        // Any existing panel with the same key is deleted before adding, so reopening a channel
        // replaces its panel rather than duplicating it.
        flexPanel.deleteControls(new String[]{flexKey});
        flexPanel.addControls(Collections.singletonList(flex.createControl()));

        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_advertchannelex");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(flex.getKey());
        showParameter.setStatus(status);
        showParameter.setSendToClient(true);
        // Custom params are only set for a non-empty map; callers that pass null set the "channel"
        // param themselves afterwards.
        if (!HRObjectUtils.isEmpty(param)) {
            showParameter.setCustomParams(param);
        }
        return showParameter;
    }

    /**
     * Convenience overload that opens the channel sub-form in edit status.
     */
    public static FormShowParameter createChannelFlex(Container flexPanel, Map<String, Object> param, Long channelId) {
        return createChannelFlex(flexPanel, param, channelId, OperationStatus.EDIT);
    }

    /**
     * Applies a getAddAndDelData result. Right-side channels lose their panel and their page-cache
     * entry. Left-side channels get new show parameters, each carrying its id as the "channel"
     * custom param. The new pages are not cached or shown here; goForChannelFlex does that.
     */
    public static List<FormShowParameter> addAndDelChannelFlex(Container flexPanel, Pair<List<Long>, List<Long>> result, IFormView view) {
        List<Long> rights = result.getRight();
        for (Long channelId : rights) {
            String flexKey = flexPanel.getKey().concat("_" + channelId);
            flexPanel.deleteControls(new String[]{flexKey});
            view.getPageCache().remove("cache_channel_page_id_" + channelId);
        }

        List<Long> lefts = result.getLeft();
        List<FormShowParameter> showParameters = new ArrayList<>(lefts.size());
        for (Long channelId : lefts) {
            FormShowParameter channelFlexParam = createChannelFlex(flexPanel, null, channelId);
            // The channel id is stored as a String, which goForChannelFlex parses back with
            // Long.parseLong.
            channelFlexParam.setCustomParam("channel", String.valueOf(channelId));
            showParameters.add(channelFlexParam);
        }

        return showParameters;
    }

    /**
     * Opens one channel sub-form for each channel recorded in the approval's snapshots, in the
     * given status.
     */
    public static List<FormShowParameter> createChannelFlex(Container flexPanel, DynamicObject approval, OperationStatus status) {
        List<Long> channels = AdvertApprovalHelper.getAllChannelBySnaps(approval);
        return getChannelParameters(flexPanel, channels, status);

    }

    /**
     * Builds one show parameter per channel id, in list order, each tagged with a String "channel"
     * custom param. No page is shown or cached here.
     */
    public static List<FormShowParameter> getChannelParameters(Container flexPanel, List<Long> channels, OperationStatus status) {
        List<FormShowParameter> showParameters = new ArrayList<>(channels.size());
        for (long channelId : channels) {
            FormShowParameter formShowParameter = createChannelFlex(flexPanel, null, channelId, status);
            formShowParameter.setCustomParam("channel", String.valueOf(channelId));
            showParameters.add(formShowParameter);
        }
        return showParameters;
    }

    /**
     * Copies position data onto the common advert page. Some source fields differ in name:
     * workaddrs goes to workaddr, anoposrequirement goes to posqual, and the position's id is
     * stored in "position". Organisation fields go through setPosOrgAndBu.
     */
    public static void setPositionDataToCommon(IFormView view, DynamicObject position) {
        IDataModel model = view.getModel();
        model.setValue("name", position.get("name"));
        model.setValue("reccategory", position.getDynamicObject("reccategory"));
        setPosOrgAndBu(view, position);
        model.setValue("recruscene", position.getDynamicObject("recruscene"));
        model.setValue("poscategory", position.getDynamicObject("poscategory"));
        model.setValue("workaddr", position.getDynamicObjectCollection("workaddrs"));
        model.setValue("salarytype", position.getDynamicObject("salarytype"));
        model.setValue("currency", position.getDynamicObject("currency"));

        // getLong returns a primitive, so the cast only boxes it. Missing salary bounds therefore
        // arrive as 0 rather than null.
        Long salaryDown = (Long) position.getLong("salarydown");
        Long salaryUp = (Long) position.getLong("salaryup");
        model.setValue("salarydown", salaryDown);
        model.setValue("salaryup", salaryUp);
        boolean isSalaryNego = position.getBoolean("issalarynego");
        model.setValue("issalarynego", (Boolean) isSalaryNego);
        model.setValue("holdofftyp", position.getDynamicObject("holdofftyp"));

        int workExpDown = position.getInt("workexpdown");
        int workExpUp = position.getInt("workexpup");
        model.setValue("workexpdown", (Integer) workExpDown);
        model.setValue("workexpup", (Integer) workExpUp);
        boolean isWorkExpLimit = position.getBoolean("isworkexplimit");
        model.setValue("isworkexplimit", (Boolean) isWorkExpLimit);
        DynamicObject education = position.getDynamicObject("education");
        Boolean isEduLimit = position.getBoolean("isedulimit");
        model.setValue("education", education);
        model.setValue("isedulimit", isEduLimit);
        int recruitNum = position.getInt("recruitnum");
        boolean isRecnumLimit = position.getBoolean("isrecnumlimit");
        model.setValue("recruitnum", (Integer) recruitNum);
        model.setValue("isrecnumlimit", (Boolean) isRecnumLimit);
        model.setValue("posrespon", position.getLocaleString("posrespon"));
        model.setValue("posqual", position.getLocaleString("anoposrequirement"));
        model.setValue("position", (Long) position.getLong("id"));

        model.setValue("jobseq", position.getDynamicObject("jobseq"));
        model.setValue("lowjobgrade", position.getDynamicObject("lowjobgrade"));
        model.setValue("highjobgrade", position.getDynamicObject("highjobgrade"));
        model.setValue("lowjoblevel", position.getDynamicObject("lowjoblevel"));
        model.setValue("highjoblevel", position.getDynamicObject("highjoblevel"));
        // Extension point: an IAdvertService plugin may return extra field values to copy from the
        // position.
        HRPluginProxy<IAdvertService> proxy = HRPlugInProxyFactory.create(null, IAdvertService.class, "kd.sdk.tsc.tsirm.extpoint.advert.IAdvertService", null);
        proxy.callReplaceIfPresent(service -> {
            IAdvertService plugin = (IAdvertService) service;
            if (plugin != null) {
                Map<String, Object> map = plugin.autoBringinFromPosition(position);
                // Only keys that are properties of this form's entity are written, so plugin keys
                // unknown to the form are skipped instead of failing setValue.
                map.forEach((key, value) -> {
                    if (model.getDataEntity().getDataEntityType().getProperties().contains(key)) {
                        model.setValue(key, value);
                    }

                });
            }
            // The replacement's return value is not used, so null is returned.
            return null;
        });
    }


    /**
     * 校验必输及范围
     */
    public static boolean validateOperator(IFormView publishView, IFormView publishViewParent) {
        // Tips go to the parent view when there is one, so they appear on the hosting page rather
        // than an embedded one.
        IFormView showTipView = publishView;
        if (null != publishViewParent) {
            showTipView = publishViewParent;
        }
        DynamicObject baseInfo = publishView.getModel().getDataEntity(true);
        CommonValidate commonValidate = new CommonValidate(baseInfo);

        StringBuilder notice;
        Map<String, String> allCache = publishView.getPageCache().getAll();
        if (null == publishViewParent) {
            notice = commonValidate.validateCommonInput(publishView).wrapperNotice();
        } else {
            // With a parent view, the common check also receives whether any selected channel
            // lacks its own fields, as computed by isBaseInfoHasTime.
            notice = commonValidate.validateCommonInput(publishView, publishViewParent, isBaseInfoHasTime(allCache)).wrapperNotice();
        }
        boolean hasAnyChannel = false;
        for (Map.Entry<String, String> entry : allCache.entrySet()) {
            String cacheKey = entry.getKey();
            // 多渠道校验逻辑
            if (!cacheKey.startsWith("cache_channel_page_id_")) {
                continue;
            }
            // A channel counts as selected even when it has no fields to check, so such a channel
            // alone still satisfies the "select a channel" rule below.
            hasAnyChannel = true;
            String pageId = entry.getValue();
            // The channel id is the cache-key suffix, for example "cache_channel_page_id_12" gives
            // 12.
            long channelId = Long.parseLong(cacheKey.replace("cache_channel_page_id_", ""));
            String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
            if (ArrayUtils.isEmpty(fieldsByChannel)) {
                // 该渠道没有自己的字段，无须校验
                continue;
            }
            IFormView channelView = publishView.getView(pageId);
            DynamicObject childInfo = channelView.getModel().getDataEntity(true);
            IntrecValidate intrecValidate = new IntrecValidate(childInfo);
            StringBuilder validResult;
            if (null == publishViewParent) {
                validResult = intrecValidate.validateChannelInput(channelView, publishView).getValidResult();
            } else {
                validResult = intrecValidate.validateChannelInput(channelView, publishViewParent).getValidResult();
            }
            // When nothing has failed yet, the channel result is replaced by
            // intrecValidate.wrapperNotice(), so the first failing part supplies the wrapped
            // notice text. Later failures are appended raw.
            if (notice.length() == 0 && validResult.length() > 0) {
                validResult = intrecValidate.wrapperNotice();
            }
            notice.append(validResult);
        }

        if (notice.length() == 0) {
            // Passing needs both no errors and at least one channel page; with no errors and no
            // channel, the select-channel tip is shown and false returned.
            if (hasAnyChannel) {
                return true;
            } else {
                String err = ResManager.loadKDString("请选择发布渠道！", MODULE + "_0", "tsc-tsirm-business");
                showTipView.showTipNotification(err);
                return false;
            }
        }
        // If the notice holds the separator "、", its last character is removed before "。" is
        // appended, so "A、B、" becomes "A、B。".
        if (notice.indexOf("、") >= 0) {
            notice.deleteCharAt(notice.length() - 1);
        }
        notice.append("。");

        showTipView.showTipNotification(notice.toString());
        return false;
    }

    /**
     * Returns true when at least one cached channel page has no channel-specific fields per
     * ChannelFieldEnum. For example, channels 7 with fields and 9 without give a count of 1, so
     * the result is true.
     */
    private static boolean isBaseInfoHasTime(Map<String, String> allCache) {
        int noFieldCount = 0;
        for (Map.Entry<String, String> entry : allCache.entrySet()) {
            String cacheKey = entry.getKey();
            if (!cacheKey.startsWith("cache_channel_page_id_")) {
                continue;
            }
            long channelId = Long.parseLong(cacheKey.replace("cache_channel_page_id_", ""));
            String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
            if (ArrayUtils.isEmpty(fieldsByChannel)) {
                noFieldCount++;
            }
        }
        return noFieldCount > 0;

    }

    /**
     * 校验必输及范围
     */
    public static boolean validateOperator(IFormView advertDetailView) {
        DynamicObject baseInfo = advertDetailView.getModel().getDataEntity(true);
        CommonValidate commonValidate = new CommonValidate(baseInfo);

        StringBuilder notice = commonValidate.validateCommonInput(advertDetailView).wrapperNotice();
        long channelId = baseInfo.getLong("channel_id");
        String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
        if (ArrayUtils.isNotEmpty(fieldsByChannel)) {
            // 该渠道有自己的字段，进行校验
            IntrecValidate intrecValidate = new IntrecValidate(baseInfo);
            // A null channel view is passed because the channel fields live on the detail entity
            // itself.
            StringBuilder validResult = intrecValidate.validateChannelInput(null, advertDetailView).getValidResult();
            if (notice.length() == 0 && validResult.length() > 0) {
                validResult = intrecValidate.wrapperNotice();
            }
            notice.append(validResult);
        }

        if (notice.length() == 0) {
            return true;
        }
        // Same trailing-character trim and closing "。" as in the multi-channel variant.
        if (notice.indexOf("、") >= 0) {
            notice.deleteCharAt(notice.length() - 1);
        }
        notice.append("。");
        advertDetailView.showTipNotification(notice.toString());

        return false;
    }

    /**
     * Adds caption and list filters to an F7 selection list depending on which property opened it.
     * Properties not listed here leave the list unchanged.
     */
    public static void initAdvertF7Element(ListShowParameter formShowParameter, String property, DynamicObject createOrg) {

        switch (property) {
            case "poscategory":
                formShowParameter.setCaption(ResManager.loadKDString("职位类别", MODULE + "_2", "tsc-tsirm-business"));
                QFilter qFilter = new QFilter("level", "=", 3); // 只选择三级职位类别
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            case "holdofftyp":
                // The hold-office-type list is limited to the full-time and part-time entries from
                // PositionConstants, and only enabled ones.
                qFilter = new QFilter("id", "in", Arrays.asList(
                    PositionConstants.HOLD_OFFICE_TYPE_FULL_TIME,
                    PositionConstants.HOLD_OFFICE_TYPE_PART_TIME)
                )
                    .and("enable", "=", "1");
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            case "recruscene":
                // Recruitment scenes are limited to enabled entries whose recruitment category
                // includes id 1030.
                qFilter = new QFilter("recruitmentcategory.fbasedataid", "=", 1030L).and("enable", "=", "1");
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            default:
                break;
        }
    }

    /**
     * When salarytype is cleared, currency becomes optional, the salary bounds and currency are
     * cleared, and "negotiable" is forced true and locked. When a type is set, currency becomes
     * required, negotiable is unlocked, and a tip is shown if a currency was already chosen.
     */
    public static void salaryTypePropertyChange(String propertyName, IFormView formView) {
        if ("salarytype".equals(propertyName)) {
            DynamicObject salaryType = formView.getModel().getDataEntity().getDynamicObject("salarytype");
            FieldEdit currency = (FieldEdit) (formView.getControl("currency"));
            if (salaryType != null) {
                currency.setMustInput(true);
            }
            boolean isEnable = true;
            if (salaryType == null) {
                currency.setMustInput(false);
                formView.getModel().setValue("salaryup", null);// 薪资类型为空时，清空薪资上下限
                formView.getModel().setValue("salarydown", null);
                formView.getModel().setValue("issalarynego", Boolean.TRUE);// 薪资类型为空时面议设为true
                formView.getModel().setValue("currency", null);
                // issalarynego is refreshed explicitly so the forced true value shows before the
                // field is disabled below.
                formView.updateView("issalarynego");
                isEnable = false;
            } else {
                if (formView.getModel().getDataEntity().getDynamicObject("currency") != null) {
                    formView.showTipNotification(ResManager.loadKDString("付薪类型已修改，请检查付薪币别及薪资范围是否需要修改", MODULE + "_3", "tsc-tsirm-business"));
                }
            }
            formView.setEnable(isEnable, new String[]{"issalarynego"});
        }
    }

    /**
     * Clearing currency clears both salary bounds and sets negotiable, but unlike a salary-type
     * change it does not lock the negotiable field.
     */
    public static void currencyPropertyChange(String propertyName, IFormView formView) {
        if ("currency".equals(propertyName)) {
            DynamicObject currency = formView.getModel().getDataEntity().getDynamicObject("currency");
            if (currency == null) {
                formView.getModel().setValue("salaryup", null);// 币别为空时，清空薪资上下限
                formView.getModel().setValue("salarydown", null);
                formView.getModel().setValue("issalarynego", "1");
            }
        }
    }

    /**
     * Runs the check that fieldMap assigns to the changed field. For example, "salaryup" maps to
     * "1", so salaryup and salarydown are compared as a range. "isdisposcode" maps to "5", which
     * only recomputes the full name. Unmapped names do nothing.
     */
    public static void otherPropertyChange(String name, IFormView formView) {
        if (HRStringUtils.equals("1", fieldMap.get(name))) { // 薪资
            FieldValidHelper helper = new FieldValidHelper(formView);
            helper.validRangeField("salaryup", "salarydown", name, "kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper_4", "薪资下限必须小于薪资上限");
        } else if (HRStringUtils.equals("2", fieldMap.get(name))) {// 工作年限
            FieldValidHelper helper = new FieldValidHelper(formView);
            helper.validRangeField("workexpup", "workexpdown", name, "kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper_5", "工作年限下限必须小于工作年限上限");
        } else if (HRStringUtils.equals("3", fieldMap.get(name))) { // 必填字段
            FieldValidHelper helper = new FieldValidHelper(formView);
            helper.validField(name);
        } else if (HRStringUtils.equals("4", fieldMap.get(name))) {
            FieldValidHelper helper = new FieldValidHelper(formView);
            helper.validFieldNumber(name);
        } else if (HRStringUtils.equals("5", fieldMap.get(name))) {
            DynamicObject advert = formView.getModel().getDataEntity(true);
            // Full name is recomputed from the current advert; ignoreFullNameChange then keeps
            // that derived value from being flagged as an edit.
            advertBizService.setAdvFullName(advert);
            ignoreFullNameChange(advert, formView);
        } else if (HRStringUtils.equals("6", fieldMap.get(name))) { // 名称
            FieldValidHelper helper = new FieldValidHelper(formView);
            helper.validField(name);
            DynamicObject advert = formView.getModel().getDataEntity(true);
            advertBizService.setAdvFullName(advert);
            ignoreFullNameChange(advert, formView);
        }
    }

    /**
     * Clears the business-changed flag of the fullname property on the entity state, then updates
     * the model cache so the cleared flag is kept. If the entity has no fullname property, only
     * the cache update happens.
     */
    private static void ignoreFullNameChange(DynamicObject advert, IFormView formView) {
        DataEntityState dataEntityState = advert.getDataEntityState();
        DataEntityPropertyCollection properties = advert.getDataEntityType().getProperties();
        IDataEntityProperty iDataEntityProperty = properties.get("fullname");
        if (!HRObjectUtils.isEmpty(iDataEntityProperty)){
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
        }
        formView.getModel().updateCache();
    }

    /**
     * Initial form setup: currency becomes required only when a salary type exists and the
     * currency control is present. Otherwise negotiable is set true and disabled, matching the
     * cleared state in salaryTypePropertyChange.
     */
    public static void initSalaryType(IFormView formView) {
        DynamicObject salaryType = formView.getModel().getDataEntity().getDynamicObject("salarytype");
        FieldEdit currency = (FieldEdit) (formView.getControl("currency"));
        if (salaryType != null && currency != null) {
            currency.setMustInput(true);
        } else {
            formView.getModel().setValue("issalarynego", Boolean.TRUE);// 薪资类型为空时面议设为true
            formView.setEnable(Boolean.FALSE, new String[]{"issalarynego"});
        }
    }

    /**
     * Checks the start/end pair only when the other date is already filled. Start must be earlier
     * than end; the boolean argument selects which side's message is shown. If a date is entered
     * while its partner is empty, pass stays true.
     */
    public static void rangeDatePropertyChange(String name, IFormView view) {
        IDataModel model = view.getModel();
        Date endDate = (Date) model.getValue("enddate");
        Date startDate = (Date) model.getValue("startdate");
        boolean pass = true;
        if ("startdate".equals(name) && !HRObjectUtils.isEmpty(endDate)) {
            FieldValidHelper fieldValidHelper = new FieldValidHelper(view);
            pass = fieldValidHelper.validRangeDate("startdate", "enddate", true, "kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper_1", "需早于截止日期");
        }
        if ("enddate".equals(name) && !HRObjectUtils.isEmpty(startDate)) {
            FieldValidHelper fieldValidHelper = new FieldValidHelper(view);
            pass = fieldValidHelper.validRangeDate("startdate", "enddate", false, "kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper_6", "需晚于生效日期");
        }

        // 值改变后同步渠道页面信息
        if (pass) {
            // Channel pages receive the new date only when the range check passed, so an invalid
            // range is not copied to them.
            AdvertBusinessHelper.changeChannelRangeDate(name, view);
        }
    }

    /**
     * The employing organisation is always copied. The business organisation is set only if the
     * form's entity has advertbuorg, and its source depends on the source entity type.
     */
    public static void setPosOrgAndBu(IFormView formView, DynamicObject src) {
        IDataModel model = formView.getModel();
        // 设置用工组织
        DynamicObject adminOrgs = src.getDynamicObject("adminorg");
        model.setValue("adminorg", adminOrgs);
        //  设置业务组织
        String entityName = src.getDataEntityType().getName();
        if (!model.getDataEntity().containsProperty("advertbuorg")) {
            return;
        }
        if (HRStringUtils.equals(entityName, "tsirm_positiontpl")) {
            // Position templates carry the business org in createorg rather than advertbuorg.
            model.setValue("advertbuorg", src.getDynamicObject("createorg"));
        } else if (HRStringUtils.equals(entityName, "tsirm_advertbilltpl")) {
            OrgEdit control = (OrgEdit) formView.getControl("advertbuorg");
            // For advert bill templates the field caption is relabelled before copying; this cast
            // needs advertbuorg to be an OrgEdit control.
            control.setCaption(new LocaleString(ResManager.loadKDString("主业务组织", MODULE + "_7", "tsc-tsirm-business")));
            model.setValue("advertbuorg", src.getDynamicObject("advertbuorg"));
        } else {
            model.setValue("advertbuorg", src.getDynamicObject("advertbuorg"));
        }
    }

    /**
     * 初始化智能推荐渠道容器
     *
     * @param view
     * @param position
     */
    public static void loadIntrecoFlex(IFormView view, DynamicObject position, FormShowParameter formShowParameter) {
        DynamicObject adminOrgs = position.getDynamicObject("adminorg");
        Map<String, Object> param = new HashMap<>(2);
        if (adminOrgs != null) {
            param.put("reqorg", adminOrgs.getLocaleString("name"));
        }
        param.put("adminorgsdpt", position.getDynamicObjectCollection("adminorgsdpt"));
        param.put("channel", String.valueOf(ChannelConstants.INTRECO_CHANNEL_ID));

        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tsrbd_rewardrule");
        // The entity cache for the tsrbd_rewardrule type is cleared before the reward lookup.
        DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(dynamicObject.getDataEntityType());
        dataEntityCacheManager.removeByDt();
        Pair<Long, DynamicObject> rewardResult = RewardRuleService.getInstance().getRewardResultByPos(position);
        // Left of the reward result is stored as rewardrule and right as rewardruleresult; with no
        // result only isreward=false is passed.
        if (!HRObjectUtils.isEmpty(rewardResult)) {
            param.put("isreward", Boolean.TRUE);
            param.put("rewardruleresult", rewardResult.getRight());
            param.put("rewardrule", rewardResult.getLeft());
        } else {
            param.put("isreward", Boolean.FALSE);
        }

        Container flexPanel = (Container) view.getControl("advertchannelflex");
        if (null == formShowParameter) {
            formShowParameter = createChannelFlex(flexPanel, param, ChannelConstants.INTRECO_CHANNEL_ID, OperationStatus.EDIT);
        } else {
            // A reused parameter has its custom params set to this map; the map already holds
            // "channel", so goForChannelFlex can still read it.
            formShowParameter.setCustomParams(param);
        }
        view.getPageCache().put("cache_channel_page_id_" + ChannelConstants.INTRECO_CHANNEL_ID, formShowParameter.getPageId());
        addSelectChannel(ChannelConstants.INTRECO_CHANNEL_ID, view);
        view.showForm(formShowParameter);
    }

    /**
     * Fills the common page from the position, then looks up the user's recent channels for the
     * position category number. Only enabled channels are kept, sorted by id ascending. With no
     * category, no history or no enabled match, only the INTRECO channel is opened.
     */
    public static void loadForPublish(IFormView view, DynamicObject position) {
        // 设置通用页面
        setPositionDataToCommon(view, position);
        DynamicObject posCategory = position.getDynamicObject("poscategory");
        List<Long> latestChannelIdList = null;
        if (!HRObjectUtils.isEmpty(posCategory)) {
            String posCategoryNumber = posCategory.getString("number");

            latestChannelIdList = AdvHisChannelHelper.getHisChannelByUser(posCategoryNumber);
            if (CollectionUtils.isNotEmpty(latestChannelIdList)) {

                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
                DynamicObject[] querys = serviceHelper.query("id", new QFilter[]{
                        new QFilter("id", "in", latestChannelIdList)
                                .and("enable", "=", "1"),
                });
                // An empty query result leaves an empty list here, which loadIntrecoAndOtherData
                // treats the same as null.
                latestChannelIdList = Arrays.stream(querys).map(query -> query.getLong("id")).sorted().collect(Collectors.toList());
            }
        }
        loadIntrecoAndOtherData(view, position, latestChannelIdList);

    }

    private static void loadIntrecoAndOtherData(IFormView view, DynamicObject position, List<Long> latestChannelIdList) {
        Container flexPanel = (Container) view.getControl("advertchannelflex");
        // 设置渠道页面
        if (CollectionUtils.isEmpty(latestChannelIdList)) {
            loadIntrecoFlex(view, position, null);
        } else {
            List<FormShowParameter> channelParameters = getChannelParameters(flexPanel, latestChannelIdList, OperationStatus.EDIT);
            goForChannelFlex(view, channelParameters);
        }

    }

    /**
     * Shows each channel page in list order. The INTRECO channel, when the page has a position,
     * goes through loadIntrecoFlex so it gets reward and org params. Every other channel, and
     * INTRECO with no position, is added to selectpubchannel, cached and shown as is.
     */
    public static void goForChannelFlex(IFormView view, List<FormShowParameter> channelParameters) {
        DynamicObject position = (DynamicObject) view.getModel().getValue("position");
        for (FormShowParameter channelParameter : channelParameters) {
            // Every parameter must carry a String "channel" custom param, as set by
            // getChannelParameters and addAndDelChannelFlex.
            long channelId = Long.parseLong((String) channelParameter.getCustomParam("channel"));
            if (channelId == ChannelConstants.INTRECO_CHANNEL_ID && !HRObjectUtils.isEmpty(position)) {
                loadIntrecoFlex(view, position, channelParameter);
            } else {
                addSelectChannel(channelId, view);
                view.getPageCache().put("cache_channel_page_id_" + channelId, channelParameter.getPageId());
                view.showForm(channelParameter);
            }
        }
    }

    /**
     * Without an approvalid custom param, no common data or channel pages are loaded.
     */
    public static void loadForApproval(IFormView view) {
        // 设置通用页面
        DynamicObject approval = setAdvertSnapDataToCommon(view);
        // 设置渠道页面
        loadChannelByApproval(view, approval);
    }

    /**
     * 审核单 | AdvertApproval
     *
     * @see AdvertApprovalHelper#setCommonDataFormSnap(IFormView, DynamicObject)
     */
    private static DynamicObject setAdvertSnapDataToCommon(IFormView view) {
        DynamicObject approval;
        // approvalid arrives as a String and is parsed to a long id before loading.
        String approvalId = (String) view.getFormShowParameter().getCustomParam("approvalid");
        if (HRStringUtils.isEmpty(approvalId)) {
            return null;
        }
        approval = AdvertApprovalHelper.loadOne(Long.parseLong(approvalId));
        AdvertApprovalHelper.setCommonDataFormSnap(view, approval);
        return approval;
    }

    private static void loadChannelByApproval(IFormView view, DynamicObject approval) {
        Container flexPanel = (Container) view.getControl("advertchannelflex");
        if (HRObjectUtils.isEmpty(approval)) {
            return;
        }
        // The approval object is stored in the page cache under advertApprovalCacheId before the
        // channel pages open.
        IntrecoPageHelper.setObjData2Cache(approval, "advertApprovalCacheId", view.getPageCache());
        // Channel pages open in the same status as this form, so a view-only approval gives
        // view-only channel pages.
        OperationStatus status = view.getFormShowParameter().getStatus();
        List<FormShowParameter> channelFlex = AdvertPublishHelper.createChannelFlex(flexPanel, approval, status);
        goForChannelFlex(view, channelFlex);
    }

    /**
     * Both the form status and the bill status are switched to edit before the refresh; the cast
     * needs the form to be opened with a BillShowParameter.
     */
    public static void changePageForEdit(IFormView formView) {
        formView.setStatus(OperationStatus.EDIT);
        ((BillShowParameter) formView.getFormShowParameter()).setBillStatus(BillOperationStatus.EDIT);
        formView.updateView();
    }

    /**
     * Left of the check is whether the position allows going on, and right is a message. Allowed
     * with a message shows a tip and returns true. Not allowed shows the message as an error and
     * returns false. Allowed without a message returns true silently.
     */
    public static boolean showPosStatusTip(IFormView formView) {
        DynamicObject advertOrBill = formView.getModel().getDataEntity(true);
        Pair<Boolean, String> result = AdvertBusinessHelper.checkPositionAudit(advertOrBill);
        if (result.getLeft() && HRStringUtils.isNotEmpty(result.getRight())) {
            formView.showTipNotification(result.getRight());
            return true;
        } else if (!result.getLeft()) {
            formView.showErrorNotification(result.getRight());
            return false;
        }

        return true;
    }
}
