/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a panel of colour swatches plus a "More..." chooser; the chosen colour is the "selectedColor" bound property. */
package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColorPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public static final String SELECTED_COLOR_PROPERTY = "selectedColor";

    private static final Color[] PALETTE = {
        Color.white, Color.lightGray, Color.gray, Color.darkGray, Color.black,
        Color.red, new Color(128, 0, 0), Color.pink, Color.orange, new Color(255, 128, 0),
        Color.yellow, new Color(128, 128, 0), Color.green, new Color(0, 128, 0), new Color(0, 128, 128),
        Color.cyan, Color.blue, new Color(0, 0, 128), Color.magenta, new Color(128, 0, 128)
    };

    private Color selectedColor;
    private final JLabel preview = new JLabel();

    /**
     * @param style 0 for the swatches only, 1 for swatches with a preview of the chosen colour and a "More..." button
     */
    public ColorPanel(int style) {
        super(new BorderLayout(3, 3));
        JPanel swatches = new JPanel(new GridLayout(0, 5, 2, 2));
        for (final Color c : PALETTE) {
            JButton b = new JButton(new ColorFillIcon(12, 12, c));
            b.setToolTipText(c.getRed() + "," + c.getGreen() + "," + c.getBlue());
            b.setPreferredSize(new Dimension(20, 20));
            b.setFocusable(false);
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setSelectedColor(c);
                }
            });
            swatches.add(b);
        }
        add(swatches, BorderLayout.CENTER);
        if (style != 0) {
            preview.setOpaque(true);
            preview.setPreferredSize(new Dimension(40, 20));
            preview.setBorder(BorderFactory.createLineBorder(Color.darkGray));
            JButton more = new JButton(GuiUtils.getResourceBundle().getString("MoreColors"));
            more.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Color c = JColorChooser.showDialog(ColorPanel.this,
                            GuiUtils.getResourceBundle().getString("MoreColors"), selectedColor);
                    if (c != null) {
                        setSelectedColor(c);
                    }
                }
            });
            JPanel south = new JPanel(new BorderLayout(3, 3));
            south.add(preview, BorderLayout.CENTER);
            south.add(more, BorderLayout.EAST);
            add(south, BorderLayout.SOUTH);
        }
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color color) {
        Color old = selectedColor;
        selectedColor = color;
        preview.setBackground(color != null ? color : getBackground());
        preview.repaint();
        firePropertyChange(SELECTED_COLOR_PROPERTY, old, color);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }

    private static void setChildrenEnabled(java.awt.Container c, boolean enabled) {
        for (java.awt.Component child : c.getComponents()) {
            child.setEnabled(enabled);
            if (child instanceof java.awt.Container) {
                setChildrenEnabled((java.awt.Container) child, enabled);
            }
        }
    }
}
