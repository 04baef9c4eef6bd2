/*
 * Host stand-in (not the report platform's code): a column whose codes show as their labels.
 */
package kd.bos.entity.report;

import java.util.Map;

public class ComboReportColumn extends ReportColumn {
    private Map<String, String> comboItems;

    public Map<String, String> getComboItems() {
        return comboItems;
    }

    public void setComboItems(Map<String, String> comboItems) {
        this.comboItems = comboItems;
    }
}
