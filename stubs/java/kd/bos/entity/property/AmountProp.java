/*
 * Host stand-in (not the report platform's code): a property of the amount kind.
 */
package kd.bos.entity.property;

public class AmountProp extends FieldProp {
    public AmountProp(String name, String caption) {
        super(name, caption);
    }
}
