/* Stand-in for the maker's com.peltalor.util library (absent from this source): a component told when its window pane is shown or hidden. */
package com.peltalor.util;

public interface WindowPaneVisibilityChangeHandler {

    void windowActivated();

    void windowDeactivated();

    void setActive(boolean active);
}
