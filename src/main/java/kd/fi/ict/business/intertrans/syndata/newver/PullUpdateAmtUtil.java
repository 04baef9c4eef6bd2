/*
 * Rebuilds stored pulled amounts for a report filter. A parameterised SQL delete clears the rows
 * of the selected orgs and schemes. Relation records are then summed per key and period and walked
 * in key-then-period order to carry year totals and running balances, and all rows go back in one
 * batch insert. getSelectedOrgs gives the org set, with null meaning no org restriction, and
 * inCondition builds the delete's in clauses.
 */
package kd.fi.ict.business.intertrans.syndata.newver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.PeriodUtil;

/**
 * 抽取金额（ict_acctpuchamt）更新：按报表过滤条件，从科目往来流水（ict_relacctrecord）重算所选组织、对账方案的抽取金额
 */
public class PullUpdateAmtUtil {
    private static final String[] KEYS = {"reconscheme", "currency", "org", "oporg", "account", "assgrp"};

    /**
     * 重算过滤条件中本方、对方组织（includeChildOrg 为 true 时含下级组织，任一方未选时为全部组织）及所选对账方案的抽取金额。
     * 每个方案、币别、组织、对方组织、科目、核算维度、期间一行：本期借贷、本年累计借贷（同年截至本期）、期末余额（截至本期借减贷），
     * endperiod 为同一键的下一个期间，无下一期间时为所有期间之后。
     * 流水按所选方案的 masterid 读取，抽取金额存于所选方案的 id 之下；未选方案时沿用流水所记的方案
     */
    public static void calculateAllOrgSync(FilterInfo filterInfo, boolean includeChildOrg) {
        Set<Long> orgIds = getSelectedOrgs(filterInfo, includeChildOrg);
        DynamicObjectCollection schemes = filterInfo.getDynamicObjectCollection("reconschemefield");
        List<Long> schemeIds = schemes == null ? null : schemes.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
        // Selected schemes that share a masterid are collected under it: ids 7 and 8 with masterid
        // 1 give 1 → [7, 8].
        Map<Long, List<Long>> schemeIdsByMasterId = schemes == null ? null : schemes.stream().collect(Collectors.groupingBy(
                s -> s.getLong("masterid"), Collectors.mapping(s -> s.getLong("id"), Collectors.toList())));

        List<QFilter> filters = new ArrayList<>(2);
        List<Object> params = new ArrayList<>();
        StringBuilder delete = new StringBuilder("delete from ict_acctpuchamt where 1 = 1");
        if (orgIds != null) {
            filters.add(new QFilter("org", "in", orgIds));
            delete.append(inCondition("org", orgIds, params));
        }
        if (schemeIds != null) {
            filters.add(new QFilter("reconscheme", "in", schemeIdsByMasterId.keySet()));
            delete.append(inCondition("reconscheme", schemeIds, params));
        }
        DB.execute(DBRoute.of("fi"), delete.toString(), params.toArray());

        String[] groupBy = {"reconscheme", "currency", "org", "oporg", "account", "assgrp", "period"};
        // dc '1' puts a record's amt into pdebitfor and '-1' into pcreditfor. Sorting by the
        // grouping columns places each series' periods next to each other in ascending order,
        // which the loop below needs.
        Iterable<Row> periodRows = QueryServiceHelper.queryDataSet(PullUpdateAmtUtil.class.getName(), "ict_relacctrecord",
                        String.join(",", groupBy) + ",dc,amt", filters.toArray(new QFilter[0]), null)
                .addFields(new String[]{"case when dc = '1' then amt else 0 end", "case when dc = '-1' then amt else 0 end"},
                        new String[]{"pdebitfor", "pcreditfor"})
                .groupBy(groupBy).sum("pdebitfor").sum("pcreditfor").finish().orderBy(groupBy);

        // One past the largest period id stands for "after every period". On an empty bd_period
        // the null max reads as 0, giving 1.
        long afterLastPeriod = DB.query(DBRoute.of("fi"), "select max(id) from bd_period", rs -> rs.next() ? rs.getLong(1) : 0L) + 1;
        List<Object[]> amounts = new ArrayList<>();
        Object[] previous = null;
        BigDecimal yearDebit = BigDecimal.ZERO;
        BigDecimal yearCredit = BigDecimal.ZERO;
        BigDecimal endBalance = BigDecimal.ZERO;
        for (Row row : periodRows) {
            // Slots are 0–5 KEYS, 6 period, 7 endperiod, 8–9 period debit and credit, 10–11 year
            // debit and credit, and 12 balance, the same order as the insert's columns.
            Object[] amount = new Object[13];
            for (int i = 0; i < KEYS.length; i++) {
                amount[i] = row.getLong(KEYS[i]);
            }
            long period = row.getLong("period");
            // Only the six key slots are compared, with equals, so a different period does not
            // start a new series.
            boolean sameKey = previous != null && Arrays.equals(previous, 0, KEYS.length, amount, 0, KEYS.length);
            // With ||, the year lookup runs only for a continuing series, where previous is set.
            // Series 101/1124 with 202312 (debit 100), 202401 (debit 50, credit 30) and 202402
            // (debit 20) resets its year totals at 202401. Its year debits are 100, 50, 70, while
            // the balance goes 100, 120, 140.
            if (!sameKey || PeriodUtil.getYear((Long) previous[6]) != PeriodUtil.getYear(period)) {
                yearDebit = BigDecimal.ZERO;
                yearCredit = BigDecimal.ZERO;
            }
            // A new series starts its balance at zero. A continuing one ends the previous row's
            // range at this period, so only each series' last row keeps afterLastPeriod.
            if (!sameKey) {
                endBalance = BigDecimal.ZERO;
            } else {
                previous[7] = period;
            }
            BigDecimal debit = row.getBigDecimal("pdebitfor");
            BigDecimal credit = row.getBigDecimal("pcreditfor");
            yearDebit = yearDebit.add(debit);
            yearCredit = yearCredit.add(credit);
            endBalance = endBalance.add(debit).subtract(credit);
            amount[6] = period;
            amount[7] = afterLastPeriod;
            amount[8] = debit;
            amount[9] = credit;
            amount[10] = yearDebit;
            amount[11] = yearCredit;
            amount[12] = endBalance;
            amounts.add(amount);
            previous = amount;
        }
        // Rows were built under the records' scheme, a masterid. The query only read masterids in
        // this map, so each row finds its list and is cloned once per scheme id in it.
        if (schemeIdsByMasterId != null) {
            amounts = amounts.stream().flatMap(amount -> schemeIdsByMasterId.get((Long) amount[0]).stream().map(schemeId -> {
                Object[] schemeAmount = amount.clone();
                schemeAmount[0] = schemeId;
                return schemeAmount;
            })).collect(Collectors.toList());
        }
        DB.executeBatch(DBRoute.of("fi"), "insert into ict_acctpuchamt (" + String.join(", ", KEYS)
                + ", period, endperiod, pdebitfor, pcreditfor, pyeardebitfor, pyearcreditfor, pendfor) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", amounts);
    }

