/* Stand-in for kd.bos.list.ListColumn of Kingdee Cosmic platform: a column of a list grid; keeps its list field key and visibility. */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class ListColumn extends Control implements IListColumn {

    private String listFieldKey;
    private int visible;

    public ListColumn() {
        super(null);
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    /** Nothing to show without a client. */
    public void setFieldName(String fieldName) {
    }

    public void setCaption(LocaleString caption) {
    }

    public void setSeq(int seq) {
    }

    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }
}
