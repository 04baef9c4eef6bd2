/*
 * Host stand-in (not the report platform's code): turns each row into one of the given fields.
 */
package kd.bos.algo;

public abstract class MapFunction {
    public abstract RowMeta getResultRowMeta();

    public abstract Object[] map(Row row);
}
