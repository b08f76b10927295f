/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an option on a future. */
package com.peltalor.api;

public interface Option extends Tradable {

    /** The kinds of option. */
    enum OptionType {
        STANDARD_OPTION, DAILY_OPTION, OVERNIGHT_OPTION
    }

    OptionType getOptionType();

    DeliveryMonth getDeliveryMonth();

    double getStrike();

    Tradable getUnderlying();
}
