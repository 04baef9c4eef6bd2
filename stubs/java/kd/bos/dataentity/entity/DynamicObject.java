/*
 * Host stand-in (not the report platform's code): an entity's values by name. A dotted name reads
 * through a reference; a reference held as a plain id answers ".id" with that id.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new HashMap<>();

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name.toLowerCase());
        }
        Object reference = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (reference instanceof DynamicObject) {
            return ((DynamicObject) reference).get(rest);
        }
        return "id".equals(rest) ? reference : null;
    }

    /** 0 when unset. */
    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Object getPkValue() {
        return get("id");
    }
}
