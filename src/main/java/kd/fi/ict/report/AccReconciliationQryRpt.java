/*
 * Builds an intercompany reconciliation report that sets each organisation's recorded amounts
 * against the amounts its counterpart recorded from the other side. query builds shared period,
 * scheme and currency filters, then two org filter lists with org and oporg swapped, and reads
 * both sides from ict_acctpuchamt, either as period and year amounts or as signed closing
 * balances. Each side numbers its rows within a scheme, currency, org and counterpart group, and a
 * full join pairs the nth own row with the nth counterpart row. Per-group total rows are added,
 * groups whose total difference is zero can be dropped, and getColumns relabels columns in balance
 * mode.
 */
package kd.fi.ict.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.business.intertrans.syndata.newver.PullUpdateAmtUtil;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.PeriodUtil;

public class AccReconciliationQryRpt extends AbstractReportListDataPlugin {
    /**
     * Field keys shared by the queries, the join and the report columns; p-prefixed amounts belong
     * to the own side and opp-prefixed ones to the counterpart after the join.
     */
    private static final String PERIOD = "period";
    private static final String OPPPERIOD = "oppperiod";
    private static final String RECONSCHEME = "reconscheme";
    private static final String OPPRECONSCHEME = "oppreconscheme";
    private static final String CURRENCY = "currency";
    private static final String OPPCURRENCY = "oppcurrency";
    private static final String OWNORG = "ownorg";
    private static final String OPPORG = "opporg";
    private static final String OWNACCOUNT = "ownaccount";
    private static final String OPPACCOUNT = "oppaccount";
    private static final String PENDFOR = "pendfor";
    private static final String PDEBITFOR = "pdebitfor";
    private static final String PCREDITFOR = "pcreditfor";
    private static final String PYEARDEBITFOR = "pyeardebitfor";
    private static final String PYEARCREDITFOR = "pyearcreditfor";
    private static final String OWNPERIODDIFF = "ownperioddiff";
    private static final String OWNYEARDIFF = "ownyeardiff";
    private static final String OPPDEBITFOR = "oppdebitfor";
    private static final String OPPCREDITFOR = "oppcreditfor";
    private static final String OPPYEARDEBITFOR = "oppyeardebitfor";
    private static final String OPPYEARCREDITFOR = "oppyearcreditfor";
    private static final String OPPPERIODDIFF = "oppperioddiff";
    private static final String OPPYEARDIFF = "oppyeardiff";
    private static final String PERIODDIFF = "perioddiff";
    private static final String YEARDIFF = "yeardiff";
    /**
     * 0 marks a detail row from getCompleteRows and 1 a group total from getTotalRows.
     */
    private static final String ROWTYPE = "rowtype";

    /**
     * Builds both sides, joins them, appends totals, optionally removes zero-difference groups and
     * sorts for display; the steps must run in this order because the filter relies on the
     * intermediate sort.
     */
    public DataSet query(ReportQueryParam queryParam, Object t) {
        // Called with the report filter before any amounts are read, so the reads below follow it.
        PullUpdateAmtUtil.calculateAllOrgSync(queryParam.getFilter(), true);
        List<QFilter> commonFilters = new ArrayList<>(5);
        initCommonFilter(commonFilters);

        List<QFilter> ownOrgFilters = new ArrayList<>(2);
        ownOrgFilters.addAll(commonFilters);
        addOrgFilter(ownOrgFilters, true);

        // The counterpart list swaps org and oporg, so it picks up rows the counterpart recorded
        // with the selected own org as its opposite org.
        List<QFilter> oppOrgFilters = new ArrayList<>(2);
        oppOrgFilters.addAll(commonFilters);
        addOrgFilter(oppOrgFilters, false);
        FilterInfo filterInfo = this.getQueryParam().getFilter();
        String amountType = filterInfo.getString("amounttype");
        DataSet ownData;
        DataSet oppData;
        // Balance mode reads summed closing balances without splitting by period; any other value
        // reads period and year amounts.
        if ("balance".equals(amountType)) {
            ownData = getRowsForBalance(ownOrgFilters);
            oppData = getRowsForBalance(oppOrgFilters);
        } else {
            ownData = getRows(ownOrgFilters);
            oppData = getRows(oppOrgFilters);
        }

        DataSet dataSet = getCompleteRows(ownData, oppData);
        DataSet setTotal = getTotalRows(dataSet);
        // Sorting rowtype descending puts each group's total (1) ahead of its details (0), which
        // filterNoDiffRows needs to decide on the group before it sees the details.
        dataSet = dataSet.union(setTotal).orderBy(new String[]{"reconscheme", "currency", "ownorg", "opporg", "rowtype desc"});

        boolean noShowZero = filterInfo.getBoolean("noshowzero");
        if (noShowZero){
            dataSet = filterNoDiffRows(dataSet);
        }

        // Copies the account ids into ownaccountnumber and oppaccountnumber, then sorts rowtype
        // ascending so details are listed before their total.
        return dataSet.addField(OWNACCOUNT,"ownaccountnumber").addField(OPPACCOUNT,"oppaccountnumber")
                .orderBy(new String[]{"reconscheme", "currency", "ownorg", "opporg",  ROWTYPE});
    }

