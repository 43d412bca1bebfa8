package kd.tsc.tsirm.example;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;

/**
 * Runs a job of the start on example/data.json (or only loads it, for the code called directly) and
 * reads its output by dotted path.
 */
abstract class JobTestSupport {

    private static final File DATA = new File("example/data.json");

    static Map<String, Object> run(String job, String... args) throws IOException {
        return TsirmHost.run(DATA, job, args);
    }

    /** Loads the data file as the start does, for tests that call the code directly. */
    static void load() throws IOException {
        TsirmHost.load(DATA);
    }

    /**
     * A licence seat of the person index id (pid), as only the licence server grants it: the row
     * TSIRMCertCommonHelper.updateUsedCertCount saves behind its check. For tests of the code behind the
     * check; the data file holds none.
     */
    static HRBaseServiceHelper grantSeat(long pid) {
        HRBaseServiceHelper seats = new HRBaseServiceHelper("tsirm_certdetail");
        DynamicObject seat = seats.generateEmptyDynamicObject();
        seat.set("pid", pid);
        seat.set("groupid", HRCertCommonHelper.getGroupIdByBizObjID("2+TXFE9NU13A", "tsirm_stdrsm"));
        seats.saveOne(seat);
        return seats;
    }

    /** The value at a dotted path of maps ("rows.deleted.tsirm_certdetail"); a number picks a list item. */
    @SuppressWarnings("unchecked")
    static <T> T at(Object node, String path) {
        Object cur = node;
        for (String key : path.split("\\.")) {
            if (cur instanceof List) {
                cur = ((List<Object>) cur).get(Integer.parseInt(key));
            } else if (cur instanceof Map) {
                cur = ((Map<String, Object>) cur).get(key);
            } else {
                return null;
            }
        }
        return (T) cur;
    }

    /** The rows (maps) of the list at the path ("rows.added.tsirm_appfilemdl", "recorded.mq"); none when it is absent. */
    static List<Map<String, Object>> rows(Object out, String path) {
        List<Map<String, Object>> rows = at(out, path);
        return rows == null ? Collections.emptyList() : rows;
    }

    /** The rows of the list at the path whose {@code field} is {@code value} (numbers compared by value). */
    static List<Map<String, Object>> rows(Object out, String path, String field, Object value) {
        return rows(out, path).stream().filter(r -> same(value, r.get(field))).collect(Collectors.toList());
    }

    /** The first of those rows, or null. */
    static Map<String, Object> row(Object out, String path, String field, Object value) {
        List<Map<String, Object>> rows = rows(out, path, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The value a changed row's field has after the job; null when the row or the field did not change. */
    static <T> T after(Object out, String entity, Object id, String field) {
        return at(row(out, "rows.changed." + entity, "id", id), field + ".after");
    }

    /** The value at the path of each item. */
    static List<Object> values(List<?> items, String path) {
        return items.stream().map(item -> (Object) at(item, path)).collect(Collectors.toList());
    }

    /** The ids of the forms shown, in order. */
    static List<Object> forms(Object out) {
        return values(rows(out, "recorded.forms"), "formId");
    }

    /** A whole number as a long; null for anything else. */
    static Long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    private static boolean same(Object value, Object field) {
        return value instanceof Number && field instanceof Number ? ((Number) value).longValue() == ((Number) field).longValue()
                : Objects.equals(value, field);
    }
}
