/*
 * Caps a plain text document at maxInput characters by cutting each insertion down to the room
 * left under that limit.
 */
package com.peltalor.generalgui.ui.comp;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FixedInputPlainDocument extends PlainDocument
{
    private int maxInput;
    
    public FixedInputPlainDocument(int maxInput) {
	this.maxInput = maxInput;
    }
    
    public void insertString(int offs, String str, AttributeSet a) {
	try
	{
	    if (getLength() + str.length() <= maxInput) {
		super.insertString(offs, str, a);
	    }
	    else {
		// Keeps only the leading characters that fit: with maxInput 10 and 8 already present,
		// inserting "abcd" adds just "ab".
		super.insertString(offs, str.substring(0, (maxInput-getLength())), a);
	    }
	}
	catch (BadLocationException ble) {
	    
	}
    }
}
