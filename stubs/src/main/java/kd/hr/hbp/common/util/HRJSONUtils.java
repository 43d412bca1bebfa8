/* Stand-in for kd.hr.hbp.common.util.HRJSONUtils of Kingdee HR platform: JSON to bean through fastjson. */
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {

    private HRJSONUtils() {
    }

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + clazz.getSimpleName() + " from JSON", e);
        }
    }
}
