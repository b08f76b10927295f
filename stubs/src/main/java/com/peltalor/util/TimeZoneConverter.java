/* Stand-in for the maker's com.peltalor.util library (absent from this source): loads the time zones and keeps their names in the current locale. */
package com.peltalor.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class TimeZoneConverter {

    private static TimeZoneConverter instance;

    /** Zone id to zone, filled by loadTimeZones(). */
    private final Map<String, TimeZone> zones = new LinkedHashMap<String, TimeZone>();

    /** Zone id to its name in the locale the names were made for. */
    private final Map<String, String> names = new LinkedHashMap<String, String>();

    private Locale namesLocale;

    private TimeZoneConverter() {
    }

    public static synchronized TimeZoneConverter getTimeZoneConverter() {
        if (instance == null) {
            instance = new TimeZoneConverter();
        }
        return instance;
    }

    /** Loads every zone the JVM knows and names them in the current locale. */
    public static void loadTimeZones() {
        TimeZoneConverter c = getTimeZoneConverter();
        synchronized (c) {
            if (c.zones.isEmpty()) {
                String[] ids = TimeZone.getAvailableIDs();
                for (int i = 0; i < ids.length; i++) {
                    c.zones.put(ids[i], TimeZone.getTimeZone(ids[i]));
                }
            }
            c.buildNames();
        }
    }

    /** Re-makes the zone names after a change of the default locale. */
    public static void reloadBundle() {
        TimeZoneConverter c = getTimeZoneConverter();
        synchronized (c) {
            if (!c.zones.isEmpty()) {
                c.buildNames();
            }
        }
    }

    private void buildNames() {
        namesLocale = Locale.getDefault();
        names.clear();
        for (Map.Entry<String, TimeZone> e : zones.entrySet()) {
            names.put(e.getKey(), e.getValue().getDisplayName(false, TimeZone.LONG, namesLocale));
        }
    }

    public synchronized TimeZone getTimeZone(String id) {
        TimeZone tz = zones.get(id);
        return tz != null ? tz : TimeZone.getTimeZone(id);
    }

    /** The localized name of the zone, or its id when the zones are not loaded. */
    public synchronized String getDisplayName(String id) {
        String name = names.get(id);
        return name != null ? name : id;
    }
}
