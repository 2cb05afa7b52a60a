package com.fenbetor.egodrug.drugstore.utils;

import com.fenbetor.egodrug.drugstore.model.QuoteHistory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders consultations by the time they were sent (startDate, yyyyMMddHHmmss).
 */
public class QuoteSorter {

    public static void sortByTime(List<QuoteHistory> histories, Boolean asc) {
        if (histories == null) {
            return;
        }
        final boolean ascending = asc != null && asc;
        Collections.sort(histories, new Comparator<QuoteHistory>() {
            @Override
            public int compare(QuoteHistory h1, QuoteHistory h2) {
                String d1 = h1.getStartDate();
                String d2 = h2.getStartDate();
                if (d1 == null || d2 == null) {
                    // undated consultations go last either way
                    return d1 == null ? (d2 == null ? 0 : 1) : -1;
                }
                int result = d1.compareTo(d2);
                return ascending ? result : -result;
            }
        });
    }
}
