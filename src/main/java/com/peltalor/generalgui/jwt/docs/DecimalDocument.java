/*
 * Restricts a Swing text document to digits, one leading minus sign and at most one locale decimal
 * separator, under a length cap.
 */
package com.peltalor.generalgui.jwt.docs;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DecimalDocument extends PlainDocument {
	private int LENGTH = 10;
	
	private static DecimalFormatSymbols symbols = 
		new DecimalFormatSymbols(Locale.getDefault());
	
    public DecimalDocument() {
    }
    
    public DecimalDocument(int length) {
    	LENGTH = length;
    }
    
    public void insertString(int offs, String str, AttributeSet a) 
    	throws BadLocationException {
	// Insertions that would exceed LENGTH, 10 by default, are dropped whole, as is any string
	// containing a rejected character.
	if ((getLength()+str.length()) > LENGTH) return;
	
	for (int t = 0; t < str.length(); t++) {
	    if (str.charAt(t) == symbols.getDecimalSeparator()) {
		    String enteredString = getText(0, getLength());
		    // Rejects a second separator, whether already present or repeated later in the
		    // inserted string.
		    if (enteredString.indexOf(symbols.getDecimalSeparator()) != -1
		    		|| str.indexOf(symbols.getDecimalSeparator()) != t) return;
	    } else if ((str.charAt(t) == symbols.getMinusSign()) 
	    		&& ((offs == 0) && (t == 0))) { 
		    // A minus sign is accepted only as the first inserted character at offset zero, and
		    // only when none exists yet.
		    String enteredString = getText(0, getLength());
		    if (enteredString.indexOf(symbols.getMinusSign()) != -1) return;
	    } else {
	    	if (!Character.isDigit(str.charAt(t))) return;
	    }
	}
	super.insertString(offs, str, a);
    }
}
