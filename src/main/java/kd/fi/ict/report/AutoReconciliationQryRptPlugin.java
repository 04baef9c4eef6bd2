/*
 * Builds an intercompany reconciliation report that sums unmatched and partly matched relation
 * records per owning org, opposing org, currency and reconciliation scheme, split into balances
 * before the chosen period, within it, and cumulatively. query first turns the filter into
 * instance state: transaction type, owning and opposing org sets, orgMap, common QFilters and the
 * expression map. It then queries record rows in org batches for periods before and equal to the
 * chosen one. Each opposing org's rows are folded onto the owning org's key by zeroing the own
 * columns and swapping org with oporg, and the sides are merged, given totals and differences, and
 * filtered by org pair. An export request skips all of this and returns raw detail rows for one
 * selected report row, while getColumns builds a matching column layout from entity metadata.
 */
package kd.fi.ict.report;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.FlexReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.enums.CheckStatus;
import kd.fi.ict.enums.TransactionType;
import kd.fi.ict.util.DataSetUtils;
import kd.fi.ict.util.ICTUtils;
import kd.fi.ict.util.PeriodUtil;

/**
 * 自动对账查询报表插件
 */
public class AutoReconciliationQryRptPlugin extends AbstractReportListDataPlugin {
    /**
     * Logs the resolved org union, the orgMap and the assembled filters while the report state is
     * initialised.
     */
    private final Log LOGGER = LogFactory.getLog(AutoReconciliationQryRptPlugin.class.getName());
    /**
     * Filter of the running query; assigned in initCommonFilters and read by queryRecordSet for
     * the period id, so record queries must run after that initialisation.
     */
    private FilterInfo filterInfo;
    /**
     * Transaction type of the first selected scheme; it decides cash-flow versus account handling:
     * entity and table choice, debit/credit codes and column captions.
     */
    private String transactionType;
    /**
     * Owning orgs: the selected orgs, expanded with their child orgs. Empty until initCommonFilters
     * sets it, so with none selected getOrgIds finds no records and gives {0}, which matches none.
     */
    Set<Long> orgIds = new HashSet<>(16);
    /**
     * Maps each org of a selected org's subtree to the other orgs of that subtree; a lone org maps
     * to [0]. Feeds buildInternalFilterCondition.
     */
    Map<Long, List<Long>> orgMap;
    /**
     * Opposing orgs, resolved from the oporg filter the same way as orgIds; when empty, opporg is
     * not restricted by the base filter and calculateCurrentData picks the opposing side by oporg
     * instead of org.
     */
    Set<Long> opOrgIds;
    /**
     * Union of orgIds and opOrgIds; used to trim orgMap groups and to derive the orgs whose period
     * type matches.
     */
    Set<Long> allOrgIds = new HashSet<>(16);
    /**
     * Subset of allOrgIds whose period type matches the selected period's; record queries are
     * batched over these ids as their org filter.
     */
    Set<Long> orgIdsForPeriodType = new HashSet<>(16);
    /**
     * Restricts records to the masterid values of the selected schemes; built in initCommonFilters
     * and appended as the last common filter.
     */
    QFilter schemaFilter;
    /**
     * 初始化过滤条件
     */
    List<QFilter> commonFilters = new ArrayList<>(0);

    /**
     * 预处理数据初始化
     */
    private Map<String, Map<String, String>> fieldMapping = new HashMap<>(3);

    /**
     * Columns read from each entity; the cash-flow list aliases concurrency to currency and
     * convertamtbal to amtbal, so the same expressions and grouping keys serve both entities.
     */
    private static final String recordFields = "org,oporg,currency,reconscheme,amtbal,dc", recordCfFields = "org,oporg,concurrency as currency,reconscheme,convertamtbal as amtbal,dc";

    /**
     * Grouping key of every summation; an owning row and an opposing row meet on one key only when
     * these four values coincide after org and oporg are swapped.
     */
    private static final String[] groupByFields = new String[]{"org", "oporg", "currency", "reconscheme"};


    /**
     * Export requests return detail rows at once without touching report state. Otherwise the
     * order matters: initializeReportData fills the org sets, filters and expression map that
     * every later step reads.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object obj) {
        //处理导出事项
        if (isExportDetail()) {
            return exportDetail();
        }
        // 获取查询参数和过滤信息
        FilterInfo filterInfo = queryParam.getFilter();
        // 初始化报表数据
        initializeReportData(queryParam);
        // 设置orgIds和oporgIds的字符串拼接
        String orgId = formatOrgIdsToCommaString(orgIds);
        // Both lists begin with a 0 placeholder, so the IN clauses built from them are never
        // empty; an empty opOrgIds yields just "0".
        String oporgId = formatOrgIdsToCommaString(opOrgIds);
        // 调用各个方法得到数据集
        DataSet historicalData = queryHistoricalData(orgId, oporgId);
        // Historical and current sets each carry only their own pre* or cur* columns;
        // mergeAndFillData pads and combines them.
        DataSet currentPeriodData = queryCurrentData(orgId, oporgId);
        DataSet mergedData = mergeAndFillData(historicalData, currentPeriodData);
        DataSet resultWithSumFields = addSummaryFields(mergedData);
        // The final set keeps only cross-org rows in the requested org ranges and, when asked,
        // drops pairs inside one selected org group.
        return applyFiltersAndDifferences(resultWithSumFields, filterInfo, orgId, oporgId);
    }

    /**
     * Historical part: records dated before the selected period, summed into the pre* columns
     * named by the keys of the "pre" map.
     */
    private DataSet queryHistoricalData(String orgId, String oporgId) {
        String[] preFields = fieldMapping.get("pre").keySet().toArray(new String[0]);
        return calculateHistoricalData(orgId, oporgId, preFields);
    }

    /**
     * Current part: records of exactly the selected period, summed into the cur* columns named by
     * the keys of the "cur" map.
     */
    private DataSet queryCurrentData(String orgId, String oporgId) {
        String[] curFields = fieldMapping.get("cur").keySet().toArray(new String[0]);
        return calculateCurrentData(orgId, oporgId, curFields);
    }

    /**
     * Pads each side with the other side's columns as constant "0" so both share one schema before
     * the union, then sums per key. A key that has history only ends up with its pre* sums and
     * every cur* column at 0.
     */
    private DataSet mergeAndFillData(DataSet historicalData, DataSet currentData) {
        String[] curFields = fieldMapping.get("cur").keySet().toArray(new String[0]);
        historicalData = historicalData.addFields(DataSetUtils.fillStringArray(curFields.length, "0"), curFields);

        String[] preFields = fieldMapping.get("pre").keySet().toArray(new String[0]);
        currentData = currentData.addFields(DataSetUtils.fillStringArray(preFields.length, "0"), preFields);

        return DataSetUtils.gainSumSetByAmount(DataSetUtils.mergeDataSets(new DataSet[]{historicalData, currentData}));
    }

