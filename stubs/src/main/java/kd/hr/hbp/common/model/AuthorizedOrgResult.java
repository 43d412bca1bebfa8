/*
 * Stand-in for kd.hr.hbp.common.model.AuthorizedOrgResult of Kingdee HR platform: the organisations a
 * user may see: all of them, or the listed ones (none is listed here: the tsrbd stand-in grants all).
 */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResult {

    private boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgs = new ArrayList<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
