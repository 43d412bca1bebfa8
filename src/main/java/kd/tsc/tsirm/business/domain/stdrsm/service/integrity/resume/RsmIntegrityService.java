/*
 * Integrity service for talent pool resumes: it translates entity codes through ResumeMapping and
 * filters child rows by the rsm field.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.integrity.resume;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.AbstractResumeIntegrityService;

/**
 * 人才库简历数据完整度服务
 */
public class RsmIntegrityService extends AbstractResumeIntegrityService {

    @Override
    protected String getEntryNumber(String entryNumber) {
        Map<String, String> resumeMapping = ResumeMapping.getResumeMapping();
        // Yields null when the code has no entry in the mapping.
        return resumeMapping.get(entryNumber);
    }

    @Override
    protected QFilter getEntryNumberQFilter(Long resumeId) {
        return new QFilter("rsm", "=", resumeId);
    }

}
