/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a price shown in decimals. */
package com.peltalor.api;

public class DecimalPrice extends Price {

    public DecimalPrice(double value, int volume, PriceFormat format) {
        super(value, volume, format);
    }

    protected Price create(double newValue, int newVolume) {
        return new DecimalPrice(newValue, newVolume, format);
    }
}
