/*
 * Builds, reads and updates position change bills and checks whether the current user may submit
 * them or make them effective. submitBill and submiteffectBill each create one bill per position
 * snapshot, pairing the i-th snapshot id with the i-th position id, and return the bill numbers
 * they assigned. The first runs the submit operation so the bills enter workflow; the second saves
 * the bills directly in the effective state. The lookup methods read bills by number, id or
 * position, and updatePositionBill writes per-bill property values and saves them. Both permission
 * checks let super users through and otherwise ask the permission service about a fixed permission
 * item on tsirm_positionbill.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class PositionBillDataHelper {

    /**
     * 生成岗位异动并提交
     *
     * @param billPageNumber 单据实体编号
     * @param positionSnapIdList 岗位快照ID
     * @param positionIds 岗位ID
     * @param map 岗位ID与岗位数据的映射
     * @param option 操作选项
     * @return java.util.List<java.lang.Object> 执行结果
     */
    public static List<Object> submitBill(String billPageNumber, List<Long> positionSnapIdList, List<Long> positionIds,
        Map<Long, DynamicObject> map, OperateOption option) {
        // billPageNumber names the entity used to create empty bills and to read numbers, while
        // the submit call below always targets tsirm_positionbill.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        // 起始下标
        int tag = 0;
        Long userId = TSCRequestContext.getUserId();
        Date dataNow = new Date();
        List<DynamicObject> billDys = Lists.newArrayListWithCapacity(positionSnapIdList.size());
        List<Object> numberList = Lists.newArrayListWithCapacity(positionSnapIdList.size());
        // positionIds must hold at least as many entries as positionSnapIdList, in the same order,
        // with tag as the shared index. Example: snapshots [s1, s2] and ids [p1, p2] give the
        // bills (s1, map.get(p1)) and (s2, map.get(p2)).
        for (Long positionSnapId : positionSnapIdList) {
            DynamicObject billDyn = serviceHelper.generateEmptyDynamicObject();
            // A number is read from the code rule for each bill separately, in loop order, so
            // numberList matches billDys index for index.
            String number = CodeRuleServiceHelper.readNumber(billPageNumber, billDyn, null);
            numberList.add(number);
            // 单据编号
            billDyn.set("billno", number);
            // 单据状态
            billDyn.set("billstatus", "A");
            billDyn.set("creator", userId);
            billDyn.set("createtime", dataNow);
            // 审核状态
            billDyn.set("auditstatus", "A");
            billDyn.set("isexistsworkflow", Boolean.TRUE);
            billDyn.set("positionsnap", positionSnapId);
            Long id = positionIds.get(tag);
            // The position is set to the record looked up in map, so an id absent from map leaves
            // the position null.
            billDyn.set("position", map.get(id));
            billDyn.set("datastatus", "2");
            billDys.add(billDyn);
            tag++;
        }
        // All bills are submitted in one call with a fresh OperateOption; the caller's option is
        // used only to report the error message.
        OperationResult operationResult = OperationServiceHelper.executeOperate("submit", "tsirm_positionbill",
            billDys.toArray(new DynamicObject[] {}), OperateOption.create());
        // On failure only the first error or validation message is passed back, and the returned
        // list is emptied so callers get no numbers. On success the error variable is reset to an
        // empty string.
        if (!operationResult.isSuccess()) {
            option.setVariableValue("errorMessage",
                operationResult.getAllErrorOrValidateInfo().get(0).getMessage());
            // 如果执行失败，清空number号
            numberList.clear();
        } else {
            // 执行成功，错误信息置空
            option.setVariableValue("errorMessage", "");
        }
        return numberList;
    }

    /**
     * 生成岗位异动并生效
     *
     * @param billPageNumber 单据实体编号
     * @param positionSnapIdList 岗位快照ID
     * @param positionIds 岗位ID
     * @return java.util.List<java.lang.Object> 执行结果
     */
    public static List<Object> submiteffectBill(String billPageNumber, List<Long> positionSnapIdList,
        List<Long> positionIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        // 起始下标
        int tag = 0;
        Long userId = TSCRequestContext.getUserId();
        Date dataNow = new Date();
        List<DynamicObject> billDys = Lists.newArrayListWithCapacity(positionSnapIdList.size());
        // 批量生成单据编号
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        // 批量获取下一个编码
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber(billPageNumber, dynamicObject, null, positionSnapIdList.size());

        // tag always equals index here, so position ids are paired with snapshots by index, just
        // as in submitBill.
        for (int index = 0; index < positionSnapIdList.size(); index++) {
            Long positionSnapId = positionSnapIdList.get(index);
            DynamicObject billDyn = serviceHelper.generateEmptyDynamicObject();
            // 单据编号
            billDyn.set("billno", batchNumber[index]);
            // 单据状态
            billDyn.set("billstatus", "H");
            billDyn.set("creator", userId);
            billDyn.set("createtime", dataNow);
            // 审核状态
            billDyn.set("auditstatus", "C");
            billDyn.set("isexistsworkflow", Boolean.TRUE);
            billDyn.set("positionsnap", positionSnapId);
            // Unlike submitBill, this sets the raw position id rather than a loaded record.
            billDyn.set("position", positionIds.get(tag));
            // 岗位异动生效状态
            billDyn.set("datastatus", "1");
            billDys.add(billDyn);
            tag++;
        }
        // Bills are saved directly without running the submit operation, and the returned list
        // holds the reserved numbers in snapshot order.
        serviceHelper.save(billDys.toArray(new DynamicObject[] {}));
        return Arrays.stream(batchNumber).collect(Collectors.toList());
    }

    /**
     * 根据岗位异动编号获取岗位异动
     *
     * @param billPageNumber 单据实体编号
     * @param billNoList 单据编号
     * @return kd.bos.dataentity.entity.DynamicObject[] 单据集合
     */
    public static DynamicObject[] getPositionBillByBillNo(String billPageNumber, List<String> billNoList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        // Every bill whose number matches any entry of billNoList is loaded in full.
        QFilter billNoFilter = new QFilter("billno", "in", billNoList);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {billNoFilter});
    }

    /**
     * 根据id获取岗位异动
     *
     * @param billPageNumber 单据实体编号
     * @param billId 岗位异动id
     * @return kd.bos.dataentity.entity.DynamicObject 岗位异动
     */
    public static DynamicObject getPositionBillByBillId(String billPageNumber, Long billId) {
        return getPositionBillByBillId(billPageNumber, billId,null);
    }

    /**
     * 根据id获取岗位异动
     *
     * @param billPageNumber 单据实体编号
     * @param billId 岗位异动id
     * @param properties 查询字段，为空时加载全部
     * @return kd.bos.dataentity.entity.DynamicObject 岗位异动
     */
    public static DynamicObject getPositionBillByBillId(String billPageNumber, Long billId,String properties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        QFilter qFilter = new QFilter("id", "=", billId);
        // A null or empty properties string loads the full bill; otherwise only the listed fields
        // are queried.
        if(HRStringUtils.isEmpty(properties)){
            return serviceHelper.loadDynamicObject(qFilter);
        }else{
            return serviceHelper.queryOne(properties, qFilter);
        }

    }



    /**
     * 根据单据ID集合获取单据并更新
     *
     * @param billPageNumber 单据实体编号
     * @param billIdList 单据ID集合
     * @param valueMap key: 属性的name, value: 与单据ID顺序对应的 属性数据项集合
     */
    public static void updatePositionBill(String billPageNumber, List<Long> billIdList,
        Map<String, List<Object>> valueMap) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billPageNumber);
        // 根据单据ID加载
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(billIdList.toArray());
        for (Map.Entry<String, List<Object>> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            List<Object> valueList = entry.getValue();
            int index = 0;
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set(key, valueList.get(index));
                index++;
            }
        }
        // Every property is set on every bill before a single save of the whole array.
        serviceHelper.save(dynamicObjects);
    }

    /**
     * 根据岗位id获取岗位异动
     *
     * @param positionId 岗位id
     * @return kd.bos.dataentity.entity.DynamicObject[] 岗位异动集合
     */
    public static DynamicObject[] getPositionBillByPositionId(Long positionId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionbill");
        QFilter positionFilter = new QFilter("position", "=", positionId);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {positionFilter});
    }

    /**
     * 根据岗位id和岗位异动编号获取岗位异动
     *
     * @param positionId 岗位id
     * @param billNo 岗位异动编号
     * @return kd.bos.dataentity.entity.DynamicObject 岗位异动
     */
    public static DynamicObject getPositionBillByBillNo(Long positionId, String billNo) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positionbill");
        QFilter positionFilter = new QFilter("position", "=", positionId);
        positionFilter.and("billno", "=", billNo);
        // Both the position and the bill number must match, and a single bill is loaded.
        return serviceHelper.loadDynamicObject(new QFilter[] {positionFilter});
    }

    /**
     * 判断是否具有岗位异动提交权限
     *
     * @return java.lang.Boolean true: 具有权限, false: 不具有权限
     */
    public static Boolean checkSubmitPerm() {
        // 超管身份，全部放行
        long currUserId = RequestContext.get().getCurrUserId();
        // A super user returns true without any check against the permission item.
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        // Other users are checked against a fixed submit permission item for tsirm_positionbill in
        // the tsirm app.
        if (!superUser) {
            // 获取当前操作的用户和当前操作标识
            return PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_positionbill",
                "804f6478000000ac");
        }
        return true;
    }

    /**
     * 判断是否具有岗位异动生效权限
     *
     * @return java.lang.Boolean true: 具有权限, false: 不具有权限
     */
    public static Boolean checkCommitPerm() {
        // 超管身份，全部放行
        long currUserId = RequestContext.get().getCurrUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);

        // Works the same way as checkSubmitPerm but checks a different permission item id.
        if (!superUser) {
            // 获取当前操作的用户和当前操作标识
            return PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_positionbill", "0A3CBG6XWQC5");
        }
        return true;
    }

}
