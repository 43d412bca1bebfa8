/*
 * Stand-in for kd.bos.dataentity.serialization.SerializationUtils of Kingdee Cosmic platform: JSON
 * (de)serialization of plain objects, through fastjson; Java serialization in Base64 (a row takes its type back from the store).
 * Read back into maps and lists, a whole number from 1000 up comes back as a Long, as the platform's
 * ids (19-digit longs, never an int) do; the data set's ids are small, smaller numbers stay Integer.
 */
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return widen(JSON.parseObject(json, type));
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return widen(JSON.parseArray(json, type));
    }

    @SuppressWarnings("unchecked")
    private static <T> T widen(T value) {
        if (value instanceof Map) {
            ((Map<Object, Object>) value).replaceAll((k, v) -> widen(v));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(SerializationUtils::widen);
        } else if (value instanceof Integer && Math.abs((Integer) value) >= 1000) {
            return (T) Long.valueOf((Integer) value);
        }
        return value;
    }

    /** Java serialization, as Base64 text. */
    public static String serializeToBase64(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String base64) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
