/*
 * Stand-in for kd.bos.license.api.LicenseCheckResult of Kingdee Cosmic platform: the licence server's
 * answer whether a user holds a licence.
 */
package kd.bos.license.api;

public class LicenseCheckResult {

    private final Boolean hasLicense;

    /** The message ({@code msg}) is not kept: nothing here reads it. */
    public LicenseCheckResult(Boolean hasLicense, String msg) {
        this.hasLicense = hasLicense;
    }

    public Boolean getHasLicense() {
        return hasLicense;
    }
}
