/*
 * Host stand-in (not the report platform's code): a column of flexible (assistant) values.
 */
package kd.bos.entity.report;

public class FlexReportColumn extends ReportColumn {
}
