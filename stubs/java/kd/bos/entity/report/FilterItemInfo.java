/*
 * Host stand-in (not the report platform's code): one filter field's chosen value.
 */
package kd.bos.entity.report;

public class FilterItemInfo {
    private final Object value;

    public FilterItemInfo(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
