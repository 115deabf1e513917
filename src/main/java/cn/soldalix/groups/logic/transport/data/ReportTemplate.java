package cn.soldalix.groups.logic.transport.data;

/**
 * A report reply read through its template's name: the same table, tabs and parameters as
 * ReportData, whose nested types it shares.
 */
public class ReportTemplate extends ReportData {
}
