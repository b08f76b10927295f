package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.SettlementMarket;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.rendering.PriceTickerListCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.SlidingRangeModel;
import com.peltalor.swingext.SlidingRangePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A ticker control for dealing with prices.
 */
@SuppressWarnings("serial")
public class PriceTicker extends SlidingRangePanel implements MouseInputListener, PopupMenuListener
{

	/**
	 * Signals a value was selected in the ticker.
	 */
	public static final String TICKER_VALUE_SELECTED = "ValueSelected";

	/**
	 * Signals a value was selected in the ticker for the right side of the model.
	 */
	public static final String TICKER_RIGHT_VALUE_SELECTED = "ValueRightSelected";

	/**
	 * Signals the ticker popup was hidden.
	 */
	public static final String TICKER_CANCELLED = "Cancelled";

	/**
	 * The number of prices displayed for a settlement market
	 * 
	 */
	public static final int SETTLEMENT_SIZE = 5;
	
	/**
	 * The shared ticker instance. Only one ticker is shown at once.
	 */
	private static PriceTicker ticker;

	/**
	 * Renderer used to display the prices.
	 */
	private PriceTickerListCellRenderer renderer;

	/**
	 * The popup window the ticker is shown in
	 */
	private static JPopupMenu popupWindow;

	/**
	 * Number of prices displayed in the bar
	 */
	private static int numberOfPrices = GUISettings.getGeneralSettings().getPriceTickerBarSize();

	/**
	 * determines if the action is performed on mouse down or mouse release
	 */
	private static boolean actionOnPress = GUISettings.getTradingSettings().isActionOnPress();

	/**
	 * Colour used for the foreground in the trading ticker where the order is a buy
	 */
	public static Color colorTradeBuyForeground = GUISettings.getDisplaySettings().getColor(96);

	/**
	 * Colour used for the background in the trading ticker where the order is a buy
	 */
	public static Color colorTradeBuyBackground = GUISettings.getDisplaySettings().getColor(95);

	/**
	 * Colour used for the foreground in the trading ticker where the order is a sell
	 */
	public static Color colorTradeSellForeground = GUISettings.getDisplaySettings().getColor(98);

	/**
	 * Colour used for the background in the trading ticker where the order is a sell
	 */
	public static Color colorTradeSellBackground = GUISettings.getDisplaySettings().getColor(97);

	/**
	 * Colour used for the foreground of the trading tickers
	 */
	public static Color colorTradeTickerForeground = GUISettings.getDisplaySettings().getColor(131);

	/**
	 * Colour used for the background of the amend ticker
	 */
	public static Color colorTickerAmendBackground = GUISettings.getDisplaySettings().getColor(130);

	/**
	 * Action listener that will be called when selection occurs
	 */
	private ActionListener listener;

	/**
	 * Whether or not a popup is visible
	 */
	private boolean isPopupVisible;

	/**
	 * The type of ticker
	 */
	private TickerType tickerType;

	/**
	 * The parent rectangle
	 */
	private Rectangle parentRect;

	/**
	 * Flag set to indicate a value was selected
	 */
	private boolean valueSelected;

	/**
	 * Defines the different ticker types
	 */
	public static enum TickerType
	{
		/**
		 * Each constant copies the static colour fields once, when the enum is first initialised.
		 * Later reassignments by SettingsListener change the static fields but not the colours
		 * these constants return.
		 */
		BUY_TICKER (colorTradeBuyForeground, colorTradeBuyBackground),
		SELL_TICKER (colorTradeSellForeground, colorTradeSellBackground),
		AMEND_TICKER (colorTradeTickerForeground, colorTickerAmendBackground);

		private Color foreground;
		private Color background;

		private TickerType(Color foreground, Color background)
		{
			this.foreground = foreground;
			this.background = background;
		}

		/**
		 * Returns the foreground for this type
		 */
		public Color getForeground()
		{
			return this.foreground;
		}

		/**
		 * Returns the background for this type
		 */
		public Color getBackround()
		{
			return this.background;
		}
	}

	/**
	 * A rectangle used for calculations
	 */
	private Rectangle workRectangle = new Rectangle();

	/**
	 * Constructs the ticker.
	 */
	private PriceTicker()
	{
		super();
		setSelectionForeground(SystemColor.textHighlightText);
		setSelectionBackground(SystemColor.textHighlight);

		GUISettings.getSettings().addPropertyChangeListener(new SettingsListener());
	}

