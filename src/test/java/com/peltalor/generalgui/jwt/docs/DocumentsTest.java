/*
 * Feeds strings into the two numeric documents one insert at a time, each at the end, and compares
 * the text they keep. The decimal case takes its separator and minus sign from the default locale,
 * so it holds in any locale.
 */
package com.peltalor.generalgui.jwt.docs;

import static org.junit.Assert.assertEquals;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.Document;

import org.junit.Test;

public class DocumentsTest {

	private String type(Document d, String... inputs) throws Exception {
		for (String s : inputs) {
			d.insertString(d.getLength(), s, null);
		}
		return d.getText(0, d.getLength());
	}

	@Test
	public void decimalDocumentTakesOneSeparatorAndALeadingMinus() throws Exception {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		String sep = String.valueOf(symbols.getDecimalSeparator());
		String minus = String.valueOf(symbols.getMinusSign());
		// Of minus, 12, sep, 5, sep, x, minus, the second separator, the letter and the trailing
		// minus are expected to be dropped. That leaves -12.5 in the locale's symbols.
		assertEquals(minus + "12" + sep + "5",
				type(new DecimalDocument(), minus, "12", sep, "5", sep, "x", minus));
		// With a length of 4, the 5 after 1234 is expected to be dropped.
		assertEquals("1234", type(new DecimalDocument(4), "12", "34", "5"));
	}

	@Test
	public void digitDocumentTakesDigitsOnlyUpToItsLength() throws Exception {
		assertEquals("123", type(new DigitDocument(3), "12", "a", "-1", "3", "4"));
	}
}
