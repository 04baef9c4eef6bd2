/*
 * Host stand-in (not the report platform's code): a condition on one property, joined by and to
 * others; toSql gives the database its text with the values as parameters.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    /** The condition's SQL; its values are added to params in the order of their marks. */
    public String toSql(List<Object> params) {
        String sql;
        if ("in".equalsIgnoreCase(cp)) {
            List<Object> values = values();
            params.addAll(values);
            sql = values.isEmpty() ? "1 = 0" : property + " in (" + values.stream().map(v -> "?").collect(Collectors.joining(", ")) + ")";
        } else {
            params.add(value);
            sql = property + " " + cp + " ?";
        }
        for (QFilter filter : ands) {
            sql += " and " + filter.toSql(params);
        }
        return "(" + sql + ")";
    }

    @Override
    public String toString() {
        String text = property + " " + cp + " " + ("in".equalsIgnoreCase(cp) ? values() : value);
        return ands.isEmpty() ? text : text + ands.stream().map(f -> " and " + f).collect(Collectors.joining());
    }
}
