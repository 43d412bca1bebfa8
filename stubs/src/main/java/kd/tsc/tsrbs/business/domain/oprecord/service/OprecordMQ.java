/*
 * Stand-in for kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ of tsrbs: publishes operation
 * records to the operation-record queue (recorded as kind "mq", one record per message); a message without
 * a model id gets one.
 */
package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

public class OprecordMQ {

    private static final Log LOG = LogFactory.getLog(OprecordMQ.class);

    private static final String QUEUE = "kd.tsc.tsrbs.oprecord.change";

    private OprecordMQ() {
    }

    public static void sendOpRecordChangeMessage(List<OprecordMessageModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        for (OprecordMessageModel model : models) {
            if (model.getModelId() == null || model.getModelId() == 0L) {
                model.setModelId(DataStore.get().nextId());
            }
            Recorder.record("mq", "queue", QUEUE, "message", toMap(model));
        }
        LOG.info("OprecordMQ.sendOpRecordChangeMessage: {} records", models.size());
    }

    private static Map<String, Object> toMap(OprecordMessageModel model) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("modelId", model.getModelId());
        m.put("bizentry", model.getBizentry());
        m.put("bizobj", model.getBizobj());
        m.put("bizobjname", model.getBizobjname());
        m.put("bizobjrole", model.getBizobjrole());
        m.put("operator", model.getOperator());
        m.put("operatorname", model.getOperatorname());
        m.put("operatorrole", model.getOperatorrole());
        m.put("opnumber", model.getOpnumber());
        m.put("optime", model.getOptime());
        m.put("oprtext", model.getOprtext());
        if (model.getClicknumber() != null || model.getSkipFormId() != null || model.getSkipPKId() != null) {
            m.put("clicknumber", model.getClicknumber());
            m.put("skipFormId", model.getSkipFormId());
            m.put("skipPKId", model.getSkipPKId());
        }
        if (model.getChangeList() != null) {
            List<Map<String, Object>> changes = new ArrayList<>();
            for (OprecordChangeModel change : model.getChangeList()) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("fieldkey", change.getFieldkey());
                c.put("fieldname", change.getFieldname());
                c.put("originalvalue", change.getOriginalvalue());
                c.put("newvalue", change.getNewvalue());
                changes.add(c);
            }
            m.put("changeList", changes);
        }
        return m;
    }
}