    /**
     * 过滤无差异的行：合计行排在明细行之前，合计差异为零时，该分组的合计行及明细行都不显示
     * */
    private DataSet filterNoDiffRows(DataSet dataSet) {
        // Filled by total rows and read by the detail rows that follow them in the same pass, so a
        // group is known to be hidden before its details arrive.
        Set<String> zeroData = new HashSet<>();
        dataSet = dataSet.filter(new FilterFunction() {
            @Override
            public boolean test(Row row) {
                // 合计行确定分组
                String groupKey = row.getLong(RECONSCHEME) + "_" + row.getLong(CURRENCY) + "_" +
                        row.getLong(OWNORG) + "_" + row.getLong(OPPORG);

                Long rowType = row.getLong(ROWTYPE);
                // A total row is kept only if its period difference is non-null and non-zero;
                // otherwise its group key is remembered and the row is dropped.
                if (rowType == 1) {
                    BigDecimal periodDiff = row.getBigDecimal(PERIODDIFF);
                    if (null != periodDiff && periodDiff.compareTo(BigDecimal.ZERO) != 0) {
                        return true;
                    } else {
                        zeroData.add(groupKey);
                        return false;
                    }
                } else {
                    // Detail rows follow their group's total; a group whose total was not dropped
                    // keeps all its details, even those with zero difference.
                    return !zeroData.contains(groupKey);
                }
            }
        });
        return dataSet;
    }


    /**
     * 根据数据结果集，获取合计行
     * */
    private DataSet getTotalRows(DataSet dataSet){
        // Groups a copy so the detail set is left for the union in query; summing every amount and
        // difference per scheme, currency and org pair gives one total row, with accounts set to 0
        // and rowtype set to 1.
        return dataSet.copy().groupBy(new String[]{RECONSCHEME, CURRENCY, OWNORG, OPPORG})
                .sum(PDEBITFOR).sum(PCREDITFOR).sum(PYEARDEBITFOR).sum(PYEARCREDITFOR)
                .sum(OWNPERIODDIFF).sum(OWNYEARDIFF)
                .sum(OPPDEBITFOR).sum(OPPCREDITFOR)
                .sum(OPPYEARDEBITFOR).sum(OPPYEARCREDITFOR).sum(OPPPERIODDIFF)
                .sum(OPPYEARDIFF)
                .sum(PERIODDIFF)
                .sum(YEARDIFF).finish()
                .addField("0", OWNACCOUNT).addField("0", OPPACCOUNT).addField("1", ROWTYPE)
                .select("reconscheme,currency,pdebitfor,pcreditfor,pyeardebitfor,pyearcreditfor,ownperioddiff,ownyeardiff,ownorg,opporg,ownaccount,oppaccount,oppdebitfor,oppcreditfor,oppyeardebitfor,oppyearcreditfor,oppperioddiff,oppyeardiff,perioddiff,yeardiff,rowtype");
    }

