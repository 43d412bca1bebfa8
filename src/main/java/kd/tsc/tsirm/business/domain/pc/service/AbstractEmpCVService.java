/*
 * Runs the employee CV lifecycle as a template: the final public methods fix the order of steps
 * and each wraps its work in a required transaction that is marked for rollback on any exception,
 * while subclasses supply the abstract validation, assembly and save steps. Binding an account
 * creates an operation timeline, builds and saves the account relation and CV, refreshes the CV
 * from person info, and delivers it. Delivery runs extension-point validators, marks the relation
 * open, saves the CV, then either hands off to a delivery-bill plugin or creates a candidate, and
 * finally records the delivery and updates certificate usage. Nested service calls go through
 * PCServiceFactory.getEmpCVService() rather than this.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryService;
import kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryValidator;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageRecordServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;
import kd.tsc.tsirm.business.domain.pc.dto.CVEntityNumberVO;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.helper.AddCandidateHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpDeliveryHelper;
import kd.tsc.tsirm.business.domain.pc.helper.PersonInfoHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService
 * 员工CV Service
 * 抽象方法由子类实现
 */
public abstract class AbstractEmpCVService implements ICVService {


	private static final Log logger = LogFactory.getLog(AbstractEmpCVService.class);

	/**
	 * Creates the timeline, validates, then builds, saves and delivers the CV as RESUME_CREATE;
	 * the certificate state set during delivery decides success. On the ACCOUNT_BINDING failure
	 * code, handleBindAccount fills the result instead.
	 */
	@Override
	public final BizResult bindAccount(Long userId) {
		logger.info("AbstractEmpCVService.bindAccount.userId->{}", userId);
		// The handle is closed in finally on every exit. A validation failure returns without
		// markRollback, so the timeline added just below is not rolled back by this method.
		TXHandle txHandle = TX.required();
		BizResult finalResult = new BizResult();
		try {
			//创建运营时间线
			Long empId = PersonInfoHelper.getEmpId(userId);
			CreateOperationManageService.Singleton.INSTANCE.getInstance().addOperationManage(empId);
			BizResult validatorResult = bindAccountValidator(userId);
			logger.info("AbstractEmpCVService.bindAccount.validatorResult.getSuccess->{}", validatorResult.getSuccess());
			if (validatorResult.getSuccess()) {
				// Order matters: the CV object is built from the assembled relation and synced
				// back into it before either is saved. The relation therefore carries the CV data
				// when it is stored.
				DynamicObject rel = assambleAccountRel(userId);
				KResumeBO KResumeBO = assambleEmpCVBO(rel);
				syncEmpCV2Rel(rel, KResumeBO);
				saveAccountRel(rel);
				saveEmpCv(KResumeBO);
				//投递简历
				DynamicObject empCV = KResumeBO.getData();
				AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();
				// Uses the id on the saved CV data, so saveEmpCv must leave the id set on the
				// KResumeBO's data.
				empCVService.updateCVFormPersonInfo(empCV.getLong("id"));
				BizResult deliveryResult = empCVService.deliveryCV(new DeliveryParam(EmpDeliveryTypeEnum.RESUME_CREATE, userId));
				// On success deliveryCV wraps a SaveCandidateResult whose certState was filled by
				// updateUsedCertCount.
				SaveCandidateResult saveCandidateResult =(SaveCandidateResult) deliveryResult.getData();
				String certState = saveCandidateResult.getCertState();
				// Only "TRUE" and "FALSE" set success here; any other certState leaves the success
				// flag as it was.
				if("TRUE".equals(certState)){
					finalResult.setSuccess(Boolean.TRUE);
				}else if("FALSE".equals(certState)){
					finalResult.setSuccess(Boolean.FALSE);
					finalResult.setMessage(saveCandidateResult.getMessage());
				}
				finalResult.setData(saveCandidateResult);
			} else {
				Integer code = validatorResult.getCode();
				logger.info("AbstractEmpCVService.bindAccount.code->{}", code);
				// Only this code continues into handleBindAccount; any other failure code is
				// returned unchanged.
				if (PCServiceErrorStatusEnum.ACCOUNT_BINDING.getStatus() == code) {
					handleBindAccount(userId, finalResult);
				} else {
					return validatorResult;
				}
			}

		} catch (Exception exception) {
			txHandle.markRollback();
			logger.error("bindAccount error", exception);
			finalResult.setSuccess(false);
			return finalResult;
		} finally {
			txHandle.close();
		}
		logger.info("AbstractEmpCVService.bindAccount.finalResult->{}", finalResult.getSuccess());
		logger.info("AbstractEmpCVService.bindAccount.finalResult->{}", finalResult.getData());
		return finalResult;
	}

