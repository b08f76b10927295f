/*
 * Draws a trade button as an inset rectangle whose look depends on the trading setting for action
 * on press: a rounded outline with radial gradients when it is on, a square outline with striped
 * linear gradients when it is off. createPaint builds all background paints at once and records
 * the setting it used in actionOnMouseDown. paint and getBackgroundPaint compare that record
 * against the live setting to rebuild stale paints. Resizing the button and changes to the global
 * settings also trigger a rebuild, because every gradient is sized from the button bounds.
 */
package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The UI of the trade button.
 * 
 */
class TradeButtonUI extends BasicButtonUI {

	private Paint normalBackground;
	private Paint disabledBackground;
	private Paint pressedBackground;
	private Paint actionBackground;
	final static public String UI_KEY = "TradeButtonUI";

	private static final ComponentUI BUTTONUI = new TradeButtonUI(null);
	private AbstractButton abstractButton;
	private Rectangle bounds;
	private boolean actionOnMouseDown;
	private FontMetrics fontMetrics;
	private Insets borderInsetsCache = new Insets(7, 15, 7, 15);
	private Font lastFont;
	private int iconOffset = 5;
	private static final int TEXT_ICON_GAP = 5;

	public TradeButtonUI(AbstractButton abstractButton) {
		super();
		this.abstractButton = abstractButton;
	}

	/**
	 * Registers this class name under UI_KEY in UIManager, so buttons that ask for that UI key are
	 * given this delegate.
	 */
	public static void installUI() {
		UIManager.put(UI_KEY, TradeButtonUI.class.getName());
	}

	@Override
	public void installUI(JComponent c) {

		super.installUI(c);
		AbstractButton b = (AbstractButton) c;
		b.setBorder(BorderFactory.createEmptyBorder(7, 15, 7, 15));
		b.setBackground(Color.GRAY);
		b.setForeground(Color.BLACK);
		// Condition 0 is the focused-component input map, so clearing it removes the keyboard
		// bindings and leaves the mouse as the only way to press the button.
		SwingUtilities.replaceUIInputMap(c, 0, null);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Dimension size = c.getSize();
		// Fills the whole component with the parent's colour, so the corners outside the rounded
		// or inset shape blend into the container.
		g.setColor(c.getParent().getBackground());
		g.fillRect(0, 0, size.width, size.height);
		AbstractButton button = (AbstractButton) c;
		fontMetrics = g.getFontMetrics();
		Graphics2D g2 = ((Graphics2D) g);
		g2.setPaint(button.getForeground());
		g2.setFont(button.getFont());
		bounds = button.getBounds(bounds);
		// Paints are built lazily on the first paint, once bounds are known.
		if (normalBackground == null)
			createPaint(bounds, button.getBackground());

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape buttonShape = createShape(bounds);

		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(button.getModel().isPressed() ? 2 : 2));
		g2.transform(new AffineTransform());
		g2.draw(buttonShape);

		g2.setPaint(getBackgroundPaint(button));
		g2.fill(buttonShape);
		g2.setPaint(button.getForeground());
		// paint the text
		String txt = button.getText();
		if (txt != null) {
			if (button.isEnabled()) {
				g.setColor(button.getForeground());
			} else {
				g.setColor(Color.GRAY);
			}
			
			if (button.getIcon() != null) {
				paintTextAndIcon(g);
			} else {
				Rectangle2D txtBounds = g2.getFontMetrics().getStringBounds(txt, g2);
				// Centres the text on both axes, with the baseline at (height + text height) / 2 -
				// descent. For a 30 px tall button, 16 px text and a descent of 4, the baseline
				// sits at y = 19.
				g2.drawString(txt, (int) ((bounds.width - txtBounds.getWidth()) / 2), (int) ((bounds.getHeight() + txtBounds.getHeight()) / 2 - g2.getFontMetrics().getDescent()));
			}
		}

