/*
 * Domain operations on hire approval bills. It looks up bills by application file, resolves a file
 * to employee and person data through its standard resume, counts the current user's submitted
 * bills in a time range, reads a job's scheme, and finds the leader card fields for a person. The
 * main path is batchSyncTransferStatus. It reloads the bills, gathers their depemp ids, fetches
 * transfer bills in status "0" to "4" for those ids, and picks the newest transfer per id. It then
 * maps that transfer's status onto the bill's change status, writes the change fields where they
 * differ, saves all reloaded bills, and pushes file status and change category for the changed
 * ones.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtHRPIEmployeeService;
import kd.tsc.tsirm.business.application.external.ExtHRPIPersonService;
import kd.tsc.tsirm.business.application.external.ExtHSPMService;
import kd.tsc.tsirm.business.application.external.ExtTransferService;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsirm.common.enums.hire.HireChangeCatEnum;
import kd.tsc.tsirm.common.enums.hire.HireChangeStatusEnum;

/**
 * 录用审批单 领域服务类
 */
public class HireApprovalDomainService {
	/**
	 * Shared helper, used only by getHireApprovalData. The other methods create their own helper.
	 */
	private static HRBaseServiceHelper APPROVAL_SERVICE = new HRBaseServiceHelper("tsirm_hireapprovalsg");
	private static Log logger = LogFactory.getLog(HireApprovalDomainService.class);

	/**
	 * 根据申请单id查询录人单单据
	 * @param appFileId 申请单ID
	 * @return 录用审批单
	 */
	public static DynamicObject[] getHireBill(Long appFileId){
		// Equality filter on the file reference, so every bill for that file is returned.
		QFilter qFilter=new QFilter("appfile", "=",appFileId);
		HRBaseServiceHelper dbService=new HRBaseServiceHelper("tsirm_hireapprovalsg");
		return dbService.query(qFilter.toArray());
	}

	/**
	 * 是否存在录用审单据
	 * @param appFileId 申请单ID
	 * @return true 存在
	 */
	public static boolean existHireBill(Long appFileId){
		 DynamicObject [] hireBillArray = getHireBill(appFileId);
		// Null or empty result counts as no bill.
		if(hireBillArray != null && hireBillArray.length > 0){
			return true;
		}
		return false;
	}

	/**
	 * Uses the employee map's "person_id" to fetch person base info and returns its
	 * "headsculpture" value.
	 */
	public static String getPersonImgUrl(Long appFileId){
		Map<String,Object>  employeeMap = getEmpByAppFile(appFileId);
		Long personId = (Long) employeeMap.get("person_id");
		Map<String,Object> personMap = ExtHRPIPersonService.getPersonBaseInfo(personId);
		return (String)personMap.get("headsculpture");
	}

	/**
	 * The chain runs from application file to stdrsm reference, then to the resume's "empid", then
	 * to the external employee service.
	 */
	public static Map<String,Object> getEmpByAppFile(Long appFileId){
		HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
		DynamicObject appFileDyn = dbServiceAppFile.loadSingle(appFileId);
		Object stdRsmId = appFileDyn.getDynamicObject("stdrsm").getPkValue();
		HRBaseServiceHelper dbServiceStdRsm = new HRBaseServiceHelper("tsirm_stdrsm");
		DynamicObject stdRsmDy = dbServiceStdRsm.loadSingle(stdRsmId);
		Long employeeId = stdRsmDy.getLong("empid");
		Map<String,Object> employeeMap = ExtHRPIEmployeeService.getEmployee(employeeId);
		return employeeMap;
	}


