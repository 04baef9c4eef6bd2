/*
 * Host stand-in (not the report platform's code): the host's database, an in-memory HSQLDB
 * created at first use from the host's schema (stubs/resources/host-schema.sql) and the project's
 * (src/main/resources/ict-schema.sql). load runs a data file of SQL statements into it.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public final class DB {
    private static final String[] SCHEMAS = {"/host-schema.sql", "/ict-schema.sql"};
    private static Connection connection;

    private DB() {
    }

    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:hsqldb:mem:host", "SA", "");
                reset();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    /** Drops all data and tables and creates the schema anew. */
    public static void reset() {
        execute(null, "drop schema public cascade", new Object[0]);
        for (String schema : SCHEMAS) {
            try (InputStream in = DB.class.getResourceAsStream(schema)) {
                load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs SQL statements separated by semicolons at line ends; lines starting with -- are comments. */
    public static void load(String script) {
        for (String statement : script.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
            if (!statement.isBlank()) {
                execute(null, statement, new Object[0]);
            }
        }
    }

    /**
     * The route is ignored here and in execute and executeBatch, so every statement goes to the
     * one in-memory database. On the platform, the route chooses which database a statement runs
     * on.
     */
    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (Statement statement = connection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        if (params.isEmpty()) {
            return;
        }
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    statement.setObject(i + 1, row[i]);
                }
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }
}
