/*
 * Reads a job's level and grade boundaries and expands a pair of boundary ids into the full list
 * of level or grade ids between them, querying HR base entities through HRBaseServiceHelper.
 * queryJobDymById fetches the four boundary references of one job. The two range methods pass
 * fixed entity and sequence-field names to getRangeIdsBySeq. That method turns both boundary ids
 * into sequence numbers and returns every id whose sequence lies between them and that shares the
 * low boundary's scheme.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description: 职位、职级、职等数据查询适配类
 */
public class HbssJobAdapter {
    /**
     * Entity and sequence-field names; getRangeIdsBySeq compares its entityName with
     * JOB_LEVEL_ENTITY to choose which scheme field to use.
     */
    private static String JOB_ENTITY = "hbjm_jobhr";
    private static String JOB_LEVEL_ENTITY = "hbjm_joblevelhr";
    private static String JOB_GRADE_ENTITY = "hbjm_jobgradehr";
    private static String JOB_LEVEL_SEQ = "joblevelseq";
    private static String JOB_GRADE_SEQ = "jobgradeseq";

    /**
     * 根据id查询职位的职级、职等范围
     * 
     * @param id: 主键
     */
    public static DynamicObject queryJobDymById(long id) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(JOB_ENTITY);

        // Only the four range boundary fields are read, so other job properties are absent from
        // the returned object.
        String selectFields = "lowjoblevel,highjoblevel,lowjobgrade,highjobgrade";
        return hrBaseServiceHelper.queryOriginalOne(selectFields, id);
    }

    /**
     * 根据“职级”的起止id查询落在这个范围的序列范围【序列有可能中断】，获取序列范围中包括的所有的职级
     * 
     * @param lowId: 起始id
     * @param highId: 终止id
     */
    public static List<Long> getJobLevelRangeByLevelId(long lowId, long highId) {
        return getRangeIdsBySeq(JOB_LEVEL_ENTITY, JOB_LEVEL_SEQ, lowId, highId);
    }

    /**
     * 根据“职等”的起止id查询落在这个范围的序列范围，获取序列范围中包括的所有的职等
     * 
     * @param lowId: 起始id
     * @param highId: 终止id
     */
    public static List<Long> getJobGradeRangeByGradeId(long lowId, long highId) {
        return getRangeIdsBySeq(JOB_GRADE_ENTITY, JOB_GRADE_SEQ, lowId, highId);
    }

    /**
     * 根据“职级或职等”的起止id查询落在这个范围的序列范围，获取序列范围中包括的所有的职级或职等
     * 
     * @param lowId: 起始id
     * @param highId: 终止id
     */
    public static List<Long> getRangeIdsBySeq(String entityName, String seqName, long lowId, long highId) {

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);

        // Any entity other than the level entity, including the grade entity, is treated as grade
        // data and uses the grade scheme field.
        String scmFlag = JOB_LEVEL_ENTITY.equals(entityName) ? "joblevelscm" : "jobgradescm";
        // The scheme comes from the low boundary only; if that record is missing or has no scheme,
        // an empty list is returned before any sequence lookup.
        DynamicObject dym = hrBaseServiceHelper.queryOne(scmFlag, lowId);
        if (dym == null || dym.getDynamicObject(scmFlag) == null) {
            return new ArrayList<>();
        }
        long scmFlagId = dym.getDynamicObject(scmFlag).getLong("id");
        // 根据传的id 实体类型中查询序列
        // 起始
        DynamicObject lowDym = hrBaseServiceHelper.queryOne(seqName, lowId);
        int lowSeq = lowDym.getInt(seqName);
        // 终止
        DynamicObject highDym = hrBaseServiceHelper.queryOne(seqName, highId);
        if (highDym == null) {
            return new ArrayList<>();
        }
        int highSeq = highDym.getInt(seqName);

        // 仅取同一方案下序列在起止范围内的数据
        QFilter qFilter = new QFilter(seqName, ">=", lowSeq);
        qFilter.and(new QFilter(seqName, "<=", highSeq));
        // Limiting the query to the low boundary's scheme keeps out records from other schemes
        // that have overlapping sequence numbers.
        qFilter.and(new QFilter(scmFlag, "=", scmFlagId));
        DynamicObject[] jobDynamicObjects = hrBaseServiceHelper.query(new QFilter[]{qFilter});
        return Arrays.asList(jobDynamicObjects).stream().map(map -> map.getLong("id")).collect(Collectors.toList());
    }
}
