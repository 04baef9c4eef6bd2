/*
 * JUnit tests of the auto reconciliation query report for period 202402, run through the example
 * host and checked by cell text under column keys. They cover unmatched amounts of account and
 * cash-flow schemes and exporting the records behind a summary row. They also cover which own and
 * opposing orgs take part: chosen or found in records, expanded from a group by period type, and
 * with internal pairs left out. Each test first reloads the sample data with its own rows.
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

class AutoReconciliationQryRptPluginTest {
    /** C (103) and D (104) are children of group 100, D's main book of another period type; E (105) stands alone. */
    private static final String ORGS = "insert into bos_org values (103, 'C', 'C公司', 100), (104, 'D', 'D公司', 100), (105, 'E', 'E公司', null);\n"
            + "insert into bd_periodtype values (2, '财务期间');\n"
            + "insert into gl_accountbook values (3, 103, 1, true, 1), (4, 104, 1, true, 2), (5, 105, 1, true, 1)";

    /** The report for period 202402, with further filter arguments. */
    private static Grid run(String... filter) {
        return ReportTestData.run(List.of("ict_autoreconciliationqry", "period=202402"), filter);
    }

    @Test
    void unmatchedBalancesOfAccountSchemes() {
        ReportTestData.load();
        Grid grid = run("reconscheme=1", "org=101", "booktype=1");
        assertEquals(1, grid.rows.size());
        // Before 202402, A's 1000 debit meets B's 1000 credit, a difference of 0. In 202402, A has
        // 200 unmatched against B's 300, so the period and cumulative (1200 against 1300)
        // differences are both −100.
        assertCells(grid, 0, "ownorg", "A公司", "opporg", "B公司", "scheme", "往来对账", "currency", "人民币", "booktypeid", "主账簿",
                "reconresult", "2", "preowndebitamt", "1000", "preowncreditamt", "0", "preownamt", "1000", "preoppcreditamt", "1000",
                "preoppamt", "1000", "prediffamt", "0", "owndebitamt", "200", "ownamt", "200", "oppcreditamt", "300",
                "oppamt", "300", "diffamt", "-100", "sumowndebitamt", "1200", "sumoppcreditamt", "1300", "sumdiffamt", "-100");
    }

    @Test
    void unmatchedBalancesOfCashFlowSchemes() {
        ReportTestData.load();
        // Scheme 2 is the cash-flow scheme, whose columns are captioned as inflow and outflow.
        Grid grid = run("reconscheme=2", "org=101");
        assertTrue(grid.captions.containsAll(List.of("本期未勾稽/本方流入", "本期未勾稽/本方流出", "本期未勾稽/对方流入",
                "本期未勾稽/对方流出", "累计未勾稽/本方流入")), grid.captions.toString());
        assertEquals(1, grid.rows.size());
        // The book type cell is empty for this scheme. 800 against 600 gives 200 both in the
        // period and overall.
        assertCells(grid, 0, "ownorg", "A公司", "opporg", "B公司", "scheme", "现金流量对账", "booktypeid", "", "prediffamt", "0",
                "owndebitamt", "800", "oppcreditamt", "600", "diffamt", "200", "sumdiffamt", "200");
    }

    @Test
    void exportDetailOfASummaryRow() {
        ReportTestData.load();
        // selectrow=1 takes the summary's first row, A against B. The report then lists the
        // records behind that row from the entitynumber table, one per side.
        Grid grid = run("reconscheme=1", "org=101", "booktype=1", "exportexcel=true", "entitynumber=ict_relacctrecord", "selectrow=1");
        assertEquals(2, grid.rows.size());
        // A grouped leaf's caption includes its group's caption.
        assertEquals("原始金额/本位币金额", grid.captions.get(grid.keys.indexOf("amtloc")));
        // Cells are shown as names: dc as 借, the account as a long name joined with _, and amtbal
        // as 500 − 300 = 200.
        assertCells(grid, rowOf(grid, "billno", "AR-002"), "ownorg", "A公司", "opporg", "B公司", "period", "2024年2期",
                "bizdate", "2024-02-10", "currency", "人民币", "dc", "借", "billstatus", "暂存", "accountlongname", "应收账款_内部应收",
                "amt", "500", "amtverify", "300", "amtverifyloc", "300", "amtbal", "200", "remark", "二月销售");
        assertCells(grid, rowOf(grid, "billno", "AP-002"), "ownorg", "B公司", "dc", "贷", "amtverify", "0", "amtbal", "300");

        // The same export for the cash-flow scheme reads ict_relcfrecord.
        grid = run("reconscheme=2", "org=101", "booktype=1", "exportexcel=true", "entitynumber=ict_relcfrecord", "selectrow=1");
        assertEquals(2, grid.rows.size());
        assertCells(grid, rowOf(grid, "billno", "CF-002"), "dc", "流出", "cfitemlongname", "经营活动_购买商品支付的现金",
                "convertamt", "600", "amtverify", "0", "convertamtbal", "600", "currency", "人民币");
    }

    @Test
    void exportLeavesOutMatchedAuditedAndOtherRecords() {
        // Adds four more A records: three against B, each changed in one column (status,
        // billstatus, book type), and one against C.
        ReportTestData.load(ORGS, acctRecord(11, 101, 102, 202402, "1", 10, 1122), acctRecord(12, 101, 102, 202402, "1", 20, 1122),
                acctRecord(13, 101, 102, 202402, "1", 30, 1122), acctRecord(14, 101, 103, 202402, "1", 40, 1122),
                "update ict_relacctrecord set status = '2' where id = 11",
                "update ict_relacctrecord set billstatus = 'C' where id = 12",
                "update ict_relacctrecord set booktype = 2 where id = 13");
        Grid grid = run("reconscheme=1", "org=101", "oporg=102", "booktype=1", "exportexcel=true", "entitynumber=ict_relacctrecord",
                "selectrow=1");
        // Only the two sample records of the chosen pair remain.
        assertEquals(2, grid.rows.size());
        assertTrue(rowOf(grid, "billno", "AR-002") >= 0 && rowOf(grid, "billno", "AP-002") >= 0);
    }

    @Test
    void opposingOrgsChosenOrFoundInTheRecords() {
        // A→C 70 lies before the period, and C→A 50 credit lies inside it.
        ReportTestData.load(ORGS, acctRecord(11, 101, 103, 202401, "1", 70, 1122), acctRecord(12, 103, 101, 202402, "-1", 50, 2202));
        Grid grid = run("reconscheme=1", "org=101");
        // With no opposing org chosen, the pairs come from the records: B from the sample data,
        // and C.
        assertEquals(2, grid.rows.size());
        // The cumulative difference is 70 − 50 = 20.
        assertCells(grid, rowOf(grid, "opporg", "C公司"), "ownorg", "A公司", "preowndebitamt", "70", "preoppcreditamt", "0",
                "oppcreditamt", "50", "diffamt", "-50", "sumdiffamt", "20");
        // Choosing opposing org B keeps only that pair.
        grid = run("reconscheme=1", "org=101", "oporg=102");
        assertEquals(1, grid.rows.size());
        assertCells(grid, 0, "opporg", "B公司", "sumdiffamt", "-100");
        // Without an own org there are no rows.
        assertEquals(0, run("reconscheme=1", "oporg=102").rows.size());
    }

    @Test
    void orgsOfAGroupOfThePeriodTypeAndInternalPairs() {
        // D's main book uses period type 2, so its records drop out when group 100 is expanded.
        ReportTestData.load(ORGS, acctRecord(11, 101, 104, 202402, "1", 40, 1122), acctRecord(12, 104, 101, 202402, "-1", 40, 2202),
                acctRecord(13, 101, 105, 202402, "1", 90, 1122), acctRecord(14, 105, 101, 202402, "-1", 60, 2202));
        Grid grid = run("reconscheme=1", "org=100");
        // Rows A–B, B–A and A–E. C has no records here, and D is excluded.
        assertEquals(3, grid.rows.size());
        assertEquals(-1, rowOf(grid, "opporg", "D公司"));
        assertEquals(-1, rowOf(grid, "ownorg", "D公司"));
        // B's row mirrors A's amounts from the credit side.
        assertCells(grid, rowOf(grid, "ownorg", "B公司"), "opporg", "A公司", "preowncreditamt", "1000", "preoppdebitamt", "1000",
                "owncreditamt", "300", "oppdebitamt", "200");
        // 90 against 60 gives 30.
        assertCells(grid, rowOf(grid, "opporg", "E公司"), "ownorg", "A公司", "owndebitamt", "90", "oppcreditamt", "60", "diffamt", "30");
        // nointernalrecon drops pairs with both orgs inside the chosen group, leaving A against E.
        grid = run("reconscheme=1", "org=100", "nointernalrecon=true");
        assertEquals(1, grid.rows.size());
        assertCells(grid, 0, "ownorg", "A公司", "opporg", "E公司");

        // B against E, an org that is neither a chosen opposing org nor in B's subtree: the base filter drops it.
        ReportTestData.load(ORGS, acctRecord(15, 102, 105, 202402, "1", 25, 1122));
        grid = run("reconscheme=1", "org=102,105", "oporg=101", "nointernalrecon=true");
        assertEquals(-1, rowOf(grid, "opporg", "E公司"));
        // B's pair with A still shows.
        assertCells(grid, rowOf(grid, "ownorg", "B公司"), "opporg", "A公司", "owncreditamt", "300", "oppdebitamt", "200");
    }
}
