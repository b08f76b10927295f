/* Stand-in for the maker's com.peltalor.util library (absent from this source): a text field that completes what the user types from an AutoSource and remembers what was entered. */
package com.peltalor.util.autocomplete;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * While the user types at the end of the text, the rest of the first suggestion is added and
 * selected (when auto-completion is on, see {@link #setAutoComplete(boolean)}). A strict field
 * accepts only text that begins a suggestion. A maximum input length can be set. The text is
 * added to the source when the field loses the focus or Enter is pressed.
 */
public class AutoTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private static volatile boolean autoComplete = true;

    private final AutoSource source;
    private boolean strict;
    private int maxInput = -1;
    private boolean settingText;

    public AutoTextField(AutoSource source) {
        super();
        this.source = source;
        ((AbstractDocument) getDocument()).setDocumentFilter(new CompletingFilter());
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                remember();
            }
        });
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remember();
            }
        });
    }

    /** Turns completion on or off for every AutoTextField. */
    public static void setAutoComplete(boolean enabled) {
        autoComplete = enabled;
    }

    /** A strict field accepts only text that begins one of the source's entries. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /** The longest text accepted; a negative value for no limit. */
    public void setMaxInput(int max) {
        this.maxInput = max;
    }

    /** Text set by the program is taken as it is (limited to the maximum length). */
    public void setText(String text) {
        settingText = true;
        try {
            super.setText(text);
        } finally {
            settingText = false;
        }
    }

    private void remember() {
        String text = getText();
        if (source != null && text != null && text.trim().length() > 0) {
            source.add(text.trim());
        }
    }

    private class CompletingFilter extends DocumentFilter {

        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
            replace(fb, offset, 0, text, attr);
        }

        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            String current = fb.getDocument().getText(0, fb.getDocument().getLength());
            String insert = text == null ? "" : text;
            String result = current.substring(0, offset) + insert + current.substring(offset + length);
            if (maxInput >= 0 && result.length() > maxInput) {
                int room = maxInput - (current.length() - length);
                if (room <= 0) {
                    return;
                }
                insert = insert.substring(0, Math.min(room, insert.length()));
                result = current.substring(0, offset) + insert + current.substring(offset + length);
            }
            if (!settingText && strict && source != null && result.length() > 0 && source.getMatches(result).isEmpty()) {
                return;
            }
            fb.replace(offset, length, insert, attrs);
            boolean typedAtEnd = offset + insert.length() == fb.getDocument().getLength();
            if (!settingText && autoComplete && source != null && insert.length() > 0 && typedAtEnd) {
                complete(fb, result);
            }
        }

        private void complete(FilterBypass fb, String typed) throws BadLocationException {
            List<String> matches = source.getMatches(typed);
            if (matches.isEmpty()) {
                return;
            }
            String match = matches.get(0);
            if (match.length() <= typed.length()) {
                return;
            }
            String rest = match.substring(typed.length());
            if (maxInput >= 0 && typed.length() + rest.length() > maxInput) {
                return;
            }
            final int start = fb.getDocument().getLength();
            fb.insertString(start, rest, null);
            final int end = fb.getDocument().getLength();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getDocument().getLength() == end) {
                        setCaretPosition(end);
                        moveCaretPosition(start);
                    }
                }
            });
        }
    }
}
