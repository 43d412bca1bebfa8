/*
 * Stand-in for kd.tsc.tsrbd.common.enums.CfgMsgRecvType of tsrbd: the receiver types of the message
 * templates (base data ids, as strings; also the keys of the message maps handed to CfgMessageService).
 */
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {

    CANDIDATE("1010"),
    INTERVIEWER("1020"),
    RECEIVER("1030"),
    RECOMMEND_FILTER_PROCESSOR("1040"),
    TALENT_POOL_RECEIVER("1050");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
