/*
 * Base table model for contract rows that can expand into extra depth rows. It decides which cells
 * show on those extra rows, returns per-column click handlers, picks implied prices and maps
 * tradable types to labels. drillDown inserts child entries below a top-level tradable row and
 * fires insert events. isCellVisible then shows only drillable columns on rows whose drilldown
 * index is non-zero. dispose calls super.dispose and then removeAllListeners, which does nothing
 * when orderHandler is null.
 */
package com.peltalor.generalgui.ui.contracttable.model;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.CompoundObject;

import java.util.ResourceBundle;

import javax.swing.ListModel;

public abstract class AbstractContractTableModel extends AbstractTradableTableModel implements TraderPositionListener {

	protected OrderHandler orderHandler = null;

	public static final int EXCHANGE = 0;
	public static final int INSTRUMENT = 1;
	public static final int INSTRUMENT_TYPE = 2;
	public static final int MATURITY = 3;
	/**
	 * Fixed at class load: the tradable name column is MATURITY when the trading-pro style is on,
	 * otherwise EXCHANGE.
	 */
	public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? MATURITY : EXCHANGE;

	/**
	 * Kept here so the click handlers can be looked up by column index.
	 */
	private ColumnInfo<TradeInitiator>[] columnInfo = null;

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

	public AbstractContractTableModel(ListModel listIn, ColumnInfo<TradeInitiator>[] columnInfoIn) {
		super(listIn, columnInfoIn, false);
		this.columnInfo = columnInfoIn;
	}


	/**
	 * Returns the implied price when it has volume and is at least as good as
	 * the regular price (or there is no regular price), otherwise null.
	 */
	protected Price getImpliedPrice(Tradable tradable, boolean isBuy) {
		Price impliedPrice = null;
		Price repPrice;
		
		// Buy reads price slot 2 as implied and slot 0 as regular; sell reads slots 3 and 1.
		impliedPrice = (isBuy ? tradable.getPrice(2) : tradable.getPrice(3));

		if (impliedPrice != null && impliedPrice.getVolume() > 0) {
			repPrice = (isBuy ? tradable.getPrice(0) : tradable.getPrice(1));

			// A regular price with volume below 1 counts as absent. Example: on the buy side,
			// implied 101 against regular 100 returns the implied price, while implied 99 falls
			// through to null. The sell side reverses the comparison.
			if (repPrice == null || repPrice.getVolume() < 1
					|| (isBuy && impliedPrice.getPrice() >= repPrice.getPrice())
					|| (!isBuy && impliedPrice.getPrice() <= repPrice.getPrice())) {
				return impliedPrice;
			}
		}

		return null;
	}



	public boolean isCellVisible(int rowIndex, int columnIndex) {
		// Rejects row -1 and any row or column past the end.
		if (rowIndex == -1 || rowIndex >= getRowCount() || columnIndex >= getColumnCount()) {
			return false;
		}

		TableRowEntry entry = getTableRowEntry(rowIndex);

		// Top-level rows (drilldown index 0) show every column; child rows show only drillable
		// columns.
		return (entry.getDrilldownIndex() == 0) || isDrillableColumn(columnIndex);
	}

	protected abstract boolean isDrillableColumn(int colIndex);


	protected int drillDown(int tableRowIndex) {

		int added = 0;
		TableRowEntry entry = getTableRowEntry(tableRowIndex);
		if (!(entry.getObject() instanceof Tradable)) {
			return 0;
		}

		// Only an unexpanded top-level row expands; setting the flag first makes a repeat call add
		// nothing and return 0.
		if (entry.drillDownIndex == 0 && entry.isDrilledDown == false) {
			entry.isDrilledDown = true;
			CompoundObject object = entry.getObject();
			int listIndex = entry.listIndex;

			int childCount = getDomChildCount();

			final int addVal = isTwoLine ? 2 : 1;

			// Children start right after the parent, which covers both of its lines in two-line
			// mode.
			tableRowIndex += addVal;

			// Adds childCount-1 children: a count of 5 gives drilldown indexes 1 to 4. A count of
			// 1 or less adds none, but the parent is still marked as drilled down.
			for (int i = 0; i < childCount - 1; i++) {
				TableRowEntry rowEntry = new TableRowEntry(this, object, listIndex, i, 2, entry.getColorType(), false, false);
				rowEntry.drillDownIndex = i + 1;
				rowEntry.isDrilledDown = true;
				rowMap.add(tableRowIndex, rowEntry);
				added++;
				if (isTwoLine) {
					// In two-line mode the same entry fills both lines, and added counts table
					// rows, so 4 children return 8.
					rowMap.add(tableRowIndex + 1, rowEntry);
					fireTableRowsInserted(tableRowIndex, tableRowIndex + 1);
					added++;
				} else {
					fireTableRowsInserted(tableRowIndex, tableRowIndex);
				}

				tableRowIndex += addVal;

				object.addPropertyChangeListener(this);
			}
		}

		return added;
	}


	public TradeInitiator getLeftClickTradeInitiator(int rowIndex, int colIndex) {
		// rowIndex is ignored; the handler depends only on the column.
		return (TradeInitiator)columnInfo[colIndex].leftClick;
	}


	public TradeInitiator getRightClickTradeInitiator(int rowIndex, int colIndex) {
		return (TradeInitiator)columnInfo[colIndex].rightClick;
	}


	public void dispose() {
		super.dispose();
		removeAllListeners();
	}

	public void removeAllListeners() {

		if (orderHandler == null) {
			return;
		}

		// The account is read once. With no selected account, no tradable listener is removed, but
		// the order-handler listener still is.
		TraderAccount tradeAccImpl = orderHandler.getSelectedAccount();
		Tradable trad;

		for (int t = 0; t < getRowCount(); t++) {
			trad = this.getTradable(t);
			if (trad != null && tradeAccImpl != null) {
				trad.removeTraderPositionListener(tradeAccImpl, this);
			}

		}
		orderHandler.removePropertyChangeListener(this);
	}



	/**
	 * STOCK returns a fixed, non-localized string; EMPTY and any unlisted type give an empty
	 * string.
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
			return bundle.getString("FxSpot");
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
