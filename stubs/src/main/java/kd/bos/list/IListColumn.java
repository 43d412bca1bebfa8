/* Stand-in for kd.bos.list.IListColumn of Kingdee Cosmic platform: a column of a list grid (its field and visibility). */
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setVisible(int visible);
}
