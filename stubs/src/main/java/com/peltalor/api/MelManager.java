/* Stand-in for the maker's com.peltalor.api client library (absent from this source): marks an exchange whose contracts a MEL manager downloads on demand (the stand-in host has none). */
package com.peltalor.api;

public interface MelManager {
}
