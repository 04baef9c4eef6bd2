/*
 * Host stand-in (not the report platform's code): reads the result of DB.query.
 */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet resultSet) throws Exception;
}
