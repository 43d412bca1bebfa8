/*
 * Stand-in for kd.tsc.tsrbs.business.domain.commrec.service.FollowTaskHelper of tsrbs: the follow-up tasks
 * of communication records (tsrbs_followtask, businessid = the candidate's standard resume). Deleting a
 * candidate disables its tasks (enable "0"); recovering it enables them again with the candidate's name.
 */
package kd.tsc.tsrbs.business.domain.commrec.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        List<Long> businessIds = new ArrayList<>(businesses.size());
        for (Pair<Long, String> business : businesses) {
            businessIds.add(business.getLeft());
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        Map<Long, List<DynamicObject>> tasksByBusiness = new HashMap<>(16);
        for (DynamicObject task : helper.loadDynamicObjectArray(
                new QFilter[] {new QFilter("businessid", "in", businessIds)})) {
            tasksByBusiness.computeIfAbsent(task.getLong("businessid"), id -> new ArrayList<>()).add(task);
        }
        // saved in the order of the businesses, each task once; a business given twice takes the later name
        List<DynamicObject> tasks = new ArrayList<>();
        Set<Long> seen = new HashSet<>(16);
        for (Pair<Long, String> business : businesses) {
            List<DynamicObject> own = tasksByBusiness.getOrDefault(business.getLeft(), Collections.emptyList());
            for (DynamicObject task : own) {
                task.set("enable", "1");
                task.set("businessname", business.getRight());
            }
            if (seen.add(business.getLeft())) {
                tasks.addAll(own);
            }
        }
        helper.update(tasks.toArray(new DynamicObject[0]));
    }
}
