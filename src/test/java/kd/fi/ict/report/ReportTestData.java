package kd.fi.ict.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.ReportHost;
import host.ReportHost.Grid;
import kd.bos.db.DB;

/**
 * Loads the shipped sample data (orgs 100 > 101, 102; periods 202401, 202402; schemes 1 account,
 * 2 cash flow) into a fresh database, then the test's own rows.
 */
final class ReportTestData {
    private ReportTestData() {
    }

    static void load(String... statements) {
        DB.reset();
        try (InputStream in = ReportTestData.class.getResourceAsStream("/sample-data.sql")) {
            DB.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String statement : statements) {
            DB.load(statement);
        }
    }

    /** An account relation record: status 0, billstatus B, book type 1, currency 1, amt = amtbal. */
    static String acctRecord(int id, int org, int oporg, int period, String dc, int amount, int account) {
        return String.format("insert into ict_relacctrecord (id, org, oporg, reconscheme, booktype, period, status, billstatus, dc,"
                + " currency, amt, amtloc, amtbal, amtballoc, account, assgrp) values (%d, %d, %d, 1, 1, %d, '0', 'B', '%s', 1,"
                + " %d, %d, %d, %d, %d, 0)", id, org, oporg, period, dc, amount, amount, amount, amount, account);
    }

    /** Runs a report through the example host: the form and fixed filter, then the test's own arguments. */
    static Grid run(List<String> formAndFilter, String... filter) {
        List<String> args = new ArrayList<>(formAndFilter);
        args.addAll(Arrays.asList(filter));
        return ReportHost.run(args.toArray(new String[0]));
    }

    static void assertCells(Grid grid, int row, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i + 1], grid.get(row, keysAndValues[i]), keysAndValues[i]);
        }
    }

    /** The index of the first row whose cells under the keys are the values (key, value, ...); -1 when none. */
    static int rowOf(Grid grid, String... keysAndValues) {
        for (int row = 0; row < grid.rows.size(); row++) {
            boolean match = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                match &= keysAndValues[i + 1].equals(grid.get(row, keysAndValues[i]));
            }
            if (match) {
                return row;
            }
        }
        return -1;
    }
}
