/* Stand-in for the maker's com.peltalor.util library (absent from this source): a filter of log items: a key (one of the player's filter keys) and a pattern. */
package com.peltalor.util.dingo;

import java.util.regex.Pattern;

public class DingoFilter {

    private final String key;
    private final Pattern pattern;

    public DingoFilter(String key, Pattern pattern) {
        this.key = key;
        this.pattern = pattern;
    }

    public String getKey() {
        return key;
    }

    public Pattern getPattern() {
        return pattern;
    }

    /** Whether the item passes: it matches the pattern, and the player does not filter it out. */
    public boolean accepts(DingoPlayItem item) {
        return !item.isFilteredOut(this) && (pattern == null || item.match(pattern)
                || pattern.matcher(DingoApp.textOf(item)).find());
    }

    public String toString() {
        return key + "~" + pattern;
    }
}
