/*
 * Orders are ranked by the short id in their order info. Ids with several space-separated words
 * rank LESS_THAN single-word ids and compare by their leading words, then by the last word as a
 * number. Single-word ids compare by first character, letters ranking LESS_THAN digits, then by
 * the rest as a number. Null ids are left to willTheComparatorCompareNulls, since compareIDs
 * splits both strings directly.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/** compares Order1's id with Order2's id
 */
public class OrderShortOrderIDComparator extends AbstractOrderChainComparator implements OrderSorting {


	public OrderShortOrderIDComparator(String name) {
		super(name);
	}


	public int compareOrder(Order o1, Order o2) {

		String sid1 = o1.getOrderInfo().getShortId();
		String sid2 = o2.getOrderInfo().getShortId();
		return compareIDs(sid1, sid2);

	}

	// can sort on nulls
	public int willTheComparatorCompareNulls(Order o1, Order o2) {
		// Delegates the null check on both short ids to the inherited helper.
		return checkTheseObjectsToSeeIfTheyAreNull(o1.getOrderInfo().getShortId(), o2.getOrderInfo().getShortId());
	}






	/**
	 * Ids with white space are handled by name and number, the others by a leading letter and number.
	 */
	protected int compareIDs(String sid1, String sid2) {
		//	check if we have either white space
		String[] idArray1 = sid1.split(" ");
		String[] idArray2 = sid2.split(" ");
		// split(" ") gives "A 12" two words and "A12" one, so length above one marks a spaced id.
		if (idArray1.length > 1) {
			if (idArray2.length > 1) {
				return handleWhiteSpaceName(idArray1, idArray2);
			} else {
				return LESS_THAN;
			}
		} else {
			if (idArray2.length > 1) return GREATER_THAN;
			char c1 = sid1.toCharArray()[0];
			char c2 = sid2.toCharArray()[0];
			int rtn;
				//	check if we have an int as the first character!
				IntegerFromStringComparator isc =new IntegerFromStringComparator();
				//	this is only called if we dont have white space
				if (SortingUtils.isInt(c1) == NOT_AN_INT) {
					if (SortingUtils.isInt(c2) != NOT_AN_INT) return LESS_THAN;
					// For "B7" and "b12" this is 0, so the remainders "7" and "12" go to
					// IntegerFromStringComparator.
					rtn = ("" + c1).compareToIgnoreCase("" + c2);
					if (rtn == 0) return isc.compareTheseObject(sid1.substring(1), sid2.substring(1));
					return rtn;
				} else {
					//	c1 is an int check!
					if (SortingUtils.isInt(c2) == NOT_AN_INT) return GREATER_THAN;
				}
				return isc.compareTheseObject(sid1, sid2);
		}
	}






	private int handleWhiteSpaceName(String[] idArray1, String[] idArray2) {
		int rtn = 0;
		// Any id with three or more words on either side goes to the general prefix-and-last-word
		// comparison.
		if ((idArray1.length > 2) || (idArray2.length > 2)) return handleComplexNames(idArray1, idArray2);
		rtn = idArray1[0].compareToIgnoreCase(idArray2[0]);
		if (rtn == 0) {
			IntegerFromStringComparator isc =new IntegerFromStringComparator();
			if (isc.areObjectsComparable(idArray1[1], idArray2[1]) == OBJECTS_CAN_BE_COMPARED) {
				return isc.compareTheseObject(idArray1[1], idArray2[1]);
			} else {
				// Words the integer comparator cannot handle leave the two ids equal.
				return 0;
			}
		} else {
			return rtn;
		}
	}





	private int handleComplexNames(String[] idArray1, String[] idArray2) {
		// For "Table North 4" the last word "4" is the number and "Table North " the prefix.
		String idInt1 = idArray1[idArray1.length-1];
		String idInt2 = idArray2[idArray2.length-1];
		String idSt1 = "";
		String idSt2 = "";
		for (int i = 0; i < idArray1.length-1 ; i++) {
			idSt1 += idArray1[i] + " ";
		}
		for (int i = 0; i < idArray2.length-1 ; i++) {
			idSt2 += idArray2[i] + " ";
		}
		// Prefixes "A " and "A B " differ, so "A 5" and "A B 5" are ordered by text alone.
		int rtn = idSt1.compareToIgnoreCase(idSt2);
		if (rtn == 0) {
			IntegerFromStringComparator isc =new IntegerFromStringComparator();
			if (isc.areObjectsComparable(idInt1, idInt2) == OBJECTS_CAN_BE_COMPARED) {
				return isc.compareTheseObject(idInt1, idInt2);
			} else {
				return 0;
			}
		} else {
			return rtn;
		}
	}




	public String getAttributes() {
		return "ShortOrderID";
	}







	public String toString() {
		return super.toString("OrderShortOrderIDComparator - compares Order1's id with Order2's id");
	}






}