    /**
     * 过滤条件中本方和对方组织的并集；任一方未选时返回 null，即全部组织
     */
    private static Set<Long> getSelectedOrgs(FilterInfo filterInfo, boolean includeChildOrg) {
        DynamicObjectCollection ownOrgs = filterInfo.getDynamicObjectCollection("ownorgfield");
        DynamicObjectCollection oppOrgs = filterInfo.getDynamicObjectCollection("opporgfield");
        if (ownOrgs == null || oppOrgs == null) {
            return null;
        }
        // Own and opposing orgs are merged and later matched only against the org column, so a
        // chosen opposing org also has its own rows rebuilt.
        Set<Long> orgIds = new HashSet<>(16);
        ownOrgs.forEach(o -> orgIds.add(o.getLong("id")));
        oppOrgs.forEach(o -> orgIds.add(o.getLong("id")));
        return includeChildOrg ? ICTUtils.getChildOrgId(orgIds, true) : orgIds;
    }

    /**
     * Ids go into params in placeholder order, so the delete's parameters run org ids first, then
     * scheme ids. An empty collection adds no parameter and gives a clause that matches nothing,
     * instead of 'in ()'.
     */
    private static String inCondition(String column, Collection<Long> ids, List<Object> params) {
        params.addAll(ids);
        return ids.isEmpty() ? " and 1 = 0" : " and " + column + " in (" + ids.stream().map(id -> "?").collect(Collectors.joining(", ")) + ")";
    }
}
