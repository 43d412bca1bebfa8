/*
 * Stand-in for kd.bos.servicehelper.coderule.CodeRuleServiceHelper of Kingdee Cosmic platform: code rule
 * numbers from a counter per entity: the entity number's last part in upper case and the counter on six
 * digits ("tsirm_appfilemdl" -> "APPFILEMDL000001"). A number is handed out once: numbers already held
 * by a row of the entity (number or billno) are skipped, and recycled numbers are handed out again first.
 */
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.stubs.store.DataStore;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> COUNTERS = new HashMap<>();
    private static final Map<String, TreeSet<String>> RECYCLED = new HashMap<>();

    public static String getNumber(String entity, DynamicObject data, String orgId) {
        return next(entity);
    }

    /** Reads the next number; it counts as handed out, so two bills never share one. */
    public static String readNumber(String entity, DynamicObject data, String orgId) {
        return next(entity);
    }

    public static String[] getBatchNumber(String entity, DynamicObject data, String orgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = next(entity);
        }
        return numbers;
    }

    public static List<String> getNumbers(String entity, List<DynamicObject> data) {
        List<String> numbers = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            numbers.add(next(entity));
        }
        return numbers;
    }

    /** Sets a new number on each row (field "number"). */
    public static void injectNumbers(String entity, List<DynamicObject> data) {
        for (DynamicObject row : data) {
            row.set("number", next(entity));
        }
    }

    public static boolean recycleNumber(String entity, DynamicObject data, String orgId, String number) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        synchronized (CodeRuleServiceHelper.class) {
            RECYCLED.computeIfAbsent(key(entity), k -> new TreeSet<>()).add(number);
        }
        return true;
    }

    public static void recycleBatchNumber(String entity, DynamicObject[] data, String orgId, String[] numbers) {
        for (String number : numbers) {
            recycleNumber(entity, null, orgId, number);
        }
    }

    private static synchronized String next(String entity) {
        String key = key(entity);
        TreeSet<String> recycled = RECYCLED.get(key);
        if (recycled != null && !recycled.isEmpty()) {
            return recycled.pollFirst();
        }
        String prefix = key.substring(key.lastIndexOf('_') + 1).toUpperCase(Locale.ROOT);
        String number;
        do {
            int n = COUNTERS.merge(key, 1, Integer::sum);
            number = prefix + String.format(Locale.ROOT, "%06d", n);
        } while (taken(entity, number));
        return number;
    }

    private static boolean taken(String entity, String number) {
        QFilter filter = new QFilter("number", "=", number).or("billno", "=", number);
        return !DataStore.get().select(entity, filter).isEmpty();
    }

    private static String key(String entity) {
        return entity.toLowerCase(Locale.ROOT);
    }
}
