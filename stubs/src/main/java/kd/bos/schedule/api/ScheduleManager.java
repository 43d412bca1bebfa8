/*
 * Stand-in for kd.bos.schedule.api.ScheduleManager of Kingdee Cosmic platform: the scheduler's state.
 * Task runs, jobs and schedules are kept in maps; a task run the scheduler has not seen yet belongs to
 * the job "<taskId>_job" and the schedule "<taskId>_schedule". Disabling is recorded (kind "scheduler").
 */
package kd.bos.schedule.api;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.stubs.host.Recorder;

public class ScheduleManager {

    private static final Map<String, TaskInfo> TASKS = new LinkedHashMap<>();
    private static final Map<String, Boolean> JOBS_ENABLED = new LinkedHashMap<>();
    private static final Map<String, Boolean> SCHEDULES_ENABLED = new LinkedHashMap<>();

    /** The task run with this id (used by ScheduleServiceHelper.queryTask). */
    public static synchronized TaskInfo task(String taskId) {
        return TASKS.computeIfAbsent(String.valueOf(taskId), id -> {
            TaskInfo info = new TaskInfo(id + "_job", id + "_schedule");
            JOBS_ENABLED.put(info.getJobId(), Boolean.TRUE);
            SCHEDULES_ENABLED.put(info.getScheduleId(), Boolean.TRUE);
            return info;
        });
    }

    public void disableJob(String jobId) {
        synchronized (ScheduleManager.class) {
            JOBS_ENABLED.put(jobId, Boolean.FALSE);
        }
        Recorder.record("scheduler", "action", "disableJob", "job", jobId);
    }

    public void disableSchedule(String scheduleId) {
        synchronized (ScheduleManager.class) {
            SCHEDULES_ENABLED.put(scheduleId, Boolean.FALSE);
        }
        Recorder.record("scheduler", "action", "disableSchedule", "schedule", scheduleId);
    }
}
