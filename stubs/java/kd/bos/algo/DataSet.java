/*
 * Host stand-in (not the report platform's code): a DataSet is a SELECT statement with its
 * parameters, run on the embedded database in kd.bos.db.DB. Each operation wraps the statement in
 * another one, so expressions, filters and joins are evaluated by the database; map and
 * filter(FilterFunction) store their rows in a table of their own, in input order.
 */
package kd.bos.algo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.db.DB;

public class DataSet implements Iterable<Row> {
    private static final AtomicInteger TABLES = new AtomicInteger();
    private final String sql;
    private final List<Object> params;

    public DataSet(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    private DataSet wrap(String select, String rest) {
        return new DataSet("select " + select + " from (" + sql + ") t " + rest, params);
    }

    public DataSet union(DataSet other) {
        List<Object> all = new ArrayList<>(params);
        all.addAll(other.params);
        return new DataSet("select * from (" + sql + ") a union all select * from (" + other.sql + ") b", all);
    }

    public DataSet orderBy(String[] fields) {
        return wrap("*", "order by " + String.join(", ", fields));
    }

    public DataSet filter(String expression) {
        return wrap("*", "where " + expression);
    }

    public DataSet addField(String expression, String alias) {
        return addFields(new String[]{expression}, new String[]{alias});
    }

    /** The alias given names the field; an alias that ends the expression itself is dropped. */
    public DataSet addFields(String[] expressions, String[] aliases) {
        StringBuilder select = new StringBuilder("t.*");
        for (int i = 0; i < expressions.length; i++) {
            select.append(", (").append(stripAlias(expressions[i], aliases[i])).append(") as ").append(aliases[i]);
        }
        return wrap(select.toString(), "");
    }

    private static String stripAlias(String expression, String alias) {
        Matcher m = Pattern.compile("(?is)^(.*?\\S)\\s+(?:as\\s+)?" + Pattern.quote(alias) + "$").matcher(expression.trim());
        return m.matches() ? m.group(1) : expression;
    }

    public DataSet updateFields(String[] fields, String[] expressions) {
        List<String> names = Arrays.stream(fields).map(String::toLowerCase).collect(Collectors.toList());
        return select(Arrays.stream(getRowMeta().getFields()).map(f -> {
            int i = names.indexOf(f.getName());
            return i < 0 ? f.getName() : "(" + expressions[i] + ") as " + f.getName();
        }).toArray(String[]::new));
    }

    public DataSet removeFields(String[] fields) {
        List<String> names = Arrays.stream(fields).map(String::toLowerCase).collect(Collectors.toList());
        return select(Arrays.stream(getRowMeta().getFields()).map(Field::getName)
                .filter(n -> !names.contains(n)).toArray(String[]::new));
    }

    public DataSet select(String fields) {
        return select(fields.split(","));
    }

    public DataSet select(String[] fields) {
        return wrap(String.join(", ", fields), "");
    }

    /**
     * Gives back this same object rather than a copy. The shared object can still be read again
     * here, because iterator reruns the statement on each call. The platform's DataSet is used up
     * once it is iterated, and copy there gives a separate DataSet for a second pass.
     */
    public DataSet copy() {
        return this;
    }

    public Grouping groupBy(String[] fields) {
        return new Grouping(fields);
    }

    public Join fullJoin(DataSet right) {
        return new Join(right);
    }

    public DataSet map(MapFunction function) {
        List<Object[]> rows = new ArrayList<>();
        for (Row row : this) {
            rows.add(function.map(row));
        }
        return store(function.getResultRowMeta(), rows);
    }

    public DataSet filter(FilterFunction function) {
        List<Object[]> rows = new ArrayList<>();
        for (Row row : this) {
            if (function.test(row)) {
                rows.add(row.values());
            }
        }
        return store(getRowMeta(), rows);
    }

    /** Keeps rows in a table of their own; seq_ holds their order. */
    private static DataSet store(RowMeta meta, List<Object[]> rows) {
        String table = "ds_" + TABLES.incrementAndGet();
        Field[] fields = meta.getFields();
        String columns = Arrays.stream(fields).map(Field::getName).collect(Collectors.joining(", "));
        String marks = Arrays.stream(fields).map(f -> "?").collect(Collectors.joining(", "));
        String types = Arrays.stream(fields).map(f -> f.getName() + " " + f.getDataType().sqlType)
                .collect(Collectors.joining(", "));
        List<Object[]> values = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = Arrays.copyOf(rows.get(i), fields.length + 1);
            row[fields.length] = i;
            values.add(row);
        }
        DB.execute(null, "create table " + table + " (" + types + ", seq_ int)", new Object[0]);
        DB.executeBatch(null, "insert into " + table + " (" + columns + ", seq_) values (" + marks + ", ?)", values);
        return new DataSet("select " + columns + " from " + table + " order by seq_", new ArrayList<>());
    }

    private PreparedStatement prepare(Connection connection) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    public RowMeta getRowMeta() {
        try (PreparedStatement statement = prepare(DB.connection())) {
            return meta(statement.getMetaData());
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    private static RowMeta meta(ResultSetMetaData md) throws SQLException {
        Field[] fields = new Field[md.getColumnCount()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(), DataType.of(md.getColumnType(i + 1)));
        }
        return new RowMeta(fields);
    }

    @Override
    public Iterator<Row> iterator() {
        try (PreparedStatement statement = prepare(DB.connection()); ResultSet rs = statement.executeQuery()) {
            RowMeta meta = meta(rs.getMetaData());
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[meta.getFields().length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new Row(meta, values));
            }
            return rows.iterator();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public class Grouping {
        private final String[] keys;
        private final List<String> sums = new ArrayList<>();

        Grouping(String[] keys) {
            this.keys = keys;
        }

        public Grouping sum(String field) {
            sums.add("sum(" + field + ") as " + field);
            return this;
        }

        public DataSet finish() {
            List<String> select = new ArrayList<>(Arrays.asList(keys));
            select.addAll(sums);
            return wrap(String.join(", ", select), "group by " + String.join(", ", keys));
        }
    }

    public class Join {
        private final DataSet right;
        private final List<String> conditions = new ArrayList<>();
        private String select;

        Join(DataSet right) {
            this.right = right;
        }

        public Join on(String leftField, String rightField) {
            conditions.add("l." + leftField + " = r." + rightField);
            return this;
        }

        public Join select(String[] leftFields, String[] rightFields) {
            select = Arrays.stream(leftFields).map(f -> "l." + f).collect(Collectors.joining(", ")) + ", "
                    + Arrays.stream(rightFields).map(f -> "r." + f).collect(Collectors.joining(", "));
            return this;
        }

        public DataSet finish() {
            List<Object> all = new ArrayList<>(params);
            all.addAll(right.params);
            return new DataSet("select " + select + " from (" + sql + ") l full outer join (" + right.sql + ") r on "
                    + String.join(" and ", conditions), all);
        }
    }
}