    /**
     * Adds the cumulative columns from the "sum" map and re-exposes the key columns under report
     * names by adding aliases and then dropping the originals. reconresult is stamped with the
     * constant "2", and booktypeid is added when a book type is chosen. Map keys become the new
     * column names and map values their expressions.
     */
    private DataSet addSummaryFields(DataSet dataSet) {
        Map<String, String> fieldAliasMap = new HashMap<>(10);
        fieldAliasMap.putAll(fieldMapping.get("sum"));
        fieldAliasMap.put("ownorg", "org");
        fieldAliasMap.put("opporg", "oporg");
        fieldAliasMap.put("scheme", "reconscheme");
        fieldAliasMap.put("reconresult", "2");
        // booktypeid is added only when the filter holds a book type object; otherwise the column
        // is absent from the result.
        addBookTypeField(fieldAliasMap);
        // Dropping org, oporg and reconscheme after aliasing them leaves ownorg, opporg and scheme
        // as the key columns that the later filters refer to.
        return dataSet
                .addFields(fieldAliasMap.values().toArray(new String[0]), fieldAliasMap.keySet().toArray(new String[0]))
                .removeFields(new String[]{"org", "oporg", "reconscheme"});
    }

    /**
     * A missing booktype filter item or a null value adds nothing to the alias map.
     */
    private void addBookTypeField(Map<String, String> fieldAliasMap) {
        FilterItemInfo bookType = getQueryParam().getFilter().getFilterItem("booktype");
        if (Objects.nonNull(bookType)) {
            DynamicObject bookTypeValue = (DynamicObject) bookType.getValue();
            if (bookTypeValue != null) {
                long bookTypeId = bookTypeValue.getLong("id");
                fieldAliasMap.put("booktypeid", String.valueOf(bookTypeId));
            }
        }
    }

    /**
     * Adds prediffamt, diffamt and sumdiffamt, then filters with the base condition, joined by AND
     * to the internal-group condition when the nointernalrecon flag is set.
     */
    private DataSet applyFiltersAndDifferences(DataSet dataSet, FilterInfo filterInfo, String orgId, String oporgId) {
        // 添加字段
        dataSet = dataSet.addFields(fieldMapping.get("diff").values().toArray(new String[0]),
                fieldMapping.get("diff").keySet().toArray(new String[0]));

        // 构建基础过滤条件
        String filterCondition = buildBaseFilterCondition(orgId, oporgId);

        // 处理额外过滤项
        if (filterInfo.getBoolean("nointernalrecon")) {
            String internalFilter = buildInternalFilterCondition();
            filterCondition = filterCondition + " AND (" + internalFilter + ")";
        }

        // 应用过滤条件
        return dataSet.filter(filterCondition);
    }

    /**
     * Rows whose ownorg equals opporg are always dropped. ownorg must be in the owning list, and
     * opporg must be in the opposing list only when opOrgIds is non-empty. Example: orgId "0,10"
     * and opOrgIds {20} give "ownorg <> opporg AND ownorg IN (0,10) AND opporg IN (0,20)".
     */
    private String buildBaseFilterCondition(String orgId, String oporgId) {
        StringBuilder filterBuilder = new StringBuilder();
        filterBuilder.append("ownorg <> opporg AND ownorg IN (" + orgId + ")");

        if (!opOrgIds.isEmpty()) {
            filterBuilder.append(" AND opporg IN (" + oporgId + ")");
        }

        return filterBuilder.toString();
    }

    /**
     * One OR term per orgMap entry, each keeping that owning org's rows whose opposing org lies
     * outside its group. Example: {10=[11], 11=[10]} gives "(ownorg = 10 AND opporg NOT IN (11))
     * OR (ownorg = 11 AND opporg NOT IN (10)) ". An org mapped to [0] excludes no opposing org.
     */
    private String buildInternalFilterCondition() {
        StringBuilder sqlFilterBuilder = new StringBuilder();
        String sqlPartTemplate = "(ownorg = %s AND opporg NOT IN (%s))"; // 定义SQL片段模板

        orgMap.forEach((parentId, childIds) -> {
            // 将child id列表转换为逗号分隔的字符串，若id是数字，可以直接使用，若是其他类型需要注意额外处理
            String childIdList = childIds.stream().map(String::valueOf).collect(Collectors.joining(","));
            // Every term is followed by " OR "; the return cuts the last three characters, which
            // leaves a single trailing space.
            sqlFilterBuilder.append(String.format(sqlPartTemplate, parentId, childIdList)).append(" OR ");
        });

        // 移除最后一个 " OR "
        return sqlFilterBuilder.substring(0, sqlFilterBuilder.length() - 3);
    }


    /**
     * Order is required here. The transaction type comes first because createFieldExpressionMap
     * and getOrgIds depend on it, and initCommonFilters must fill allOrgIds before
     * orgIdsForPeriodType is derived from it.
     */
    @SuppressWarnings("unchecked")
    private void initializeReportData(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObjectCollection reconSchemes = filterInfo.getDynamicObjectCollection("reconscheme");
        // Only the first selected scheme sets the type; get(0) needs at least one scheme in the
        // filter.
        transactionType = reconSchemes.get(0).getString("transactiontype");
        // createFieldExpressionMap fills the existing fieldMapping in place and returns that same
        // map.
        fieldMapping = createFieldExpressionMap();
        commonFilters = initCommonFilters(queryParam);
        DynamicObject period = PeriodUtil.getCurrentPeriod(filterInfo.getLong("period"));
        // Narrows allOrgIds to orgs using the selected period's period type; both record queries
        // run only for these orgs.
        orgIdsForPeriodType = AccSysUtil.getOrgsByPeriodType(allOrgIds, period.getLong("periodtype.id"));
    }


