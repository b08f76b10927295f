/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a button border that is drawn only while the mouse is over the button (or it is pressed). */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.BorderFactory;

public class RolloverBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final Border raised = BorderFactory.createBevelBorder(BevelBorder.RAISED);
    private final Border lowered = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
    private final Insets margin;

    public RolloverBorder(Insets margin) {
        this.margin = margin != null ? margin : new Insets(0, 0, 0, 0);
    }

    /** Gives the button a rollover border (keeping its margin) and turns rollover on. */
    public static void installBorder(AbstractButton button) {
        button.setRolloverEnabled(true);
        button.setBorder(new RolloverBorder(button.getMargin()));
        button.setBorderPainted(true);
        button.setContentAreaFilled(false);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (c instanceof AbstractButton) {
            ButtonModel model = ((AbstractButton) c).getModel();
            if (model.isPressed() && model.isArmed() || model.isSelected()) {
                lowered.paintBorder(c, g, x, y, width, height);
            } else if (model.isRollover()) {
                raised.paintBorder(c, g, x, y, width, height);
            }
        }
    }

    public Insets getBorderInsets(Component c) {
        Insets i = raised.getBorderInsets(c);
        return new Insets(i.top + margin.top, i.left + margin.left, i.bottom + margin.bottom, i.right + margin.right);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        Insets i = getBorderInsets(c);
        insets.set(i.top, i.left, i.bottom, i.right);
        return insets;
    }
}
