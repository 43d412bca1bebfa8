/*
 * Handles a message about an employee's departure. It resolves the departure bill, employee and
 * person ids from the record id, then loads the employee and their labor-relation status. It
 * continues only for status classes in a fixed list and a non-empty departure-bill map. It then
 * builds one request map and passes it to LaborRelStatusService to get a tsirm_stdrsm record,
 * clears that record's reserve rows, and runs rule scene TSC_1020 for the allocated talent pool's
 * organization, saving a reserve record when the rule engine reports failure.
 */
package kd.tsc.tsirm.business.domain.hr.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.hr.IBizHandleService;
import kd.tsc.tsirm.business.domain.stdrsm.rule.StdRsmBuildParamService;
import kd.tsc.tsirm.business.domain.stdrsm.service.laborrel.LaborRelStatusService;
import kd.tsc.tsirm.business.domain.stdrsm.service.laborrel.impl.LaborRelStatusServiceImpl;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.rule.service.AutoRuleFactory;
import kd.tsc.tsrbs.common.constants.rpc.HrmpConstants;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Triple;

/**
 * htm处理逻辑实现
 * 1、 htm离职：部分离职  ；
 * 2、 用工状态变更为离职相关：已离职->离职失效 为有效更新标准人才池的LABREL标签
 **/
public class HtmHandleServiceImpl implements IBizHandleService {
    private static final Log log = LogFactory.getLog(HtmHandleServiceImpl.class);

    /**
     * Labor-relation status class ids that let handle continue; the list is static and filled by
     * the constructor.
     */
    private static final List<Long> labRelStatusClsIdList = new ArrayList<>();

