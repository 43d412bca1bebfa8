/*
 * Scheduled task that stops the adverts returned by queryDisableAdvertForJob for the run time and
 * ends their top and urgent marks. Each advert is changed in memory, queued for saving, and filed
 * under its creator and, if different, its modifier. After the loop the queued adverts are saved
 * as detail data, published counts per position are recalculated from the same adverts, and
 * notices are sent with the flag false.
 */
package kd.tsc.tsirm.business.domain.advert.service.schedule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;

/**
 * 停用招聘广告定时任务，同时结束置顶/紧急
 * */
public class DisableAdvertJob extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // One timestamp serves both the query and the top and urgent end times; updateAdvert takes
        // its own new Date for stoptime and refreshtime.
        Date now = new Date();
        DynamicObject[] queryList = AdvertBusinessHelper.queryDisableAdvertForJob(now);
        List<DynamicObject> advertLists = Lists.newArrayListWithExpectedSize(queryList.length);
        // 存储广告消息通知map
        Map<Long,List<DynamicObject>> creatorMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject advert : queryList) {
            boolean isSuccess = doDisableAdvert(advert);
            // The advert is added to the save list whether or not it was marked stopped.
            updateAdvert(advert,isSuccess,advertLists);
            // 广告操作人，默认为广告创建人
            long creator = advert.getDynamicObject("creator").getLong("id");
            long modifier = 0L;
            if(null != advert.getDynamicObject("modifyuser")){
                modifier = advert.getDynamicObject("modifyuser").getLong("id");
            }
            // 判断是否需要塞入广告消息通知map
            if(modifier != 0 && modifier != creator){
                putMapByUser(creatorMap,modifier,advert);
            }
            putMapByUser(creatorMap,creator,advert);
            // 清除置顶与紧急标记
            advert.set("istop", false);
            advert.set("isurgent", false);
            advert.set("topuser", null);
            advert.set("topstarttime", null);
            advert.set("topendtime", now);
            advert.set("urgentuser", null);
            advert.set("urgentstarttime", null);
            advert.set("urgentendtime", now);
        }
        // 保存广告明细数据
        AdvertDetailExDataHelper.getInstance().saveAdvertDetail(advertLists);
        // 计算岗位下的已发布广告数量
        AdvertTplExDataHelper.getInstance().calculatePosAdvNum(queryList);
        // 发送操作消息
        AdvertBusinessHelper.sendSystemAdvertNotice(creatorMap,false);
    }

    /**
     * The put is needed because a new list from getOrDefault is not stored in the map by itself.
     */
    private void putMapByUser(Map<Long,List<DynamicObject>> messageMap,long userId,DynamicObject advert){
        List<DynamicObject> modifyAdv = messageMap.getOrDefault(userId, new ArrayList<>(10));
        modifyAdv.add(advert);
        messageMap.put(userId,modifyAdv);
    }

    /**
     * On success the status becomes D, with stoptime and refreshtime set to now.
     */
    private void updateAdvert(DynamicObject advert,boolean isPubSuccess,List<DynamicObject> advertLists) {
        Date date = new Date();
        if(isPubSuccess){
            advert.set("stoptime", date);
            advert.set("refreshtime", date);
            advert.set("advertstatus", "D");
        }
        advertLists.add(advert);
    }

    private boolean doDisableAdvert(DynamicObject advert) {
        //TODO 结束置顶、紧急延迟
        return true;
    }
}
