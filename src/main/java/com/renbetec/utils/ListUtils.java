/*
 * Tells whether two Integer lists hold the same values regardless of order; two nulls match, while
 * one null or unequal sizes do not.
 */
package com.renbetec.utils;

import java.util.List;

public class ListUtils {
    public static boolean containsSameElements(List<Integer> list1, List<Integer> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        // Counts are not compared: [1,1,2] against [1,2,2] passes, since each value of the first
        // occurs in the second.
        for (int i = 0; i < list1.size(); i++) {
            Integer value = list1.get(i);
            boolean contains = false;
            for (int j = 0; j < list2.size(); j++) {
                if (value == null ? list2.get(j) == null : value.equals(list2.get(j))) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                return false;
            }
        }
        return true;
    }
}
