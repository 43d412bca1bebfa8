/*
 * Builds and stores share records for one receiver, one record per shared business object.
 * getShareRecordDy reads the share page's parameters, finds the sharer's job number through
 * getUserNumber, and joins the message ids with listToString. The objects it returns are not
 * persisted until they are passed to saveShareRecord.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;

public class ShareRecordHelper {

    /**
     * Returns the single instance, which the nested holder class creates on first use.
     */
    public static ShareRecordHelper getInstance() {
        return Instance.SHAREHELPER_INSTANCE;
    }

    private static class Instance {
        private static final ShareRecordHelper SHAREHELPER_INSTANCE = new ShareRecordHelper();
    }

    private ShareRecordHelper() {
    }

    /**
     * 创建动态对象
     * @param customParams 分享页面的参数
     * @return 返回动态对象集合
     */
    public List<DynamicObject> getShareRecordDy(Map<String, Object> customParams, List<Object> msgIds, String boType) {
        List<DynamicObject> dys = Lists.newArrayListWithExpectedSize(16);
        // "canditatesIds" must be a list of Long ids and "sharerID" a numeric id. "addressee" is
        // one DynamicObject, so every record built here goes to the same receiver.
        List<Long> boIds = (List<Long>) customParams.get("canditatesIds");
        String sharerId = customParams.get("sharerID").toString();
        String sharerNum = this.getUserNumber(sharerId);
        Date shareDate = DateUtils.nowDateTime();
        DynamicObject receiverDy = (DynamicObject) customParams.get("addressee");
        String receiverId = receiverDy.getString("id");
        String receiverNum = receiverDy.getString("number");
        // 有效时间 7 天
        Date validityDate = DateUtils.afterNowDateTime(7);
        // The message-id string is built once and set on every record, so all records in a batch
        // carry the same ids.
        String msgStringIds = listToString(msgIds);
        for (Long boId : boIds) {
            DynamicObject dy = BusinessDataServiceHelper.newDynamicObject("tsirm_sharerecord");
            dy.set("boid", boId);
            dy.set("botype", boType);
            dy.set("sharerid", sharerId);
            dy.set("sharerjobnum", sharerNum);
            dy.set("sharedate", shareDate);
            dy.set("receiverid", receiverId);
            dy.set("receiverjobnum", receiverNum);
            dy.set("validitydate", validityDate);
            // New records start with send status "0", and the share time and validity date are
            // also shared across the batch.
            dy.set("sendstatus", "0");
            dy.set("msgid", msgStringIds);
            dys.add(dy);
        }
        return dys;
    }

    /**
     * 保存分享记录
     * @param sdy 生成的动态对象集合
     */
    public void saveShareRecord(List<DynamicObject> sdy) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_sharerecord");
        // All records are saved together in one call, with the list converted to an array first.
        serviceHelper.save(sdy.toArray(new DynamicObject[0]));
    }

    /**
     * 传入用户的id，查询出工号
     * @param id 用户的id
     * @return 工号
     */
    public String getUserNumber(String id){
        // The id goes into a one-element list because UserServiceHelper.get takes a list, and
        // Long.parseLong throws NumberFormatException for non-numeric ids.
        List<Long> listIds = new ArrayList<>(1);
        listIds.add(Long.parseLong(id));
        List<Map<String, Object>> userList = UserServiceHelper.get(listIds);

        // An unknown user yields an empty job number instead of an error, and when users are found
        // only the first map's "number" is used.
        if (userList.size() != 0) {
            Map<String, Object> userMap = userList.get(0);
            return userMap.get("number").toString();
        }
        return "";
    }

    /**
     * 将List<Object>转为String,元素之间用逗号连接并去掉最后一个逗号
     */
    public String listToString(List<Object> objectList) {
        StringBuilder sb = new StringBuilder();
        // For [1, 2, 3] the loop yields "1,2,3", a single element gives "1", and an empty list
        // gives "".
        for (int i = 0; i < objectList.size(); i++) {
            // 不是最后一个元素时追加“,”
            if (i == objectList.size() - 1) {
                sb.append(objectList.get(i));
            } else {
                sb.append(objectList.get(i));
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
