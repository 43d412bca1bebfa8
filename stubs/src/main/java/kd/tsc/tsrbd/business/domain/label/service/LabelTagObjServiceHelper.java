/*
 * Stand-in for kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelper of tsrbd: the labels put on
 * objects, kept in a label relation entity (rows "labelid", "tagobjid", "tagobjtypeid"; see
 * LabelObjTypeMapperConstants) and named by tsrbd_label.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class LabelTagObjServiceHelper {

    private final String relationEntity;

    public LabelTagObjServiceHelper(String relationEntity) {
        this.relationEntity = relationEntity;
    }

    /**
     * The labels on the objects given as (object type id, object id), only those of {@code labelIds} when it
     * is not empty. Labels are shared by all organisations here, so {@code orgId} does not narrow them.
     */
    public List<LabelBO> batchQuery(List<Pair<Long, Long>> typeAndObjIds, Long orgId, List<Long> labelIds) {
        List<LabelBO> labels = new ArrayList<>();
        if (typeAndObjIds.isEmpty()) {
            return labels;
        }
        Set<Long> typeIds = new HashSet<>(16);
        Set<Long> objIds = new HashSet<>(16);
        for (Pair<Long, Long> typeAndObjId : typeAndObjIds) {
            typeIds.add(typeAndObjId.getLeft());
            objIds.add(typeAndObjId.getRight());
        }
        QFilter filter = new QFilter("tagobjtypeid", "in", typeIds).and("tagobjid", "in", objIds);
        if (labelIds != null && !labelIds.isEmpty()) {
            filter.and("labelid", "in", labelIds);
        }
        DynamicObject[] rows = ServiceHelperCache.getHrBaseServiceHelper(relationEntity)
                .queryOriginalArray("labelid,tagobjid,tagobjtypeid", new QFilter[] {filter});
        Map<Pair<Long, Long>, List<DynamicObject>> rowsByObj = new HashMap<>(16);
        Set<Long> rowLabelIds = new HashSet<>(16);
        for (DynamicObject row : rows) {
            rowsByObj.computeIfAbsent(Pair.of(row.getLong("tagobjtypeid"), row.getLong("tagobjid")),
                    k -> new ArrayList<>()).add(row);
            rowLabelIds.add(row.getLong("labelid"));
        }
        Map<Long, String> names = new HashMap<>(16);
        if (!rowLabelIds.isEmpty()) {
            for (DynamicObject label : ServiceHelperCache.getHrBaseServiceHelper("tsrbd_label")
                    .queryOriginalArray("id,name", new QFilter[] {new QFilter("id", "in", rowLabelIds)})) {
                names.putIfAbsent(label.getLong("id"), label.getString("name"));
            }
        }
        for (Pair<Long, Long> typeAndObjId : typeAndObjIds) {
            for (DynamicObject row : rowsByObj.getOrDefault(typeAndObjId, Collections.emptyList())) {
                long labelId = row.getLong("labelid");
                labels.add(new LabelBO(labelId, names.get(labelId), row.getLong("tagobjid")));
            }
        }
        return labels;
    }
}
