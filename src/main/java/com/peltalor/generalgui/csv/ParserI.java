package com.peltalor.generalgui.csv;

/**
 * Interface used by <code>ValueParser</code> 
 */
public interface ParserI<T> {

	T parse(String value);
}
