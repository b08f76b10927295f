/*
 * Writes a string matrix set through setMatrix to the file as CSV: each row becomes one line of
 * comma-joined cells ended by CR LF, and cells that need it are quoted.
 */
package com.peltalor.generalgui.csv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Simple class to write comma separated value files (CSV)
 * 
 */
public class CsvFileWriter implements WriterI {

	private File file;

	private String[][] matrix;

	public CsvFileWriter(String fileName) {

		this.file = new File(fileName);
	}

	public CsvFileWriter(File file) {

		this.file = file;
	}

	public void setMatrix(String[][] matrix) {

		this.matrix = matrix;
	}

	public String[][] getMatrix() {

		return matrix;
	}

	public void write() throws IOException {

		FileWriter writer = null;

		writer = new FileWriter(file);

		for (int i = 0; i < matrix.length; i++) {
			String[] subarray = matrix[i];
			for (int j = 0; j < subarray.length; j++) {
				// A null cell writes nothing, which leaves an empty field between its commas.
				if (subarray[j] != null) {
					writer.append(quote(subarray[j]));
				}

				// An empty row writes no separator at all, so it adds no line.
				if (j == subarray.length - 1) {
					writer.append(CSV.LINE_SEPARATOR);
				} else
					writer.append(CSV.COLUMN_SEPARATOR);
			}
		}
		writer.flush();
		writer.close();
	}

	private static String quote(String value) {
		if (value.indexOf(CSV.COLUMN_SEPARATOR) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
				|| value.indexOf('\r') >= 0) {
			// Example: the value a"b,c is written as "a""b,c".
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

}
