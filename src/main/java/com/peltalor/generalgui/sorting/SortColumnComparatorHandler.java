/*
 * Maps a table column to the chain comparator that sorts orders on it, choosing by the column's
 * model index and naming the comparator after the column's identifier. Columns that are not
 * ExtendedTableColumn instances get the default comparator. Extended columns with an unlisted
 * index, such as 2, get null, so callers must handle that case.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.util.logging.Debug;

import javax.swing.table.TableColumn;

public class SortColumnComparatorHandler {

	public static final String COPYRIGHT =  "Copyright (c) Peltalor UK Limited 2000-2005";
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private  SortColumnComparatorHandler () {}
	
	

	/**
	 * Builds the default comparator under the given name, first logging a debug message at level 1
	 * unless isDefault is true.
	 */
	private static ChainComparator rtnDef(String name, boolean isDefault) {
		if (!isDefault) Debug.MESSAGE("Currently got  >" + name + "< column....returning default Comparator", 1);
		return new OrderDefaultComparator(name); 
	}


	
	/** Picks the comparator by the column's model index; unknown indexes give null. */
	public static ChainComparator getComparatorForColumn(TableColumn tc) {
		if (tc instanceof ExtendedTableColumn) {
			ExtendedTableColumn etc = (ExtendedTableColumn) tc;
			String name = etc.getIdentifier().toString();
			switch (etc.getModelIndex()) {
				case  1  :  return new OrderStatusComparator(name);
				case  3  :  return new OrderExchangeComparator(name);
				case  4  :  return new OrderInstrumentComparator(name);
				case  5  :  return new OrderMaturityComparator(name);
				case  6  :  return new OrderBuySellComparator(name);
				case  7  :  return new OrderOrderTypeComparator(name);
				case  8  :  return new OrderLotsComparator(name);
				// The same price comparator serves model indexes 9 and 10, told apart only by the
				// 0 or 1 passed with the name.
				case  9  :  return new OrderPriceComparator(name, 0);
				case  10 :  return new OrderPriceComparator(name, 1);
				case  14 :  return new OrderAveragePriceComparator(name);
				case  16 :  return new OrderTraderAccountComparator(name);
				case  17 :  return new OrderUserIDComparator(name);
				case  21 :  return new OrderShortOrderIDComparator(name);
				case  22 :  return new OrderReferenceComparator(name);
				case  41 :  return new OrderExchangeOrderIDComparator(name);
			}
			return null;
		}
			return rtnDef("ERROR BIT", false);
	}

	

}
