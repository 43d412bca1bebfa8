package kd.tsc.tsirm.common.enums.advert;

import org.apache.commons.lang3.ArrayUtils;

import kd.tsc.tsrbd.common.constants.ChannelConstants;

/**
 * 招聘渠道自有的广告字段。渠道页面上的这些字段按渠道显示，发布时从渠道页面复制到广告。
 */
public enum ChannelFieldEnum {

    /**
     * 内推渠道：自有的发布有效期（到期自动发布和关闭）、用人部门、置顶、紧急和悬赏
     */
    INTRECO(ChannelConstants.INTRECO_CHANNEL_ID, true, new String[]{"startdate", "enddate", "adminorgsdpt", "istop",
            "isurgent", "isreward", "reward", "rewardcurrency", "rewardrule", "rewardpoint"}),

    /**
     * 全部渠道自有字段，不属于以上渠道时整体隐藏
     */
    ALL(0L, false, INTRECO.fields);

    /**
     * 详情页公共显示的字段（所有渠道的广告都有）
     */
    private static final String[] PUBLIC_FOR_DETAIL = {"startdate", "enddate"};

    private final long channelId;

    private final boolean autoPubAndClose;

    private final String[] fields;

    ChannelFieldEnum(long channelId, boolean autoPubAndClose, String[] fields) {
        this.channelId = channelId;
        this.autoPubAndClose = autoPubAndClose;
        this.fields = fields;
    }

    public String[] getFields() {
        return fields.clone();
    }

    /**
     * 渠道自有的字段
     *
     * @param channelId 渠道id
     * @return 字段，渠道没有自有字段时为 null
     */
    public static String[] getFieldsByChannel(long channelId) {
        ChannelFieldEnum channelField = getByChannel(channelId);
        return channelField == null ? null : channelField.getFields();
    }

    /**
     * 字段是否在详情页公共显示
     *
     * @param field 字段
     * @return 是否公共字段
     */
    public static boolean isPublicForDetail(String field) {
        return ArrayUtils.contains(PUBLIC_FOR_DETAIL, field);
    }

    /**
     * 渠道是否按自有的有效期自动发布和关闭
     *
     * @param channelId 渠道id
     * @return 是否自动发布和关闭
     */
    public static boolean isAutoPubAndClose(long channelId) {
        ChannelFieldEnum channelField = getByChannel(channelId);
        return channelField != null && channelField.autoPubAndClose;
    }

    private static ChannelFieldEnum getByChannel(long channelId) {
        for (ChannelFieldEnum channelField : values()) {
            if (channelField != ALL && channelField.channelId == channelId) {
                return channelField;
            }
        }
        return null;
    }
}
