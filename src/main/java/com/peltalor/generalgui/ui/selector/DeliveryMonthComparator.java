/*
 * Orders delivery months by year, then month, with delivery weeks ranked as a separate, lower band
 * and, within the same month, by week number.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.DeliveryWeek;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
* Delivery Month comparator.
*/

public class DeliveryMonthComparator implements Comparator
{
	public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

	private static Logger logger = Logger.getLogger(DeliveryMonthComparator.class);
	
	public int compare(Object o1, Object o2)
	{
		DeliveryMonth m1 = (DeliveryMonth)o1;
		DeliveryMonth m2 = (DeliveryMonth)o2;
		int i1 = getNumberToCompare(m1);
		int i2 = getNumberToCompare(m2);
		
		// The week-number tie-break applies only when both are weeks in the same year and month.
		if(o1 instanceof DeliveryWeek && o2 instanceof DeliveryWeek && i1 == i2)
			return ((DeliveryWeek)o1).getDeliveryWeek()-((DeliveryWeek)o2).getDeliveryWeek();
		
		return i1-i2;
	}

	private int getNumberToCompare(DeliveryMonth m1)
	{
		// For example, March 2005 gives 100000 + 200500 + 3 = 300503, while a week in March 2005
		// gives 200503.
		int result = 100000 + m1.getDeliveryYear()*100;
		result += m1.getDeliveryMonth();
		if(m1 instanceof DeliveryWeek) result -= 100000;
		return result;
	}

}
