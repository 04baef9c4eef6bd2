/*
 * Reads a period's id, year and type from bd_period by id, and derives the period's year from that
 * row.
 */
package kd.fi.ict.util;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 期间工具
 */
public class PeriodUtil {

    /**
     * 期间所在的年度
     */
    public static int getYear(long periodId) {
        // The period must exist: for an unknown id getCurrentPeriod returns null, and getLong then
        // throws.
        return (int) getCurrentPeriod(periodId).getLong("periodyear");
    }

    /**
     * 按 id 读取期间（id、periodyear、periodtype）；期间不存在时返回 null
     */
    public static DynamicObject getCurrentPeriod(long periodId) {
        for (Row row : QueryServiceHelper.queryDataSet(PeriodUtil.class.getName(), "bd_period", "id,periodyear,periodtype",
                new QFilter[]{new QFilter("id", "=", periodId)}, null)) {
            // Only the first matching row is copied, under the query's column names.
            DynamicObject period = new DynamicObject();
            period.set("id", row.getLong("id"));
            period.set("periodyear", row.getLong("periodyear"));
            period.set("periodtype", row.getLong("periodtype"));
            return period;
        }
        return null;
    }
}
