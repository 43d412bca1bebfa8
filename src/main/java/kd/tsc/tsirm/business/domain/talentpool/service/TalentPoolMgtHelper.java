/*
 * Backs the talent pool tree form with queries, validations and post-operation bookkeeping over
 * the tsirm_talentpoolmgt entity, whose records form a tree through parent, a dot-separated
 * longnumber path and a numeric level. Form plugins call edit or add before saving to reject a
 * missing parent, a node moved under itself or its own subtree, a tree that is too deep, or a
 * duplicate sibling name. Edit may instead raise a confirm whose answer comes back under the
 * btnsave callback. Inside the save transaction editData shifts the descendants' level and org,
 * afterwards removeCache evicts the subtree from the entity cache, and afterDoOperation then tells
 * the parent view through its page cache what happened.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.consts.PermItemConst;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.oprecord.TalentPoolOpRecordService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtHelper implements PermItemConst {
    /**
     * Static service over tsirm_talentpoolmgt that every query and update in this class goes
     * through.
     */
    public static final HRBaseServiceHelper talentPoolMgtServiceHelper = new HRBaseServiceHelper("tsirm_talentpoolmgt");

    private static final TalentPoolMgtHelper TALENT_POOL_MGT_HELPER = new TalentPoolMgtHelper();

    public static TalentPoolMgtHelper getInstance() {
        return TALENT_POOL_MGT_HELPER;
    }

    public static DynamicObject[] queryTalentPool(String queryFields, QFilter filters, String orderBys) {
        // A null filter falls back to TalentPoolMgtQFilterHelper.enableFilter() and null fields
        // fall back to just id, so callers can pass null for either; orderBys is passed on
        // unchanged.
        filters = filters == null ? TalentPoolMgtQFilterHelper.enableFilter() : filters;
        queryFields = queryFields == null ? "id" : queryFields;
        return talentPoolMgtServiceHelper.query(queryFields, filters.toArray(), orderBys);
    }

    public static DynamicObject[] queryTalentPool(QFilter filters) {
        filters = filters == null ? TalentPoolMgtQFilterHelper.enableFilter() : filters;
        // Same null-filter default, but loads the standard column set from selectProperties and
        // always orders by id.
        return talentPoolMgtServiceHelper.query(selectProperties(), filters.toArray(), "id");
    }

    /**
     * Returns true whenever queryOne completes and false when it throws anything, so the result
     * tells whether the lookup ran without error, not what it returned.
     */
    public static boolean queryTalentPoolByIdWithTryCatch(Long id) {
        boolean removeFlag;
        try {
            talentPoolMgtServiceHelper.queryOne(id);
            removeFlag = true;
        } catch (Throwable e) {
            removeFlag = false;
        }
        return removeFlag;
    }

    public static DynamicObject queryTalentPoolByFID(Long id) {
        return talentPoolMgtServiceHelper.queryOne(id);
    }

    public static DynamicObject[] queryTalentPoolsByFID(Long id) {
        return talentPoolMgtServiceHelper.query(new QFilter[]{new QFilter("id", QCP.equals, id)});
    }

    /**
     * Loads the permitted-org pair for formId in the tsirm app once per page and keeps it in the
     * page cache as JSON under hasPermOrgResult; later calls rebuild the pair from that JSON
     * instead of asking the permission service again.
     */
    public Pair<Boolean, List<Long>> getPermOrgResult(IPageCache pageCache, String permissionItem, String formId) {
        Object result = null;
        if (pageCache.get("hasPermOrgResult") == null) {
            result = TalentPoolMgtPermHelper.getAllPermOrg(formId, permissionItem);
            pageCache.put("hasPermOrgResult", JSON.toJSONString(result));
        } else {
            // The cached JSON is read as an object whose key is the boolean flag as text and whose
            // value is the id list; each entry overwrites result, so with no entries the method
            // returns null and with several only the last survives.
            JSONObject hasPermOrgResult = JSON.parseObject(pageCache.get("hasPermOrgResult"));
            for (Map.Entry<String, Object> entry : hasPermOrgResult.entrySet()) {
                result = new MutablePair<>(Boolean.parseBoolean(entry.getKey()),
                        JSON.parseArray(JSON.toJSONString(entry.getValue()), Long.class));
            }
        }
        return (Pair<Boolean, List<Long>>) result;
    }

    /**
     * Climbs from this view through its parent views until one carries an appid custom parameter,
     * returning null if none up the chain does.
     */
    public String getPageParam(IFormView formView) {
        String appId = (String) formView.getFormShowParameter().getCustomParam("appid");
        if (appId == null && formView.getParentView() != null) {
            return getPageParam(formView.getParentView());
        }
        return appId;
    }

    /**
     * Runs inside the save transaction and uses only the first data entity: when its org or parent
     * differs from the stored record, every descendant gets the same level shift and the node's
     * new org.
     */
    public void editData(BeginOperationTransactionArgs bot) {
        DynamicObject[] dataEntities = bot.getDataEntities();
        QFilter qFilter1 = new QFilter("id", QCP.equals, dataEntities[0].getLong("id"));
        DynamicObject[] original = TalentPoolMgtHelper.queryTalentPool("org,parent,longnumber", qFilter1, null);
        if (original.length == 1) {
            long level = dataEntities[0].getLong("level");
            if (dataEntities[0].getLong("org.id") != original[0].getLong("org.id")
                    || dataEntities[0].getLong("parent.id") != original[0].getLong("parent.id")) {
                Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                // The pattern path.% matches only strict descendants and the or adds the node
                // itself, so with descending level order the node, being shallowest, comes last.
                QFilter qFilter = new QFilter("longnumber", QCP.like, original[0].getString("longnumber") + ".%").or(qFilter1);
                String fields = String.join(",", "id", "modifytime", "org", "level");
                DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(fields, qFilter, "level desc");
                int length = dynamicObjects.length;
                // The last row, the stored node, is skipped because the save itself writes it;
                // each other row moves by the new level minus the stored one, e.g. a node moved
                // from level 3 to 5 turns a level-4 child into level 6.
                for (int i = 0; i < length - 1; i++) {
                    long originalLevel = dynamicObjects[length - 1].getLong("level");
                    dynamicObjects[i].set("level", dynamicObjects[i].getLong("level") + level - originalLevel);
                    dynamicObjects[i].set("modifytime", now);
                    dynamicObjects[i].set("org", dataEntities[0].getDynamicObject("org"));
                }
                // Only descendants need writing, so nothing is updated when the query found the
                // node alone.
                if (length > 1) {
                    talentPoolMgtServiceHelper.update(dynamicObjects);
                }
            }
        }
    }

    /**
     * After the transaction, evicts from the entity cache every record whose longnumber starts
     * with the saved node's longnumber, so later reads of those ids go past the cache.
     */
    public void removeCache(EndOperationTransactionArgs eot) {
        DynamicObject[] dataEntities = eot.getDataEntities();
        String number = dataEntities[0].getString("longnumber");
        // Unlike editData, the pattern has no dot, so it matches the node itself plus any
        // longnumber that merely begins with the same characters; only id is loaded because null
        // fields default to id.
        QFilter qFilter = new QFilter("longnumber", QCP.like, number + "%");
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(null, qFilter, null);

        // A single match leaves the cache as it is; the entity type of the first row drives the
        // cache manager for all rows.
        if (dynamicObjects.length > 1) {
            // 清空缓存中的数据
            DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(dynamicObjects[0].getDataEntityType());
            Arrays.stream(dynamicObjects).forEach((dynamicObject -> {
                long id = dynamicObject.getLong("id");
                dataEntityCacheManager.removeByPrimaryKey(new Object[]{id});
            }));
        }
    }

    /**
     * Reads a JSON list stored in the view's page cache under param and turns it into objects of
     * clazz; a missing or empty entry yields a new empty list rather than null.
     */
    public static < T > List< T > getUsers(IFormView view, Class< T > clazz, String param) {
        String sharers = view.getPageCache().get(param);
        if (HRStringUtils.isEmpty(sharers)) {
            return new ArrayList<>(0);
        }
        return SerializationUtils.fromJsonStringToList(sharers, clazz);
    }

    public static String getCodeNumber() {
        // Asks the code rule service for the next tsirm_talentpoolmgt number, evaluated against a
        // freshly generated blank record.
        return CodeRuleServiceHelper.getNumber("tsirm_talentpoolmgt", talentPoolMgtServiceHelper.generateEmptyDynamicObject(), null);
    }

    public static boolean recycleNumber(String number) {
        // Hands a number back to the same code rule, again using a blank record; the boolean is
        // whatever the code rule service reports.
        return CodeRuleServiceHelper.recycleNumber("tsirm_talentpoolmgt", talentPoolMgtServiceHelper.generateEmptyDynamicObject(), null, number);
    }

    /**
     * Returns true when another node under the same parent already has this name, and an empty
     * name counts as no clash. Only the first match is checked, and a match carrying the node's
     * own id, the record being edited, is not a clash.
     */
    public boolean checkSameParentUnique(DynamicObject dataEntity, DynamicObject parent) {
        String name = dataEntity.getString("name");
        if (ObjectUtils.isEmpty(name)) {
            return false;
        }
        long parentID = parent.getLong("id");
        QFilter qFilter = new QFilter("parent", QCP.equals, parentID);
        qFilter.and(new QFilter("name", QCP.equals, name));
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(null, qFilter, null);
        return dynamicObjects.length != 0 && dynamicObjects[0].getLong("id") != dataEntity.getLong("id");
    }

    public boolean checkNodeLevel(DynamicObject dataEntity) {
        DynamicObject parent = dataEntity.getDynamicObject("parent");
        // Reloads the parent from the database instead of using the model's copy, and refuses once
        // the parent sits at level 10 or deeper: parent level 9 passes, level 10 fails.
        DynamicObject parentNew = queryTalentPoolByFID(parent.getLong("id"));
        long level = parentNew.getLong("level");
        return level > 9;
    }

    /**
     * Predicts the deepest level the moved subtree would reach: the deepest stored level plus the
     * node's level change, with the node itself last in the descending list. E.g. stored node
     * level 3, deepest descendant 6, node now at level 5 gives 6 + (5 - 3) = 8, which is allowed;
     * only results above 10 fail.
     */
    public boolean checkEditNodeLevel(DynamicObject dataEntity) {
        QFilter qFilter = new QFilter("longnumber", QCP.like, dataEntity.getString("longnumber") + ".%")
                .or("id", QCP.equals, dataEntity.getLong("id"));
        String fields = String.join(",", "id", "modifytime", "org", "level");
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(fields, qFilter, "level desc");
        return dynamicObjects.length > 0 && dynamicObjects[0].getLong("level")
                + (dataEntity.getLong("level") - dynamicObjects[dynamicObjects.length - 1].getLong("level")) > 10;
    }

    public boolean nowEqualsParent(DynamicObject dataEntity, DynamicObject parent) {
        // Identity is judged by number, not by id.
        return parent.getString("number").equals(dataEntity.getString("number"));
    }

    public boolean nowEqualsNowSub(DynamicObject dataEntity, DynamicObject parent) {
        // Appending a dot to both paths makes the prefix test stop at segment boundaries: node 1.2
        // with parent 1.2.3 is rejected, while parent 1.20 is not, since 1.20. does not start with
        // 1.2. .
        return (parent.getString("longnumber") + ".").startsWith(dataEntity.getString("longnumber") + ".");
    }

    /**
     * Builds the confirm text for a non-leaf save: the org-change message, the parent-change
     * message, or both joined by the escaped line-break text, and null when neither org nor parent
     * changed.
     */
    public String openFormTips(DynamicObject original, DynamicObject now) {
        String tips = null;
        String tipsB = MessageFormat.format(TalentPoolMgtEnum.TPM_10.getValue(), now.getString("name"), now.getString("parent.name"));
        String tipsA = MessageFormat.format(TalentPoolMgtEnum.TPM_5.getValue(), now.getString("name"), now.getString("org.name"));
        if (now.getLong("org.id") != original.getLong("org.id") && now.getLong("parent.id") != original.getLong("parent.id")) {
            tips = tipsA + "\\r\\n" + tipsB;
        } else if (now.getLong("org.id") != original.getLong("org.id")) {
            tips = tipsA;
        } else if (now.getLong("parent.id") != original.getLong("parent.id")) {
            tips = tipsB;
        }
        return tips;
    }

    /**
     * Loads id, name, picture and number of the given bos_user ids in one query; ids with no user
     * are simply absent from the result.
     */
    public DynamicObject[] queryUser(List< Long > users) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
        QFilter qFilter = new QFilter("id", QCP.in, users);
        String selectProperties = "id,name,picturefield,number";
        return serviceHelper.query(selectProperties, qFilter.toArray());
    }

    public static DynamicObject[] getDynamicObjects(Long currentNodeId) {
        QFilter queryQFilter = TalentPoolMgtQFilterHelper.getQFilterByID(currentNodeId);
        return TalentPoolMgtHelper.queryTalentPool(queryQFilter);
    }

    /**
     * Pre-save checks for editing; each failure shows its own error and returns false, so the save
     * does not go ahead. The in-memory tests run before the ones that query the database.
     */
    public boolean edit(IFormView view, IDataModel dataModel, IFormPlugin plugin) {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        DynamicObject parent = dataEntity.getDynamicObject("parent");
        if (parent == null) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_20.getValue());
            return false;
        }
        if (nowEqualsParent(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_13.getValue());
            return false;
        }
        if (nowEqualsNowSub(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_14.getValue());
            return false;
        }
        if (checkNodeLevel(dataEntity)) {
            view.showErrorNotification(MessageFormat.format(TalentPoolMgtEnum.TPM_15.getValue(), parent.getString("name")));
            return false;
        }
        if (checkEditNodeLevel(dataEntity)) {
            view.showErrorNotification(MessageFormat.format(TalentPoolMgtEnum.TPM_17.getValue(), parent.getString("name")));
            return false;
        }
        if (checkSameParentUnique(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_16.getValue());
            return false;
        }

        // The stored record, compared with the edited model to detect org or parent changes.
        DynamicObject original = queryTalentPoolByFID(dataEntity.getLong("id"));
        // 叶子节点不需要提示所属组织和父节点的变更 直接保存
        if (original.getBoolean("isleaf")) {
            return true;
        }
        // The confirm routes the user's answer back to plugin under callback id btnsave, and
        // returning false holds the save until that answer arrives; when nothing changed the save
        // proceeds at once.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("btnsave", plugin);
        String tips = openFormTips(original, dataEntity);
        if (tips != null) {
            view.showConfirm(tips, MessageBoxOptions.OKCancel, confirmCallBackListener);
            return false;
        }
        return true;
    }

    /**
     * Pre-save checks for a new node: only the parent, depth and sibling-name checks apply, and
     * the self, descendant and subtree-depth checks of edit are left out.
     */
    public boolean add(IFormView view, IDataModel dataModel) {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        DynamicObject parent = dataEntity.getDynamicObject("parent");
        if (parent == null) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_20.getValue());
            return false;
        }
        if (checkNodeLevel(dataEntity)) {
            view.showErrorNotification(MessageFormat.format(TalentPoolMgtEnum.TPM_15.getValue(), parent.getString("name")));
            return false;
        }
        if (checkSameParentUnique(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_16.getValue());
            return false;
        }
        return true;
    }

    public static String selectProperties() {
        return String.join(",", "id", "name", "number", "parent", "longnumber", "level", "creator", "org", "pooltype", "seclevel");
    }

    public static String[] getTalentPoolColumns() {
        return new String[]{"number", "level", "nodetype", "creator", "createtime", "modifier", "modifytime", "status", "enable"};
    }

    /**
     * After a successful save or delete, leaves a marker in the parent view's page cache under
     * operation (new, edit or delete); nothing happens without a parent view or when the result
     * failed.
     */
    public void afterDoOperation(AfterDoOperationEventArgs aoe, IFormView view, IDataModel dataModel) {
        final String operateKey = aoe.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            OperationResult opResult = aoe.getOperationResult();
            if (opResult != null && opResult.isSuccess()) {
                IFormView parentView = view.getParentView();
                // Whether the save was an add or an edit is read from the OperationStatus entry of
                // this view's page cache, which must hold the status's toString text.
                final String operationStatus = view.getPageCache().get("OperationStatus");
                if (parentView != null) {
                    if (HRStringUtils.equals(operationStatus, OperationStatus.ADDNEW.toString())) {
                        parentView.getPageCache().put("operation", "new");
                        // For adds, the new id and the parent's primary key are passed up as well.
                        parentView.getPageCache().put("insertId", String.valueOf(dataModel.getValue("id")));
                        final DynamicObject parent = (DynamicObject) dataModel.getValue("parent");
                        parentView.getPageCache().put("parentID", String.valueOf(parent.getPkValue()));

                        // Operation records are written only for nodes whose nodetype is A.
                        if ("A".equals(dataModel.getValue("nodetype"))) {
                            TalentPoolOpRecordService.getInstance().newOPRecord(dataModel);
                        }
                    } else if (HRStringUtils.equals(operationStatus, OperationStatus.EDIT.toString())) {
                        parentView.getPageCache().put("operation", "edit");
                        if ("A".equals(dataModel.getValue("nodetype"))) {
                            TalentPoolOpRecordService.getInstance().editOPRecord(view, dataModel);
                        }
                    }
                }
            }
        } else if (HRStringUtils.equals(operateKey, "delete")) {
            OperationResult opResult = aoe.getOperationResult();
            if (opResult != null && opResult.isSuccess()) {
                IFormView parentView = view.getParentView();
                if (parentView != null) {
                    parentView.getPageCache().put("operation", "delete");
                }
            }
        }
    }

    /**
     * 查询密级为空的人才池数据 将其密级统一更新为默认密级
     */
    public static void dealTalentPoolSeclevel() {
        DynamicObject[] talentPoolDts = queryTalentPoolWithEmptySecurity();
        for (DynamicObject talentPoolDt : talentPoolDts) {
            talentPoolDt.set("seclevel", "1070");
        }
        talentPoolMgtServiceHelper.update(talentPoolDts);
    }

    private static DynamicObject[] queryTalentPoolWithEmptySecurity() {
        // An unset seclevel is matched as 0, and only pools of type A are included; only id and
        // seclevel are loaded because nothing else is changed.
        QFilter qFilter = new QFilter("seclevel", QCP.equals, 0);
        qFilter.and(new QFilter("pooltype", QCP.equals, "A"));
        return talentPoolMgtServiceHelper.query("id,seclevel", qFilter.toArray());
    }

    public boolean isDeleteData(ITreeModel treeModel) {
        String currentNodeId = (String) treeModel.getCurrentNodeId();
        // The root node id 0 has no record, so it is never reported as deleted; any other current
        // node counts as deleted once its record no longer exists.
        return !HRStringUtils.equals(currentNodeId, "0") && !talentPoolMgtServiceHelper.isExists(currentNodeId);
    }

    public boolean isDeleteConfirmOperation(MessageBoxClosedEvent event) {
        // True only when the user answered Yes to the confirm raised with callback id delete.
        return event.getResult() == MessageBoxResult.Yes && HRStringUtils.equals(event.getCallBackId(), "delete");
    }

    /**
     * Narrows the caller's list filter to the selected tree node: for a non-root node without the
     * include-lower option, only its own level and the next are kept, e.g. level 3 keeps levels 3
     * and 4. The return value of and is discarded, so the narrowing reaches the caller only
     * through qFilter itself.
     */
    public void notRootAddQFilter(QFilter qFilter, String nodeId, IFormView view, IDataModel model) {
        if (!StringUtils.equals("0", nodeId)) {
            DynamicObject[] dynamicObject = getDynamicObjects(Long.valueOf(nodeId));
            // A node whose record is gone gets a tip and leaves the filter untouched.
            if (dynamicObject.length == 0) {
                view.showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
                return;
            }
            // Node ids 1020 and 1030 are never narrowed by level.
            if ("1020".equals(nodeId) || "1030".equals(nodeId)) {
                return;
            }
            boolean isContainLower = (Boolean) model.getValue("iscontainlower1");
            if (!isContainLower) {
                long level = dynamicObject[0].getLong("level");
                qFilter.and(new QFilter("level", QCP.in, new Long[]{level, level + 1}));
            }
        }
    }

    public boolean isExists(QFilter qFilter) {
        return talentPoolMgtServiceHelper.isExists(qFilter);
    }

    /**
     * Returns the ids from talentPoolIds that have no record, keeping their order and any
     * duplicates.
     */
    public List< Long > getNotExistsIds(List< Long > talentPoolIds) {
        DynamicObject[] selectTalentPool = talentPoolMgtServiceHelper.query("id",
                new QFilter[]{new QFilter("id", QCP.in, talentPoolIds)});

        // 所有的人才池id都已经不存在
        if (null == selectTalentPool || selectTalentPool.length == 0) {
            // When nothing matched, the caller's own list is returned, not a copy.
            return talentPoolIds;
        }
        // 仅部分人才池id不存在
        List< Long > existsTalentPoolIdList = Arrays.stream(selectTalentPool)
                .map(talentPool -> talentPool.getLong("id")).collect(Collectors.toList());

        return talentPoolIds.stream().filter(talentPoolId -> !existsTalentPoolIdList.contains(talentPoolId))
                .collect(Collectors.toList());
    }
}