	/**
	 * 批量同步调动状态
	 * @param hireDyArray 录用审批单
	 */
	public static void batchSyncTransferStatus(DynamicObject[] hireDyArray){
		if (hireDyArray == null || hireDyArray.length <=0 ){
			return;
		}

		Map<Long,Map<String,Object>> lastTransferMap = new HashMap<>();
		HRBaseServiceHelper dbService = new HRBaseServiceHelper("tsirm_hireapprovalsg");
		// Bills are reloaded by primary key, so the updates below are made on the reloaded
		// objects, not on the array passed in.
		List<Object> hirePkList = Arrays.stream(hireDyArray).map(DataEntityBase::getPkValue).collect(Collectors.toList());
		DynamicObject[] hireDynamicObj =  dbService.loadDynamicObjectArray(hirePkList.toArray());

		List<Long> deEmpIdList = new ArrayList<Long>(hireDynamicObj.length);

		for (DynamicObject row:hireDynamicObj){
			DynamicObject depempDy = row.getDynamicObject("depemp");
			if (depempDy != null){
				deEmpIdList.add((Long) depempDy.getPkValue());
			}
		}

		// With no depemp at all, the method returns before the external call and saves nothing.
		if (deEmpIdList.isEmpty()){
			return;
		}

		// Asks for transfers in status codes "0" to "4", the same codes that mappingTransferStatus
		// handles.
		Map<String,Object> transferData = ExtTransferService.queryTransferBillInfoByBdepempIds(deEmpIdList,new String[]{"0","1","2","3","4"});
		Boolean success = (Boolean)transferData.get("success");
		// If the call fails, lastTransferMap stays empty. Every bill then takes the no-transfer
		// branch and is reset to WAIT unless it is already WAIT.
		if (success){
			Map<Long, List<Map<String,Object>>> data = (Map<Long, List<Map<String,Object>>>)transferData.get("data");
			if (data != null && data.size()>0 ){
				Iterator<Map.Entry<Long, List<Map<String, Object>>>> it = data.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Long, List<Map<String, Object>>> entry = it.next();
					// Keeps only the newest transfer for each depemp id.
					Map<String, Object> transferRow = getLastCreateTransfer(entry.getValue());
					lastTransferMap.put(entry.getKey(), transferRow);
				}
			}
		}