    /**
     * 计算期初数据
     */
    @SuppressWarnings("unchecked")
    private DataSet calculateHistoricalData(String owningOrgIds, String opposingOrgIds, String[] preFields) {
        // 批量从数据库检索数据以避免超过参数限制
        DataSet historicalData = BatchProcessUtil.batchQueryDataSet(orgIdsForPeriodType, batchData -> {
            // 准备特定于当前批次的过滤器列表
            List<QFilter> filters = new ArrayList<>(commonFilters);
            // 为当前批次添加组织过滤器
            filters.add(new QFilter("org", "in", batchData));
            // 使用已构建的 QFilter 数组执行查询
            return queryPreRecordSet(filters);
        });

        // 获取拥有组织的组
        DataSet owningOrgData = ICTUtils.gainSumSet(historicalData, groupByFields, preFields)
                .filter("org in (" + owningOrgIds + ")");

        // 为不相关字段添加零
        String[] opposingFieldsToZero = Arrays.stream(preFields).filter(field -> field.contains("opp")).toArray(String[]::new);
        // The owning side keeps its own* columns and zeroes every opp* column. The split relies on
        // each pre field name containing "own" or "opp".
        owningOrgData = addZeroFields(owningOrgData, opposingFieldsToZero);

        // 获取对立组织的数据
        DataSet opposingOrgData = ICTUtils.gainSumSet(historicalData, groupByFields, preFields)
                .filter("org in (" + opposingOrgIds + ")");

        // 为不相关字段添加零
        String[] owningFieldsToZero = Arrays.stream(preFields).filter(field -> field.contains("own")).toArray(String[]::new);

        // The opposing side keeps only opp* columns. After the swap below, a row booked by org 20
        // against org 10 is keyed as org 10 and oporg 20, so it sums with org 10's own row. If org
        // 10 has 100 debit and org 20 has 100 credit, the key (10, 20) gets preowndebitamt 100 and
        // preoppcreditamt 100, and prediffamt becomes 0.
        opposingOrgData = addZeroFields(opposingOrgData, owningFieldsToZero);

        // 交换字段
        opposingOrgData = DataSetUtils.swapFields(opposingOrgData, "org", "oporg");

        // 合并
        DataSet mergedData = DataSetUtils.mergeDataSets(new DataSet[]{owningOrgData, opposingOrgData});

        // 返回根据金额计算总数的数据集
        return DataSetUtils.gainSumSetByAmount(mergedData);
    }

    /**
     * 计算当前数据
     */
    @SuppressWarnings("unchecked")
    private DataSet calculateCurrentData(String owningOrgId, String opposingOrgId, String[] curFields) {
        // 批量从数据库检索数据以避免超过参数限制
        DataSet currentData = BatchProcessUtil.batchQueryDataSet(orgIdsForPeriodType, batchData -> {
            // 准备特定于当前批次的过滤器列表
            List<QFilter> filters = new ArrayList<>(commonFilters);
            // 为当前批次添加过滤器
            filters.add(new QFilter("org", "in", batchData));
            // 使用已构建的 QFilter 数组执行查询
            return queryCurrRecordSet(filters);
        });

        // 现在，进行本地数据集操作
        DataSet currentSumData = ICTUtils.gainSumSet(currentData, groupByFields, curFields);

        // 构建属于本方组织的数据集
        DataSet owningOrgCurrentData = currentSumData.filter("org in (" + owningOrgId + ")");
        // 为不相关字段添加零
        String[] opposingFieldsToZero = Arrays.stream(curFields).filter(field -> field.contains("opp")).toArray(String[]::new);
        // Same zeroing as for the historical part, applied to the cur* columns.
        owningOrgCurrentData = addZeroFields(owningOrgCurrentData, opposingFieldsToZero);

        // 构建属于对方组织的数据集，opOrgIds 不为空时取org in(opOrgId)，否则取oporg in(opOrgId)
        DataSet opposingOrgCurrentData;
        // With no opposing orgs resolved, the opposing side is taken from rows whose oporg is in
        // the list; otherwise, as in calculateHistoricalData, rows are chosen by org.
        if (opOrgIds == null || opOrgIds.isEmpty()) {
            opposingOrgCurrentData = currentSumData.filter("oporg in (" + opposingOrgId + ")");
        } else {
            opposingOrgCurrentData = currentSumData.filter("org in (" + opposingOrgId + ")");
        }
        // 对opposingOrgCurrentData进行本地数据集操作，首先，为不相关字段添加零并交换相关字段的值
        String[] owningFieldsToZero = Arrays.stream(curFields).filter(field -> field.contains("own")).toArray(String[]::new);
        opposingOrgCurrentData = addZeroFields(opposingOrgCurrentData, owningFieldsToZero);
        // The swap aligns the opposing rows with the owning org's key before the merge.
        opposingOrgCurrentData = DataSetUtils.swapFields(opposingOrgCurrentData, "org", "oporg");

        // 合并
        DataSet mergedData = DataSetUtils.mergeDataSets(new DataSet[]{owningOrgCurrentData, opposingOrgCurrentData});
        // Summing again collapses the owning row and the swapped opposing row of one key into a
        // single row.
        return DataSetUtils.gainSumSetByAmount(mergedData);
    }

    /**
     * 将数据集中指定字段的值置为 '0' 的辅助方法。
     *
     * @param dataset       要修改的数据集。
     * @param fieldsToAdd   要置零的字段。
     * @return 指定字段值为零的修改后的数据集。
     */
    private DataSet addZeroFields(DataSet dataset, String[] fieldsToAdd) {
        // Overwrites each named column with the constant "0" and leaves the key columns and the
        // other amounts as they are.
        return dataset.updateFields(fieldsToAdd, DataSetUtils.fillStringArray(fieldsToAdd.length, "0"));
    }

    /**
     * 将给定的长整型组织ID集合格式化为一个逗号分隔的字符串，首个元素默认为"0"。
     *
     * @param orgIds 表示组织ID的长整型值集合。可能为null。
     * @return 一个字符串，其中包含逗号分隔的ID列表，以以下其中一种方式格式化：
     * - 如果输入的是null或空集合，返回字符串"0"。
     * - 如果输入包含多个ID，返回一个字符串，包含逗号分隔的ID列表，以确保首个元素被设置为"0"。
     * 注意：如果集合包含多个唯一的ID，返回的字符串将包括这些ID加上预先存在的"0"，并用逗号分隔。
     * 例如，对于集合[1, 2, 3]，返回的字符串将是"0,1,2,3"。
     */
    private String formatOrgIdsToCommaString(Set<Long> orgIds) {
        // Starting with "0," keeps the result non-empty: null or an empty set gives "0", and {3,5}
        // gives "0,3,5" in the set's iteration order. The trailing comma is cut before returning.
        StringBuilder orgIdBuilder = new StringBuilder("0,");
        if (orgIds != null) {
            for (Long orgId : orgIds) {
                orgIdBuilder.append(orgId.toString()).append(",");
            }
        }
        // 移除末尾的逗号
        return orgIdBuilder.substring(0, orgIdBuilder.length() - 1);
    }

