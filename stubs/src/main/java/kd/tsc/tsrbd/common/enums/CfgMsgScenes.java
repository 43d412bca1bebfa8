/*
 * Stand-in for kd.tsc.tsrbd.common.enums.CfgMsgScenes of tsrbd: the push scenes of the message templates
 * (base data ids of the scene, as strings; tsrbd_cfgmsgtemplate rows name their scene by this id).
 */
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgScenes {

    ARRANGE_INTERVIEW("1010"),
    UPDATE_INTERVIEW("1020"),
    CANCEL_INTERVIEW("1030"),
    RECOMMEND_FILTER("1040"),
    TALENT_DELIVER_RESUME("1050"),
    TALENT_UPDATE_RESUME("1060"),
    TALENT_SHARE_CANDIDATE("1070"),
    TALENT_NOTIFY("1080"),
    RSM_UPDATE_RESUME("1090");

    private final String baseDataId;

    CfgMsgScenes(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
