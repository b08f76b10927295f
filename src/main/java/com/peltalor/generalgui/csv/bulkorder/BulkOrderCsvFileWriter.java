package com.peltalor.generalgui.csv.bulkorder;

import com.peltalor.generalgui.csv.CsvFileWriter;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderMatrix.BULK_ORDER_COLUMN;

import java.io.File;
import java.util.List;

/**
 * Used to write a csv file with a list of bulk orders
 * 
 * @see CsvFileWriter
 */
public class BulkOrderCsvFileWriter extends CsvFileWriter {

	public final int entryLength = BULK_ORDER_COLUMN.values().length;

	public BulkOrderCsvFileWriter(File file, List<BulkOrder> bulkOrders) {

		super(file);
		init(bulkOrders);
	}

	/**
	 * Builds the matrix representing a list of bulkorders which can be read later on by
	 * BulkOrderCsvFileReader
	 *
	 * @param bulkOrders the bulk orders to place in the matrix
	 */
	public void init(List<BulkOrder> bulkOrders) {

		// Creates a matrix with will receive a list of bulkorders in order to be read
		// and parsed back as a list of bulkorders.
		String[][] matrix = new String[bulkOrders.size()][entryLength];
		int i = 0;
		// For each bulkorder places its value in the corresponding column
		for (BulkOrder bulkOrder : bulkOrders) {
			String[] bulkOrderArray = new String[entryLength];
			if (bulkOrder.getBuySell() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.BUY_SELL.getIndex()] = bulkOrder.getBuySell();
			if (bulkOrder.getLots() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.LOTS.getIndex()] = String.valueOf(bulkOrder.getLots());
			if (bulkOrder.getOrderType() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.ORDER_TYPE.getIndex()] = String.valueOf(bulkOrder.getOrderType());
			if (bulkOrder.getPrice1() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.PRICE1.getIndex()] = String.valueOf(bulkOrder.getPrice1());
			if (bulkOrder.getPrice2() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.PRICE2.getIndex()] = String.valueOf(bulkOrder.getPrice2());
			if (bulkOrder.getPrice3() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.PRICE3.getIndex()] = String.valueOf(bulkOrder.getPrice3());
			if (bulkOrder.getExchange() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.EXCHANGE.getIndex()] = bulkOrder.getExchange();
			if (bulkOrder.getCommodity() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.CONTRACT.getIndex()] = bulkOrder.getCommodity();
			if (bulkOrder.getMaturity() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.MATURITY.getIndex()] = bulkOrder.getMaturity();
			if (bulkOrder.getAccount() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.ACCOUNT.getIndex()] = bulkOrder.getAccount();
			if (bulkOrder.getGtDate() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.GTD.getIndex()] = bulkOrder.getGtDate();
			if (bulkOrder.getReference() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.REFERENCE.getIndex()] = bulkOrder.getReference();
			if (bulkOrder.getTriggerTime() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.TRIGGER_TIME.getIndex()] = bulkOrder.getTriggerTime();
			if (bulkOrder.getPriority() != null)
				bulkOrderArray[BULK_ORDER_COLUMN.PRIORITY.getIndex()] = bulkOrder.getPriority();
			matrix[i] = bulkOrderArray;
			i++;
		}
		super.setMatrix(matrix);

	}

}
