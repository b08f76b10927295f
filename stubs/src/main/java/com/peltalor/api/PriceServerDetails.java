/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the address and port of a price server, and the keep-alive timing of all price links. */
package com.peltalor.api;

public class PriceServerDetails {

    private static int handshakeInterval = 5000;
    private static int handshakeTimeout = 15000;

    private final String address;
    private final String port;

    public PriceServerDetails(String address, String port) {
        this.address = address;
        this.port = port;
    }

    /** Milliseconds between keep-alives. */
    public static void setHandshakeInterval(int millis) {
        handshakeInterval = millis;
    }

    public static int getHandshakeInterval() {
        return handshakeInterval;
    }

    /** Milliseconds without an answer before the link is taken as lost. */
    public static void setHandshakeTimeout(int millis) {
        handshakeTimeout = millis;
    }

    public static int getHandshakeTimeout() {
        return handshakeTimeout;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PriceServerDetails)) {
            return false;
        }
        PriceServerDetails d = (PriceServerDetails) o;
        return same(address, d.address) && same(port, d.port);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return (address == null ? 0 : address.hashCode()) * 31 + (port == null ? 0 : port.hashCode());
    }

    public String toString() {
        return address + ":" + port;
    }
}
