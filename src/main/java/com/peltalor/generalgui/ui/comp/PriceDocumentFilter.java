package com.peltalor.generalgui.ui.comp;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Filter for entering prices into a field. Can optionally have fractional pricing.
 *
 */
public class PriceDocumentFilter extends DocumentFilter {

    private boolean fractional = true;

    public void setFractional(boolean fractional) {
        this.fractional = fractional;
    }

    public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr)
            throws BadLocationException {
        if (validate(fb.getDocument(), string, offset, 0)) {
            fb.insertString(offset, string, attr);
        }
    }

    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        if (validate(fb.getDocument(), text, offset, length)) {
            // Only if result is the expected results should
            // we allow the change.
            fb.replace(offset, length, text, attrs);
        }
    }

    static private DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
    private boolean validate(Document document, String string, int offset, int length) throws BadLocationException {

        char c;
        int s = string.length();

        for (int i = 0; i < s; i++) {
            c = string.charAt(i);  
            String text = getText(document, offset, length);
            if (!Character.isDigit(c)) {
                if (c == symbols.getDecimalSeparator()) {
                    // Only one decimal separator
                    if (text.indexOf(symbols.getDecimalSeparator()) > -1) {
                        return false;
                    // No fraction character allowed
                    } else if ((fractional && text.indexOf('/') > -1) || text.indexOf(' ') > -1) {
                        return false;
                    }
                //              only allowed as a last character and only one character allowed
                } else if (c == 'b' || c == 'c') {
                    if (i+1 != s) {
                        return false;
                    }
                } else if (c == '-') {
                    // Only one minus at the first character
                    if (offset != 0 || text.indexOf('-') > -1) {
                        return false;
                    }
                } else {
                    
                    // The literal text "Level" is accepted as is
                    if (string.equals("Level")) {
                        return true;
                    }
                    
                    // If we're not fractional, then only digits accepted here
                    if (!fractional) {
                        return false;
                    }
                
                    // No fraction character or decimal separator allowed after decimal point
                    if (text.indexOf(symbols.getDecimalSeparator()) > 0) {
                        return false;
                    }
                        
                    switch (c) {
                    case ' ':
                        // only one space allowed
                        if (text.indexOf(c) > -1) {
                            return false;
                        } else {
                            int slashOffset = text.indexOf('/');
                            if (slashOffset > -1 && slashOffset < offset+i) {
                                return false;
                            }
                        }
                        break;
                    case '/':
                        // only one slash allowed
                        if (text.indexOf(c) > -1) {
                            return false;
                        }
                        break;
                    default:
                        return false;
                    }
                }
            } 
            
        }
        return true;
    }

    private String getText(Document document, int offset, int length) throws BadLocationException {
        String text = document.getText(0, document.getLength());
        if (length > 0) {
            int end = offset + length;
            String newText = text.substring(0, offset);
            if (end < text.length()) {
                newText += text.substring(end);
            }
            text = newText;
        }
        return text;
    }

}
