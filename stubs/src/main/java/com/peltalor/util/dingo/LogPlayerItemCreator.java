/* Stand-in for the maker's com.peltalor.util library (absent from this source): makes the (empty) item for a record read from a log. */
package com.peltalor.util.dingo;

public interface LogPlayerItemCreator {

    DingoPlayItem createReceived(long sequence);
}
