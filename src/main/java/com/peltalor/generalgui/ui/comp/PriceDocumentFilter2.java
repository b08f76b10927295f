package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.PriceFormat;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Filter for entering prices into a field, following the price format of the tradable: the
 * fraction characters (a space and a slash, as in "101 15/32") are accepted only when the format
 * is fractional (or no format is set). Checks the text that an edit would give, so only edits that
 * leave a possible price (or the start of one) pass:
 * an optional leading minus, digits, one decimal separator or a fraction, and an LME carry suffix
 * ('b' or 'c') at the end; the literal text "Level" is accepted as is.
 */
public class PriceDocumentFilter2 extends DocumentFilter {

    private static final DecimalFormatSymbols SYMBOLS = new DecimalFormatSymbols(Locale.getDefault());

    private static final String LEVEL = "Level";

    private PriceFormat priceFormat;

    /**
     * @param priceFormat the format of the prices entered, null when not known
     */
    public void setPriceFormat(PriceFormat priceFormat) {
        this.priceFormat = priceFormat;
    }

    public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr)
            throws BadLocationException {
        if (string == null || validate(resultOf(fb.getDocument(), offset, 0, string))) {
            fb.insertString(offset, string, attr);
        }
    }

    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        if (validate(resultOf(fb.getDocument(), offset, length, text))) {
            fb.replace(offset, length, text, attrs);
        }
    }

    /** The text of the document once the edit is made. */
    private String resultOf(Document document, int offset, int length, String text) throws BadLocationException {
        String current = document.getText(0, document.getLength());
        StringBuffer sb = new StringBuffer(current.length() + (text == null ? 0 : text.length()));
        sb.append(current.substring(0, offset));
        if (text != null) {
            sb.append(text);
        }
        sb.append(current.substring(Math.min(current.length(), offset + length)));
        return sb.toString();
    }

    private boolean isFractionAllowed() {
        return priceFormat == null || priceFormat.isFractional();
    }

    /**
     * @return whether the text is a price or the start of one
     */
    private boolean validate(String text) {
        if (text.length() == 0 || LEVEL.startsWith(text)) {
            return true;
        }
        int end = text.length();
        char last = text.charAt(end - 1);
        if (last == 'b' || last == 'c') {
            end--; // carry suffix, only as the last character
        }
        int i = 0;
        if (i < end && (text.charAt(i) == '-' || text.charAt(i) == SYMBOLS.getMinusSign())) {
            i++;
        }
        boolean decimalSeen = false;
        boolean spaceSeen = false;
        boolean slashSeen = false;
        boolean digitSeen = false;
        for (; i < end; i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digitSeen = true;
            } else if (c == SYMBOLS.getDecimalSeparator() || c == '.') {
                if (decimalSeen || spaceSeen || slashSeen) {
                    return false;
                }
                decimalSeen = true;
            } else if (c == ' ') {
                // "whole numerator/denominator": the space separates the whole number
                if (!isFractionAllowed() || spaceSeen || slashSeen || decimalSeen || !digitSeen) {
                    return false;
                }
                spaceSeen = true;
            } else if (c == '/') {
                if (!isFractionAllowed() || slashSeen || decimalSeen) {
                    return false;
                }
                slashSeen = true;
            } else {
                return false;
            }
        }
        return true;
    }
}
