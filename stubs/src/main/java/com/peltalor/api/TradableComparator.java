/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the sort order of tradables: exchange, commodity, type, expiry, name. */
package com.peltalor.api;

import java.util.Comparator;
import java.util.Date;

public class TradableComparator implements Comparator<Tradable> {

    private final boolean byMarket;

    public TradableComparator() {
        this(true);
    }

    /** @param byMarket whether exchange and commodity come first; false compares type, expiry and name only */
    public TradableComparator(boolean byMarket) {
        this.byMarket = byMarket;
    }

    public int compare(Tradable t1, Tradable t2) {
        if (t1 == t2) {
            return 0;
        }
        if (t1 == null || t2 == null) {
            return t1 == null ? -1 : 1;
        }
        int c = 0;
        if (byMarket) {
            c = compareNames(t1.getExchange() == null ? null : t1.getExchange().getName(),
                    t2.getExchange() == null ? null : t2.getExchange().getName());
            if (c == 0) {
                c = compareNames(t1.hasCommodity() ? t1.getCommodity().getName() : null,
                        t2.hasCommodity() ? t2.getCommodity().getName() : null);
            }
        }
        if (c == 0 && t1.getType() != t2.getType()) {
            c = t1.getType() == null ? -1 : (t2.getType() == null ? 1 : t1.getType().compareTo(t2.getType()));
        }
        if (c == 0) {
            Date d1 = t1.getExpiryDate();
            Date d2 = t2.getExpiryDate();
            if (d1 != null && d2 != null) {
                c = d1.compareTo(d2);
            }
        }
        if (c == 0) {
            c = compareNames(t1.getName(), t2.getName());
        }
        return c;
    }

    private static int compareNames(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
