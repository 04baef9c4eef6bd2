/*
 * Host stand-in (not the report platform's code): a property holding one of a list of codes, each
 * with its label.
 */
package kd.bos.entity.property;

import java.util.Map;

public class ComboProp extends FieldProp {
    private final Map<String, String> comboItems;

    public ComboProp(String name, String caption, Map<String, String> comboItems) {
        super(name, caption);
        this.comboItems = comboItems;
    }

    public Map<String, String> getComboItems() {
        return comboItems;
    }
}
