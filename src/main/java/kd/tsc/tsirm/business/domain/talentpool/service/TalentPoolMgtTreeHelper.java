/*
 * Builds TreeNode objects for the talent-pool tree: a root with id 0, nodes mapped from pool
 * records, and two fixed nodes built from 0 with ids 1020 and 1030. The root and fixed nodes come
 * back opened. The plain record node is left closed, while the masking variant opens nodes at
 * level 2 or less.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;

public class TalentPoolMgtTreeHelper {

    public static TreeNode createRoot() {
        TreeNode root = new TreeNode();
        root.setText(TalentPoolMgtEnum.TPM_21.getValue());
        root.setId("0");
        root.setIsOpened(true);
        return root;
    }

    /**
     * Reads parent as a plain long value and copies longnumber, which the masking variant does not
     * set.
     */
    public static TreeNode getTreeNode(DynamicObject dyc) {
        TreeNode treeNode = new TreeNode();
        treeNode.setId(String.valueOf(dyc.getLong("id")));
        treeNode.setText(dyc.getString("name"));
        treeNode.setParentid(String.valueOf(dyc.getLong("parent")));
        treeNode.setLongNumber(dyc.getString("longnumber"));
        return treeNode;
    }

    /**
     * When encryption is true the name becomes asterisks but id and parent stay real, so the
     * tree's shape remains visible. Example: a level 2 node opens while level 3 stays closed.
     */
    public static TreeNode getTreeNode(DynamicObject dyc, boolean encryption) {
        TreeNode treeNode = new TreeNode();
        treeNode.setId(String.valueOf(dyc.getLong("id")));
        treeNode.setText(encryption ? "******" : dyc.getString("name"));
        treeNode.setParentid(String.valueOf(dyc.getLong("parent.id")));
        int level = dyc.getInt("level");
        if (level <= 2) {
            treeNode.setIsOpened(true);
        }
        return treeNode;
    }

    public static TreeNode getPublicTalentPoolTreeNode() {
        TreeNode treeNode = new TreeNode("0", "1020", TalentPoolMgtEnum.TPM_28.getValue());
        treeNode.setIsOpened(true);
        return treeNode;
    }

    public static TreeNode getPrivateTalentPoolTreeNode() {
        TreeNode treeNode = new TreeNode("0", "1030", TalentPoolMgtEnum.TPM_29.getValue());
        treeNode.setIsOpened(true);
        return treeNode;
    }
}
