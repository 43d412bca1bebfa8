/* Stand-in for kd.bos.list.ListColumn of Kingdee Cosmic platform: a column of a list grid; keeps its field, caption, order and visibility. */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class ListColumn extends Control implements IListColumn {

    private String listFieldKey;
    private String fieldName;
    private LocaleString caption;
    private int seq;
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

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }
}
