/*
 * Host stand-in (not the report platform's code): reads an entity's table into a DataSet. Entity
 * and property names are table and column names; "x as y" and "x y" alias a field, and "x.y" reads
 * column y of the base-data row that x refers to, its table taken from the entity metadata.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private static final Pattern FIELD = Pattern.compile("(?i)\\s*([\\w.]+)(?:\\s+(?:as\\s+)?(\\w+))?\\s*");

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<String> select = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            Matcher m = FIELD.matcher(item);
            if (!m.matches()) {
                throw new IllegalArgumentException("field " + item);
            }
            String[] path = m.group(1).split("\\.");
            String field = path.length == 1 ? "t." + path[0]
                    : "(select b." + path[1] + " from " + baseEntity(entityName, path[0]) + " b where b.id = t." + path[0] + ")";
            select.add(m.group(2) == null ? field : field + " as " + m.group(2));
        }
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select " + String.join(", ", select) + " from " + entityName + " t where 1 = 1");
        if (filters != null) {
            for (QFilter filter : filters) {
                sql.append(" and ").append(filter.toSql(params));
            }
        }
        if (orderBys != null && !orderBys.isEmpty()) {
            sql.append(" order by ").append(orderBys);
        }
        return new DataSet(sql.toString(), params);
    }

    private static String baseEntity(String entityName, String property) {
        return EntityMetadataCache.getDataEntityType(entityName).getProperties().stream()
                .filter(p -> p.getName().equals(property)).map(p -> ((BasedataProp) p).getBaseEntityId())
                .findFirst().orElseThrow(() -> new IllegalArgumentException(entityName + "." + property));
    }
}
