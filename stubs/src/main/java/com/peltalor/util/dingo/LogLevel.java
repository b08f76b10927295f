/* Stand-in for the maker's com.peltalor.util library (absent from this source): the level of one named log (0 off, 1 on). */
package com.peltalor.util.dingo;

public class LogLevel {

    public String id;
    public int level;

    public LogLevel(String id, int level) {
        this.id = id;
        this.level = level;
    }

    public String toString() {
        return id + "=" + level;
    }
}
