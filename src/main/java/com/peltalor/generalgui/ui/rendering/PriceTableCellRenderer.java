package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.DecimalPrice;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Price;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;
import com.peltalor.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Render cells in a table that may be showing Price objects, and which might
 * need to show a fractional part, which must be in a different font size.
 */
public class PriceTableCellRenderer extends AbstractCompoundObjectTableCellRenderer {
	protected static final String IMPLIED_PRICE =  "*";
	protected static final String INDICATIVE_PRICE =  "?";
    private static PriceTableCellRenderer singleLineInstance;
    private static PriceTableCellRenderer twoLineInstance;
	
	/** the row of the cell currently being rendered */
	protected int row;
	protected FractionalPrice fractionalPrice;
	protected boolean twoLine;
	private final Insets borderInsetsCache = new Insets(0, 0, 0, 0);
	
	/**
	 * Factory method to return the instance of PriceTableCellRenderer which should be used for 
	 * rendering prices in one line.
	 *
	 * @return an instance of PriceTableCellRenderer which should be used for 
	 * rendering prices in one line
	 */
	public final static PriceTableCellRenderer getSingleLineInstance() {
		// Created lazily on first use. The single shared instance is reused for every cell in this
		// mode, so row and fractionalPrice always belong to the last cell set.
		if(singleLineInstance == null)
		{
			singleLineInstance = new PriceTableCellRenderer();
		}
		return singleLineInstance;
	}
	
	/**
	 * Factory method to return the instance of PriceTableCellRenderer which should be used for 
	 * rendering prices in two lines.
	 *
	 * @return an instance of PriceTableCellRenderer which should be used for 
	 * rendering prices in two lines
	 */
	public final static PriceTableCellRenderer getTwoLineInstance() {
		if(twoLineInstance == null)
		{
			twoLineInstance = new PriceTableCellRenderer(true);
		}
		return twoLineInstance;
	}
	
	/**
	 * Construct
	 */
	public PriceTableCellRenderer() {
		this(false);
	}
	
	/**
	 * Construct
	 * @param twoLine
	 */
	public PriceTableCellRenderer(boolean twoLine) {
        this.twoLine = twoLine;
	}
	
