/*
 * Host stand-in (not the report platform's code): a property of the flex kind.
 */
package kd.bos.entity.property;

public class FlexProp extends FieldProp {
    public FlexProp(String name, String caption) {
        super(name, caption);
    }
}
