/* Stand-in for the maker's com.peltalor.util library (absent from this source): the maker's applications, with their preference node and display names. */
package com.peltalor.util;

public enum PeltalorApplicationID {
    PTA("pta", "PTA"),
    JTRADER("jtrader", "JTrader"),
    PROMARK("promark", "ProMark"),
    DINGO("dingo", "Dingo");

    private final String nodeName;
    private final String displayName;

    private PeltalorApplicationID(String nodeName, String displayName) {
        this.nodeName = nodeName;
        this.displayName = displayName;
    }

    /** The name of this application's node in the preferences tree. */
    public String getNodeName() {
        return nodeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Finds the application by enum name, node name or display name, ignoring case; null if none. */
    public static PeltalorApplicationID fromString(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        for (PeltalorApplicationID id : values()) {
            if (id.name().equalsIgnoreCase(v) || id.nodeName.equalsIgnoreCase(v) || id.displayName.equalsIgnoreCase(v)) {
                return id;
            }
        }
        return null;
    }
}
