/*
 * The example, playing the report host's part (not the platform's code). It loads the schemas and
 * a data file of SQL into the database, loads a report form (/forms/<name>.xml: its data plug-in,
 * filter fields and designed columns), fills the filter from name=value arguments as the fields'
 * kinds say, creates the plug-in, calls query and then getColumns on it, and prints the visible
 * columns and every row. Arguments that name no filter field are custom params; selectrow=N puts
 * the Nth row of the summary (the same report without custom params) into selectrowdata.
 *
 *   ReportHost <form> <data.sql> [name=value ...]
 */
package host;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;

public class ReportHost {

    /** The visible leaf columns of a report and its rows, each cell as the host shows it. */
    public static class Grid {
        public final List<String> keys = new ArrayList<>();
        public final List<String> captions = new ArrayList<>();
        public final List<List<String>> rows = new ArrayList<>();

        public String get(int row, String key) {
            int index = keys.indexOf(key);
            if (index < 0) {
                throw new IllegalArgumentException("no visible column " + key);
            }
            return rows.get(row).get(index);
        }
    }

    public static void main(String[] args) throws Exception {
        DB.load(new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8"));
        List<String> arguments = new ArrayList<>(Arrays.asList(args).subList(2, args.length));
        arguments.add(0, args[0]);
        Grid grid = run(arguments.toArray(new String[0]));
        System.out.println(String.join("\t", grid.captions));
        grid.rows.forEach(row -> System.out.println(String.join("\t", row)));
    }

    /** Runs a report: the form's name, then name=value arguments. */
    public static Grid run(String... args) {
        Element form = EntityMetadataCache.readXml("/forms/" + args[0] + ".xml");
        Map<String, String> values = new HashMap<>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            values.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        ReportQueryParam param = new ReportQueryParam();
        for (Element field : children((Element) form.getElementsByTagName("filter").item(0))) {
            String name = field.getAttribute("name");
            String value = values.containsKey(name) ? values.remove(name) : field.getAttribute("default");
            if (!value.isEmpty()) {
                param.getFilter().addFilterItem(name, filterValue(field, value));
            }
        }
        String selectRow = values.remove("selectrow");
        if (selectRow != null) {
            ReportQueryParam summaryParam = new ReportQueryParam();
            summaryParam.setFilter(param.getFilter());
            param.getCustomParam().put("selectrowdata", rowAt(plugin(form, summaryParam).query(summaryParam, null), Integer.parseInt(selectRow)));
        }
        param.getCustomParam().putAll(values);
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (Element column : children((Element) form.getElementsByTagName("columns").item(0))) {
            columns.add(column(column));
        }
        AbstractReportListDataPlugin plugin = plugin(form, param);
        DataSet result = plugin.query(param, null);
        try {
            columns = plugin.getColumns(columns);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        return grid(result, columns);
    }

    /** A new instance of the form's data plug-in, given the query param. */
    private static AbstractReportListDataPlugin plugin(Element form, ReportQueryParam param) {
        try {
            AbstractReportListDataPlugin plugin = (AbstractReportListDataPlugin) Class.forName(form.getAttribute("plugin"))
                    .getDeclaredConstructor().newInstance();
            plugin.setQueryParam(param);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }

    /** A base-data field holds the row with that id, a multi-select the rows of a comma list of ids. */
    private static Object filterValue(Element field, String value) {
        switch (field.getAttribute("type")) {
            case "basedata":
                return load(field.getAttribute("baseentity"), Long.parseLong(value));
            case "mulbasedata":
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (String id : value.split(",")) {
                    rows.add(load(field.getAttribute("baseentity"), Long.parseLong(id.trim())));
                }
                return rows;
            case "checkbox":
                return Boolean.valueOf(value);
            default:
                return value;
        }
    }

    private static DynamicObject load(String entity, long id) {
        DynamicObject row = rowAt(new DataSet("select * from " + entity + " where id = ?", List.of(id)), 1);
        if (row == null) {
            throw new IllegalArgumentException("no " + entity + " with id " + id);
        }
        return row;
    }

    /** The nth row (from 1) as an entity of its fields; null when there is none. */
    private static DynamicObject rowAt(DataSet dataSet, int n) {
        RowMeta meta = dataSet.getRowMeta();
        for (Row row : dataSet) {
            if (--n == 0) {
                DynamicObject object = new DynamicObject();
                for (int i = 0; i < meta.getFields().length; i++) {
                    object.set(meta.getFields()[i].getName(), row.get(i));
                }
                return object;
            }
        }
        return null;
    }

    private static AbstractReportColumn column(Element element) {
        String key = element.getAttribute("key");
        AbstractReportColumn column;
        if ("group".equals(element.getTagName())) {
            ReportColumnGroup group = new ReportColumnGroup();
            group.setFieldKey(key);
            children(element).forEach(child -> group.getChildren().add(column(child)));
            column = group;
        } else {
            ReportColumn reportColumn;
            switch (element.getAttribute("type")) {
                case "basedata":
                    reportColumn = ReportColumn.createBaseDataColumn(key, element.getAttribute("baseentity"));
                    break;
                case "basedataprop":
                    reportColumn = ReportColumn.createBaseDataPropColumn(key, element.getAttribute("ref"), element.getAttribute("prop"));
                    break;
                case "combo":
                    ComboReportColumn combo = new ComboReportColumn();
                    combo.setComboItems(EntityMetadataCache.comboItems(element));
                    reportColumn = combo;
                    break;
                default:
                    reportColumn = new ReportColumn();
                    reportColumn.setFieldType(element.getAttribute("type"));
            }
            reportColumn.setFieldKey(key);
            column = reportColumn;
        }
        column.setCaption(new LocaleString(element.getAttribute("caption")));
        return column;
    }

    private static Grid grid(DataSet dataSet, List<AbstractReportColumn> columns) {
        Grid grid = new Grid();
        List<ReportColumn> leaves = new ArrayList<>();
        List<ReportColumn> all = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            List<AbstractReportColumn> group = column instanceof ReportColumnGroup ? ((ReportColumnGroup) column).getChildren() : List.of(column);
            for (AbstractReportColumn leaf : group) {
                ReportColumn reportColumn = (ReportColumn) leaf;
                all.add(reportColumn);
                if (!reportColumn.isHide()) {
                    leaves.add(reportColumn);
                    grid.keys.add(reportColumn.getFieldKey());
                    grid.captions.add(group.size() == 1 && group.get(0) == column ? caption(column)
                            : caption(column) + "/" + caption(leaf));
                }
            }
        }
        RowMeta meta = dataSet.getRowMeta();
        for (Row row : dataSet) {
            List<String> cells = new ArrayList<>();
            for (ReportColumn column : leaves) {
                cells.add(cell(row, meta, column, all));
            }
            grid.rows.add(cells);
        }
        return grid;
    }

    private static String caption(AbstractReportColumn column) {
        return column.getCaption() == null ? "" : column.getCaption().getLocaleValue();
    }

    private static String cell(Row row, RowMeta meta, ReportColumn column, List<ReportColumn> all) {
        if (column.getRefKey() != null) {
            ReportColumn ref = all.stream().filter(c -> column.getRefKey().equals(c.getFieldKey())).findFirst().orElseThrow();
            Object id = meta.getFieldIndex(ref.getFieldKey()) < 0 ? null : row.get(ref.getFieldKey());
            return id == null ? "" : lookup(ref.getBaseEntityId(), id, column.getRefProp());
        }
        Object value = meta.getFieldIndex(column.getFieldKey()) < 0 ? null : row.get(column.getFieldKey());
        if (value == null) {
            return "";
        }
        if (column instanceof ComboReportColumn) {
            return ((ComboReportColumn) column).getComboItems().getOrDefault(value.toString(), value.toString());
        }
        if (column.getBaseEntityId() != null) {
            return lookup(column.getBaseEntityId(), value, "name");
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString();
    }

    /** A property of the base-data row with that id; the id itself when there is no such row. */
    private static String lookup(String entity, Object id, String property) {
        for (Row row : new DataSet("select " + property + " from " + entity + " where id = ?", List.of(id))) {
            return String.valueOf(row.get(0));
        }
        return id.toString();
    }
}
