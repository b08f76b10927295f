package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.SlidingRangeModel;
import com.peltalor.swingext.SlidingRangePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A horizontal ticker control used to display and select sizes or lots.
 */
public class LotsTicker extends SlidingRangePanel implements MouseInputListener, PopupMenuListener {
    /**
     * These are read once, when the class loads. TickerType copies them when the enum initialises,
     * so reassigning these fields later does not change the enum's colours.
     */
    public static Color colorTradeBuyForeground = GUISettings.getDisplaySettings().getColor(96);
    public static Color colorTradeBuyBackground = GUISettings.getDisplaySettings().getColor(95);
    public static Color colorTradeSellForeground = GUISettings.getDisplaySettings().getColor(98);
    public static Color colorTradeSellBackground = GUISettings.getDisplaySettings().getColor(97);
    public static Color colorTradeTickerForeground = GUISettings.getDisplaySettings().getColor(131);
    public static Color colorTickerAmendBackground =  GUISettings.getDisplaySettings().getColor(130);
    
    /**
     * Ticker type enum
     * <li>BUY_TICKER
     * <li>SELL_TICKER
     * <li>AMEND_TICKER
     */
    public enum TickerType {
        BUY_TICKER(colorTradeBuyForeground, colorTradeBuyBackground),
        SELL_TICKER(colorTradeSellForeground, colorTradeSellBackground),
        AMEND_TICKER(colorTradeTickerForeground, colorTickerAmendBackground);
        
        private Color foreground;
        private Color background;
        
        TickerType (Color foreground, Color background) {
            this.foreground = foreground;
            this.background = background;
        }
        
        /**
         * Get ticker foreground color
         * @return
         */
        public Color getForeground() {
            return foreground;
        }
        
        /**
         * Get ticker background color
         * @return
         */
        public Color getBackround() {
            return background;
        }
    }
    
    /**
     * Ticker value selected
     */
    public static final String TICKER_VALUE_SELECTED = "ValueSelected";
    /**
     * Default ticker value selected
     */
    public static final String TICKER_RIGHT_VALUE_SELECTED = "RightValueSelected";
    /**
     * Ticker cancelled
     */
    public static final String TICKER_CANCELLED = "Cancelled";

    /**
     * One ticker and one popup are shared by every caller and created on the first call. A new
     * show replaces the previous parent, listener and model, so only one ticker is ever open.
     */
    private static LotsTicker ticker;
    private DefaultListCellRenderer renderer;
    private static JPopupMenu popupWindow;
    private ActionListener listener;
    private boolean isPopupVisible;
    private TickerType tickerType;
    private boolean valueSelected;
    private Rectangle parentRect;
    
    private Rectangle workRectangle = new Rectangle();

    /**
     * Create the panel.
     */
    private LotsTicker() {
        setSelectionForeground(SystemColor.textHighlightText);
        setSelectionBackground(SystemColor.textHighlight);
    }
    
    /**
     * Display a sliding range panel to show and select number of lot.
     * 
     * @param parent     parent the parent control
     * @param rect       parent control window coordinates
     * @param location   position of sliding range panel relative to parent control
     * @param initialSelectPosition   the initially selected position in the ticker
     * @param lots       preferred default lot value
     * @param tickerType ticker color types 
     * see {@link TickerType}
     * @param useOverrideTickSize not used
     * @param listener   the action listener to listen to when number is selected
     * 
     * @return LotsTicker if successful, null if failed.
     */
    
