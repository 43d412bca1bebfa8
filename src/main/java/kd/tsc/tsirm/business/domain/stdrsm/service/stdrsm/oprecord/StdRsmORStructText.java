/*
 * Builds the localized sentence of a standard-resume operation record from an operation definition
 * and its values. Callers reach the shared instance through getInstance. It picks a resource
 * template by the definition's code, loads it through ResManager under the tsc-tsirm-business
 * project, and fills the template's %s slots with the caller's values in order. The class holds no
 * state, so every caller shares the same instance.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class StdRsmORStructText {

    /**
     * Returns null for any code outside the sixteen listed cases.
     */
    public String getCommonORText(OpDefEnum opDefEnum, Object... variables) {
        String code = opDefEnum.getCode();
        String opText = null;
        // A null opDefEnum, or a null code, throws NullPointerException before any case is
        // reached.
        switch (code) {
            case "joinBlacklist":{
                // Two values, in order: the operator, then the candidate. For example, ("A", "B")
                // yields a sentence in which A adds candidate B to the blacklist.
                String ornStr = ResManager.loadKDString("%s将候选人%s加入黑名单。",
                        "StdRsmORStructText_01", "tsc-tsirm-business", new Object[0]);
                // Locale.ROOT keeps formatting independent of the default locale. Too few
                // variables for the template's %s slots throw MissingFormatArgumentException, and
                // extra ones are ignored.
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "removeBlacklist":{
                String ornStr = ResManager.loadKDString("%s将候选人%s移除黑名单。",
                        "StdRsmORStructText_02", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "deleteStdRsm":{
                String ornStr = ResManager.loadKDString("%s将候选人%s的标准简历删除。",
                        "StdRsmORStructText_03", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "recoveryStdRsm": {
                String ornStr = ResManager.loadKDString("%s将候选人%s从简历回收站恢复。",
                        "StdRsmORStructText_04", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "mergeCandidates": {
                // Three values: the operator, the candidate whose resume is merged, then the
                // candidate whose resume receives it.
                String ornStr = ResManager.loadKDString("%s将候选人%s标准简历合并到候选人%s标准简历。",
                        "StdRsmORStructText_05", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "cancelSuspected": {
                String ornStr = ResManager.loadKDString("%s将候选人%s和候选人%s取消疑似。",
                        "StdRsmORStructText_06", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "activeDeliver":{
                // There is no operator slot here: the candidate, then the channel, then what was
                // applied for.
                String ornStr = ResManager.loadKDString("候选人%s通过%s应聘%s，创建了标准简历。",
                        "StdRsmORStructText_07", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "recommend": {
                // Four values: activeDeliver's three, then the recommender.
                String ornStr = ResManager.loadKDString("候选人%s通过%s应聘%s，创建了标准简历，推荐人为%s。",
                        "StdRsmORStructText_08", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "handlerSave":{
                // The order differs from activeDeliver: the operator, the channel source, then the
                // candidate.
                String ornStr = ResManager.loadKDString("%s手动新增渠道来源为%s的候选人%s，创建了标准简历。",
                        "StdRsmORStructText_09", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "stdRsmUpdate":{
                String ornStr = ResManager.loadKDString("%s更新了候选人%s的标准简历",
                        "StdRsmORStructText_10", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "appFileUpdate":{
                // Three values: the operator, a qualifier placed before the candidate, then the
                // candidate.
                String ornStr = ResManager.loadKDString("%s更新了%s候选人%s的应聘信息，标准简历被更新",
                        "StdRsmORStructText_11", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "setDisplayVersion":{
                // Four values: the operator, the candidate, the version being made the display
                // version, then the version currently displayed.
                String ornStr = ResManager.loadKDString("%s将候选人%s的标准简历版本%s设为显示版本，当前显示版本为%s。",
                        "StdRsmORStructText_12", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "reserveToStdRsm":{
                String ornStr = ResManager.loadKDString("%s将候选人%s储备到%s。",
                        "StdRsmORStructText_13", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "removeTalentPool":{
                String ornStr = ResManager.loadKDString("%s将候选人%s移出%s。",
                        "StdRsmORStructText_14", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "transferPool":{
                // Four values: the operator, the candidate, the source, then the destination.
                String ornStr = ResManager.loadKDString("%s将候选人%s从%s转移到%s。",
                        "StdRsmORStructText_15", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            case "recommendToPosition":{
                String ornStr = ResManager.loadKDString("%s将候选人%s推荐到%s。",
                        "StdRsmORStructText_16", "tsc-tsirm-business", new Object[0]);
                opText = String.format(Locale.ROOT, ornStr, variables);
                break;
            }
            default:{
                break;
            }
        }
        return opText;
    }

    /**
     * The holder class is initialised only on first call, so the instance is created lazily and
     * exactly once, with thread safety from JVM class initialisation.
     */
    public static StdRsmORStructText getInstance() {
        return Instance.TEXT_INSTANCE;
    }

    private static class Instance {
        private static final StdRsmORStructText TEXT_INSTANCE = new StdRsmORStructText();
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private StdRsmORStructText() {
    }
}
