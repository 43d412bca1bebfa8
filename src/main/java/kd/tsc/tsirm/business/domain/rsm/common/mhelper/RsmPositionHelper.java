/*
 * Looks up position records of the tsirm_positiontpl entity through one shared helper. Records can
 * be loaded by an id list, by a single id, or by an id list with chosen fields.
 * getCountBySinglePositionId queries tsirm_appfilemdl with its own helper and counts the
 * application files linked to one position.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mhelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 简历位置端口
 */
public class RsmPositionHelper {

    private static final HRBaseServiceHelper POSITIONDAO = new HRBaseServiceHelper("tsirm_positiontpl");

    private RsmPositionHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @description 根据岗位id集合查询岗位信息
     * @param positionIds  岗位id集合  position_id
     * @return  tsirm_positiontpl实体集合
     */
    public static DynamicObject[] getPositionObjByPositionIds(List<Long> positionIds) {
        // positionIds is dereferenced, so it must be non-null; its ids are passed as an array for
        // a full load.
        return POSITIONDAO.loadDynamicObjectArray(positionIds.toArray());
    }

    /**
     * @description 根据业务位置id查询dy
     * @param positionId  岗位id  position_id
     * @return  tsirm_positiontpl实体
     */
    public static DynamicObject queryOneById(Long positionId) {
        // A null or zero id returns null without querying.
        if (null == positionId || positionId == 0) {
            return null;
        }
        return POSITIONDAO.queryOne(positionId);
    }

    /**
     * @param ids  岗位位置id
     * @return tsirm_positiontpl实体集合
     */
    public static DynamicObject[] findPositions(List<Long> ids,String prop) {
        QFilter qFilter = new QFilter("id", "in", ids);
        // prop names the fields returned for each matching id.
        return POSITIONDAO.query(prop, qFilter.toArray());
    }

    /**
     * A null id returns 0 without querying.
     */
    public static Long getCountBySinglePositionId(Long positionId) {
        if (positionId == null) {
            return 0L;
        }
        Long result = 0L;
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tsirm_appfilemdl");
        // Filters on one position id and reads only position.id, so the grouped set has at most
        // one row. If no file matches, result stays 0.
        try (DataSet dataSet = dbServiceAppFile.queryDataSet("getCountBySinglePositionId_0", "position.id",
                new QFilter("position.id", "=", positionId).toArray())) {
            // Try-with-resources closes both the grouped and source data sets, even if reading
            // fails.
            try (DataSet groupSet = dataSet.groupBy(new String[]{"position.id"}).count().finish()) {
                for (Row row : groupSet) {
                    result = row.getLong("count");
                }
            }
        }
        return result;
    }
}
