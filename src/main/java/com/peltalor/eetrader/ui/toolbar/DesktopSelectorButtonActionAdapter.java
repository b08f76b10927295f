/*
 * Forwards click events to one DesktopSelectorButton and activates its desktop; the button's own
 * listener uses it, and so does the fallback action built in getAction.
 */
package com.peltalor.eetrader.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DesktopSelectorButtonActionAdapter implements ActionListener {
    DesktopSelectorButton adaptee;

    DesktopSelectorButtonActionAdapter(DesktopSelectorButton adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only activate the desktop when its button is selected
        if (adaptee.isSelected())
            adaptee.activate();
    }
}
