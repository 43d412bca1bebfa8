/*
 * Stand-in for kd.bos.entity.AppInfo of Kingdee Cosmic platform: an application's metadata (its id).
 */
package kd.bos.entity;

public class AppInfo {

    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
