package kd.tsc.tsirm.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExCommonHelper;
import kd.tsc.tsirm.business.domain.advert.service.schedule.DisableAdvertJob;
import kd.tsc.tsirm.business.domain.advert.service.schedule.PublishAdvertJob;
import kd.tsc.tsirm.business.domain.advert.service.state.ApprovalBillPageViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.advert.service.state.PublishPageViewState;
import kd.tsc.tsirm.business.domain.task.AdvertTopAndUrgentLimitDateTask;

import org.apache.commons.lang3.tuple.Pair;

/** The start's jobs of section "Adverts" (domain/advert, domain/task). */
final class AdvertJobs {

    private AdvertJobs() {
    }

    /**
     * advert-publish: the publish form's "publish" operation hands its data (one tsirm_advertpublish
     * with the chosen channels) to fastRelease; the result is the summary text it shows.
     */
    static Object publish(List<Long> formIds) {
        Map<Long, Object> result = new LinkedHashMap<>();
        for (Long formId : formIds) {
            Pair<String, List<String>> summary = AdvertTplExCommonHelper.fastRelease(
                    BusinessDataServiceHelper.loadSingle(formId, "tsirm_advertpublish"));
            Map<String, Object> shown = new LinkedHashMap<>();
            shown.put("title", summary.getLeft());
            shown.put("messages", summary.getRight());
            result.put(formId, shown);
        }
        return result;
    }

    /**
     * advert-approval: an advert whose draft approval bill (tsirm_advertbill) was edited on the approval
     * page gets the bill's snapshot written back, then the bill is submitted (channels that need no audit
     * are published at once); any other advert's edit (the user raises the head count to 5) goes to
     * approval as a new bill. The workflow then approves every bill and the result is written back.
     */
    static Object approval(List<Long> advertIds) {
        AdvertApprovalDataHelper bills = AdvertApprovalDataHelper.getInstance();
        Map<String, Object> result = new LinkedHashMap<>();
        List<Long> billIds = new ArrayList<>();
        for (Long advertId : advertIds) {
            DynamicObject advert = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(advertId);
            OperationResult submit = new OperationResult();
            DynamicObject bill = bills.loadApprovalData(advert.getLong("approvalid"));
            if (bill != null && "A".equals(bill.getString("billstatus"))) {
                bills.snapWriteBackToAdvert(bill);
                List<Long> audit = new ArrayList<>();
                List<Long> notAudit = new ArrayList<>();
                for (DynamicObject snap : bill.getDynamicObjectCollection("entryentity")) {
                    long channelId = snap.getLong("channel_id");
                    (AdvertConfigHelper.needAuditByChannel(channelId) ? audit : notAudit).add(channelId);
                }
                bills.updateSnapIsAuditAndChannelNames(bill, audit, notAudit);
                AdvertBizService.getInstance().auditAndPubAdvert(bill, notAudit, submit);
                OperationServiceHelper.executeOperate("submit", "tsirm_advertbill", new Object[] {bill.getPkValue()}, null);
                billIds.add(bill.getLong("id"));
            } else {
                advert.set("recruitnum", 5);
                long billId = AdvertBizService.getInstance().editAdvertInfoByAudit(advert, submit);
                bills.updateSnapIsAuditAndChannelNames(bills.loadApprovalData(billId),
                        Collections.singletonList(advert.getLong("channel_id")), null);
                billIds.add(billId);
            }
            result.put("submit " + advertId, submit.getMessage());
        }
        OperationServiceHelper.executeOperate("audit", "tsirm_advertbill", billIds.toArray(), null);
        AdvertTplExCommonHelper.updateAdvertByApproval(bills.loadApprovalData(billIds), false);
        AdvertDetailExDataHelper.getInstance().updateApproveStatusByApprovalIds(billIds, "C", "S");
        result.put("approved", billIds);
        return result;
    }

    /**
     * advert-pages (UI): the publish page opened from a position (its plug-in loads the position and
     * its channel pages, then shows the page by state), the approval bill page in view (it opens the
     * publish page, which loads the bill's snapshots and channels), and the preview of an advert.
     */
    static Object pages(long positionId, long billId, long advertId) {
        FormView publish = publishView(
                new FormView(TsirmHost.parameter("tsirm_advertpublish", OperationStatus.EDIT), null));
        AdvertPublishHelper.loadForPublish(publish, BusinessDataServiceHelper.loadSingle(positionId, "tsirm_positiontpl"));
        new PageAdvertContext(new PublishPageViewState(), publish).changePageByState();

        FormShowParameter billParameter = TsirmHost.parameter("tsirm_advertbill", OperationStatus.VIEW);
        billParameter.setCustomParam("businessKey", String.valueOf(billId));
        FormView bill = new FormView(billParameter, AdvertApprovalHelper.loadOne(billId));
        AdvertApprovalHelper.loadPublishAdvPage(bill);
        new PageAdvertContext(new ApprovalBillPageViewState(), bill).changePageByState();
        FormView billPublish = publishView((FormView) bill.getView(bill.getPageCache().get("cachePublicPageId")));
        AdvertPublishHelper.loadForApproval(billPublish);
        new PageAdvertContext(new PublishPageViewState(), billPublish).changePageByState();

        AdvertBusinessHelper.previewAdvert(TsirmHost.view("tsirm_advertdetailex"), advertId);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("publish", publish.getModel().getDataEntity());
        result.put("approval", billPublish.getModel().getDataEntity());
        return result;
    }

    /** The publish page's controls the code casts: the channel container and the currency field. */
    private static FormView publishView(FormView view) {
        view.addControl(new Container("advertchannelflex"));
        view.addControl(new FieldEdit("currency"));
        return view;
    }

    /** advert-publish-job: the scheduler runs PublishAdvertJob; adverts starting today are published. */
    static Object publishJob() {
        new PublishAdvertJob().execute(RequestContext.get(), new HashMap<>());
        return null;
    }

    /** advert-disable-job: the scheduler runs DisableAdvertJob; adverts past their end are stopped. */
    static Object disableJob() {
        new DisableAdvertJob().execute(RequestContext.get(), new HashMap<>());
        return null;
    }

    /** advert-top-urgent-job: the scheduler runs AdvertTopAndUrgentLimitDateTask; expired flags are cleared. */
    static Object topUrgentJob() {
        new AdvertTopAndUrgentLimitDateTask().execute(RequestContext.get(), new HashMap<>());
        return null;
    }
}
