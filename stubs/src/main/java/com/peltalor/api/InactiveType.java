/* Stand-in for the maker's com.peltalor.api client library (absent from this source): how an inactive order is held: locally by the client or remotely at the host. */
package com.peltalor.api;

public enum InactiveType {
    LOCAL_INACTIVE("Local Inactive"), REMOTE_INACTIVE("Remote Inactive");

    private final String displayName;

    InactiveType(String displayName) {
        this.displayName = displayName;
    }

    public String toString() {
        return displayName;
    }
}