	/**
	 * Validates, saves the CV, then looks up its relation through the entry's cvid. It redelivers
	 * as DELIVTYPE_UPDATE only when the relation is open.
	 */
	@Override
	public final BizResult updateCV(KResumeBO KResumeBO) {
		TXHandle txHandle = TX.required();
		try {
			BizResult result = updateCVValidator(KResumeBO);
			if (!result.getSuccess()) {
				return result;
			}
			Long rsmId = saveEmpCv(KResumeBO);

			// The owning account comes from this relation, found by the saved CV id returned by
			// saveEmpCv.
			DynamicObject rel = EmpCVHelper.queryEmpCVRel("entryentity.cvid", rsmId);
			if (rel.getBoolean("isopen")) {
				Long userId = HistoryEntityUtils.getDynamicObjectFieldId(rel, "account");
				DeliveryParam deliveryParam = new DeliveryParam(EmpDeliveryTypeEnum.DELIVTYPE_UPDATE, userId);
				deliveryCV(deliveryParam);
			}

		} catch (Exception exception) {
			txHandle.markRollback();
			logger.error("saveEmpCV error", exception);
			return BizResults.failed();
		} finally {
			txHandle.close();
		}
		return BizResults.success();
	}

	/**
	 * Not final, so subclasses may replace it. It overwrites the stored CV with the account's
	 * person info, saves the CV, and redelivers it unless the publish scope is "C".
	 */
	@Override
	public BizResult updateCVFormPersonInfo(Long cvId){
		IPersonInfoService personInfoService = PCServiceFactory.getPersonInfoService();
		DynamicObject empCvRel = EmpCVHelper.queryEmpCVRel("entryentity.cvid", cvId);
		long userId = empCvRel.getLong("account.id");
		//获取公共信息
		BizResult personInfoResult = personInfoService.getPersonInfo(userId);
		if (personInfoResult.getSuccess() == Boolean.TRUE) {
			TXHandle txHandle = TX.required();
			try {
				AbstractEmpCVService empCVService  = PCServiceFactory.getEmpCVService();
				//通过cvid查询该员工的CV
				KResumeBO empCVOld=	empCVService.getEmpCV(cvId);
				DynamicObject empCVDyOld = empCVOld.getData();
				// The scope is read before the copy because the copy overwrites the CV fields. It
				// is restored afterwards so that refreshing never changes who may see the CV.
				String rsmPubScope = empCVDyOld.getString("rsmpubscope");
				KResumeBO personInfo =(KResumeBO)personInfoResult.getData();
				//拷贝公共信息到CV
				HRDynamicObjectUtils.copy(personInfo.getData(),empCVDyOld);
				//重置cv信息
				empCVDyOld.set("id",cvId);
				empCVDyOld.set("rsmupdatetime",new Date());
				empCVDyOld.set("rsmpubscope",rsmPubScope);
				empCVOld.setData(empCVDyOld);
				// The child collections are replaced wholesale by the person-info collections, not
				// merged.
				empCVOld.setDynCollMap(personInfo.getDynCollMap());
				//保存员工CV
				EmpCVHelper.saveEmpCV(empCVOld);
				// A scope of "C" skips delivery; any other value, including null, pushes the
				// update into the resume pool.
				if (!"C".equals(rsmPubScope)) {
					//同步类别 投入简历池
					DeliveryParam deliveryParam = new DeliveryParam(EmpDeliveryTypeEnum.DELIVTYPE_UPDATE, userId);
					deliveryCV(deliveryParam);
				}

			} catch (Exception exception) {
				txHandle.markRollback();
				logger.error("updateCVFormPersonInfo error", exception);
				return BizResults.failed();
			} finally {
				txHandle.close();
			}
		} else {
			if (personInfoResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus() ||
					personInfoResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus()) {
				// A missing account and an unbound account give the same prompt.
				return BizResults.failed(ResManager.loadKDString("该员工尚未绑定账号，请先绑定员工账号","TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin"));
			} else if (personInfoResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus()) {
				return BizResults.failed(ResManager.loadKDString("该员工未入职","TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin"));
			}
		}
		return BizResults.success();
	}

