/*
 * Stand-in for kd.bos.db.SqlBuilder of Kingdee Cosmic platform: builds a statement with its parameters.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... args) {
        sql.append(text);
        for (Object a : args) {
            params.add(a);
        }
        return this;
    }

    /** Appends " field IN (?, ?, ...)" with the values as parameters. */
    public SqlBuilder appendIn(String field, Object[] values) {
        sql.append(' ').append(field).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i > 0 ? ", ?" : "?");
            params.add(values[i]);
        }
        sql.append(')');
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
