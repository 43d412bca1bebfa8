/*
 * Queries the bos_user entity to map between user ids and open ids, to fetch user profile fields,
 * and to find each user's main department. The two static lookups share one projection of only
 * useropenid and id, so the caller maps the results in either direction. The instance methods are
 * reached through a holder-based singleton. They select wider projections that include fields of
 * the user's department entry rows.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class BosUserServiceHelper {
    private final static HRBaseServiceHelper BOS_USER = new HRBaseServiceHelper("bos_user");
    private static final String SELECT_PROPERTIES = "useropenid,id";

    /**
     * Matches with an in filter, so an open id with no user yields no row and the result can be
     * shorter than the input list.
     */
    public static DynamicObject[] queryUserIdByOpenIds(List<String> openIds){
        QFilter filter = new QFilter("useropenid", QCP.in, openIds);
        return BOS_USER.query(SELECT_PROPERTIES, new QFilter[]{filter});
    }
    /**
     * Same two-field projection as queryUserIdByOpenIds, matched on id instead.
     */
    public static DynamicObject[] queryOpenIdsByUserIds(List<Long> ids){
        QFilter filter = new QFilter("id", QCP.in, ids);
        return BOS_USER.query(SELECT_PROPERTIES, new QFilter[]{filter});
    }

    public DynamicObject[] getUser(List<Long> Ids) {
        //useropenid:openId
        //id:用户id
        //entryentity.dpt.id:部门
        //picturefield:头像
        //name:用户名称
        //phone:电话号码
        //email:工作邮箱
        // gender:性别
        //id:id
        //number:工号
        return BOS_USER.queryOriginalArray(TSCBaseUtils.
                getSelectPropertiesString(new String[]{"phone", "email", "gender", "id", "name", "number",
                        "entryentity.dpt.id", "entryentity.ispartjob", "useropenid", "picturefield"}),
                new QFilter[]{new QFilter("id", QCP.in, Ids)});
    }
    /**
     * Uses the same field list as the list overload; the in filter is given a single id, and
     * queryOne returns one record.
     */
    public DynamicObject getUser(Long id) {
        return BOS_USER.queryOne(TSCBaseUtils.
                        getSelectPropertiesString(new String[]{"phone", "email", "gender", "id", "name", "number",
                                "entryentity.dpt.id", "entryentity.ispartjob", "useropenid", "picturefield"}),
                new QFilter[]{new QFilter("id", QCP.in, id)});
    }

    /**
     * Keeps only entry rows whose ispartjob flag is "0". It aliases the department id and name as
     * deptid and name, and keys each row by user id.
     */
    public Map<Long, DynamicObject> getUserMainDept(List<Long> userIds ){
        QFilter idFilter = new QFilter("id",QCP.in,userIds);
        QFilter partFilter = new QFilter("entryentity.ispartjob",QCP.equals,"0") ;
        DynamicObject[] userDept = BOS_USER.queryOriginalArray("id, entryentity.dpt.id deptid,entryentity.dpt.name name",
                new QFilter[]{idFilter, partFilter});
        // Collectors.toMap throws IllegalStateException on a duplicate key. A user with more than
        // one entry row flagged "0" therefore makes this call throw instead of picking one row.
        return Arrays.stream(userDept).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj));
    }


    private BosUserServiceHelper() {
    }

    private static class BosUserServiceHelperHolder {
        private static final BosUserServiceHelper INSTANCE = new BosUserServiceHelper();

    }

    public static BosUserServiceHelper getInstance() {
        return BosUserServiceHelperHolder.INSTANCE;
    }
}
