/*
 * Static helpers for the internal recommendation record list and its filters. They build the form
 * parameters opened by list hyperlinks, turn a user filter into a position filter through position
 * management rows, add enum filter columns, compose a default permission filter, and load or save
 * records. One service helper bound to the record entity is shared by the hyperlink, query and
 * save methods. getNameValues returns maps keyed "name" and "value", which is the shape
 * setComboItems reads.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public final class RecommendRecordHelper {

    /**
     * Used as the key prefix for localized strings loaded through ResManager.
     */
    private static final String MODULE = RecommendRecordHelper.class.getName();
    /**
     * 不允许创建
     */
    private RecommendRecordHelper() {
    }

    /**
     * Bound to the recommendation record entity and reused across calls by
     * getParamForHyperLinkClick, queryByAppfileId and save.
     */
    private static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tsirp_intreco_record");

    /**
     * 列表超链接参数
     *
     * @param fieldName
     * @param args
     * @return
     */
    public static FormShowParameter getParamForHyperLinkClick(String fieldName, HyperLinkClickArgs args, IFormView view) {
        // The focused row's primary key identifies the clicked record, which is then loaded whole
        // so both branches can read its advert and position.
        BillList source = (BillList) args.getHyperLinkClickEvent().getSource();
        Object pkId = source.getFocusRowPkId();
        DynamicObject recommendRecord = SERVICE_HELPER.queryOne(pkId);
        // The advert id is read before branching because both branches pass it on.
        Long advertPk = recommendRecord.getDynamicObject("advertId").getLong("id");
        FormShowParameter showParameter = null;
        // The "name" column opens the record itself read-only in a new main tab. The caption is a
        // localized prefix plus the candidate name, and the advert id and position object are
        // passed as custom parameters.
        if ((HRStringUtils.equals(fieldName, "name"))) {
            showParameter = new BaseShowParameter();
            showParameter.setFormId("tsirp_intreco_record");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ((BaseShowParameter) showParameter).setPkId(pkId);
            String msg = ResManager.loadKDString("候选人-", MODULE + "_0", "tsc-tsrbs-formplugin");
            showParameter.setCaption(msg + recommendRecord.getString("name"));
            showParameter.setCustomParam("advertId", advertPk);
            DynamicObject pos = recommendRecord.getDynamicObject("position");
            showParameter.setCustomParam("positionid", pos);
        } else if (HRStringUtils.equals(fieldName, "advertid_fullname")) {
            // The second argument joins page id and advert id as text, e.g. page "p1" and advert
            // 100 give "p1100". Any field other than these two leaves the result null.
            showParameter = IntrecoBusinessHelper.openIntrecoDetail(advertPk, view.getPageId() + advertPk);
            showParameter.setCustomParam("from", "intreco_rr_list");
        }
        return showParameter;
    }

    /**
     * 根据用户过滤得到岗位 id
     *
     * @param filter
     * @return
     */
    public static QFilter getPosPrinByUser(QFilter filter) {
        // The incoming filter's value is taken as the user ids, and its compare operator is reused
        // for both the lookup and the returned filter.
        Object userIds = filter.getValue();
        HRBaseServiceHelper posManageHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        // Matches the users against the multi-valued posprin field of position management rows.
        QFilter qFilter = new QFilter("posprin.fbasedataid", filter.getCP(), userIds);
        DynamicObject[] positions = posManageHelper.query("position", qFilter.toArray());
        // With no matching rows, the result is still a position filter, with a null value, rather
        // than no filter.
        if (ArrayUtils.isEmpty(positions)) {
            return new QFilter("position", filter.getCP(), null);
        }
        // E.g. rows for positions 11 and 12 give "position <cp> [11, 12]".
        List<Long> posIdList = Arrays.stream(positions).map(pos -> pos.getLong("position.id")).collect(Collectors.toList());
        return new QFilter("position", filter.getCP(), posIdList);
    }

    public static List<Long> getAllPermOrgIds(String entityId) {
        // Only the list half of the pair is returned; the Boolean is dropped.
        Pair<Boolean, List<Long>> hrStructureOrgAndAllPermOrgs = HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg("tsirm", entityId, "47150e89000000ac");
        List<Long> value = hrStructureOrgAndAllPermOrgs.getValue();
        return value;
    }

    /**
     * Builds an enum common filter column from name/value maps and inserts it at index. Null or
     * empty nameAndVals yields a column with no items.
     */
    public static void setComboItems(FilterContainerInitArgs filterContainerInitArgs, List<Map<String, String>> nameAndVals, String fieldName, String captionName, int index, String defaultVal, boolean mustInput, boolean multi) {
        List<FilterColumn> filterColumnList = filterContainerInitArgs.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonFilterColumn commonFilterColumn = new CommonFilterColumn();
        commonFilterColumn.setFieldName(fieldName);
        commonFilterColumn.setCaption(new LocaleString(captionName));
        commonFilterColumn.setMustInput(mustInput);
        commonFilterColumn.setEntityField(true);
        commonFilterColumn.setMulti(multi);
        commonFilterColumn.setDefaultValue(defaultVal);
        List<ComboItem> combos = new ArrayList<>();
        if (nameAndVals != null && !nameAndVals.isEmpty()) {
            for (Map<String, String> nameAndVal : nameAndVals) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(nameAndVal.get("name")));
                item.setValue(nameAndVal.get("value"));
                combos.add(item);
            }
        }
        commonFilterColumn.setComboItems(combos);
        commonFilterColumn.setType("enum");
        // List.add shifts later columns right and throws IndexOutOfBoundsException unless 0 <=
        // index <= size.
        filterColumnList.add(index, commonFilterColumn);
    }

    public static QFilter getDefaultDataQFilter() {
        // Admin orgs the current user may see for positions; only consulted when the user is not a
        // super user.
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(
                RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position",
                "47150e89000000ac", "adminorg", null);
        // An always-true base condition so later restrictions can simply be ANDed on.
        QFilter defaultFilter = new QFilter("1", "=", 1);
        // Users with advert org permission get the unrestricted base filter.
        boolean isSuperMan = AdvertTplExDataHelper.getAdvertOrgPerm();
        if (isSuperMan) {
            return defaultFilter;

        }
        //和当前用户有塞选权限
        List<Long> allPermOrgIds = getAllPermOrgIds("tsirm_position");
        // Limits rows to business units the user has permission on.
        QFilter busUnitQFilter = new QFilter("posbizid", "in", allPermOrgIds);
        defaultFilter = defaultFilter.and(busUnitQFilter);
        // The admin-org restriction is added only when the user lacks permission on all orgs.
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            QFilter adminOrgFilter = new QFilter("posorgid", "in", authorizedOrgResult.getHasPermOrgs());
            defaultFilter = defaultFilter.and(adminOrgFilter);
        }
        return defaultFilter;
    }

    /**
     * Sorts the caller's array in place by ascending id, then maps each object to its name and its
     * id as a string.
     */
    public static List<Map<String, String>> getNameValues(DynamicObject[] dynamicObjects) {
        List<Map<String, String>> nameAndVals = new ArrayList<>(dynamicObjects == null ? 0 : dynamicObjects.length);
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            // E.g. ids 5 and 2 are reordered to 2, 5, so items keep a stable id order.
            Arrays.sort(dynamicObjects, (o1, o2) -> {
                long diff = o1.getLong("id") - o2.getLong("id");
                if (diff > 0L) {
                    return 1;
                }
                if (diff == 0L) {
                    return 0;
                }
                return -1;
            });
            for (int i = 0; i < dynamicObjects.length; i++) {
                Map<String, String> nameAndVal = Maps.newHashMapWithExpectedSize(2);
                nameAndVal.put("name", dynamicObjects[i].getString("name"));
                nameAndVal.put("value", dynamicObjects[i].getString("id"));
                nameAndVals.add(nameAndVal);
            }
        }
        return nameAndVals;
    }

    public static DynamicObject[] queryByAppfileId(DynamicObject[] appfiles) {
        // Collects the ids of the given application files and loads every record whose canappfile
        // is among them.
        List<Long> appfileIds = Arrays.stream(appfiles).map(af -> af.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("canappfile", "in", appfileIds);
        return SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 推荐记录持久化
     *
     * @param recommendRecordList
     */
    public static void save(List<DynamicObject> recommendRecordList) {
        // Null or empty input returns without calling the service.
        if(CollectionUtils.isEmpty(recommendRecordList)) {
            return;
        }

        SERVICE_HELPER.save(recommendRecordList.toArray(new DynamicObject[recommendRecordList.size()]));
    }
}