		List<Map<String,Object>> changeList = new ArrayList<Map<String,Object>>(hireDynamicObj.length);
		Map<Long,String> changeCategoryMap = new HashMap<>(hireDynamicObj.length);
		// Worked case: a bill whose stored status is the INPC code and whose newest transfer has
		// status "1" maps to INPC, so it is skipped. If that transfer has status "2", it maps to
		// CHGD. The bill then gets TRANSFER category, CHGD status, the transfer bill number, and a
		// changedate from the transfer's realitydate.
		for (int i = 0 ;i< hireDynamicObj.length; i++){
			DynamicObject hdo = hireDynamicObj[i];
			if (hdo.getDynamicObject("depemp") == null){
				continue;
			}
			Long key = (Long)hdo.getDynamicObject("depemp").getPkValue();
			Map<String,Object> row = new HashMap<>(3);
			// The file id is read from the bill's appfile reference, which must be set for bills
			// that reach this line.
			Object appFileId = hdo.getDynamicObject("appfile").getLong("id");
			// 数据库中的变动状态
			String dbChangeStatus = hdo.getString("cbochgstatus");
			if (lastTransferMap.containsKey(key)){
				Map<String,Object> transferRow =  lastTransferMap.get(key);
				// 最后调动状态跟人员变动状态一致 跳过
				if(HRStringUtils.isNotEmpty(dbChangeStatus) && dbChangeStatus.equals(mappingTransferStatus((String) transferRow.get("transferstatus")))){
					continue;
				}
				hdo.set("cbochgcategory", HireChangeCatEnum.TRANSFER.getCode());
				hdo.set("cbochgstatus",mappingTransferStatus((String) transferRow.get("transferstatus")));
				hdo.set("txtchgbillno",transferRow.get("billno"));
				row.put("changedate", transferRow.get("realitydate"));
			}else{
				// 原始值是待变动的 跳过
				if (HireChangeStatusEnum.WAIT.getCode().equals(dbChangeStatus)){
					continue;
				}
				hdo.set("cbochgcategory",HireChangeCatEnum.TRANSFER.getCode());
				hdo.set("cbochgstatus",HireChangeStatusEnum.WAIT.getCode());
				hdo.set("txtchgbillno","");
			}
			row.put("id",appFileId);
			// The file status is looked up by the change status code itself.
			row.put("filestatus",mappingAppFileStatus(hdo.getString("cbochgstatus")));

			changeList.add(row);
			changeCategoryMap.put((Long)appFileId,hdo.getString("cbochgcategory"));
		}
		// All reloaded bills are saved, including the ones skipped above.
		dbService.update(hireDynamicObj);
		// File status and change category are pushed only when at least one bill changed.
		if (!changeList.isEmpty()){

			AppFileStatusHelper.changeAppFileStatusByID(changeList);
			AppFileHelper.changeAppFilePersonType(changeCategoryMap);
		}
	}

	/**
	 * 取创建时间最新的调动单
	 * @param list 调动单列表
	 * @return 最新创建的调动单
	 */
	private static Map<String,Object>  getLastCreateTransfer(List<Map<String,Object>> list){
		// Needs at least one element. It starts from the first transfer and replaces it only with
		// a strictly later createtime, so ties keep the earlier entry in the list.
		Map<String,Object> transfer = list.get(0);
		for (Map<String,Object> map : list){
			Date currentCreateTime =  (Date)map.get("createtime");
			Date transferDate = (Date) transfer.get("createtime");
			if (currentCreateTime.after(transferDate)){
				transfer = map;
			}
		}
		return  transfer;
	}

	/**
	 * Looks up AppFileStatusEnum by the given change status string.
	 */
	private static AppFileStatusEnum mappingAppFileStatus(String changeStatus){
		return AppFileStatusEnum.getEnum(changeStatus);
	}

	/**
	 * 调动单状态映射为变动状态
	 * @param transferStatus 调动单状态
	 * @return 变动状态
	 */
	private static String mappingTransferStatus(String transferStatus){
		// "0", "1" and "4" map to INPC, "2" to CHGD, "3" to STOP, and any other code to WAIT. Each
		// branch overwrites the initial value.
		String status = HireChangeStatusEnum.WAIT.getCode();
		switch (transferStatus){
			case "0":
				status = HireChangeStatusEnum.INPC.getCode();
				break;
			case "1":
				status = HireChangeStatusEnum.INPC.getCode();
				break;
			case "2":
				status = HireChangeStatusEnum.CHGD.getCode();
				break;
			case "3":
				status = HireChangeStatusEnum.STOP.getCode();
				break;
			case "4":
				status = HireChangeStatusEnum.INPC.getCode();
				break;
			default:
				status = HireChangeStatusEnum.WAIT.getCode();

		}
		return status;
	}


	/**
	 * Only the id column is read, and the count of matching bills is returned as text.
	 */
	public static String getHireApprovalData(String startTime,String endTime){
		DynamicObject[] dynamicObjects = APPROVAL_SERVICE.queryOriginalArray("id", HireApprovalHelper.getHireDataFilter(startTime ,endTime).toArray());
		return String.valueOf(dynamicObjects.length);
	}

	/**
	 * Reads only the jobscm field of the job. It returns null when no job row is found, otherwise
	 * the id of the referenced scheme.
	 */
	public static Long getJobScmIdFromJobId(Long jobId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
		DynamicObject jobDyn = serviceHelper.queryOne("jobscm", jobId);
		if (jobDyn == null) {
			return null;
		}
		return HistoryEntityUtils.getDynamicObjectFieldId(jobDyn, "jobscm");
	}

	/**
	 * 获取部门负责人和直接上级
	 * @param personId 人员ID
	 * @return 卡片字段，没有时为null
	 */
	public static Map<String,Object> getOrgLeaderAndSuperior(Long personId){
		// Returns null when the person has no primary file or the card field list is empty.
		// Otherwise the first card entry is returned.
		Map<String,Object> data = null;
		DynamicObject empMfile = ExtHSPMService.getPrimaryErmanfFile(personId);
		if(empMfile != null){
			Long empfileId = empMfile.getLong("id");
			List<Map<String,Object>> empfileList = ExtHSPMService.getCardFields(Lists.newArrayList(empfileId));
			if (!empfileList.isEmpty()){
				data =  empfileList.get(0);
			}
		}
		return data;
	}
}
