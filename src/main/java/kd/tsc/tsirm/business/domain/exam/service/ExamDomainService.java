/*
 * Keeps each application file's written-exam summary in step with its written exam records in
 * tsirm_examwritten. The save and delete entry points reduce their input to application file ids;
 * delete first maps exam ids back to their files. getLatestDynamicExam then maps each file id to
 * its latest non-deleted written exam, or to null when none remains, and passes the map to
 * AppFileDomainService.updateAppFileExamWritten. The existence checks are separate single-row
 * queries on the same entity, filtered by exam type.
 */
package kd.tsc.tsirm.business.domain.exam.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDomainService;
import kd.tsc.tsirm.common.enums.exam.ExamTypeEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class ExamDomainService {

    /**
     * Entities without an appfile reference are skipped, so the id list can be shorter than the
     * array.
     */
    public static void saveSync(DynamicObject[] dataEntities, ExamTypeEnum examTypeEnum){
        List<Long> appFileIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for(DynamicObject dataEntity : dataEntities){
            DynamicObject appFile = dataEntity.getDynamicObject("appfile");
            if(appFile != null){
                Long appFileId = appFile.getLong("id");
                appFileIds.add(appFileId);
            }
        }
        saveSync(appFileIds,examTypeEnum);
    }

    public static void saveSync(List<Long> appFileIds,ExamTypeEnum examTypeEnum){
        // Only the written exam type triggers a sync; any other type leaves the application files
        // untouched.
        if(examTypeEnum ==  ExamTypeEnum.DIC_EXAMTYPE_WRITTEN){
            Map<Long,DynamicObject> dynamicExamMap = getLatestDynamicExam(appFileIds,ExamTypeEnum.DIC_EXAMTYPE_WRITTEN.getCode());
            AppFileDomainService.updateAppFileExamWritten(dynamicExamMap);
        }
    }

    public static void  deleteSync(DynamicObject[] dataEntities,ExamTypeEnum examTypeEnum){
        List<Long> examIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for(DynamicObject dataEntity : dataEntities){
            Long examId = dataEntity.getLong("id");
            examIds.add(examId);
        }
        deleteSync(examIds,examTypeEnum);
    }

    /**
     * Files are resolved by exam id with no isdeleted filter, so exams already flagged as deleted
     * still yield their file. Re-syncing then gives each file its latest remaining exam, or null.
     */
    public static void deleteSync(List<Long> examIds,ExamTypeEnum examTypeEnum){
        List<Long> appFileIdList = getAppFileIdsByExamIds(examIds);
        saveSync(appFileIdList,examTypeEnum);
    }

    public static Map<Long, DynamicObject> getLatestDynamicExam(List<Long> appFileIds,String examCode){
        // A null id list returns null; otherwise every requested id ends up as a key, mapped to
        // its exam or to null.
        if(appFileIds != null){
            Map<Long, DynamicObject> appFileIdAndExamDynamic = Maps.newHashMapWithExpectedSize(appFileIds.size());
            DynamicObject[] examDynamicDB = getLatestExamDynamicByAppFileIds(appFileIds,examCode);
            if(examDynamicDB != null){
                for(DynamicObject examDynamic : examDynamicDB){
                    if(examDynamic != null){
                        Long appFileId = examDynamic.getLong("appfile.id");
                        if(examDynamic != null){
                            appFileIdAndExamDynamic.put(appFileId,examDynamic);
                        }
                        // Matched ids are removed from the caller's list, so that list is
                        // modified; the ids left afterwards had no exam and are filled with null
                        // below. Example: ids [5, 7] with an exam only for 7 gives {7: exam, 5:
                        // null} and leaves the list as [5].
                        appFileIds.remove(appFileId);
                    }
                }
            }
            if(appFileIds != null){
                for(Long appFileid : appFileIds){
                    // putIfAbsent keeps an exam already stored when an id appeared twice in the
                    // input and only one occurrence was removed.
                    appFileIdAndExamDynamic.putIfAbsent(appFileid,null);
                }
            }
            return appFileIdAndExamDynamic;
        }
        return null;
    }

    public static DynamicObject[] getLatestExamDynamicByAppFileIds(List<Long> appFileIds,String examCode){
        QFilter qFilter = new QFilter("examtype", "=", examCode);

        if(appFileIds == null)
            return null;
        Set<String> selectColumn = Sets.newHashSetWithExpectedSize(5);
        selectColumn.add("id");
        selectColumn.add("examtime");
        selectColumn.add("name");
        selectColumn.add("score");
        selectColumn.add("result");
        selectColumn.add("appfile");

        String queryColumn = String.join(",", selectColumn);
        // Descending appfile order groups each file's rows together, and within a group the latest
        // examtime comes first, with ties going to the latest createtime; the dedup loop below
        // relies on this order.
        String orderBy = "appfile DESC,examtime DESC,createtime DESC";

        QFilter appFileFilter = new QFilter("appfile", "in", appFileIds);
        appFileFilter.and(new QFilter("isdeleted", "=", Boolean.FALSE));
        appFileFilter.and(qFilter);

        HRBaseServiceHelper dbServiceExam = new HRBaseServiceHelper("tsirm_examwritten");
        DynamicObject[] examDynamic = dbServiceExam.query(queryColumn, appFileFilter.toArray(), orderBy);

        // Results are sorted by appfile, so only the first (latest) record per appfile is kept
        Long lastAppFileId = 0L;
        if(examDynamic != null){
            for(int i = 0; i < examDynamic.length; i++){
                Long currentAppFileId = examDynamic[i].getLong("appfile.id");
                // Later rows of the same file are replaced with null rather than removed, so the
                // array keeps its length and callers must skip null slots. Example: rows for files
                // 7, 7, 5 become [row, null, row].
                if(currentAppFileId.equals(lastAppFileId)){
                    examDynamic[i] = null;
                }
                lastAppFileId = currentAppFileId;
            }
        }

        return examDynamic;
    }

    /**
     * Returns null for a null list. Exams without an appfile add nothing, and a file referenced by
     * several exams appears once per exam.
     */
    public static List<Long> getAppFileIdsByExamIds(List<Long> examIdList){
        List<Long> appFileIdList = null;
        if(examIdList != null){
            appFileIdList = Lists.newArrayListWithCapacity(examIdList.size());
            Set<String> selectColumn = Sets.newHashSetWithExpectedSize(5);
            selectColumn.add("id");
            selectColumn.add("appfile");

            String queryColumn = String.join(",", selectColumn);

            QFilter examQFilter = new QFilter("id", "in", examIdList);

            HRBaseServiceHelper dbServiceExam = new HRBaseServiceHelper("tsirm_examwritten");
            DynamicObject[] examListDynamic = dbServiceExam.query(queryColumn, examQFilter.toArray());

            if (examListDynamic != null) {
                for(int i = 0 ; i < examListDynamic.length; i++){
                    DynamicObject exam = examListDynamic[i].getDynamicObject("appfile");
                    if(exam != null){
                        appFileIdList.add(exam.getLong("id"));
                    }
                }
            }
        }
        return appFileIdList;
    }

    public static boolean existExaminationDataByAppFileId(Long appFileId){
        return existDataByAppFileId(appFileId,ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION);
    }

    public static boolean existWrittenDataByAppFileId(Long appFileId){
        return existDataByAppFileId(appFileId,ExamTypeEnum.DIC_EXAMTYPE_WRITTEN);
    }

    /**
     * True when at least one non-deleted exam of the given type references the file; only the id
     * column is fetched, through the helper cached by ServiceHelperCache.
     */
    public static boolean existDataByAppFileId(Long appFileId,ExamTypeEnum examTypeEnum){
        QFilter appFileFilter = new QFilter("appfile", "=", appFileId);
        QFilter examTypeFilter = new QFilter("examtype","=",examTypeEnum.getCode());
        QFilter deleteFilter = new QFilter("isdeleted","=",Boolean.FALSE);
        DynamicObject dynamicObject =
                ServiceHelperCache.getHrBaseServiceHelper("tsirm_examwritten").queryOne(
                        "id", new QFilter[]{appFileFilter,examTypeFilter,deleteFilter}
                );
        return dynamicObject != null;
    }

}
