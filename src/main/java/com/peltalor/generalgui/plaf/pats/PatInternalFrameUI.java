package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

/**
 * Shades the background of an internal frame like a tool bar
 */
public class PatInternalFrameUI extends MetalInternalFrameUI {

    public static ComponentUI createUI(JComponent c) {
        return new PatInternalFrameUI((JInternalFrame) c);
    }

    public PatInternalFrameUI(JInternalFrame frame) {
        super(frame);
    } // Constructor

    public void update(Graphics g, JComponent c) {
        if (c.isOpaque()) {
            PatUtils.paintButtonBackground(g, c, false);
        } // if
        paint(g, c);
    } // update()

} // PatInternalFrameUI
