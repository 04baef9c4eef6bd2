/*
 * Host stand-in (not the report platform's code): one DataSet row; numbers convert to the type
 * asked for and null stays null.
 */
package kd.bos.algo;

import java.math.BigDecimal;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    Object[] values() {
        return values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String name) {
        int index = meta.getFieldIndex(name);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + name);
        }
        return values[index];
    }

    public Long getLong(String name) {
        Object value = get(name);
        return value == null ? null : ((Number) value).longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? null : new BigDecimal(value.toString());
    }
}
