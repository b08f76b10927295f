/*
 * Shows the localized "Take" label in every non-null cell, or the "Sweep" label on drill-down
 * rows, on a single line.
 */
package com.peltalor.generalgui.ui.contracttable.rendering;

import java.util.ResourceBundle;

public class TakeColumnRenderer extends TextColumnRenderer {

    public TakeColumnRenderer() {
        super(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("Take"),
              ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("Sweep"), false);
    }
}
