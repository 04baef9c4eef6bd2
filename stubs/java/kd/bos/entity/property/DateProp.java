/*
 * Host stand-in (not the report platform's code): a property of the date kind.
 */
package kd.bos.entity.property;

public class DateProp extends FieldProp {
    public DateProp(String name, String caption) {
        super(name, caption);
    }
}