		if (button.isEnabled() && button.getModel().isArmed()) {
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(button.getModel().isPressed() ? 2 : 2));
			g2.draw(buttonShape);
		}
	}

	protected void paintTextAndIcon(Graphics g) {
		Rectangle iconR = new Rectangle();
		Rectangle textR = new Rectangle();
		// Uses the button given to the constructor rather than the painted component, so this
		// needs a delegate made by createUI for that same button.
		Rectangle viewR = abstractButton.getBounds();
		viewR.y = 0;
		viewR.x = 0;
		FontMetrics fm = g.getFontMetrics(abstractButton.getFont());
		String text = abstractButton.getText();
		Icon icon = abstractButton.getIcon();

		SwingUtilities.layoutCompoundLabel(abstractButton, fm, text, icon, abstractButton.getVerticalAlignment(), abstractButton.getHorizontalAlignment(),
				abstractButton.getVerticalTextPosition(), abstractButton.getHorizontalTextPosition(), viewR, iconR, textR, text == null ? 0 : iconOffset);

		if (text != null) {
			g.drawString(text, textR.x, (int) (viewR.height + fm.getStringBounds(text, g).getHeight()) / 2 - fm.getDescent());
		}

		if (icon != null) {
			paintIcon(g, abstractButton, iconR);
		}
	}

	private Paint getBackgroundPaint(AbstractButton button) {
		boolean usePressed = false;
		ButtonModel model = button.getModel();
		// The action state takes priority over the disabled and pressed states.
		if ((model instanceof TradeButtonModel) && ((TradeButtonModel) model).isDuringAction())
			return actionBackground;
		// Rebuilds the paints when the setting has flipped since they were last built, so the
		// colours match the shape that createShape picks.
		if (actionOnMouseDown != GUISettings.getTradingSettings().isActionOnPress()) {
			createPaint(bounds, button.getBackground());
		}
		if (!button.isEnabled()) {
			return disabledBackground;
		} else if (button.getModel().isPressed()) {
			return pressedBackground;
		} else {
			return normalBackground;
		}
	}

	private Shape createShape(Rectangle bounds) {
		if (GUISettings.getTradingSettings().isActionOnPress()) {
			// The inset of 2 keeps the width-2 stroke inside the component, and the corner arc is
			// half the height.
			return new RoundRectangle2D.Double(2, 2, bounds.width - 4, bounds.height - 4, bounds.height / 2, bounds.height / 2);
		} else {
			return new Rectangle2D.Double(2, 2, bounds.width - 4, bounds.height - 4);
		}
	}

	public static ComponentUI createUI(JComponent c) {
		return new TradeButtonUI((AbstractButton) c);
	}

	public void createPaint(Rectangle r, Color bkg) {
		actionOnMouseDown = GUISettings.getTradingSettings().isActionOnPress();
		// Centre relative to the component's own origin, i.e. (width / 2, height / 2).
		Point2D center = new Point2D.Double(r.getCenterX() - r.getX(), r.getCenterY() - r.getY());
		// For a 100x30 button the radius is 70. The floor of 0.1 keeps the radius positive for
		// zero-size bounds, which RadialGradientPaint requires.
		float radius = Math.max(r.height, r.width) * .7f;
		if (radius < .1)
			radius = .1f;

		if (actionOnMouseDown) {
			normalBackground = new RadialGradientPaint(center, radius, new float[] { .1f, 1f }, new Color[] { Color.WHITE, bkg });
			pressedBackground = normalBackground;
			actionBackground = new RadialGradientPaint(center, radius * .8f, new float[] { .25f, .8f, 1f }, new Color[] { Color.WHITE, bkg, Color.BLACK });
		} else {
			Color bright = getBrightColor(bkg);
			// The gradients are cyclic, running from one colour at y = 0 to the other at height /
			// 2 and back at height. For a height of 30: bkg at 0, bright at 15, bkg again at 30.
			// The pressed paint swaps the two colours.
			pressedBackground = new GradientPaint(0, 0, bright, 0, r.height / 2, bkg, true);
			normalBackground = new GradientPaint(0, 0, bkg, 0, r.height / 2, bright, true);
			// The x end of 4 tilts the gradient, which tells the action state apart from the
			// pressed one.
			actionBackground = new GradientPaint(0, 0, bright, 4, r.height / 2, bkg, true);
		}

		disabledBackground = Color.LIGHT_GRAY;
	}
	
	private Color getBrightColor(Color bkg) {
		int r = bkg.getRed();
		int g = bkg.getGreen();
		int b = bkg.getBlue();
		// Adds 200 to each channel and clamps at 255, so GRAY (128,128,128) becomes white.
		r += 200;
		g += 200;
		b += 200;
		return new Color(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}

	public void update(Graphics g, JComponent c) {
		// Skips the default opaque background fill, because paint already covers the whole area.
		paint(g, c);
	}

	@Override
	protected void installListeners(final AbstractButton b) {
		BasicButtonListener listener = new BasicButtonListener(b) {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Takes focus on hover.
				b.requestFocusInWindow();
				super.mouseEntered(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// consume the press before the default handling
				e.consume();
				super.mousePressed(e);

			}

		};

		b.addMouseListener(listener);
		b.addMouseMotionListener(listener);
		b.addFocusListener(listener);
		b.addPropertyChangeListener(listener);
		b.addChangeListener(listener);

		b.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Gradients depend on size, so each resize rebuilds them.
				createPaint(b.getBounds(), b.getBackground());
				b.repaint();
			}
		});

		GUISettings.getSettings().addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				Container parent = b.getParent();
				ButtonModel model = b.getModel();
				// Rebuilds only for attached buttons with a TradeButtonModel, and only when the
				// flag actually changed. The parent is invalidated and repainted because the shape
				// changes between rounded and square.
				if (parent != null && model instanceof TradeButtonModel) {
					if (GUISettings.getTradingSettings().isActionOnPress() != actionOnMouseDown) {
						createPaint(b.getBounds(), b.getBackground());
						parent.invalidate();
						parent.repaint();
					}
				}
			}
		});
	}
}
