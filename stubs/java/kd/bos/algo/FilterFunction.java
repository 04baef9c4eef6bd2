/*
 * Host stand-in (not the report platform's code): keeps the rows it answers true for.
 */
package kd.bos.algo;

public abstract class FilterFunction {
    public abstract boolean test(Row row);
}
