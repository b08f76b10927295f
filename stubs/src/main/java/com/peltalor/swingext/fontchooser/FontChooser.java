/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a modal dialog to choose a font. */
package com.peltalor.swingext.fontchooser;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JDialog;

import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;

public class FontChooser {

    private FontChooser() {
    }

    /**
     * Shows the font chooser for the component, starting at the given font.
     *
     * @return the chosen font, or null if the user cancelled
     */
    public static Font show(Component parent, Font initial) {
        FontPanel panel = new FontPanel(true);
        if (initial != null) {
            panel.setDefaultFont(initial);
            panel.setSelectedFont(initial);
        }
        DialogPane pane = new DialogPane(panel, DialogPane.PLAIN_MESSAGE, DialogPane.OK_CANCEL_OPTION);
        String title;
        try {
            title = GuiUtils.getResourceBundle().getString("FontDialogTitle");
        } catch (java.util.MissingResourceException e) {
            title = "Font";
        }
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getValue();
        if (value instanceof Integer && ((Integer) value).intValue() == DialogPane.OK_OPTION) {
            return panel.getSelectedFont();
        }
        return null;
    }
}
