/*
 * Shows the localized "Hit" label only on even rows, or the "Sweep" label on drill-down rows,
 * leaving odd rows blank.
 */
package com.peltalor.generalgui.ui.contracttable.rendering;

import java.util.ResourceBundle;

public class TwoLineHitColumnRenderer extends TextColumnRenderer {

    public TwoLineHitColumnRenderer() {

        super(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("Hit"),
              ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("Sweep"), true);
    }
}
