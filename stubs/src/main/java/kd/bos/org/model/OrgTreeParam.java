/*
 * Stand-in for kd.bos.org.model.OrgTreeParam of Kingdee Cosmic platform: which org tree (view) is asked
 * for. The store keeps one org tree for every view, so the view set is not kept.
 */
package kd.bos.org.model;

public class OrgTreeParam {

    public void setOrgViewNumber(String orgViewNumber) {
    }
}
