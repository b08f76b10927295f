/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the kind of a fill: a fill of this session, or one retained from an earlier day. */
package com.peltalor.api;

public enum FillType {
    NORMAL, RETAINED
}
