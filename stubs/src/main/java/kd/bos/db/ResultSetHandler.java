/*
 * Stand-in for kd.bos.db.ResultSetHandler of Kingdee Cosmic platform: reads the result of a raw query.
 */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
