/*
 * Stand-in for kd.bos.filter.FilterColumn of Kingdee Cosmic platform: a column of a list's filter bar
 * (field, caption, default value); only a client's filter bar reads them.
 */
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;

public class FilterColumn {

    public void setFieldName(String fieldName) {
    }

    public void setCaption(LocaleString caption) {
    }

    public void setDefaultValue(String defaultValue) {
    }
}
