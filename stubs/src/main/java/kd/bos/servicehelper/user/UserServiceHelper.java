/*
 * Stand-in for kd.bos.servicehelper.user.UserServiceHelper of Kingdee Cosmic platform: users are the
 * bos_user rows of the store. A user's info is the row's fields (a reference as its id, "name" as a
 * multi-language value); the main org is the department (dpt) of the user's entry row that is not a
 * part-time job (entryentity.ispartjob).
 */
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.stubs.store.DataStore;
import kd.stubs.store.Query;

public class UserServiceHelper {

    private static final String USER = "bos_user";

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The current user with the fields asked for ("name", "phone", ...), or null. */
    public static DynamicObject getCurrentUser(String fields) {
        return getUserInfoByID(getCurrentUserId(), fields);
    }

    /** The user with the fields asked for, or null. */
    public static DynamicObject getUserInfoByID(long userId, String fields) {
        DynamicObjectCollection rows = Query.query(USER, "id," + fields,
                new QFilter[]{new QFilter("id", "=", userId)}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The user's fields; empty when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = user(userId);
        return user == null ? new LinkedHashMap<>() : info(user, null);
    }

    public static List<Map<String, Object>> get(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (DynamicObject row : DataStore.get().selectByIds(USER, userIds)) {
            users.add(info(row, null));
        }
        return users;
    }

    /** The users' id and the fields asked for, in the order asked for (null: store order). */
    public static List<Map<String, Object>> get(List<Long> userIds, String[] fields, String[] orderBys) {
        List<DynamicObject> rows = DataStore.get().selectByIds(USER, userIds);
        if (orderBys != null && orderBys.length > 0) {
            Query.sort(rows, String.join(",", orderBys));
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (DynamicObject row : rows) {
            users.add(info(row, fields));
        }
        return users;
    }

    public static long getUserMainOrgId(long userId) {
        DynamicObject user = user(userId);
        if (user == null) {
            return 0L;
        }
        DynamicObjectCollection jobs = user.getDynamicObjectCollection("entryentity");
        for (DynamicObject job : jobs) {
            if (!job.getBoolean("ispartjob")) {
                return job.getLong("dpt_id");
            }
        }
        return jobs.isEmpty() ? 0L : jobs.get(0).getLong("dpt_id");
    }

    /** The bos_user row with this id, or null. */
    private static DynamicObject user(long userId) {
        List<DynamicObject> rows = DataStore.get().selectByIds(USER, Collections.singletonList(userId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Map<String, Object> info(DynamicObject row, String[] fields) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", row.getPkValue());
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection || fields != null && !Arrays.asList(fields).contains(e.getKey())) {
                continue;
            }
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            info.put(e.getKey(), "name".equals(e.getKey()) ? localeValue(v) : v);
        }
        return info;
    }

    private static OrmLocaleValue localeValue(Object v) {
        if (v == null || v instanceof OrmLocaleValue) {
            return (OrmLocaleValue) v;
        }
        OrmLocaleValue value = new OrmLocaleValue();
        if (v instanceof LocaleString) {
            value.putAll((LocaleString) v);
        } else {
            value.setLocaleValue(String.valueOf(v));
        }
        return value;
    }
}
