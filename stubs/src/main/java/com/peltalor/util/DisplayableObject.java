/* Stand-in for the maker's com.peltalor.util library (absent from this source): an object with a short and a full display name. */
package com.peltalor.util;

public interface DisplayableObject {

    String getShortDisplayName();

    String getFullDisplayName();
}