    /**
     * 拼装为展示的对账明细行
     * */
    private DataSet getCompleteRows(DataSet ownData, DataSet oppData){
        // Own rows join counterpart rows where the scheme and currency match, org equals the other
        // side's oporg and vice versa, and seq matches; e.g. own org A with counterpart B, seq 2,
        // pairs with the counterpart's org B and oporg A row numbered 2. Total differences add
        // both signed sides: own debit 100 gives 100, counterpart credit 100 gives -100, so the
        // difference is 0; a side without a row counts as 0.
        DataSet dataSet = ownData.fullJoin(oppData).on(RECONSCHEME, RECONSCHEME).on(CURRENCY, CURRENCY).on("org", "oporg").on("oporg", "org").on("seq", "seq")
                .select(new String[]{RECONSCHEME, CURRENCY, PDEBITFOR, PCREDITFOR, PYEARDEBITFOR, PYEARCREDITFOR, "org ownorg", "oporg opporg", "account ownaccount", "perioddiff ownperioddiff", "yeardiff ownyeardiff"}, new String[]{"account oppaccount", "pdebitfor oppdebitfor", "pcreditfor oppcreditfor", "pyeardebitfor oppyeardebitfor", "pyearcreditfor oppyearcreditfor", "perioddiff oppperioddiff", "yeardiff oppyeardiff", "reconscheme oppreconscheme", "currency oppcurrency", "org rightownorg", "oporg rightopporg"}).finish().addField("coalesce(ownperioddiff,0)+coalesce(oppperioddiff,0)", PERIODDIFF).addField("coalesce(ownyeardiff,0)+coalesce(oppyeardiff,0)", YEARDIFF).addField("0", ROWTYPE);
        // Fills the group keys when one side has no match in the full join, so every row has a
        // scheme, currency and org pair for grouping and sorting.
        dataSet = dataSet.map(new MapFunction() {
            @Override
            public RowMeta getResultRowMeta() {
                return new RowMeta(new Field[]{new Field(RECONSCHEME, DataType.LongType), new Field(CURRENCY, DataType.LongType), new Field(PDEBITFOR, DataType.BigDecimalType), new Field(PCREDITFOR, DataType.BigDecimalType), new Field(PYEARDEBITFOR, DataType.BigDecimalType), new Field(PYEARCREDITFOR, DataType.BigDecimalType), new Field(OWNPERIODDIFF, DataType.BigDecimalType), new Field(OWNYEARDIFF, DataType.BigDecimalType), new Field(OWNORG, DataType.LongType), new Field(OPPORG, DataType.LongType), new Field(OWNACCOUNT, DataType.LongType), new Field(OPPACCOUNT, DataType.LongType), new Field(OPPDEBITFOR, DataType.BigDecimalType), new Field(OPPCREDITFOR, DataType.BigDecimalType), new Field(OPPYEARDEBITFOR, DataType.BigDecimalType), new Field(OPPYEARCREDITFOR, DataType.BigDecimalType), new Field(OPPPERIODDIFF, DataType.BigDecimalType), new Field(OPPYEARDIFF, DataType.BigDecimalType), new Field(PERIODDIFF, DataType.BigDecimalType), new Field(YEARDIFF, DataType.BigDecimalType), new Field(ROWTYPE, DataType.LongType)});
            }

            @Override
            public Object[] map(Row row) {
                // When only the counterpart row exists, its oporg is the own org and its org is
                // the opposite org, hence the crossed right-side fields.
                Long ownorg = row.getLong(OWNORG) == null ? row.getLong("rightopporg") : row.getLong(OWNORG);
                Long opporg = row.getLong(OPPORG) == null ? row.getLong("rightownorg") : row.getLong(OPPORG);
                Long reconscheme = row.getLong(RECONSCHEME) == null ? row.getLong(OPPRECONSCHEME) : row.getLong(RECONSCHEME);
                Long currency = row.getLong(CURRENCY) == null ? row.getLong(OPPCURRENCY) : row.getLong(CURRENCY);
                return new Object[]{reconscheme, currency, row.getBigDecimal(PDEBITFOR), row.getBigDecimal(PCREDITFOR), row.getBigDecimal(PYEARDEBITFOR), row.getBigDecimal(PYEARCREDITFOR), row.getBigDecimal(OWNPERIODDIFF), row.getBigDecimal(OWNYEARDIFF), ownorg, opporg, row.getLong(OWNACCOUNT), row.getLong(OPPACCOUNT), row.getBigDecimal(OPPDEBITFOR), row.getBigDecimal(OPPCREDITFOR), row.getBigDecimal(OPPYEARDEBITFOR), row.getBigDecimal(OPPYEARCREDITFOR), row.getBigDecimal(OPPPERIODDIFF), row.getBigDecimal(OPPYEARDIFF), row.getBigDecimal(PERIODDIFF), row.getBigDecimal(YEARDIFF), row.getLong(ROWTYPE)};
            }
        });
        return dataSet;
    }

