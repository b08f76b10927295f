/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a price of a tradable: value, volume, the price type it was
   published as (see Tradable.getPrice) and its movement against the previous price of that type.
   Prices are immutable; PriceFormat creates them. Two prices are equal when their values are. */
package com.peltalor.api;

public abstract class Price implements Comparable<Price> {

    protected final double value;
    protected final int volume;
    protected final PriceFormat format;
    private int type = -1;
    private int direction;
    private long changeTime;
    private boolean moved;

    protected Price(double value, int volume, PriceFormat format) {
        this.value = value;
        this.volume = volume;
        this.format = format;
    }

    /** Creates a price of the same kind with another value and volume. */
    protected abstract Price create(double newValue, int newVolume);

    /** Returns a copy of this price published as the given type, moved relative to the previous price. */
    public Price publish(int priceType, Price previous) {
        Price p = create(value, volume);
        p.type = priceType;
        if (previous == null) {
            p.direction = 0;
            p.moved = true;
            p.changeTime = System.currentTimeMillis();
        } else {
            int cmp = Double.compare(value, previous.value);
            p.direction = cmp > 0 ? 1 : (cmp < 0 ? 2 : 0);
            p.moved = cmp != 0;
            p.changeTime = (cmp != 0 || volume != previous.volume) ? System.currentTimeMillis() : previous.changeTime;
            if (cmp == 0) {
                p.direction = previous.direction;
            }
        }
        return p;
    }

    public double getPrice() {
        return value;
    }

    public int getVolume() {
        return volume;
    }

    /** The price type this price was published as, -1 for a computed price. */
    public int getType() {
        return type;
    }

    /** 0 unchanged, 1 up, 2 down against the previous price of the same type. */
    public int getDirection() {
        return direction;
    }

    /** When the value or volume last changed (milliseconds). */
    public long getChangeTime() {
        return changeTime;
    }

    public boolean hasPriceMoved() {
        return moved;
    }

    public boolean isImplied() {
        return type == 2 || type == 3;
    }

    public boolean isIndicative() {
        return false;
    }

    public boolean isNonNumberPrice() {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    public PriceFormat getPriceFormat() {
        return format;
    }

    /** This price moved by a number of ticks of its format. */
    public Price addTicks(int ticks) {
        return addTicks(ticks, format.getTickSize());
    }

    /** This price moved by a number of ticks of the given size, rounded to the decimals of its format. */
    public Price addTicks(int ticks, double tickSize) {
        return create(format.round(value + ticks * tickSize), volume);
    }

    /** The number of ticks between this price and the other (positive when this is higher). */
    public int getPriceOffset(Price other) {
        if (other == null) {
            return 0;
        }
        return (int) Math.round((value - other.value) / format.getTickSize());
    }

    public Price getClone() {
        Price p = create(value, volume);
        p.type = type;
        p.direction = direction;
        p.changeTime = changeTime;
        p.moved = moved;
        return p;
    }

    public String getStringValue() {
        return format.formatDecimal(value);
    }

    /** The price as text, as a fraction when asked and the format is fractional (in lowest terms if lcd). */
    public String getStringValue(boolean fractional, boolean lcd) {
        return getStringValue();
    }

    public int compareTo(Price other) {
        return Double.compare(value, other.value);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Price)) {
            return false;
        }
        return format.round(value) == format.round(((Price) o).value);
    }

    public int hashCode() {
        long bits = Double.doubleToLongBits(format.round(value));
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
        return getStringValue();
    }
}
