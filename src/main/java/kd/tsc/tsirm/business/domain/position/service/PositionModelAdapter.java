/*
 * Counts the application files in tsirm_appfilemdl for positions: per recruitment stage of one
 * position, per position for a list, or for one position, optionally limited to files whose
 * filestatus is the invalid status. Most methods query a DataSet, group it by one field and count
 * the rows, and try-with-resources closes both DataSets. getChangedCountByPositionIds instead
 * loads the rows and groups them in memory. The list variants first set every requested id to
 * zero, so positions with no files still appear.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

public class PositionModelAdapter {
    /**
     * Only static methods are used; constructing the class throws.
     */
    private PositionModelAdapter() {
        throw new IllegalStateException("Utility class");
    }

    private static final Log LOGGER = LogFactory.getLog(PositionModelAdapter.class);

    /**
     * Maps each recruitment stage id to the number of this position's application files in that
     * stage. Stages with no files are left out, and a null id gives an empty immutable map.
     */
    public static Map<Long, Integer> getRecruitmentStageCountByPositionId(Long positionId) {
        if (positionId == null) {
            return Collections.emptyMap();
        }
        Map<Long, Integer> result = Maps.newHashMap();
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        try (DataSet dataSet = dbServiceAppFile.queryDataSet(
                "getRecruitmentStageCountByPositionId_0",
                "recrustg.id",
                new QFilter("position.id", "=", positionId).toArray())
        ) {
            // groupBy followed by count adds a count column for each distinct recrustg.id, and
            // finish returns the grouped DataSet, which is closed before its source.
            try (final DataSet groupSet = dataSet.groupBy(new String[]{"recrustg.id"}).count().finish()) {
                for (Row row : groupSet) {
                    row.getLong("count");
                    result.put(row.getLong("recrustg.id"), row.getInteger("count"));
                }
            }
        }
        return result;
    }

    /**
     * For ids [5, 7] with three files on 5, the result is {5=3, 7=0}.
     */
    public static Map<Long, Integer> getCountByPositionId(List<Long> positionIds) {
        if (positionIds == null || positionIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Integer> result = Maps.newHashMap();
        // every requested position is reported, zero when it has no application files
        positionIds.forEach(positionId -> result.put(positionId, 0));
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        try (DataSet dataSet = dbServiceAppFile.queryDataSet(
                "getCountByPositionId_0",
                "position.id",
                new QFilter("position.id", "in", positionIds).toArray())
        ) {
            try (final DataSet groupSet = dataSet.groupBy(new String[]{"position.id"}).count().finish()) {
                LOGGER.info("queryDataSet finished");
                for (Row row : groupSet) {
                    // Overwrites the zero set above for each position that has files.
                    result.put(row.getLong("position.id"), row.getInteger("count"));
                }
            }
        }
        return result;
    }

    /**
     * Same shape as getCountByPositionId but counts only files with the invalid status; a null or
     * empty list gives an empty map.
     */
    public static Map<Long, Integer> getChangedCountByPositionIds(List<Long> positionIds) {
        if (positionIds == null || positionIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Integer> result = Maps.newHashMap();
        positionIds.forEach(positionId -> result.put(positionId, 0));

        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        QFilter[] qFilters = new QFilter("position.id", "in", positionIds)
                .and(new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_INVALID))
                .toArray();
        DynamicObject[] dynamicObjects = dbServiceAppFile.query("position.id", qFilters);
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            // When no files match, every requested id keeps its zero.
            return result;
        }

        // Groups the loaded rows by position id, so the size of each list is that position's
        // count.
        Map<Long, List<DynamicObject>> collect = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(dynamicObject-> dynamicObject.getLong("position.id")));
        LOGGER.info("{} stream2 groupingBy {}", dynamicObjects.length, collect.size());
        collect.forEach((positionId, appFileList)->{
            result.put(positionId, appFileList.size());
        });

        return result;
    }


    /**
     * Total application files of one position. The filter admits only one position id, so the
     * grouped set has at most one row and the loop sets result at most once, which leaves 0 when
     * there are no files or the id is null.
     */
    public static Long getCountBySinglePositionId(Long positionId) {
        if (positionId == null) {
            return 0L;
        }
        Long result = 0L;
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        try (DataSet dataSet = dbServiceAppFile.queryDataSet(
                "getCountBySinglePositionId_0",
                "position.id",
                new QFilter("position.id", "=", positionId).toArray())
        ) {
            try (final DataSet groupSet = dataSet.groupBy(new String[]{"position.id"}).count().finish()) {
                for (Row row : groupSet) {
                    result = row.getLong("count");
                }
            }
        }
        return result;
    }

    /**
     * Like getCountBySinglePositionId but counts only files with the invalid status.
     */
    public static Long getChangedCountBySinglePositionId(Long positionId) {
        if (positionId == null) {
            return 0L;
        }
        Long result = 0L;
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        QFilter[] qFilters = new QFilter("position.id", "=", positionId)
                .and(new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_INVALID))
                .toArray();
        try (DataSet dataSet = dbServiceAppFile.queryDataSet(
                "getChangedCountBySinglePositionId_0",
                "position.id",
                qFilters)
        ) {
            try (final DataSet groupSet = dataSet.groupBy(new String[]{"position.id"}).count().finish()) {
                for (Row row : groupSet) {
                    result = row.getLong("count");
                }
            }
        }
        return result;
    }
}
