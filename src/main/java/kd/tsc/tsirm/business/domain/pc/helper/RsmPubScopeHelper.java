/*
 * Supports managing who may see an employee CV. It lists current internal-referral adverts;
 * inserts, reads and deletes visibility-scope rows of "tsirm_rsmpubscopetpl" linked to the CV
 * through their "rsm" field; and loads or updates the CV in "tsirm_empcv" together with its
 * primary position/org relation. Most methods are thin wrappers that pass an entity number to
 * BaseHelper. getAdvertList instead uses a shared static HRBaseServiceHelper and sets its entity
 * name before querying.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.business.datamodel.DynamicFormModelProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.ChannelConstants;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 简历可见范围操作辅助类
 */

public class RsmPubScopeHelper {
    /**
     * Created with an empty entity name, so each user of this shared helper must call
     * setEntityName before querying.
     */
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("");

    public static List<Map<String, String>>  getAdvertList(){
        hrBaseServiceHelper.setEntityName("tsirm_advertdetailex");
        // 有效、已发布、内推
        QFilter qFilter = new QFilter("enable", QCP.equals, "1")
                .and("advertstatus", QCP.equals, "S")
                .and("channel", QCP.equals, ChannelConstants.INTRECO_CHANNEL_ID);
        // Orders pinned adverts first, then urgent ones, then the most recently refreshed; the
        // trailing 3 keeps only the first three rows of that order.
        DynamicObject[] adverts = hrBaseServiceHelper.query("id, fullname, adminorgsdpt",
                qFilter.toArray(), "istop desc,isurgent desc,refreshtime desc", 3);

        // Each advert becomes a map of string values. For example, an advert in departments "A"
        // and "B" gives org "A;B", and an advert with no departments gives an empty string.
        return Arrays.stream(adverts).map(advert -> {
            Map<String, String> map = new HashMap<>(16);
            DynamicObjectCollection orgList = advert.getDynamicObjectCollection("adminorgsdpt");
            List<String> orgNameList = orgList.stream().map(org -> org.getString("fbasedataid.name")).collect(Collectors.toList());
            map.put("id", String.valueOf(advert.getLong("id")));
            map.put("name", advert.getString("fullname"));
            map.put("org", StringUtils.join(orgNameList, ";"));
            return map;
        }).collect(Collectors.toList());
    }

    public static void insertRsmPubScope(DynamicObject[] rsmPubScopes) {
        BaseHelper.insert(rsmPubScopes, "tsirm_rsmpubscopetpl");
    }
    public static void updateEmpCv(DynamicObject empCv) {
        BaseHelper.update(empCv, "tsirm_empcv");
    }
    public static DynamicObject selectEmpCvPosOrgRel(Long empCvId) {
        QFilter qFilter = new QFilter("rsm", QCP.equals, empCvId)
                .and("isprimary", QCP.equals, Boolean.TRUE);
        List<DynamicObject> posOrgRelList = BaseHelper.selectByFilter(qFilter.toArray(), "tsirm_rsmposorgreltpl");
        // Returns the first primary relation row found, or null when the CV has none.
        return CollectionUtils.isEmpty(posOrgRelList)?null:posOrgRelList.get(0);
    }
    public static DynamicObject selectEmpCvById(Long empCvId) {
        return BaseHelper.selectById(empCvId, "tsirm_empcv");
    }
    public static DynamicObject generateRsmPubScope() {
        // A random page id gives each model proxy its own session; createNewData returns a
        // defaulted object that is not stored until passed to insertRsmPubScope.
        DynamicFormModelProxy modelProxy = new DynamicFormModelProxy("tsirm_rsmpubscopetpl", UUID.randomUUID().toString(), new HashMap<>());
        return (DynamicObject) modelProxy.createNewData();
    }
    public static List<DynamicObject> selectRsmPubScopeListByEmpCvId(Long empCvId) {
        QFilter qFilter = new QFilter("rsm", QCP.equals, empCvId);
        // Loads only the "org" field of each scope row.
        return BaseHelper.selectByFilter("org", qFilter.toArray(), "tsirm_rsmpubscopetpl");
    }

    public static void deleteRsmPubScopeByEmpCvId(Long empCvId) {
        QFilter qFilter = new QFilter("rsm", QCP.equals, empCvId);
        BaseHelper.deleteByFilter(qFilter.toArray(), "tsirm_rsmpubscopetpl");
    }

}
