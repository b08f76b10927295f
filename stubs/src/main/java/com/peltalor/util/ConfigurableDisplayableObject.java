/* Stand-in for the maker's com.peltalor.util library (absent from this source): a displayable object whose names the user may change. */
package com.peltalor.util;

public interface ConfigurableDisplayableObject extends DisplayableObject {

    void setShortDisplayName(String name);

    void setFullDisplayName(String name);
}
