/*
 * Reads, saves and builds delivery records of the "tsirm_srrdelivery" entity through one cached
 * service helper. Two builders each return a new, unsaved delivery from
 * AddResumeService.generateDeliveryDt with fixed channel ids and assign status "2". One copies the
 * channel name from the last delivery of an existing resume and hides the record from the archive
 * list; the other uses a fixed channel name and shows it. A third method gathers the deliveries
 * linked to every resume of one application file, newest first.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class RDeliveryHelper {

    /**
     * Shared by every method here and bound to the delivery entity, not the resume entity.
     */
    private static final HRBaseServiceHelper DELIVERYDAO = ServiceHelperCache.getHrBaseServiceHelper("tsirm_srrdelivery");

    private RDeliveryHelper() {}

    public static DynamicObject getDeliveryById(long id) {
        return DELIVERYDAO.queryOne(id);
    }

    public static void saveDelivery(DynamicObject deliveryDy) {
        // A null delivery is skipped without saving and without an error.
        if(null != deliveryDy) {
            DELIVERYDAO.saveOne(deliveryDy);
        }
    }

    public static DynamicObject getLastDeliveryByStdRsmId(long stdRsmId) {
        // Only the first resume found for the standard resume id is used; if none exists or it has
        // no delivery, the channel name id stays 0.
        DynamicObject[] rsmDyArr = RsmHelper.findRsmByStdRsmIds(Lists.newArrayList(stdRsmId));
        Long resacqmthdId = 1080L;
        Long recruchnlMediaId = 1010L;
        Long appmthdId = 1010L;
        Long recruchnlnmId = 0L;
        if(null != rsmDyArr && rsmDyArr.length > 0) {
            DynamicObject rsmDy = rsmDyArr[0];
            DynamicObject deliveryDy = rsmDy.getDynamicObject("delivery");
            if (null != deliveryDy) {
                long deliveryId = deliveryDy.getLong("id");
                // The delivery is reloaded by id so that recruchnlnm is read from the stored
                // record rather than from the reference nested in the resume.
                DynamicObject lastDeliveryDy = getDeliveryById(deliveryId);
                recruchnlnmId = lastDeliveryDy.getLong("recruchnlnm.id");
            }
        }

        DynamicObject deliveryDt = AddResumeService.generateDeliveryDt(recruchnlMediaId, appmthdId, resacqmthdId, recruchnlnmId);
        deliveryDt.set("assignstatus", "2");
        //不在档案库列表显示
        deliveryDt.set("isfiledisplay", false);
        // Unlike getStdRsmDeliverDelivery, this builder assigns a fresh id now, so a caller can
        // reference the delivery before it is saved.
        deliveryDt.set("id", ID.genLongId());
        return deliveryDt;
    }

    public static DynamicObject getStdRsmDeliverDelivery() {
        Long resacqmthdId = 1080L;
        Long recruchnlMediaId = 1010L;
        Long appmthdId = 1010L;
        // The channel name id is fixed here instead of being copied from an earlier delivery, and
        // no id is assigned.
        Long recruchnlnmId = 1180L;

        DynamicObject deliveryDt = AddResumeService.generateDeliveryDt(recruchnlMediaId, appmthdId, resacqmthdId, recruchnlnmId);
        deliveryDt.set("assignstatus", "2");
        //在档案库列表显示
        deliveryDt.set("isfiledisplay", true);
        return deliveryDt;
    }

    /**
     * 按档案ID查询投递记录List
     */
    public static DynamicObject[] getDeliveryListByAppFileId(Long appFileId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_rsm");
        QFilter qFilter = new QFilter("appfile", "=", appFileId);
        DynamicObject[] resumeDatas = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});

        //获取投递信息Id
        List<DynamicObject> resumeDataList = Arrays.asList(resumeDatas);
        List<Long> deliveryIdList = new ArrayList<>();
        for (DynamicObject dynamicObject : resumeDataList) {
            // Resumes without a delivery add nothing, so the list holds at most one id per resume.
            if(dynamicObject.getDynamicObject("delivery")!=null)
                deliveryIdList.add((Long) dynamicObject.getDynamicObject("delivery").get("id"));
        }
        QFilter eduqFilter = new QFilter("id","in",deliveryIdList);
        String orderByTime = "applytime desc";
        String queryProp = "id,applytime,deliveryper,recruchnlmedia,appmthd,resacqmthd,recruchnlnm,isfiledisplay";
        // Only the listed fields are loaded, sorted by applytime descending so the latest delivery
        // comes first.
        return DELIVERYDAO.query(queryProp,eduqFilter.toArray(), orderByTime);
    }
}
