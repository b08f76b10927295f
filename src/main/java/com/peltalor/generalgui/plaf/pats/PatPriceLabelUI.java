/*
 * Label UI that shows overflowing text right-aligned instead of with an ellipsis. It outlines the
 * label with black and yellow stripes when the content needs more width than the label has. It has
 * no createUI, so labels get it only when it is set explicitly, e.g. to the shared INSTANCE.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Nifty little trick to indicate a potential bug (ticker too narrow) in the price ticker label table
 *
 */
public class PatPriceLabelUI extends BasicLabelUI {

    public static final PatPriceLabelUI INSTANCE = new PatPriceLabelUI();

    private final Insets insetsCache = new Insets(0, 0, 0, 0);

    protected String layoutCL (JLabel label, FontMetrics fontMetrics, String text, Icon icon,
                  Rectangle viewR, Rectangle iconR, Rectangle textR) {

       String result = super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
       // A result that is a different, non-empty String from text counts as clipped. The full text
       // is then placed so its right end sits 3 pixels from the view edge, e.g. 70 pixel text in a
       // 60 pixel view starts at x = -13, which hides its left part.
       if (result != null && result != text && result.length() > 0) {
           // text isn't null and has been clipped
           result = text;  // remove elipses box. Reset text.
           textR.x = viewR.width - fontMetrics.stringWidth(result) - 3;

       } // if

       return result;
    } // layoutCL()


    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);

        JLabel label = (JLabel)c;

        int min = 0;
        FontMetrics fmet = c.getFontMetrics(c.getFont());
        if (label.getIcon() != null) {
            min += label.getIcon().getIconWidth();
        }
        String text = label.getText();
        if (text != null) {
            min +=  fmet.stringWidth(text);
        }

        // add the insets
        Insets insets = label.getInsets(insetsCache);
        min += insets.left + insets.right;

        int width = label.getWidth();
        if (min > width) {
            int height = label.getHeight();
            // The cyclic gradient repeats every width/10 by height/10 pixels, e.g. every 10 by 2
            // on a 100 by 20 label, which gives the stripes.
            GradientPaint warnTape = new GradientPaint(0, 0, Color.BLACK, width/10, height/10, Color.YELLOW, true);
            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(warnTape);
            g2d.setStroke(new BasicStroke(3.0F));
            g2d.drawRect(0, 0, width - 1, height - 1);
        }

    } // paint()

} // PatPriceLabelUI
