/* Stand-in for the maker's com.peltalor.util library (absent from this source): a source of suggestions for an auto-completing text field. */
package com.peltalor.util.autocomplete;

import java.util.List;

public interface AutoSource {

    /** The known entries starting with the prefix (ignoring case), most recently used first. */
    List<String> getMatches(String prefix);

    /** Remembers an entry the user used. */
    void add(String entry);

    boolean contains(String entry);
}
