/* Stand-in for the maker's com.peltalor.util library (absent from this source): one record of a dingo log that can be replayed. */
package com.peltalor.util.dingo;

import java.util.Date;
import java.util.regex.Pattern;

public interface DingoPlayItem {

    DingoLogHeader getHeader();

    /** The record's message as it is written to the log. */
    String getOriginalMessage();

    /** Builds the message again from the item's (possibly edited) values. */
    void reCreateMessage();

    Date getTimeStamp();

    DingoPlayer getLogPlayer();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /** Replays the item; false when it failed. */
    boolean play();

    String getFailureReason();

    void setFailureReason(String reason);

    boolean match(Pattern pattern);

    boolean isFilteredOut(DingoFilter filter);

    /** The object whose properties the player shows and edits. */
    Object getObject();

    DingoPlayItem copy();
}
