/*
 * Base grid for tables whose rows carry Tradables. It mirrors grid and list selection into an
 * OrderHandler, shows a price or volume ticker over the active cell, and turns cell clicks into
 * trade actions. The constructor registers one inner listener that routes grid events and list
 * selection events into the handle methods. setOrderHandler must be called before those events
 * matter, because it creates both tickers and most handlers read the order handler. The
 * useTradableDefaults flag is written in mousePressed and handleGridClick and read when row
 * selection changes. A non-null overridingTradeAction takes precedence over the clicked cell's own
 * trade action. Subclasses change behaviour through hooks such as showVolumeTicker,
 * getVolumeTickerPrice, isLastColumn and isMenuAvailable.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.BuySell;
import com.peltalor.api.EmptyObject;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.japi.JTradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.comp.LastPriceWindow;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.TradingPriceTicker;
import com.peltalor.generalgui.ui.orders.TradingVolumeTicker;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Rectangle;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Handles some of the grunt work for all grids which have a Tradable column. This is the
 * selection of the order Tradable and triggering the opening of the order tickets.
 */

public abstract class AbstractTradableGrid extends AbstractCompoundObjectGrid {

    /**
     * Loaded once at class initialisation and left for subclasses. getBundle throws
     * MissingResourceException if the bundle is absent, which fails class initialisation.
     */
    protected static ResourceBundle systemBundle = ResourceBundle.getBundle( "com.peltalor.generalgui.system");

    /**
     * Volume column width and renderer class names, offered to subclasses and not read in this
     * class.
     */
    protected final static int VOLUME_WIDTH = 8;
    protected final static String VOLUME_RENDERER = "com.peltalor.generalgui.ui.rendering.VolumeRenderer";
    protected final static String ACCUM_VOLUME_RENDERER = "com.peltalor.generalgui.ui.rendering.AccumVolumeRenderer";
    protected final static String TWO_LINE_ACCUM_VOLUME_RENDERER = "com.peltalor.generalgui.ui.rendering.TwoLineAccumVolumeRenderer";

    /**
     * Supplies the texts for the error dialog: PlaceOrderError, OrderErrorTitle and
     * OrderUserCannotTrade.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

    /**
     * Built lazily on the first raisePopupMenu that finds a usable Tradable, then reused.
     */
    protected TradableContextMenu popupMenu;
    /**
     * Null until setOrderHandler runs, which is why hideTickers and dispose check for null.
     */
    private TradableGridPriceTicker priceTicker;
    private TradingVolumeTicker volumeTicker;
    private OrderHandler orderHandler;
    protected int ticketOrderType = 2;
    protected AbstractTradableGridListener listener;
    /**
     * Passed to the order handler when grid row selection changes. mousePressed sets it false when
     * the pressed cell has a trade initiator, and handleGridClick sets it back to true.
     */
    private boolean useTradableDefaults = true;
    /**
     * When non-null, getTickerType offers no ticker and handleGridClick may populate this action
     * instead of building one from the cell.
     */
    protected TradeAction overridingTradeAction = null ;
    
