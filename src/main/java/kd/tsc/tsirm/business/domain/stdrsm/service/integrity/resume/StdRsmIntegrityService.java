/*
 * Integrity service for standard resumes: entity codes pass through unchanged and child rows are
 * filtered by the stdrsm field.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.integrity.resume;

import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.stdrsm.service.integrity.AbstractResumeIntegrityService;

/**
 * 标准简历数据完整度服务
 */
public class StdRsmIntegrityService extends AbstractResumeIntegrityService {

    @Override
    protected String getEntryNumber(String entryNumber) {
        return entryNumber;
    }

    @Override
    protected QFilter getEntryNumberQFilter(Long resumeId) {
        // Matches rows whose stdrsm value equals the resume id.
        return new QFilter("stdrsm", "=", resumeId);
    }

}