    /**
     * 查询发生额数据，并按对账方案、币别、组织、对方组织分组生成序号
     * */
    private DataSet getRows(List<QFilter> filters){

        // period is read so each row can be checked against the selected period below; assgrp is
        // selected but not grouped on.
        String selectFields = "period,reconscheme,currency,org,oporg,account,pdebitfor,pcreditfor,pyeardebitfor,pyearcreditfor,assgrp";
        // Grouping by period keeps one row per account and period; the common filter has already
        // limited rows to period <= selected and endperiod > selected.
        DataSet rows = QueryServiceHelper.queryDataSet( AccReconciliationQryRpt.class.getName(), "ict_acctpuchamt", selectFields,  filters.toArray(new QFilter[0]), null)
                .groupBy(new String[]{RECONSCHEME, CURRENCY, "org", "oporg", "account", PERIOD})
                .sum(PDEBITFOR).sum(PCREDITFOR)
                .sum(PYEARDEBITFOR).sum(PYEARCREDITFOR).finish();

        // Running row counter per scheme, currency, org and oporg group; it is kept outside the
        // map function so it persists across rows.
        Map<String, Long> seqMap = new HashMap<>(10);
        FilterInfo filterInfo = this.getQueryParam().getFilter();
        DynamicObject period = filterInfo.getDynamicObject("periodfield");
        // The selected period must be present here, as its id is read without a null check.
        long periodId = period.getLong("id");
        rows = rows.map(new MapFunction() {
            @Override
            public RowMeta getResultRowMeta() {
                return new RowMeta(new Field[]{new Field(RECONSCHEME, DataType.LongType), new Field(CURRENCY, DataType.LongType), new Field(PDEBITFOR, DataType.BigDecimalType), new Field(PCREDITFOR, DataType.BigDecimalType), new Field(PYEARDEBITFOR, DataType.BigDecimalType), new Field(PYEARCREDITFOR, DataType.BigDecimalType), new Field("org", DataType.LongType), new Field("oporg", DataType.LongType), new Field("account", DataType.LongType), new Field("seq", DataType.LongType)});
            }

            @Override
            public Object[] map(Row row) {
                String groupKey = row.getLong(RECONSCHEME) + "_" + row.getLong(CURRENCY) + "_" + row.getLong("org") + "_" + row.getLong("oporg");
                Long seq = seqMap.get(groupKey);
                // The first row of a group gets 1 and each later row one more, e.g. three account
                // rows in one group get 1, 2 and 3; this seq is the join key that pairs rows
                // across sides.
                if (null == seq){
                    seq = 1L;
                }else{
                    seq += 1;
                }
                // 本期有值列，需判断期间是否等于 FilterInfo 中选中的期间，如果不等，需改为 Zero
                BigDecimal pdebitfor = row.getLong(PERIOD) != periodId ? BigDecimal.ZERO : row.getBigDecimal(PDEBITFOR);
                BigDecimal pcreditfor = row.getLong(PERIOD) != periodId ? BigDecimal.ZERO : row.getBigDecimal(PCREDITFOR);

                // 本年值，则需判断期间的年度是否等于 FilterInfo 中选中的期间的年度，如果不等，则改为Zero
                BigDecimal pyeardebitfor = PeriodUtil.getYear(row.getLong(PERIOD)) != PeriodUtil.getYear(periodId) ? BigDecimal.ZERO : row.getBigDecimal(PYEARDEBITFOR);
                BigDecimal pyearcreditfor = PeriodUtil.getYear(row.getLong(PERIOD)) != PeriodUtil.getYear(periodId) ? BigDecimal.ZERO : row.getBigDecimal(PYEARCREDITFOR);
                seqMap.put(groupKey,seq);
                return new Object[]{row.getLong(RECONSCHEME), row.getLong(CURRENCY), pdebitfor,
                        pcreditfor, pyeardebitfor, pyearcreditfor,
                        row.getLong("org"),  row.getLong("oporg"),
                        row.getLong("account"), seq };
            }
        });

        // Differences are debit minus credit, e.g. period debit 80 and credit 30 give a period
        // difference of 50.
        return rows.addField(PDEBITFOR + "-" + PCREDITFOR, PERIODDIFF)
                .addField(PYEARDEBITFOR + "-" + PYEARCREDITFOR, YEARDIFF);
    }