	/**
	 * Validation and delivery-bill decisions go through replaceable extension points, each with a
	 * default implementation.
	 */
	@Override
	public final BizResult deliveryCV(final DeliveryParam param) {
		TXHandle txHandle = TX.required();
		//声明传出对象
		SaveCandidateResult saveCandidateResult = new SaveCandidateResult();
		try {
			// The proxy wraps the default validator. callReplaceIfPresent returns a list, and only
			// its first element is used: the replacing plugin's answer if present, otherwise the
			// default's.
			HRPluginProxy<IEmpCVdeliveryValidator> proxy =
					HRPlugInProxyFactory.create(new DefaultEmpCVDeliveryValidator(), IEmpCVdeliveryValidator.class, "kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryValidator", null);
			List<BizResult> data = proxy.callReplaceIfPresent(validator -> validator.deleveryCVValidator(param));
			logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService->deliveryCV callReplaceIfPresent deleveryCVValidator");
			BizResult result = data.get(0);
			if (!result.getSuccess()) {
				return result;
			}
			// Runs after validation and before assembly, so both assembly steps see whatever it
			// does to param.
			deliveryParamHandler(param);
			//分不同投递类型生成投递后的简历Bo进行简历的更新
			KResumeBO delivCV = assembleDelivCV(param);
			//组装投递记录
			DynamicObject delivRecord = assembleDelivRecord(param, delivCV);
			boolean ifNeedAudit=false;
			// The relation is found by account and marked open before the delivered CV is saved.
			DynamicObject rel = EmpCVHelper.queryEmpCVRel("account", param.getUserId());
			rel.set("isopen",true);
			EmpCVHelper.saveEmpCVRel(rel);
			EmpCVHelper.saveEmpCV(delivCV);
			//生成系统，转添加
			BizResult bizResult;
			// Only a position delivery can take the delivery-bill route; every other type creates
			// a candidate directly.
			if (param.getDeliveryType() == EmpDeliveryTypeEnum.DELIVTYPE_POSITION) {
				List<Boolean> flagList = proxy.callReplaceIfPresent(validator -> validator.shouldCreateDeliveryBill(param, delivCV));
				logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService->deliveryCV callReplaceIfPresent shouldCreateDeliveryBill");

				// When a bill is needed, no candidate is created here. The only result is the
				// current standard resume id from setStdRsmId, which is later used for the
				// certificate update.
				if (flagList.get(0)) {
					HRPluginProxy<IEmpCVdeliveryService> empCVdeleveryService =
							HRPlugInProxyFactory.create(new DefaultEmpCVDeliveryService(), IEmpCVdeliveryService.class, "kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVdeliveryService", null);
					empCVdeleveryService.callReplaceIfPresent(plugin -> plugin.deliveryBillHandler(param, delivCV, delivRecord));
					logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService->deliveryCV callReplaceIfPresent deliveryBillHandler");

					//需要审批单和直接选人时打包
					ifNeedAudit = true;
					bizResult = setStdRsmId(param);
					if (null != bizResult) {
						saveCandidateResult = (SaveCandidateResult) bizResult.getData();
						saveCandidateResult.setSuccess(true);
					}
				} else {
					bizResult = createCandidate(param, delivCV);
				}
			} else {
				bizResult = createCandidate(param, delivCV);
			}

			//判断是否新增简历成功
			Boolean isSuccess;
			// On the bill route isSuccess is forced false and appfile is left unset; otherwise the
			// candidate result's isSuccess and app-file id are copied onto the record.
			if (bizResult != null && !ifNeedAudit) {
				saveCandidateResult = (SaveCandidateResult) bizResult.getData();
				isSuccess = (Boolean) saveCandidateResult.get("isSuccess");
				//保存系统，转添加时需要提前获取简历id等信息
				delivRecord.set("appfile", saveCandidateResult.getAppFileId());
			} else {
				//需要审批单或选人等
				isSuccess = Boolean.FALSE;
			}

			if (isSuccess) {
				delivRecord.set("isnewappfile", Boolean.TRUE);
            } else {
				delivRecord.set("isnewappfile", Boolean.FALSE);
			}
			//保存
			EmpDeliveryHelper.saveDeliveryRecord(delivRecord);

			//更新简历许可
			updateUsedCertCount(saveCandidateResult, param);
		} catch (Exception exception) {
			txHandle.markRollback();
			logger.error("deleveryCV error", exception);
			return BizResults.failed();
		} finally {
			txHandle.close();
		}
		return BizResults.success(saveCandidateResult);

	}

