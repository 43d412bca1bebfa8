/*
 * Static facade over PositionDataHelper that updates a position's candidate count and checks
 * position permissions. Each delegated call logs any exception and rethrows it wrapped in
 * TSCBizException. queryOneByPositionId works differently: it loads a tsirm_positiontpl record
 * directly, with a new helper on each call and no exception handling.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

public class PositionMService {
    private static final Log LOG = LogFactory.getLog(PositionMService.class);

    private PositionMService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 根据岗位id更新简历数量
     *
     * @param positionId   岗位id
     * @param candidateNum 简历数量
     */
    public static void updateCandidateNumByPositionId(Long positionId, Long candidateNum) {
        try {
            // The count is passed as given; the caller computes it.
            PositionDataHelper.updateCandidateNumByPositionId(positionId, candidateNum);
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tsirm.positionServiceApi.updateCandidateNumByPositionId error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 查看岗位是否有权限
     *
     * @param positionId
     * @return
     */
    public static boolean hasPositionPerm(Long positionId) {
        try {
            // Returns the helper's boolean unchanged; a failure raises TSCBizException rather than
            // returning false.
            return PositionDataHelper.hasPositionPerm(positionId);
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tsirm.positionServiceApi.hasPositionPerm error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 获取有权限岗位id集合
     *
     * @return 岗位id集合
     */
    public static List<Long> getHashPermPositionIds() {
        try {
            // Returns the id list from PositionDataHelper unchanged.
            return PositionDataHelper.getHashPermPositionIds();
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tsirm.positionServiceApi.getHashPermPositionIds error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * @description 根据岗位id查询唯一一个岗位信息
     * @param positionId 岗位id
     * @return 岗位实体对象
     */
    public static DynamicObject queryOneByPositionId(Long positionId) {
        // Creates a new helper on each call, and errors from loadSingle propagate unlogged.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_positiontpl");
        return hrBaseServiceHelper.loadSingle(positionId);
    }

}
