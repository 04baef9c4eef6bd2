/*
 * Builds new data sets from existing ones by field name: field lists are read from a data set's
 * row meta and fed to select, union or grouping.
 */
package kd.fi.ict.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;

/**
 * 数据集工具
 */
public class DataSetUtils {

    /**
     * Returns n copies of value. An n of 0 gives an empty array, and a negative n throws.
     */
    public static String[] fillStringArray(int n, String value) {
        String[] values = new String[n];
        Arrays.fill(values, value);
        return values;
    }

    private static String[] fieldNames(DataSet dataSet) {
        return Arrays.stream(dataSet.getRowMeta().getFields()).map(Field::getName).toArray(String[]::new);
    }

    /**
     * 合并数据集：各数据集的字段按名称对应，顺序以第一个数据集为准
     */
    public static DataSet mergeDataSets(DataSet[] dataSets) {
        // At least one data set is needed. The others are reselected to the first one's field
        // names, so union pairs fields by name, not by position.
        String[] fields = fieldNames(dataSets[0]);
        DataSet result = dataSets[0];
        for (int i = 1; i < dataSets.length; i++) {
            result = result.union(dataSets[i].select(fields));
        }
        return result;
    }

    /**
     * 交换两个字段的值
     */
    public static DataSet swapFields(DataSet dataSet, String field1, String field2) {
        // Each of the two fields is selected as an "other-field alias" expression, so both columns
        // keep their positions and names while their values trade places; name matching ignores
        // case.
        return dataSet.select(Arrays.stream(fieldNames(dataSet)).map(name -> name.equalsIgnoreCase(field1) ? field2 + " " + field1
                : name.equalsIgnoreCase(field2) ? field1 + " " + field2 : name).toArray(String[]::new));
    }

    /**
     * 按所有非金额字段分组，汇总金额字段
     */
    public static DataSet gainSumSetByAmount(DataSet dataSet) {
        List<String> groupBy = new ArrayList<>();
        List<String> amounts = new ArrayList<>();
        // Only BigDecimal fields are summed. Any other type, numeric or not, becomes a grouping
        // key.
        for (Field field : dataSet.getRowMeta().getFields()) {
            (field.getDataType() == DataType.BigDecimalType ? amounts : groupBy).add(field.getName());
        }
        return ICTUtils.gainSumSet(dataSet, groupBy.toArray(new String[0]), amounts.toArray(new String[0]));
    }
}
