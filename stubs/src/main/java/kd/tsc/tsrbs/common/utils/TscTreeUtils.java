/*
 * Stand-in for kd.tsc.tsrbs.common.utils.TscTreeUtils of tsrbs: tree nodes of hierarchical base data
 * (talent pools): a hidden root with id "0" (the parent of the top rows), and a node per row, opened
 * while the row's level is below the levels to open.
 */
package kd.tsc.tsrbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;

public final class TscTreeUtils {

    private static final String ROOT_ID = "0";

    private TscTreeUtils() {
    }

    /** The root the top rows (parent 0) hang under; it is not shown itself. */
    public static TreeNode unRenderRoot() {
        TreeNode root = new TreeNode("", ROOT_ID, "");
        root.setIsOpened(true);
        return root;
    }

    /** The node of a row (id, name, longnumber) under {@code parentId}. */
    public static TreeNode getTreeNode(DynamicObject row, String parentId, int openLevels) {
        TreeNode node = new TreeNode(parentId, row.getString("id"), row.getString("name"));
        String longNumber = row.getString("longnumber");
        node.setLongNumber(longNumber);
        int level = row.getInt("level");
        if (level <= 0) {
            level = longNumber == null ? 1 : longNumber.split("\\.").length;
        }
        node.setIsOpened(level < openLevels);
        return node;
    }
}
