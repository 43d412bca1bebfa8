/*
 * Stand-in for kd.tsc.tsrbd.business.domain.msgtrack.service.MsgTrackHelper of tsrbd: the message tracks. A
 * track is a tsrbd_msgtrack row ("msgid" of the message centre, "pushscene", "sendstatus", "faireason",
 * "msglogid"); the objects a message was about are tsrbd_msgtrackobj rows ("msgtrack", "bizobj").
 */
package kd.tsc.tsrbd.business.domain.msgtrack.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class MsgTrackHelper {

    private static final String[] RESULT_FIELDS = {"sendstatus", "faireason", "msglogid"};

    private MsgTrackHelper() {
    }

    /** Writes a send result ("msgid" and the fields given of "sendstatus", "faireason", "msglogid") to the message's tracks. */
    public static void updateMsgTrackByResult(Map<String, Object> result) {
        HRBaseServiceHelper helper = trackHelper();
        DynamicObject[] tracks = helper.loadDynamicObjectArray(
                new QFilter[] {new QFilter("msgid", "=", result.get("msgid"))});
        for (DynamicObject track : tracks) {
            for (String field : RESULT_FIELDS) {
                if (result.containsKey(field)) {
                    track.set(field, result.get(field));
                }
            }
        }
        helper.update(tracks);
    }

    /** The track of this message, or null. */
    public static DynamicObject queryMsgTrackByMsg(Long msgId) {
        return trackHelper().loadDynamicObject(new QFilter("msgid", "=", msgId));
    }

    /** The object rows of these tracks. */
    public static DynamicObject[] queryMsgTrackObjLists(List<Long> msgTrackIds) {
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_msgtrackobj")
                .loadDynamicObjectArray(new QFilter[] {new QFilter("msgtrack.id", "in", msgTrackIds)});
    }

    private static HRBaseServiceHelper trackHelper() {
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_msgtrack");
    }
}
