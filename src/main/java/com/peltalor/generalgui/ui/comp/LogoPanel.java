/*
 * Shows the branding logo in a nested IconPanel, centered inside this panel's BorderLayout, framed
 * by a lowered bevel border.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.IconPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;

/** Company logo panel component. */
public class LogoPanel extends IconPanel {

    public LogoPanel() {
        setLayout(new BorderLayout());
        Icon logoIcon = Branding.getLogoImage();
        IconPanel logoPanel = new IconPanel(logoIcon, 1);
        // Non-opaque, so the outer panel's background shows around the logo.
        logoPanel.setOpaque(false);
        add(logoPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createLoweredBevelBorder());
    }

}
