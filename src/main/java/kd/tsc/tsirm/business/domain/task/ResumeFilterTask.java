/*
 * Moves resume screening tasks whose filter feedback status has stayed at "1" for more than three
 * days to status "2", then syncs the related application files. Candidate tasks are loaded through
 * ResumeFilterHelper and rewritten with one SQL update on t_tsirm_resscrtask. Their distinct
 * application file IDs are then passed to AppFileDataHelper.
 */
package kd.tsc.tsirm.business.domain.task;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 过滤反馈更新定时任务
 */
public class ResumeFilterTask extends AbstractTask {
    private static final Logger log = LoggerFactory.getLogger(ResumeFilterTask.class);

    /**
     * 更新过滤任务状态
     * 过滤任务创建时间加-3天
     *
     * @param requestContext 请求上下文
     * @param customParams   参数
     * @throws KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException {
        log.info("ResumeFilterTask execute({},{})", JSON.toJSONString(requestContext), customParams);
        // The cutoff is three days before now, so a run at 10:00 selects only tasks created before
        // 10:00 three days earlier.
        int amount = -3;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, amount);
        DynamicObject[] dynamicObjects = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("createtime", "<", calendar.getTime()),
                new QFilter("filterfeedbackstatus", "=", "1")
        });
        // Returning here means the IN list built below always holds at least one ID.
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        // The IDs are numeric longs joined straight into the IN clause, and the joiner skips any
        // null ID.
        List<Long> updateIdList = Arrays.stream(dynamicObjects).
                map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        // 将过滤任务中的过滤反馈状态由"1"更新为"2"
        String updateSql = "update t_tsirm_resscrtask set FFILTERFEEDBACKSTATUS = ?, FMODIFYTIME = ? where FFILTERFEEDBACKSTATUS = ? " +
                "and FID IN (" + Joiner.on(",").skipNulls().join(updateIdList) + ")";
        // The extra FFILTERFEEDBACKSTATUS = "1" condition leaves alone any row whose status
        // changed after it was loaded. The application file sync below still runs for every loaded
        // task, however many rows this update matched.
        HRDBUtil.update(new DBRoute("tsci"), updateSql,
                new Object[]{"2", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()), "1"});
        // 同步更新应聘附件中的过滤反馈状态
        AppFileDataHelper.updateAppFileFilterFeedBackData(Arrays.stream(dynamicObjects).map(task -> task.getLong("appfile.id")).distinct().collect(Collectors.toList()));
    }
}
