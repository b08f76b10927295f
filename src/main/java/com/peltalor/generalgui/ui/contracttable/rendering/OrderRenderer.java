/*
 * Renders orders as "lots @ price" with a cancel icon. When the display settings ask for
 * fractional prices and the price is not decimal, the price is painted by hand as a whole part
 * plus a smaller, top-aligned fraction. setValue picks the mode by setting or clearing
 * fractionalPrice, and paintComponent then reads it. In either mode a striped warning border is
 * drawn when the content is wider than the cell.
 */
package com.peltalor.generalgui.ui.contracttable.rendering;

import com.peltalor.api.DecimalPrice;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ExtendedCellRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class OrderRenderer extends ExtendedCellRenderer {

    /**
     * Loaded once from the localized resources, shared by every instance and set on each Order
     * cell.
     */
    private static final Icon CANCEL_ICON =
        ImageManager.getLocalizedImageIcon(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"),
                                           "Cancel_image");

    /**
     * Non-null only while the current value needs fractional drawing; it switches paintComponent
     * to the manual layout.
     */
    protected FractionalPrice fractionalPrice;

    /**
     * Reused on each paint so getInsets fills it instead of allocating new Insets.
     */
    private final Insets borderInsetsCache = new Insets(0, 0, 0, 0);

    @Override
    protected void setValue(Object value) {

        // Cleared first so a fraction from a previously rendered cell is not painted for this
        // value.
        fractionalPrice = null;

        if (value instanceof Order) {

            Order order = (Order) value;
            setIcon(CANCEL_ICON);

            OrderInfo info = order.getOrderInfo();
            Price price = info.getPrice();

            StringBuilder sb = new StringBuilder();

            sb.append(String.valueOf(info.getWorkingLots())).append(" @ ");

            GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

            // On the fractional path the price is left out of the text, e.g. 5 working lots gives
            // "5 @ ", and paintComponent appends the price itself.
            if (!(price instanceof DecimalPrice) && displaySettings.getFractionalPricesRequired()) {

                fractionalPrice = (FractionalPrice) price;
            } else {
                sb.append(price.getStringValue());
            }

            setText(sb.toString());
        } else {

            // Non-order values get no icon or text of their own before the superclass handles
            // them.
            setIcon(null);
            setText("");
            super.setValue(value);
        }
    }

    @Override
    public void paintComponent(Graphics g) {

        int textWidth = 0;

        if (fractionalPrice == null) {
            super.paintComponent(g);
        } else {

            // LEADING and TRAILING are turned into LEFT or RIGHT by orientation, so the switch
            // below needs only RIGHT, CENTER and a left default.
            if (alignment == SwingConstants.LEADING) {
                alignment = isLeftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
            } else if (alignment == SwingConstants.TRAILING) {
                alignment = isLeftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
            }

            Insets borderInsets = getInsets(borderInsetsCache);
            dim = getSize(dim);

            final Font wholeFont = getFont();
            // Fractions use three quarters of the cell font size, e.g. 12 points gives 9.
            final Font fractionFont = wholeFont.deriveFont(wholeFont.getSize() * 3 / 4.0f);
            final FontMetrics wholeMetrics = getFontMetrics(wholeFont);
            final FontMetrics fractionMetrics = getFontMetrics(fractionFont);

            final boolean isNegative = fractionalPrice.isNegative();
            final boolean useLCD = GUISettings.getDisplaySettings().getLCDFractionalPricesRequired();

            final String whole = String.valueOf(fractionalPrice.getWholeNumber());

            // With text "5 @ " and a negative price whose whole number is 101, the whole part
            // becomes "5 @ -101".
            final StringBuilder sb = new StringBuilder(getText());
            if (isNegative) {
                sb.append("-");
            }
            sb.append(whole);
            String wholePart = sb.toString();

            sb.setLength(0);
            int numeratorValue = fractionalPrice.getNumerator();

            // A zero numerator leaves the fractional part empty, so only the whole number shows.
            if (numeratorValue != 0) {

                String numerator = String.valueOf(useLCD ? fractionalPrice.getLCDNumerator() :
                                                                     fractionalPrice.getNumerator());

                String denominator = String.valueOf(useLCD ? fractionalPrice.getLCDDenominator() :
                                                                       fractionalPrice.getDenominator());

                sb.append(numerator);
                sb.append('/');
                sb.append(denominator);
            }
            final String fractionalPart = sb.toString();

            int wholePartWidth = wholeMetrics.stringWidth(wholePart);
            textWidth = wholePartWidth + fractionMetrics.stringWidth(fractionalPart);

            int x = 0;
            switch (alignment) {
                case SwingConstants.RIGHT: {
                    x = dim.width - borderInsets.right - insets.right - textWidth
                        - (icon != null ? icon.getIconWidth() + 4 : 0);
                    break;
                }
                case SwingConstants.CENTER: {
                    x = (dim.width - textWidth - (icon != null ? icon.getIconWidth() + 4 : 0)) / 2;
                    break;
                }
                default: {
                    x = borderInsets.left + insets.left;
                    break;
                }
            }
            // Baseline that centres the whole-number line: height 20, font height 16 and ascent 12
            // give y 14.
            int y = (dim.height - wholeMetrics.getHeight()) / 2 + wholeMetrics.getAscent();

            g.setColor(getForeground());

            if (icon != null) {
                icon.paintIcon(table, g, x, (dim.height - icon.getIconHeight()) / 2);
                x += icon.getIconWidth() + 4;
            }

            g.setFont(wholeFont);
            g.drawString(wholePart, x, y);

            g.setFont(fractionFont);
            // Moves the fraction baseline so its top lines up with the whole part: a fraction
            // ascent of 9 turns y 14 into 11.
            y = y - wholeMetrics.getAscent() + fractionMetrics.getAscent();
            g.drawString(fractionalPart, x + wholePartWidth, y);
        }

        // Estimated content width: icon plus gap, the measured fractional text or else the plain
        // text, plus the extra insets.
        int min = 0;
        final FontMetrics fmet = super.getFontMetrics(getFont());
        if (getIcon() != null) {
            min += getIcon().getIconWidth() + 4;
        }
        if (textWidth > 0) {
            min += textWidth;
        } else if (getText() != null) {
            min += fmet.stringWidth(getText());
        }

        Insets extraInsets = getExtraInsets();
        min += extraInsets.left + extraInsets.right;

        // Content wider than the cell gets a 3-pixel cyclic black-to-yellow gradient outline as an
        // overflow warning.
        if (min > getWidth()) {
            GradientPaint warnTape = new GradientPaint(0, 0, Color.BLACK, getWidth() / 10, getHeight() / 10,
                                                       Color.YELLOW, true);

            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint(warnTape);
            g2d.setStroke(new BasicStroke(3.0f));
            g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
