package kd.tsc.tsirm.business.domain.stdrsm.service.duplicate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;

/**
 * Precise checks return their result in a Context. Fuzzy checks write straight to the suspicion
 * table. Merge and unsuspect update relations and operation records.
 */
public interface DuplicateService {

    /**
     * 精确查重
     * @param params 要查重的数据
     * @param recordLogger 是否记录判重日志[true是记录判重日志，false是做入口判重]
     * @return context 查重结果
     */
    Context doCheckDuplicate(Map<String, DynamicObjectCollection> params, Boolean recordLogger);

    /**
     * 模糊查询 结果直接记录进嫌疑表
     * @param params 要查重的数据
     */
    void doCheckSimilar(Map<String, DynamicObjectCollection> params);

    /**
     * 合并简历
     * @param mergeFrom mergeFrom
     * @param mergeTo mergeTo
     */
    void mergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo);

    /**
     * 取消嫌疑
     * @param stdRsmId 简历id
     * @param similarId 嫌疑简历id
     */
    void unSuspectStdRsm(Long stdRsmId, Long similarId);

    /**
     * 批量获取重复
     * @param stdRsmIds 简历id
     * @return map
     */
    Map<Long, Boolean> batchQuerySimilarList(List<Long> stdRsmIds);

    /**
     * 查询处理过的，重复的标准简历
     * @param stdRsmIds 标准简历ids
     * @return 处理过的重复 标准简历
     */
    Long getSysDuplicateDys(List<Long> stdRsmIds);

}
