/*
 * Runs a query function over consecutive slices of at most BATCH_SIZE ids and joins the returned
 * data sets with union, keeping the ids' iteration order.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;

/**
 * 分批处理工具
 */
public class BatchProcessUtil {
    /** 每批 id 数，使 in 条件不超过数据库的参数个数限制 */
    private static final int BATCH_SIZE = 1000;

    /**
     * 按批调用 function 并合并结果；ids 为空时也调用一次，结果有 function 的字段而无行
     */
    public static <T> DataSet batchQueryDataSet(Collection<T> ids, Function<List<T>, DataSet> function) {
        List<T> idList = new ArrayList<>(ids);
        // The first slice is fetched outside the loop. 2500 ids then give calls on 0–999,
        // 1000–1999 and 2000–2499, each unioned onto the running result.
        DataSet result = function.apply(idList.subList(0, Math.min(BATCH_SIZE, idList.size())));
        for (int from = BATCH_SIZE; from < idList.size(); from += BATCH_SIZE) {
            result = result.union(function.apply(idList.subList(from, Math.min(from + BATCH_SIZE, idList.size()))));
        }
        return result;
    }
}
