/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the price format of a tradable: tick size, ticks per point and decimals. It creates prices
   rounded to a tick, formats them and parses the text a user types ("101.25", "101 15/32", "15/32"). */
package com.peltalor.api;

import java.math.BigDecimal;

public class PriceFormat {

    private final int ticksPerPoint;
    private final double tickSize;
    private final int decimals;

    /** A format whose decimals are those needed to show the tick size. */
    public PriceFormat(int ticksPerPoint, double tickSize) {
        this(ticksPerPoint, tickSize, decimalsFor(tickSize));
    }

    public PriceFormat(int ticksPerPoint, double tickSize, int decimals) {
        this.ticksPerPoint = ticksPerPoint <= 0 ? 1 : ticksPerPoint;
        this.tickSize = tickSize > 0 ? tickSize : Math.pow(10, -decimals);
        this.decimals = decimals;
    }

    /** The number of decimals (0 to 9) needed to show the value exactly. */
    public static int decimalsFor(double value) {
        for (int d = 0; d < 9; d++) {
            double scaled = value * Math.pow(10, d);
            if (Math.abs(scaled - Math.rint(scaled)) < 1e-6) {
                return d;
            }
        }
        return 9;
    }

    /** The ticks per point of a tick size: how many ticks make 1.0. */
    public static int ticksPerPointFor(double tickSize) {
        if (tickSize <= 0 || tickSize >= 1) {
            return 1;
        }
        return (int) Math.round(1.0 / tickSize);
    }

    public int getTicksPerPoint() {
        return ticksPerPoint;
    }

    public double getTickSize() {
        return tickSize;
    }

    public int getDecimals() {
        return decimals;
    }

    /** True when the ticks are binary fractions of a point (1/8, 1/32...), shown as fractions. */
    public boolean isFractional() {
        return ticksPerPoint >= 8 && Integer.bitCount(ticksPerPoint) == 1
                && Math.abs(tickSize * ticksPerPoint - 1.0) < 1e-9;
    }

    /** This format with enough decimals for its ticks per point, for a tick size that was overridden. */
    public PriceFormat adjust() {
        int needed = decimalsFor(1.0 / ticksPerPoint);
        return new PriceFormat(ticksPerPoint, tickSize, Math.max(decimals, needed));
    }

    /** The value rounded to the decimals of this format. */
    public double round(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** The value as text with the decimals of this format. */
    public String formatDecimal(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        return new BigDecimal(round(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public Price getPriceFor(double value) {
        return getPriceFor(value, 0, RoundingPreferences.ROUND_NEAREST);
    }

    public Price getPriceFor(double value, RoundingPreferences rounding) {
        return getPriceFor(value, 0, rounding);
    }

    /** A price of this format with the value rounded to a tick as asked. */
    public Price getPriceFor(double value, int volume, RoundingPreferences rounding) {
        double ticks = value / tickSize;
        double whole;
        if (rounding == RoundingPreferences.ROUND_UP) {
            whole = Math.ceil(ticks - 1e-7);
        } else if (rounding == RoundingPreferences.ROUND_DOWN) {
            whole = Math.floor(ticks + 1e-7);
        } else {
            whole = Math.rint(ticks);
        }
        return create(round(whole * tickSize), volume);
    }

    /** Parses a price typed by a user; null when the text is not a price. */
    public Price getPriceFor(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            double value;
            int slash = s.indexOf('/');
            if (slash >= 0) {
                boolean negative = s.startsWith("-");
                if (negative) {
                    s = s.substring(1).trim();
                    slash = s.indexOf('/');
                }
                int space = s.lastIndexOf(' ', slash);
                double whole = space > 0 ? Double.parseDouble(s.substring(0, space).trim()) : 0;
                double num = Double.parseDouble(s.substring(space + 1, slash).trim());
                double den = Double.parseDouble(s.substring(slash + 1).trim());
                if (den == 0) {
                    return null;
                }
                value = whole + num / den;
                if (negative) {
                    value = -value;
                }
            } else {
                if (s.indexOf('.') < 0 && s.indexOf(',') >= 0) {
                    s = s.replace(',', '.');
                }
                value = Double.parseDouble(s);
            }
            return getPriceFor(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The price's value as decimal text in this format (what getPriceFor(String) reads back). */
    public String format(Price price) {
        return price == null ? "" : formatDecimal(price.getPrice());
    }

    /** The price's value as text in this format, as a fraction when asked and the format is fractional. */
    public String format(Price price, boolean fractional, boolean lcd) {
        if (price == null) {
            return "";
        }
        return create(price.getPrice(), price.getVolume()).getStringValue(fractional, lcd);
    }

    protected Price create(double value, int volume) {
        if (isFractional()) {
            return new FractionalPrice(value, volume, this);
        }
        return new DecimalPrice(value, volume, this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof PriceFormat)) {
            return false;
        }
        PriceFormat f = (PriceFormat) o;
        return f.ticksPerPoint == ticksPerPoint && f.decimals == decimals && Math.abs(f.tickSize - tickSize) < 1e-12;
    }

    public int hashCode() {
        return ticksPerPoint * 31 + decimals;
    }
}
