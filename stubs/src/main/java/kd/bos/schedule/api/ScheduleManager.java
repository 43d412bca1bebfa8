/*
 * Stand-in for kd.bos.schedule.api.ScheduleManager of Kingdee Cosmic platform: the scheduler's state.
 * A task run belongs to the job "<taskId>_job" and the schedule "<taskId>_schedule". Disabling is
 * recorded (kind "scheduler").
 */
package kd.bos.schedule.api;

import kd.stubs.host.Recorder;

public class ScheduleManager {

    /** The task run with this id (used by ScheduleServiceHelper.queryTask). */
    public static TaskInfo task(String taskId) {
        return new TaskInfo(taskId + "_job", taskId + "_schedule");
    }

    public void disableJob(String jobId) {
        Recorder.record("scheduler", "action", "disableJob", "job", jobId);
    }

    public void disableSchedule(String scheduleId) {
        Recorder.record("scheduler", "action", "disableSchedule", "schedule", scheduleId);
    }
}
