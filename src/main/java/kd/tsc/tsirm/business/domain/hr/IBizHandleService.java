/*
 * Contract for handlers that each process one message-log record, plus shared RPC clients and
 * default helpers. An implementation reads the record id from the message body with
 * getRecordIdHandle, then starts its request map from employeeMapHandle.
 */
package kd.tsc.tsirm.business.domain.hr;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbs.business.domain.rpc.IHrRpcService;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;
import kd.tsc.tsrbs.business.domain.rpc.impl.HrRpcServiceImpl;
import kd.tsc.tsrbs.business.domain.rpc.impl.HrmpRpcServiceImpl;

public interface IBizHandleService {
    /**
     * Fields in an interface are implicitly public, static and final, so the logger and both RPC
     * clients below are single instances shared by all implementations.
     */
    static final Log log = LogFactory.getLog(IBizHandleService.class);
    /** RPC 服务统一处理 */
    static final IHrRpcService hrService = new HrRpcServiceImpl();
    static final IHrmpRpcService hrmpService = new HrmpRpcServiceImpl();


    /**
     * @Description  具体业务处理
     * @param msgLog 消息日志
     **/
    void handle(DynamicObject msgLog);


    /**
     * @Description  消息体反序列化处理
     * @param msgLog 消息日志
     * @return java.lang.Long
     **/
    default Long getRecordIdHandle(DynamicObject msgLog) {
        String content = msgLog.getString("msgcontent");
        // msgcontent holds a Base64-encoded serialized map; its recordId entry must be a Long for
        // the cast to succeed, and a missing entry returns null.
        Map<String, Object> contentMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(content);
        return (Long) contentMap.get("recordId");
    }

    /**
     * @Description 人事员工信息处理
     * @return java.util.Map<java.lang.String,java.lang.Object>
     **/
    default Map<String, Object> employeeMapHandle(Map<String, Object> employeeMap) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // Copies three employee fields under the names the caller expects, e.g. startdate becomes
        // laborreltime; a missing source key is stored as null.
        map.put("candidateId", employeeMap.get("candidate_id"));
        //LABREL数据库字段laborrelstatus存储的是laborrelstatus.id
        map.put("laborrelstatus", employeeMap.get("laborrelstatus_id"));
        map.put("laborreltime", employeeMap.get("startdate"));
        return map;
    }
}
