package kd.tsc.tsirm.common.constants.talentpool;

import kd.bos.entity.tree.TreeNode;

/**
 * 人才库树的查询参数
 */
public class TPMTreeDto {

    /**
     * 是否按查看范围（HR组织结构）取组织
     */
    private Boolean lookUp;

    private String appId;

    private String pageNumber;

    private String permissionItem;

    /**
     * 选中的树节点，为空时取全部
     */
    private TreeNode treeNode;

    public Boolean getLookUp() {
        return lookUp;
    }

    public void setLookUp(Boolean lookUp) {
        this.lookUp = lookUp;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPermissionItem() {
        return permissionItem;
    }

    public void setPermissionItem(String permissionItem) {
        this.permissionItem = permissionItem;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }
}
