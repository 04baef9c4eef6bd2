/*
 * JUnit tests of the account reconciliation query report, run through the example host and checked
 * by cell text under column keys. Each test reloads the sample data plus its own rows, then runs
 * the report for period 202402 and scheme 1 with extra filter arguments. They cover amount and
 * balance modes, own and opposing rows paired or left alone, earlier periods and years, the
 * rebuild of stored pulled amounts, hiding zero groups, and org and currency filters.
 */
package kd.fi.ict.report;

import static kd.fi.ict.report.ReportTestData.acctRecord;
import static kd.fi.ict.report.ReportTestData.assertCells;
import static kd.fi.ict.report.ReportTestData.rowOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.ReportHost.Grid;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class AccReconciliationQryRptTest {
    /**
     * Adds org C (103) under group 100, together with an account book row for it.
     */
    private static final String ORG_C = "insert into bos_org values (103, 'C', 'C公司', 100);"
            + "\ninsert into gl_accountbook values (3, 103, 1, true, 1)";

    /** The report for period 202402 and scheme 1, with further filter arguments. */
    private static Grid run(String... filter) {
        return ReportTestData.run(List.of("ict_accreconciliationqry", "periodfield=202402", "reconschemefield=1"), filter);
    }

    @Test
    void amountReconciliation() {
        ReportTestData.load();
        Grid grid = run();
        // A detail row and a total row for each of A and B.
        assertEquals(4, grid.rows.size());
        // A's period debit of 500 against B's credit of 300 gives 200. The year figures, 1500
        // against 1300, also give 200.
        assertCells(grid, 0, "ownorg", "A公司", "ownaccount", "内部应收", "ownaccountnumber", "1122.01", "pdebitfor", "500",
                "pyeardebitfor", "1500", "opporg", "B公司", "oppaccount", "内部应付", "oppcreditfor", "300",
                "oppyearcreditfor", "1300", "perioddiff", "200", "yeardiff", "200", "rowtype", "明细");
        assertCells(grid, 1, "ownorg", "A公司", "pdebitfor", "500", "oppcreditfor", "300", "perioddiff", "200", "rowtype", "合计");
        assertCells(grid, 2, "ownorg", "B公司", "pcreditfor", "300", "oppdebitfor", "500", "perioddiff", "200", "rowtype", "明细");
        assertCells(grid, 3, "ownorg", "B公司", "rowtype", "合计");
    }

    @Test
    void balanceReconciliation() {
        ReportTestData.load();
        Grid grid = run("amounttype=balance");
        assertEquals(List.of("对账方案", "币别", "本方组织", "本方科目", "本方科目编码", "抽取金额/借方", "抽取金额/贷方", "抽取金额/差额",
                "对方组织", "对方科目", "对方科目编码", "抽取金额/借方", "抽取金额/贷方", "抽取金额/差额", "差异", "行类型"), grid.captions);
        // Closing balances: A 1000 + 500 = 1500, a debit; B -1000 - 300 = -1300, a credit.
        assertCells(grid, 0, "ownorg", "A公司", "pdebitfor", "1500", "pcreditfor", "0", "ownperioddiff", "1500",
                "oppdebitfor", "0", "oppcreditfor", "1300", "oppperioddiff", "-1300", "perioddiff", "200");
        // B's own side carries its 1300 credit balance against A's 1500 debit, mirroring row 0.
        assertCells(grid, 2, "ownorg", "B公司", "pdebitfor", "0", "pcreditfor", "1300", "oppdebitfor", "1500");
    }

    @Test
    void nthRowsPairedAndUnpairedRowsKeepTheirGroup() {
        // A receivable of A against B on account 1123 that no B record matches.
        ReportTestData.load(acctRecord(11, 101, 102, 202402, "1", 200, 1123));
        Grid grid = run();
        int ownOnly = rowOf(grid, "ownaccount", "1123");
        // The unmatched record gets its own row in A's group, keeping the scheme but with no
        // opposing account.
        assertCells(grid, ownOnly, "ownorg", "A公司", "opporg", "B公司", "reconscheme", "往来对账", "oppaccount", "",
                "perioddiff", "200", "yeardiff", "200");
        // A's total is 500 + 200 = 700 debit against 300, a difference of 400.
        assertCells(grid, rowOf(grid, "ownorg", "A公司", "rowtype", "合计"), "pdebitfor", "700", "oppcreditfor", "300", "perioddiff", "400");
        int oppOnly = rowOf(grid, "oppaccount", "1123");
        // The same record appears again from B's side, as the opposing account.
        assertCells(grid, oppOnly, "ownorg", "B公司", "opporg", "A公司", "currency", "人民币", "ownaccount", "",
                "oppdebitfor", "200", "perioddiff", "200");
        assertTrue(grid.get(oppOnly - 1, "ownaccount").equals("内部应付"), "the paired row comes first");
    }

    @Test
    void amountsOfEarlierPeriodsAndYears() {
        // Adds period 202312 in year 2023, plus A receivables of 100 in that period and 40 in
        // 202401.
        ReportTestData.load("insert into bd_period values (202312, '2023-12', '2023年12期', 2023, 1)",
                acctRecord(11, 101, 102, 202312, "1", 100, 1125), acctRecord(12, 101, 102, 202401, "1", 40, 1126));
        Grid grid = run("ownorgfield=101");
        // A 2023 record counts in neither the 202402 period nor the 2024 year.
        assertCells(grid, rowOf(grid, "ownaccount", "1125"), "pdebitfor", "0", "pyeardebitfor", "0", "perioddiff", "0");
        // A January record counts only in the year column: 40.
        assertCells(grid, rowOf(grid, "ownaccount", "1126"), "pdebitfor", "0", "pyeardebitfor", "40", "yeardiff", "40");
        // The sample amounts are unchanged: 500 in the period and 1000 + 500 in the year.
        assertCells(grid, rowOf(grid, "ownaccount", "内部应收"), "pdebitfor", "500", "pyeardebitfor", "1500");
    }

    @Test
    void pulledAmountsRebuiltForTheSelectedOrgs() {
        // Records on account 1124 of A against B span 2023 and 2024. Two stale rows for scheme 7
        // sit under selected org 101 and under org 103, which is not selected.
        ReportTestData.load("insert into bd_period values (202312, '2023-12', '2023年12期', 2023, 1)", ORG_C,
                acctRecord(11, 101, 102, 202312, "1", 100, 1124), acctRecord(12, 101, 102, 202401, "-1", 30, 1124),
                acctRecord(13, 101, 102, 202401, "1", 50, 1124), acctRecord(14, 101, 102, 202402, "1", 20, 1124),
                "insert into ict_acctpuchamt (period, endperiod, reconscheme, currency, org, oporg, account, pdebitfor)"
                        + " values (202401, 202403, 7, 1, 101, 102, 9999, 1), (202401, 202403, 7, 1, 103, 102, 9999, 1)",
                "insert into ict_reconscheme values (7, 1, 'RS01', '往来对账V2', '1')");
        // Records name scheme 1, the masterid of the selected scheme 7, which the pulled amounts are stored under.
        run("ownorgfield=101", "opporgfield=102", "reconschemefield=7");
        StringBuilder rows = new StringBuilder();
        for (Row row : QueryServiceHelper.queryDataSet("test", "ict_acctpuchamt", "org,account,period,endperiod,pdebitfor,"
                + "pcreditfor,pyeardebitfor,pyearcreditfor,pendfor", new QFilter("reconscheme", "=", 7L).toArray(), "org, account, period")) {
            rows.append(row.getLong("org")).append(' ').append(row.getLong("account")).append(' ').append(row.getLong("period"))
                    .append(' ').append(row.getLong("endperiod"));
            for (String amount : new String[]{"pdebitfor", "pcreditfor", "pyeardebitfor", "pyearcreditfor", "pendfor"}) {
                // A null amount prints as "-", so columns left out of an insert stay visible.
                rows.append(' ').append(row.getBigDecimal(amount) == null ? "-" : row.getBigDecimal(amount).stripTrailingZeros().toPlainString());
            }
            rows.append('\n');
        }
        // Year totals for 1124 restart in 2024 (100, then 50, 70), while the balance runs 100,
        // 120, 140. Each endperiod is the next row's period, and the last one is 202403, one past
        // the largest period id. B's rows appear because the opposing org joins the rebuilt orgs.
        // The stale 101 row is gone, and C's row stays.
        assertEquals("101 1122 202401 202402 1000 0 1000 0 1000\n"
                + "101 1122 202402 202403 500 0 1500 0 1500\n"
                + "101 1124 202312 202401 100 0 100 0 100\n"
                + "101 1124 202401 202402 50 30 50 30 120\n"
                + "101 1124 202402 202403 20 0 70 30 140\n"
                + "102 2202 202401 202402 0 1000 0 1000 -1000\n"
                + "102 2202 202402 202403 0 300 0 1300 -1300\n"
                + "103 9999 202401 202403 1 - - - -\n", rows.toString());
    }

    @Test
    void noShowZeroDropsZeroGroupsWithTheirDetails() {
        // C and A book 100 against 100, and A has 70 debit and 70 credit against B on 1129.
        ReportTestData.load(ORG_C, acctRecord(11, 101, 103, 202402, "1", 100, 1127), acctRecord(12, 103, 101, 202402, "-1", 100, 1128),
                acctRecord(13, 101, 102, 202402, "1", 70, 1129), acctRecord(14, 101, 102, 202402, "-1", 70, 1129));
        // Without the option, C appears as an opposing org.
        assertTrue(rowOf(run(), "opporg", "C公司") >= 0);
        Grid grid = run("noshowzero=true");
        // With noshowzero, C's zero group disappears together with its details on both sides.
        assertEquals(-1, rowOf(grid, "opporg", "C公司"));
        assertEquals(-1, rowOf(grid, "ownorg", "C公司"));
        // A's 1129 row stays, with zero differences, because its group with B is not zero.
        assertCells(grid, rowOf(grid, "ownaccount", "1129"), "ownperioddiff", "0", "perioddiff", "0");
        assertEquals(6, grid.rows.size());
    }

    @Test
    void orgAndCurrencyFilters() {
        // Adds currency 2 and records A→C 100 debit and C→A 60 credit, then moves the A→B 10
        // record to currency 2.
        ReportTestData.load(ORG_C, "insert into bd_currency values (2, 'USD', '美元')",
                acctRecord(11, 101, 103, 202402, "1", 100, 1127), acctRecord(12, 103, 101, 202402, "-1", 60, 1128),
                acctRecord(13, 101, 102, 202402, "1", 10, 1129), "update ict_relacctrecord set currency = 2 where id = 13");
        Grid grid = run("ownorgfield=103", "currencyfield=1");
        assertEquals(2, grid.rows.size());
        // C's 60 credit against A's 100 debit differs by 40.
        assertCells(grid, 0, "ownorg", "C公司", "opporg", "A公司", "pcreditfor", "60", "oppdebitfor", "100", "perioddiff", "40");
        grid = run("ownorgfield=101", "opporgfield=102");
        // With own org A and opposing org B, C's records drop out, and the currency-2 record shows
        // as 美元.
        assertEquals(-1, rowOf(grid, "opporg", "C公司"));
        assertCells(grid, rowOf(grid, "ownaccount", "1129"), "currency", "美元", "pdebitfor", "10");
        assertEquals(0, run("ownorgfield=103", "opporgfield=102").rows.size(), "no records between C and B");
    }
}
