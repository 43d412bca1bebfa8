/*
 * Reads and saves employee delivery records of the "tsirm_empdelivery" entity, looking them up by
 * the linked CV ("cv.id") and, in one query, by advert as well. The methods share no state: each
 * query builds its own HRBaseServiceHelper, and saving goes through the platform "save" operation
 * instead of a direct write.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

public class EmpDeliveryHelper {
    public static List<DynamicObject> getDeliveryRecords(Long cvId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_empdelivery");
        QFilter qFilter = new QFilter("cv.id", QCP.equals, cvId);
        // All fields are loaded with no sort order; Arrays.asList gives a fixed-size view, so
        // callers cannot add or remove elements.
        return Arrays.asList(serviceHelper.query(qFilter.toArray()));
    }

    public static void saveDeliveryRecord(DynamicObject record){
        OperationServiceImpl operationService = new OperationServiceImpl();
        // Running the "save" operation, rather than writing the object directly, lets the
        // operation's configured processing apply; the returned operation result is not passed
        // back to the caller.
        operationService.invokeOperation("save", new DynamicObject[]{record}, OperateOption.create());
    }

    public static List<DynamicObject> getDeliveryRecords(List<Long> cvIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_empdelivery");
        // Keeps only records flagged as the new application file with delivery type "A"; sorting
        // by applytime descending puts each CV's newest application first.
        QFilter qFilter = new QFilter("cv.id", QCP.in, cvIds)
                .and("isnewappfile", QCP.equals, true)
                .and("delivtype", QCP.equals, "A");
        return Arrays.asList(serviceHelper.query("cv, appfile, advert, applytime", qFilter.toArray(), "applytime desc"));
    }

    /**
     * 查询简历在指定招聘广告下最新的投递记录，附带申请档案的状态与淘汰时间
     * @param cvIds 要查询的简历Id集合
     * @param advertId 要查询的招聘广告Id
     * @return 投递记录动态对象（如果不存在相关数据则返回null）
     */
    public static DynamicObject getLatestDeliveryRecordByAdvertId(List<Long> cvIds, Long advertId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_empdelivery");
        QFilter qFilter = new QFilter("cv.id", QCP.in, cvIds)
                .and("advert", QCP.equals, advertId)
                .and("isnewappfile", QCP.equals, true);
        // 按创建时间降序排列，第一条即为最新记录
        DynamicObject[] deliveryRecords = serviceHelper.query("appfile, appfile.filestatus, appfile.eliminatetime", qFilter.toArray(), "createtime desc");
        // An empty or null result array gives null instead of an empty list.
        if (ObjectUtils.isNotEmpty(deliveryRecords)) {
            return deliveryRecords[0];
        }
        return null;
    }
}
