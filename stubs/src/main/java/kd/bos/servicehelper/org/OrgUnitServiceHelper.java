/*
 * Stand-in for kd.bos.servicehelper.org.OrgUnitServiceHelper of Kingdee Cosmic platform: orgs are the
 * bos_org rows of the store, one tree (by "parent") serving every org view. Orgs carry no company flag
 * here: the root of an org's parent chain stands for its company.
 */
package kd.bos.servicehelper.org;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.stubs.store.DataStore;

public class OrgUnitServiceHelper {

    private static final String ORG = "bos_org";

    public static List<Long> getAllOrg(String orgViewType) {
        return DataStore.get().select(ORG).stream()
                .map(org -> DynamicObject.toLong(org.getPkValue())).collect(Collectors.toList());
    }

    /** The company (id, number, name) of an org; empty when there is no such org. */
    public static Map<String, Object> getCompanyfromOrg(long orgId) {
        Map<String, Object> company = new LinkedHashMap<>();
        DynamicObject org = orgId == 0L ? null : DataStore.get().selectByIds(ORG, java.util.Collections.singleton(orgId))
                .stream().findFirst().orElse(null);
        Set<Long> seen = new HashSet<>();
        while (org != null && seen.add(DynamicObject.toLong(org.getPkValue()))) {
            DynamicObject parent = org.getDynamicObject("parent");
            if (parent == null) {
                company.put("id", org.getPkValue());
                company.put("number", org.getString("number"));
                company.put("name", org.getString("name"));
                break;
            }
            org = parent;
        }
        return company;
    }

    /** The root node of the org tree: the first org without a parent; null when there is no org. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        for (DynamicObject org : DataStore.get().select(ORG)) {
            if (org.getDynamicObject("parent") == null) {
                return new TreeNode("", String.valueOf(org.getPkValue()), org.getString("name"));
            }
        }
        return null;
    }
}
