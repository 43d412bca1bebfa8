/*
 * Stand-in for kd.bos.org.model.OrgTreeParam of Kingdee Cosmic platform: which org tree (view) is asked
 * for. The store keeps one org tree for every view.
 */
package kd.bos.org.model;

public class OrgTreeParam {

    private String orgViewNumber;

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }
}
