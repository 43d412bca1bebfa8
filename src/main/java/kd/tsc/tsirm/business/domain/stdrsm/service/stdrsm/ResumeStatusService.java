package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import java.util.List;
import java.util.Map;

/**
 * Status transitions of talent records. In the batch methods effectField maps field names to
 * values set on every affected record.
 */
public interface ResumeStatusService extends ResumeDao {

    /**
     * 设置无需进行去重校验的子表
     *
     * @param entryNumber 子表唯一标识
     */
    void setDuplicates(String... entryNumber);

    /**
     * 设置子表标识
     * @param entryNumber 子表标识
     */
    void setEntryNumber(String entryNumber);

    /**
     * 人才状态变更逻辑
     *
     * @param id
     * */
    void changeResumeStatus(Long id);

    /**
     * 验证人才可变更成具体状态
     *
     * @param rsmId 标准人才库实体ID
     * @return boolean 校验结果
     */
    boolean validateStatusChange(Long rsmId);


    /**
     * 批量更新人才状态
     *
     * @param rsmList     人才列表
     * @param effectField 影响字段
     */
    void batchChangeResumeStatus(List<Long> rsmList, Map<String, Object> effectField);

    /**
     * 批量恢复人才状态
     *
     * @param rsmList     人才列表
     * @param effectField 影响字段
     */
    void batchRecoverResumeStatus(List<Long> rsmList, Map<String, Object> effectField);
}
