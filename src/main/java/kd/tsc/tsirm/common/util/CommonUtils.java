package kd.tsc.tsirm.common.util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 通用工具：日期比较、集合复制、字符串截取、用户组织
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 当天的开始时间 00:00:00.000
     */
    public static Date getBeginDate(Date date) {
        return HRDateTimeUtils.localDateTime2Date(toLocalDate(date).atStartOfDay());
    }

    /**
     * 当天的结束时间 23:59:59.999
     */
    public static Date getEndDate(Date date) {
        return HRDateTimeUtils.localDateTime2Date(toLocalDate(date).atTime(LocalTime.MAX));
    }

    /**
     * date 是否晚于 other
     */
    public static boolean dateAfter(Date date, Date other) {
        return date.getTime() > other.getTime();
    }

    /**
     * date 是否不晚于 other
     */
    public static boolean equalLessDate(Date date, Date other) {
        return date.getTime() <= other.getTime();
    }

    /**
     * 复制为一个可修改的新集合，原集合为空时返回空集合
     */
    public static <T> List<T> copyList(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * 截取字符串，最多保留 size 个字符
     */
    public static String subStrBySize(String str, int size) {
        if (str == null || str.length() <= size) {
            return str;
        }
        return str.substring(0, size);
    }

    /**
     * 用户主职组织的名称
     *
     * @param userId 用户id
     * @return 组织名称，无主职组织时为空串
     */
    public static String getUserMainOrgName(long userId) {
        long userMainOrgId = UserServiceHelper.getUserMainOrgId(userId);
        DynamicObject userMainOrg = BusinessDataServiceHelper.loadSingle(userMainOrgId, "bos_org", "name");
        return userMainOrg == null ? "" : userMainOrg.getString("name");
    }

    private static LocalDate toLocalDate(Date date) {
        return DateUtils.getLocalDateTimeByDate(date).toLocalDate();
    }
}