    /**
     * 导出选中行的明细数据
     */
    protected DataSet exportDetail() {
        // The selected report row arrives in the custom params as selectrowdata and supplies the
        // org pair, book type, scheme and currency.
        DynamicObject selectRowData = (DynamicObject) getQueryParam().getCustomParam().get("selectrowdata");

        // 根据选定的行信息，初始化要过滤的组织ID集合
        Set<Long> orgIds = Sets.newHashSet(selectRowData.getLong("ownorg.id"), selectRowData.getLong("opporg.id"));

        // 初始化过滤器
        QFilter filters = new QFilter("org", "in", orgIds);
        filters.and(new QFilter("booktype", "=", selectRowData.getLong("booktypeid.id")));
        // Both org and oporg must be in the pair set, so records booked by either side against the
        // other are exported together.
        filters.and(new QFilter("oporg", "in", orgIds));
        filters.and(new QFilter("period", "=", getQueryParam().getFilter().getLong("period")));
        filters.and(new QFilter("reconscheme", "=", selectRowData.getLong("scheme.id")));

        // 根据导出类型添加不同的币别过滤条件
        if (isExportAcctRecord()) {
            // Account records match on currency; cash-flow records match on concurrency, the
            // column the report aliases as currency.
            filters.and(new QFilter("currency", "=", selectRowData.getLong("currency.id")));
        } else {
            filters.and(new QFilter("concurrency", "=", selectRowData.getLong("currency.id")));
        }

        // 添加单据状态过滤条件
        filters.and(new QFilter("billstatus", "in", new String[]{"A", "B"}));

        // 添加勾稽状态过滤条件(未勾稽和部分勾稽)
        filters.and(new QFilter("status", "in", new String[]{CheckStatus.NONE.getValue(), CheckStatus.PART_CHECK.getValue()}));

        DataSet result;

        // 查询数据集
        if (isExportAcctRecord()) {
            // Aliases such as org→ownorg and assgrp→acctassgrp must equal the column keys that
            // getColumns builds for this entity. The verified amount is original minus unmatched
            // balance: amt 100 and amtbal 30 give amtverify 70.
            result = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".exportDetail", "ict_relacctrecord",
                    "org ownorg, "
                            + "oporg opporg, "
                            + "edescription, "
                            + "billno, "
                            + "period, "
                            + "vouchertype, "
                            + "vchcreator, "
                            + "bizdate, "
                            + "bookeddate, "
                            + "account, "
                            + "account.fullname accountfullname, "
                            + "assgrp acctassgrp, "
                            + "currency, "
                            + "dc, "
                            + "billstatus, "
                            + "amt, "
                            + "amtloc, "
                            + "amtbal, "
                            + "amtballoc, "
                            + "remark",
                    filters.toArray(), null);

            // 新增字段
            result = result.addFields(new String[]{"amt - amtbal", "amtloc - amtballoc"},
                    new String[]{"amtverify", "amtverifyloc"});
        } else {
            // Cash-flow variant: concurrency is aliased as currency for the amount columns, and
            // verified amounts come from convertamt and amt minus their balances.
            result = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".exportDetail", "ict_relcfrecord",
                    "org ownorg, "
                            + "oporg opporg, "
                            + "edescription, "
                            + "billno, "
                            + "period, "
                            + "vouchertype, "
                            + "vchcreator, "
                            + "bizdate, "
                            + "bookeddate, "
                            + "cashflowitem, "
                            + "assgrp cfitemassgrp, "
                            + "concurrency currency, "
                            + "dc, "
                            + "billstatus, "
                            + "convertamt, "
                            + "amt, "
                            + "convertamtbal, "
                            + "amtbal, "
                            + "remark",
                    filters.toArray(), null);

