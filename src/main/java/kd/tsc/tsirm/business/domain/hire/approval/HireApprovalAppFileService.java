/*
 * Keeps application files in step with the hire approval bills that point at them through the
 * "appfile" field. Approval bills or their ids are first turned into application file ids through
 * HireApprovalService. For each file, the approval bill with the newest create time is found, and
 * its create time and bill status are written onto the file's hire-info fields. Separate steps
 * either set those files back to in-process or lock them under the hire-approval operation.
 * Operation records are sent for each bill that carries a file, and LatestAppFileApproval carries
 * the per-file result from the lookup to the update.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 录用审批-入职人员申请单相关方法
 */
public class HireApprovalAppFileService {
	/**
	 * Keys of the jump-page map attached to each operation record, so the record can open the
	 * approval bill it came from.
	 */
	private static final String CLICKNUMBER = "clicknumber";
	private static final String SKIPFORMID = "skipFormId";
	private static final String SKIPPKID = "skipPKId";
	private static final String HAVEEDIT = "haveEdit";

	// 以审批id为参数
	public static void updateAppFileAndLockByApprovalId(Long[] approvalIds) {
		// The bills are loaded once by primary key, and the same array feeds both the field update
		// and the lock below.
		DynamicObject[] approvalDys = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(approvalIds);
		// 更新人员入职信息中录用审批相关字段
		updateAppFileByApproval(HireApprovalService.getAppFileByApprovalEntryField(approvalDys));
		// 锁定录用审批中的申请单
		lockAppFiles(approvalDys);
	}

	/**
	 * 录用审批单号=id 录用审批分录=appfile 申请单=id
	 *
	 * @param approvalPkIds 录用审批单
	 */
	public static void updateAppFileByApprovalPkIds(List<Long> approvalPkIds) {
		// File ids come from the approval bills' entries. Every resolved file is first given the
		// newest approval data and then reset to in-process.
		List<Long> appFileIds = HireApprovalService.getAppFileIdsByApprovalPkIds(approvalPkIds);
		updateAppFileByApproval(appFileIds);
		resetAppfileStatus(appFileIds);
	}

	/**
	 * 按申请单取最新创建的录用审批单，更新申请单的最新审批时间和审批状态
	 */
	public static void updateAppFileByApproval(List<Long> appFileIds) {
		HireApprovalAppFileService service = new HireApprovalAppFileService();
		// The lookup adds a blank record for every requested file with no bill, so such files get
		// null time and null status written below.
		Map<Long, LatestAppFileApproval> appFileIdAndApprovalMsg = service.getLatestApprovalSingleDynByAppFileId(appFileIds);

		// 批量查询申请单
		DynamicObject[] appFileDyns = AppFileDataHelper.queryHireInfoAppFile(appFileIds);
		// No file rows means nothing to save, so the batch update is skipped.
		if (appFileDyns.length == 0) {
			return;
		}

		// 更新申请单-录用审批-入职信息，包括最新审批单-审批时间、最新审批结果
		for (DynamicObject appFileDyn : appFileDyns) {
			Long appFileId = appFileDyn.getLong("id");
			LatestAppFileApproval latestAppFileApproval = appFileIdAndApprovalMsg.get(appFileId);
			appFileDyn.set("employapprlnewesttime", latestAppFileApproval.getApprovalCreateTime());
			appFileDyn.set("employapprlsatatus", latestAppFileApproval.getAuditStatus());
		}
		// All rows are saved in one batch after every field has been set.
		AppFileDataHelper.updateHireInfoAppFile(appFileDyns);
	}

	/**
	 * Builds one single-entry map per id, all set to IN_PROCESS. A repeated id gives a repeated
	 * entry, and an empty list still reaches the helper as an empty change list.
	 */
	public static void resetAppfileStatus(List<Long> appFileIds) {
		List<Map<Long, AppFileStatusEnum>> changeList = new ArrayList<>(appFileIds.size());
		for (Long appFileId : appFileIds) {
			Map<Long, AppFileStatusEnum> row = new HashMap<>(1);
			row.put(appFileId, AppFileStatusEnum.IN_PROCESS);
			changeList.add(row);
		}
		AppFileStatusHelper.changeAppFileStatusByEmp(changeList);
	}

	/**
	 * 录用审批-锁定申请单
	 *
	 * @param approvalModelDys 录用审批单
	 */
	public static void lockAppFiles(DynamicObject[] approvalModelDys) {
		// Locks the files under the current request user and the HIREAPPROVAL operation.
		AppFileService.getInstance().
				lockAppFiles(HireApprovalService.getAppFileByApprovalEntryField(approvalModelDys), TSCRequestContext.getUserId(),
						AppFileOperateEnum.HIREAPPROVAL, false);

	}

	/**
	 * 录用, 审批, 审批通过，审批驳回 入职申请单操作履历方法
	 *
	 * @param approvalArr 录用审批
	 * @param opDefEnum   操作类型
	 */
	public static void approvalOpRecord(DynamicObject[] approvalArr, OpDefEnum opDefEnum, boolean haveJumpPage) {
		// Overload with no supplement map and haveEdit set to false.
		approvalOpRecord(approvalArr, opDefEnum, null, haveJumpPage, false);
	}

	/**
	 * Overload that keeps the supplement map and sets haveEdit to false.
	 */
	public static void approvalOpRecord(DynamicObject[] approvalArr, OpDefEnum opDefEnum, Map<Long, String> supplementMap, boolean haveJumpPage) {
		approvalOpRecord(approvalArr, opDefEnum, supplementMap, haveJumpPage, false);
	}

