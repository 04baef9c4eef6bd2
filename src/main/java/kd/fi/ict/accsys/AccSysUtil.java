/*
 * Finds which of the given orgs have a main account book of the given period type, using one query
 * on gl_accountbook filtered by org, main-book flag and period type.
 */
package kd.fi.ict.accsys;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 账簿相关工具
 */
public class AccSysUtil {

    /**
     * 主账簿使用该期间类型的组织
     */
    public static Set<Long> getOrgsByPeriodType(Set<Long> orgIds, long periodTypeId) {
        QFilter filter = new QFilter("org", "in", orgIds);
        filter.and(new QFilter("ismainbook", "=", true));
        filter.and(new QFilter("periodtype", "=", periodTypeId));
        // A set, so an org that matches through several books is returned once.
        Set<Long> orgs = new HashSet<>(16);
        for (Row row : QueryServiceHelper.queryDataSet(AccSysUtil.class.getName(), "gl_accountbook", "org", filter.toArray(), null)) {
            orgs.add(row.getLong("org"));
        }
        return orgs;
    }
}
