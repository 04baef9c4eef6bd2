/*
 * Host stand-in (not the report platform's code): a property that refers to a row of a base
 * entity by its id.
 */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String caption, String baseEntityId) {
        super(name, caption);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
