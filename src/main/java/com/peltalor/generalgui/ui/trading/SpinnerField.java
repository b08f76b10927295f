package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Tradable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JComponent;

/**
 * This class is the base field that will be used by spinners
 * 
 * It performs the necessary drawing functions to draw a gradient filled
 * rectangular field
 * 
 * 
 */
public abstract class SpinnerField extends JComponent {

	protected PropertyChangeSupport propertyChangeSupport;

	private Color fieldBgColor;

	public SpinnerField() {
		addMouseListener(new PriceFieldMouseListener(this));

		addKeyListener(new PriceFieldKeyListener(this));

		addFocusListener(new SpinnerFocusListener(this));

		setFocusable(true);
		Dimension d = new Dimension(100, 25);

		this.setMinimumSize(d);
		this.setPreferredSize(d);
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	public abstract void setTradable(Tradable t);

	@Override
	public void setEnabled(boolean b) {
		if (b == super.isEnabled()) {
			return;
		}

		super.setEnabled(b);
	}

	/**
	 * Paints the spinner field background dependent on focus etc. This can be
	 * overridden in subclasses
	 * 
	 * 
	 * @param g
	 */
	public void paintBackground(Graphics g) {

		if (!isEnabled()) {
			return;
		}

		Color bg;
		if (hasFocus()) {
			bg = Color.YELLOW;
		} else if (fieldBgColor != null) {
			bg = fieldBgColor;
		} else {
			bg = getBackground();
		}

		Rectangle r = getBounds();
		Graphics2D g2 = (Graphics2D) g;

		GradientPaint gp = new GradientPaint(0, r.height / 2, Color.white, 0, r.height, bg, false);

		g2.setPaint(gp);

		g.fillRect(0, 0, r.width, r.height);

		g.setColor(Color.BLACK);

		g2.drawRect(0, 0, r.width - 1, r.height - 1);

	}

	/**
	 * Sets the background color for the component
	 * 
	 * @param bgColor
	 */
	public void setFieldBackground(Color bgColor) {
		this.fieldBgColor = bgColor;
		this.repaint();
	}

	private List<ActionListener> actionListeners = new LinkedList<ActionListener>();

	public synchronized void addActionListener(ActionListener al) {
		if (al != null) {
			actionListeners.add(al);
		}
	}

	public synchronized void removeActionListener(ActionListener al) {
		if (al != null) {
			actionListeners.remove(al);
		}
	}

	protected synchronized void fireAction(String action) {
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action);
		for (ActionListener actionListener : actionListeners) {
			actionListener.actionPerformed(ae);
		}
	}

	abstract public void moveCursorLeft();

	abstract public void moveCursorRight();

	abstract public void moveRightAndDelete();

	abstract public void setDigitAtCursor(char c);

	abstract public void moveDecimalPointToCursor();

	/**
	 * Mouse events are only handled when the component is enabled. This is a
	 * good way to prevent propagation of inappropriate events
	 */
	class PriceFieldMouseListener extends MouseAdapter {
		SpinnerField priceField;

		PriceFieldMouseListener(SpinnerField f) {
			priceField = f;
		}

		@Override
		public void mouseClicked(MouseEvent e) {

			if (!priceField.isEnabled()) {
				// this component is disabled so don't do anything
				return;
			}

			priceField.requestFocus();
			priceField.repaint();
		}
	}

	class PriceFieldKeyListener extends KeyAdapter {
		SpinnerField priceField;

		PriceFieldKeyListener(SpinnerField f) {
			priceField = f;
		}

		/**
		 * Key presses are mapped to cursor and editing actions on the field
		 */
		@Override
		public void keyPressed(KeyEvent e) {

			if (!priceField.isEnabled()) {
				// this component is disabled so don't do anything
				return;
			}

			int code = e.getKeyCode();
			// process the key pressed
			switch (code) {

			case KeyEvent.VK_BACK_SPACE:

				priceField.moveRightAndDelete();
				return;
			case KeyEvent.VK_ENTER:
				fireAction("KeyEvent.VK_ENTER");
				return;
			case KeyEvent.VK_TAB:
				FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
				return;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_KP_RIGHT:
				priceField.moveCursorRight();
				return;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_KP_LEFT:
				priceField.moveCursorLeft();
				return;
			default:
				char keyChar = e.getKeyChar();

				switch (keyChar) {
				case '.':
					priceField.moveDecimalPointToCursor();
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					priceField.setDigitAtCursor(e.getKeyChar());
					break;
				}
				return;
			}
		}
	}

	class SpinnerFocusListener implements FocusListener {
		/**
		 * the spinner field we are dealing with
		 * 
		 */
		private SpinnerField priceField;

		SpinnerFocusListener(SpinnerField f) {
			priceField = f;
		}

		public void focusGained(FocusEvent e) {

			if (!priceField.isEnabled()) {
				// this component is disabled so don't do anything
				return;
			}
			priceField.repaint();
		}

		public void focusLost(FocusEvent e) {

			if (!priceField.isEnabled()) {
				// this component is disabled so don't do anything
				return;
			}
			priceField.repaint();
		}
	}
}
