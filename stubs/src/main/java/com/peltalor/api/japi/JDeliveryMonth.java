/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a delivery
   month of a commodity, from a contract name such as DEC26 (or its expiry date). */
package com.peltalor.api.japi;

import com.peltalor.api.DeliveryMonth;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class JDeliveryMonth implements DeliveryMonth {

    private static final String[] MONTHS = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();

    private final int year;
    private final int month;
    private final String name;
    private final DefaultListModel options = new DefaultListModel();
    private final DefaultListModel dailyPrompts = new DefaultListModel();

    JDeliveryMonth(int year, int month, String name) {
        this.year = year;
        this.month = month;
        this.name = name;
    }

    /** The year and month (1-12) of a contract name "MMMyy" (e.g. DEC26), else of the expiry date;
     *  {0, 0} when neither tells. */
    static int[] yearMonthOf(String contract, Date expiry) {
        String c = contract == null ? "" : contract.trim();
        if (c.length() == 5 && Character.isDigit(c.charAt(3)) && Character.isDigit(c.charAt(4))) {
            for (int m = 0; m < 12; m++) {
                if (MONTHS[m].equalsIgnoreCase(c.substring(0, 3))) {
                    return new int[] { 2000 + Integer.parseInt(c.substring(3)), m + 1 };
                }
            }
        }
        if (expiry != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(expiry);
            return new int[] { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1 };
        }
        return new int[] { 0, 0 };
    }

    public int getDeliveryYear() {
        return year;
    }

    public int getDeliveryMonth() {
        return month;
    }

    public String getShortDisplayName() {
        return name;
    }

    public String getFullDisplayName() {
        return name;
    }

    /** The host has no options. */
    public ListModel getOptions() {
        return options;
    }

    /** The host has no daily prompts. */
    public ListModel getDailyPrompts() {
        return dailyPrompts;
    }

    public int compareTo(DeliveryMonth other) {
        return (year * 100 + month) - (other.getDeliveryYear() * 100 + other.getDeliveryMonth());
    }

    public String toString() {
        return name;
    }
}