	/**
	 * 向发起审批单提交返回标准简历Id
	 */
	private BizResult setStdRsmId(DeliveryParam param) {
		// Takes the first relation for the account and the first current-version standard resume
		// (iscurrentversion "1") of its empid. If either query is empty it returns null.
		List<DynamicObject> empCvRelList = TsrbsHelper.selectByFilter(
				new QFilter[]{new QFilter("account", "=", param.getUserId())}, "tsirm_empcvrel");
		List<DynamicObject> stdRsmList;
		if (!CollectionUtils.isEmpty(empCvRelList)) {
			DynamicObject dynamicObject = empCvRelList.get(0);
			long empId = dynamicObject.getLong("empid");
			stdRsmList = TsrbsHelper.selectByFilter("id", new QFilter[]{new QFilter("empid", "=", empId), new QFilter("iscurrentversion", "=", "1")}, "tsirm_stdrsm");
			if (!CollectionUtils.isEmpty(stdRsmList)) {
				long stdRsmId = stdRsmList.get(0).getLong("id");
				SaveCandidateResult candidateResult =new SaveCandidateResult();
				candidateResult.setStdRsmId(stdRsmId);
				return BizResults.success(candidateResult);
			}
		}
		return null;

	}

	/**
	 * Loads the main CV record, then each subclass-declared child entity whose rows have rsm equal
	 * to cvId. Each child set is stored under its entity number; an entity with no rows gets an
	 * empty collection.
	 */
	@Override
	public final KResumeBO getEmpCV(Long cvId) {
		//获取简历内容
		KResumeBO kResumeBO = new KResumeBO();
		HRBaseServiceHelper empcvServiceHelper = EmpCVHelper.getServiceHelper("tsirm_empcv");
		kResumeBO.setData(empcvServiceHelper.queryOne(cvId));
		//加载cv实体-基本信息字段和业务字段
		List<CVEntityNumberVO> cvEntitys = getCVEntity();
		for (CVEntityNumberVO cventity : cvEntitys) {
			//取出实体编号
			String empCVNumber = cventity.getEmpCVNumber();
			HRBaseServiceHelper serviceHelper = EmpCVHelper.getServiceHelper(empCVNumber);
			QFilter qFilter = new QFilter("rsm","=", cvId);
			DynamicObjectCollection dynColl = new DynamicObjectCollection();
			// The loaded array is wrapped into a fresh collection so it can be stored in the BO's
			// map.
			dynColl.addAll(Arrays.asList(serviceHelper.loadDynamicObjectArray(qFilter.toArray())));
			kResumeBO.putDynColl(empCVNumber, dynColl);
		}
		return kResumeBO;
	}

