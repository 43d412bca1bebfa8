package kd.tsc.tsirm.example;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Runs a job of the start on example/data.json and reads its output by dotted path. */
abstract class JobTestSupport {

    static Map<String, Object> run(String job, String... args) throws IOException {
        return TsirmHost.run(new File("example/data.json"), job, args);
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
}
