/*
 * Builds and saves talent pool reserve records for one standard resume, one record per given pool,
 * and holds the state that subclasses use when choosing pools. saveReserveRecord calls
 * getReserveTalentPoolList to fill the records, saves them, and then refreshes the resume's talent
 * pool field and modify time. Subclasses fill buNumberList through addBuNumber and merge rule
 * results with addTalentPoolDy, which keeps the result list free of repeated pool ids.
 */
package kd.tsc.tsirm.business.domain.talentpool.modal;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.curator.shaded.com.google.common.collect.Lists;

/**
 * 抽象通用后台预留逻辑
 *
 */
public abstract class AbstractReserveService implements ReserveService {
    /**
     * 规则配置动态
     */
    protected DynamicObject ruleConfigDy;

    /**
     * 拓展的策略号
     */
    protected List<String> buNumberList= Lists.newArrayListWithCapacity(16);

    /**
     * 保持储备记录对象
     *
     * @param resume  简历对象
     * @param poolDys 储备人才库列表
     */
    public void saveReserveRecord(final DynamicObject resume, final DynamicObject[] poolDys) {
        // Every record in the list points at this same resume; an empty pool array gives an empty
        // list.
        List<DynamicObject> reserveDtList = getReserveTalentPoolList(resume, poolDys);
        //保存储备记录
        SaveServiceHelper.saveOperate("save", "tsirm_reservere",
                reserveDtList.toArray(new DynamicObject[0]), OperateOption.create());
        //更新人才库id字段
        List<Long> candidateIds = new ArrayList<>(1);
        // The helpers below take id lists, so the single resume id is wrapped in one; they are
        // called only after the save call returns.
        candidateIds.add(resume.getLong("id"));
        //更新人才库字段
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        //更新modifytime用于增量同步；这里人才库有变更，所以简历的修改时间也要变更
        StandardResumeDataHelper.updateModifyTime(Lists.newArrayList(candidateIds));
    }

    /**
     * 获取储备人才库对象
     * @param resume  简历对象
     * @param poolDys 储备人才库列表
     * @return
     */
    public List<DynamicObject> getReserveTalentPoolList(final DynamicObject resume, final DynamicObject[] poolDys) {
        // Ids are drawn in one batch sized to the pool count, so record k takes reserveIds[k]; all
        // time fields share one timestamp, so the creation, modification and reserve times of
        // every record match exactly.
        int length = poolDys.length;
        //保存储备人才库对象的列表
        List<DynamicObject> reserveDtList = new ArrayList<>(length);

        //准备必要的工具
        //预留记录工具
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_reservere");
        //批量生成储备记录生id
        long[] reserveIds = ORM.create().genLongIds("tsirm_reservere", length);
        //迭代下标
        int reserveIdIndex = 0;
        //预留时间
        Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        //填充预留记录的必要字段
        for (DynamicObject talentPoolDt : poolDys) {
            //生成储备记录对象
            DynamicObject reserveRecordDt = helper.generateEmptyDynamicObject();
            //预留id
            reserveRecordDt.set("id", reserveIds[reserveIdIndex]);
            //创建着
            reserveRecordDt.set("creator", TSCRequestContext.getUserId());
            //创建时间
            reserveRecordDt.set("createtime", nowTime);
            //修改人
            reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
            //修改时间
            reserveRecordDt.set("modifytime", nowTime);
            //预留人
            reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
            //预留时间
            reserveRecordDt.set("reservetime", nowTime);
            //人才库
            reserveRecordDt.set("talentpool", talentPoolDt);
            //关联标准简历
            reserveRecordDt.set("stdrsm", resume);
            //是否已经融合到标准简历
            reserveRecordDt.set("ismerge", "1");
            //填充
            reserveDtList.add(reserveRecordDt);
            // Kept in step with the for-each loop; it stays below length because the loop visits
            // exactly poolDys.length pools.
            reserveIdIndex++;
        }
        return reserveDtList;
    }

    /**
     * 添加策略号以便拓展储备逻辑
     * @param buNumber
     */
    public void addBuNumber(final String buNumber) {
        // No duplicate check is made here, so a number added twice is run twice by the strategy
        // loop in IReserveService.
        buNumberList.add(buNumber);
    }

    /**
     * 添加符合要求的人才库到结果列表
     * @param talentPoolResult     人才库数组
     * @param addTalentPoolList    符合要求的人才库列表
     */
    public void addTalentPoolDy(List<DynamicObject> talentPoolResult, List<DynamicObject> addTalentPoolList) {
        for (DynamicObject addTalentPoolDy : addTalentPoolList) {
            // Linear scan by id, so the cost grows with the product of both list sizes. Because
            // talentPoolResult grows as pools are added, a pool repeated inside addTalentPoolList
            // is also added once, keeping its first occurrence. Example: result [A] plus [B, A, B]
            // gives [A, B].
            Optional<DynamicObject> optional = talentPoolResult.stream()
                    .filter(dy -> dy.getLong("id")==addTalentPoolDy.getLong("id"))
                    .findFirst();
            if(optional.isPresent()) {
                continue;
            }
            talentPoolResult.add(addTalentPoolDy);
        }
    }
}
