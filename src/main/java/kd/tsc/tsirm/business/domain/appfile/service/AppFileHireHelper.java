/*
 * Gathers small helpers for the hiring tab's candidate queries: a permission filter for the
 * current user, a blacklist filter, and a lookup of each candidate's file status. Each method
 * delegates to the rights, standard-resume or candidate data helpers.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @desc : 录用管理Tab 候选人处理公共类
 */
public class AppFileHireHelper {
    private AppFileHireHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static QFilter getManageAppFileQFilter(){
        // Uses the fixed prefix "appfile." so the filter applies to an entity that links to the
        // candidate through that field.
        return AppFileRightHelper.getAppFileRightQFilter("appfile.", TSCRequestContext.getUserId(),"47150e89000000ac");
    }
    public static QFilter getManageAppFileQFilter(String appFileFieldPre){
        // The dot is appended here, so callers pass the field name without a trailing '.'.
        return AppFileRightHelper.getAppFileRightQFilter(appFileFieldPre+'.', TSCRequestContext.getUserId(),"47150e89000000ac");
    }

    public static QFilter isNotInBlackList(String appFileFieldPre){
        return AppFileStdRsmHelper.isNotInBlackList(appFileFieldPre);
    }

    public static Map<Long,String> returnAppFileStatus(List<Long> appFileIdList){
        // Builds an id-to-filestatus map from one query. Collectors.toMap throws on a duplicate id
        // and on a null status value.
        return Arrays.stream(AppFileHelper.queryAppFiles(appFileIdList,"filestatus")).collect(
        Collectors.toMap(dyo -> dyo.getLong("id"), dyo -> dyo.getString("filestatus")));
    }

}
