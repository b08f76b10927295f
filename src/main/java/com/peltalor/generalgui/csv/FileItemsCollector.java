package com.peltalor.generalgui.csv;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to collect any collection of items in a file
 * 
 */
public class FileItemsCollector<T> implements ItemsCollectorI<T> {

	private String fileName;

	private AbstractFileReader<T> fileReader;

	public FileItemsCollector(String fileName) {

		this.fileName = fileName;
	}

	public void setFileReader(AbstractFileReader<T> fileReader) {

		this.fileReader = fileReader;
	}

	public List<T> getItems() throws FileNotFoundException, URISyntaxException {
		// Finds the item file
		File file = new File(this.fileName);
		// assign this file to the file reader instance.
		this.fileReader.setFile(file);
		// Instantiates a list for the items to be created from that file
		List<T> bulkOrders = new ArrayList<T>();

		// While the file still has more items to add to list
		while (this.fileReader.hasNext()) {
			// add the item contained in the current line to the list.
			bulkOrders.add(fileReader.next());

		}
		return bulkOrders;
	}
}
