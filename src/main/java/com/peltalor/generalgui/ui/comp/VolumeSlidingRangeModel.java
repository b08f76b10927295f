/*
 * Supplies a list of volume values for a sliding range control: a window of size values taken from
 * a sequence that starts with the given fixed values and then continues in steps of incSize past
 * the last fixed value. The window is filled at construction and shifted by moveWindow, and list
 * listeners are notified of the whole range after each refill. Elements are exposed in reverse,
 * largest first. Selection calls are ignored.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.AbstractSlidingRangeModel;

public class VolumeSlidingRangeModel extends AbstractSlidingRangeModel {
    private int incSize;
    /**
     * Must hold at least one value; initialiseValues and getValueIndex read its last element.
     */
    private int[] fixedValues;
    /**
     * The current window in ascending order; element 0 is the lowest shown value.
     */
    private int[] displayValues;

    public VolumeSlidingRangeModel(int[] fixedValues, int incSize, int size) {
        if (size < 1) {
            throw new IllegalArgumentException("Size must not be less than 1");
        }

        this.incSize = incSize;
        this.size = size;
        this.fixedValues = fixedValues;

        displayValues = new int[size];
        initialiseValues();
    }

    /**
     * Example: fixed {1,5,10}, incSize 10, size 5 gives {1,5,10,20,30}; with size 2 the fixed
     * values are cut to {1,5}.
     */
    private void initialiseValues() {
        if (fixedValues.length > displayValues.length) {
            System.arraycopy(fixedValues, 0, displayValues, 0, displayValues.length);
        } else {
            System.arraycopy(fixedValues, 0, displayValues, 0, fixedValues.length);
            for (int i = fixedValues.length; i < displayValues.length; i++) {
                displayValues[i] = displayValues[i - 1] + incSize;
            }
        }

        fireContentsChanged(this,
                            0,
                            size - 1);
    }

    /**
     * Index 0 maps to the last window slot, so with {1,5,10,20,30} getElementAt(0) returns 30.
     */
    public Object getElementAt(int index) {
        if ((index < 0) || (index > (getSize() - 1))) {
            throw new IllegalArgumentException("index value is not valid.");
        }

        return Integer.valueOf(displayValues[size - 1 - index]);
    }

    public void setSelectedValue(Object obj) {
        // ignore
    }

    public void setSelectedValue(Object obj, int location) {
        // ignore
    }

    public void moveWindow(long offset) {
        moveWindowImpl(offset);
    }

    /**
     * Only a negative start is rejected; moveWindow does not check, and a start below zero would
     * index fixedValues out of range, so callers rely on this test first.
     */
    public boolean isValidOffset(long offset) {
        int lowerIndex = getValueIndex(displayValues[0]);
        return ((lowerIndex + offset) >= 0);
    }

    /**
     * Example: fixed {1,5,10}, incSize 10, window {1,5,10}; moveWindow(1) gives start index 1,
     * copies 5 and 10, then adds 20, giving {5,10,20}.
     */
    protected void moveWindowImpl(long offset) {
        int startIndex = getValueIndex(displayValues[0]) + (int)offset;

        int updateIndex = 0;
        for (int i = startIndex;
             i < fixedValues.length && updateIndex < displayValues.length;
             i++) {
            displayValues[updateIndex++] = fixedValues[i];
        }

        // When the start lies past the fixed values nothing is copied, so the lowest value is
        // moved by offset steps of incSize and the rest follow from it.
        if (updateIndex == 0) {
            displayValues[0] += (incSize * offset);
            updateIndex++;
        }

        for (int i = updateIndex; i < displayValues.length; i++) {
            displayValues[i] = displayValues[i - 1] + incSize;
        }

        fireContentsChanged(this,
                            0,
                            size - 1);
    }

    /**
     * Fixed values are matched exactly; a larger value is counted in incSize steps past the last
     * fixed value. Values must be positive.
     */
    private int getValueIndex(int value) {
        if (value <= 0) {
            throw new IllegalArgumentException("Value must be > 0");
        }

        for (int i = 0; i < fixedValues.length; i++) {
            if (value == fixedValues[i]) {
                return i;
            }
        }

        int index = fixedValues.length - 1;
        int lastVal = fixedValues[index];

        while (lastVal <= value) {
            lastVal += incSize;
            index++;
        }

        return index;
    }
}