    /**
     * Creates a new instance of AbstractTradableGrid
     */
    public AbstractTradableGrid(GridDefinition gridDefinition, AbstractTradableTableModel model) {
        super( gridDefinition, model );
        setName("TradableGrid");
        // The same listener instance also serves any selector list passed to
        // setSelectorListSelectionModel.
        listener = new AbstractTradableGridListener();
        addGridListener(listener);
        // The selection handlers read only the first selected row, which single selection
        // guarantees is the only one.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    
    /**
     * Delegates to the model, casting it to AbstractTradableTableModel as the other model
     * accessors here also do.
     */
    public boolean getImpliedPrices() {

        // Some tables will support this
        return ((AbstractTradableTableModel) getModel()).getImpliedPrices();
    }

    public void setImpliedPrices( boolean cond) {
        ((AbstractTradableTableModel) getModel()).setImpliedPrices(cond);
    }

    public void setAggregatedOrderDepth( boolean cond) {
        ((AbstractTradableTableModel) getModel()).setAggregatedOrderDepth(cond);
    }

    /**
     * Gets the currently selected Tradable.
     * 
     * @return Tradable
     */

    public Tradable getSelectedTradable() {
        // The grid keeps no Tradable selection of its own, so setOrderHandler must have been
        // called first.
        return orderHandler.getSelectedTradable();
    }

    /**
     * Sets the selected Tradable on the order handler.
     * 
     * @param tradable
     */

    public void setSelectedTradable( Tradable tradable ) {
    	orderHandler.setSelectedTradable( tradable );
    }

    /**
     * Moves the grid selection to the row of the order handler's selected Tradable.
     */
    private void setSelectionFromOrderHandler() {

        // setModel accepts any compound model, so models without Tradables are skipped.
        if (getModel() instanceof AbstractTradableTableModel) {

            // We have some work to do.
            AbstractTradableTableModel model = (AbstractTradableTableModel) getModel();

            for ( int i=0; i < model.getRowCount(); i++) {
                // Compares by identity, not equals. The matching model row is converted to a view
                // row because sorting can reorder the view.
                if (model.getTradable(i) == orderHandler.getSelectedTradable()) {
                    // We have a match
                    setSelectedRow(modelRowToViewRow(i));
                }
            }
        }
    }

    /**
     * The order handler controls the behavior in relation to what happens when an order is sent.
     * 
     * @param orderHandler
     */

    public void setOrderHandler( OrderHandler orderHandler ) {
        this.orderHandler = orderHandler;
        // The tickers are created for the new handler, so their trades and checks use it.
        this.priceTicker = new TradableGridPriceTicker(orderHandler);
        this.volumeTicker = new TradableGridVolumeTicker(orderHandler);
        // Highlights the row of whatever Tradable the new handler already has selected.
        setSelectionFromOrderHandler();
    }

    /**
     * When the table model is set, we need to make sure we also move the selection accordingly.
     */

    public void setModel(AbstractCompoundObjectTableModel tableModel) {
        super.setModel(tableModel);
        // Row positions change with a new model, so the selection is recomputed from the handler's
        // Tradable.
        setSelectionFromOrderHandler();
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    protected void setSelectorListSelectionModel( ListSelectionModel selectionModel) {
    	// Lets a separate selector list drive the grid: its selection changes reach
    	// AbstractTradableGridListener.valueChanged.
    	selectionModel.addListSelectionListener( listener);
    }

    /**
     * @param evt
     */
    protected void handleGridRowSelectionChange( GridEvent evt) {
        // Only the first selected view row is used, and it is mapped to a model row before the
        // Tradable lookup. An empty selection clears the handler's Tradable, and nothing happens
        // before an order handler is set.
        int[] rows = getSelectedRows();

        if (orderHandler == null) 
        	return;
        if ((rows == null) || (rows.length == 0))
            orderHandler.setSelectedTradable( null );
        else
            orderHandler.setSelectedTradable( ((AbstractTradableTableModel) getModel()).getTradable(viewRowToModelRow(rows[0])), useTradableDefaults );
    }
    
    /**
     * Tradable cell click testing.
     */

    protected void handleGridActiveCellChange( int row, int column ) {

    	PriceTicker.TickerType tickerType;
        boolean hideTickers = true;
    	// -1 means no row or column and is kept as is instead of being mapped.
    	int modelRow = (row == -1) ?  row : viewRowToModelRow( row );
    	int modelColumn = (column == -1) ?  column : viewColumnToModelColumn( column );
    	// Only a real cell can show a ticker. Otherwise hideTickers stays true and any visible
    	// ticker is hidden.
    	if (modelRow != -1 && modelColumn != -1) {
    		Object value = getModel().getValueAt(modelRow, modelColumn);
    		Tradable tradable = ((AbstractTradableTableModel) getModel( )).getTradable(modelRow, modelColumn);
    		// When this hook picks the volume ticker, the price ticker is never considered for
    		// that cell.
    		if (showVolumeTicker( modelRow, modelColumn)) {
        		if (tradable != null && value != null ) {
        	    	// The price comes from a hook that returns null unless a subclass overrides
        	    	// it.
        	    	volumeTicker.setPrice( getVolumeTickerPrice( modelRow, modelColumn));
                    // prevent old ticker from hiding new ticker
                    hideTickers = false;

        	    	// getCellRect takes view coordinates, so the original row and column are used
        	    	// here, while the model gets the mapped ones.
        	    	Rectangle rect = getCellRect( row, column, false);
        	    	volumeTicker.displayTicker( this, 
    					rect, 
    					tradable, 
    					getLeftClickTradeInitiator( modelRow, modelColumn),
                        getRightClickTradeInitiator( modelRow, modelColumn));
        		}
    		}
    		else {
        		// A null type, for example while an overriding trade action is set, means no price
        		// ticker.
        		tickerType = getTickerType( modelRow, modelColumn);
        		if (tickerType != null) {
        	    	if (tradable != null && (value instanceof Price)) {
        	    		// The cell must hold a Price, and the handler must accept trading at it
        	    		// for order type 2 or for order type 140.
        	    		if ((orderHandler.canTrade( tradable, (Price)value, 2) ) ||
                                (orderHandler.canTrade( tradable, (Price)value, 140) )) {
                            // prevent old ticker from hiding new ticker
                            hideTickers = false;
                            Rectangle rect = getCellRect( row, column, false);
			    	    	priceTicker.displayTicker( this, 
			    	    					rect, 
			    	    					tradable, 
			    	    					(Price) value, 
			    	    					getLeftClickTradeInitiator( modelRow, modelColumn),
			    	    					getRightClickTradeInitiator( modelRow, modelColumn));
		    	    	}
	    	    	}
    	    	}
    		}
        }
        // Hide any tickers which are no longer needed
        hideTickers( hideTickers);
    }
    
        
    // Hide any tickers which are no longer needed
    private void hideTickers( boolean hide) {
        // The null checks cover the time before setOrderHandler creates the tickers.
        if( hide) {
            if( priceTicker != null)priceTicker.hide();
            if( volumeTicker != null)volumeTicker.hide();
        }
    }

    // Ticker Hooks
    protected boolean showVolumeTicker( int row, int column) {
        // Returning false keeps every cell on the price-ticker path. Subclasses return true for
        // their volume cells.
        return false;
    }

    protected boolean isSelectedRow( int modelRow) {
    	// The row is replaced by the head row of its compound entry, then compared with each
    	// selected row's head index after view-to-model mapping.
    	AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry = ((AbstractCompoundObjectTableModel)getModel()).getTableRowEntry(modelRow);
    	modelRow = tableRowEntry.getHeadRowIndex();
        int[] rows = getSelectedHeadRowIndex();
        for (int row : rows) {
			if( modelRow == viewRowToModelRow(row)){
				return true;
			}
		}
        return false;
    }
    
    private int[] getSelectedHeadRowIndex(){
        // Builds one head row index per selected row, in the order getSelectedRows returns them.
        int[] rows = getSelectedRows();
        int[] headRowIndex = new int[rows.length];
        for ( int i = 0; i<rows.length; i++) {
        	AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry = ((AbstractCompoundObjectTableModel)getModel()).getTableRowEntry(rows[i]);
        	headRowIndex[i] = tableRowEntry.getHeadRowIndex();
		}
		return headRowIndex;
    }
    

    protected Price getVolumeTickerPrice( int row, int column) {
        // Hook that supplies the volume ticker's price, null by default.
        return null;
    }

    protected TradeInitiator getLeftClickTradeInitiator( int row, int column) {
    	// Both initiator lookups expect model coordinates.
    	AbstractTradableTableModel model = ((AbstractTradableTableModel) getModel());
        return model.getLeftClickTradeInitiator( row, column);
    }
    
    protected TradeInitiator getRightClickTradeInitiator( int row, int column) {
    	AbstractTradableTableModel model = ((AbstractTradableTableModel) getModel());
        return model.getRightClickTradeInitiator( row, column);
    }
    
    protected PriceTicker.TickerType getTickerType( int row, int column) {

    	PriceTicker.TickerType returnValue = null;

        // Don't allow tickers to be created if an order is being pre-populated
        // on the order ticket. This would create an inconsistent ui
        AbstractTradableTableModel model = ((AbstractTradableTableModel) getModel());
    	// The Tradable is looked up by row alone, while the initiator uses the row and the column.
    	Tradable tradable = model.getTradable( row );
    	TradeInitiator initiator = model.getLeftClickTradeInitiator( row, column);
        // An overriding trade action suppresses tickers altogether.
        if ( overridingTradeAction == null) {
            // Only initiators with order type 2 or 51 get a ticker. A missing Tradable or
            // initiator, or any other type, gives null.
            if(tradable != null &&
                        initiator != null && 
            		    (initiator.getOrderType() == 2 || initiator.getOrderType() == 51) ) {

                // The side comes from the initiator as resolved against the handler. SELL gives a
                // sell ticker, and any other side a buy ticker.
                if ( initiator.getBuySell(orderHandler) == BuySell.SELL) {
                        returnValue = PriceTicker.TickerType.SELL_TICKER;
                }
                else {
                	returnValue = PriceTicker.TickerType.BUY_TICKER;
                }
            }
        }
        return returnValue;
    }

    /**
     * Handles a trade initiated by a grid click, either through the overriding trade action
     * or through the trade initiator of the clicked cell.
     */

    protected void handleGridClick( int row, int column, boolean right) {
    	// Restores the default that mousePressed may have turned off.
    	useTradableDefaults = true;
        int lots;
    	AbstractTradableTableModel model = ((AbstractTradableTableModel) getModel());
    	Tradable tradable = model.getTradable(row, column);
        // A right click takes the right-click initiator, and any other click the left-click one.
        TradeInitiator initiator = right ? model.getRightClickTradeInitiator( row, column) : model.getLeftClickTradeInitiator( row, column);

        if ((orderHandler != null) && (tradable != null)) {
        	Object value = model.getValueAt(row, column);
            Price price = null;
            // A Price cell is passed on through getClone instead of as the model's own object. A
            // CounterpartyOrder contributes its price, and any other value leaves price null.
            if ( value instanceof Price) {
            	price = (Price ) value;
            	price = price.getClone();
            }
            else if (value instanceof CounterpartyOrder) {
            	price = ((CounterpartyOrder) value).getPrice();
            }
            // The clicked Tradable must be selected before the checks below, because the
            // PriceFormat lookup further down reads it back from the handler.
            orderHandler.setSelectedTradable(tradable);
            boolean orderHandlerAck = orderHandler.canTrade( tradable, price, initiator);
            // An overriding action bypasses the canTrade veto, but an initiator is still required.
            if ((initiator != null) && (overridingTradeAction != null || orderHandlerAck)) {

                try {

                    TradeAction action = overridingTradeAction;
                    // The override is populated only when it cannot be replaced by the initiator's
                    // action type. Otherwise the cell's own action is built in the else branch.
                    if ((action != null) && !action.canReplaceTradeActionType(initiator.getTradeActionCreator())) {

                        action.populate(orderHandler,
                                        initiator,
                                        price);

                        if ((orderHandler.getAutoLots()) && orderHandler.isLotsEdited()) {
                            orderHandler.setAutoLots(true);
                        }
                    } else {

                        // When the full depth is shown, look up the price at the drill down
                        // index if needed and add the volume of the orders between it and the
                        // top of the depth.
                    	if( !model.isAggregatedOrderDepth()){
                            // A null price here means the cell held neither a Price nor a
                            // CounterpartyOrder, so the price is read from the depth at the
                            // drill-down row.
                            if( price == null) {
                                price = getPrice( tradable, model.getDrilldownIndex( row), initiator.getPriceType());
                            }

                            if (price != null) {
                                // Example: drill-down index 2 with orders of 5, 3 and 4 lots on
                                // that side gives 12, and the price is rebuilt from the base price
                                // and 12 through the selected Tradable's PriceFormat, rounding to
                                // nearest.
                                int volume = getAccumVolume( tradable, model.getDrilldownIndex( row), initiator.getPriceType());
                                PriceFormat pf = getOrderHandler().getSelectedTradable().getPriceFormat();
                                price = pf.getPriceFor( price.getPrice(), volume, RoundingPreferences.ROUND_NEAREST);
                            }
                    	}

                        // Reached only when the override was not used, replacing it with the
                        // initiator's action for the resolved price.
                        action = initiator.getTradeAction( orderHandler, price);
                    }
                    // The chosen action opens on the active desktop. An OrderException from
                    // populate, getTradeAction or activate becomes an error dialog.
                    action.activate( DesktopController.getInstance().getActiveDesktop());

                } catch( OrderException ox) {
                    handleOrderException( ox);
                }
            }
            else {
               // The refusal reasons are checked in order and only the first match is shown:
               // unsupported feature, missing price, untradable account, fewer than one lot, then
               // a generic message.
               if ((orderHandler != null) && (initiator != null)) {

            	   	// Lots are read up front for the lots check further down.
            	   	lots = initiator.getLots( orderHandler);
	                if ( !SessionContext.getSessionContext().getSession().isFeatureSupported(0))
	                	message( bundle.getString("OrderUserCannotTrade"));
	                else if ( price == null)
	                    if ( initiator.getOrderType() == 1)
	                    	message("This order cannot be sent without a volume");
	                    else
	                    	message("This order cannot be sent without a price");
	                else if ( ( orderHandler.getSelectedAccount( ) !=  null) &&  ! orderHandler.getSelectedAccount( ).isTradable( ))
	                	message( "Account "+orderHandler.getSelectedAccount( )+" is not valid to trade");
	                else if( lots < 1)
	                	message("Cannot trade with zero lots " );
	                else
	                	message( "Unable to process trade on "+tradable.getFullDisplayName( ));
               }
            }
        }
    }

    /**
     * Returns the accumulated volume of the counterparty orders up to and including the given depth row.
     * 
	 * @param tradable
	 * @param row
	 * @param priceType
	 * @return
	 */
	private int getAccumVolume( Tradable tradable, int row, int priceType) {
        int accumVolume = 0;
        // priceType 1 reads the SELL side of the depth and any other value the BUY side.
        BuySell buySell = BuySell.BUY;
        if( priceType == 1){
        	buySell = BuySell.SELL;
        }
        // Levels 0 through row inclusive are summed and missing levels are skipped. A negative row
        // gives 0. Example: row 1 with levels of 5 and 3 lots gives 8.
        for( int i = 0 ; i <= row; i++){
    	    CounterpartyOrder co = tradable.getCounterpartyOrder( buySell, i);
            if( co != null){
				accumVolume += co.getLots();
			}
        }
		return accumVolume;
	}
	
    private Price getPrice( Tradable tradable, int row, int priceType) {
    	Price price = null;
        BuySell buySell = BuySell.BUY;
        if( priceType == 1){
        	buySell = BuySell.SELL;
        }
		// Uses the same side mapping as getAccumVolume. Returns null when no order exists at that
		// level.
		CounterpartyOrder co = tradable.getCounterpartyOrder( buySell, row);
        if( co != null){
            price = co.getPrice();
        }
		return price;
	}
    
    protected void message( String message) {
    	// Shows a two-line error dialog over this grid: the bundle's fixed lead-in, then the given
    	// text.
    	DialogPane.showMessageDialog( AbstractTradableGrid.this, new String []{ bundle.getString("PlaceOrderError"), message}, bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    protected void handleOrderException( Exception ex) {
     	// Only the localized message is shown. The exception is not rethrown.
     	message( ex.getLocalizedMessage());
    }

    /**
     * This class handles the responsibility of processing grid and list selection events to determine the selected tradable.
     */

    private class AbstractTradableGridListener implements ActionListener, GridListener, ListSelectionListener {

        public void actionPerformed(ActionEvent evt) {
        }

        public void valueChanged(ListSelectionEvent evt) {

            // Ignores intermediate events while the list selection is still being adjusted.
            if (!evt.getValueIsAdjusting()) {

                // The lowest selected index of the source list drives the grid.
                int newIndex = ((ListSelectionModel) evt.getSource()).getMinSelectionIndex();

                // -1 means the list selection is empty, which clears both the grid selection and
                // the handler's Tradable.
                if (newIndex == -1) {
                    clearRowSelection();
                    orderHandler.setSelectedTradable( null );
                }
                else {

                	AbstractTradableTableModel model = ((AbstractTradableTableModel) getModel());
                    // The list index is converted to a table row through the model, because list
                    // positions and table rows need not match.
                    int tableRowIndex = model.getTableRowIndex( newIndex );

                    // Only move the grid selection if it differs from the selected row.
                    int[] rows = getSelectedRows();

                    if ((rows == null) || (rows.length == 0) || (rows[0] != tableRowIndex))
                        setSelectedRows( tableRowIndex, tableRowIndex );

                    // The Tradable is looked up by the list index, not by the table row.
                    Tradable tradable = model.getTradable( newIndex );
                    orderHandler.setSelectedTradable( tradable );
                }
            }
        }

        public void gridActiveCellChanged( GridEvent evt) {
        		// Passes view coordinates on to the ticker logic, which maps them itself.
        		handleGridActiveCellChange( evt.getRow(), evt.getColumn());
        }

        public void gridRowSelectionChanged( GridEvent evt) {
        }

        public void gridFocusCellChanged( GridEvent evt) {
        }

        public void gridCellClicked( GridEvent evt) {
        	// Event types 2 and 5 become left and right clicks, and other types are ignored. The
        	// event's model coordinates match what handleGridClick expects.
        	if ( evt.getType() == 2)
        		handleGridClick( evt.getModelRow(), evt.getModelColumn(), false);
        	else if ( evt.getType() == 5)
        		handleGridClick( evt.getModelRow(), evt.getModelColumn(), true);
    	}

        public void gridCellDoubleClicked( GridEvent evt) {
        }
    }

    /**
     * Routes the ticker's order errors to the grid's own handler, so tickers and clicks report
     * failures through the same dialog.
     */
    private class TradableGridPriceTicker extends TradingPriceTicker {

    	public TradableGridPriceTicker( OrderHandler orderHandler) {
    		super( orderHandler);
    	}
    	
         protected void handleOrderException( OrderException ox ) {
        	 
             AbstractTradableGrid.this.handleOrderException( ox );
         }
    }

    private class TradableGridVolumeTicker extends TradingVolumeTicker {

    	public TradableGridVolumeTicker( OrderHandler orderHandler) {
    		super( orderHandler);
    	}
    	
         protected void handleOrderException( OrderException ox ) {
        	 
             AbstractTradableGrid.this.handleOrderException( ox );
         }
    }

    public void dispose() {
        // Dispose of any outstanding price tickers.
        if( priceTicker != null){
        	// Disposes the price ticker when setOrderHandler has created one.
        	priceTicker.dispose();
        }
    }

	public boolean setTradeAction( TradeAction tradeAction) {
		// Always accepted. Passing null clears the override and lets tickers appear again.
		this.overridingTradeAction = tradeAction;
		return true;
	}
	
	public TradeAction getTradeAction( ) {
		return this.overridingTradeAction;
	}
	
	protected boolean isSeparatorRow( DragGestureEvent event) {
		// Maps the drag origin to a model row and asks the model whether that row is a blank line.
		int row = rowAtPoint(event.getDragOrigin());
		int modelRow = viewRowToModelRow( row);
		AbstractTradableTableModel model = ((AbstractTradableTableModel) getModel());
		return model.isBlankLine( modelRow);
	}
	
    protected int getSelectedRow(boolean leftMouseClick, int row) {
    	// For a left click with a selection present and action on press turned off, the first
    	// selected row replaces the given row. Otherwise the given row is returned as is.
    	if(leftMouseClick && getSelectedRowCount() > 0 && !GUISettings.getTradingSettings().isActionOnPress()) {
    		row = getSelectedRows()[0];
    	}
		return row;
    }

    public void loadState(Preferences node) throws BackingStoreException {

        super.loadState( node);

        Preferences selectedRowsNode = node.node( "selectedRows");
        // Row numbers are stored as key names under the selectedRows child node, so only the keys
        // are read.
        final String []selectedRows = selectedRowsNode.keys();
		// Queued on the event dispatch thread, so the rows are selected after loadState has
		// returned.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if( selectedRows != null && selectedRows.length>0){
		        	for (String row : selectedRows) {
		        		// A key that is not an integer makes parseInt throw NumberFormatException
		        		// on the event thread.
		        		setSelectedRow(Integer.parseInt(row));
					}
				}
			}
		});
    }

