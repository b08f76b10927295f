/*
 * Holds a fixed-length window of prices spaced one tick apart, descending from an upper bound, for
 * a list-style control, and tracks which row is selected. The constructor turns the optional min
 * and max Price bounds into doubles, checks its arguments, allocates the window and places the
 * initial value through setSelectedValue. setSelectedValue either selects a price already shown or
 * rebuilds the window so the value sits at the top, middle or bottom, shifted back inside the
 * bounds. moveWindow scrolls the window by a signed tick count, clamped to the bounds, and
 * isValidOffset checks such a shift beforehand.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.swingext.AbstractSlidingRangeModel;

/**
 * A SlidingRangeModel suitable for use in a price ladder or similar control.
 * 
 */
public class PriceSlidingRangeModel extends AbstractSlidingRangeModel {
    /**
     * Spacing used by every addTicks call when building or moving the window.
     */
    private double tickSize;
    private double minPriceValue;
    private double maxPriceValue;
    private Price upperBound;
    private Price lowerBound;
    /**
     * Index 0 always holds upperBound and the last index holds lowerBound, each entry one tick
     * below the previous.
     */
    private Price[] displayedPrices;
    
    
    /**
     * 
     * @param minValue lower bound on all price values. Can be null, but if not, must be lower than maxValue
     * @param maxValue upper bound on all price values. Can be null, but if not, must be higher than minValue
     * @param initialValue initial selected value. Must not be out of bounds.
     * @param tickSize the tick size between consecutive prices
     * @param location the initial location of the selected value: 0 (middle), 1 (top) or 3 (bottom).
     * @param size the size of the range to allow.
     */
    public PriceSlidingRangeModel(Price minValue, Price maxValue, Price initialValue, double tickSize, int location, int size){
        super();
        // A null bound becomes the extreme double, so comparisons on that side never reject a
        // price.
        this.minPriceValue = minValue == null ? -Double.MAX_VALUE : minValue.getPrice();
        this.maxPriceValue = maxValue == null ? Double.MAX_VALUE : maxValue.getPrice();
        // initialValue is dereferenced before any check, so it must not be null.
        double initPriceValue = initialValue.getPrice(); 
        if(maxPriceValue < minPriceValue){
            throw new IllegalArgumentException("Max value must not be less than min value");
        }
        if((initPriceValue < minPriceValue) || (initPriceValue > maxPriceValue)){
            throw new IllegalArgumentException("Initial value out of bounds");
        }
        if(size < 1){
            throw new IllegalArgumentException("Size must not be less than 1");
        }
        this.tickSize = tickSize;
        this.size = size;
        displayedPrices = new Price[size];
        // Only locations 0, 1 and 3 are accepted by setSelectedValue; any other value throws.
        setSelectedValue(initialValue, location);
    }
    
    /**
     * @return the Price object at the given index
     */
    public Object getElementAt(int index) {
        if((index < 0) || (index > getSize() - 1)){
            throw new IllegalArgumentException("index value is not valid.");
        }
        return displayedPrices[index]; 
    }

    public void setSelectedValue(Object obj){
        setSelectedValue(obj, -1);
    }
    
