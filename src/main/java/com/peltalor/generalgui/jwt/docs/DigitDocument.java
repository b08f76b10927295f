/*
 * Limits a Swing text document to characters that Character.isDigit accepts, with a maximum length
 * that defaults to ten.
 */
package com.peltalor.generalgui.jwt.docs;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DigitDocument extends PlainDocument {
	private int maxLength = 10;
	
    public DigitDocument() {
    }
    
    public DigitDocument(int length) {
    	maxLength = length;
    }
    
    public void insertString(int offs, String str, AttributeSet a) 
    	throws BadLocationException {
	// The whole insert is dropped silently: pasting 3 digits into 9 of 10 inserts nothing.
	if ((getLength()+str.length()) > maxLength) return;
	
	for (int t = 0; t < str.length(); t++) {
	    if (!Character.isDigit(str.charAt(t))) return;
	}
	super.insertString(offs, str, a);
    }
}
