/* Stand-in for the maker's com.peltalor.util library (absent from this source): countries (from the JVM's ISO list) and US/Canadian states for the trader location, and the location ID sent at login ("US,IL" or "GB"). */
package com.peltalor.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class LocationProvider {

    /** How an item shows itself in a list. */
    public enum ViewType {
        NAME, CODE, CODE_AND_NAME
    }

    /** A country or state: its code, its name and the value stored in the settings. */
    public static class CodeItem {
        private final String code;
        private final String name;
        private final ViewType viewType;

        public CodeItem(String code, String name, ViewType viewType) {
            this.code = code;
            this.name = name;
            this.viewType = viewType == null ? ViewType.NAME : viewType;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /** The value kept in the settings for this item: its code. */
        public String getPropValue() {
            return code;
        }

        public boolean equals(Object o) {
            return o instanceof CodeItem && ((CodeItem) o).code.equals(code);
        }

        public int hashCode() {
            return code.hashCode();
        }

        public String toString() {
            if (code.length() == 0) {
                return name;
            }
            switch (viewType) {
            case CODE:
                return code;
            case CODE_AND_NAME:
                return code + " - " + name;
            default:
                return name;
            }
        }
    }

    private static final String BUNDLE = "com.peltalor.util.util_resources";

    private static final String[][] US_STATES = {
        {"AL", "Alabama"}, {"AK", "Alaska"}, {"AZ", "Arizona"}, {"AR", "Arkansas"}, {"CA", "California"},
        {"CO", "Colorado"}, {"CT", "Connecticut"}, {"DE", "Delaware"}, {"DC", "District of Columbia"},
        {"FL", "Florida"}, {"GA", "Georgia"}, {"HI", "Hawaii"}, {"ID", "Idaho"}, {"IL", "Illinois"},
        {"IN", "Indiana"}, {"IA", "Iowa"}, {"KS", "Kansas"}, {"KY", "Kentucky"}, {"LA", "Louisiana"},
        {"ME", "Maine"}, {"MD", "Maryland"}, {"MA", "Massachusetts"}, {"MI", "Michigan"}, {"MN", "Minnesota"},
        {"MS", "Mississippi"}, {"MO", "Missouri"}, {"MT", "Montana"}, {"NE", "Nebraska"}, {"NV", "Nevada"},
        {"NH", "New Hampshire"}, {"NJ", "New Jersey"}, {"NM", "New Mexico"}, {"NY", "New York"},
        {"NC", "North Carolina"}, {"ND", "North Dakota"}, {"OH", "Ohio"}, {"OK", "Oklahoma"}, {"OR", "Oregon"},
        {"PA", "Pennsylvania"}, {"RI", "Rhode Island"}, {"SC", "South Carolina"}, {"SD", "South Dakota"},
        {"TN", "Tennessee"}, {"TX", "Texas"}, {"UT", "Utah"}, {"VT", "Vermont"}, {"VA", "Virginia"},
        {"WA", "Washington"}, {"WV", "West Virginia"}, {"WI", "Wisconsin"}, {"WY", "Wyoming"}
    };

    private static final String[][] CA_PROVINCES = {
        {"AB", "Alberta"}, {"BC", "British Columbia"}, {"MB", "Manitoba"}, {"NB", "New Brunswick"},
        {"NL", "Newfoundland and Labrador"}, {"NS", "Nova Scotia"}, {"NT", "Northwest Territories"},
        {"NU", "Nunavut"}, {"ON", "Ontario"}, {"PE", "Prince Edward Island"}, {"QC", "Quebec"},
        {"SK", "Saskatchewan"}, {"YT", "Yukon"}
    };

    private LocationProvider() {
    }

    /** All countries, by name in the current locale, after a first "select" entry with an empty code. */
    public static List<CodeItem> getCountryCodes(ViewType viewType) {
        final Locale locale = Locale.getDefault();
        List<CodeItem> countries = new ArrayList<CodeItem>();
        String[] codes = Locale.getISOCountries();
        for (int i = 0; i < codes.length; i++) {
            String name = new Locale("", codes[i]).getDisplayCountry(locale);
            countries.add(new CodeItem(codes[i], name, viewType));
        }
        final Collator collator = Collator.getInstance(locale);
        Collections.sort(countries, new Comparator<CodeItem>() {
            public int compare(CodeItem a, CodeItem b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        countries.add(0, selectItem(viewType));
        return countries;
    }

    /** The states of the country (US and CA have them) after a "select" entry; empty for others. */
    public static List<CodeItem> getCountryStateCodes(String country, ViewType viewType) {
        List<CodeItem> states = new ArrayList<CodeItem>();
        String[][] table = statesOf(country);
        if (table != null) {
            states.add(selectItem(viewType));
            for (int i = 0; i < table.length; i++) {
                states.add(new CodeItem(table[i][0], table[i][1], viewType));
            }
        }
        return states;
    }

    /** The country of the code; null for an unknown code. */
    public static CodeItem getCountryItem(String countryCode) {
        if (countryCode == null || countryCode.length() == 0) {
            return null;
        }
        String code = countryCode.trim().toUpperCase(Locale.ENGLISH);
        String[] codes = Locale.getISOCountries();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return new CodeItem(code, new Locale("", code).getDisplayCountry(Locale.getDefault()), ViewType.NAME);
            }
        }
        return null;
    }

    /** The state of the code in the country; null when unknown. */
    public static CodeItem getStateItem(String stateCode, String country) {
        String[][] table = statesOf(country);
        if (table == null || stateCode == null) {
            return null;
        }
        for (int i = 0; i < table.length; i++) {
            if (table[i][0].equalsIgnoreCase(stateCode.trim())) {
                return new CodeItem(table[i][0], table[i][1], ViewType.NAME);
            }
        }
        return null;
    }

    /** The country of the default locale, or the first country when it has none. */
    public static CodeItem getDefaultLocation() {
        CodeItem item = getCountryItem(Locale.getDefault().getCountry());
        if (item == null) {
            List<CodeItem> all = getCountryCodes(ViewType.NAME);
            item = all.size() > 1 ? all.get(1) : null;
        }
        return item;
    }

    /** "COUNTRY,STATE", or just the country without a state. */
    public static String formatLocationID(String countryCode, String stateCode) {
        String country = countryCode == null ? "" : countryCode.trim();
        if (stateCode == null || stateCode.trim().length() == 0) {
            return country;
        }
        return country + "," + stateCode.trim();
    }

    /** The country name and the state name (empty when none) of a location ID. */
    public static String[] getCountryAndState(String locationId) {
        String[] result = new String[] { "", "" };
        if (locationId == null || locationId.trim().length() == 0) {
            return result;
        }
        String[] parts = locationId.split(",");
        String country = parts[0].trim();
        CodeItem countryItem = getCountryItem(country);
        result[0] = countryItem != null ? countryItem.getName() : country;
        if (parts.length > 1) {
            String state = parts[1].trim();
            CodeItem stateItem = getStateItem(state, country);
            result[1] = stateItem != null ? stateItem.getName() : state;
        }
        return result;
    }

    private static String[][] statesOf(String country) {
        if ("US".equalsIgnoreCase(country)) {
            return US_STATES;
        } else if ("CA".equalsIgnoreCase(country)) {
            return CA_PROVINCES;
        }
        return null;
    }

    private static CodeItem selectItem(ViewType viewType) {
        String text;
        try {
            text = ResourceBundle.getBundle(BUNDLE).getString("LocationSelect");
        } catch (MissingResourceException e) {
            text = "<Select>";
        }
        return new CodeItem("", text, viewType);
    }
}
