/*
 * Wraps a default CV service with extension-point plugin hooks. Each operation that changes data
 * creates an IEmpCVService plugin proxy, runs the plugin's before hook, delegates to the default
 * service, logs, and then runs the after hook with the default result. getEmpCV and getEmpCVs have
 * only an after hook. Person info comes from PersonInfoService and runs an IEmpFileQueryService
 * after hook. The no-argument overloads read the current user from RequestContext and, where
 * needed, resolve that user's CV id through EmpCVHelper before calling the hooked versions. One
 * instance, reached through getInstance, holds the default service for all callers.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVService;
import kd.sdk.tsc.tsirm.extpoint.cv.IEmpFileQueryService;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpDeliveryHelper;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;

/**
 * Serves both the CV contract and the person-info contract, so callers can use one object for
 * either.
 */
public class PersonalCenterService implements ICVService, IPersonInfoService {

    private static final Log logger = LogFactory.getLog(PersonalCenterService.class);

    /**
     * Every hooked method gets its core behaviour through getDefCvService(), which returns this
     * field. Because the class has a single instance, this one default service is shared by every
     * call.
     */
    private ICVService defCvService = new DefEmpCVService();

    /**
     * The private constructor leaves the nested holder as the only place an instance is created.
     */
    private PersonalCenterService(){}

    /**
     * The holder class is initialised the first time this method touches it, so the instance is
     * built lazily and only once.
     */
    public static PersonalCenterService getInstance(){
        return Instance.INSTANCE;
    }

    public ICVService getDefCvService() {
        return defCvService;
    }

    /**
     * Convenience form that binds the account of the user making the current request.
     */
    public BizResult bindAccount(){
        Long currUserId = RequestContext.get().getCurrUserId();
        return bindAccount(currUserId);
    }

