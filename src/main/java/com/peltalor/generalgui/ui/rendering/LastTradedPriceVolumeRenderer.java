/*
 * Paints a cell holding a last traded Price as its volume text, a blue up or red down arrow, and
 * its price text, all scaled to fit the cell. setAttributes and setValue both store the Price and
 * take the arrow direction from it. paintComponent then fills the background and draws volume,
 * arrow and price, restoring the graphics transform between steps. Text size comes from
 * calculateFontScale, which uses the string given to setFontScalePrototypeValue and leaves text
 * unscaled until one is set. Colors are read from display settings once, when the class loads.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;
import com.peltalor.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Render last traded price - volume, with a cool arrow!
 */
public class LastTradedPriceVolumeRenderer extends AbstractCompoundObjectTableCellRenderer {
    private static final Logger logger = Logger.getLogger(LastTradedPriceVolumeRenderer.class);
    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    private static final Color BID_COLOR;
    private static final Color OFFER_COLOR;
    private static final Color LAST_COLOR;
    private static final Color LAST_VOLUME_COLOR;
    private static final Color LAST_PRICE_BG_COLOR;

    private static final int ARROW_HEIGHT = 18;
    private static final int ARROW_WIDTH = 9;

    /**
     * Built once in the constructor; drawArrow moves and rotates the graphics instead of changing
     * the path.
     */
    private GeneralPath path; // The arrow
    private boolean arrowUp = true; // The direction to draw it

    private Price lastTradedPrice;

    /**
     * Non-null only while the cell is selected; paintComponent then draws the volume in this color
     * instead of LAST_VOLUME_COLOR.
     */
    private Color selectedFg; // Set in the {@link #setAttributes} method.

    private String prototypeValue = null;

    // Colors are looked up by their display settings ids.
    static {
        LAST_PRICE_BG_COLOR = displaySettings.getColor(122);

        BID_COLOR = displaySettings.getColor(119);

        OFFER_COLOR = displaySettings.getColor(120);
        LAST_COLOR = displaySettings.getColor(121);
        LAST_VOLUME_COLOR = displaySettings.getColor(123);
    }

    public LastTradedPriceVolumeRenderer() {
        path = createArrowShape();
    }

    /**
     * @see com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer
     */
    protected void setAttributes(JTable tbl, Object value,
                                 boolean isSelected, boolean hasFocus,
                                 int row, int column) {
        // A non-Price value returns early, leaving the font, colors and stored price from the
        // previous cell.
        if ((value == null) || !(value instanceof Price))
            return;

        Color fgColor, bgColor;

        Font font = tbl.getFont();

        if (isSelected)
        {
            fgColor = tbl.getSelectionForeground();
            bgColor = tbl.getSelectionBackground();
            selectedFg = fgColor;
        }
        else
        {
            // unselectedForeground and unselectedBackground are inherited; when unset the table's
            // own colors are used.
            fgColor = (unselectedForeground != null) ? unselectedForeground : tbl.getForeground();
            bgColor = (unselectedBackground != null) ? unselectedBackground : tbl.getBackground();
            selectedFg = null;
        }

        lastTradedPrice = (Price) value;
        if (Utils.getAllowsBoldFonts())
            font = font.deriveFont(Font.BOLD);

        // Unselected cells always use LAST_COLOR, while selected cells keep the table's selection
        // foreground.
        if (!isSelected)
            fgColor = LAST_COLOR;

        // Setters run only when the value differs by reference, so an unchanged cell does not
        // trigger Swing property change handling.
        if (font != getFont()) setFont(font);

        if (fgColor != getForeground()) setForeground(fgColor);
        if (bgColor != getBackground()) setBackground(bgColor);

        // Only a direction of 1 draws the up arrow; any other value draws the down arrow.
        arrowUp = lastTradedPrice.getDirection() == 1;
    }

