/* Stand-in for the maker's com.peltalor.util library (absent from this source): reads one log (of one kind) and gives its items in sequence order. */
package com.peltalor.util.dingo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.Action;

public interface DingoPlayer {

    /** The next item if its sequence is not beyond the one given; null otherwise or when none is left. */
    DingoPlayItem getLogItem(int sequence) throws IOException;

    boolean hasMoreToLoad();

    List<LogPlayerItemCreator> getCreators();

    Date getLastTimeStamp();

    List<Action> getConfigurationActions();

    String getDingoPlayerName();

    /** Opens the log in the directory; false when it has none. */
    boolean setLoadDirectory(File directory);

    void setSaveDirectory(File directory) throws FileNotFoundException;

    void setTestDirectory(File directory);

    /** Writes the item to the save directory's log. */
    void save(DingoPlayItem item) throws IOException;

    String[] getFilterKeys();
}