    @Override
    public BizResult bindAccount(Long userId) {
        // A new proxy is built on every call, so each operation sees the plugins as they are
        // resolved at that moment.
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();
        //before
        serviceProxy.callBefore(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.beforeBindAccount(userId);
            }
            return null;
        });

        // Only the default service produces the returned result. The after hook receives this same
        // BizResult reference together with the userId.
        BizResult bizResult = getDefCvService().bindAccount(userId);
        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->bindAccount userId = {}",
                userId);

        //after
        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterBindAccount(userId,bizResult);
            }
            return null;
        });

        return bizResult;
    }

    @Override
    public BizResult updateCV(KResumeBO kResumeBO) {
        // Follows the bindAccount pattern: before hook, then the default update, then the after
        // hook with the default result.
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();
        //before
        serviceProxy.callBefore(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.beforeUpdateCV(kResumeBO);
            }
            return null;
        });

        // The after hook below needs this result, so the default update must finish before that
        // hook runs.
        BizResult bizResult = getDefCvService().updateCV(kResumeBO);
        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->bindAccount updateCV");

        //after
        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterUpdateCV(kResumeBO,bizResult);
            }
            return null;
        });

        return bizResult;
    }

    @Override
    public BizResult deliveryCV(DeliveryParam param) {
        // Both the advert-based overload and direct callers with a ready DeliveryParam end up
        // here.
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();
        //before
        serviceProxy.callBefore(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.beforeDeliveryCV(param);
            }
            return null;
        });
        BizResult bizResult = getDefCvService().deliveryCV(param);
        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->deliveryCV");
        //after
        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterDeliveryCV(param,bizResult);
            }
            return null;
        });

        return bizResult;
    }

    @Override
    public KResumeBO getEmpCV(Long cvId) {
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();
        // There is no before hook. The resume is loaded first, so the after hook can see both the
        // cvId and the loaded KResumeBO.
        KResumeBO kResumeBO = getDefCvService().getEmpCV(cvId);
        //after
        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterGetEmpCV(cvId,kResumeBO);
            }
            return null;
        });

        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->getEmpCV cVid={}",
                cvId);
        return kResumeBO;
    }

    @Override
    public BizResult unPublishedCV(Long userId) {
        // Withdraws the user's CV from publication. It uses the same before/default/after order as
        // the other write operations.
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();
        //before
        serviceProxy.callBefore(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.beforeUnPublishedCV(userId);
            }
            return null;
        });
        BizResult bizResult = getDefCvService().unPublishedCV(userId);
        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->unPublishedCV userId={}",
                userId);
        //after
        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterUnPublishedCV(userId,bizResult);
            }
            return null;
        });

        return bizResult;
    }

    @Override
    public BizResult createCandidate(DeliveryParam param, KResumeBO KResumeBO) {
        // The before and after hooks both receive the delivery parameters and the resume. The
        // after hook also gets the default result.
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();
        //before
        serviceProxy.callBefore(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.beforeCreateCandidate(param,KResumeBO);
            }
            return null;
        });
        BizResult bizResult = getDefCvService().createCandidate(param,KResumeBO);
        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->createCandidate");
        //after
        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterCreateCandidate(param,KResumeBO,bizResult);
            }
            return null;
        });

        return bizResult;
    }

    @Override
    public BizResult getPersonInfo(Long userId) {
        // The result's data is cast to KResumeBO, so that data must be a KResumeBO or null. The
        // after hook gets that resume, while the caller receives the whole BizResult unchanged.
        BizResult empFile = new PersonInfoService().getPersonInfo(userId);
        KResumeBO kResumeBO = (KResumeBO) empFile.getData();

        // Person-info hooks use a separate extension point, IEmpFileQueryService, not the CV one.
        HRPluginProxy<IEmpFileQueryService> empFileQueryService = getPersonInfoServiceProxy();
        //after
        empFileQueryService.callAfter(plugin -> {
            IEmpFileQueryService service = plugin;
            if (service != null){
                service.afterLoadEmpFile(userId,kResumeBO);
            }
            return null;
        });

        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->getPersonInfo userId={}",
                userId);
        return empFile;
    }

    @Override
    public DynamicObject[] getEmpCVs(Long userId) {
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();

        // The array is effectively final, so the after-hook lambda can capture it, and the caller
        // gets the same array the hook saw.
        DynamicObject[] dos = getDefCvService().getEmpCVs(userId);

        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterGetEmpCVs(userId,dos);
            }
            return null;
        });
        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->getEmpCVs userId={}",
                userId);
        return dos;
    }

    @Override
    public BizResult updateCVFormPersonInfo(Long cvId) {
        // Refreshes a CV from the person's profile data, with before and after hooks around the
        // default service.
        HRPluginProxy<IEmpCVService> serviceProxy = getCVServiceProxy();
        //before
        serviceProxy.callBefore(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.beforeUpdateCVFormPersonInfo(cvId);
            }
            return null;
        });
        BizResult bizResult = getDefCvService().updateCVFormPersonInfo(cvId);
        logger.info("[extPoint]kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService->updateCVFormPersonInfo cvId={}",
                cvId);
        //after
        serviceProxy.callAfter(plugin -> {
            IEmpCVService service = plugin;
            if (service != null){
                service.afterUpdateCVFormPersonInfo(cvId,bizResult);
            }
            return null;
        });
        return bizResult;
    }

    public BizResult deliveryCV(Long advertId) {
        // Loads only the "position" field of the advert record with the given id from
        // tsirm_advertpublish.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertpublish");
        DynamicObject advert = serviceHelper.queryOne("position", advertId);
        // If no advert is found, the method returns a failed result with the ADVERT_WITHOUTPOS
        // status and does not run any delivery hooks.
        if (advert == null)
            return BizResults.failed(PCServiceErrorStatusEnum.ADVERT_WITHOUTPOS.getStatus(),
                    "advert has not position");
        Long positionId = advert.getLong("position.id");
        long currUserId = RequestContext.get().getCurrUserId();
        // For example, advert 100 with position 7, current user 5 and CV 9 gives DeliveryParam(5,
        // 7, 100, 9, DELIVTYPE_POSITION). That parameter then goes through the hooked
        // deliveryCV(DeliveryParam).
        Long cvId = EmpCVHelper.getEmpCVId(currUserId);
        DeliveryParam deliveryParam = new DeliveryParam(currUserId, positionId, advertId, cvId,
                EmpDeliveryTypeEnum.DELIVTYPE_POSITION);
        return deliveryCV(deliveryParam);
    }

    public List<DynamicObject> getDeliveryRecords() {
        // Delivery records are looked up by the current user's CV id, not by the user id.
        Long cvId = EmpCVHelper.getEmpCVId(RequestContext.get().getCurrUserId());
        return EmpDeliveryHelper.getDeliveryRecords(cvId);
    }

    public BizResult getPersonInfo(){
        Long currUserId = RequestContext.get().getCurrUserId();
        return getPersonInfo(currUserId);
    }

    public KResumeBO getEmpCV(){
        Long currUserId = RequestContext.get().getCurrUserId();
        // The current user's CV id is resolved first, so the after hook of getEmpCV(Long) sees a
        // concrete cvId.
        Long cvId = EmpCVHelper.getEmpCVId(currUserId);
        return getEmpCV(cvId);
    }

    public BizResult unPublishedCV(){
        // Convenience form that withdraws the current user's CV.
        Long currUserId = RequestContext.get().getCurrUserId();
        return unPublishedCV(currUserId);
    }

    public BizResult createCandidate(Long delivBillId) {
        // The bill's "delivcv" and "delivery" references, and the delivery's "cv", are
        // dereferenced without a null check, so they must be present.
        DynamicObject empDelivBillDy = EmpCVHelper.queryEmpDelivBill("id", delivBillId);
        DynamicObject delivCVDy = empDelivBillDy.getDynamicObject("delivcv");
        DynamicObject deliveryDy = empDelivBillDy.getDynamicObject("delivery");
        DeliveryParam deliveryParam = new DeliveryParam();
        deliveryParam.setDeliveryBillId(delivBillId);
        // Position, delivery person and advert are optional. When one is absent, the matching
        // DeliveryParam field keeps its default.
        if (deliveryDy.getDynamicObject("position") != null) {
            deliveryParam.setPositionId(deliveryDy.getDynamicObject("position").getLong("id"));
        }
        deliveryParam.setDeliveryCVId(delivCVDy.getLong("id"));
        if (deliveryDy.getDynamicObject("deliveryper") != null){
            deliveryParam.setDeliveryPerId(deliveryDy.getDynamicObject("deliveryper").getLong("id"));
        }
        deliveryParam.setCvId(deliveryDy.getDynamicObject("cv").getLong("id"));
        if (deliveryDy.getDynamicObject("advert")!=null){
            deliveryParam.setAdvertId(deliveryDy.getDynamicObject("advert").getLong("id"));
        }
        // The delivery type string is read through the bill's "delivery" reference and mapped to
        // the enum the plugins expect.
        String delivtype = empDelivBillDy.getString("delivery.delivtype");
        deliveryParam.setDeliveryType(EmpDeliveryTypeEnum.getEmpDeliveryTypeEnum(delivtype));
        // A new DefEmpCVService loads the delivered CV by its delivery CV id. That resume then
        // goes to the hooked createCandidate, so the plugins see both values.
        DefEmpCVService defEmpCVService = new DefEmpCVService();
        KResumeBO KResumeBO = defEmpCVService.getDeliveryCV(deliveryParam.getDeliveryCVId());
        return createCandidate(deliveryParam, KResumeBO);
    }

    /**
     * The extension point is identified by both its interface class and its fully qualified name.
     */
    private HRPluginProxy<IEmpCVService> getCVServiceProxy(){
        return HRPlugInProxyFactory.create(null, IEmpCVService.class,
                "kd.sdk.tsc.tsirm.extpoint.cv.IEmpCVService",null);
    }

    private HRPluginProxy<IEmpFileQueryService> getPersonInfoServiceProxy(){
        return HRPlugInProxyFactory.create(null, IEmpFileQueryService.class,
                "kd.sdk.tsc.tsirm.extpoint.cv.IEmpFileQueryService",null);
    }

    /**
     * The JVM initialises this holder only on first access, which gives lazy, one-time creation
     * without explicit locking.
     */
    private static class Instance {
        private static PersonalCenterService INSTANCE = new PersonalCenterService();
    }
}
