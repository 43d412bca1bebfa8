/* Stand-in for kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants of tsrbd: form ids of the message template pages. */
package kd.tsc.tsrbd.common.constants;

public class CfgMsgTemplateConstants {

    /** The message template form embedded in the sending pages (its page id is cached as "cfgmsgintegrate_pageid"). */
    public static final String MSG_TEMPLATE_INTEGRATE = "tsrbd_cfgmsgintegrate";

    private CfgMsgTemplateConstants() {
    }
}