    /**
     * Saves the state of the grid to the nodes provided
     */

    public void saveState(Preferences node) throws BackingStoreException {

        super.saveState( node);

        // Each selected view row is written with its number as both key and value, matching
        // loadState, which reads only the keys.
        int []rows = getSelectedRows();
        Preferences selectedRowsNode = node.node( "selectedRows");
        if( rows != null && rows.length>0){
        	for (int i : rows) {
        		selectedRowsNode.putInt(String.valueOf(i) , i);
			}
        }
    }

    public void mouseClicked( MouseEvent e) {
    	int column = columnAtPoint(e.getPoint());
    	// Only a single left click on a column accepted by the isLastColumn hook opens the
    	// last-price window, and the default hook accepts none.
    	if (isLastColumn( getColumnModelIndex( column)) && e.getClickCount()==1 && e.getButton() ==MouseEvent.BUTTON1) {
    		int row = rowAtPoint(e.getPoint());
    		int modelRow = (row == -1) ? row : viewRowToModelRow(row);
    		Tradable tradable = ((AbstractTradableTableModel) getModel( )).getTradable(modelRow, getColumnModelIndex( column));
    		// Requires a JTradable with prices enabled. The instanceof test also excludes null.
    		if( tradable != null && tradable instanceof JTradable && ((JTradable) tradable).pricesEnabled( )) {
    			// One LastPriceWindow per Tradable is kept in the shared window map and reused on
    			// later clicks.
    			LastPriceWindow mw = (LastPriceWindow) LastPriceWindow.getWindowMap().get(tradable);
   				if (mw == null) {
   					// Create price window at size 20 x 20.
   					mw = new LastPriceWindow(20, 20);
   		       		LastPriceWindow.getWindowMap().put(tradable, mw);
   		       	}
       			mw.setVisible(true);
       			mw.setTradable(tradable);
        		mw.moveToFront();
        		DesktopController.getInstance().getActiveDesktop().addWindow( mw);
    		}
    	}
    	// The superclass click handling runs in every case, after any window handling.
    	super.mouseClicked(e);
    }
    
