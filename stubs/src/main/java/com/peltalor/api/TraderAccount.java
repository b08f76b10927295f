/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a trader account of the user, as the host sends it. Accounts compare by name. */
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

public class TraderAccount implements Comparable<TraderAccount>, com.peltalor.util.DisplayableObject {

    private final String name;
    private final String displayName;
    private final String backOfficeID;
    private final boolean tradable;
    private final List<String> brokerOrderRoutes = new ArrayList<String>();
    private String selectedBrokerOrderRoute = "";

    public TraderAccount(String name, String displayName, String backOfficeID, boolean tradable) {
        this.name = name;
        this.displayName = displayName;
        this.backOfficeID = backOfficeID;
        this.tradable = tradable;
    }

    public String getName() {
        return name;
    }

    public String getShortDisplayName() {
        return displayName == null || displayName.length() == 0 ? name : displayName;
    }

    public String getFullDisplayName() {
        return getShortDisplayName();
    }

    public String getBackOfficeID() {
        return backOfficeID;
    }

    /** True when the user may place orders for this account. */
    public boolean isTradable() {
        return tradable;
    }

    /** The margin the account uses (the stand-in host publishes none). */
    public double getMargin() {
        return 0;
    }

    /** The broker order routes of the account (the stand-in host defines none). */
    public List<String> getBrokerOrderRoutesList() {
        return new ArrayList<String>(brokerOrderRoutes);
    }

    public boolean hasBorkerOrderRoutes() {
        return brokerOrderRoutes.size() > 0;
    }

    public void setSelectedBrokerOrderRoute(String route) {
        selectedBrokerOrderRoute = route == null ? "" : route;
    }

    public String getSelectedBrokerOrderRoute() {
        return selectedBrokerOrderRoute;
    }

    public int compareTo(TraderAccount other) {
        return name.compareTo(other.name);
    }

    public String toString() {
        return getFullDisplayName();
    }
}