	/**
	 * Marks both the account relation and the employee's current standard resume as not open. If
	 * no current standard resume exists, it succeeds after saving only the relation.
	 */
	@Override
	public final BizResult unPublishedCV(Long userId) {
		TXHandle txHandle = TX.required();
		try {
			BizResult result = unPublishValidator(userId);
			if (!result.getSuccess()) {
				return result;
			}
			DynamicObject rel = EmpCVHelper.queryEmpCVRel("account", userId);
			rel.set("isopen",false);
			Long empId=rel.getLong("empid");
			EmpCVHelper.saveEmpCVRel(rel);
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
			QFilter empFilter =new QFilter("empid","=", empId);
			empFilter.and("iscurrentversion", "=", "1");
			// Only the isopen field is loaded, which is the single field changed before saveOne.
			DynamicObject stdRsm = serviceHelper.queryOne("isopen",new QFilter[]{empFilter});
			if(HRObjectUtils.isEmpty(stdRsm)){
				return BizResults.success();
			}
			stdRsm.set("isopen",false);
			serviceHelper.saveOne(stdRsm);
		} catch (Exception exception) {
			txHandle.markRollback();
			logger.error("deleveryCV error", exception);
			return BizResults.failed();
		} finally {
			txHandle.close();
		}
		return BizResults.success();
	}

	/**
	 * Opens no transaction of its own, so its saves join the caller's.
	 */
	@Override
	public final BizResult createCandidate(final DeliveryParam param, KResumeBO KResumeBO) {
		//组织候选人enity
		AppResumeBo appResumeBo = AddCandidateHelper.getAppResumeBo(param, KResumeBO);
		//赋值AppResumeBo---BELONGORGID BELONGTOOID rsmGradeId
		AddCandidateHelper.setAppResumeBoInfo(appResumeBo, param);
		//如果有职位，保存候选人到人才库
		DynamicObject positionDy = AddCandidateHelper.getPosition(param);
		//走入人才库逻辑
		//传出cv转标准简历证书占用量等参数
		SaveCandidateResult result = AddResumeHandleService.getInstance().handle(appResumeBo,positionDy,Boolean.FALSE, ResumeTypeEnum.FROM);
		//CV转标准简历时转移附件，采用线程的方式经行转移
		ThreadPools.executeOnce("tsirm_empcv", new Runnable() {
			@Override
			public void run() {
				// The attachment copy runs on a pool thread outside the caller's transaction. It
				// can finish after this method returns, and it reads the std resume id from the
				// captured result.
				StdRsmCommonService.getInstance().uploadStdRsmAttachment("tsirm_empcv", param.getCVId(), "attachmentpanelap", result.getStdRsmId());
			}
		});
		return BizResults.success(result);
	}

	@Override
	public final DynamicObject[] getEmpCVs(final Long userId) {
		//获取数据
		//查询简历归属关系
		List<Long> empCVIds = EmpCVHelper.getEmpCVIds(userId);
		//加载查询到的Cvlist
		HRBaseServiceHelper empcvServiceHelper = EmpCVHelper.getServiceHelper("tsirm_empcv");
		// The CV ids come from the user's relations and are all loaded in one batch.
		DynamicObject[] empCVDys = empcvServiceHelper.loadDynamicObjectArray(empCVIds.toArray());
		return empCVDys;
	}

	/**
	 * 获取员工CV真正的实体名称
	 */
	protected abstract List<CVEntityNumberVO> getCVEntity();

	/**
	 * 更新简历校验
	 *
	 * @param KResumeBO
	 */
	protected abstract BizResult updateCVValidator(KResumeBO KResumeBO);