	/**
	 * Record the row after calling super
	 */
	@Override
	protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
		this.row = row;
	}
	
	/**
	 * Set the given value as this renderer's display data.
	 * In two line mode the odd rows show only the volume.

	 * @param  		value			value
	 */
	@Override
	protected void setValue(Object value) {

        // reset icon
        setIcon(null);

        // reset related resources
	    fractionalPrice = null;
        
        //If we are displaying 2 line prices then the second line should only display volume data
        if (twoLine && (row & 1) == 1) {
            if(value instanceof Price){
                super.setValue(Utils.internInt(((Price)value).getVolume()));
            }else if(value instanceof CounterpartyOrder){
                Integer lotsValue = Utils.internInt(((CounterpartyOrder)value).getLots());
                super.setValue(((CounterpartyOrder)value).getFirmID()+appendSpaces(lotsValue.toString()));
            }else{
                super.setValue(null);
            }
        } else {
	        // handle null values
	        if (value == null) {
	            super.setValue(value);
	            return;
	        }
        
            if (value instanceof Price || value instanceof CounterpartyOrder) {
            
			Price price = null;
            // stash the price
            if (value instanceof Price) {
            	price = (Price) value;
            } else {
            	price = ((CounterpartyOrder)value).getPrice();
            }
        
            GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
            // Decimal prices, or fractional prices when fractional display is off, are shown as
            // plain text with a suffix, and the method returns without calling super.setValue.
            // Only the remaining FractionalPrice values are left for custom painting.
            if (price instanceof DecimalPrice || !displaySettings.getFractionalPricesRequired()) {
                	
	                String stringValue = price.getStringValue();
                    if (price.isImplied()) {
                        setText(stringValue + IMPLIED_PRICE);
                    }else if (price.isIndicative()) {
                        setText(stringValue + INDICATIVE_PRICE);
                    }else{
                        setText(stringValue);
                    }
                    return;
            }
                
            // passed all tests - mark the price for special painting
            this.fractionalPrice = (FractionalPrice) price;
            }
            
            // Non-price values also reach this call. For fractional prices the superclass text is
            // never painted, because paintComponent draws the parts itself.
            super.setValue(value);
        }
	}

	/**
	 * Delegates to the superclass.
	 */
	@Override
	public void setExtraInsets(Insets insets) {
		super.setExtraInsets(insets);
	}
	

    /**
     * Calculates the horizontal position of the text in the cell so that it is aligned as requested
     * @param width the width of the text in pixels
     * @return the horizontal position of the text in the cell (in pixels)
     */
    private int getTextXPos(int width) {
		dim = getSize(dim);
		// Filling a reused Insets avoids allocating a new object on every paint.
		Insets borderInsets = getInsets(borderInsetsCache);

		switch (alignment) {
		case JLabel.CENTER:
			// Centring ignores both the border insets and the extra insets. Right alignment
			// subtracts both.
			return (dim.width - width) / 2;
		case JLabel.RIGHT:
			return dim.width - borderInsets.right - insets.right - width;
		}

		return borderInsets.left + insets.left;
    }

    /**
     * Calculates the vertical position of the text in the cell so that it is aligned as requested
     * @param wholeMetrics metrics for whole part of price string
     * @param fractionMetrics metrics for fractional part of price string
     * @return the vertical position of the text in the cell (in pixels)
     */
    private int getTextYPos(FontMetrics wholeMetrics, FontMetrics fractionMetrics) {
		dim = getSize(dim);
		// The text top is placed so the whole-font line plus its descent is centred. For a 20px
		// cell with font height 15 and descent 3, y = 1. Each part is then drawn at y plus its own
		// bounds height.
		return (int) ( (dim.getHeight() - wholeMetrics.getHeight() - wholeMetrics.getDescent())/2);
    }

	/**
	 * Paint the component encapsulated by this renderer on the passed Graphics object.
	 * Fractional prices are drawn here with the fraction in a smaller font; everything
	 * else is painted by the superclass. A warning border is drawn if the text does not fit.
	 * 
	 * @param  		g			the Graphics object
	 */
    @Override
	public void paintComponent(Graphics g) {
    	int min = 0;
		if (fractionalPrice == null) {
			super.paintComponent(g);
            FontMetrics fmet = super.getFontMetrics(getFont());
            if(getText() != null ){
            	min += fmet.stringWidth(getText());
            }
            
		} else {

            Font wholeFont = getFont();
            // The fraction is drawn at three quarters of the cell font size, so a 12pt font gives
            // a 9pt fraction.
            Font fractionFont = wholeFont.deriveFont((float)wholeFont.getSize()* 3/4);
            
			FontMetrics wholeMetrics      = getFontMetrics(wholeFont);
			FontMetrics fractionMetrics   = getFontMetrics(fractionFont);

			boolean isImplied = fractionalPrice.isImplied();
			boolean isIndicative = fractionalPrice.isIndicative();

            boolean useLCD = GUISettings.getDisplaySettings().getLCDFractionalPricesRequired();
            
            String wholePart                = null;
            String fractionPart             = null;
            String impliedPart              = null;
            
            // Split the price into the whole and fractional parts
            // the price string could be of the form
			//     whole
			//     whole fraction             e.g. "107 15/32"
			//     fraction                   e.g. "15/32"

			String priceString = fractionalPrice.getStringValue(true, useLCD);
			
			if (priceString.contains("/"))
            {
                // "107 15/32" splits into whole "107" and fraction "15/32". With more than two
                // tokens, all but the last are joined with no spaces between them.
                String[] parts = priceString.split(" ");
                if(parts.length>= 2)
                {
                    wholePart = "";
                    for(int i = 0;i < parts.length-1;i++)
                    {
                        wholePart += parts[i];
                    }
                    fractionPart = parts[parts.length-1];	
                } else {
                	wholePart = null;
                    fractionPart = priceString;
                }
            }else{
            	fractionPart = null;
                wholePart = priceString;
            }

            int width = 0;
			Rectangle2D wbounds = null;
			Rectangle2D fbounds = null;
			Rectangle2D ebounds = null;

			if (wholePart != null) {
				wbounds = wholeMetrics.getStringBounds(wholePart, g);
				// Each width is truncated to an int here and again when x advances, so the total
				// width matches the space the parts are drawn in.
				width += (int)wbounds.getWidth();
			}
			
			if (fractionPart != null) {
				fbounds = fractionMetrics.getStringBounds(fractionPart, g);
				width += (int)fbounds.getWidth();
			}
			
			// Indicative takes precedence over implied, and only one suffix is drawn, which
			// matches setValue.
			if(isIndicative){
				impliedPart = INDICATIVE_PRICE;
				ebounds = fractionMetrics.getStringBounds(impliedPart, g);
				width+=(int)ebounds.getWidth();
			}else if(isImplied){
				impliedPart = IMPLIED_PRICE;
				ebounds = fractionMetrics.getStringBounds(impliedPart, g);
				width+=(int)ebounds.getWidth();
			}
			
            int x = getTextXPos(width);
            int y = getTextYPos(wholeMetrics, fractionMetrics);

            g.setColor(getForeground());
            
            // Draw the whole part
            if (wholePart != null) {
	            g.setFont(wholeFont);
	            g.drawString(wholePart, x, (int)(y+wbounds.getHeight()));

	            x += (int)wbounds.getWidth();
	        }

            // Draw the fractional part
            if (fractionPart != null) {
	            g.setFont(fractionFont);
	            g.drawString(fractionPart, x, (int)(y+fbounds.getHeight()));

	            x += (int)fbounds.getWidth();
	        }

            if (impliedPart != null) {
	            g.setFont(fractionFont);
	            g.drawString(impliedPart, x, (int)(y+ebounds.getHeight()));
            }
            
            min = width;
		}
		
		 drawWarningBorderIfNecessary(min, g);
	}
    
    private void drawWarningBorderIfNecessary(int min, Graphics g) {
		 Insets extraInsets = getExtraInsets();
		 // Only the extra insets are added to the text width before it is compared with the cell
		 // width. The border insets are not counted.
		 min += extraInsets.left+extraInsets.right;
		 if(min > getWidth())
		 {
			 // The gradient is cyclic, repeating black to yellow every tenth of the cell size,
			 // which gives a striped border.
			 GradientPaint warnTape = new GradientPaint(0f,0f,Color.BLACK,getWidth()/10,getHeight()/10,Color.YELLOW,true); 
	            
			 Graphics2D g2d = (Graphics2D)g;
			 g2d.setPaint(warnTape);
			 g2d.setStroke(new BasicStroke(3f));
			 // One pixel is subtracted so the right and bottom edges fall inside the cell.
			 g2d.drawRect(0,0,getWidth()-1,getHeight()-1);
		 }    
    }

	/**
	 * Pads on the left to 16 characters, so "25" becomes 14 spaces followed by "25". Strings of 16
	 * or more characters are returned unchanged.
	 */
	private String appendSpaces(String value) {
		int i = 0;
		while(value.length() < 16)
		{
			value = " "+value;
			i++;
		}
		return value;
	}
	
}
