/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an LME daily prompt. */
package com.peltalor.api;

public interface DailyPrompts extends Tradable {
}
