/*
 * Host stand-in (not the report platform's code): a plain (text) property of an entity, and the
 * base of the other kinds.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;

    public FieldProp(String name, String caption) {
        this.name = name;
        this.displayName = new LocaleString(caption);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }
}
