/*
 * Reads the recruitment advert settings kept under the tsrbd_adconfig config page and turns them
 * into audit decisions and quota limits, plus one workflow lookup. The audit setting drives most
 * methods. Blank or "1" means every channel is audited, "2" means only the channels listed under
 * recruchnlnm are audited, and "3" means nothing is audited. Any other value falls back to full
 * audit. needAuditByChannel and isAllAudit read the setting through auditConfOrigin, while
 * getAuditConf reads it directly and feeds getConfByChannel and isAuditChannelChange. The four
 * quota getters read the whole page map and treat a missing limit flag as limited.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.util.CommonUtils;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;
import kd.tsc.tsrbs.common.utils.ObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Description: 招聘广告发布配置帮助类
 *
 */
public final class AdvertConfigHelper {

    private static final String MODULE = AdvertConfigHelper.class.getName();

    private static final String CONF_PAGE_ID = "tsrbd_adconfig";

    private static final String CONF_AUDIT = "audit";

    /**
     * Key of the channel list that mode "2" audits; it is read back as an Object[] of channel ids.
     */
    private static final String CONF_CHANNEL = "recruchnlnm";

    /**
     * One config reader is shared by every method, and no method keeps what it returns between
     * calls.
     */
    private static final BizConfigParamHelper BIZ_CONFIG = new BizConfigParamHelper();

    private AdvertConfigHelper() {
    }