    public void setSelectedValue(Object obj, int location){
        if(!(obj instanceof Price)){
            throw new IllegalArgumentException("Invalid object for this model");
        }
        Price value = (Price) obj;
        value = value.getClone();
        if(location == -1){ //means select the matching displayed value
            double priceValue = value.getPrice(); 
            for(int i = 0; i<size; i++){
                // Doubles are compared within 1e-6 rather than exactly; if no row matches, the
                // selection stays as it was.
                if(Math.abs(priceValue - displayedPrices[i].getPrice()) < 0.000001d){
                    setSelectedIndex(i);
                    return;
                }
            }
            return; //if we get here the value isn't present, so do nothing.
        }
        int tickOffset;
        switch(location){
        case 1:
            tickOffset = 0;
            break;
        case 0:
            // With size 5 the offset is 2, the exact middle; with size 4 it is 1, the upper of the
            // two middle rows.
            tickOffset = (size - 1) / 2;
            break;
        case 3:
            tickOffset = size - 1;
            break;
        default:
            throw new IllegalArgumentException("Illegal value for initial location");
        }
        // tickOffset is the row the value will occupy. For value 100, tick 0.5, size 5 and the
        // middle location, the upper bound is 101 and the lower bound is 99.
        upperBound = value.addTicks(tickOffset, tickSize);
        lowerBound = value.addTicks(tickOffset - size + 1, tickSize);
        if(upperBound.getPrice() > maxPriceValue){
            // Rounding up moves the whole window down enough ticks. With upper 101, max 100.2 and
            // tick 0.5, 0.8/0.5 = 1.6 gives 2 ticks, so the upper bound becomes 100 and the value
            // moves from row 2 to row 0.
            int numTicks = (int)Math.ceil((upperBound.getPrice() - maxPriceValue) / tickSize);
            upperBound = upperBound.addTicks(-numTicks, tickSize);
            lowerBound = lowerBound.addTicks(-numTicks, tickSize);
            tickOffset -= numTicks;
        }
        if(lowerBound.getPrice() < minPriceValue){
            // Here numTicks is zero or negative, so subtracting it moves the window up. Lower 99
            // with min 99.2 gives floor(-0.8) = -1, which raises both bounds one tick and pushes
            // the value one row down.
            int numTicks = (int)Math.floor((lowerBound.getPrice() - minPriceValue) / tickSize);
            upperBound = upperBound.addTicks(-numTicks, tickSize);
            lowerBound = lowerBound.addTicks(-numTicks, tickSize);
            tickOffset -= numTicks;
        }
        displayedPrices[0] = upperBound;
        for(int i = 1; i < size; i++){
            displayedPrices[i] = upperBound.addTicks(-i, tickSize);
        }
        // When both shifts apply, for a range narrower than the window, the offset can leave
        // 0..size-1, so it is clamped to a valid row.
        if(tickOffset < 0){
            tickOffset = 0;
        }else if(tickOffset >= displayedPrices.length){
            tickOffset = displayedPrices.length - 1;
        }
        // Contents are announced before the selection, so listeners see the new prices when the
        // selected index changes.
        fireContentsChanged(this, 0, size - 1);
        setSelectedIndex(tickOffset);   
    }
    
    public void moveWindow(long value) {
        moveWindowImpl(value);
        fireListSelectionChanged();
    }

    public boolean isValidOffset(long value) {
        // The long offset is narrowed to int, matching moveWindowImpl.
        double newLowerBound = lowerBound.addTicks((int)value, tickSize).getPrice();
        double newUpperBound = upperBound.addTicks((int)value, tickSize).getPrice();
        return (newLowerBound >= minPriceValue) && (newLowerBound <= maxPriceValue) && 
            (newUpperBound >= minPriceValue) && (newUpperBound <= maxPriceValue);
    }

    public void dispose() {
        if(displayedPrices != null){
            int count = displayedPrices.length;
            for(int i = 0;i < count; i++){
                displayedPrices[i] = null;
            }
            displayedPrices = null;
            upperBound = null;
            lowerBound = null;
        }
    }
    
    protected void moveWindowImpl(long value) {
        Price newUpperBound = upperBound.addTicks((int)value, tickSize);
        Price newLowerBound = lowerBound.addTicks((int)value, tickSize);
        double lowerPriceValue = newLowerBound.getPrice();
        double upperPriceValue = newUpperBound.getPrice();
        if((lowerPriceValue < minPriceValue) || (upperPriceValue > maxPriceValue)){
            if(lowerPriceValue < minPriceValue){
                // Rounds up so the shifted lower bound lands at or above the minimum.
                value += (long)Math.ceil((minPriceValue - lowerPriceValue) / tickSize);
                newUpperBound = upperBound.addTicks((int)value, tickSize);
                newLowerBound = lowerBound.addTicks((int)value, tickSize);
                lowerPriceValue = newLowerBound.getPrice();
                upperPriceValue = newUpperBound.getPrice();
            }
            // This check runs after the lower-bound correction, so when the range is narrower than
            // the window, the upper bound wins.
            if(upperPriceValue > maxPriceValue){
                value -= (long)Math.ceil((upperPriceValue - maxPriceValue) / tickSize);
                newUpperBound = upperBound.addTicks((int)value, tickSize);
                newLowerBound = lowerBound.addTicks((int)value, tickSize);
                lowerPriceValue = newLowerBound.getPrice();
                upperPriceValue = newUpperBound.getPrice();
            }
        }
        lowerBound = newLowerBound;
        upperBound = newUpperBound;
        displayedPrices[0] = upperBound;
        // The last slot is filled from lowerBound directly rather than by the loop.
        for(int i = 1; i < size - 1; i++){
            displayedPrices[i] = upperBound.addTicks(-i, tickSize);
        }
        displayedPrices[size - 1] = lowerBound;
        fireContentsChanged(this, 0, size - 1);
    }
}
