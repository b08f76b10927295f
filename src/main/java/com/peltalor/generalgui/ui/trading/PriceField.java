package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Extends the basic spinner field to display information for a certain price
 * object
 * 
 * The focus/key event listeners are only implemented by the superclass, we only
 * need to know how to update the price and repaint the component
 * 
 * 
 */
public class PriceField extends SpinnerField {

	public static final String PRICE_FIELD_UPDATE = "PRICE_FIELD_UPDATE";
	Price price;

	int cursorPosition;

	Tradable tradable;

	/**
	 * @param p
	 * @param t
	 */
	public PriceField(Price p, Tradable t) {
		this.price = p;

		this.tradable = t;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public void paintComponent(Graphics g) {
		if (price == null) {
			if (tradable == null) {
				return;
			}
			price = tradable.getPriceFor(0.0);
		}

		getBounds();

		paintBackground(g);

		FontMetrics m = g.getFontMetrics();

		String displayString = price.toString();

		int stringwidth = m.stringWidth(displayString);

		int stringheight = m.getHeight();

		Dimension d = getSize();

		int x = (d.width - stringwidth) / 2;

		int y = (d.height - stringheight) / 2 + m.getAscent();
		g.drawString(price.toString(), x, y);

		if (hasFocus()) {
			if (cursorPosition >= displayString.length()) {
				cursorPosition = displayString.length() - 1;
			}
			String leftOfCursor = displayString.substring(0, cursorPosition);
			int cursorX = m.stringWidth(leftOfCursor) + x;
			int cursorWidth = m.charWidth(displayString.charAt(cursorPosition));

			g.drawRoundRect(cursorX, (d.height - stringheight) / 2, cursorWidth, stringheight, 20, 20);
		}

	}

	/**
	 * Fire event
	 */
	protected void firePropertyChangeEvent(Price price) {
		propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, PRICE_FIELD_UPDATE, null, price));
	}

	/**
	 * Sets the value of the price field
	 * 
	 * @param price
	 */
	public void setPrice(Price price) {
		if (price == null && tradable != null) {
			price = tradable.getPriceFor(0.0);
		}
		this.price = price.getClone();
		this.repaint();
		firePropertyChangeEvent(price);
	}

	public void onClick() {

	}

	/**
	 * moves the cursor to the right
	 */
	@Override
	public void moveCursorRight() {
		if (price == null) {
			// do nothing
			return;
		}

		if (cursorPosition < (price.toString().length() - 1)) {
			cursorPosition++;
			this.repaint();
		}
	}

	/**
	 * moves the cursor to the left
	 */
	@Override
	public void moveCursorLeft() {

		if (price == null) {
			// do nothing
			return;
		}

		if (cursorPosition > 0) {
			cursorPosition--;
			this.repaint();
		}

	}

	private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());

	/**
	 * sets the digit the cursor is on
	 * 
	 * @param characterPressed
	 */
	@Override
	public void setDigitAtCursor(char characterPressed) {

		if (price == null) {
			// do nothing
			return;
		}

		String priceString = price.toString();

		if (priceString.charAt(cursorPosition) == symbols.getDecimalSeparator()) {
			priceString = priceString.substring(0, cursorPosition) + characterPressed + symbols.getDecimalSeparator()
					+ priceString.substring(cursorPosition + 1, priceString.length());
		}

		priceString = priceString.substring(0, cursorPosition) + characterPressed
				+ priceString.substring(cursorPosition + 1, priceString.length());

		if (isStringValidForPrice(priceString)) {
			price = tradable.getPriceFor(priceString);
			moveCursorRight();
			repaint();
			firePropertyChangeEvent(price);
		}
	}

	/**
	 * Moves the decimal point to the cursor position
	 * 
	 * If the cursor is before the decimal point then the decimal point will
	 * move left
	 */
	@Override
	public void moveDecimalPointToCursor() {

		if (price == null) {
			// do nothing
			return;
		}

		String priceString = price.toString();

		int currentDecimalPosition = priceString.indexOf(".");

		if (currentDecimalPosition > cursorPosition) {

			String fractionPart = priceString.substring(currentDecimalPosition, priceString.length());
			// the digits between the cursor and the decimal point are dropped
			String newPrice = priceString.substring(0, cursorPosition) + fractionPart;

			if (isStringValidForPrice(newPrice)) {

				price = tradable.getPriceFor(newPrice);

				moveCursorRight();
				repaint();
				firePropertyChangeEvent(price);
			}
		} else if (currentDecimalPosition == cursorPosition) {
			cursorPosition++;
			repaint();
		}

	}

	/**
	 * deletes the character under the cursor and moves the cursor left
	 */
	@Override
	public void moveRightAndDelete() {

		if (price != null) {
			String priceString = price.toString();
			int currentDecimalPosition = priceString.indexOf(".");

			if (cursorPosition > currentDecimalPosition) {
				priceString = priceString.substring(0, cursorPosition) + '0'
						+ priceString.substring(cursorPosition + 1, priceString.length());

			} else if (cursorPosition != currentDecimalPosition) {
				priceString = priceString.substring(0, cursorPosition)
						+ priceString.substring(cursorPosition + 1, priceString.length());
			}

			if (cursorPosition > 0) {
				cursorPosition--;
			}

			Price newPrice = tradable.getPriceFor(priceString);
			if (newPrice != null) {
				price = newPrice;

			}
		}

		repaint();

		firePropertyChangeEvent(price);

	}

	boolean isStringValidForPrice(String priceString) {
		if (priceString.length() > 18) {
			// amounts will not be that large to have 18 digits including points
			return false;
		}

		try {
			double d = Double.parseDouble(priceString);

			long ticks = Math.round(d * tradable.getTicksPerPoint());
			long pricemovement = Math.round(tradable.getTickSize() * tradable.getTicksPerPoint());

			return ((ticks % pricemovement) == 0L);

		} catch (NumberFormatException e) {
			return false;
		}
	}

	public Price getPrice() {
		return price;
	}

	public void setPriceToLast() {
		if (tradable == null) {
			return;
		}
		Price p = tradable.getPrice(5, false);
		if (p != null) {
			p = p.addTicks(0);
		}
		setPrice(p);
		cursorPosition = 0;
		repaint();
		firePropertyChangeEvent(price);
	}

	public void setPriceToAsk(boolean implied) {
		if (tradable == null) {
			return;
		}
		if (tradable.getPrice(1, implied) != null) {
			Price p = tradable.getPrice(1, implied);
			if (p != null) {
				p = p.addTicks(0);
			}
			setPrice(p);
			cursorPosition = 0;
			repaint();
			firePropertyChangeEvent(price);
		}
	}

	public void setPriceToBid(boolean implied) {
		if (tradable == null) {
			return;
		}
		Price p = tradable.getPrice(0, implied);
		if (p != null) {
			p = p.addTicks(0);

		}
		setPrice(p);
		if (tradable.getPrice(0, implied) != null) {
			price = tradable.getPrice(0, implied).addTicks(0);
			cursorPosition = 0;
			repaint();
			firePropertyChangeEvent(price);
		}
	}

	/**
	 * @return Returns the cursorPosition.
	 */
	public int getCursorPosition() {
		return cursorPosition;
	}

	/**
	 * @param cursorPosition
	 *            The cursorPosition to set.
	 */
	public void setCursorPosition(int cursorPosition) {
		this.cursorPosition = cursorPosition;
	}

	/**
	 * @return Returns the tradable.
	 */
	public Tradable getTradable() {
		return tradable;
	}

	/**
	 * @param tradable
	 *            The tradable to set.
	 */
	@Override
	public void setTradable(Tradable tradable) {
		this.tradable = tradable;

	}

}
