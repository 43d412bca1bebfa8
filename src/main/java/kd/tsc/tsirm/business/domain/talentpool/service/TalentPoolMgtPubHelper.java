/*
 * Helper for public talent pools in the management list and its F7 pickers; getInstance builds a
 * fresh object on every call. For users who are not super users, the org picker is limited to
 * organizations granted under a permission item. getDefaultFilter picks pool type A or B from the
 * formId custom parameter or the list's bill form id, limits results to permitted orgs and hides
 * two allocated-pool constants. When beforeF7SelectParent has set isSelectParent, it also admits
 * pool 1020 or 1030. Permitted orgs come as a Pair whose left flag allows every org and whose
 * right list holds allowed org ids.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtPubHelper extends TalentPoolMgtHelper {

    public static TalentPoolMgtPubHelper getInstance() {
        return new TalentPoolMgtPubHelper();
    }

    private TalentPoolMgtPubHelper() {
    }

    //当前账号拥有的组织权限汇总
    private Pair<Boolean, List<Long>> permOrgResult = null;

    /**
     * Super users see the picker unfiltered. Everyone else gets the same id-in filter on both the
     * tree and the list, so an org hidden in one cannot be reached through the other.
     */
    public void beforeF7SelectOrg(BeforeF7SelectEvent beforeF7SelectEvent, String formId) {
        if (!TalentPoolMgtPermHelper.isSuperUser()) {
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            Pair<Boolean, List<Long>> newPermOrgResult = TalentPoolMgtPermHelper.getAllPermOrg(formId, "47156aff000000ac");
            QFilter qFilter = TalentPoolMgtQFilterHelper.getQFilter(newPermOrgResult.getRight(), "id");
            formShowParameter.getTreeFilterParameter().setQFilters(Collections.singletonList(qFilter));
            formShowParameter.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        }
    }

    /**
     * Copies the formId custom parameter onto the picker and the current view. It marks the picker
     * with isSelectParent so that getDefaultFilter, when run for that picker, adds the fixed
     * parent pool id.
     */
    public void beforeF7SelectParent(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        Object formId = beforeF7SelectEvent.getFormShowParameter().getCustomParam("formId");
        formShowParameter.setCustomParam("formId", formId);
        view.getFormShowParameter().setCustomParam("formId", formId);
        formShowParameter.setShowTitle(false);
        formShowParameter.setCustomParam("isSelectParent", "1");
        formShowParameter.setCaption(TalentPoolMgtEnum.TPM_7.getValue());
    }

    /**
     * The always-true 1 = 1 start survives only when no formId parameter exists and the bill form
     * id matches neither auto form. Example: with no formId and bill form tsirm_talent_dimi_auto
     * the type is B. With formId tsirm_talentpoolmgt_onjob it is A, and any other non-empty formId
     * gives B.
     */
    public QFilter getDefaultFilter(IFormView view) {
        QFilter qFilter = new QFilter("1", "=", 1);
        String formId = (String) view.getFormShowParameter().getCustomParam("formId");
        if (ObjectUtils.isEmpty(formId)) {
            // The cast assumes that a view without a formId parameter was opened as a list.
            ListShowParameter lsp = (ListShowParameter) view.getFormShowParameter();
            formId = lsp.getBillFormId();
            if ("tsirm_talent_onjob_auto".equals(formId)) {
                qFilter = TalentPoolMgtQFilterHelper.poolTypeQFilter("A");
            } else if ("tsirm_talent_dimi_auto".equals(formId)) {
                qFilter = TalentPoolMgtQFilterHelper.poolTypeQFilter("B");
            }
        } else {
            if ("tsirm_talentpoolmgt_onjob".equals(formId)) {
                qFilter = TalentPoolMgtQFilterHelper.poolTypeQFilter("A");
            } else {
                qFilter = TalentPoolMgtQFilterHelper.poolTypeQFilter("B");
            }
        }
        // Reassigning is harmless: once the cache is filled, checkHasPermOrgResult returns the
        // same Pair.
        permOrgResult = checkHasPermOrgResult(view);
        qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(permOrgResult.getRight(), "org"));
        // Keeps the two allocated pools out of the result whichever branch chose the pool type.
        qFilter.and("id", "not in", ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED,
                TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        Object isSelectParent = view.getFormShowParameter().getCustomParam("isSelectParent");
        // The or is applied last, so pool 1020 (on-job form) or 1030 (any other form) is
        // selectable even outside the permitted orgs. When formId came from the bill form id, an
        // auto form never equals tsirm_talentpoolmgt_onjob, so it yields 1030.
        if (ObjectUtils.isNotEmpty(isSelectParent)) {
            if ("tsirm_talentpoolmgt_onjob".equals(formId)) {
                qFilter.or("id", "=", 1020L);
            } else {
                qFilter.or("id", "=", 1030L);
            }
        }
        return qFilter;
    }

    /**
     * Returns false for any view not shown as a list, so no cast is attempted on other parameter
     * types.
     */
    public static boolean isLookUp(IFormView view) {
        FormShowParameter form = view.getFormShowParameter();
        return form instanceof ListShowParameter && ((ListShowParameter) form).isLookUp();
    }

    /**
     * The view argument is ignored; every view gets the same permission item.
     */
    public static String getPermissionItem(IFormView view) {
        return "47150e89000000ac";
    }

    /**
     * Computed once per instance. Lookup lists use the HR structure view combined with the user's
     * permitted orgs. Other views query by the fixed permission item and the form id, falling back
     * to the list bill form id when the formId parameter is empty. Later calls return the cached
     * Pair even for a different view.
     */
    public Pair<Boolean, List<Long>> checkHasPermOrgResult(IFormView view) {
        if (null == permOrgResult) {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            boolean isLookUp = false;
            if (formShowParameter instanceof ListShowParameter) {
                isLookUp = ((ListShowParameter) formShowParameter).isLookUp();
            }
            if (isLookUp) {
                permOrgResult = HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg();
            } else {
                String formId = (String) view.getFormShowParameter().getCustomParam("formId");
                if (ObjectUtils.isEmpty(formId)) {
                    ListShowParameter lsp = (ListShowParameter) view.getFormShowParameter();
                    formId = lsp.getBillFormId();
                }
                String permissionItem = getPermissionItem(view);
                permOrgResult = getPermOrgResult(view.getPageCache(), permissionItem, formId);
            }

        }
        return permOrgResult;
    }

    /**
     * The same key serves as column key, list field key and field name, so the column binds to the
     * list field of that name. colIndex sets its display sequence.
     */
    public static ListColumn createListColumn(String key, String caption, int colIndex) {
        ListColumn col = new ListColumn();
        col.setCaption(new LocaleString(caption));
        col.setKey(key);
        col.setListFieldKey(key);
        col.setFieldName(key);
        col.setSeq(colIndex);
        return col;
    }

    //判断人才库有无权限,如果有权限就把组织复制
    public void setOrgValue(IDataModel dataModel, Pair<Boolean, List<Long>> addPermItem, long orgID) {
        // Keeps orgID when the Pair allows it and clears org otherwise. Example: Pair (false, [7,
        // 8]) clears orgID 9 but keeps orgID 8.
        dataModel.setValue("org", setValue(addPermItem, orgID) ? orgID : null);
    }

    //人才库组织发生变化人才库上级就应该改变
    public void setParentValue(IDataModel dataModel, Pair<Boolean, List<Long>> addPermItem) {
        // With an all-org grant (left true) the parent is left as it is, and neither the org check
        // nor the security check runs.
        if (!addPermItem.getLeft()) {
            DynamicObject dataEntity = dataModel.getDataEntity();
            // The parent's org is read through parent.org.id, and the parent is dropped when that
            // org is not permitted.
            long orgID = dataModel.getDataEntity().getLong("parent.org.id");
            if (!setValue(addPermItem, orgID)) {
                dataModel.setValue("parent", null);
                return;
            }
            //开启安全级过滤时，上级的安全级低于当前用户安全级则清空上级
            if (TalentPoolMgtPermHelper.querySecurityConf()) {
                DynamicObject userSecurityObj = TalentPoolMgtPermHelper.queryUserSecurityLevel();
                long parentSecLevelId = dataEntity.getLong("parent.seclevel.id");
                DynamicObject securityLevel = SecuserHelper.getSecurityLevel(parentSecLevelId);
                // If either security level cannot be found, the parent is kept. Example: parent
                // index 2 against user index 3 clears the parent, while index 3 or higher keeps
                // it.
                if (userSecurityObj != null && securityLevel != null
                        && securityLevel.getLong("index") < userSecurityObj.getLong("index")) {
                    dataModel.setValue("parent", null);
                }
            }
        }
    }

    public boolean setValue(Pair<Boolean, List<Long>> addPermItem, long orgID) {
        // True when every org is allowed or the list holds orgID, so a non-null list is expected
        // whenever the flag is false.
        return addPermItem.getLeft() || addPermItem.getRight().contains(orgID);
    }
}
