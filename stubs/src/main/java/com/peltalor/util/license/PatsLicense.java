/* Stand-in for the maker's com.peltalor.util library (absent from this source): the demo licence. The built-in trial ended long ago and a licence key would need the maker's signature, which no key can carry here: the licence stays expired. */
package com.peltalor.util.license;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class PatsLicense {

    private static final long DAY = 24L * 60L * 60L * 1000L;

    /** Last day of the built-in trial. */
    private static final Date TRIAL_END = new GregorianCalendar(2008, Calendar.DECEMBER, 31).getTime();

    private final Date expiryDate;
    private final boolean trial;

    private PatsLicense(Date expiryDate, boolean trial) {
        this.expiryDate = expiryDate;
        this.trial = trial;
    }

    /** The trial licence the demo starts with. */
    public static PatsLicense createTrialLicense() {
        return new PatsLicense(TRIAL_END, true);
    }

    /**
     * Reads a licence key. A key is only good with the maker's signature, and the means to check
     * one is not part of this installation, so no key is accepted: the result is null.
     */
    public static PatsLicense fromKey(String key) {
        return null;
    }

    public boolean isTrial() {
        return trial;
    }

    /** Whole days from today to the expiry day: negative once it has passed, 0 on the day itself. */
    public long getExpiryDays() {
        return daysBetween(new Date(), expiryDate);
    }

    public boolean isExpired() {
        return getExpiryDays() < 0;
    }

    private static long daysBetween(Date from, Date to) {
        return (startOfDay(to) - startOfDay(from)) / DAY;
    }

    /** The local calendar day of the date, as midnight UTC of that day (so every day is 24 hours). */
    private static long startOfDay(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    public String toString() {
        return (trial ? "Trial licence" : "Licence") + " expiring " + expiryDate;
    }
}
