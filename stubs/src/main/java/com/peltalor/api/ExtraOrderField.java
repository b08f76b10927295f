/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an exchange-defined extra field of an order: its possible values as (display text, value)
   pairs, a default and the value chosen. The stand-in host defines none. */
package com.peltalor.api;

import com.peltalor.util.types.Pair;

import java.util.ArrayList;
import java.util.List;

public class ExtraOrderField {

    private final List<Pair<String, String>> possibleValues;
    private final String defaultValue;
    private final String value;

    public ExtraOrderField(List<Pair<String, String>> possibleValues, String defaultValue, String value) {
        this.possibleValues = possibleValues == null ? new ArrayList<Pair<String, String>>() : possibleValues;
        this.defaultValue = defaultValue;
        this.value = value;
    }

    public List<Pair<String, String>> getPossibleValues() {
        return possibleValues;
    }

    public String getDefault() {
        return defaultValue;
    }

    /** The chosen value, or null. */
    public String getValue() {
        return value;
    }

    /** The display text of the chosen value. */
    public String getDisplayValue() {
        for (Pair<String, String> p : possibleValues) {
            if (p.getSecond() != null && p.getSecond().equals(value)) {
                return p.getFirst();
            }
        }
        return value;
    }

    /** This field with another value chosen. */
    public ExtraOrderField getFieldFor(String newValue) {
        return new ExtraOrderField(possibleValues, defaultValue, newValue);
    }
}
