/*
 * Recursively collects every descendant of a container that is an instance of the given class.
 */
package com.peltalor.generalgui.jwt;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

public class PanelUtils
{

	public static Object[] getDecendentsOfClass(Class clazz, Container c)
	{
		Vector results = new Vector();
		Component[] components = c.getComponents();
		for (int t = 0; t < components.length; t++)
		{
			// Results come in pre-order: a matching panel is listed before the matching components
			// inside it, which are also collected, and an empty container yields an empty array.
			if (clazz.isInstance(components[t]))
				results.addElement(components[t]);
			if (components[t] instanceof Container)
			{
				Object[] r = getDecendentsOfClass(clazz, (Container)components[t]);
				for (int i = 0; i < r.length; i++)
				{
					results.addElement(r[i]);
				}
			}
		}
		return results.toArray();
	}

}