	/**
	 * Builds the CV for the given delivery type; deliveryCV saves it and passes it to the record,
	 * candidate and plugin steps.
	 */
	protected abstract KResumeBO assembleDelivCV(final DeliveryParam param);

	/**
	 * deliveryCV later sets appfile and isnewappfile on this record before saving it.
	 */
	protected abstract DynamicObject assembleDelivRecord(final DeliveryParam param, final KResumeBO delivCV);

	/**
	 * Called after the validators pass and before both assembly steps.
	 */
	protected abstract void deliveryParamHandler(final DeliveryParam param);
	/**
	 * 绑定校验
	 *
	 * @param userId
	 */
	protected abstract BizResult bindAccountValidator(Long userId);

	/**
	 * 取消公开校验
	 *
	 * @param userId
	 */
	protected abstract BizResult unPublishValidator(Long userId);

	/**
	 * 绑定账号前置组装参数
	 *
	 * @param userId
	 */
	protected abstract DynamicObject assambleAccountRel(Long userId);

	/**
	 * 绑定账号前置组装员工CV业务参数
	 *
	 * @param rel
	 */
	protected abstract KResumeBO assambleEmpCVBO(DynamicObject rel);

	/**
	 * 保存绑定数据
	 *
	 * @param rel
	 */
	protected abstract void saveAccountRel(DynamicObject rel);

	/**
	 * 保存员工CV
	 *
	 * @param KResumeBO
	 */
	protected abstract Long saveEmpCv(KResumeBO KResumeBO);

	/**
	 * 同步工作信息
	 *
	 * @param rel
	 * @param KResumeBO
	 */
	protected abstract void syncEmpCV2Rel(DynamicObject rel, KResumeBO KResumeBO);

	/**
	 * 更新简历证书占用
	 *
	 * @param saveCandidateResult
	 */
	public void updateUsedCertCount(SaveCandidateResult saveCandidateResult, DeliveryParam param) {
		// A null or zero id skips the certificate step and only logs.
		Long stdRsmId = saveCandidateResult.getStdRsmId();
		if (null != stdRsmId && 0 != stdRsmId) {
			DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
			String status = stdRsmDy.getString("status");
			logger.info("AbstractEmpCVService.updateUsedCertCount.status->{}",status);
			// 证书占用前，状态为启用
			if ("A".equals(status)) {
				//根据登录用户pid占用证书
				Long personId = PersonInfoHelper.getPersonId(param.getUserId());
				// The certificate is charged to the single pid of the logged-in user's person.
				Map<String, Object> updateUsedCertCountMap = TSIRMCertCommonHelper
						.updateUsedCertCount("2+TXFE9NU13A", "tsirm_stdrsm",
								HRUserService.getPersonPid(ImmutableList.of(personId)));
				logger.info("AbstractEmpCVService.updateUsedCertCount.updateUsedCertCountMap->{}",updateUsedCertCountMap);
				//获取返回状态标识  true	有效的简历证书	false 无效的简历证书	fail 校验失败
				String state = (String) updateUsedCertCountMap.get("STATE");
				// 证书占用后提示信息
				saveCandidateResult.setCertState(state);
				// The operation record is found by the employee id for the same user.
				DynamicObject operationMngDy = OperationManageServiceHelper.Singleton.INSTANCE.getInstance().loadDynamicObject(new QFilter("employee", "=", PersonInfoHelper.getEmpId(param.getUserId())));
				DynamicObject operationManagerdDy = null ;
				// On "TRUE" the standard resume moves to status "B" without a history version. The
				// operation record becomes activation B with failreasoncombo "1", and a timeline
				// entry is built.
				if ("TRUE".equals(state)) { // 证书占用成功 更改简历状态
					Map<String, Object> updateMap = new HashMap<>(1);
					updateMap.put("status", "B");
					ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
					resumeService.updateStdRsmWithNoHistory(stdRsmId, updateMap);
					operationMngDy.set("activationstatus", ActivationStatus.B.code);
					operationMngDy.set("failreasoncombo", "1");
					//自动生成时间线
					operationManagerdDy = CreateOperationManageService.Singleton.INSTANCE.getInstance().buildOperationmanagerd(operationMngDy,ActivationStatus.B,OperatevalEnum.A);
				} else if ("FALSE".equals(state)) { // 证书占用失败
					operationMngDy.set("activationstatus", ActivationStatus.C.code);
					Map<String, String> dataMap = (Map<String, String>)updateUsedCertCountMap.get("DATA");
					String message = dataMap.get("message");
					operationMngDy.set("failreason", message);
					operationMngDy.set("failreasoncombo", "0");
					saveCandidateResult.setMessage(message);
					//自动生成时间线
					operationManagerdDy = CreateOperationManageService.Singleton.INSTANCE.getInstance().buildOperationmanagerd(operationMngDy,ActivationStatus.C,OperatevalEnum.A);
				}
				//保存运营时间启用字段
				OperationManageServiceHelper.Singleton.INSTANCE.getInstance().updateDataOne(operationMngDy);
				//生成时间线
				if(ObjectUtils.isNotEmpty(operationManagerdDy)){
					OperationManageRecordServiceHelper.Singleton.INSTANCE.getInstance().saveOne(operationManagerdDy);
				}
			}
		} else {
			logger.error("AbstractEmpCVService.updateUsedCertCount  stdRsmId  empty  ", stdRsmId);
		}
	}


