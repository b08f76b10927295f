package com.peltalor.generalgui.csv.bulkorder;

import com.peltalor.generalgui.csv.AbstractFileReader;
import com.peltalor.generalgui.csv.FileItemsCollector;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.List;

/**
 * BulkOrderCollecter is used to read a csv file that contains bulk order and
 * return the bulk orders as a list any other object can then extract the orders
 * from the list.
 * 
 */
public class BulkOrderCollector extends FileItemsCollector<BulkOrder> {

	public BulkOrderCollector(String fileName) {

		super(fileName);
		AbstractFileReader<BulkOrder> fileReader = new BulkOrderCsvFileReader();
		super.setFileReader(fileReader);
	}

	public List<BulkOrder> getItems() throws FileNotFoundException, URISyntaxException {

		return super.getItems();
	}

}
