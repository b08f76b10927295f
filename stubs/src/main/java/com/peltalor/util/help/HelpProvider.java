/* Stand-in for the maker's com.peltalor.util library (absent from this source): a component that names its help topic. */
package com.peltalor.util.help;

public interface HelpProvider {

    String getHelpId();
}
