/*
 * Builds one BulkOrder from each CSV line: next takes the current line's values as a list of
 * strings and copies each column listed in BULK_ORDER_COLUMN into the matching BulkOrder setter.
 * Every cell is parsed through columnParser as a String. Lines with fewer values than the column
 * layout expects are accepted, and any column whose index lies beyond the line's length is simply
 * not set. The current line's values must be in place before next is called, since it reads them
 * without checking.
 */
package com.peltalor.generalgui.csv.bulkorder;

import com.peltalor.generalgui.csv.AbstractFileReader;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderMatrix.BULK_ORDER_COLUMN;

import java.util.List;

/**
 * This class parses a csv file with bulk orders. The file is set with
 * <code>setFile</code> while the method <code>hasNext</code> is used to iterate over each
 * order in the file.
 * 
 * @see AbstractFileReader
 */
public class BulkOrderCsvFileReader extends AbstractFileReader<BulkOrder> {


	/**
	 * Every column goes through the same size guard, so a row with 5 values calls only the setters
	 * whose column index is 0 to 4. The rest keep whatever BulkOrder holds by default.
	 */
	public BulkOrder next() {

		List<String> currentLineValues = currentLineValuesList;

		BulkOrder bulkOrder = new BulkOrder();

		if (currentLineValues.size() > BULK_ORDER_COLUMN.BUY_SELL.getIndex()) {
			// The value is requested as String, so no numeric conversion happens here, and prices
			// and lots stay text.
			bulkOrder.setBuySell(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.BUY_SELL.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.LOTS.getIndex()) {
			bulkOrder.setLots(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.LOTS.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.ORDER_TYPE.getIndex()) {
			bulkOrder.setOrderType(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.ORDER_TYPE.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.PRICE1.getIndex()) {
			bulkOrder.setPrice1(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.PRICE1.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.PRICE2.getIndex()) {
			bulkOrder.setPrice2(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.PRICE2.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.PRICE3.getIndex()) {
			bulkOrder.setPrice3(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.PRICE3.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.EXCHANGE.getIndex()) {
			bulkOrder.setExchange(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.EXCHANGE.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.CONTRACT.getIndex()) {
			// The CONTRACT column is stored via setCommodity.
			bulkOrder.setCommodity(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.CONTRACT.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.MATURITY.getIndex()) {
			bulkOrder.setMaturity(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.MATURITY.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.ACCOUNT.getIndex()) {
			bulkOrder.setAccount(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.ACCOUNT.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.GTD.getIndex()) {
			bulkOrder.setGtDate(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.GTD.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.REFERENCE.getIndex()) {
			bulkOrder.setReference(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.REFERENCE.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.TRIGGER_TIME.getIndex()) {
			bulkOrder.setTriggerTime(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.TRIGGER_TIME.getIndex())));
		}
		if (currentLineValues.size() > BULK_ORDER_COLUMN.PRIORITY.getIndex()) {
			bulkOrder.setPriority(columnParser.parseValue(String.class, currentLineValues.get(BULK_ORDER_COLUMN.PRIORITY.getIndex())));
		}
		// A new BulkOrder is created on each call, so orders returned earlier are not overwritten
		// by later lines.
		return bulkOrder;
	}
}
