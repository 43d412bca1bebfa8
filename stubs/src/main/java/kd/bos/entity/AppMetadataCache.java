/*
 * Stand-in for kd.bos.entity.AppMetadataCache of Kingdee Cosmic platform: application metadata. No app
 * metadata is deployed here: an application's number serves as its id.
 */
package kd.bos.entity;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