            // 新增字段
            result = result.addFields(new String[]{"convertamt - convertamtbal", "amt - amtbal"},
                    new String[]{"amtverify", "amtverifyloc"});
        }
        return result;
    }


    /**
     * 初始化过滤条件
     */
    private List<QFilter> initCommonFilters(ReportQueryParam queryParam) {
        // 获取过滤参数集
        filterInfo = queryParam.getFilter();
        // 声明过滤条件
        List<QFilter> filters = new ArrayList<>();
        // 获取方案id集合
        List<Long> schemasList = getSchemas(filterInfo.getDynamicObjectCollection("reconscheme"));
        // 添加方案过滤条件
        schemaFilter = new QFilter("reconscheme", "in", schemasList);
        // The book type filter is added only when a book type is chosen and compares its pk value.
        if (Objects.nonNull(filterInfo.getDynamicObject("booktype"))) {
            // 添加账簿类型过滤条件
            QFilter bookTypeFilter = new QFilter("booktype", "=", filterInfo.getDynamicObject("booktype").getPkValue());
            filters.add(bookTypeFilter);
        }
        // 添加勾稽状态过滤条件  勾稽状态为未勾稽和部分勾稽
        QFilter statusFilter = new QFilter("status", "in", new String[]{CheckStatus.NONE.getValue(), CheckStatus.PART_CHECK.getValue()});
        filters.add(statusFilter);

        // 获取对账组织中方案和本级组织以及本级组织的子级组织
        orgIds = getChildOrgByOrg(getOrgIds(filterInfo.getDynamicObjectCollection("org"), schemasList));
        // 对方组织的本级和子级组织集合
        opOrgIds = getChildOrgByOrg(getOrgIds(filterInfo.getDynamicObjectCollection("oporg"), schemasList));

        // orgIds is assigned before opOrgIds is resolved, because getOrgIds reads orgIds when no
        // opposing org is selected.
        allOrgIds.addAll(orgIds);
        allOrgIds.addAll(opOrgIds);

        LOGGER.info("- AutoReconciliationQryRptPlugin - allOrgIds : {}", allOrgIds);
        DynamicObjectCollection orgDynColl = Optional.ofNullable(filterInfo.getDynamicObjectCollection("org"))
                .orElseGet(DynamicObjectCollection::new);
        // Sorting by ascending id lets the lower-id selected org claim orgMap entries first; the
        // sort reorders the filter's own collection.
        orgDynColl.sort(Comparator.comparing(v -> v.getLong("id")));

        // 按id升序，初始化orgMap
        orgMap = new HashMap<>(orgDynColl.size());
        // For each selected org, takes the org and its children that lie in allOrgIds and maps
        // every member to the others. Example: org 1 with subtree {1,2,3} gives 1→[2,3], 2→[1,3],
        // 3→[1,2]. A later selected org 2 with subtree {2,3} leaves those entries unchanged.
        orgDynColl.forEach(v -> { // value为同一所选组织下除自身外的其他组织
            long orgId = v.getLong("id"); // 取出查询框对应JSON的id
            Set<Long> childOrgByOrg = getChildOrgByOrg(Collections.singleton(orgId)); // 用该id查询对应org的子级及自身
            childOrgByOrg.retainAll(allOrgIds);
            childOrgByOrg.forEach(x -> {
                // 当前遍历到的字段即key
                ArrayList<Long> values = new ArrayList<>(childOrgByOrg);
                // x is a Long, so this is remove(Object) and drops the element equal to x, not an
                // index.
                values.remove(x); // value中去除自身org
                // 如果为空加上[0]为空条件
                if (values.size() == 0) {
                    values.add(0L);
                }
                // 如果key尚无值，或已有值为[0]，则赋当前值
                if (Objects.isNull(orgMap.get(x)) || orgMap.get(x).size() > 0 && orgMap.get(x).get(0) == 0L) {
                    orgMap.put(x, values);
                }
            });
        });

        DebugTrace.action(() -> LOGGER.info("- AutoReconciliationQryRptPlugin - orgMap : {}", orgMap));
        DynamicObject period = PeriodUtil.getCurrentPeriod(filterInfo.getLong("period"));
        // Opposing orgs of records are limited to the orgs in allOrgIds that share the selected
        // period's period type.
        Set<Long> mainBookOrgs = AccSysUtil.getOrgsByPeriodType(new HashSet<>(allOrgIds), period.getLong("periodtype.id"));
        filters.add(new QFilter("oporg", "in", mainBookOrgs));
        // 添加单据状态过滤条件,状态为保存和已提交
        filters.add(new QFilter("billstatus", "in", new String[]{"A", "B"}));
        // The scheme restriction goes last; initCommonFilters returns the whole list as the base
        // for every batched record query.
        filters.add(schemaFilter);
        LOGGER.info("- AutoReconciliationQryRptPlugin - filters : {}", filters);
        return filters;
    }

    /**
     * 获取组织以及子级组织
     *
     * @param orgIds
     * @return
     */
    private Set<Long> getChildOrgByOrg(Set<Long> orgIds) {
        // Passes a copy to ICTUtils.getChildOrgId with true and wraps the result in a new HashSet,
        // so callers can change the returned set, as orgMap building does with retainAll.
        return new HashSet<>(ICTUtils.getChildOrgId(new HashSet<>(orgIds), true));
    }

    /**
     * 获取包含关联过滤条件组织集合
     *
     * @param orgs
     * @return
     */
    private Set<Long> getOrgIds(DynamicObjectCollection orgs, List<Long> schemasList) {
        // Selected org objects give their ids directly. With none selected, orgs are found in
        // records of the chosen schemes where either side is in orgIds, collecting both org
        // columns of each row. The result falls back to {0} when empty.
        Set<Long> orglist = new HashSet<>(16);
        // 若未选择组织，则从关联流水中查询涉及的组织
        if (orgs == null || orgs.isEmpty()) {
            if (!orgIds.isEmpty() && !schemasList.isEmpty()) {
                // 查询本方或对方组织在对账组织中、方案在所选方案中、状态为未勾稽或部分勾稽的流水涉及的组织
                // 三个ID参数待拼接为字符串
                String tableName = isCashFlowTransaction() ? "t_ict_relcfrecord" : "t_ict_relacctrecord";
                // toString of the set and the list has the form "[a, b]"; stripping the brackets
                // gives "a, b" for the IN lists.
                String orgIdsStr = orgIds.toString().substring(1, orgIds.toString().length() - 1);
                String schemasIdsStr = schemasList.toString().substring(1, schemasList.toString().length() - 1);
                String sqlStr = "select distinct forgid,foporgid from " + tableName + " where (forgid in ("
                        + orgIdsStr + ") or foporgid in (" + orgIdsStr
                        + ")) and fschemeid in (" + schemasIdsStr + ") and fstatus in ('0', '1')";

                // Runs on the fi route and adds both ids of every returned row; the handler's null
                // return value is not used.
                DB.query(DBRoute.of("fi"), sqlStr, oppOrgSet -> {
                    while (oppOrgSet.next()) {
                        orglist.add(oppOrgSet.getLong("forgid"));
                        orglist.add(oppOrgSet.getLong("foporgid")); // orgIds为所有本级及其子级对账组织
                    }
                    return null;
                });

            }
            // A skipped query or one with no rows yields {0}, keeping the later IN conditions
            // non-empty.
            if (orglist.size() == 0) {
                // 无结果时加入0，避免后续出现空的in条件
                orglist.add(0L);
            }
        } else {
            // 若有画面对象，直接获取对象org
            orgs.stream().forEach(o1 -> orglist.add(o1.getLong("id")));
        }
        return orglist;
    }

    /**
     * 获取方案的id集合
     *
     * @param schemas
     * @return
     */
    private List<Long> getSchemas(DynamicObjectCollection schemas) {
        // Collects each selected scheme's masterid, not its id, so records are matched by the
        // scheme's master id.
        List<Long> schemaList = new ArrayList<>(5);
        // 获取方案中的id存入集合
        schemas.forEach(o -> schemaList.add(o.getLong("masterid")));
        return schemaList;
    }

    /**
     * 查询期间<查询期间 的期初数据
     *
     * @param commonFilters 公共过滤条件
     * @return
     */
    private DataSet queryPreRecordSet(List<QFilter> commonFilters) {
        // Historical rows use a "<" comparison on the period id.
        return queryRecordSet(commonFilters, "<");
    }

    /**
     * 查询期间=查询期间 的本期数据
     *
     * @param commonFilters 公共过滤条件
     * @return
     */
    private DataSet queryCurrRecordSet(List<QFilter> commonFilters) {
        // Current rows use "=" on the period id.
        return queryRecordSet(commonFilters, "=");
    }

    /**
     * 查询期间相关的数据集
     *
     * @param commonFilters 公共过滤条件
     * @param qcp           查询子句
     * @return
     */
    private DataSet queryRecordSet(List<QFilter> commonFilters, String qcp) {
        // 使用公共过滤条件
        List<QFilter> filters = new ArrayList<>(commonFilters);
        // 根据当前账期创建一个过滤器
        Long periodId = filterInfo.getLong("period");
        // 创建一个根据当前账期过滤的过滤器
        QFilter periodFilter = new QFilter("period", qcp, periodId);
        // The caller's list is copied first, so the added period filter never leaks into the
        // shared common filters.
        filters.add(periodFilter);
        // The transaction type picks the entity, and getRecordFields then picks its column list.
        String entityName = isCashFlowTransaction() ? "ict_relcfrecord" : "ict_relacctrecord";
        // 查询数据集
        DataSet record = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityName,
                getRecordFields(entityName), filters.toArray(new QFilter[0]), null);
        // 分组集合
        List<String> fields = Arrays.stream(groupByFields).collect(Collectors.toList());
        // 根据子句区分取预处理字段
        String preOrCur = Objects.equals(qcp, "=") ? "cur" : "pre";
        // Keeps the group keys plus the "pre" or "cur" expressions; each ends in "as name", so the
        // dataset gains pre* or cur* columns while amtbal and dc are consumed here and not kept.
        fields.addAll(fieldMapping.get(preOrCur).values());
        record = record.select(fields.toArray(new String[0]));
        return record;
    }

    /**
     * 根据实体获取查询字段
     *
     * @param entityName
     * @return
     */
    private String getRecordFields(String entityName) {
        // Any entity other than the account record entity receives the cash-flow field list.
        if (entityName.equals("ict_relacctrecord")) {
            return recordFields;
        }
        return recordCfFields;
    }

    /**
     * Outside export, cash-flow reports rename debit/credit captions inside column groups, and
     * other reports keep the default columns. Export replaces the list with columns built from the
     * exported entity's properties.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        if (!isExportDetail()) {
            if (isCashFlowTransaction()) {
                // 现金流量类型时，需要修改本方借等列标签
                return handleCashFlowColumnLabels(columns);

            } else {
                return super.getColumns(columns);
            }
        }
        // The incoming columns are discarded; the export layout is built from scratch to match
        // exportDetail's dataset.
        columns.clear();
        String entityName = isExportAcctRecord() ? "ict_relacctrecord" : "ict_relcfrecord";
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, IDataEntityProperty> fieldToProperty = new HashMap<>(dataEntityType.getProperties().size());
        // Indexes the entity's properties by name so each column can take its type and caption
        // from the source field.
        for (IDataEntityProperty property : dataEntityType.getProperties()) {
            fieldToProperty.put(property.getName(), property);
        }
        // 构造公共部分字段
        this.createCommonColumn(columns, fieldToProperty);
        // 构造个性化部分字段
        if (isExportAcctRecord()) {
            this.createAcctRelatedColumn(columns, fieldToProperty);
        } else {
            this.createCfItemRelatedColumn(columns, fieldToProperty);
        }
        // 构造备注字段
        columns.add(createColumn("remark", fieldToProperty.get("remark")));
        return columns;
    }

    /**
     * Comparing the constant against the field means a null transactionType yields false and falls
     * back to account handling.
     */
    private boolean isCashFlowTransaction() {
        return TransactionType.CASH_FLOW.getTransactionType().equals(transactionType);
    }

    /**
     * 处理现金流量事务相关的列标签。
     *
     * @param columns 要处理的报告列列表。
     * @return 已更新的列列表。
     */
    private List<AbstractReportColumn> handleCashFlowColumnLabels(List<AbstractReportColumn> columns) {
        // 获取包含现金流量相关列关联的映射
        Map<String, String> cashFlowLabelMap = createCashFlowColumnLabelMap();
        // 遍历每个列
        columns.forEach(column -> {
            // 判断当前列是否为列组
            if (column instanceof ReportColumnGroup) {
                // 如果是列组，则更新其子列的标签
                updateChildColumnLabels((ReportColumnGroup) column, cashFlowLabelMap);
            }
        });
        // 返回更新后的列列表
        return columns;
    }

    /**
     * 更新列组中子列的标签以反映与现金流相关的名称。
     *
     * @param columnGroup   要更新的列组。
     * @param labelMap      包含关联的映射。
     */
    private void updateChildColumnLabels(ReportColumnGroup columnGroup, Map<String, String> labelMap) {
        // 从组中获取子列。
        List<AbstractReportColumn> childColumns = columnGroup.getChildren();
        // 遍历每个子列以更新其标签。
        childColumns.forEach(child -> {
            // 获取孩子的当前标签。
            String localizedCaption = child.getCaption().getLocaleValue();
            // 在标签图中查找新标签。
            String newLabel = labelMap.get(localizedCaption);
            // Only child columns whose current localized caption equals a mapped label change;
            // top-level columns and unmatched children keep their captions.
            if (Objects.nonNull(newLabel)) {
                // 如果新标签存在，则设置孩子的标签。
                child.setCaption(new LocaleString(newLabel));
            }
        });
    }

    /**
     * 创建公共报告列并将其添加到列表中。
     *
     * @param columns         包含创建的列的列表。
     * @param fieldToProperty 将字段名称映射到相应数据属性的映射。
     */
    private static void createCommonColumn(List<AbstractReportColumn> columns, Map<String, IDataEntityProperty> fieldToProperty) {
        // Column keys equal the aliases used in exportDetail (ownorg, opporg and so on), while the
        // looked-up property supplies type and caption.
        columns.add(createColumn("ownorg", fieldToProperty.get("org")));
        columns.add(createColumn("opporg", fieldToProperty.get("oporg")));
        columns.add(createColumn("edescription", fieldToProperty.get("edescription")));
        columns.add(createColumn("billno", fieldToProperty.get("billno")));
        columns.add(createColumn("period", fieldToProperty.get("period")));
        columns.add(createColumn("vouchertype", fieldToProperty.get("vouchertype")));
        columns.add(createColumn("vchcreator", fieldToProperty.get("vchcreator")));
        columns.add(createColumn("bizdate", fieldToProperty.get("bizdate")));
        columns.add(createColumn("bookeddate", fieldToProperty.get("bookeddate")));
        columns.add(createColumn("currency", fieldToProperty.get("currency")));
        columns.add(createColumn("dc", fieldToProperty.get("dc")));
        columns.add(createColumn("billstatus", fieldToProperty.get("billstatus")));
    }

    /**
     * 创建与现金流量项目相关的列，包括原始、已勾稽和未勾稽金额分组。
     *
     * @param columns         包含创建的列的列表。
     * @param fieldToProperty 将字段名称映射到相应数据属性的映射。
     */
    private static void createCfItemRelatedColumn(List<AbstractReportColumn> columns, Map<String, IDataEntityProperty> fieldToProperty) {
        // 创建cashflowitem列并将其隐藏
        ReportColumn cfItemColumn = createColumn("cashflowitem", fieldToProperty.get("cashflowitem"));
        // The cash-flow item id column is hidden; the visible column shows the item's fullname
        // under the item's own caption.
        cfItemColumn.setHide(true);
        columns.add(cfItemColumn);
        // 创建具有现金流项目全名的列
        ReportColumn propColumn = ReportColumn.createBaseDataPropColumn("cfitemlongname", "cashflowitem", "fullname");
        propColumn.setCaption(fieldToProperty.get("cashflowitem").getDisplayName());
        columns.add(propColumn);
        // 添加现金流项目辅助核算列
        columns.add(createColumn("cfitemassgrp", fieldToProperty.get("assgrp")));
        // 创建包含原始金额列的组列
        ReportColumnGroup oriGroup = new ReportColumnGroup();
        oriGroup.setFieldKey("oriGroup");
        oriGroup.setCaption(new LocaleString(ResManager.loadKDString("原始金额", "AutoReconciliationQryRptPlugin_1", "fi-ict-report")));
        oriGroup.getChildren().add(createColumn("convertamt", fieldToProperty.get("convertamt")));
        oriGroup.getChildren().add(createColumn("amt", fieldToProperty.get("amt")));
        columns.add(oriGroup);
        // 创建包含已勾稽金额列的组列
        ReportColumnGroup verifyGroup = new ReportColumnGroup();
        verifyGroup.setFieldKey("verifyGroup");
        verifyGroup.setCaption(new LocaleString(ResManager.loadKDString("已勾稽金额", "AutoReconciliationQryRptPlugin_2", "fi-ict-report")));
        // Verified amount columns reuse the convertamt and amt properties, so they get the amount
        // type and the same captions, told apart by the group caption.
        verifyGroup.getChildren().add(createColumn("amtverify", fieldToProperty.get("convertamt")));
        verifyGroup.getChildren().add(createColumn("amtverifyloc", fieldToProperty.get("amt")));
        columns.add(verifyGroup);
        // 创建包含未勾稽金额列的组列
        ReportColumnGroup balGroup = new ReportColumnGroup();
        balGroup.setFieldKey("balGroup");
        balGroup.setCaption(new LocaleString(ResManager.loadKDString("未勾稽金额", "AutoReconciliationQryRptPlugin_3", "fi-ict-report")));
        balGroup.getChildren().add(createColumn("convertamtbal", fieldToProperty.get("convertamtbal")));
        balGroup.getChildren().add(createColumn("amtbal", fieldToProperty.get("amtbal")));
        columns.add(balGroup);
    }

    /**
     * 创建与科目相关的列，包括原始、已勾稽和未勾稽金额分组。
     *
     * @param columns 需要创建的列的目标列表
     * @param fieldToProperty 将字段名称映射到相应数据属性的映射
     */
    private static void createAcctRelatedColumn(List<AbstractReportColumn> columns, Map<String, IDataEntityProperty> fieldToProperty) {
        // 创建一个隐藏科目列并将其添加到列表中
        ReportColumn acctColumn = createColumn("account", fieldToProperty.get("account"));
        // The account id column is hidden; the next column shows the account fullname under the
        // account's caption.
        acctColumn.setHide(true);
        columns.add(acctColumn);
        // 创建一个科目完整名称列并将其添加到列表中
        ReportColumn propColumn = ReportColumn.createBaseDataPropColumn("accountlongname", "account", "fullname");
        propColumn.setCaption(fieldToProperty.get("account").getDisplayName());
        columns.add(propColumn);
        // 创建科目辅助核算列并将其添加到列表中
        columns.add(createColumn("acctassgrp", fieldToProperty.get("assgrp")));

        // 创建一个原始组，包括原始金额和本位币金额列，并将其添加到列表中
        ReportColumnGroup oriGroup = new ReportColumnGroup();
        oriGroup.setFieldKey("oriGroup");
        oriGroup.setCaption(new LocaleString(ResManager.loadKDString("原始金额", "AutoReconciliationQryRptPlugin_1", "fi-ict-report")));
        oriGroup.getChildren().add(createColumn("amt", fieldToProperty.get("amt")));
        oriGroup.getChildren().add(createColumn("amtloc", fieldToProperty.get("amtloc")));
        columns.add(oriGroup);

        // 创建一个已勾稽组，包括已勾稽金额和本位币金额列，并将其添加到列表中
        ReportColumnGroup verifyGroup = new ReportColumnGroup();
        verifyGroup.setFieldKey("verifyGroup");
        verifyGroup.setCaption(new LocaleString(ResManager.loadKDString("已勾稽金额", "AutoReconciliationQryRptPlugin_2", "fi-ict-report")));
        // Verified amounts reuse the amt and amtloc properties for type and caption, matching the
        // amtverify and amtverifyloc expressions in exportDetail.
        verifyGroup.getChildren().add(createColumn("amtverify", fieldToProperty.get("amt")));
        verifyGroup.getChildren().add(createColumn("amtverifyloc", fieldToProperty.get("amtloc")));
        columns.add(verifyGroup);

        // 创建一个余额组，包括余额金额和本位币余额列，并将其添加到列表中
        ReportColumnGroup balGroup = new ReportColumnGroup();
        balGroup.setFieldKey("balGroup");
        balGroup.setCaption(new LocaleString(ResManager.loadKDString("未勾稽金额", "AutoReconciliationQryRptPlugin_3", "fi-ict-report")));
        balGroup.getChildren().add(createColumn("amtbal", fieldToProperty.get("amtbal")));
        balGroup.getChildren().add(createColumn("amtballoc", fieldToProperty.get("amtballoc")));
        columns.add(balGroup);
    }

    /**
     * 创建ReportColumn对象。
     *
     * @param fieldKey 列的字段键
     * @param property 代表字段属性的IDataEntityProperty
     * @return 已配置所需字段的新创建的ReportColumn
     */
    private static ReportColumn createColumn(String fieldKey, IDataEntityProperty property) {
        // Chooses the column class from the property type, testing in the order written; each
        // branch then receives the field key and the caption from the property.
        ReportColumn reportColumn;

        // 如果 property 是 flexible property
        if (property instanceof FlexProp) {
            reportColumn = new FlexReportColumn();
            reportColumn.setFieldType("flex");
        }
        // 如果 property 是 BasedataProp 类型
        else if (property instanceof BasedataProp) {
            // Base-data columns get the key and the referenced base entity at creation.
            reportColumn = ReportColumn.createBaseDataColumn(fieldKey,
                    ((BasedataProp) property).getBaseEntityId());
        }
        // 如果 property 是 DateProp
        else if (property instanceof DateProp) {
            reportColumn = new ReportColumn();
            reportColumn.setFieldType("date");
        }
        // 如果 property 是 ComboProp
        else if (property instanceof ComboProp) {
            ComboReportColumn cr = new ComboReportColumn();
            cr.setFieldType("combofield");
            // Combo columns copy the property's combo items so stored codes display as their item
            // labels.
            cr.setComboItems(((ComboProp) property).getComboItems());
            reportColumn = cr;
        }
        // 如果 property 是 AmountProp
        else if (property instanceof AmountProp) {
            reportColumn = new ReportColumn();
            reportColumn.setFieldType("amount");
            // Amount columns take their currency from the "currency" column, which both export
            // datasets provide, the cash-flow one by aliasing concurrency.
            reportColumn.setCurrencyField("currency");
        }
        // 其他类型
        else {
            reportColumn = new ReportColumn();
            reportColumn.setFieldType("text");
        }

        reportColumn.setFieldKey(fieldKey);
        reportColumn.setCaption(property.getDisplayName());

        return reportColumn;
    }


    /**
     * 若为导出请求则取导出标识
     *
     * @return
     */
    private boolean isExportDetail() {
        // Only the String "true" counts; a Boolean true in the custom params would not match.
        return "true".equals(getQueryParam().getCustomParam().get("exportexcel"));
    }

    /**
     * 是否导出科目往来流水
     *
     * @return
     */
    private boolean isExportAcctRecord() {
        // A missing or different entitynumber is treated as a cash-flow record export.
        String entityNumber = (String) getQueryParam().getCustomParam().get("entitynumber");
        return "ict_relacctrecord".equals(entityNumber);
    }

    /**
     * 修改现金流量事务相关列标题的标签映射。
     *
     * @return 将原始标签映射到修改后的标签的映射。
     */
    protected Map<String, String> createCashFlowColumnLabelMap() {
        // 初始化标签映射
        Map<String, String> columnLabelMapping = new HashMap<>(16);

        // 将原始标签映射到修改后的标签
        // 将本方借改为本方流入
        columnLabelMapping.put(ResManager.loadKDString("本方借", "AutoReconciliationQryRptPlugin_4", "fi-ict-report"),
                ResManager.loadKDString("本方流入", "AutoReconciliationQryRptPlugin_8", "fi-ict-report"));
        // 将本方贷改为本方流出
        columnLabelMapping.put(ResManager.loadKDString("本方贷", "AutoReconciliationQryRptPlugin_5", "fi-ict-report"),
                ResManager.loadKDString("本方流出", "AutoReconciliationQryRptPlugin_9", "fi-ict-report"));
        // 将对方借改为对方流入
        columnLabelMapping.put(ResManager.loadKDString("对方借", "AutoReconciliationQryRptPlugin_6", "fi-ict-report"),
                ResManager.loadKDString("对方流入", "AutoReconciliationQryRptPlugin_10", "fi-ict-report"));
        // 将对方贷改为对方流出
        columnLabelMapping.put(ResManager.loadKDString("对方贷", "AutoReconciliationQryRptPlugin_7", "fi-ict-report"),
                ResManager.loadKDString("对方流出", "AutoReconciliationQryRptPlugin_11", "fi-ict-report"));

        // 返回修改后的标签映射
        return columnLabelMapping;
    }


    /**
     * 创建字段名称到对应表达式的映射。
     *
     * @return 包含字段名称到对应表达式的映射的 HashMap 对象。
     */
    protected Map<String, Map<String, String>> createFieldExpressionMap() {

        // 获取当前的交易类型，并设置方向为借或贷
        // 借方、贷方
        String[] directionCodes = isCashFlowTransaction() ? new String[]{"i", "o"} : new String[]{"1", "-1"};

        // 上期的字段映射
        Map<String, String> prePeriodMap = new HashMap<>(6);
        // The own and opp expressions are identical; they differ only in which side's columns the
        // data-building methods zero. Amount columns hold the absolute balance, so amtbal -50
        // gives 50.
        prePeriodMap.put("preownamt", "case when amtbal < 0 then amtbal * -1 else amtbal end as preownamt");
        prePeriodMap.put("preoppamt", "case when amtbal < 0 then amtbal * -1 else amtbal end as preoppamt");
        // The first direction code feeds debit columns and the second feeds credit columns; both
        // keep the sign of amtbal. Example: dc matching the first code with amtbal 80 gives
        // preowndebitamt 80 and preowncreditamt 0.
        prePeriodMap.put("preowndebitamt", "case when dc = '" + directionCodes[0] + "' then amtbal else 0 end as preowndebitamt");
        prePeriodMap.put("preowncreditamt", "case when dc = '" + directionCodes[1] + "' then amtbal else 0 end as preowncreditamt");
        prePeriodMap.put("preoppdebitamt", "case when dc = '" + directionCodes[0] + "' then amtbal else 0 end as preoppdebitamt");
        prePeriodMap.put("preoppcreditamt", "case when dc = '" + directionCodes[1] + "' then amtbal else 0 end as preoppcreditamt");
        fieldMapping.put("pre", prePeriodMap);

        // 当前期间的字段映射
        Map<String, String> currentPeriodMap = new HashMap<>(6);
        // Same expressions as the "pre" map under cur* names, applied to rows of the selected
        // period.
        currentPeriodMap.put("ownamt", "case when amtbal < 0 then amtbal * -1 else amtbal end as ownamt");
        currentPeriodMap.put("oppamt", "case when amtbal < 0 then amtbal * -1 else amtbal end as oppamt");
        currentPeriodMap.put("owndebitamt", "case when dc = '" + directionCodes[0] + "' then amtbal else 0 end as owndebitamt");
        currentPeriodMap.put("owncreditamt", "case when dc = '" + directionCodes[1] + "' then amtbal else 0 end as owncreditamt");
        currentPeriodMap.put("oppdebitamt", "case when dc = '" + directionCodes[0] + "' then amtbal else 0 end as oppdebitamt");
        currentPeriodMap.put("oppcreditamt", "case when dc = '" + directionCodes[1] + "' then amtbal else 0 end as oppcreditamt");
        fieldMapping.put("cur", currentPeriodMap);

        // 累计期间的字段映射
        Map<String, String> totalMap = new HashMap<>(6);
        // Totals refer to both pre* and cur* columns, so they can only be evaluated after
        // mergeAndFillData has given every row both sets.
        totalMap.put("sumownamt", "(preownamt + ownamt) as sumownamt");
        totalMap.put("sumoppamt", "(preoppamt + oppamt) as sumoppamt");
        totalMap.put("sumowndebitamt", "(preowndebitamt + owndebitamt) as sumowndebitamt");
        totalMap.put("sumowncreditamt", "(preowncreditamt + owncreditamt) as sumowncreditamt");
        totalMap.put("sumoppdebitamt", "(preoppdebitamt + oppdebitamt) as sumoppdebitamt");
        totalMap.put("sumoppcreditamt", "(preoppcreditamt + oppcreditamt) as sumoppcreditamt");
        fieldMapping.put("sum", totalMap);

        // 差额的字段映射
        Map<String, String> differenceMap = new HashMap<>(3);
        // Differences net each side's debit minus credit and add the two sides; own debit 100
        // against opp credit 100 gives 0, and a nonzero value means the sides do not offset.
        differenceMap.put("prediffamt", "(preowndebitamt - preowncreditamt + preoppdebitamt - preoppcreditamt) prediffamt");
        differenceMap.put("diffamt", "(owndebitamt - owncreditamt + oppdebitamt - oppcreditamt) diffamt");
        differenceMap.put("sumdiffamt", "(sumowndebitamt - sumowncreditamt + sumoppdebitamt - sumoppcreditamt) sumdiffamt");
        fieldMapping.put("diff", differenceMap);

        // Returns the same fieldMapping instance it filled, with the pre, cur, sum and diff
        // entries replaced.
        return fieldMapping;
    }
}
