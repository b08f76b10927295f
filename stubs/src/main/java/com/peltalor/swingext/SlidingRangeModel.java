/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a list model showing a window onto a longer range of values (prices, volumes) that can slide, with one selected index. */
package com.peltalor.swingext;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

public interface SlidingRangeModel extends ListModel {

    int getSelectedIndex();

    void setSelectedIndex(int index);

    Object getSelectedValue();

    /** Selects the shown element equal to the value, if there is one. */
    void setSelectedValue(Object value);

    /**
     * Slides the window so that the value is shown at the given place and selects it.
     *
     * @param location 0 middle, 1 top, 3 bottom; -1 selects the value only if it is shown
     */
    void setSelectedValue(Object value, int location);

    /** @return whether the window can slide by the offset (positive: towards the first element's side) */
    boolean isValidOffset(long offset);

    /** Slides the window by the offset. */
    void moveWindow(long offset);

    void addListSelectionListener(ListSelectionListener l);

    void removeListSelectionListener(ListSelectionListener l);

    /** Releases what the model holds. */
    void dispose();
}
