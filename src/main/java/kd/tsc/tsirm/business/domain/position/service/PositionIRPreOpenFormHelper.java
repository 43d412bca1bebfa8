/*
 * Checks whether a resume-filter task or an interview task exists for a given id, and in the first
 * case whether the current user is its handler.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

/**
 * @Description: 预打开形态工具类
 */

public class PositionIRPreOpenFormHelper {
    /**
     * Returns false when no resume filter has this id; otherwise true only if its handler is the
     * current user.
     */
    public static Boolean isCurrentUserResumeFilterExists(Long taskId) {
        DynamicObject resumeFilter = BaseHelper.selectById(taskId,"tsirm_resumefilter");
        if (Objects.isNull(resumeFilter)){
            return Boolean.FALSE;
        }
        return (UserServiceHelper.getCurrentUserId() == resumeFilter.getLong("filterhandlepeople.id"));
    }

    /**
     * Returns true whenever the interview task exists, whatever the current user.
     */
    public static Boolean isCurrentUserIntvTaskExists(Long taskId) {
        DynamicObject intvTask = BaseHelper.selectById(taskId,"tsirm_intvtask");
        if (Objects.isNull(intvTask)){
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
