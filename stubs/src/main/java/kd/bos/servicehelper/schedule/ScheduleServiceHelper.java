/*
 * Stand-in for kd.bos.servicehelper.schedule.ScheduleServiceHelper of Kingdee Cosmic platform: asks the
 * scheduler stand-in (ScheduleManager) about task runs; each question is recorded (kind "scheduler").
 */
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.stubs.host.Recorder;

public class ScheduleServiceHelper {

    public static TaskInfo queryTask(String taskId) {
        Recorder.record("scheduler", "action", "queryTask", "task", taskId);
        return ScheduleManager.task(taskId);
    }
}
