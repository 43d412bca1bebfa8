/* Stand-in for kd.bos.filter.FilterColumn of Kingdee Cosmic platform: a column of a list's filter bar (field, caption, default value). */
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;

public class FilterColumn {

    private String fieldName;
    private LocaleString caption;
    private String defaultValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
