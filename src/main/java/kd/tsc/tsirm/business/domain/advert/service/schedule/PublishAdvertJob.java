/*
 * Scheduled task that publishes the adverts returned by queryPubAdvertForJob for the run time. For
 * each advert the channel's enable flag and the position-closed check choose the outcome. A
 * disabled channel marks it failed (E) with a reason; an enabled channel with a closed position
 * skips it; otherwise it becomes published (S). After the loop the queued adverts are saved,
 * published counts per position are recalculated from every queried advert, and notices are sent
 * with the flag true.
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
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;

/**
 * 发布招聘广告定时任务
 * */
public class PublishAdvertJob extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Date now = new Date();
        DynamicObject[] queryList = AdvertBusinessHelper.queryPubAdvertForJob(now);
        List<DynamicObject> advertLists = Lists.newArrayListWithExpectedSize(queryList.length);
        // 存储广告消息通知map
        Map<Long,List<DynamicObject>> creatorMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject advert : queryList) {
            // Every advert must reference a channel, since enable is read from it directly.
            boolean enable = advert.getDynamicObject("channel").getBoolean("enable");
            // The position check runs for every advert but only matters when the channel is
            // enabled.
            boolean posClose = AdvertBizService.getInstance().checkPositionClose(advert);
            boolean isSuccess = doPublishAdvert(advert);
            // 根据渠道是否禁用更新广告
            if(!enable){
                // A disabled channel takes precedence: with the channel disabled and the position
                // closed, the advert is still marked E, saved and notified.
                setFialAdvert(advert,advertLists);
            }else{
                // 岗位关闭跳过
                if(posClose) continue;
                // Only reached when the channel is enabled and the position is open. A closed
                // position skips saving and notification, yet that advert still reaches
                // calculatePosAdvNum through queryList.
                updateAdvert(advert,isSuccess,advertLists);
            }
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
        }
        // 保存广告明细数据
        AdvertDetailExDataHelper.getInstance().saveAdvertDetail(advertLists);
        // 计算岗位下的已发布广告数量
        AdvertTplExDataHelper.getInstance().calculatePosAdvNum(queryList);
        // 发送操作消息
        AdvertBusinessHelper.sendSystemAdvertNotice(creatorMap,true);
    }

    /**
     * The put stores the list created by getOrDefault the first time a user appears.
     */
    private void putMapByUser(Map<Long,List<DynamicObject>> messageMap,long userId,DynamicObject advert){
        List<DynamicObject> modifyAdv = messageMap.getOrDefault(userId, new ArrayList<>(10));
        modifyAdv.add(advert);
        messageMap.put(userId,modifyAdv);
    }

    /**
     * The published time and refreshtime share one fresh Date. A single space in failreason
     * overwrites any earlier failure text.
     */
    private void updateAdvert(DynamicObject advert,boolean isPubSuccess,List<DynamicObject> advertLists) {
        Date date = new Date();
        advert.set("pubtime", date);
        advert.set("refreshtime", date);
        advert.set("advertstatus", "S");
        advert.set("failreason", " ");
        advertLists.add(advert);
    }

    /**
     * The failure reason is a localized string loaded through ResManager by its resource key.
     */
    private void setFialAdvert(DynamicObject advert,List<DynamicObject> advertLists) {
        advert.set("advertstatus", "E");
        advert.set("failreason", ResManager.loadKDString("渠道已被禁用", "AdvertTplExCommonHelper_2", "tsc-tsirm-business", new Object[0]));
        advertLists.add(advert);
    }

    private boolean doPublishAdvert(DynamicObject advert) {
        //TODO 发布广告

        return true;
    }
}
