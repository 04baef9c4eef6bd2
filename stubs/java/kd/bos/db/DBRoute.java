/*
 * Host stand-in (not the report platform's code): names a database route; every route leads to
 * the one embedded database.
 */
package kd.bos.db;

public class DBRoute {
    private DBRoute() {
    }

    public static DBRoute of(String name) {
        return new DBRoute();
    }
}