    public static LotsTicker show(Component parent, Rectangle rect, int location, int initialSelectPosition, int lots, 
            TickerType tickerType, boolean useOverrideTickSize, ActionListener listener) {
        //Setup the ticker
        if ( ticker == null ) {
            ticker = new LotsTicker();
            ticker.renderer = new DefaultListCellRenderer();
            ticker.setCellRenderer(ticker.renderer);
            popupWindow = new JPopupMenu();
            popupWindow.setLightWeightPopupEnabled(true);
            popupWindow.addPopupMenuListener(ticker);
            popupWindow.add(ticker);
            ticker.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    boolean left = evt.getPropertyName().equals("selectedValue");
                    boolean right = evt.getPropertyName().equals("selectedRightValue");
                    if ( left || right ) {
                        // The flag is true only while dispose runs, so the hide callback does not
                        // also report TICKER_CANCELLED for a real selection.
                        ticker.valueSelected = true;
                        ticker.dispose();
                        ticker.valueSelected = false;
                    }
                    if ( left && ticker.listener != null ) {
                        ticker.listener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_VALUE_SELECTED));
                        // The listener is cleared after it fires, so each show produces at most
                        // one event.
                        ticker.listener = null;
                    }
                    if ( right && ticker.listener != null ) {
                        ticker.listener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_RIGHT_VALUE_SELECTED));
                        ticker.listener = null;
                    }
                }
            });
            GuiUtils.addHierarchyMouseInputListener(ticker,ticker);
        }
        
        // The old popup must be hidden before the parent and listener are replaced. The hide
        // callback then sends TICKER_CANCELLED to the previous listener and detaches the mouse
        // listener from the previous parent.
        if ( ticker.isPopupVisible) popupWindow.setVisible(false);
        ticker.parent = parent;
        
        ticker.parentRect = rect;
        // The extra pixel makes the right and bottom edges count as inside, because
        // Rectangle.contains excludes them.
        ticker.workRectangle.width = ticker.parentRect.width+1;
        ticker.workRectangle.height = ticker.parentRect.height+1;
        
        ticker.listener = listener;
        ticker.tickerType = tickerType;

        GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
        int numberOfVolumes = generalSettings.getPriceTickerBarSize();

        // With a bar size of zero or less, nothing is shown and null is returned.
        if (numberOfVolumes > 0) {
            //Configure ticker
            LotsSlidingRangeModel model = new LotsSlidingRangeModel(1, 50000, lots, initialSelectPosition, numberOfVolumes);

            ticker.setModel(model);
            ticker.setActionOnMouseDown(GUISettings.getTradingSettings().isActionOnPress());

            // The width allows for the lots digit count plus three characters. For example, lots
            // 250 gives log10 of 2.39, truncated to 2, plus 4, which is 6 widths of '8'.
            int digits = (int) Math.log10(lots) + 4;
            FontMetrics fontMetrics = ticker.getFontMetrics(ticker.getFont());
            ticker.setWidth(fontMetrics.charWidth('8') * digits);
            int selectedIndex = model.getSelectedIndex();

            ticker.setForeground(tickerType.getForeground());
            ticker.setBackground(tickerType.getBackround());
            //Show the popup window
            popupWindow.pack();
            popupWindow.doLayout();
            // Resolve orientation-dependent locations against the component orientation
            switch (location) {
            case 10:
                location = ticker.getComponentOrientation().isLeftToRight() ? 2 : 4;
                break;
            case 11:
                location =  ticker.getComponentOrientation().isLeftToRight() ? 4 : 2;
                break;
            }
            Point position = GuiUtils.getPopupLocation(parent, popupWindow, rect, ticker.getCellBounds(selectedIndex), location);
            // Mouse moves over the parent must reach checkMouseLocation too. This listener is
            // removed again in handleWindowHide.
            GuiUtils.addHierarchyMouseInputListener(parent,ticker);
            popupWindow.show(parent, position.x, position.y);
            ticker.isPopupVisible = true;
            
            return ticker;
        }

        return null;
    }
    
    /**
     * True if the ticker is a buy ticker
     * @return boolean
     */
    public boolean isBuy() {
        return tickerType == TickerType.BUY_TICKER;
    }
    
    /**
     * BUY for a buy ticker, SELL otherwise
     * @return BuySell
     */
    public BuySell getBuySell() {
        if (isBuy()) {
         return BuySell.BUY;
        }
        return BuySell.SELL;
    }
    
    /**
     * Return the currently selected number of lots.
     * @return int
     */
    public int getLots() {
    	// The selected value must be an Integer. A null would throw when it is unboxed.
    	return (Integer)getSelectedValue();
    }
    
    /**
     * Dispose of the ticker
     */
    public void dispose() {
        // Only the first call hides the popup, so later calls do nothing.
        if ( popupWindow != null && isPopupVisible ) {
            isPopupVisible = false;
            popupWindow.setVisible(false);
        }
    }

    @Override
    public void setModel(SlidingRangeModel model) {
        SlidingRangeModel oldModel = getModel();
        super.setModel(model);
        // Only a PriceSlidingRangeModel is disposed when it is replaced. Other models are dropped
        // without disposing them.
        if ( oldModel instanceof PriceSlidingRangeModel ) ((PriceSlidingRangeModel)oldModel).dispose();
    }
    
    @Override
    public Rectangle getCellBounds(int index) {
        Rectangle rect = super.getCellBounds(index);
        // The bounds are returned in the popup's coordinates, which the positioning in show relies
        // on.
        return SwingUtilities.convertRectangle(this, rect, popupWindow);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
        handleWindowHide();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent evt) {
        handleWindowHide();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent evt) {
        checkMouseLocation(evt);
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent evt) {
        checkMouseLocation(evt);
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent evt) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent evt) {
        checkMouseLocation(evt);
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
    }
    
    /**
     * Check if mouse is in the area to keep the window open, if not,just hide it.
     * 
     * @param evt mouse event
     */
    private void checkMouseLocation(MouseEvent evt) {
        if (isPopupVisible && parent!= null) {        
            Point mouseLocation = new Point(evt.getX(), evt.getY());
            
            //If the mouse is not over the parent area then check the ticker.
            SwingUtilities.convertPointToScreen(mouseLocation, (Component)evt.getSource());
            Point pt = parent.getLocationOnScreen();
            // parentRect is in the parent's coordinates, so it is shifted by the parent's screen
            // origin to match the mouse point.
            workRectangle.x = parentRect.x + pt.x;
            workRectangle.y = parentRect.y + pt.y;
            workRectangle.width = parentRect.width + 1;
            workRectangle.height = parentRect.height + 1;
            if (workRectangle.contains(mouseLocation.getX(), mouseLocation.getY()))
                return;
            //If the mouse is not over the ticker then hide it.
            pt = getLocationOnScreen();
            // getBounds fills the rectangle passed in, which is reused. Its position is relative
            // to the container, so x and y are overwritten with the screen location.
            workRectangle = getBounds(workRectangle);
            workRectangle.width = workRectangle.width + 1;
            workRectangle.height = workRectangle.height + 1;
            workRectangle.x = pt.x;
            workRectangle.y = pt.y;
            
            if (workRectangle.contains(mouseLocation.getX(), mouseLocation.getY()))
                return;
            // The mouse is outside both the parent area and the ticker. valueSelected is false
            // here, so hiding reports TICKER_CANCELLED.
            dispose();
        }
    }
    
    /**
     * Handle ticker close/hide
     */
    private void handleWindowHide() {
        isPopupVisible = false;
        if (parent!= null) {
            GuiUtils.removeHierarchyMouseInputListener(parent,this);
            parent = null;
        }
        // Both popup hide callbacks arrive here. Clearing the listener means a cancel is reported
        // only once.
        if ( !valueSelected && ticker.listener != null ) {
            ticker.listener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_CANCELLED));
            ticker.listener = null;
        }
    }
}