    /**
     * 需要审核才生效发布
     * @return true 审核 false 不做处理
     */
    public static Boolean needAuditByChannel(Long channelId) {
        String data = auditConfOrigin();
        // 没有配置 返回全部
        if (HRStringUtils.isBlank(data)) {
            return true;
        }
        // 默认全部审核
        Boolean isNeedAudit = Boolean.TRUE;
        if (HRStringUtils.equals(data, "3")) {
            isNeedAudit = Boolean.FALSE;
        } else if (HRStringUtils.equals(data, "2")) {
            // In mode "2" the channel must appear in the configured list, matched by equals. A
            // null list matches nothing, so the advert is not audited. Example: configured {5, 7}
            // with channelId 7 gives true; with channelId 9 it gives false.
            Object[] channels = (Object[]) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_CHANNEL);
            if (!ArrayUtils.contains(channels, channelId)) {
                isNeedAudit = Boolean.FALSE;
            }
        }
        return isNeedAudit;
    }

    /**
     * 审核配置数据来源，未配置时返回空串
     */
    private static String auditConfOrigin() {
        // A null setting becomes "", so callers can compare strings without a null check.
        String data = (String) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_AUDIT);
        if (HRStringUtils.isEmpty(data)) {
            return "";
        }
        return data;
    }

    /**
     * 是否全量审核
     */
    public static boolean isAllAudit() {
        String data = auditConfOrigin();
        // Through isBlank, a whitespace-only value also counts as full audit, the same as in
        // needAuditByChannel.
        return HRStringUtils.equals(data, "1") || HRStringUtils.isBlank(data);
    }

    /**
     * 根据广告渠道判断是否需要审核
     * @return true 审核 false 不做处理
     */
    public static Boolean needAuditByChannel(DynamicObject advert) {
        DynamicObject channel = advert.getDynamicObject("channel");
        // An advert with no channel is checked as channel 0. In mode "2" it is audited only if 0
        // is listed; the other modes ignore the id.
        long channelId = 0L;
        if (!HRObjectUtils.isEmpty(channel)) {
            channelId = channel.getLong("id");
        }
        return needAuditByChannel(channelId);
    }

    /**
     * 获取审核配置
     * @return left: 是否需要审核; right: 审核渠道集合，为空为全部
     */
    public static Pair<Boolean, List<Long>> getAuditConf() {
        // 没有配置 返回全部
        String data = (String) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_AUDIT);
        if (HRStringUtils.isEmpty(data)) {
            // With the setting unset, everything is audited, and this is signalled by an empty
            // channel list rather than null.
            return Pair.of(true, Lists.newArrayList());
        }
        // 默认全部审核
        Boolean isNeedAudit = Boolean.TRUE;

        Object[] channelArr = null;
        // The list stays null in modes other than "2", and also in mode "2" when the configured
        // list is empty. Callers therefore read both null and empty as "all channels" when the
        // left side is true.
        List<Long> channels = null;
        if (HRStringUtils.equals(data, "3")) {
            isNeedAudit = Boolean.FALSE;
        } else if (HRStringUtils.equals(data, "2")) {
            channelArr = (Object[]) BIZ_CONFIG.get(CONF_PAGE_ID, CONF_CHANNEL);
            if (ArrayUtils.isNotEmpty(channelArr)) {
                channels = Lists.newArrayListWithExpectedSize(channelArr.length);
                for (Object obj : channelArr) {
                    // The cast expects the stored ids to be Long values.
                    channels.add((Long) obj);
                }
            }
        }
        return Pair.of(isNeedAudit, channels);
    }

    /**
     * 根据渠道
     * @param channelIds 广告关联渠道
     * @return left 是否存在审核
     */
    public static Pair<Boolean, List<Long>> getConfByChannel(List<Long> channelIds) {
        Pair<Boolean, List<Long>> auditConf = getAuditConf();
        if (auditConf.getLeft()) {
            List<Long> confAuditChannels = auditConf.getRight();
            // retainAll narrows the configured list in place to this advert's channels. Example:
            // configured {1, 2} and channelIds {2, 3} give (true, {2}). Without a configured list,
            // every channel of the advert is returned. When audit is off, the right side is null.
            if (CollectionUtils.isNotEmpty(confAuditChannels)) {
                confAuditChannels.retainAll(channelIds);
                return Pair.of(true, confAuditChannels);
            } else {
                return Pair.of(true, channelIds);
            }
        }
        return Pair.of(false, null);
    }
    /**
     * 广告流程可用
     * @return 是否存在启用的广告流程
     */
    public static Boolean isHasAdvertWorkFlow() {
        String sql = "SELECT COUNT(1) AS HASFLOW FROM T_WF_PROCDEF WHERE FENTRABILL = ? and fenable='enable'";
        // The query runs on the workflow database route and counts enabled process definitions for
        // the tsirm_advertbill entity. A count of 1 or more means true, and an empty result falls
        // back to false.
        return HRDBUtil.query(new DBRoute("wfs"), sql, new Object[]{"tsirm_advertbill"}, resultSet -> {
            boolean next = resultSet.next();
            if (next) {
                return resultSet.getInt("HASFLOW") >= 1;
            } else {
                return Boolean.FALSE;
            }
        });
    }

    /**
     * 渠道发布是否改变
     * @param channelIds 渠道id
     * @param notAuditChannelIds 未审核渠道id
     * @return <是否存在变化，最新未审核渠道>
     */
    public static Pair<Boolean, List<Long>> isAuditChannelChange(List<Long> channelIds, List<Long> notAuditChannelIds) {
        // The audit branch works on copies of the lists.
        List<Long> newNotChannelIds = CommonUtils.copyList(notAuditChannelIds);
        Pair<Boolean, List<Long>> auditConf = getAuditConf();
        //需要审核
        if (auditConf.getLeft()) {
            List<Long> right = auditConf.getRight();
            // Every channel is audited here, so any previously unaudited channel is a change, and
            // the new unaudited list is empty.
            if (CollectionUtils.isEmpty(right)) {
                //无配置默认全审
                if (CollectionUtils.isEmpty(notAuditChannelIds)) {
                    return Pair.of(Boolean.FALSE, notAuditChannelIds);
                }
                return Pair.of(Boolean.TRUE, Lists.newArrayList());
            }
            List<Long> copyNeedChannelIds = CommonUtils.copyList(channelIds);
            List<Long> copyNotChannelIds = CommonUtils.copyList(notAuditChannelIds);
            //不在审核配置中的渠道，以及未审核但已配置审核的渠道
            copyNeedChannelIds.removeAll(right);
            copyNotChannelIds.retainAll(right);
            // 两个都为空代表没有变化
            if (CollectionUtils.isEmpty(copyNeedChannelIds) && CollectionUtils.isEmpty(copyNotChannelIds)) {
                return Pair.of(Boolean.FALSE, notAuditChannelIds);
            }
            // The new unaudited list is the old one, plus channels that are no longer configured,
            // minus channels that are now configured.
            newNotChannelIds.addAll(copyNeedChannelIds);
            newNotChannelIds.removeAll(copyNotChannelIds);
            return Pair.of(Boolean.TRUE, newNotChannelIds);
        } else {
            //全部不审核，没有渠道代表没有变化
            if (CollectionUtils.isEmpty(channelIds)) {
                return Pair.of(Boolean.FALSE, notAuditChannelIds);
            }
            // Every channel is appended to the passed list itself, and that same list object is
            // returned.
            notAuditChannelIds.addAll(channelIds);
            return Pair.of(Boolean.TRUE, notAuditChannelIds);
        }
    }

    /**
     * 获取置顶名额限制数配置
     * @return left:是否限制，right:置顶名额数量
     */
    public static Tuple<Boolean, Integer> getAdTopNumConf() {
        Map<String, Object> configDataMap = BIZ_CONFIG.get("tsrbd_adconfig");

        Object islimittop = configDataMap.get("islimittop");
        // A missing islimittop flag means the limit applies; topnum is converted by the shared
        // ObjectUtils helper.
        return Tuple.create(islimittop == null ? Boolean.TRUE : ObjectUtils.getBooleanValOfObject(islimittop), ObjectUtils.getIntValOfObject(configDataMap.get("topnum")));
    }

    /**
     * 获取加急名额限制数配置
     * @return left:是否限制，right:加急名额数量
     */
    public static Tuple<Boolean, Integer> getAdUrgentNumConf() {
        Map<String, Object> configDataMap = BIZ_CONFIG.get("tsrbd_adconfig");

        Object islimiturgent = configDataMap.get("islimiturgent");
        // This follows the same rule as the top quota: a missing islimiturgent flag means limited.
        return Tuple.create(islimiturgent == null ? Boolean.TRUE : ObjectUtils.getBooleanValOfObject(islimiturgent), ObjectUtils.getIntValOfObject(configDataMap.get("urgentnum")));
    }

    /**
     * 获取置顶时长限制数配置
     * @return left:是否限制，right:置顶时长数量
     */
    public static Tuple<Boolean, Integer> getAdTopDateNumConf() {
        Map<String, Object> configDataMap = BIZ_CONFIG.get("tsrbd_adconfig");

        Object isLimitTopDate = configDataMap.get("islimittopdate");
        // A missing islimittopdate flag means the top duration limit applies.
        return Tuple.create(isLimitTopDate == null ? Boolean.TRUE : ObjectUtils.getBooleanValOfObject(isLimitTopDate), ObjectUtils.getIntValOfObject(configDataMap.get("topdatenum")));
    }

    /**
     * 获取加急时长限制数配置
     * @return left:是否限制，right:加急时长数量
     */
    public static Tuple<Boolean, Integer> getAdUrgentDateNumConf() {
        Map<String, Object> configDataMap = BIZ_CONFIG.get("tsrbd_adconfig");

        Object isLimitUrgentDate = configDataMap.get("islimiturgentdate");
        // A missing islimiturgentdate flag means the urgent duration limit applies.
        return Tuple.create(isLimitUrgentDate == null ? Boolean.TRUE : ObjectUtils.getBooleanValOfObject(isLimitUrgentDate), ObjectUtils.getIntValOfObject(configDataMap.get("urgentdatenum")));
    }
}
