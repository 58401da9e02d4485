/*
 * Null-safe helpers for collections: the emptiness and index checks guard an indexed walk over a
 * List, and forEach hands the full range to forEachInRange so both share one bounds check.
 */
package com.renbetec.baselib.util;

import java.util.Collection;
import java.util.List;

/**
 *集合工具类
 */
public class CollectionUtils {

    /**
     * 判断集合是否为空
     *
     * @param collection 集合
     * @return True：空，False：非空
     */
    public static boolean isEmpty(Collection collection) {
        return (collection == null || collection.size() == 0);
    }


    /**
     * 判断集合中的index是否合法
     *
     * @param collection 集合
     * @param index      索引
     * @return True：合法，False：不合法
     */
    public static boolean isValidIndex(Collection collection, int index) {
        return collection != null && index >= 0 && index < collection.size();
    }

    /**
     * Visits indices start through end inclusive and passes each index and element to consumer.
     * Both ends must be valid indices, so on a list of size 3 the range 0..2 visits three items,
     * 0..3 visits none, and start greater than end also visits none.
     */
    public static <T> void forEachInRange(List<T> list, int start, int end, IndexedConsumer<T> consumer) {
        if (!CollectionUtils.isEmpty(list) && CollectionUtils.isValidIndex(list, start) && CollectionUtils.isValidIndex(list, end)) {
            for (int index = start; index <= end; index++) {
                consumer.accept(index, list.get(index));
            }
        }
    }

    public static <T> void forEach(List<T> list, IndexedConsumer<T> consumer) {
        if (!CollectionUtils.isEmpty(list)) {
            forEachInRange(list, 0, list.size() - 1, consumer);
        }
    }

    public interface IndexedConsumer<T> {

        void accept(int position, T data);
    }
}
