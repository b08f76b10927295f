package com.peltalor.generalgui.sorting;

import java.util.Vector;

class MonthHolder
{
    private static Vector vect= new Vector(12);
	
	MonthHolder(String in[])
	{
		for (int i = 0; i<in.length; i++ )
		{
			vect.add(in[i]);
		}
		vect.trimToSize();
	}

	static int getMonth(String in) // Used to get the month ID from a 3 letter month name
	{
		return vect.indexOf(in);
	}
}
