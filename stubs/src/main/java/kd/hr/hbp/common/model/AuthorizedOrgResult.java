/*
 * Stand-in for kd.hr.hbp.common.model.AuthorizedOrgResult of Kingdee HR platform: the organisations a
 * user may see: all of them, or the listed ones.
 */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResult {

    private boolean hasAllOrgPerm;
    private List<Long> hasPermOrgs = new ArrayList<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    public void setHasPermOrgs(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }
}
