/*
 * Stand-in for kd.tsc.tsrbs.business.domain.commrec.service.FollowTaskHelper of tsrbs: the follow-up tasks
 * of communication records (tsrbs_followtask, businessid = the candidate's standard resume). Deleting a
 * candidate disables its tasks (enable "0"); recovering it enables them again with the candidate's name.
 */
package kd.tsc.tsrbs.business.domain.commrec.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public final class FollowTaskHelper {

    private static final String ENTITY = "tsrbs_followtask";

    private FollowTaskHelper() {
    }

    public static void deleteCommRecFollowTaskByBusinessIdList(List<Long> businessIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        DynamicObject[] tasks = helper.loadDynamicObjectArray(new QFilter[] {new QFilter("businessid", "in", businessIds)});
        for (DynamicObject task : tasks) {
            task.set("enable", "0");
        }
        helper.update(tasks);
    }

    /** Each pair is (business id, business name). */
    public static void recoverCommRecFollowTaskByBusinessIdList(List<Pair<Long, String>> businesses) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        for (Pair<Long, String> business : businesses) {
            DynamicObject[] tasks = helper.loadDynamicObjectArray(
                    new QFilter[] {new QFilter("businessid", "=", business.getLeft())});
            for (DynamicObject task : tasks) {
                task.set("enable", "1");
                task.set("businessname", business.getRight());
            }
            helper.update(tasks);
        }
    }
}
