/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): the font dialog of a grid: font, style and the minimum/maximum sizes the grid scales its font between. */
package com.peltalor.swingext;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import com.peltalor.swingext.fontchooser.FontPanel;
import com.peltalor.swingext.guigrid.GUIGrid;

public class FontDialogPane extends DialogPane {

    private static final long serialVersionUID = 1L;

    private final FontPanel fontPanel = new FontPanel();

    private GUIGrid grid;

    private FontDialogPane(GUIGrid grid) {
        super(null, PLAIN_MESSAGE, DEFAULT_OPTION, null, null, OK_BUTTON);
        this.grid = grid;
        fontPanel.setDefaultFont(grid.getDefaultFont());
        fontPanel.setAttributes(grid.getFont(), grid.getMinimumFontSize(), grid.getMaximumFontSize(),
                grid.isUsingDefaultFont());
        setMessage(fontPanel);
        setOptions(new Object[] {OK_BUTTON, new ApplyAction(), CANCEL_BUTTON});
    }

    /**
     * Shows the font dialog for the grid; OK or Apply give the grid the chosen font and sizes.
     */
    public static void displayDialog(GUIGrid grid) {
        FontDialogPane pane = new FontDialogPane(grid);
        String title;
        try {
            title = GuiUtils.getResourceBundle().getString("FontDialogTitle");
        } catch (java.util.MissingResourceException e) {
            title = "Font";
        }
        JDialog dialog = pane.createDialog(grid, title);
        dialog.pack();
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.dispose();
        if (pane.getValue() == OK_BUTTON) {
            pane.apply();
        }
    }

    private void apply() {
        Font font = fontPanel.getSelectedFont();
        grid.setFontSizes(fontPanel.getMinimumFontSize(), fontPanel.getMaximumFontSize());
        if (font != null) {
            grid.setFontNameAndStyle(font);
        }
        grid.setUsingDefaultFont(fontPanel.isUsingDefaultFont());
    }

    private class ApplyAction extends BasicAction {
        private static final long serialVersionUID = 1L;

        ApplyAction() {
            super(GuiUtils.getResourceBundle().getString("Apply"), null, ImageManager.getLocalizedApplyIcon());
            putValue(MNEMONIC_KEY, GuiUtils.getResourceBundle().getString("ApplyMnemonic"));
        }

        public void actionPerformed(ActionEvent e) {
            apply();
        }
    }
}
