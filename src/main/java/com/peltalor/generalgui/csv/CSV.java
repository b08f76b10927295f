package com.peltalor.generalgui.csv;

/**
 * Class contains details of special characters used in CSV encoding
 */
public class CSV {
	public static final char COLUMN_SEPARATOR =	',';
	public static final char END_OF_LINE = 		'\n';
	public static final char RETURN = 			'\r';
	public static final String LINE_SEPARATOR = String.valueOf(CSV.RETURN) + String.valueOf(CSV.END_OF_LINE);
	public static final char QUOTE = 			'"';
	
}
