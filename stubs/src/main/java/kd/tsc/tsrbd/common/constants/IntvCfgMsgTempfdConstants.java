/*
 * Stand-in for kd.tsc.tsrbd.common.constants.IntvCfgMsgTempfdConstants of tsrbd: ids of the preset interview
 * message templates (tsrbd_cfgmsgtemplate rows), used when no template is set up for a scene and receiver.
 */
package kd.tsc.tsrbd.common.constants;

public class IntvCfgMsgTempfdConstants {

    public static final Long ARRANGEMENT_TEMPLETE_ID = 1010L;

    public static final Long CANCEL_APPFILE_ID = 1020L;

    public static final Long CANCEL_INTERVIEWER_ID = 1030L;

    public static final Long CANCEL_RECEPTION_ID = 1040L;

    private IntvCfgMsgTempfdConstants() {
    }
}