	/**
	 * 处理绑定数据
	 *
	 * @param currUserId
	 * @param result
	 */
	private BizResult handleBindAccount(Long currUserId, BizResult result) {
		// Success is preset and turned off only by the status branches below. A standard resume
		// status other than A, B or C keeps it true.
		result.setSuccess(Boolean.TRUE);
		AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();
		DynamicObject relDy = EmpCVHelper.queryEmpCVRel("account", currUserId);
		Long empId = relDy.getLong("empid");
		logger.info("BindAccountPlugin.handleBindAccount.empId->{}", empId);
		DynamicObject stdRsmDy = StandardResumeDataHelper.queryStdRsmByEmpId(empId);
		String status = stdRsmDy.getString("status");
		logger.info("BindAccountPlugin.afterCreateNewData.status->{}", status);
		SaveCandidateResult saveCandidateResult = new SaveCandidateResult();
		// The id is set first so the "A" branch can charge the certificate against it.
		saveCandidateResult.setStdRsmId(stdRsmDy.getLong("id"));
		if ("A".equals(status)) { // 启用
			DeliveryParam param = new DeliveryParam();
			param.setUserId(currUserId);
			empCVService.updateUsedCertCount(saveCandidateResult, param);
			String certState = saveCandidateResult.getCertState();
			if ("FALSE".equals(certState)) {
				result.setSuccess(Boolean.FALSE);
				result.setMessage(saveCandidateResult.getMessage());
			}
		} else if ("B".equals(status)) { // 停用  不能启用
			Long personId = PersonInfoHelper.getPersonId(currUserId);
			Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", HRUserService.getPersonPid(ImmutableList.of(personId)));
			logger.info("BindAccountPlugin.afterCreateNewData.verifyCertMap->{}",verifyCertMap);
			String state = (String) verifyCertMap.get("STATE");
			saveCandidateResult.setCertState(state);
			if("FAIL".equals(state)){
				Map<String,String> data = (Map<String, String >) verifyCertMap.get("DATA");
				String infoType = data.get("infoType");
				if (!HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType)){
					result.setSuccess(Boolean.FALSE);
				}
			}
		} else if ("C".equals(status)) { // 删除
			// A "C" resume always fails the bind and reports that status back to the caller.
			saveCandidateResult.setStdRsmStatus("C");
			result.setSuccess(Boolean.FALSE);
		}

		result.setData(saveCandidateResult);
		return result;
	}

}
