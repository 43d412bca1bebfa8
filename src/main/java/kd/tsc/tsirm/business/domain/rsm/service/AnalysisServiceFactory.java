/*
 * Static factory that hands out the shared SHrAnalysisService instance as an AnalysisService; its
 * constructor throws to block instantiation.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

public class AnalysisServiceFactory {

    private AnalysisServiceFactory() {
        throw new IllegalStateException("Utility class");
    }

    public static AnalysisService createSHrInstance() {
        return SHrAnalysisService.getInstance();
    }
}
