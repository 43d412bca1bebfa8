/*
 * Stand-in for kd.hr.hbp.business.servicehelper.HRMServiceHelper of Kingdee HR platform: calls a service
 * of another HR (or AI) app by app, service and method name. Every call is recorded (kind "dispatch").
 * The person-information app (hrpi) answers from the store: getEmployee gives the hrpi_employee row as a
 * map (references as "x_id"), getPersonModelIdByUserId the person and employee of a user's hrpi_employee
 * row, getPersonBaseInfo the hrpi_person row as a map, listPersonAttachs the rows of the named attachment
 * entity (hrpi_perregion, hrpi_percontact, hrpi_pereduexp ...) of a person, getPersonMainOrgId the
 * adminorg of the person's primary hrpi_empposorgrel row, getPrimaryEmpposorgrel that row as a map,
 * getEmpentrel the hrpi_empentrel row of an
 * employee, listEmployeeAttachs the rows of the named attachment entity (hrpi_empjobrel ...) of an employee.
 * The employee files app (hspm) answers from the store too: getPrimaryErmanfFile the person's primary
 * hspm_ermanfile row, getCardFields each file's row as a map whose "chargeinfo" and "superiorinfo" (the
 * org leaders and superiors, multi-valued) list the maps of the rows they name.
 * The other apps are not here and answer null, as a service that is not deployed answers; the
 * callers (ExtHRPI*Service, ExtGptService, PersonInfoHelper, ...) treat null as "no data".
 * The employee row, the primary relation row and the row-to-map conversion are public for the tsrbs RPC
 * stand-ins, which answer the same data.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;

public class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return dispatch(null, appId, serviceName, methodName, params);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] params) {
        return dispatch(null, appId, serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object[] params) {
        return dispatch(cloudId, appId, serviceName, methodName, params);
    }

    private static Object dispatch(String cloudId, String appId, String serviceName, String methodName, Object[] params) {
        Recorder.record("dispatch", "cloud", cloudId, "app", appId, "service", serviceName, "method", methodName,
                "params", params == null ? null : Arrays.asList(params));
        if ("hspm".equals(appId)) {
            return hspm(methodName, params);
        }
        if (!"hrpi".equals(appId)) {
            return null;
        }
        if ("getEmployee".equals(methodName)) {
            return toMap(employee(DynamicObject.toLong(params[0])));
        }
        if ("getPersonModelIdByUserId".equals(methodName)) {
            List<DynamicObject> employees = DataStore.get().select("hrpi_employee", new QFilter("user", "=", params[0]));
            if (employees.isEmpty()) {
                return null;
            }
            Map<String, Long> ids = new HashMap<>();
            ids.put("person", employees.get(0).getLong("person"));
            ids.put("employee", employees.get(0).getLong("id"));
            Map<String, Object> result = new HashMap<>();
            result.put("data", ids);
            return result;
        }
        if ("getPersonBaseInfo".equals(methodName)) {
            return toMap(DataStore.get().findById(DynamicObject.toLong(params[0]), "person"));
        }
        if ("listPersonAttachs".equals(methodName)) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (DynamicObject row : DataStore.get().select(String.valueOf(params[1]), new QFilter("person", "=", params[0]))) {
                rows.add(toMap(row));
            }
            return rows;
        }
        if ("listEmployeeAttachs".equals(methodName)) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (DynamicObject row : DataStore.get().select(String.valueOf(params[1]), new QFilter("employee", "=", params[0]))) {
                rows.add(toMap(row));
            }
            return rows;
        }
        if ("getPersonMainOrgId".equals(methodName)) {
            DynamicObject rel = primaryEmpPosOrgRel(params[0]);
            return rel == null ? null : rel.getLong("adminorg");
        }
        if ("getPrimaryEmpposorgrel".equals(methodName)) {
            return toMap(primaryEmpPosOrgRel(params[0]));
        }
        if ("getEmpentrel".equals(methodName)) {
            List<DynamicObject> rels = DataStore.get().select("hrpi_empentrel", new QFilter("employee", "=", params[0]));
            return rels.isEmpty() ? null : toMap(rels.get(0));
        }
        return null;
    }

    private static Object hspm(String methodName, Object[] params) {
        if ("getPrimaryErmanfFile".equals(methodName)) {
            List<DynamicObject> files = DataStore.get().select("hspm_ermanfile", new QFilter("person", "=", params[0]),
                    new QFilter("isprimary", "=", "1"));
            return files.isEmpty() ? null : files.get(0);
        }
        if (!"getCardFields".equals(methodName)) {
            return null;
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (DynamicObject file : DataStore.get().selectByIds("hspm_ermanfile", (List<?>) params[0])) {
            Map<String, Object> card = toMap(file);
            for (String field : new String[] {"chargeinfo", "superiorinfo"}) {
                List<Map<String, Object>> persons = new ArrayList<>();
                for (DynamicObject item : file.getDynamicObjectCollection(field)) {
                    persons.add(toMap(item.getDynamicObject("fbasedataid")));
                }
                card.put(field, persons);
            }
            cards.add(card);
        }
        return cards;
    }

    /** The hrpi_employee row with this id; null when there is none. */
    public static DynamicObject employee(long employeeId) {
        return DataStore.get().findById(employeeId, "employee");
    }

    /** The person's primary hrpi_empposorgrel row; null when there is none. */
    public static DynamicObject primaryEmpPosOrgRel(Object personId) {
        List<DynamicObject> rels = DataStore.get().select("hrpi_empposorgrel", new QFilter("person", "=", personId),
                new QFilter("isprimary", "=", "1"));
        return rels.isEmpty() ? null : rels.get(0);
    }

    /** A row as the HR services answer it: values by name, references as "name_id"; null for no row. */
    public static Map<String, Object> toMap(DynamicObject row) {
        if (row == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        row.getValues().forEach((key, value) -> {
            if (row.getDynamicObjectType().isReference(key) || value instanceof DynamicObject) {
                map.put(key + "_id", DynamicObject.toLong(value));
            } else {
                map.put(key, value);
            }
        });
        return map;
    }
}
