/*
 * Stand-in for kd.bos.servicehelper.license.LicenseServiceHelper of Kingdee Cosmic platform: the licence
 * server, which always refuses: no user is in a licence group.
 */
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;
import kd.stubs.host.Recorder;

public class LicenseServiceHelper {

    public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
        Recorder.record("licence", "action", "checkUserInGroup", "user", userId, "group", groupId,
                "answer", "not in the group");
        return new LicenseCheckResult(Boolean.FALSE, "not in the group");
    }
}
