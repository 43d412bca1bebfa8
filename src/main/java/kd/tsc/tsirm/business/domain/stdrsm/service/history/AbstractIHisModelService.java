/*
 * Base for saving standard-resume history rows. It builds the parameter object handed to the
 * history-version controller and resolves a resume's source ID for child rows. Subclasses must set
 * mainEntryNumber before getSourceId runs, because that value selects the helper that loads the
 * resume.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.history;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @Description : 抽象的封装事件
 */

public abstract class AbstractIHisModelService implements HisModelService {

    /** 主表单据体编码 */
    protected String mainEntryNumber;

    /**
     * 创建历史版本操作参数包装对象
     * @param collection 历史版本
     * @param boId 标准简历ID
     * @param event 事件
     * @return HisVersionParamBo
     */
    protected HisVersionParamBo getHisVersionParamBo(DynamicObjectCollection collection, Long boId, DynamicObject event) {
        HisVersionParamBo paramBo = new HisVersionParamBo();
        // The entity number is read from the collection's type, so one parameter object describes
        // rows of a single entity.
        paramBo.setEntityNumber(collection.getDynamicObjectType().getName());
        paramBo.setEventId(event.getLong("id"));
        paramBo.setEffImmediately(true);
        paramBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        paramBo.setMainBoId(boId);
        // The timestamp is taken once, so every row in the batch gets the same modifytime; the
        // caller's row objects are changed before they are copied into the array.
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        collection.forEach(dy -> dy.set("modifytime", updateDate));
        paramBo.setHisDyns(collection.toArray(new DynamicObject[0]));
        return paramBo;
    }

    /**
     * 获取标准简历数据的原始ID
     * @param mainBoId 当前标准简历ID
     * @return 源头ID
     */
    protected Long getSourceId(Long mainBoId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        DynamicObject stdRsmDy = helper.loadSingle(mainBoId);
        // This returns the loaded resume's sourcevid field, not mainBoId itself; IHisModelService
        // writes that value into child rows' stdrsm field.
        return stdRsmDy.getLong("sourcevid");
    }
}
