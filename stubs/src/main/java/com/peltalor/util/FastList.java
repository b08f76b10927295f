/* Stand-in for the maker's com.peltalor.util library (absent from this source): an array list sized up front, for building tree children in bulk. */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.Arrays;

public class FastList extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    public FastList(int capacity) {
        super(Math.max(0, capacity));
    }

    public FastList(Object[] elements) {
        super(Arrays.asList(elements));
    }
}
