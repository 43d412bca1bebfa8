/*
 * Checks standard resumes before detail, recycle-bin and similar-resume pages open, and before
 * similar pairs are cancelled or merged, returning a localized error text or null when a check
 * passes. Most checks load the resume through StdRsmServiceHelper, read its "datastatus" and
 * compare it with ResumeHisDataStatusEnum values, then ask CheckPermissionHelper, AppUtils or
 * TalentPoolMgtPermHelper for rights. cancelSusValidate and mergeSusValidate chain the smaller
 * validators, running each step only while no message exists yet, so the first failure wins.
 * Several methods also act on the view by notifying, closing or refreshing it.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * hr-tsirm-business
 * 标准简历校验类
 */

public class ResumeValidateHelper {
    /**
     * Keyed by the status the page still believes the resume has, and read by
     * validateResumeDetailStatus when the stored status differs: an expected EFFECTING maps to the
     * "already blacklisted" text, an expected BLACK_LIST to "no longer blacklisted", and DELETED
     * to the deleted text.
     */
    private static final Map<String, String> DATA_STATUS_MAP = Maps.newHashMapWithExpectedSize(2);

    static {
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.EFFECTING.getStatus(), ResManager.loadKDString("您无法操作，人员已在黑名单。",
                "StdRsmBusiAppHelper_1", "tsc-tsirm-business", new Object[0]));
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), ResManager.loadKDString("您无法操作，人员已不在黑名单。",
                "StdRsmBusiAppHelper_2", "tsc-tsirm-business", new Object[0]));
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.DELETED.getStatus(),
                ResManager.loadKDString("您无法操作,标准简历已删除。", "ResumeValidateHelper_06", "tsc-tsirm-business",
                        new Object[0]));
    }

    /**
     * 设置当前版本，并返回错误信息
     *
     * @param view
     * @param stdRsmId
     * @param vid
     * @return 返回为空是，表示无错误信息。
     */
    public static String setShowVersion(IFormView view, Long stdRsmId, Long vid) {
        // 校验数据状态
        String message = stdRsmDeleteStateValidate(stdRsmId);
        // On a deleted resume the error goes to the main view, sendFormAction pushes that view's
        // pending actions, and only then does this view close; the caller still gets the message.
        if (HRStringUtils.isNotEmpty(message)) {
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            view.close();
            return message;
        }

        // 如果是当前版本，则提示toast
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // The stored sourcevid is compared with vid by unboxing vid, so a null vid throws
        // NullPointerException.
        long sourceId = stdRsmDy.getLong("sourcevid");
        // When the chosen version is already the source version, the "latest version" text is
        // shown and returned, so callers also get a non-null result in this case.
        if (sourceId == vid) {
            message = ResManager
                    .loadKDString("此版本为最新版本", "ResumeValidateHelper_01", "tsc-tsirm-business", new Object[0]);
            view.showErrorNotification(message);
        }
        return message;
    }

    /**
     * 数据状态校验，不能为已删除
     *
     * @param view
     * @param stdRsmId
     * @return 错误信息
     */
    public static String stdRsmDeleteDataStatusValidate(IFormView view, long stdRsmId) {
        String message = null;
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // Same close-on-deleted pattern as setShowVersion, but the status is read from getStdRsmDy
        // and the shorter "deleted" text is used.
        String dataStatus = rsmDy.getString("datastatus");
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            message = ResManager.loadKDString("标准简历已删除。", "ResumeValidateHelper_06", "tsc-tsirm-business",
                    new Object[0]);
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            view.close();
        }
        return message;
    }

    /**
     * Runs three checks in order and returns at the first failure: the page's status differs from
     * the stored one, the resume is deleted, or the resume no longer has any similar records.
     */
    public static String suspectedResumeOpenValidate(FormShowParameter parameter) {
        // 1. 检查传参的状态
        // 2.检测查看权限
        Object obj = parameter.getCustomParam("id");
        // The id parameter is read through toString, so both numeric and string ids parse; a
        // missing id throws NullPointerException.
        long stdRsmId = Long.parseLong(obj.toString());
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmByMid(parameter.getFormId(), stdRsmId);
        String pageDataStatus = (String) parameter.getCustomParam("datastatus");
        String dataStatus = rsmDy.getString("datastatus");

        // 数据状态发生变化，提示
        if (Objects.nonNull(pageDataStatus) && !pageDataStatus.equals(dataStatus)) {
            return ResManager
                    .loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tsirm-business",
                            new Object[0]);
        }

        // 标准简历已删除时提示
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            return ResManager.loadKDString("标准简历已删除。", "ResumeValidateHelper_06", "tsc-tsirm-business",
                    new Object[0]);
        }

        // 无相似时提示
        List<Long> susIds = SimilarServiceHelper.querySimilarList(stdRsmId);
        // An empty similar list means the pair shown on the page is gone, so the page is treated
        // as stale.
        if (susIds.isEmpty()) {
            return ResManager
                    .loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tsirm-business",
                            new Object[0]);
        }

        return null;
    }

    /**
     * 标准简历详情页面打开校验
     *
     * @param parameter
     * @return 错误消息
     */
    public static String stdRsmDetailOpenValidate(FormShowParameter parameter) {
        String isSimpleStdRsm = (String) parameter.getCustomParam("isSimpleStdRsm");
        // Any non-empty isSimpleStdRsm value skips every check, including permissions.
        if (HRStringUtils.isNotEmpty(isSimpleStdRsm)) {// 传入isSimpleStdRsm参数时，不做校验
            return null;
        }

        // 查询标准简历状态
        Object obj = parameter.getCustomParam("id");
        long stdRsmId = Long.parseLong(obj.toString());
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmByMid(parameter.getFormId(), stdRsmId);
        String dataStatus = rsmDy.getString("datastatus");

        // 标准简历已删除时提示
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            return ResManager.loadKDString("标准简历已删除。", "ResumeValidateHelper_06", "tsc-tsirm-business",
                    new Object[0]);
        }

        // 检测标准简历查询权限
        boolean hasStdRsmQueryPermission = CheckPermissionHelper.getInstance().isCurTalentAuth(stdRsmId);
        // Missing resume query rights only block EFFECTING resumes here; blacklisted ones are
        // handled below, and any other status passes without a permission check.
        if (!hasStdRsmQueryPermission && ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
            return ResManager.loadKDString("您没有标准简历的“查询”权限。", "ResumeValidateHelper_02", "tsc-tsirm-business",
                    new Object[0]);
        }

        // 检测黑名单的查询权限
        // 校验操作者是否有“黑名单”页面的权限
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
            // 检测是否有黑名单的查询权限
            boolean hasPermission = CheckPermissionHelper.getInstance()
                    .checkBlackListPermission("47150e89000000ac");
            // For blacklisted resumes: both rights missing gives message 09, only resume rights
            // missing gives 02, only blacklist rights missing gives 03, and having both falls
            // through to null.
            if (!hasStdRsmQueryPermission && !hasPermission) {
                return ResManager.loadKDString("您没有标准简历及黑名单的“查询”权限。", "ResumeValidateHelper_09",
                        "tsc-tsirm-business", new Object[0]);
            } else if (!hasStdRsmQueryPermission) {
                return ResManager.loadKDString("您没有标准简历的“查询”权限。", "ResumeValidateHelper_02", "tsc-tsirm-business",
                        new Object[0]);
            } else if (!hasPermission) {
                return ResManager.loadKDString("您没有黑名单的“查询”权限。", "ResumeValidateHelper_03",
                        "tsc-tsirm-business", new Object[0]);
            }
        }

        return null;
    }

    /**
     * 回收站简历查看校验
     *
     * @param view
     * @param stdRsmId
     * @return
     */
    public static String recycleResumeValidate(IFormView view, long stdRsmId) {
        String message = null;

        // 检查初始已删除的数据状态是否已发生变化
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        // The recycle bin expects the resume to still be deleted; any other status means it was
        // restored or changed, so the view is notified and refreshed.
        if (!ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            // 提示数据已发生变化，请刷新页面
            message = ResManager
                    .loadKDString("数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tsirm-business",
                            new Object[0]);
            view.showErrorNotification(message);
            view.invokeOperation("refresh");
        }
        // 无权限校验
        // 提交页面本身权限
        if (HRStringUtils.isEmpty(message)) {
            boolean isHasPerm = AppUtils.checkPagePermission("tsirm_recycle", "47150e89000000ac");
            if (!isHasPerm) {
                message = ResManager.loadKDString("无\"简历回收站\"的查询权限，请联系管理员。", "ResumeValidateHelper_10",
                        "tsc-tsirm-business", new Object[0]);
                view.showErrorNotification(message);
                view.invokeOperation("refresh");
            }
        }
        return message;
    }

    /**
     * 取消相似校验 校验规则： 1.发起方和相似方的数据状态是否为已作废 2.发起方和相似方是否有关系 3.黑状态是否发生变化 4.当前用户是否有查询权限 若校验不通过，通过message返回错误信息。
     *
     * @param stdRsmId
     * @param similarId
     * @return
     */

    public static String cancelSusValidate(Object stdRsmId, Object similarId, IFormView view) {

        String message = null;

        // An empty id on either side yields the stale-data text, and every later step is skipped,
        // which keeps Long.parseLong from running on empty values.
        if (HRObjectUtils.isEmpty(stdRsmId) || HRObjectUtils.isEmpty(similarId)) {
            // 提示页数据已发生变化，请刷新页面
            message = ResManager
                    .loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tsirm-business",
                            new Object[0]);
        }

        // 校验状态
        if (HRStringUtils.isEmpty(message)) {
            // Deletion is checked for the initiating resume first and then for the similar one;
            // both read from the tsirm_stdrsm entity.
            message = stdRsmDeleteStateValidate(Long.parseLong(stdRsmId.toString()));
        }
        if (HRStringUtils.isEmpty(message)) {
            message = stdRsmDeleteStateValidate(Long.parseLong(similarId.toString()));
        }
        // 是否有相似关系
        if (HRStringUtils.isEmpty(message)) {
            message = validateSusRelate(Long.parseLong(stdRsmId.toString()), Long.parseLong(similarId.toString()));
        }

        // 黑状态是否发生变化
        if (HRStringUtils.isEmpty(message)) {
            message = blacklistStatusChangeValidate(Long.parseLong(stdRsmId.toString()),
                    Long.parseLong(similarId.toString()), view);
        }

        // 校验查看权限
        if (HRStringUtils.isEmpty(message) && !TalentPoolMgtPermHelper.isSuperUser()) {
            message = viewStdRsmPermission(Long.parseLong(stdRsmId.toString()));
            if (HRStringUtils.isEmpty(message)) {
                message = viewStdRsmPermission(Long.parseLong(similarId.toString()));
            }
        }

        return message;
    }

    /**
     * Follows the same state, relation and blacklist steps as cancelSusValidate, but ends with a
     * single special permission check over both ids instead of separate view checks.
     */
    public static String mergeSusValidate(Object stdRsmId, Object similarId, IFormView view) {
        String message = null;

        if (HRObjectUtils.isEmpty(stdRsmId) || HRObjectUtils.isEmpty(similarId)) {
            // 提示页数据已发生变化，请刷新页面
            message = ResManager
                    .loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tsirm-business",
                            new Object[0]);
        }

        // 校验状态
        if (HRStringUtils.isEmpty(message)) {
            message = stdRsmDeleteStateValidate(Long.parseLong(stdRsmId.toString()));
        }
        if (HRStringUtils.isEmpty(message)) {
            message = stdRsmDeleteStateValidate(Long.parseLong(similarId.toString()));
        }
        // 是否有相似关系
        if (HRStringUtils.isEmpty(message)) {
            message = validateSusRelate(Long.parseLong(stdRsmId.toString()), Long.parseLong(similarId.toString()));
        }

        // 黑状态是否发生变化
        if (HRStringUtils.isEmpty(message)) {
            message = blacklistStatusChangeValidate(Long.parseLong(stdRsmId.toString()),
                    Long.parseLong(similarId.toString()), view);
        }

        // 校验权限
        // 不为超管，且不同时拥有权限
        if (HRStringUtils.isEmpty(message)) {
            List<Long> ids = new ArrayList<>();
            ids.add(Long.parseLong(stdRsmId.toString()));
            ids.add(Long.parseLong(similarId.toString()));
            // Super users short-circuit the special permission call; otherwise both ids are
            // checked together in one call.
            boolean hasPermission = TalentPoolMgtPermHelper.isSuperUser() || CheckPermissionHelper.getInstance()
                    .checkSpecialPermission(ids, "1LUUIJBY4C=R");
            if (!hasPermission) {
                message = ResManager
                        .loadKDString("您暂无 合并候选人 的权限", "SuspectedResumePlugin_8", "tsc-tsirm-formplugin",
                                new Object[0]);
            }
        }

        return message;

    }

    /**
     * 取消相似校验：是否有发生黑状态变化
     *
     * @param stdRsmId
     * @param similarId
     * @return
     */
    public static String blacklistStatusChangeValidate(long stdRsmId, long similarId, IFormView view) {
        // Starts from the stale-data text and clears it only when both blacklist states match the
        // ones cached on the page.
        String message = ResManager
                .loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tsirm-business",
                        new Object[0]);

        // Boolean.parseBoolean gives false for a missing cache entry or any text other than "true"
        // ignoring case, so an uncached state counts as not blacklisted; e.g. cached "true" but
        // now not blacklisted makes the equals test false and the message stays.
        Boolean originalStdRsmIsBlack = Boolean.parseBoolean(view.getPageCache().get("blackState"));
        Boolean originalSimilarIsBlack = Boolean.parseBoolean(view.getPageCache().get("sus_blackState"));

        Boolean stdRsmIsBlack = TalentListFunService.isStdRsmBlackList(stdRsmId);
        Boolean similarIsBlack = TalentListFunService.isStdRsmBlackList(similarId);

        // A null result from isStdRsmBlackList never equals a parsed Boolean, so it also keeps the
        // stale message.
        if (originalStdRsmIsBlack.equals(stdRsmIsBlack) && originalSimilarIsBlack.equals(similarIsBlack)) {
            message = null;
        }

        return message;
    }

    /**
     * 校验标准简历 --非已删除状态
     *
     * @param stdRsmId
     * @return
     */
    public static String stdRsmDeleteStateValidate(long stdRsmId) {
        // Always loads through the tsirm_stdrsm entity, whatever page calls it; only the DELETED
        // status produces a message.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            message = ResManager.loadKDString(" 数据已发生变化，请刷新/关闭页面。", "ResumeValidateHelper_07",
                    "tsc-tsirm-business", new Object[0]);
        }
        return message;
    }

    /**
     * 查看权限校验
     *
     * @param stdRsmId
     * @return
     */
    public static String viewStdRsmPermission(Long stdRsmId) {

        // 标准简历状态校验
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        // Only EFFECTING and BLACK_LIST resumes are checked; a resume in any other status returns
        // null with no permission check.
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        // 标准简历的查看权限
        if (ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
            // 有数据权限才可查看
            boolean hasPermission = CheckPermissionHelper.getInstance().isCurTalentAuth(stdRsmId);
            if (!hasPermission) {
                message = ResManager.loadKDString("无\"标准简历\"的查看权限，请联系管理员。", "ResumeValidateHelper_02",
                        "tsc-tsirm-business", new Object[0]);
            }
        }

        // 黑名单权限
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
            // 有数据权限且有页面权限才可查看
            boolean hasPermission = AppUtils
                    .checkPagePermission("tsirm_blacklist", "47150e89000000ac");
            // Blacklisted resumes need both the blacklist page permission and
            // checkTstpmPermission; the latter is evaluated first and is called even when the page
            // permission already failed.
            hasPermission = CheckPermissionHelper.getInstance().checkTstpmPermission() && hasPermission;
            if (!hasPermission) {
                message = ResManager.loadKDString("无\"黑名单\"的查看权限，请联系管理员。", "ResumeValidateHelper_03",
                        "tsc-tsirm-business", new Object[0]);
            }
        }

        return message;
    }

    public static String validateSusRelate(Long stdRsmId, Long similarId) {
        // Starts from the stale text and clears it only if similarId appears in the initiator's
        // similar list, so an empty list always fails.
        String message = ResManager
                .loadKDString(" 数据已发生变化，请刷新/关闭页面。", "ResumeValidateHelper_07", "tsc-tsirm-business",
                        new Object[0]);
        List<Long> susIds = SimilarServiceHelper.querySimilarList(stdRsmId);
        for (Long susId : susIds) {
            if (similarId.equals(susId)) {
                message = null;
            }
        }
        return message;
    }

    public static String validateResumeDetailStatus(Long stdRsmId, String dataStatus) {
        // A deleted resume returns the map's deleted text rather than the stale text from
        // stdRsmDeleteStateValidate.
        String validate = stdRsmDeleteStateValidate(stdRsmId);
        if (HRStringUtils.isNotEmpty(validate)) {
            return DATA_STATUS_MAP.get(ResumeHisDataStatusEnum.DELETED.getStatus());
        }

        // 校验标准简历本身状态
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String oraStatus = stdRsmDy.getString("datastatus");
        // When the stored status differs from the caller's, the caller's status picks the text;
        // e.g. the page passes the EFFECTING code while the record is now blacklisted, giving
        // "already blacklisted". A caller status missing from the map returns null, and a match
        // returns validate unchanged.
        if (!oraStatus.equals(dataStatus)) {
            validate = DATA_STATUS_MAP.get(dataStatus);
        }
        return validate;
    }
}