    //用工状态非在离职状态
    public HtmHandleServiceImpl() {
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.RETIRE_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_DIE_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.HAVE_LEFT_RETIRE_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.HAVE_RE_INDUCTION_NUMBER);
        labRelStatusClsIdList.add(HrmpConstants.HAVE_RE_EMPLOY_NUMBER);
    }

    /**
     * Each lookup below can end processing with a silent return: no id triple, an empty employee
     * map, no labor-relation status, a status class outside labRelStatusClsIdList, or an empty
     * departure-bill map.
     */
    @Override
    public void handle(DynamicObject msgLog) {
        //获取records_id
        Long recordId = getRecordIdHandle(msgLog);
        log.info("HtmHandleServiceImpl.handle.recordId -> {}", recordId);
        // 通过hr的htm/brm查询离职单的id,离职员工ID，人员id
        Triple<Long, Long, Long> employeeTriple = hrService.getEmployeeTriple(recordId);
        if (Objects.isNull(employeeTriple)) {
            return;
        }
        log.info("HtmHandleServiceImpl.handle.employeePair billId -> {}, employeeId -> {}, personId -> {}", employeeTriple.getLeft(),employeeTriple.getMiddle(),employeeTriple.getRight());
        //查询人事员工信息hrmp，只需要用工状态-合并laborreltime，candidateId
        Map<String, Object> employeeMap = hrmpService.getEmployeeMap(employeeTriple.getMiddle());
        if (MapUtils.isEmpty(employeeMap)) {
            return;
        }
        log.info("HtmHandleServiceImpl.handle.candidateId -> {}, laborRelStatusId -> {}", employeeMap.get("candidate_id"), employeeMap.get("laborrelstatus_id"));
        //查询用工关系状态
        DynamicObject laborRelStatus = hrmpService.getEmployeeLaborRelStatus(employeeTriple.getMiddle());
        if (Objects.isNull(laborRelStatus)) {
            return;
        }
        Long labRelStatusClsId = laborRelStatus.getLong("labrelstatuscls.id");
        log.info("HtmHandleServiceImpl.handle.labRelStatusClsId -> {}", labRelStatusClsId);
        if (!labRelStatusClsIdList.contains(labRelStatusClsId)) {
            return;
        }
        // 离职单是否作废
        Map<String, Object> htmQuitBillMap = hrService.getHtmQuitBill(employeeTriple.getLeft());
        if (MapUtils.isEmpty(htmQuitBillMap)) {
            return;
        }
        log.info("HtmHandleServiceImpl.handle.endDate -> {}", htmQuitBillMap.get("contractenddate"));
        // The position-relation map may be empty, and htmMapHandle turns that into a null
        // posstatus_id. employeeMapHandle must run before htmMapHandle, because htmMapHandle
        // overwrites laborreltime, which was taken from startdate, with the employee's enddate.
        Map<String, Object> primaryEmpPosOrgRelMap = hrService.getPrimaryEmpPosOrgRel(employeeTriple.getRight());
        //员工的用工关系
        Map<String, Object> map = employeeMapHandle(employeeMap);
        // 离职的htm处理
        htmMapHandle(employeeMap, map, htmQuitBillMap, employeeTriple, labRelStatusClsId, primaryEmpPosOrgRelMap);
        //concat personId
        map.put("personId",employeeTriple.getRight());

        //标签处理
        laborRelStatusHandle(map);
    }

    /**
     * 离职标签数据处理
     * @param map 请求参数
     */
    private void laborRelStatusHandle(Map<String, Object> map) {
        //查询对应RRECORD表数据
        LaborRelStatusService service = new LaborRelStatusServiceImpl();
        // A null result means there is no record to update, so no reserve rows are deleted and the
        // rule engine is not called.
        DynamicObject stdRsm = service.laborRelStatusHandle(map);
        if (Objects.isNull(stdRsm)) {
            return;
        }
        // The single record is wrapped in a collection because buildStdRsmParam takes one; its
        // output becomes the rule-engine input for entity tsirm_stdrsm.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.add(stdRsm);
        Map<String, DynamicObjectCollection> param = StdRsmBuildParamService.buildStdRsmParam(collection);
        List<Map<String, Object>> ruleEngineParam = StdRsmBuildParamService.buildRuleEngineParam(param, "tsirm_stdrsm");
        //查询allocated池子数据,规则引擎重点是禁用的老池子是否需要归集至新的池子，如果是则按照规则引擎流程，否则保存至预留表的数据则按照直接更新标签
        List<String> buNumberList = new ArrayList<>(16);
        // buNumberList only ever holds the organization number of the allocated talent pool, so
        // the loop below runs once.
        HRBaseServiceHelper talentHelper  = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        DynamicObject talentPoolDy = talentHelper.loadSingle(TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
        buNumberList.add(talentPoolDy.getString("org.number"));
        // 人才标签 - 预留 删除
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // Reserve rows for this record are deleted before the rule engine runs; if the engine
        // returns false, the loop re-creates one reserve row for the allocated pool.
        serviceHelper.deleteByFilter(new QFilter[]{new QFilter("stdrsm", "=", stdRsm.getLong("id"))});
        //业务禁用的老池子中的数据需要将数据移至新的池子内，需要使用规则引擎进行转换
        for (String buNumber : buNumberList) {
            Map<String, Object> baseRequestMap = Maps.newHashMapWithExpectedSize(8);
            baseRequestMap.put("bizApp", "tsirm");
            baseRequestMap.put("sceneNumber", "TSC_1020");
            baseRequestMap.put("buNumber", buNumber);
            //规则引擎处理
            boolean isHandleSucess = AutoRuleFactory.getDefaultAutoRuleService().executeBatch(baseRequestMap, ruleEngineParam);
            if (!isHandleSucess) {
                //默认存储至预留
                TalentListFunService.saveOneReserveRecord(stdRsm.getLong("id"), TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
            }
        }
    }

    /**
     * 离职组织构建
     */
    private void htmMapHandle(Map<String, Object> employeeMap, Map<String, Object> map, Map<String, Object> htmQuitBillMap, Triple<Long, Long, Long> employeeTriple, Long labRelStatusClsId, Map<String, Object> primaryEmpPosOrgRelMap) {
        // Replaces the startdate-based laborreltime with enddate, and adds the raw bill map, the
        // trigger type "htm" and the change type "D" for the status service.
        map.put("laborreltime", employeeMap.get("enddate"));
        map.put("htmQuitBillMap", htmQuitBillMap);
        //标记离职单触发
        map.put("labRelType", "htm");
        map.put("employeeId", employeeTriple.getMiddle());
        map.put("labRelStatusClsId", labRelStatusClsId);
        //岗位状态id
        map.put("posstatus_id", MapUtils.isEmpty(primaryEmpPosOrgRelMap) ? null : primaryEmpPosOrgRelMap.get("posstatus_id"));
        //离职单标记D
        map.put("changetype", "D");
    }


}
