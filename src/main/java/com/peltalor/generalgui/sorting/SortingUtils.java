package com.peltalor.generalgui.sorting;

/**
 * Small comparisons shared by the order comparators; the results are the
 * {@link SortingProperties} constants.
 */
public final class SortingUtils implements SortingProperties {

	private SortingUtils() {
	}

	/**
	 * @return LESS_THAN, SAME or GREATER_THAN as i1 is less than, equal to or greater than i2
	 */
	public static int compareInt(int i1, int i2) {
		if (i1 < i2) return LESS_THAN;
		if (i1 > i2) return GREATER_THAN;
		return SAME;
	}

	/**
	 * @return LESS_THAN, SAME or GREATER_THAN as d1 is less than, equal to or greater than d2
	 * (NaN sorts after every number)
	 */
	public static int compareDouble(double d1, double d2) {
		int result = Double.compare(d1, d2);
		if (result < 0) return LESS_THAN;
		if (result > 0) return GREATER_THAN;
		return SAME;
	}

	/**
	 * @return the value of the character as a decimal digit, or NOT_AN_INT when it is not a digit
	 */
	public static int isInt(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		return NOT_AN_INT;
	}
}
