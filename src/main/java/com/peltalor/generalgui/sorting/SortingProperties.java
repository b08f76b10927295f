/*
 * Shared integer constants: comparison results follow the usual negative, zero and positive sign
 * rule, while sort direction and comparability use small positive codes.
 */
package com.peltalor.generalgui.sorting;

/** Has most of the constants used.
  **/

public interface SortingProperties {
	
	public static final int SAME = 0;
	
	public static final int LESS_THAN = -1;
	
	public static final int GREATER_THAN  = 1;
	
	public static final  int ASCENDING = 1;

	public static final  int DECENDING = 2;	
	
	public static final int OBJECTS_CAN_BE_COMPARED = 1;
	
	public static final int OBJECTS_ARE_DIFFERENT = 2;
	
	public static final int NOT_AN_INT = -1;

}
