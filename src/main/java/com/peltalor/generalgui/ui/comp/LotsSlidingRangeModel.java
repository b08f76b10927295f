package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.AbstractSlidingRangeModel;

/**
 * A SlidingRangeModel of numbers of lots, one lot apart, for the lots ticker. The first element is
 * the highest number shown; the window slides within the minimum and maximum number of lots.
 */
public class LotsSlidingRangeModel extends AbstractSlidingRangeModel {
    private int minLots;
    private int maxLots;

    /** The number of lots of the first (highest) element shown. */
    private int upperBound;

    /**
     * @param minValue the lowest number of lots
     * @param maxValue the highest number of lots, not less than minValue
     * @param initialValue the initially selected number of lots, moved into the bounds if outside
     * @param location the initial location of the selected value: 0 (middle), 1 (top) or 3 (bottom)
     * @param size the number of elements shown
     */
    public LotsSlidingRangeModel(int minValue, int maxValue, int initialValue, int location, int size) {
        super();
        if (maxValue < minValue) {
            throw new IllegalArgumentException("Max value must not be less than min value");
        }
        if (size < 1) {
            throw new IllegalArgumentException("Size must not be less than 1");
        }
        this.minLots = minValue;
        this.maxLots = maxValue;
        this.size = size;
        int initial = Math.max(minValue, Math.min(maxValue, initialValue));
        setSelectedValue(Integer.valueOf(initial), location);
    }

    /**
     * @return the Integer number of lots at the given index
     */
    public Object getElementAt(int index) {
        if ((index < 0) || (index > getSize() - 1)) {
            throw new IllegalArgumentException("index value is not valid.");
        }
        return Integer.valueOf(upperBound - index);
    }

    public void setSelectedValue(Object obj) {
        setSelectedValue(obj, -1);
    }

    public void setSelectedValue(Object obj, int location) {
        if (!(obj instanceof Number)) {
            throw new IllegalArgumentException("Invalid object for this model");
        }
        int value = ((Number) obj).intValue();
        if (location == -1) { // select the value if it is shown
            int index = upperBound - value;
            if (index >= 0 && index < size) {
                setSelectedIndex(index);
            }
            return;
        }
        int offset;
        switch (location) {
        case 1:
            offset = 0;
            break;
        case 0:
            offset = (size - 1) / 2;
            break;
        case 3:
            offset = size - 1;
            break;
        default:
            throw new IllegalArgumentException("Illegal value for initial location");
        }
        upperBound = clampUpperBound(value + offset);
        fireContentsChanged(this, 0, size - 1);
        int index = upperBound - value;
        setSelectedIndex(Math.max(0, Math.min(size - 1, index)));
    }

    public boolean isValidOffset(long offset) {
        long newUpper = upperBound + offset;
        long newLower = newUpper - size + 1;
        return newLower >= minLots && newUpper <= maxLots;
    }

    protected void moveWindowImpl(long offset) {
        int newUpper = clampUpperBound((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, upperBound + offset)));
        if (newUpper != upperBound) {
            upperBound = newUpper;
            fireContentsChanged(this, 0, size - 1);
        }
    }

    /**
     * Keeps the shown range within the bounds; when the range is bigger than the bounds, the
     * lowest element is the minimum.
     */
    private int clampUpperBound(int upper) {
        if (upper > maxLots) {
            upper = maxLots;
        }
        if (upper - size + 1 < minLots) {
            upper = minLots + size - 1;
        }
        return upper;
    }
}
