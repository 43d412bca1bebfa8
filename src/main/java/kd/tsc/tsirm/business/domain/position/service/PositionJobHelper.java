/*
 * Resolves cascading job-architecture choices. From a sequence scheme it finds the enabled
 * sequences, from a sequence the families, from a family the classes, and from a scheme plus a
 * family (and optionally a class) the grade or level ids in sequence order. Each lookup selects
 * enabled rows (enable = "1") that point to a given parent id, through BaseHelper.selectByFilter.
 * Grades and levels share one path: take the first matching hbjm_jobfamilyscm row, choose its
 * grade or level scheme (or the job scheme's when the row has none), load that scheme's records,
 * narrow them to the range on the first matching hbjm_jobclassscm row when a class is given, and
 * sort by sequence number. Null inputs and some empty lookups yield null instead of an empty list.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 岗位序列类
 */
public class PositionJobHelper {

    /**
     * 职级初始化通用处理
     *
     * @param obj
     */
    public static void jobSetGradeLevelHandle(DynamicObject obj) {
        // Fills a missing end of the grade range from the other end, so one chosen grade becomes a
        // one-grade range. For example, low = G3 and high = null gives high = G3. If both ends are
        // null, both stay null.
        if (Objects.isNull(obj.get("highjobgrade"))) {
            obj.set("highjobgrade", obj.get("lowjobgrade"));
        }
        if (Objects.isNull(obj.get("lowjobgrade"))) {
            obj.set("lowjobgrade", obj.get("highjobgrade"));
        }

        // Levels are filled the same way, separately from grades, so a record can have a full
        // grade range and still no levels.
        if (Objects.isNull(obj.get("highjoblevel"))) {
            obj.set("highjoblevel", obj.get("lowjoblevel"));
        }
        if (Objects.isNull(obj.get("lowjoblevel"))) {
            obj.set("lowjoblevel", obj.get("highjoblevel"));
        }
    }

    /**
     * 根据 序列体系 获取启用序列
     *
     * @param jobScm
     * @return
     */
    public static List<Long> getJobSeqIdListByJobScm(DynamicObject jobScm) {
        // A null scheme gives null, not an empty list.
        if (Objects.isNull(jobScm)) {
            return null;
        }

        // 构造查询条件
        QFilter qFilter = new QFilter("enable", QCP.equals, "1");
        // Keeps only the hbjm_jobseqscm link rows that belong to this scheme. The ids returned are
        // those of the linked sequences, not of the link rows.
        qFilter = qFilter.and("jobscm.id", QCP.equals, jobScm.getLong("id"));

        // 根据序列体系过滤可用序列
        List<DynamicObject> jobScmSeqList = BaseHelper.selectByFilter(qFilter.toArray(), "hbjm_jobseqscm");

        // An empty result also gives null, so callers must check for null rather than for
        // emptiness.
        if (CollectionUtils.isEmpty(jobScmSeqList)) {
            return null;
        }

        // 获取可用序列id列表
        return jobScmSeqList.stream().map(jobScmSeq -> jobScmSeq.getLong("jobseq.id")).collect(Collectors.toList());
    }

    /**
     * 根据启用序列获取序列族
     *
     * @param jobSeq
     * @return
     */
    public static List<Long> getJobFamilyIdListByJobScm(DynamicObject jobSeq) {
        // Returns the enabled families whose jobseq.id equals the given sequence's id. A null
        // sequence gives null.
        return getJobIdList(jobSeq, "jobseq.id", "hbjm_jobfamilyhr");
    }

    /**
     * 根据启用序列族获取岗位族
     *
     * @param jobFamily
     * @return
     */
    public static List<Long> getJobClassIdListByJobFamily(DynamicObject jobFamily) {
        // Returns the enabled classes whose jobfamily.id equals the given family's id. A null
        // family gives null.
        return getJobIdList(jobFamily, "jobfamily.id", "hbjm_jobclasshr");
    }

    /**
     * 根据序列体系获取职等体系
     *
     * @param jobScm
     * @param jobFamily
     * @param jobClass
     * @return
     */
    public static List<Long> getJobGradeIdListByJobScmAndJobClass(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        // Returns the grade ids of the scheme and family, sorted by jobgradeseq. They are narrowed
        // to the class's grade range only when a class is given and has a link row.
        return getJobGradeOrLevelIdList(jobScm, jobFamily, jobClass, "hbjm_jobgradehr");
    }

