/*
 * Host stand-in (not the report platform's code): the values chosen in a report's filter, by field
 * name. The host adds them with addFilterItem.
 */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
    private final Map<String, FilterItemInfo> items = new HashMap<>();

    public void addFilterItem(String name, Object value) {
        items.put(name, new FilterItemInfo(value));
    }

    /** null when the field has no item. */
    public FilterItemInfo getFilterItem(String name) {
        return items.get(name);
    }

    private Object getValue(String name) {
        FilterItemInfo item = items.get(name);
        return item == null ? null : item.getValue();
    }

    public String getString(String name) {
        Object value = getValue(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(getValue(name));
    }

    /** A base-data value answers its id; 0 when unset. */
    public long getLong(String name) {
        Object value = getValue(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) getValue(name);
    }

    /** null when nothing is chosen. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) getValue(name);
    }
}
