/*
 * Turns CSV cell text into String, Integer, Double or Boolean values: the constructor registers
 * one parser per target class in a map, and parseValue looks up the parser for the requested class
 * and casts its result. Every parser returns null for a null or empty cell.
 */
package com.peltalor.generalgui.csv;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for parsing values to String, Integer, Double and Boolean. 
 * The ValueParser gets instantiated with a bunch of parsers
 */
public class ValueParser {

	/**
	 * Keyed by target class; only the four classes registered in init have entries.
	 */
	private Map<Class<?>, ParserI<Object>> parsers = new HashMap<Class<?>, ParserI<Object>>();

	public ValueParser() {

		init();
	}

	private <T> void setParser(Class<T> klass, ParserI<Object> parser) {

		this.parsers.put(klass, parser);
	}

	@SuppressWarnings("unchecked")
	public <T> T parseValue(Class<T> klass, String value) {

		// A class with no entry yields a null parser, so the next line throws
		// NullPointerException.
		ParserI<Object> parser = (ParserI<Object>) this.parsers.get(klass);
		Object object = parser.parse(value);
		return (T) klass.cast(object);
	}

	private void init() {

		setParser(String.class, new ParserI<Object>() {

			public String parse(String value) {

				if (!validateValue(value))
					return null;

				else {
					return value;
				}
			}
		});

		setParser(Integer.class, new ParserI<Object>() {

			public Integer parse(String value) {

				if (!validateValue(value))
					return null;

				else {
					// Throws NumberFormatException on non-integer text such as "1.5".
					return Integer.valueOf(value);
				}
			}
		});

		setParser(Double.class, new ParserI<Object>() {

			public Double parse(String value) {

				if (!validateValue(value))
					return null;

				else {
					return Double.valueOf(value);
				}
			}
		});
		
		setParser(Boolean.class, new ParserI<Object>() {

			public Boolean parse(String value) {

				if (!validateValue(value))
					return null;

				// The comparison ignores case, so "yes" gives TRUE, while any other non-empty
				// text, such as "no" or "1", gives FALSE.
				if ("TRUE".equalsIgnoreCase(value) || "YES".equalsIgnoreCase(value)|| "Y".equalsIgnoreCase(value))
					return Boolean.TRUE;

				else {
					return Boolean.FALSE;
				}
			}
		});

	}

	private boolean validateValue(String value) {

		if (value == null || "".equals(value))
			return false;

		else {
			return true;
		}
	}

}
