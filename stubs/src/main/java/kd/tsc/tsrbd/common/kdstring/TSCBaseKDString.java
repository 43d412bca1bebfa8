/* Stand-in for kd.tsc.tsrbd.common.kdstring.TSCBaseKDString of tsrbd: texts shared by the recruitment apps. */
package kd.tsc.tsrbd.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class TSCBaseKDString {

    private TSCBaseKDString() {
    }

    public static String dataChangedTip() {
        return ResManager.loadKDString("数据已发生变化，请刷新后重试。", "TSCBaseKDString_0", "tsc-tsrbd-common");
    }
}
