package kd.tsc.tsirm.business.domain.hire.approval;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.position.service.HbssJobAdapter;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;

/**
 * 录用审批单 F7 字段的过滤条件
 */
public class HireQFilterService {

    /**
     * 查看权限项
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private HireQFilterService() {
    }

    /**
     * 社会区域：已启用，且在申请单职位工作地点所在的国家
     *
     * @param appFileId 申请单ID
     * @return 过滤条件
     */
    public static List<QFilter> getSocAreaFilter(Long appFileId) {
        List<QFilter> filters = Lists.newArrayList(getEnableFilter());
        DynamicObject position = getAppFilePosition(appFileId);
        if (position != null) {
            Set<Long> countryIds = position.getDynamicObjectCollection("workaddr").stream()
                    .map(row -> row.getDynamicObject("fbasedataid"))
                    .filter(Objects::nonNull)
                    .map(workAddr -> workAddr.getDynamicObject("country"))
                    .filter(Objects::nonNull)
                    .map(country -> country.getLong("id"))
                    .collect(Collectors.toSet());
            if (!countryIds.isEmpty()) {
                filters.add(new QFilter("country", "in", countryIds));
            }
        }
        return filters;
    }

    /**
     * 职位体系方案：已启用，申请单职位指定了职位体系方案时只能选该方案
     *
     * @param appFileId 申请单ID
     * @return 过滤条件
     */
    public static List<QFilter> getJobScmFilter(Long appFileId) {
        List<QFilter> filters = Lists.newArrayList(getEnableFilter());
        DynamicObject position = getAppFilePosition(appFileId);
        DynamicObject jobScm = position == null ? null : position.getDynamicObject("jobscm");
        if (jobScm != null) {
            filters.add(new QFilter("id", "=", jobScm.getLong("id")));
        }
        return filters;
    }

    /**
     * 职级：职位的最低职级到最高职级
     *
     * @param job 职位
     * @return 过滤条件
     */
    public static List<QFilter> getLevelFilter(DynamicObject job) {
        return getJobRangeFilter(job, "lowjoblevel", "highjoblevel", HbssJobAdapter::getJobLevelRangeByLevelId);
    }

    /**
     * 职等：职位的最低职等到最高职等
     *
     * @param job 职位
     * @return 过滤条件
     */
    public static List<QFilter> getGradeFilter(DynamicObject job) {
        return getJobRangeFilter(job, "lowjobgrade", "highjobgrade", HbssJobAdapter::getJobGradeRangeByGradeId);
    }

    /**
     * 人员类别：已启用
     *
     * @return 过滤条件
     */
    public static List<QFilter> getPosttypeFilter() {
        return Lists.newArrayList(getEnableFilter());
    }

    /**
     * 行政组织：当前用户有查看权限的行政组织，有全部权限时不限制
     *
     * @param appId        应用
     * @param entityNumber 实体标识
     * @param fieldKey     组织字段
     * @return 过滤条件
     */
    public static List<QFilter> getJobRankAdminOrgFilter(String appId, String entityNumber, String fieldKey) {
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgsF7(RequestContext.get().getCurrUserId(),
                appId, entityNumber, PERM_ITEM_VIEW, fieldKey, null);
        if (authorizedOrgResult.isHasAllOrgPerm()) {
            return Collections.emptyList();
        }
        return Lists.newArrayList(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
    }

    private static QFilter getEnableFilter() {
        return new QFilter("enable", "=", "1");
    }

    /**
     * 职位的最低到最高（职级或职等）范围，职位未设置范围时不限制
     *
     * @param rangeIds 按最低、最高ID取范围内的ID
     */
    private static List<QFilter> getJobRangeFilter(DynamicObject job, String lowField, String highField,
            BiFunction<Long, Long, List<Long>> rangeIds) {
        DynamicObject jobDym = HbssJobAdapter.queryJobDymById(job.getLong("id"));
        if (jobDym == null || jobDym.getLong(lowField) == 0L || jobDym.getLong(highField) == 0L) {
            return Collections.emptyList();
        }
        return Lists.newArrayList(new QFilter("id", "in", rangeIds.apply(jobDym.getLong(lowField), jobDym.getLong(highField))));
    }

    private static DynamicObject getAppFilePosition(Long appFileId) {
        DynamicObject appFile = appFileId == null ? null : AppFileHelper.queryOne(appFileId, "position");
        return appFile == null ? null : appFile.getDynamicObject("position");
    }
}
