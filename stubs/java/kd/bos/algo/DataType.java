/*
 * Host stand-in (not the report platform's code): the types of DataSet fields, each with the
 * database type that stores it.
 */
package kd.bos.algo;

import java.sql.Types;

public final class DataType {
    public static final DataType LongType = new DataType("bigint");
    public static final DataType IntegerType = new DataType("int");
    public static final DataType BigDecimalType = new DataType("decimal(38,10)");
    public static final DataType StringType = new DataType("varchar(4000)");
    public static final DataType BooleanType = new DataType("boolean");
    public static final DataType DateType = new DataType("timestamp");

    final String sqlType;

    private DataType(String sqlType) {
        this.sqlType = sqlType;
    }

    static DataType of(int jdbcType) {
        switch (jdbcType) {
            case Types.BIGINT:
                return LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
                return BigDecimalType;
            case Types.BOOLEAN:
                return BooleanType;
            case Types.DATE:
            case Types.TIMESTAMP:
                return DateType;
            default:
                return StringType;
        }
    }
}
