/*
 * Expands org ids to their subtrees using the parent links in bos_org, and groups a data set while
 * summing chosen fields.
 */
package kd.fi.ict.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 内部交易公共工具
 */
public class ICTUtils {

    /**
     * 获取组织及其所有下级组织：includeSelf 为 true 时包含所给组织本身；不是组织的 id 不在结果中
     */
    public static Set<Long> getChildOrgId(Set<Long> orgIds, boolean includeSelf) {
        Set<Long> allOrgs = new HashSet<>(16);
        Map<Long, List<Long>> childrenOfOrg = new HashMap<>(16);
        // The whole org table is read once into an id set and a parent-to-children index.
        for (Row row : QueryServiceHelper.queryDataSet(ICTUtils.class.getName(), "bos_org", "id,parent", null, null)) {
            allOrgs.add(row.getLong("id"));
            childrenOfOrg.computeIfAbsent(row.getLong("parent"), k -> new ArrayList<>()).add(row.getLong("id"));
        }
        Set<Long> result = new HashSet<>(16);
        Deque<Long> pending = new ArrayDeque<>();
        for (Long orgId : orgIds) {
            // A given id missing from bos_org is skipped along with its children.
            if (allOrgs.contains(orgId)) {
                if (includeSelf) {
                    result.add(orgId);
                }
                pending.addAll(childrenOfOrg.getOrDefault(orgId, new ArrayList<>()));
            }
        }
        while (!pending.isEmpty()) {
            Long orgId = pending.pop();
            // When add returns false, the org is not expanded again, so an org reached twice is
            // walked once. For example, {100} with children 101 and 102 gives {100, 101, 102}, or
            // {101, 102} without includeSelf. A given org below another given org is still added
            // in that case.
            if (result.add(orgId)) {
                pending.addAll(childrenOfOrg.getOrDefault(orgId, new ArrayList<>()));
            }
        }
        return result;
    }

    /**
     * 按 groupBy 字段分组，汇总 sumFields 中的每个字段
     */
    public static DataSet gainSumSet(DataSet dataSet, String[] groupBy, String[] sumFields) {
        DataSet.Grouping grouping = dataSet.groupBy(groupBy);
        for (String sumField : sumFields) {
            // sum returns the grouping to continue from, so each field adds one sum before finish
            // builds the data set.
            grouping = grouping.sum(sumField);
        }
        return grouping.finish();
    }
}
