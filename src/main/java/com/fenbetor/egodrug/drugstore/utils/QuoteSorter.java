/*
 * Sorts a list of QuoteHistory in place by its startDate string. A plain string comparison orders
 * by time because the fixed-width yyyyMMddHHmmss form puts the larger units first. A null list is
 * left alone.
 */
package com.fenbetor.egodrug.drugstore.utils;

import com.fenbetor.egodrug.drugstore.model.QuoteHistory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按发送时间（startDate，yyyyMMddHHmmss）排列咨询。
 */
public class QuoteSorter {

    public static void sortByTime(List<QuoteHistory> histories, Boolean asc) {
        if (histories == null) {
            return;
        }
        // A null or false asc both sort newest first.
        final boolean ascending = asc != null && asc;
        Collections.sort(histories, new Comparator<QuoteHistory>() {
            @Override
            public int compare(QuoteHistory h1, QuoteHistory h2) {
                String d1 = h1.getStartDate();
                String d2 = h2.getStartDate();
                if (d1 == null || d2 == null) {
                    // 无日期的咨询无论升序降序都排在最后
                    return d1 == null ? (d2 == null ? 0 : 1) : -1;
                }
                // Correct only for same-length digit strings; values of other lengths would
                // compare character by character, not by time.
                int result = d1.compareTo(d2);
                // Negating reverses the order for descending; the null handling above runs first
                // and does not depend on the direction.
                return ascending ? result : -result;
            }
        });
    }
}