    protected boolean isLastColumn( int column){
    	return false ;
    }

    // The popup menu is raised on press or release, whichever is the platform's popup trigger.

    public void mouseReleased( MouseEvent e) {
        // Covers platforms whose popup trigger fires on release.
        if (e.isPopupTrigger()) {
        	raisePopupMenu(e);
        }
    }

    public void mousePressed( MouseEvent e) {
    	
    	// Presses during row resizing are ignored entirely, popup triggers included.
    	if (isRowResizing())
    		return;

        if (e.isPopupTrigger())
        	raisePopupMenu(e);
        else{
        	// With action on release, records whether the pressed cell has any trade initiator. A
        	// cell with either initiator turns tradable defaults off for the next selection
        	// change.
        	if(!GUISettings.getTradingSettings().isActionOnPress()){

        		int column = columnAtPoint(e.getPoint());
        		int row = rowAtPoint(e.getPoint());

        		int modelColumn = -1;
        		int modelRow = -1;

        		// Row and column stay -1 for a press outside the table.
        		if( column >=0){
        			TableColumn tableColumn = getTableColumn( column);
        			modelColumn =  tableColumn != null ? tableColumn.getModelIndex( ): -1;
        		}
        		
        		if( row >=0){
        			modelRow = viewRowToModelRow( row);	
        		}

        		// modelRow can still be -1 here when the press lands below the last row.
        		if( modelColumn >= 0){
        			AbstractTradableTableModel model = ((AbstractTradableTableModel) getModel());
        			useTradableDefaults = (	model.getLeftClickTradeInitiator( modelRow, modelColumn) == null &&
        					model.getRightClickTradeInitiator( modelRow, modelColumn) == null);
        		}
        		else{
        			useTradableDefaults = true;
        		}
        	}
        	// The flag is set before the superclass handles the press.
        	super.mousePressed( e );
        }
    }

