/*
 * Part of the in-memory store's stand-ins: the platform's standard operations on rows, as
 * OperationServiceHelper, SaveServiceHelper and the operation services run them. save (and the
 * save-like keys) stores the rows; submit, audit and unaudit store them with bill status B, C, A;
 * delete removes them; enable and disable set enable "1" / "0"; a submit starts the bill's workflow
 * process where its entity has one (WorkflowServiceHelper). Any other key is recorded and
 * succeeds without changing data. Every operation is recorded.
 */
package kd.stubs.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.stubs.host.Recorder;

public final class Operations {

    private Operations() {
    }

    public static OperationResult execute(String opKey, String entity, Object[] idsOrRows, OperateOption option) {
        List<DynamicObject> rows = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Object o : idsOrRows == null ? new Object[0] : idsOrRows) {
            if (o instanceof DynamicObject) {
                rows.add((DynamicObject) o);
            } else {
                ids.add(o);
            }
        }
        if (!ids.isEmpty()) {
            rows.addAll(DataStore.get().selectByIds(entity, ids));
        }
        return execute(opKey, entity, rows, option);
    }

    private static OperationResult execute(String opKey, String entity, List<DynamicObject> rows, OperateOption option) {
        String key = opKey == null ? "" : opKey.toLowerCase(Locale.ROOT);
        OperationResult result = new OperationResult();
        result.setOperateKey(opKey);
        result.setBillCount(rows.size());
        DataStore store = DataStore.get();
        List<Object> done = new ArrayList<>();
        for (DynamicObject row : rows) {
            String target = entity != null ? entity : row.getDynamicObjectType().getName();
            if ("delete".equals(key)) {
                store.delete(target, DynamicObject.toLong(row.getPkValue()));
            } else if ("enable".equals(key) || "disable".equals(key)) {
                row.set("enable", "enable".equals(key) ? "1" : "0");
                store.save(target, row);
            } else if ("submit".equals(key) || "audit".equals(key) || "unaudit".equals(key)
                    || key.contains("save") || key.contains("commit") || "edit".equals(key)) {
                String status = statusOf(key);
                if (status != null) {
                    row.set(row.containsProperty("billstatus") || !row.containsProperty("status") ? "billstatus" : "status", status);
                }
                store.save(target, row);
                if ("submit".equals(key)) {
                    WorkflowServiceHelper.startOnSubmit(target, row);
                }
            }
            done.add(row.getPkValue());
            if (row.containsProperty("billno")) {
                result.getBillNos().put(row.getPkValue(), row.getString("billno"));
            }
        }
        result.setSuccessPkIds(done);
        Recorder.record("operations", "operation", opKey, "entity", entity, "ids", new ArrayList<>(done),
                "variables", option == null ? null : option.getVariables());
        return result;
    }

    private static String statusOf(String key) {
        if ("audit".equals(key)) {
            return "C";
        }
        if ("unaudit".equals(key)) {
            return "A";
        }
        if ("submit".equals(key) || key.contains("commit")) {
            return "B";
        }
        return null;
    }
}
