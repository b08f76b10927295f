package com.peltalor.generalgui.csv;

import java.io.IOException;

/**
 * Lowest level interface describing any kind of objects that can write to file.
 */

public interface WriterI {
	void write() throws IOException;


}
