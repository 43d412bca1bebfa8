package kd.tsc.tsirm.business.domain.stdrsm.service.integrity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @Description : 简历完整度服务
 */

public interface ResumeIntegrityService {

    /**
     * 计算简历完整度
     *
     * @param param 该简历下的各数据
     * @return 完整度
     */
    int calculateResumeIntegrity(Map<String, DynamicObjectCollection> param);

    /**
     * 计算简历完整度
     *
     * @param resumeId 简历ID
     * @return 完整度
     */
    int calculateResumeIntegrity(Long resumeId);

    /**
     * 设置各实体编码
     *
     * @param entryNumberList 各实体编码
     */
    void setEntryNumberList(List<String> entryNumberList);

    /**
     * 设置主实体编码
     *
     * @param entryNumber 主实体编码
     */
    void setMainEntryNumber(String entryNumber);
}
