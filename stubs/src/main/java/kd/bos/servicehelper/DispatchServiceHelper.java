/*
 * Stand-in for kd.bos.servicehelper.DispatchServiceHelper of Kingdee Cosmic platform: calls into other
 * apps' services by cloud, app, service and method name. None of those apps is here: each call is
 * recorded (kind "dispatch") and answered null, as a service that is not deployed would, except where
 * the caller needs an answer to go on (see answer()). The offer centre keeps the offers it creates as
 * tso_offerbase rows in the store.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.stubs.host.Recorder;
import kd.stubs.store.DataStore;

public class DispatchServiceHelper {

    private static final String OFFER = "tso_offerbase";

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object answer = answer(appId, serviceName, methodName, params);
        Recorder.record("dispatch", "cloud", cloudId, "app", appId, "service", serviceName, "method", methodName,
                "params", params, "answer", answer);
        return answer;
    }

    private static Object answer(String appId, String serviceName, String methodName, Object[] params) {
        String call = appId + "." + serviceName + "." + methodName;
        switch (call) {
            case "tso.offerPermissServiceApi.hasOfferPermiss":
                // the current user holds every permission
                return Boolean.TRUE;
            case "tso.offerBaseServiceApi.isInvalid":
                // no offer is in force while the offer centre holds none for the application file
                return DataStore.get().select(OFFER, new QFilter("appfile", "=", params[0])).isEmpty();
            case "tso.socialOfferServiceApi.createOfferBatch":
                // the offer centre creates one offer per request: its id, statuses left to the offer centre
                return createdOffers(String.valueOf(params[0]));
            case "hdm.ITransferService.queryTransferBillInfoByBdepempIds":
                return transferBills((List<?>) params[0], (String[]) params[1]);
            default:
                return null;
        }
    }

    /**
     * The transfer app's bills (hdm_transferbill rows: "bdepemp", "transferstatus", "billno", "realitydate",
     * "createtime") of these employments in these statuses, grouped by employment id.
     */
    private static Map<String, Object> transferBills(List<?> depEmpIds, String[] statuses) {
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (DynamicObject bill : DataStore.get().select("hdm_transferbill", new QFilter("bdepemp", "in", depEmpIds),
                new QFilter("transferstatus", "in", statuses))) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : new String[] {"billno", "transferstatus", "realitydate", "createtime"}) {
                row.put(field, bill.get(field));
            }
            data.computeIfAbsent(bill.getLong("bdepemp.id"), k -> new ArrayList<>()).add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    private static String createdOffers(String requestsJson) {
        List<Map<String, Object>> offers = new ArrayList<>();
        for (Object request : JSON.parseArray(requestsJson)) {
            Map<?, ?> fields = (Map<?, ?>) request;
            DynamicObject row = new DynamicObject(DataStore.get().type(OFFER));
            row.set("appfile", DynamicObject.toLong(fields.get("appFileId")));
            row.set("name", fields.get("userName"));
            row.set("phone", fields.get("phone"));
            row.set("email", fields.get("email"));
            DataStore.get().save(OFFER, row);
            Map<String, Object> offer = new LinkedHashMap<>();
            offer.put("appFileId", fields.get("appFileId"));
            offer.put("offerId", row.getPkValue());
            offers.add(offer);
        }
        return JSON.toJSONString(offers);
    }
}
