/*
 * Host stand-in (not the report platform's code): a column showing one field. A base-data column
 * names the base entity its ids refer to; a base-data-prop column shows a property of the row that
 * another column (refKey) refers to.
 */
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
    private String fieldKey;
    private String fieldType;
    private boolean hide;
    private String currencyField;
    private String baseEntityId;
    private String refKey;
    private String refProp;

    public static ReportColumn createBaseDataColumn(String fieldKey, String baseEntityId) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType("basedata");
        column.baseEntityId = baseEntityId;
        return column;
    }

    public static ReportColumn createBaseDataPropColumn(String fieldKey, String refKey, String refProp) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType("basedataprop");
        column.refKey = refKey;
        column.refProp = refProp;
        return column;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getRefKey() {
        return refKey;
    }

    public String getRefProp() {
        return refProp;
    }
}
