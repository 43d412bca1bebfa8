/*
 * Contract for parsing a resume file at a given path into a ResumeInfo.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import java.io.IOException;

import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;

public interface AnalysisService {

    ResumeInfo analysisRsmByFilePath(String path) throws IOException;
}