    protected boolean isMenuAvailable( int viewRow, int viewCol) {
        // The menu is allowed only on the first view column, so a press outside the table, column
        // -1, gives none.
        return viewCol == 0;
    }

    protected void raisePopupMenu( MouseEvent e) {
        int[] selectedRows;

        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());

        if ( isMenuAvailable( row, col)) {

        	// The row under the pointer is selected first, so the menu acts on that row and not on
        	// an older selection.
        	setSelectedRow(row);
            selectedRows = getSelectedRows();
            if ((selectedRows != null) && (selectedRows.length > 0)) {
                Tradable selectedTradable = ((AbstractTradableTableModel) getModel()).getTradable(viewRowToModelRow(selectedRows[0]));
                // Rows without a Tradable and EmptyObject placeholders get no menu.
                if (selectedTradable != null && !(selectedTradable instanceof EmptyObject ) ) {
                    orderHandler.setSelectedTradable(selectedTradable, true);
                    // Built once and tied to the order handler current at that moment and to the
                    // grid's parent managed window.
                    if (popupMenu == null) {
                    	ManagedWindow parent = DesktopUtils.getParentManagedWindow(this);
                    	popupMenu = new TradableContextMenu( orderHandler, parent, true);
                    }
                    // The menu always receives a list holding just this one Tradable.
                    List<Tradable> tradables = new ArrayList<Tradable>();
                    tradables.add(selectedTradable);
                    popupMenu.setItems(tradables);
                    displayPopupMenu(e, popupMenu);
                }
            }
        }
    }
}
