/*
 * Copies the latest exam data onto application-file records. Each public method loads the records
 * whose ids are the map keys and writes the mapped exam's name, time and result into the record's
 * last-exam fields. The written-exam variant also writes the score, and both save through the
 * cached tsirm_appfilemdl service. The two methods share getAppFiles for loading and differ only
 * in the fields they read and write.
 */
package kd.tsc.tsirm.business.domain.appfile;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 应聘记录Domain服务
 */
public class AppFileDomainService {
    /**
     * Throwing here stops the class from being created at all, even through reflection.
     */
    private AppFileDomainService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 更新应聘记录的考试数据
     *
     * @param appFileIdAndExamDyn key APPlicationId, value 考试记录
     */
    public static void updateAppFileExam(Map<Long, DynamicObject> appFileIdAndExamDyn) {
        DynamicObject[] appFileDyns = getAppFiles(appFileIdAndExamDyn);

        for (DynamicObject appFileDyn : appFileDyns) {
            Long appFileId = appFileDyn.getLong("id");
            DynamicObject examDyn = appFileIdAndExamDyn.get(appFileId);
            String lastExamName = null;
            Date lastExamTime = null;
            String lastExamResult = null;
            // A null map value clears the three last-exam fields, because the locals stay null and
            // are still written below.
            if (examDyn != null) {
                lastExamName = examDyn.getString("name");
                lastExamTime = examDyn.getDate("examtime");
                lastExamResult = examDyn.getString("result");
            }
            appFileDyn.set("lastexamatitle", lastExamName);
            appFileDyn.set("lastexamatime", lastExamTime);
            appFileDyn.set("lastexamaresult", lastExamResult);
        }

        HRBaseServiceHelper appFileService = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfilemdl");
        // Ids with no stored record are absent from the array, so nothing is saved for them.
        appFileService.update(appFileDyns);

    }

    /**
     * 更新笔试数据
     * @param appFileIdAndExamDyn key APPlicationId, value 笔试记录
     */
    public static void updateAppFileExamWritten(Map<Long, DynamicObject> appFileIdAndExamDyn) {
        DynamicObject[] appFileDyns = getAppFiles(appFileIdAndExamDyn);

        for (DynamicObject appFileDyn : appFileDyns) {
            Long appFileId = appFileDyn.getLong("id");
            DynamicObject examDyn = appFileIdAndExamDyn.get(appFileId);

            String score = null;
            Date lastExamTime = null;
            ILocaleString title = null;
            String result = null;
            // As in updateAppFileExam, a null exam clears all four written-exam fields instead of
            // leaving them as they were.
            if (examDyn != null) {
                lastExamTime = examDyn.getDate("examtime");
                score = examDyn.getString("score");
                // The name is read as a locale string here, keeping its language values, while
                // updateAppFileExam reads it as a plain string.
                title = examDyn.getLocaleString("name");
                result = examDyn.getString("result");
            }
            appFileDyn.set("lastexamwname", title);
            appFileDyn.set("lastexamwtime", lastExamTime);
            appFileDyn.set("lastexamwscore", score);
            appFileDyn.set("lastresult", result);
        }

        HRBaseServiceHelper appFileService = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfilemdl");
        appFileService.update(appFileDyns);
    }

    /**
     * 获取AppFiles
     *
     * @param appFileIdAndExamDyn key APPlicationId, value 考试记录
     * @return DynamicObject[]
     */
    private static DynamicObject[] getAppFiles(Map<Long, DynamicObject> appFileIdAndExamDyn) {
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(appFileIdAndExamDyn.size());
        appFileIdAndExamDyn.forEach((appFileId, examDyn) -> {
            appFileIds.add(appFileId);
        });

        HRBaseServiceHelper appFileService = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfilemdl");
        // Builds an "id in" filter from the map keys and loads the full records through the cached
        // service helper.
        return appFileService.loadDynamicObjectArray(new QFilter("id", "in", appFileIds).toArray());
    }
}