	/**
	 * Bills without an application file add nothing. When haveJumpPage is set, each file gets a
	 * four-entry map (bill number, form id, bill id as text, haveEdit) keyed by the file id as a
	 * string. If two bills share one file, that id is listed twice and the later bill's page map
	 * replaces the earlier one.
	 */
	public static void approvalOpRecord(DynamicObject[] approvalArr, OpDefEnum opDefEnum, Map<Long, String> supplementMap, boolean haveJumpPage, boolean haveEdit) {
		List<Long> appFileIdList = Lists.newArrayListWithExpectedSize(approvalArr.length);

		Map<String, Object> pageMap;
		Map<String, Object> params = Maps.newHashMapWithExpectedSize(approvalArr.length);
		for (DynamicObject dy : approvalArr) {
			DynamicObject appFileDy = dy.getDynamicObject("appfile");
			if (appFileDy != null) {
				appFileIdList.add((Long) appFileDy.getPkValue());
				if (haveJumpPage) {
					pageMap = Maps.newHashMapWithExpectedSize(4);
					pageMap.put(CLICKNUMBER, dy.getString("billno"));
					pageMap.put(SKIPFORMID, "tsirm_hireapprovalsg");
					pageMap.put(SKIPPKID, dy.getString("id"));
					pageMap.put(HAVEEDIT, haveEdit);
					params.put(appFileDy.getString("id"), pageMap);
				}
			}
		}
		// When haveJumpPage is false, params goes out empty.
		HireOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), opDefEnum, appFileIdList,
				supplementMap, params);
	}

	/**
	 * <p>
	 * 根据申请单ids，加载录用审批单{@link HireApprovalAppFileService.LatestAppFileApproval}
	 * </p>
	 * 参数【appFileIds】申请单ids
	 *
	 * @return 最新创建状态的录用审批单
	 */
	public Map<Long, LatestAppFileApproval> getLatestApprovalSingleDynByAppFileId(List<Long> appFileIds) {
		// A null list gives an empty map. An empty list still runs the "in" query below.
		if (appFileIds == null) {
			return Collections.emptyMap();
		}
		// Loads every approval bill whose appfile is any of the requested ids, with all fields,
		// because createtime and billstatus are read.
		QFilter appFileFilter = new QFilter("appfile", "in", appFileIds);
		HRBaseServiceHelper dbServiceHire = new HRBaseServiceHelper("tsirm_hireapprovalsg");
		DynamicObject[] approvalDys = dbServiceHire.loadDynamicObjectArray(appFileFilter.toArray());
		Map<Long, LatestAppFileApproval> appFileIdAndApprovalMsg = Maps.newHashMap();
		for (DynamicObject approvalDy : approvalDys) {
			Date approvalCreateTime = approvalDy.getDate("createtime");
			String auditStatus = approvalDy.getString("billstatus");
			// 录用审批-申请单
			Long appFileId = HistoryEntityUtils.getDynamicObjectFieldId(approvalDy, "appfile");
			// Keeps only files that were asked for, checked against the list itself.
			if (appFileIds.contains(appFileId)) {
				LatestAppFileApproval msg = new LatestAppFileApproval();
				msg.setAppFileId(appFileId);
				msg.setApprovalCreateTime(approvalCreateTime);
				msg.setAuditStatus(auditStatus);
				handleLatestAppFileApproval(msg, appFileIdAndApprovalMsg);
			}
		}

		// 没有录用审批单的申请单补一条空记录
		for (Long appFileId : appFileIds) {
			LatestAppFileApproval msg = appFileIdAndApprovalMsg.get(appFileId);

			if (msg == null) {
				appFileIdAndApprovalMsg.put(appFileId, new LatestAppFileApproval());
			}
		}
		return appFileIdAndApprovalMsg;
	}

	/**
	 * The first record seen for a file is kept. A later one replaces it only when both create
	 * times are non-null and the new time is strictly later. For example, 09:00 then 10:00 keeps
	 * 10:00, while 10:00 then 09:00 keeps 10:00. A stored record with a null time is never
	 * replaced, and equal times keep the first.
	 */
	private static void handleLatestAppFileApproval(LatestAppFileApproval msg, Map<Long, LatestAppFileApproval> appFileIdAndApprovalMsg) {
		Long appFileId = msg.getAppFileId();
		LatestAppFileApproval msgFormMap = appFileIdAndApprovalMsg.get(appFileId);
		if (msgFormMap == null) {
			appFileIdAndApprovalMsg.put(appFileId, msg);
			return;
		}
		Date msgTime = msg.getApprovalCreateTime();
		Date msgFromMapTime = msgFormMap.getApprovalCreateTime();
		if (msgTime != null && msgFromMapTime != null && msgTime.after(msgFromMapTime)) {
			appFileIdAndApprovalMsg.put(appFileId, msg);

		}
	}

	/**
	 * Per-file result of the newest-bill lookup. A blank instance, used for files without bills,
	 * has every field null.
	 */
	public static class LatestAppFileApproval {
		private Long appFileId;
		private Date approvalCreateTime;
		private String auditStatus;

		public Long getAppFileId() {
			return appFileId;
		}

		public void setAppFileId(Long appFileId) {
			this.appFileId = appFileId;
		}

		public Date getApprovalCreateTime() {
			return approvalCreateTime;
		}

		public void setApprovalCreateTime(Date approvalCreateTime) {
			this.approvalCreateTime = approvalCreateTime;
		}

		public String getAuditStatus() {
			return auditStatus;
		}

		public void setAuditStatus(String auditStatus) {
			this.auditStatus = auditStatus;
		}
	}


}
