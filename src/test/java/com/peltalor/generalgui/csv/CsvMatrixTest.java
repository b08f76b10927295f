package com.peltalor.generalgui.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;

import com.peltalor.generalgui.csv.bulkorder.BulkOrderMatrix.BULK_ORDER_COLUMN;

public class CsvMatrixTest {

	/** A reader that hands on each row's values as they are. */
	private static class RowReader extends AbstractFileReader<List<String>> {
		public List<String> next() {
			return currentLineValuesList;
		}
	}

	private List<List<String>> read(File file) throws Exception {
		FileItemsCollector<List<String>> collector = new FileItemsCollector<List<String>>(file.getPath());
		collector.setFileReader(new RowReader());
		return collector.getItems();
	}

	@Test
	public void writtenMatrixIsReadBackByColumn() throws Exception {
		File file = File.createTempFile("bulk", ".csv");
		String[] row = new String[BULK_ORDER_COLUMN.values().length];
		row[BULK_ORDER_COLUMN.BUY_SELL.getIndex()] = "B";
		row[BULK_ORDER_COLUMN.LOTS.getIndex()] = "5";
		row[BULK_ORDER_COLUMN.PRICE1.getIndex()] = "101.25";
		row[BULK_ORDER_COLUMN.ACCOUNT.getIndex()] = "ACC1";
		CsvFileWriter writer = new CsvFileWriter(file);
		writer.setMatrix(new String[][] { row, row });
		writer.write();

		List<List<String>> rows = read(file);
		assertEquals(2, rows.size());
		List<String> values = rows.get(1);
		assertEquals(14, values.size());
		ValueParser parser = new ValueParser();
		assertEquals("B", values.get(BULK_ORDER_COLUMN.BUY_SELL.getIndex()));
		assertEquals(Integer.valueOf(5), parser.parseValue(Integer.class, values.get(BULK_ORDER_COLUMN.LOTS.getIndex())));
		assertEquals(101.25, parser.parseValue(Double.class, values.get(BULK_ORDER_COLUMN.PRICE1.getIndex())), 0);
		assertEquals("ACC1", values.get(BULK_ORDER_COLUMN.ACCOUNT.getIndex()));
		assertNull(parser.parseValue(Double.class, values.get(BULK_ORDER_COLUMN.PRICE2.getIndex())));
	}

	@Test
	public void quotedValuesKeepTheirCommasAndQuotes() throws Exception {
		File file = File.createTempFile("quoted", ".csv");
		FileWriter w = new FileWriter(file);
		w.write("\"a,b\",\"say \"\"hi\"\"\", c \r\nY,no\r\n");
		w.close();
		List<List<String>> rows = read(file);
		assertEquals("a,b", rows.get(0).get(0));
		assertEquals("say \"hi\"", rows.get(0).get(1));
		assertEquals(" c ", rows.get(0).get(2));
		ValueParser parser = new ValueParser();
		assertEquals(Boolean.TRUE, parser.parseValue(Boolean.class, rows.get(1).get(0)));
		assertEquals(Boolean.FALSE, parser.parseValue(Boolean.class, rows.get(1).get(1)));
	}
}
