/*
 * Two-line variant of the contract table model, in which each tradable fills a pair of rows. Odd
 * rows are the second line, joined with the row above and never expandable. drillDown inserts
 * child entries after the parent pair and reports each one to childEntryAdded.
 * getGenericTypeDescription maps tradable types to display labels.
 */
package com.peltalor.generalgui.ui.contracttable.model;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.CompoundObject;

import java.util.ResourceBundle;

import javax.swing.ListModel;

public abstract class AbstractTwoLineContractTableModel extends AbstractTradableTableModel {


	public static final int EXCHANGE = 0;
	public static final int INSTRUMENT = 1;
	public static final int INSTRUMENT_TYPE = 2;
	public static final int MATURITY = 3;
	public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? MATURITY : EXCHANGE;

	protected ColumnInfo<TradeInitiator>[] columnInfo = null;

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");


	public AbstractTwoLineContractTableModel(ListModel listIn, ColumnInfo<TradeInitiator>[] columnInfoIn) {
		// Passes true where the single-line base passes false.
		super(listIn, columnInfoIn, true);
		this.columnInfo = columnInfoIn;
	}

	/**
	 * Even rows start a pair, e.g. row 4 can expand but row 5 cannot.
	 */
	public boolean isExpandable(int row) {
		//only the first line of each two-line pair can be drilled down
		return (row & 0x0001) != 0x0001 && super.isExpandable(row);
	}

	/**
	 * The column is ignored; row 3 joins row 2, while row 2 joins nothing.
	 */
	public boolean isJoinedWithAbove(int row, int col) {
		return ((row & 0x0001) == 0x0001);
	}


	protected int drillDown(int tableRowIndex) {

		int added = 0;
		TableRowEntry entry = getTableRowEntry(tableRowIndex);
		if (!(entry.getObject() instanceof Tradable)) {
			return 0;
		}

		if (entry.drillDownIndex == 0 && entry.isDrilledDown == false) {
			entry.isDrilledDown = true;
			CompoundObject object = entry.getObject();
			int listIndex = entry.listIndex;

			int childCount = getDomChildCount();

			final int addVal = isTwoLine ? 2 : 1;

			// With the parent pair at rows 4-5, children fill rows 6-7, then 8-9, and so on.
			tableRowIndex += addVal;

			for (int i = 0; i < childCount - 1; i++) {
				TableRowEntry rowEntry = new TableRowEntry(this, object, listIndex, i, 2, entry.getColorType(), false, false);
				// Children get drilldown indexes 1 to childCount-1, while the parent stays 0.
				rowEntry.drillDownIndex = i + 1;
				rowEntry.isDrilledDown = true;
				rowMap.add(tableRowIndex, rowEntry);
				added++;
				if (isTwoLine) {
					rowMap.add(tableRowIndex + 1, rowEntry);
					added++;
					fireTableRowsInserted(tableRowIndex + 1, tableRowIndex + 1);
				}

				tableRowIndex += addVal;

				object.addPropertyChangeListener(this);

				// Called once per child, after that child's rows are in rowMap.
				this.childEntryAdded(rowEntry);
			}
		}

		return added;
	}

	//duplicate of AbstractContractTableModel getGenericTypeDescription
	/**
	   * Returns a <code>String</code> denoting the generic kind of tradable,
	   * rather than the specific tradable type.
	   */
	protected String getGenericTypeDescription(Tradable t) {

		switch(t.getType()) {
		case OPTION:
			return bundle.getString("Option");
		case SETTLEMENT:
			return bundle.getString("SettlementMarket");
		case STRATEGY:
			return bundle.getString("Strategy");
		case PRISM_STRATEGY:
			return bundle.getString("Prism");
		case FUTURE:
			return bundle.getString("Future");
		case SPOT_FX:
			// The spot FX label here comes from the key FX.
			return bundle.getString("FX");
		case CFD:
			return bundle.getString("CFD");
		case DAILY_PROMPTS:
			return bundle.getString("DailyPrompts");
		case CASH:
			return bundle.getString("Cash");
		case STOCK:
			return "Stock";
		case EMPTY:
			return "";
		default:
			return "";
		}
	}

}
