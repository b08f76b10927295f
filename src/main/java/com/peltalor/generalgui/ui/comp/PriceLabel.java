package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.generalgui.plaf.pats.PatPriceLabelUI;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.Disposable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Derives from JLabel to add the capability of drawing the fractional
 * part of a price in a smaller point size than the whole number part of
 * the price.  
 */
public class PriceLabel extends JLabel 
    implements PropertyChangeListener, Disposable {

    static protected final String IMPLIED_PRICE = "*"; 

    static protected final boolean isLeftToRight = ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();

    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    
    // Shared by all labels; refreshed when the numbers group changes.
    private static boolean fractionalPricesRqd = displaySettings.getFractionalPricesRequired();
    private static boolean lcdFractionPricesRqd = displaySettings.getLCDFractionalPricesRequired();
    
    private String wholeNumberPart;
    private String fractionalPart;
    private String formattedPrice;
    private Price price;
    private int ticksPerPoint;

    private Insets paintInsets;

    private Dimension size = new Dimension();

    /**
     * Creates a price label.
     */
    public PriceLabel() {
        this("", null, LEADING);
    }

    /**
     * Creates a label with an image and centered alignment.
     *
     * @param image image that the label displays.
     */
    public PriceLabel(Icon image) {
        this(null, image, CENTER);
    }

    /**
     * Creates a label with an image and a specified alignment
     *
     * @param image image that the label displays.
     * @param horizontalAlignment alignment of the contents of the label
     */
    public PriceLabel(Icon image, int horizontalAlignment) {
        this(null, image, horizontalAlignment);
    }

    /**
     * Creates a label with text and leading alignment.
     *
     * @param text text that the label displays.
     */
    public PriceLabel(String text) {
        this(text, null, LEADING);
    }

    /**
     * Creates a label with text and a specified alignment
     *
     * @param text text that the label displays.
     * @param horizontalAlignment alignment of the contents of the label
     */
    public PriceLabel(String text, int horizontalAlignment) {
        this(text, null, horizontalAlignment);
    }

    /**
     * Creates a label with text and image and a specified alignment.
     *
     * @param text text that the label displays.
     * @param icon image that the label displays.
     * @param horizontalAlignment alignment of the contents of the label
     */
    public PriceLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        GUISettings.getSettings().addPropertyChangeListener("NumbersGroup", this);
        setUI(PatPriceLabelUI.INSTANCE);
    }


    /**
     * Set with a price to be formatted.
     * @param price - what to set.
     * @param ticksPerPoint - ticks per point in the price.
     */
    public void setPrice(Price price, int ticksPerPoint) {
        setPrice(price, ticksPerPoint, "");
    }
    
    /**
     * Set with string already formatted.
     * @param formattedPrice - what to show.
     */
    public void setPrice(String formattedPrice) {
        setPrice(null, 0, formattedPrice);
    }
    
    private void setPrice(Price price, int ticksPerPoint, String formattedPrice) {
        this.price = price;
        this.ticksPerPoint = ticksPerPoint;
        
        if (price == null) {
            fractionalPart = null;
            this.formattedPrice = formattedPrice;
            if (this.formattedPrice == null) {
                setText("");
            } else {
                setText(this.formattedPrice);
            }
        } else {
            String priceString = price.getStringValue(fractionalPricesRqd, lcdFractionPricesRqd);
            if (price.isImplied()) {
                priceString = priceString + IMPLIED_PRICE;
            }
            int index = priceString.indexOf(" ");
            if (index != -1) {
                wholeNumberPart = priceString.substring(0, index);
                fractionalPart = priceString.substring(index);
            } else {
                // No fractional part, default to drawing like a JLabel
                fractionalPart = null;
            }
            setText(priceString);
        }
    }

    public Price getPrice() {
        return price;
    }

    /*
     * This makes an effort to line everything up properly.  The problem
     * is using the string widths as I don't think it's possible without
     * using full length spaces between the sides to perfectly align
     * the numbers and strings.
     */
    public void paintComponent(Graphics g) {
        
        if (fractionalPart == null) {
            // No fractional part, default to drawing like a JLabel
            super.paintComponent(g);
            return;
        }

        Dimension d = getSize(size);

        // Clear background 
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);
        }  

        // Setup fonts and font metrics
        Font font = getFont();
        FontMetrics fm = g.getFontMetrics(font);
        Font smallerFont = font.deriveFont(font.getSize() * 3/4.0f);
        FontMetrics smallFm = g.getFontMetrics(smallerFont);
        
        //
        // Figure out where to start drawing based on alignment

        // Adjust for leading/trailing 
        int hAlignment = getHorizontalAlignment();
        if (hAlignment == SwingConstants.LEADING) {
            hAlignment = isLeftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
        } else if (hAlignment == SwingConstants.TRAILING) {
            hAlignment = isLeftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
        }

        // Calculate the position in pixels.
        int wholeWidth = fm.stringWidth(wholeNumberPart);
        int spaceWidth = smallFm.stringWidth(" ");
        int fractionalWidth = smallFm.stringWidth(fractionalPart);
        int width = wholeWidth + spaceWidth + fractionalWidth;
        
        Insets insets = (paintInsets == null) ? getInsets() : paintInsets;

        // Leave room for the insets
        int x;
        switch (hAlignment) {
            case SwingConstants.CENTER:
                x = (d.width - width)/2;
                break;
            case SwingConstants.RIGHT:
                x = d.width - insets.right - width;
                break;
            default:
                x = insets.left;
                break;
        }
        int y = (d.height - fm.getHeight())/2 + fm.getAscent(); 

        // Keep everything in view on large numbers.
        if (width > d.width) {
            x = d.width - insets.right - width - 3;
        }
        
        // Set the default drawing color and font _after_ potentially clearing
        // the background.
        Color color = getForeground();
        if (color != g.getColor()) {
            g.setColor(color);
        }
        if (font != g.getFont()) {
            g.setFont(font);
        }

        // Paint the pieces
        g.drawString(wholeNumberPart, x, y);

        x += wholeWidth;
        y = y - fm.getAscent() + smallFm.getAscent() + 1;
        g.setFont(smallerFont);
        g.drawString(" ", x, y);

        x += spaceWidth;
        g.drawString(fractionalPart, x, y);

        // If all that we tried to draw was too big, let the user know
        if (width > getWidth()) {
            GradientPaint warnTape = new GradientPaint(0, 0, Color.BLACK, 
                getWidth()/10, getHeight()/10, Color.YELLOW, true);
            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(warnTape);
            g2d.setStroke(new BasicStroke(3));
            g2d.drawRect(0, 0, getWidth()-1, getHeight()-1);
        }
    }

    /**
     * Paint the label to the graphics object.
     * 
     * @param g Graphics object used to paint to
     * @param rect area to paint to
     * @param insets insets to leave around the price, none if null
     * @param horizAlign horizontal alignment of the price
     */
    public void paintPrice(Graphics g, Rectangle rect, Insets insets, int horizAlign) {
        
        this.setHorizontalAlignment(horizAlign);
    	paintInsets = (insets == null ? NO_INSETS : insets);
        
        // Set the rectangle to put the price in
        g.setClip(rect);
        
        // Take the font from the graphics object.
        Font font = g.getFont();

        // Use the right font and color
        if (font != null) {
            setFont(font);
        }
        
        Color color = g.getColor();
        if (color != null) {
            setForeground(color);
        }
        
        setOpaque(false);
        
        g.translate(rect.x, rect.y);
        paintComponent(g);
        g.translate(-rect.x, -rect.y);
    }
    
     /**
     * Since we are removed from the GUI, stop listening to the settings object.
     */
    public void dispose() {
        GUISettings.getSettings().removePropertyChangeListener("NumbersGroup", this);
    }
    
    
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (name.equals("NumbersGroup")) {
        	fractionalPricesRqd = displaySettings.getFractionalPricesRequired();
        	lcdFractionPricesRqd = displaySettings.getLCDFractionalPricesRequired();
        	// Set again with the new display settings
        	setPrice(price, ticksPerPoint, formattedPrice);
        	repaint();
        }
    }
    
    /**
     * Query the label to see if the string representation of the price
     * will fit in space specified.
     * @param size size to test against
     * @return true if the string won't fit
     */
    public boolean isTooSmall(int size) {
        return isTooSmall(getGraphics(), size);
    }
    
    private boolean isTooSmall(Graphics g, int size) {
        // Setup fonts and font metrics
        Font font = getFont();
        FontMetrics fm = g.getFontMetrics(font);
        Font smallerFont = font.deriveFont(font.getSize() * 3/4.0f);
        FontMetrics smallFm = g.getFontMetrics(smallerFont);

        // Is it too wide?
        int width = 1000000;
        if (fractionalPart != null) {
            // Calculate the position in pixels.
            int wholeWidth = fm.stringWidth(wholeNumberPart);
            int spaceWidth = smallFm.stringWidth(" ");
            int fractionalWidth = smallFm.stringWidth(fractionalPart);
            width = wholeWidth + spaceWidth + fractionalWidth;
        } else {
            // Just the regular string, default to JLabel
            width = fm.stringWidth(getText()) + getInsets().left + getInsets().right;
        }
        
        return width > size;
    }
    
}