    /**
     * @see com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer
     */
    protected void setValue(Object value) {
        // With no stored price, paintComponent draws nothing for the cell, not even the
        // background.
        if (!(value instanceof Price)) {
            lastTradedPrice = null;
            return;
        }

        lastTradedPrice = (Price) value;

        arrowUp = lastTradedPrice.getDirection() == 1;

        // Make sure/tell others that we should re-render.
        invalidate();
        repaint();
    }

    public void paintComponent(Graphics g) {
        // LEADING and TRAILING are resolved to LEFT or RIGHT by orientation, because the paint
        // methods only switch on CENTER, RIGHT and LEFT; the resolved value is kept in the field.
        if (alignment == LEADING)
            alignment = isLeftToRight ? LEFT : RIGHT;
        else if (alignment == TRAILING)
            alignment = isLeftToRight ? RIGHT : LEFT;

        final Dimension d = getSize();
        Graphics2D g2 = (Graphics2D) g;
        double scale = calculateFontScale(d.width, d.height, g2);

        if(lastTradedPrice != null) {
            final Color bgColor = LAST_PRICE_BG_COLOR;
            g.setColor(bgColor);
            g.fillRect(0, 0, d.width, d.height);
            g.setColor(selectedFg != null ? selectedFg : LAST_VOLUME_COLOR);
            // drawArrow concatenates a translation and possibly a rotation onto g2, so this saved
            // transform is restored before paintPrice to keep it in cell coordinates.
            AffineTransform at = ((Graphics2D) g).getTransform();

            String volume = String.valueOf(lastTradedPrice.getVolume());

            paintVolume(d.width, d.height, g2, volume, scale);

            g2.setTransform(at);

            drawArrow(d.width, getInsets(), g, arrowUp);

            g2.setTransform(at);

            paintPrice(d.width, d.height, g2, lastTradedPrice.getStringValue(), scale);
        }
    }

    private void paintVolume(int w, int h, Graphics2D g2, String value, double scale) {

        // TextLayout throws IllegalArgumentException for an empty string, so empty text is
        // skipped.
        if(value.equals(""))
            return;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        FontRenderContext frc = g2.getFontRenderContext();
        TextLayout tl = new TextLayout(value, getFont(), frc);
        AffineTransform scaleTransform = AffineTransform.getScaleInstance(scale, scale);

        // The outline is already scaled, so its bounds give the on-screen text size used for
        // positioning.
        Shape shape = tl.getOutline(scaleTransform);

        double shapeWidth = shape.getBounds().getWidth();
        double shapeHeight = shape.getBounds().getHeight();

        Insets borderInsets = getInsets();
        int x;
        switch(alignment) {
            case CENTER:
                x = (int)(w - shapeWidth)/2;
                break;
            case RIGHT:
                // Example: w=100, border right inset 1, extra right inset 2 gives x = 25+1+2 = 28.
                x = w/4 + borderInsets.right + insets.right;
                break;
            case LEFT:
            default:
                x = borderInsets.left + insets.left;
                break;

        }

        // Outline coordinates are relative to the baseline, so a baseline at h/2 + height/2
        // centers the text vertically; with h=20 and height 10 the baseline is at 15 and glyphs
        // span about 5 to 15.
        AffineTransform traslateTransform = AffineTransform.getTranslateInstance(x, h/2 + (shapeHeight)/2);
        shape = traslateTransform.createTransformedShape(shape); //do this after scaling so we don't have to redo the translation

        g2.setPaint(getForeground());
        g2.fill(shape);
    }

    public void setFontScalePrototypeValue(String prototypeValue) {
        this.prototypeValue = prototypeValue;
    }