    /**
     * 余额查询：按期末余额的方向拆分为借方或贷方，并分组生成序号
     * */
    private DataSet getRowsForBalance(List<QFilter> filters){
        String selectFields = "reconscheme,currency,org,oporg,account,pendfor,assgrp";
        // Amounts are summed per account with no period split, and the period and year fields are
        // filled with 0 so the row layout matches getRows for the join.
        DataSet rows = QueryServiceHelper.queryDataSet( AccReconciliationQryRpt.class.getName(), "ict_acctpuchamt", selectFields,  filters.toArray(new QFilter[0]), null)
                .groupBy(new String[]{RECONSCHEME, CURRENCY, "org", "oporg", "account"})
                .sum(PENDFOR).finish().addField("0",PDEBITFOR).addField("0",PCREDITFOR)
                .addField("0", PYEARDEBITFOR).addField("0", PYEARCREDITFOR)
                .addField("0",PERIODDIFF).addField("0",YEARDIFF);

        Map<String, Long> seqMap = new HashMap<>(10);
        rows = rows.map(new MapFunction() {
            @Override
            public RowMeta getResultRowMeta() {
                return new RowMeta(new Field[]{new Field(RECONSCHEME, DataType.LongType), new Field(CURRENCY, DataType.LongType), new Field(PDEBITFOR, DataType.BigDecimalType), new Field(PCREDITFOR, DataType.BigDecimalType), new Field(PYEARDEBITFOR, DataType.BigDecimalType), new Field(PYEARCREDITFOR, DataType.BigDecimalType), new Field(PERIODDIFF, DataType.BigDecimalType), new Field(YEARDIFF, DataType.BigDecimalType), new Field("org", DataType.LongType), new Field("oporg", DataType.LongType), new Field("account", DataType.LongType), new Field("seq", DataType.LongType)});
            }

            @Override
            public Object[] map(Row row) {
                BigDecimal pdebitfor = BigDecimal.ZERO;
                BigDecimal pcreditfor = BigDecimal.ZERO;

                BigDecimal pendFor = row.getBigDecimal(PENDFOR);
                // Positive balances go to debit and all others to credit as an absolute value,
                // e.g. -50 gives debit 0 and credit 50, and 0 gives credit 0.
                if (pendFor.compareTo(BigDecimal.ZERO) > 0) {
                    pdebitfor = pendFor;
                } else {
                    pcreditfor = pendFor.abs();
                }

                String groupKey = row.getLong(RECONSCHEME) + "_" + row.getLong(CURRENCY) + "_" + row.getLong("org") + "_" + row.getLong("oporg");
                // Numbers rows per group exactly as getRows does, so the join pairs both sides in
                // the same way.
                Long seq = seqMap.get(groupKey);
                if (null == seq){
                    seq = 1L;
                }else{
                    seq = seq +1;
                }
                seqMap.put(groupKey,seq);
                // The period difference slot carries the signed balance, so the joined perioddiff
                // sums both sides' signed balances; the year difference stays 0.
                return new Object[]{row.getLong(RECONSCHEME), row.getLong(CURRENCY), pdebitfor,
                        pcreditfor, row.getBigDecimal(PYEARDEBITFOR), row.getBigDecimal(PYEARCREDITFOR),
                        pendFor,row.getBigDecimal(YEARDIFF),
                        row.getLong("org"),  row.getLong("oporg"),
                        row.getLong("account"), seq };
            }
        });
        return rows;
    }

