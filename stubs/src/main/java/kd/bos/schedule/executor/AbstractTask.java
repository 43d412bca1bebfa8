/*
 * Stand-in for kd.bos.schedule.executor.AbstractTask of Kingdee Cosmic platform: the base of a
 * scheduled task. The scheduler stand-in names a task's run after its class (taskId) and records the
 * progress and custom data the task feeds back (kind "scheduler").
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.MessageHandler;
import kd.stubs.host.Recorder;

public abstract class AbstractTask {

    protected String taskId = getClass().getSimpleName();

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    /** No message handler is attached to a task here. */
    public MessageHandler getMessageHandle() {
        return null;
    }

    public void feedbackProgress(int progress) {
        feedbackProgress(progress, null, null);
    }

    public void feedbackProgress(int progress, String desc, Map<String, Object> data) {
        Recorder.record("scheduler", "action", "progress", "task", taskId, "progress", progress,
                "desc", desc, "data", data);
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        Recorder.record("scheduler", "action", "customdata", "task", taskId, "data", data);
    }
}
