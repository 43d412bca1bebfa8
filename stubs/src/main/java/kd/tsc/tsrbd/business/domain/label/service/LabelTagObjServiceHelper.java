/*
 * Stand-in for kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelper of tsrbd: the labels put on
 * objects, kept in a label relation entity (rows "labelid", "tagobjid", "tagobjtypeid"; see
 * LabelObjTypeMapperConstants) and named by tsrbd_label.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        Map<Long, String> names = new HashMap<>(16);
        for (Pair<Long, Long> typeAndObjId : typeAndObjIds) {
            QFilter filter = new QFilter("tagobjtypeid", "=", typeAndObjId.getLeft())
                    .and("tagobjid", "=", typeAndObjId.getRight());
            if (labelIds != null && !labelIds.isEmpty()) {
                filter.and("labelid", "in", labelIds);
            }
            DynamicObject[] rows = ServiceHelperCache.getHrBaseServiceHelper(relationEntity)
                    .queryOriginalArray("labelid,tagobjid", new QFilter[] {filter});
            for (DynamicObject row : rows) {
                long labelId = row.getLong("labelid");
                String name = names.computeIfAbsent(labelId, id -> {
                    DynamicObject label = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_label")
                            .queryOriginalOne("name", id);
                    return label == null ? null : label.getString("name");
                });
                labels.add(new LabelBO(labelId, name, row.getLong("tagobjid")));
            }
        }
        return labels;
    }
}