    /**
     * 按序号排序后返回职等（职级）id列表
     * 职等属性：jobGrade     职级属性：jobLevel
     *
     * @param jobGradeOrLevelList
     * @param entityName
     * @return
     */
    private static List<Long> getJobGradeOrLevelIdListHandle(List<DynamicObject> jobGradeOrLevelList, String entityName) {
        // Used when no class range applies. Sorts ascending by jobgradeseq for hbjm_jobgradehr and
        // by joblevelseq for any other entity, then keeps only the ids. For example, records with
        // sequence numbers 3, 1 and 2 come back as the ids of 1, 2 and 3.
        return jobGradeOrLevelList.stream().sorted(Comparator.comparing(jobGradeOrLevel -> "hbjm_jobgradehr".equals(entityName) ? jobGradeOrLevel.getInt("jobgradeseq") : jobGradeOrLevel.getInt("joblevelseq"))).map(jobGradeOrLevel -> jobGradeOrLevel.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 序列族、岗位对应的序列体系数据集合
     *
     * @param jobClass
     * @param qFilter
     * @return
     */
    private static List<DynamicObject> getJobClassScmListHandle(DynamicObject jobClass, QFilter qFilter) {
        // Adds the class id to the caller's filter, which already holds the enable, scheme and
        // family conditions. The class link row must therefore match all four conditions.
        qFilter = qFilter.and("jobclass.id", QCP.equals, jobClass.getLong("id"));
        return BaseHelper.selectByFilter(qFilter.toArray(), "hbjm_jobclassscm");
    }

    /**
     * 序列族、岗位对应的序列体系的职位信息
     *
     * @param jobGradeOrLevelList
     * @param jobClassScm
     * @param entityName
     * @return
     */
    private static List<Long> getJobGradeOrLevelIdListHandle(List<DynamicObject> jobGradeOrLevelList, DynamicObject jobClassScm, String entityName) {
        // The grade entity is checked against the grade bounds and jobgradeseq. Every other entity
        // is checked against the level bounds and joblevelseq.
        if ("hbjm_jobgradehr".equals(entityName)) {
            return jobGradeOrLevelList.stream().filter(jobGradeOrLevel -> getJobGradeFilterHandle(jobGradeOrLevel, jobClassScm)).sorted(Comparator.comparing(jobGrade -> jobGrade.getInt("jobgradeseq"))).map(jobGradeOrLevel -> jobGradeOrLevel.getLong("id")).collect(Collectors.toList());
        } else {
            return jobGradeOrLevelList.stream().filter(jobGradeOrLevel -> getJobLevelFilterHandle(jobGradeOrLevel, jobClassScm)).sorted(Comparator.comparing(jobGrade -> jobGrade.getInt("joblevelseq"))).map(jobGradeOrLevel -> jobGradeOrLevel.getLong("id")).collect(Collectors.toList());
        }
    }

    /**
     * 职级字段过滤处理
     *
     * @param jobGradeOrLevel
     * @param jobClassScm
     * @return
     */
    private static Boolean getJobLevelFilterHandle(DynamicObject jobGradeOrLevel, DynamicObject jobClassScm) {
        // A class link row with no lower level sets no level limit, so every level passes.
        if (Objects.isNull(jobClassScm.getDynamicObject("lowjoblevel"))) {
            return Boolean.TRUE;
        }

        // The range check is inclusive. With a lower bound of 2 and an upper bound of 4, levels 2,
        // 3 and 4 pass, and levels 1 and 5 are dropped.
        if (jobGradeOrLevel.getInt("joblevelseq") >= jobClassScm.getInt("lowjoblevel.joblevelseq") && jobGradeOrLevel.getInt("joblevelseq") <= jobClassScm.getInt("highjoblevel.joblevelseq")) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * 职等字段过滤处理
     *
     * @param jobGradeOrLevel
     * @param jobClassScm
     * @return
     */
    private static Boolean getJobGradeFilterHandle(DynamicObject jobGradeOrLevel, DynamicObject jobClassScm) {
        // A class link row with no lower grade sets no grade limit, so every grade passes.
        if (Objects.isNull(jobClassScm.getDynamicObject("lowjobgrade"))) {
            return Boolean.TRUE;
        }

        // The range check is inclusive. With a lower bound of 2 and an upper bound of 4, grades 2,
        // 3 and 4 pass.
        if (jobGradeOrLevel.getInt("jobgradeseq") >= jobClassScm.getInt("lowjobgrade.jobgradeseq") && jobGradeOrLevel.getInt("jobgradeseq") <= jobClassScm.getInt("highjobgrade.jobgradeseq")) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * 序列族所在序列体系的职等（职级）列表
     *
     * @param jobFamilyScm
     * @param jobScm
     * @param entityName
     * @return
     */
    private static List<DynamicObject> getJobGradeOrLevelListHandle(DynamicObject jobFamilyScm, DynamicObject jobScm, String entityName) {
        // 获取职等职级
        QFilter jobGradeOrLevelFilter = new QFilter("enable", QCP.equals, "1");
        long jobGradeScmId;
        if ("hbjm_jobgradehr".equals(entityName)) {
            // An id of 0 on the family link row means no grade scheme is set there, so the job
            // scheme's own grade scheme is used. For example, a family value of 0 and a scheme
            // value of 77 select scheme 77. A nonzero family value always wins.
            jobGradeScmId = (0L == jobFamilyScm.getLong("jobgradescm.id")) ? jobScm.getLong("jobgradescm.id") : jobFamilyScm.getLong("jobgradescm.id");
            jobGradeOrLevelFilter.and("jobgradescm.id", QCP.equals, jobGradeScmId);
        } else {
            // Levels follow the same fallback, from the family row's level scheme to the job
            // scheme's level scheme.
            jobGradeScmId = (0L == jobFamilyScm.getLong("joblevelscm.id")) ? jobScm.getLong("joblevelscm.id") : jobFamilyScm.getLong("joblevelscm.id");
            jobGradeOrLevelFilter.and("joblevelscm.id", QCP.equals, jobGradeScmId);
        }
        // Loads the enabled records of the chosen entity that belong to the selected scheme. The
        // result is not sorted yet.
        return BaseHelper.selectByFilter(jobGradeOrLevelFilter.toArray(), entityName);
    }

    /**
     * 序列、序列族信息对应的序列族
     *
     * @param qFilter
     * @return
     */
    private static DynamicObject getJobFamilyScmHandle(QFilter qFilter) {
        // When several link rows match, only the first one returned is used.
        List<DynamicObject> jobFamilyScmList = BaseHelper.selectByFilter(qFilter.toArray(), "hbjm_jobfamilyscm");
        if (CollectionUtils.isEmpty(jobFamilyScmList)) {
            return null;
        }
        return jobFamilyScmList.get(0);
    }

    /**
     * 获取对应的职等（职级）id列表
     *
     * @param jobScm
     * @param jobFamily
     * @param jobClass
     * @return
     */
    private static List<Long> getJobGradeOrLevelIdList(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass, String entityName) {
        // Both the scheme and the family are required. The class is optional.
        if (Objects.isNull(jobScm) || Objects.isNull(jobFamily)) {
            return null;
        }

        // 构造查询条件  超过1条记录的情况下，取第一条记录
        final QFilter qFilter = new QFilter("enable", QCP.equals, "1").and("jobscm.id", QCP.equals, jobScm.getLong("id")).and("jobfamily.id", QCP.equals, jobFamily.getLong("id"));

        // 获取序列族列表
        DynamicObject jobFamilyScm = getJobFamilyScmHandle(qFilter);
        // With no enabled link between the scheme and the family, no grade or level list is built
        // and null is returned.
        if (Objects.isNull(jobFamilyScm)) {
            return null;
        }

        // 序列族所在序列体系的职等（职级）列表
        List<DynamicObject> jobGradeOrLevelList = getJobGradeOrLevelListHandle(jobFamilyScm, jobScm, entityName);

        // 选择指定的岗位、序列族信息的情况
        if (Objects.nonNull(jobClass)) {
            // 获取序列、序列族、岗位对应的序列体系的对象信息
            List<DynamicObject> jobClassScmList = getJobClassScmListHandle(jobClass, qFilter);
            // If a class is given but has no link row, control falls through and the full,
            // unfiltered sorted list is returned.
            if (!CollectionUtils.isEmpty(jobClassScmList)) {
                DynamicObject jobClassScm = jobClassScmList.get(0);
                if (Objects.nonNull(jobClassScm)) {
                    // Returns only the ids inside the class row's range, sorted by sequence
                    // number.
                    return getJobGradeOrLevelIdListHandle(jobGradeOrLevelList, jobClassScm, entityName);
                }
            }
        }

        // 未选择岗位、序列族的情况，则直接返回岗位系列所在的职等（级职）列表
        return getJobGradeOrLevelIdListHandle(jobGradeOrLevelList, entityName);
    }

    /**
     * 获取对应的职级列表
     *
     * @param jobScm
     * @param jobFamily
     * @param jobClass
     * @return
     */
    public static List<Long> getJobLevelIdListByJobScmAndJobClass(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        // The level counterpart of the grade lookup. It takes the same path, with hbjm_joblevelhr
        // and the level fields.
        return getJobGradeOrLevelIdList(jobScm, jobFamily, jobClass, "hbjm_joblevelhr");
    }

    /**
     * 根据父级id查询id列表
     *
     * @param jobObj
     * @param filterStr
     * @param entityName
     * @return
     */
    public static List<Long> getJobIdList(DynamicObject jobObj, String filterStr, String entityName) {
        // Passes on null from getJobList, which happens only when the parent object is null.
        List<DynamicObject> selJobList = getJobList(jobObj, filterStr, entityName);
        if (selJobList == null) {
            return null;
        }

        // 获取id列表
        return selJobList.stream().map(selJob -> selJob.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据父对象查询可选择的选择列表
     *
     * @param jobObj
     * @param filterStr
     * @param entityName
     * @return
     */
    public static List<DynamicObject> getJobList(DynamicObject jobObj, String filterStr, String entityName) {
        // A null parent gives null. Otherwise the query result is returned as it is, which may be
        // an empty list.
        if (Objects.isNull(jobObj)) {
            return null;
        }

        // 构造查询条件
        QFilter qFilter = new QFilter("enable", QCP.equals, "1");
        // filterStr names the parent reference field, for example "jobseq.id", which is compared
        // with the parent's id.
        qFilter = qFilter.and(filterStr, QCP.equals, jobObj.getLong("id"));

        return BaseHelper.selectByFilter(qFilter.toArray(), entityName);
    }

}