    /**
     * 余额查询时重置列头：本期差异列改为“差异”，本期金额分组改为“抽取金额”，隐藏本年差异及本年金额列
     * */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // Columns change only in balance mode; in any other mode the list is returned as passed
        // in.
        FilterInfo filterInfo = this.getQueryParam().getFilter();
        String amountType = filterInfo.getString("amounttype");
        if ("balance".equals(amountType)){
            for (AbstractReportColumn column : columns) {
                if (column instanceof ReportColumn) {
                    String fieldKey = ((ReportColumn) column).getFieldKey();
                    // Only top-level ReportColumn entries are matched here; columns nested in
                    // groups are reached only through the year-group branch below.
                    if ("perioddiff".equals(fieldKey)){
                        column.setCaption(new LocaleString(ResManager.loadKDString("差异","AccReconciliationQryRpt_1","fi-ict-report", new Object[0])));
                    }else if ("yeardiff".equals(fieldKey)){
                        ((ReportColumn) column).setHide(true);
                    }
                } else if (column instanceof ReportColumnGroup) {
                    String fieldKey = ((ReportColumnGroup) column).getFieldKey();
                    switch (fieldKey) {
                        case "ownperiodamount":
                        case "oppperiodamount":
                            column.setCaption(new LocaleString(ResManager.loadKDString("抽取金额","AccReconciliationQryRpt_0","fi-ict-report", new Object[0])));
                            break;
                        case "ownyearamount":
                        case "oppyearamount":
                            // Only direct ReportColumn children of the year groups are hidden; the
                            // group header itself is left as is.
                            List<AbstractReportColumn> childList = ((ReportColumnGroup) column).getChildren();
                            for (AbstractReportColumn child : childList) {
                                if (child instanceof ReportColumn) {
                                    ((ReportColumn) child).setHide(true);
                                }
                            }
                            break;
                    }

                }
            }
        }
        return columns;
    }

    /**
     * Adds org restrictions for one side: the own side uses org for the selected own orgs and
     * oporg for the selected opposite orgs, and the counterpart side uses the reverse.
     */
    private void addOrgFilter(List<QFilter> filters, boolean isOwnOrg){
        FilterInfo filterInfo = this.getQueryParam().getFilter();

        DynamicObjectCollection ownOrgField = filterInfo.getDynamicObjectCollection("ownorgfield");
        DynamicObjectCollection oppOrgField = filterInfo.getDynamicObjectCollection("opporgfield");

        if (isOwnOrg){
            // A null selection adds no restriction, so every org qualifies on that key.
            if (null != ownOrgField) {
                filters.add(new QFilter("org", "in", getChildOrgByOrg(ownOrgField)));
            }

            if (null !=oppOrgField){
                filters.add(new QFilter("oporg", "in", getChildOrgByOrg(oppOrgField)));
            }
        }else {
            if (null != ownOrgField) {
                filters.add(new QFilter("oporg", "in", getChildOrgByOrg(ownOrgField)));
            }

            if (null !=oppOrgField){
                filters.add(new QFilter("org", "in", getChildOrgByOrg(oppOrgField)));
            }
        }

    }

    /**
     * 初始化公共过滤条件：期间、对账方案、币别
     * */
    private void initCommonFilter(List<QFilter> filters){
        // Shared by both sides, so both read the same period, scheme and currency range.
        FilterInfo filterInfo = this.getQueryParam().getFilter();

        DynamicObject period = filterInfo.getDynamicObject("periodfield");
        // A row counts for the selected period if it started at or before it and its end period
        // lies after it; with no period selected no period filter is added.
        if (null != period) {
            filters.add(new QFilter(PERIOD, "<=", period.getLong("id")));
            filters.add(new QFilter("endperiod", ">", period.getLong("id")));
        }

        DynamicObjectCollection reconScheme = filterInfo.getDynamicObjectCollection("reconschemefield");
        if (null != reconScheme) {
            filters.add(new QFilter(RECONSCHEME, "in", getIdsOfObjects(reconScheme)));
        }

        String currency = filterInfo.getString("currencyfield");
        // Any value other than allcurrency must be a numeric currency id string, since it is
        // parsed as a long.
        if (!"allcurrency".equals(currency)){
            filters.add(new QFilter(CURRENCY, "=", Long.parseLong(currency)));
        }
    }

    /**
     * Collects the id of each selected object in order, keeping duplicates.
     */
    private List<Long> getIdsOfObjects(DynamicObjectCollection objList) {
        return objList.stream().map(t -> t.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取包含子组织的所有组织 ID
     */
    private Set<Long> getChildOrgByOrg(DynamicObjectCollection objList) {
        // Collecting into a set drops repeated ids before the child orgs are looked up.
        Set<Long> orgIds = objList.stream().map(t -> t.getLong("id")).collect(Collectors.toSet());
        return ICTUtils.getChildOrgId(orgIds, true);
    }
}
