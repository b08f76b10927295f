/*
 * Shows a popup list of lot volumes next to a trading control and reports the user's pick to a
 * caller-supplied ActionListener. One VolumeTicker and one JPopupMenu are kept in static fields
 * and reused across calls to show, which rebuilds the model, colors and position each time. A
 * selection property change fires a selected command and hides the popup. Hiding by any other
 * route fires the cancelled command. Mouse motion outside both the anchor rectangle and the ticker
 * hides it, and a settings listener refreshes the static bar size, colors and press mode.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.BuySell;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.rendering.VolumeTickerListCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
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

public class VolumeTicker extends SlidingRangePanel implements MouseInputListener, PopupMenuListener {
	/**
	 * Action commands passed to the listener: the first for a left selection, the second for a
	 * right selection, the third when the popup closes without a selection.
	 */
	public static final String TICKER_VALUE_SELECTED = "ValueSelected";  //NON-NLS 
	public static final String TICKER_RIGHT_VALUE_SELECTED = "ValueRightSelected";  //NON-NLS 
	public static final String TICKER_CANCELLED = "Cancelled";  //NON-NLS 
	
	/**
	 * Each constant copies the color fields' values when the enum is initialized, so later updates
	 * to those fields do not change them.
	 */
	public static enum TickerType {
		BUY_TICKER(colorTradeBuyForeground, colorTradeBuyBackground),
		
		SELL_TICKER(colorTradeSellForeground, colorTradeSellBackground);
		
		private Color foreground;
		private Color background;
		
		
		private TickerType(Color foreground, Color background) {
			this.foreground = foreground;
			this.background = background;
		}
		
		public Color getForeground() {
			return foreground;
		}
		
		public Color getBackround() {
			return background;
		}
	};
	
	
	/**
	 * Single shared instance, created on the first call to show and reused afterwards.
	 */
	private static VolumeTicker ticker;
	
	private static final GUIContractSettings contractSettings = GUISettings.getContractSettings();
	private static final int INC_SIZE = 100;
	
	private VolumeTickerListCellRenderer renderer;
	/**
	 * Shared popup holding the ticker; dispose sets it to null so the next show builds a new one.
	 */
	private static JPopupMenu popupWindow;
	
	/**
	 * Number of cells in the bar; show returns null while this is zero or less.
	 */
	private static int numberOfValues = GUISettings.getGeneralSettings().getPriceTickerBarSize();
	private static boolean actionOnPress = GUISettings.getTradingSettings().isActionOnPress();
	
	public static Color colorTradeBuyForeground = GUISettings.getDisplaySettings().getColor (96);
	public static Color colorTradeBuyBackground  = GUISettings.getDisplaySettings().getColor (95);
	public static Color colorTradeSellForeground = GUISettings.getDisplaySettings().getColor (98);
	public static Color colorTradeSellBackground = GUISettings.getDisplaySettings().getColor (97);
	public static Color colorTradeTickerForeground = GUISettings.getDisplaySettings().getColor (131);
	public static Color colorTickerAmendBackground  = GUISettings.getDisplaySettings().getColor (130);
	
	
	
	private ActionListener listener;
	
	
	private boolean isPopupVisible; 
	
	private TickerType tickerType;
	
	
	/**
	 * Set only while a selection is being handled, so that handleWindowHide does not also report a
	 * cancel.
	 */
	private boolean valueSelected;
	
	
	
	/**
	 * Anchor area in the parent's coordinates, compared with the mouse position after conversion
	 * to screen coordinates.
	 */
	private Rectangle parentRect;
	
	
	
	//reusable rectangle for item bounds
	private Rectangle workRectangle = new Rectangle();

	
	private VolumeTicker() {
		setSelectionForeground (SystemColor.textHighlightText);
		setSelectionBackground (SystemColor.textHighlight);
		GUISettings.getSettings().addPropertyChangeListener(new SettingsListener());
		
		
	}
	
	
	/**
	 * Returns the shared ticker after showing it, or null when numberOfValues is not positive.
	 * Every call replaces the parent, anchor, listener, type and model, so only the most recent
	 * caller receives events.
	 */
	public static VolumeTicker show(Component parent, Rectangle rect, int location, Tradable tradable, TickerType tickerType, ActionListener listener) {
     
		if (ticker == null) {
			ticker = new VolumeTicker();
			
			ticker.renderer = new VolumeTickerListCellRenderer(parent);
			ticker.setCellRenderer(ticker.renderer);

			ticker.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					
					// Left and right selections arrive as separate property names; either one
					// hides the popup after the listener is told.
					boolean left = evt.getPropertyName().equals("selectedValue");
					boolean right = evt.getPropertyName().equals("selectedRightValue");
					
					if (left || right) {
						ticker.valueSelected = true;
						
						if (left) {
							if (ticker.listener != null) {
								ticker.listener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_VALUE_SELECTED));
							}
						}
						if (right) {
							if (ticker.listener != null) {
								ticker.listener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_RIGHT_VALUE_SELECTED));
							}
						}
						// hidePopup leads to popupMenuWillBecomeInvisible, so valueSelected must
						// still be true here to suppress the cancelled command.
						ticker.hidePopup();
						ticker.valueSelected = false;
					}
				}
			});
			
			GUISettings.getSettings().addPropertyChangeListener (new SettingsListener());
			
			
			GuiUtils.addHierarchyMouseInputListener(ticker, ticker);
		}
		
		if (numberOfValues > 0) {
			if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == SwingUtilities.windowForComponent(parent)) {
				ticker.hidePopup();
			}

			ticker.parent = parent;
			ticker.parentRect = rect;
			ticker.renderer.setParent(parent);
			
			
			ticker.workRectangle.width = ticker.parentRect.width + 1;
			ticker.workRectangle.height = ticker.parentRect.height + 1;
			
			
			
			ticker.listener = listener;
			ticker.tickerType = tickerType;
			
			
			// Lot sizes come as a colon-separated list; entries at the extra-button positions are
			// skipped. For example, "1:5:0:10" with positions {2} gives {1, 5, 10}. The positions
			// must be ascending and inside the list, and every kept entry must parse as an int.
			String[] strValues = contractSettings.getLotsButtons(tradable).split (":");
			int[] excludePos = LotsPanel.getExtraButtonsPos();
			
			int[] intValues = new int[strValues.length - excludePos.length];
			int excludeIndex = 0, includeIndex = 0;
			for (int i = 0; i < strValues.length; i++) {
				if (excludeIndex < excludePos.length && excludePos[excludeIndex] == i) {
					excludeIndex++;
				} else {
					intValues[includeIndex++] = Integer.parseInt (strValues[i]);
				}
			}
			
			VolumeSlidingRangeModel model = new VolumeSlidingRangeModel(intValues, INC_SIZE, numberOfValues);
			ticker.setModel (model);
			
			ticker.setActionOnMouseDown(actionOnPress);
			// The last cell's bounds are passed to getPopupLocation to place the popup relative to
			// the anchor.
			int selectedIndex = numberOfValues - 1;
			
			ticker.setForeground(tickerType.getForeground());
			ticker.setBackground(tickerType.getBackround());
			
			// resolve leading/trailing into left/right for the current orientation
			switch (location) {
			case SwingConstants.LEADING:
				location = ticker.getComponentOrientation().isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT;
				break;
			case SwingConstants.TRAILING:
				location = ticker.getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT;
				break;
			}

			GuiUtils.addHierarchyMouseInputListener(parent, ticker);

			// When the parent's window has focus, the existing popup is reused and shown relative
			// to the parent.
			if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == SwingUtilities.windowForComponent(parent)) {
				if (popupWindow == null) {
					popupWindow = new JPopupMenu();
					popupWindow.setLightWeightPopupEnabled(true);
					popupWindow.addPopupMenuListener(ticker);
					popupWindow.add(ticker);
				} else {
					popupWindow.setVisible(false);
				}
				
				Point position = GuiUtils.getPopupLocation(parent, popupWindow, rect, ticker.getCellBounds(selectedIndex), location);
				Point parentPos = parent.getLocationOnScreen();
				
				popupWindow.show(parent, position.x, position.y);
			} else {
				
				
				// Otherwise a new popup is built and shown with no invoker, so the parent-relative
				// position is shifted by the parent's screen origin to get screen coordinates.
				try {
					if (popupWindow != null) {
						popupWindow.removePopupMenuListener(ticker);
						popupWindow.setVisible(false);
					} 
					
					popupWindow = new JPopupMenu();
					popupWindow.setLightWeightPopupEnabled(true);
					popupWindow.addPopupMenuListener(ticker);
					popupWindow.add(ticker);
					
					Point position = GuiUtils.getPopupLocation(parent, popupWindow, rect, ticker.getCellBounds(selectedIndex), location);
					Point parentPos = parent.getLocationOnScreen();
					position.x += parentPos.x;
					position.y += parentPos.y;

					popupWindow.show(null, position.x, position.y); 
					popupWindow.pack();
					popupWindow.doLayout();
				} catch (NullPointerException e) {
					throw e;
				}
			}
				
			
			// checkMouseLocation and hidePopup act only while this flag is true.
			ticker.isPopupVisible = true;
			popupWindow.repaint();
			
			return ticker;
		}
		
		return null;
	}
	
	
	public boolean isBuy() {
		return tickerType == TickerType.BUY_TICKER;
	}
	
	public BuySell getBuySell() {
		if (isBuy()) {
			return BuySell.BUY;
		}
		return BuySell.SELL;
	}
	
	/**
	 * Casts the model's selected value, so the model must hold Integer values.
	 */
	public Integer getVolume() {
		return (Integer) getSelectedValue();
	}

	/**
	 * Clears the listener and, if the popup is showing, hides it and drops the shared popup.
	 */
	public void dispose() {
		if (ticker != null) {
			ticker.listener = null;
		}
		
		if (popupWindow != null && isPopupVisible) {
			isPopupVisible = false;
			popupWindow.setVisible(false);
			popupWindow = null;
		}
	}
	

	public void hidePopup() {
		if (popupWindow != null && isPopupVisible) {
			isPopupVisible = false;
			popupWindow.setVisible(false);
		}
	}

	
	/**
	 * A PriceSlidingRangeModel that is being replaced is disposed after the new model is
	 * installed.
	 */
	public void setModel(SlidingRangeModel model) {
		SlidingRangeModel oldModel = getModel();
		super.setModel(model);
		if (oldModel instanceof PriceSlidingRangeModel) {
			((PriceSlidingRangeModel) oldModel).dispose();
		}
	}
	
	
	@Override
	public Rectangle getCellBounds (int index) {
		Rectangle rect = super.getCellBounds(index);
		return SwingUtilities.convertRectangle(this, rect, popupWindow);
	}
	
	
	/**
	 * Both the invisible and canceled notifications go through handleWindowHide for cleanup.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) { 
		handleWindowHide();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
	}
	
	public void popupMenuCanceled(PopupMenuEvent evt) { 
		handleWindowHide();
	}

	public void mouseDragged(MouseEvent evt) {
		checkMouseLocation(evt);
	}

	public void mouseMoved(MouseEvent evt) {
		checkMouseLocation(evt);
	}

	public void mouseEntered(MouseEvent evt) {
	}
	
	public void mouseExited (MouseEvent evt) {
		checkMouseLocation(evt);
	}
	
	 public void mousePressed (MouseEvent evt) {
		 popupWindow.pack();
	 }
	 
	 public void mouseReleased (MouseEvent evt) {
	 }
	 
	 public void mouseClicked (MouseEvent evt) {
		 
	 }


	
	

	
	/**
	 * Hides the popup once the mouse is outside both the anchor rectangle and the ticker itself;
	 * either area keeps it open.
	 */
	private void checkMouseLocation(MouseEvent evt) {
		if (isPopupVisible && parent != null) { 
			Point mouseLocation = new Point(evt.getX(), evt.getY());

			SwingUtilities.convertPointToScreen(mouseLocation, (Component) evt.getSource());

			Point pt = parent.getLocationOnScreen();
			
			
			// Width and height are grown by one because Rectangle.contains excludes the right and
			// bottom edges.
			workRectangle.x = parentRect.x + pt.x;
			workRectangle.y = parentRect.y + pt.y; 
			workRectangle.width = parentRect.width + 1;
			workRectangle.height = parentRect.height + 1;
			
			if (workRectangle.contains(mouseLocation.getX(), mouseLocation.getY())) {
				return;
			}
			
			
			// getBounds fills workRectangle with the ticker's size. Its origin is then replaced by
			// the ticker's screen position so the test also uses screen coordinates.
			pt = getLocationOnScreen();
			workRectangle = getBounds(workRectangle);
			workRectangle.width ++;
			workRectangle.height ++;
			
			workRectangle.x = pt.x;
			workRectangle.y = pt.y; 
			
			if (workRectangle.contains(mouseLocation.getX(), mouseLocation.getY())) {
				return;
			}
			
			hidePopup();
		}
	}
	
	/**
	 * Runs on every popup close: it detaches the mouse listener from the parent's hierarchy and
	 * clears parent, so later mouse events no longer reach checkMouseLocation's checks.
	 */
	private void handleWindowHide() {
		isPopupVisible = false;
		
		if (parent != null) {
			GuiUtils.removeHierarchyMouseInputListener(parent, this);
			parent = null;
		}
		
		// Uses the shared ticker's listener, which show replaced with the latest caller's
		// listener.
		if (!valueSelected) {
			if (ticker.listener != null) {
				ticker.listener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_CANCELLED));
			}
		}
	}
	
	/**
	 * Registered by the constructor and again on first show. It updates only static fields, so a
	 * new bar size or press mode applies from the next show.
	 */
	private static final class SettingsListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			
			String name = evt.getPropertyName(); 
			
			if ("General".equals(name)) {
				
				GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
				numberOfValues = generalSettings.getPriceTickerBarSize();
				
			} else if ("Display".equals(name)) {
				
				GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
				// TickerType keeps its construction-time colors, so these updated values do not
				// reach TickerType.getForeground or getBackround.
				colorTradeBuyForeground = displaySettings.getColor (96);
				colorTradeBuyBackground = displaySettings.getColor (95);
				
				colorTradeSellForeground = displaySettings.getColor (98);
				colorTradeSellBackground = displaySettings.getColor (97);
				
				colorTradeTickerForeground = displaySettings.getColor (131);
				colorTickerAmendBackground = displaySettings.getColor (130);
				
			} else if ("Trading".equals(name)) {
				actionOnPress = GUISettings.getTradingSettings().isActionOnPress();
			}
		}
	}
}
