/*
 * Stand-in for kd.bos.db.DB of Kingdee Cosmic platform: raw SQL, handed to the in-memory store's SQL
 * hand-over (H2 over the rows of the tables the statement names).
 */
package kd.bos.db;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.stubs.store.SqlBridge;

public class DB {

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return SqlBridge.query(sql, params, rs -> {
            try {
                return handler.handle(rs);
            } catch (java.sql.SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return SqlBridge.update(sql, params);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return SqlBridge.query(sql, params, rs -> {
            java.sql.ResultSetMetaData md = rs.getMetaData();
            List<String> fields = new java.util.ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                fields.add(md.getColumnLabel(i).toLowerCase(java.util.Locale.ROOT));
            }
            List<Map<String, Object>> rows = new java.util.ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new java.util.LinkedHashMap<>();
                for (int i = 0; i < fields.size(); i++) {
                    row.put(fields.get(i), rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return new DataSet(fields, rows);
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }
}
