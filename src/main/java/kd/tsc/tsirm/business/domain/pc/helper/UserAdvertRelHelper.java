/*
 * Stores user–advert relation rows in "tsirm_useradvertrel", each tagged with a relation type, and
 * builds advert favourites on top of them for the current request user. collectionAdvert first
 * removes any existing favourite and then saves a new one only if the advert's status is "S".
 * unCollectionAdvert and getCollectionAdvert take the user from RequestContext, while the
 * lower-level methods accept it as a parameter.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.enums.pc.UserAdvertRelTypeEnum;

public class UserAdvertRelHelper {
    /**
     * Shared helper bound to the relation entity and used by the save, delete and query methods
     * below.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_useradvertrel");

    public static void saveUserAdvertRel(Long userId, Long advertId, UserAdvertRelTypeEnum typeEnum) {
        // Each call inserts a new row stamped with the current time; it does not check for an
        // existing relation, so callers that need uniqueness delete first.
        DynamicObject dyn = serviceHelper.generateEmptyDynamicObject();
        dyn.set("advert", advertId);
        dyn.set("user", userId);
        dyn.set("type", typeEnum.getType());
        dyn.set("createtime", new Date());
        serviceHelper.saveOne(dyn);
    }

    public static void deleteUserAdvertRel(Long userId, Long advertId, UserAdvertRelTypeEnum typeEnum) {
        QFilter advertFilter = new QFilter("advert", QCP.equals, advertId);
        QFilter userFilter = new QFilter("user", QCP.equals, userId);
        QFilter typeFilter = new QFilter("type", QCP.equals, typeEnum.getType());
        // The three filters must all match, and every matching row is removed, so duplicate
        // relations disappear together.
        serviceHelper.deleteByFilter(new QFilter[]{advertFilter, userFilter, typeFilter});
    }

    public static DynamicObject[] getUserAdvertRels(Long userId, UserAdvertRelTypeEnum typeEnum) {
        QFilter userFilter = new QFilter("user", QCP.equals, userId);
        QFilter typeFilter = new QFilter("type", QCP.equals, typeEnum.getType());
        // Returns an array, possibly empty, of the user's relations of that type in whatever order
        // the query returns them.
        return serviceHelper.queryOriginalArray("id,user,advert,type,createtime", new QFilter[]{userFilter, typeFilter});
    }

    /**
     * 收藏招聘
     * @param advertId
     * @return
     */
    public static boolean collectionAdvert(Long advertId) {
        // 1、首先删除收藏关系，确保前端任何行为都不会产生多个
        unCollectionAdvert(advertId);
        // This local helper hides the static field and reads the advert entity instead of the
        // relation entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertdetailex");
        QFilter qFilter = new QFilter("id", QCP.equals, advertId);

        DynamicObject advert = serviceHelper.queryOriginalOne("advertstatus", new QFilter[]{qFilter});
        // A missing advert or any status other than "S" returns false. Because the earlier delete
        // has already run, the user then has no favourite for that advert.
        if (advert != null && HRStringUtils.equals(advert.getString("advertstatus"), "S")) {
            long userId = RequestContext.get().getCurrUserId();
            saveUserAdvertRel(userId, advertId, UserAdvertRelTypeEnum.COLLECTION);
            return true;
        }
        return false;
    }

    /**
     * 取消收藏
     * @param advertId
     */
    public static void unCollectionAdvert(Long advertId) {
        long userId = RequestContext.get().getCurrUserId();
        deleteUserAdvertRel(userId, advertId, UserAdvertRelTypeEnum.COLLECTION);
    }

    /**
     * 获取当前人员的，收藏的招聘Id列表
     * @return
     */
    public static List<Long> getCollectionAdvert() {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject[] userAdvertRels = getUserAdvertRels(userId, UserAdvertRelTypeEnum.COLLECTION);
        // Only advert ids are returned; no ordering is applied.
        return Arrays.stream(userAdvertRels).map(rel -> rel.getLong("advert")).collect(Collectors.toList());
    }
}