	/**
	 * Shows the popup ticker.
	 * 
	 * @param parent
	 *            The parent component
	 * @param rect
	 *            where to place the popup relative to the parent component.
	 * @param location
	 *            Where to place the window in relation the given rectangle.
	 * @param initialSelectPosition
	 *            position where value should start in selection position
	 * @param price
	 *            The initial price to be selected.
	 * @param tradable
	 *            The tradable the ticker is for
	 * @param tickerType
	 *            The type of ticker.
	 * @param listener
	 *            The action listener to get a call back (Can be null)
	 * @return The ticker shown, or null if no prices are to be displayed.
	 */
	public static PriceTicker show(Component parent, Rectangle rect, int location, int initialSelectPosition,
			Price price, Tradable tradable, TickerType tickerType, ActionListener listener)
	{
		return show(parent, rect, location, initialSelectPosition, null, null, price, tradable, tickerType, listener);
	}

	/**
	 * Shows the popup ticker.
	 * 
	 * @param parent
	 *            The parent component
	 * @param rect
	 *            where to place the popup relative to the parent component.
	 * @param location
	 *            Where to place the window in relation the given rectangle.
	 * @param initialSelectPosition
	 *            position where value should start in selection position
	 * @param minPrice
	 *            specified minimum price for the model
	 * @param maxPrice
	 *            specified maximum price for the model
	 * @param price
	 *            The initial price to be selected.
	 * @param tradable
	 *            The tradable the ticker is for
	 * @param tickerType
	 *            The type of ticker.
	 * @param listener
	 *            The action listener to get a call back (Can be null)
	 * @return The ticker shown, or null if no prices are to be displayed.
	 */
	public static PriceTicker show(Component parent, Rectangle rect, int location, int initialSelectPosition,
			Price minPrice, Price maxPrice, Price price, Tradable tradable, TickerType tickerType, ActionListener listener)
	{
		if (ticker == null)
		{
			ticker = new PriceTicker();
			ticker.renderer = new PriceTickerListCellRenderer(parent);
			ticker.setCellRenderer(ticker.renderer);

			ticker.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					// "selectedValue" is reported as TICKER_VALUE_SELECTED and
					// "selectedRightValue" as TICKER_RIGHT_VALUE_SELECTED. Any other property is
					// ignored.
					boolean left = evt.getPropertyName().equals("selectedValue");
					boolean right = evt.getPropertyName().equals("selectedRightValue");
					if (left || right)
					{
						// The flag must be set before hidePopup below. Hiding runs
						// handleWindowHide, which sends TICKER_CANCELLED only while this flag is
						// false, so a selection is never also reported as a cancel.
						ticker.valueSelected = true;

						if (left && ticker.listener != null)
						{
							ticker.listener.actionPerformed(new ActionEvent(ticker,
									ActionEvent.ACTION_PERFORMED, TICKER_VALUE_SELECTED, 0));
						}

						if (right && ticker.listener != null)
						{
							ticker.listener.actionPerformed(new ActionEvent(ticker,
									ActionEvent.ACTION_PERFORMED, TICKER_RIGHT_VALUE_SELECTED, 0));
						}
						ticker.hidePopup();
						// Reset only after the hide has finished, so the next hide without a
						// selection is reported as a cancel.
						ticker.valueSelected = false;
					}
				}
			});

			GUISettings.getSettings().addPropertyChangeListener(new SettingsListener());

			// The ticker listens to its own hierarchy too, so moving over the popup does not count
			// as leaving.
			GuiUtils.addHierarchyMouseInputListener(ticker, ticker);
		}

		// A bar size of zero or less shows nothing and returns null, leaving the ticker's state
		// unchanged.
		if (numberOfPrices > 0)
		{
			int numPrices = numberOfPrices;
			// Settlement markets always show SETTLEMENT_SIZE (5) prices and ignore the caller's
			// start position.
			if (tradable instanceof SettlementMarket)
			{
				numPrices = SETTLEMENT_SIZE;
				initialSelectPosition = 0;
			}

			// Hiding runs handleWindowHide, which clears parent and may send TICKER_CANCELLED to
			// the current listener. That is why this happens before parent and listener are
			// replaced below: the previous caller gets the cancel, not the new one.
			if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == SwingUtilities
					.windowForComponent(parent))
			{
				ticker.hidePopup();
			}

			ticker.parent = parent;
			ticker.renderer.setParent(parent);
			ticker.parentRect = rect;
			// The extra pixel makes the right and bottom edges count as inside, because
			// Rectangle.contains excludes them.
			ticker.workRectangle.width = ticker.parentRect.width + 1;
			ticker.workRectangle.height = ticker.parentRect.height + 1;
			ticker.listener = listener;
			ticker.tickerType = tickerType;

			int ticksPerPoint = tradable.getTicksPerPoint();
			double tickSize = tradable.getTickSize();
			// An overridden tick size takes precedence over the tradable's own step between
			// prices.
			if (PriceUtils.isTickSizeOverridden(tradable))
			{
				tickSize = PriceUtils.getTickSize(tradable);
			}

			if (price != null)
			{
				// Snaps the caller's price to the nearest price the tradable's format allows
				// before it seeds the model.
				price = tradable.getPriceFormat().getPriceFor(price.getPrice(), RoundingPreferences.ROUND_NEAREST);
			}

			ticker.renderer.setConstraints(ticksPerPoint);

			if (price == null)
			{
				// With no initial price, the ticker centres on the formatted price for 0.0.
				price = tradable.getPriceFormat().getPriceFor(0.0);
			}

			PriceSlidingRangeModel model = new PriceSlidingRangeModel(minPrice, maxPrice, price, tickSize,
					initialSelectPosition, numPrices);

			// setModel also disposes the model used by the previous showing.
			ticker.setModel(model);

			ticker.setActionOnMouseDown(actionOnPress);

			// The selected cell's bounds are passed to getPopupLocation below so the popup is
			// placed relative to that cell.
			int selectedIndex = model.getSelectedIndex();


			ticker.setForeground(tickerType.getForeground());
			ticker.setBackground(tickerType.getBackround());

			// Resolve leading/trailing into left/right using the component orientation
			switch (location)
			{
			case SwingConstants.LEADING:
				location = ticker.getComponentOrientation().isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT;
				break;
			case SwingConstants.TRAILING:
				location = ticker.getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT
						: SwingConstants.LEFT;
				break;
			default:
			}

			// Lets mouse movement over the parent reach checkMouseLocation. handleWindowHide
			// removes it again when the popup hides.
			GuiUtils.addHierarchyMouseInputListener(parent, ticker);

			if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == SwingUtilities
					.windowForComponent(parent))
			{
				// While the parent's window has focus, one popup is reused and shown relative to
				// the parent.
				if (popupWindow == null)
				{
					popupWindow = new JPopupMenu();
					popupWindow.setLightWeightPopupEnabled(true);
					popupWindow.addPopupMenuListener(ticker);
					popupWindow.add(ticker);
				}
				else
				{
					popupWindow.setVisible(false);
				}

				Point position = GuiUtils.getPopupLocation(parent, popupWindow, rect, ticker.getCellBounds(selectedIndex),
						location);

				popupWindow.show(parent, position.x, position.y);
			}
			else
			{
				try
				{
					// The listener is removed before hiding the old popup. Otherwise
					// handleWindowHide would run now, clear the parent just assigned and remove
					// the mouse listener added above.
					if (popupWindow != null)
					{
						popupWindow.removePopupMenuListener(ticker);
						popupWindow.setVisible(false);
					}

					popupWindow = new JPopupMenu();
					popupWindow.setLightWeightPopupEnabled(true);
					popupWindow.addPopupMenuListener(ticker);
					popupWindow.add(ticker);

					Point position = GuiUtils.getPopupLocation(parent, popupWindow, rect, ticker.getCellBounds(selectedIndex),
							location);
					// The popup is shown with no invoker, so the parent-relative location is moved
					// into screen coordinates by adding the parent's screen position.
					Point parentPos = parent.getLocationOnScreen();
					position.x += parentPos.x;
					position.y += parentPos.y;

					popupWindow.show(null, position.x, position.y);
					popupWindow.pack();
					popupWindow.doLayout();
				}
				catch (NullPointerException e)
				{
					throw e;
				}

			}

			// Set last. Until now hidePopup and checkMouseLocation do nothing for this showing.
			ticker.isPopupVisible = true;
			popupWindow.repaint();
			
			return ticker;
		}

		return null;
	}

	/**
	 * Convenience method for determining if this is a buy or sell ticker
	 * 
	 * @return true if buy, false if sell
	 */
	public boolean isBuy()
	{
		return tickerType == TickerType.BUY_TICKER;
	}

	/**
	 * Convenience method for getting the BuySell type of the ticker
	 * 
	 * @return Buy or Sell
	 */
	public BuySell getBuySell()
	{
		if (isBuy())
		{
			return BuySell.BUY;
		}
		else
		{
			return BuySell.SELL;
		}
	}

	/**
	 * Returns the current selected price.
	 */
	public Price getPrice()
	{
		return (Price) getSelectedValue();
	}

	/**
	 * Cleans up users of the ticker.
	 */
	public void dispose()
	{
		if (ticker != null)
		{
			ticker.listener = null;
		}
		// Dropping the popup makes the next show build a new one.
		if (popupWindow != null && isPopupVisible)
		{
			isPopupVisible = false;
			popupWindow.setVisible(false);
			popupWindow = null;
		}
	}

	/**
	 * Hides the popup if it is showing
	 */
	public void hidePopup()
	{
		if (popupWindow != null && isPopupVisible)
		{
			isPopupVisible = false;
			popupWindow.setVisible(false);
		}
	}

	/**
	 * Set the model for this list, disposing of the previous price model
	 */
	@Override
	public void setModel(SlidingRangeModel model)
	{
		// The old model is disposed only after the new one is installed, so the list never holds a
		// disposed model.
		SlidingRangeModel oldModel = getModel();

		super.setModel(model);

		if (oldModel instanceof PriceSlidingRangeModel)
		{
			((PriceSlidingRangeModel) oldModel).dispose();
		}
	}

	/**
	 * Gets the cell bounds for the PriceTicker relative to the popup window
	 */
	@Override
	public Rectangle getCellBounds(int index)
	{
		Rectangle rect = super.getCellBounds(index);
		// Converted into popup coordinates for getPopupLocation. popupWindow is always assigned
		// before show calls this.
		return SwingUtilities.convertRectangle(this, rect, popupWindow);
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
	{
		handleWindowHide();
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuCanceled(PopupMenuEvent evt)
	{
		handleWindowHide();
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
	{
		// do nothing
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent evt)
	{
		checkMouseLocation(evt);
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent evt)
	{
		checkMouseLocation(evt);
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent evt)
	{
		// do nothing
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent evt)
	{
		checkMouseLocation(evt);
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent evt)
	{
		// do nothing
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent evt)
	{
		// do nothing
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent evt)
	{
		// do nothing
	}

	/**
	 * Check to see if we're in a place we can handle the mouse
	 * 
	 * @param evt
	 */
	private void checkMouseLocation(MouseEvent evt)
	{
		// Hides the popup once the mouse is outside both the parent's rectangle and the ticker.
		// Inside either one, it stays open.
		if (isPopupVisible && parent != null)
		{
			// Check to see if the mouse is in the parent window
			Point mouseLocation = new Point(evt.getX(), evt.getY());
			SwingUtilities.convertPointToScreen(mouseLocation, (Component) evt.getSource());

			Point pt = parent.getLocationOnScreen();

			// parentRect is relative to the parent, so it is shifted by the parent's screen
			// position.
			workRectangle.x = parentRect.x + pt.x;
			workRectangle.y = parentRect.y + pt.y;
			workRectangle.width = parentRect.width + 1;
			workRectangle.height = parentRect.height + 1;

			if (workRectangle.contains(mouseLocation.getX(), mouseLocation.getY()))
			{
				return;
			}

			// Check to see if the mouse is in the ticker
			pt = getLocationOnScreen();

			// getBounds reuses workRectangle but returns container-relative coordinates, so x and
			// y are replaced with the screen position.
			workRectangle = getBounds(workRectangle);
			workRectangle.width++;
			workRectangle.height++;
			workRectangle.x = pt.x;
			workRectangle.y = pt.y;

			if (workRectangle.contains(mouseLocation.getX(), mouseLocation.getY()))
			{
				return;
			}

			// Mouse was not in the parent or the ticker so hide the popup

			hidePopup();
		}
	}

	/**
	 * Performs clean up when the window is hidden.
	 */
	private void handleWindowHide()
	{
		// Runs on every hide, including one caused by a selection. The listener is cancelled only
		// when no value was selected.
		isPopupVisible = false;

		if (parent != null)
		{
			GuiUtils.removeHierarchyMouseInputListener(parent, this);
			parent = null;
		}

		if (!valueSelected)
		{
			// Nothing was selected so cancel.
			if (ticker.listener != null)
			{
				ticker.listener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED,
						TICKER_CANCELLED, 0));
			}
		}
	}

	/**
	 * Listener on the settings so we can get display settings changes.
	 */
	private final static class SettingsListener implements PropertyChangeListener
	{
		/**
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			String name = evt.getPropertyName();
			if ("General".equals(name))
			{
				GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
				// The new bar size applies from the next call to show.
				numberOfPrices = generalSettings.getPriceTickerBarSize();
			}
			else if ("Display".equals(name))
			{
				GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
				colorTradeBuyForeground = displaySettings.getColor(96);
				colorTradeBuyBackground = displaySettings.getColor(95);
				colorTradeSellForeground = displaySettings.getColor(98);
				colorTradeSellBackground = displaySettings.getColor(97);
				colorTradeTickerForeground = displaySettings.getColor(131);
				colorTickerAmendBackground = displaySettings.getColor(130);
			}
			else if ("Trading".equals(name))
			{
				// Takes effect when show next calls setActionOnMouseDown.
				actionOnPress = GUISettings.getTradingSettings().isActionOnPress();
			}
		}
	}
}
