/*
 * Supplies the English display texts for the ticket UI as a ListResourceBundle keyed by short
 * strings; TradePanel looks up "Volume", "Price" and "Contract" here.
 */
package com.peltalor.eetrader.ui.ticket;

import java.util.ListResourceBundle;

public class ticket_ui_resources extends ListResourceBundle
{
	/**
	 * Each row is a key followed by its display text. Some controls have a short label and a
	 * longer text, for example "CAT" and "Close_After_Trade".
	 */
	private static final Object[][] contents =
	{
			{ "OCO", "OCO" },
			{ "RFQ", "RFQ" },
			{ "RFC", "RFC" },
			{ "Cross", "Cross" },
			{ "Ice_Berg", "Iceberg" },
			{ "Update_Price", "Update Price" },
			{ "ChangeToBuy", "Change to Buy" },
			{ "ChangeToSell", "Change to Sell" },
			{ "Cancel", "Cancel" },
			{ "SellText", "Sell" },
			{ "BuyText", "Buy" },
			{ "AmendText", "Amend" },
			{ "CAT", "Close After Trade" },
			{ "Close_After_Trade", "Close After Trade" },
			{ "FAK", "Use FAK" },
			{ "PreCross", "Pre-Cross" },
			{ "Cross", "Cross" },
			{ "CI", "Inactive" },
			{ "Create_Inactive", "Create Inactive" },
			{ "Open", "Open Pos" },
			{ "PT", "Track" },
			{ "Price_Tracking", "Price Tracking" },
			{ "Bid", "Bid" },
			{ "Track_or_update_Bid", "Track or update Bid/Offer price" },
			{ "OrderType", "OrderType" },
			{ "Order_Type", "Order Type" },
			{ "Limit_Price", "Limit Price"},
			{ "GT_Date", "GT Date" },
			{ "Account", "Account" },
			{ "Reference", "Reference" },
			{ "Allocations", "Allocations" },
			{ "Volume", "Volume" },
			{ "RESET", "RESET" },
			{ "Contract_Date", "Contract Date" },
			{ "Contract", "Contract" },
			{ "Exchange", "Exchange" },
			{ "Price", "Price" },
			{ "Close", "Close Pos" },
			{ "Contract", "Contract" },
			{ "Disable_Trade", "Disable Trade" },
			{ "Offer", "Offer" },
			{ "BuyFirstSide", "Change to Buy First" },
			{ "SellFirstSide", "Change to Sell First" } 

	};

	public Object[][] getContents()
	{
		// Returns the array itself, which ListResourceBundle reads to build its key lookup.
		return contents;
	}
}