    private double calculateFontScale(int width, int height, Graphics2D g2) {
        double scale = 1.0;
        if(prototypeValue == null) {
            // safeguard in case the prototype value has not been set: do not scale
            return scale;
        }
        FontRenderContext frc = g2.getFontRenderContext();
        TextLayout tl = new TextLayout(prototypeValue, getFont(), frc);

        double originalWidth = tl.getBounds().getWidth();
        double originalHeight = tl.getBounds().getHeight();

        
        //half of the width available minus the width of the arrow, scaled down by 10% (so that token doesn't touch the sides)
        double scaleX = ((width-ARROW_WIDTH)/2) / originalWidth * 0.9;
        double scaleY = (double)height / originalHeight * 0.9;

        // Example: width 100, height 20, prototype bounds 40 by 10; (100-9)/2 is integer division
        // giving 45, so scaleX = 45/40*0.9 = 1.0125, scaleY = 20/10*0.9 = 1.8, and the smaller,
        // 1.0125, is used.
        scale = Math.min(scaleX, scaleY);

        return scale;
    }

    private void paintPrice(int w, int h, Graphics2D g2, String value, double scale) {

        if(value.equals(""))
            return;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                
        FontRenderContext frc = g2.getFontRenderContext();

        TextLayout tl = new TextLayout(value, getFont(), frc);
        AffineTransform scaleTransform = AffineTransform.getScaleInstance(scale, scale);

        Shape shape = tl.getOutline(scaleTransform);

        double shapeWidth = shape.getBounds().getWidth();
        double shapeHeight = shape.getBounds().getHeight();

        Insets borderInsets = getInsets();

        int x;
        switch(alignment) {
            case CENTER:
                x = (int)(w - shapeWidth)/2;
                break;
            case RIGHT:
                // Right-aligns the price against the border and extra right insets.
                x = (int)(w - borderInsets.right - insets.right - shapeWidth);
                break;
            case LEFT:
            default:
                // Centers the price on the quarter line w/4; with w=100 and width 30, x = |25-15|
                // = 10 plus left insets, and abs keeps x non-negative for text wider than w/2.
                x = (int)(Math.abs(w/4 - shapeWidth/2)) + borderInsets.left + insets.left;
                break;
        }

        AffineTransform traslateTransform = AffineTransform.getTranslateInstance(x, h/2 + (shapeHeight)/2);
        shape = traslateTransform.createTransformedShape(shape);

        g2.setPaint(getForeground());
        g2.fill(shape);
    }

    private void drawArrow(int width, Insets borderInsets, Graphics g, boolean up) {

        Graphics2D g2 = (Graphics2D) g;
        AffineTransform at = new AffineTransform();

        // Example: width 100, border left inset 1, extra left inset 2 gives dx = (100-1+2+9)/2 =
        // 55.
        int dx = (width - borderInsets.left + insets.left + ARROW_WIDTH) / 2;
        at.translate(dx, 2); // This is a magic number. We're hoping that there's a
        // 2 pixel padding from the top of the container to
        // the content section.

        if (up) {
            g2.setPaint(Color.blue);
        }
        else {
            // The rotation by PI maps (x, y) to (-x, -y); translating down by the path height (18)
            // first puts the flipped arrow back in the same vertical band, with its tip at the
            // bottom and mirrored left of dx.
            at.translate(0, path.getBounds().height);
            at.rotate(Math.PI);
            g2.setPaint(Color.red);
        }

        g2.transform(at);
        g2.fill(path);
    }

    /**
     * Arrow 9 pixels wide and ARROW_HEIGHT tall: tip at (4,0), head reaching y=9, and a shaft 2
     * pixels wide from y=6 down to the bottom.
     */
    private GeneralPath createArrowShape() {
        final int centerOffset = 1;

        GeneralPath gp = new GeneralPath();
        gp.moveTo(4, 0);
        gp.lineTo(9, 9);
        gp.lineTo(4 + centerOffset, 6);
        gp.lineTo(4 + centerOffset, ARROW_HEIGHT);
        gp.lineTo(4 - centerOffset, ARROW_HEIGHT);
        gp.lineTo(4 - centerOffset, 6);
        gp.lineTo(0, 9);
        gp.lineTo(4, 0);
        return gp;
    }

    /**
     * TRAILING becomes RIGHT in left-to-right tables once paintComponent resolves it.
     */
    protected int getDefaultAlignment() {return TRAILING;}

}
