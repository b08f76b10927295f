/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a price of a format whose ticks are binary fractions of a point (e.g. 1/32), shown as
   "whole numerator/denominator". */
package com.peltalor.api;

public class FractionalPrice extends Price {

    public FractionalPrice(double value, int volume, PriceFormat format) {
        super(value, volume, format);
    }

    protected Price create(double newValue, int newVolume) {
        return new FractionalPrice(newValue, newVolume, format);
    }

    public boolean isNegative() {
        return value < 0;
    }

    public int getWholeNumber() {
        return (int) Math.floor(Math.abs(value) + 1e-9);
    }

    public int getDenominator() {
        return format.getTicksPerPoint();
    }

    /** The fraction of the point in ticks (of the denominator). */
    public int getNumerator() {
        double fraction = Math.abs(value) - getWholeNumber();
        return (int) Math.round(fraction * getDenominator()) % getDenominator();
    }

    public int getLCDNumerator() {
        int n = getNumerator();
        return n == 0 ? 0 : n / gcd(n, getDenominator());
    }

    public int getLCDDenominator() {
        int n = getNumerator();
        return n == 0 ? 1 : getDenominator() / gcd(n, getDenominator());
    }

    public String getStringValue(boolean fractional, boolean lcd) {
        if (!fractional) {
            return getStringValue();
        }
        int whole = getWholeNumber();
        int num = lcd ? getLCDNumerator() : getNumerator();
        int den = lcd ? getLCDDenominator() : getDenominator();
        StringBuilder sb = new StringBuilder();
        if (isNegative()) {
            sb.append('-');
        }
        if (whole != 0 || num == 0) {
            sb.append(whole);
            if (num != 0) {
                sb.append(' ');
            }
        }
        if (num != 0) {
            sb.append(num).append('/').append(den);
        }
        return sb.toString();
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
