/* Stand-in for the maker's com.peltalor.util library (absent from this source): a combo box model over a list of displayable objects, with an optional first "wildcard" or "no selection" entry. */
package com.peltalor.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

public class DisplayableObjectComboBoxModel extends DelegatedComboBoxModel {

    private static final long serialVersionUID = 1L;

    /** No extra first entry. */
    public static final int NO_WILDCARD = 0;

    /** A first entry "Any" that stands for every element. */
    public static final int ANY_WILDCARD = 1;

    /** A first, empty entry. */
    public static final int BLANK_WILDCARD = 2;

    private static final String BUNDLE = "com.peltalor.util.util_resources";

    private final String firstEntry;

    /** A model with the wildcard entry of the style first (see the *_WILDCARD constants). */
    public DisplayableObjectComboBoxModel(ListModel model, int wildcardStyle) {
        this(model, wildcardFor(wildcardStyle));
    }

    /** A model whose first entry is the text shown for "nothing selected" (none when null). */
    public DisplayableObjectComboBoxModel(ListModel model, String nameOfNullSelection) {
        super(null);
        this.firstEntry = nameOfNullSelection;
        setModel(model);
    }

    private static String wildcardFor(int style) {
        if (style == ANY_WILDCARD) {
            try {
                return ResourceBundle.getBundle(BUNDLE).getString("WildcardAny");
            } catch (MissingResourceException e) {
                return "Any";
            }
        } else if (style == BLANK_WILDCARD) {
            return "";
        }
        return null;
    }

    /** The text of the first entry (the wildcard or "nothing selected" entry); null when there is none. */
    public String getWildcardValue() {
        return firstEntry;
    }

    protected int offset() {
        return firstEntry == null ? 0 : 1;
    }

    public Object getElementAt(int index) {
        return firstEntry != null && index == 0 ? firstEntry : super.getElementAt(index);
    }

    public void contentsChanged(ListDataEvent e) {
        if (e.getIndex0() < 0) {
            fireContentsChanged(this, -1, -1);
        } else {
            fireContentsChanged(this, e.getIndex0() + offset(), e.getIndex1() + offset());
        }
    }
}
