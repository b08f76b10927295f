/*
 * Builds a settings screen named General whose only content is an empty grid panel placed at the
 * top.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

class SelectorSettingsScreen extends SettingsScreen {

   public SelectorSettingsScreen() {
    }

   /**
    * Initialise the data structures and UI.
    */
   public void init()
    {
        setLayout(new BorderLayout());
        JPanel panel = new JPanel(new GridLayout());
        // Placing it at NORTH keeps the panel at its preferred height instead of stretching to
        // fill the screen.
        this.add(panel, BorderLayout.NORTH);
        this.setName("General");
    }
}
