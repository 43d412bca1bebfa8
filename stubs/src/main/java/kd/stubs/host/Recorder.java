/*
 * What the host stand-ins (forms and views, message centre, mail, SMS, workflow, MQ, scheduler,
 * operations) were asked to do during a job, kept in order per kind, for the start's output and
 * the tests.
 */
package kd.stubs.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Recorder {

    private static final Map<String, List<Object>> RECORDS = new LinkedHashMap<>();

    private Recorder() {
    }

    public static synchronized void record(String kind, Object what) {
        RECORDS.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    /** A record made of alternating keys and values. */
    public static void record(String kind, Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        record(kind, (Object) m);
    }

    public static synchronized List<Object> get(String kind) {
        return new ArrayList<>(RECORDS.getOrDefault(kind, new ArrayList<>()));
    }

    public static synchronized Map<String, List<Object>> all() {
        Map<String, List<Object>> copy = new LinkedHashMap<>();
        RECORDS.forEach((k, v) -> copy.put(k, new ArrayList<>(v)));
        return copy;
    }

    public static synchronized void clear() {
        RECORDS.clear();
    }
}
