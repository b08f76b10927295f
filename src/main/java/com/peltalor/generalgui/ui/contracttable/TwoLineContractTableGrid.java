/*
 * Shows each contract over two rows, with even rows holding prices and odd rows volumes, and adds
 * drag of tradables from the name column, price and volume tickers on the bid and offer columns, a
 * context menu with a roll action, and a blank-line colour taken from a shared tool setting.
 * Subclasses supply the bid and offer column indexes that the ticker, volume and roll logic
 * compare against. The first constructor listens for changes to the shared colour and dispose
 * removes that listener again. The second constructor reads the colour once and supplies the tool
 * and panel that tickers and rolling need.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public abstract class TwoLineContractTableGrid extends AbstractTradableGrid implements Disposable {
	
	private static final Logger logger = Logger.getLogger(TwoLineContractTableGrid.class);

	protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");	
	
	protected static final String TWO_LINE_PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer";
	protected static final String NAME_RENDERER = "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer";
	protected static final String TWO_LINE_HIT_COLUMN_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineHitColumnRenderer";
	protected static final String TWO_LINE_TAKE_COLUMN_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineTakeColumnRenderer";
	
	/**
	 * Field initialisers run right after the super call, so this listener already exists when the
	 * constructor body reaches setupDnD.
	 */
	protected LetsStartADrag dragStarter = new LetsStartADrag();
	
	private BlankLineColorChange blankLineColorChange;

	private ContractTableTool tool;

	private static final Dimension WINDOW_SIZE = new Dimension(300, 400);

	private ContractTablePanel contractTablePanel;

	private ContractTableColorRule colorRule;



	/**
	 * Leaves tool and contractTablePanel null, so getTickerType returns null, showVolumeTicker
	 * returns false and RollAction adds nothing for grids built here.
	 */
	public TwoLineContractTableGrid(GridDefinition gridDefinition, AbstractTwoLineContractTableModel model, String name) {
		super(gridDefinition, model);
		setName(name);
		super.setExpansionColumn(0);
		super.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		blankLineColorChange = new BlankLineColorChange();
		// The colour property is static and shared, so the listener outlives this grid unless
		// dispose removes it.
		ContractTableTool.COLOR_HOT_QUOTES_BLANK.addPropertyChangeListener(blankLineColorChange);
		
		setupDnD();
		
		colorRule = new ContractTableColorRule();
		setColorRule(colorRule);
	}

	/**
	 * Copies the blank-line colour once and registers no listener, so blankLineColorChange stays
	 * null here and later colour changes are not picked up.
	 */
	public TwoLineContractTableGrid(GridDefinition gridDefinition, ListModel tradables, ContractTablePanel contractTablePanel, ContractTableTool toolIn, String name, AbstractTwoLineContractTableModel model) {
		super(gridDefinition, model);
		
		super.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		this.contractTablePanel = contractTablePanel;
		this.tool = toolIn;
		setName(name);
		super.setExpansionColumn(0);
		super.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		super.setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK.getColor());
		
		setupDnD();
		
		colorRule = new ContractTableColorRule();
		setColorRule(colorRule);
	}


	/**
	 * The colour rule keeps its own handler reference, so both must be updated together.
	 */
	public void setOrderHandler(OrderHandler orderHandlerIn) {
		super.setOrderHandler(orderHandlerIn);
		colorRule.setOrderHandler(orderHandlerIn);
	}

	private void setupDnD() {
		DragSource dragSource = new DragSource();

		// 3 equals copy (1) combined with move (2) in the standard drag-and-drop action constants.
		int ACTION_COPY_OR_MOVE = 3;
		getDragGestureRecogniser(dragSource, ACTION_COPY_OR_MOVE, dragStarter);
		
	}
	
	protected boolean isPriceRow(int row) {
		// Tests the low bit: rows 0, 2 and 4 are price rows, while row 3 is the volume row of the
		// contract starting at row 2.
		return ((row & 0x0001) == 0);
	}
	protected PriceTicker.TickerType getTickerType(int row, int col) {
		// No ticker when there is no tool, tickers are switched off, a trade action overrides
		// clicks, or tickers are limited to the selected item and this row is not selected.
		if (tool == null || !tool.isPriceTickersShow() || overridingTradeAction != null || (tool.isSelectedItemOnly() && !isSelectedRow(row))) {
			return null;
		}

		Tradable tradable = ((AbstractTwoLineContractTableModel) getModel()).getTradable(row);
		if (tradable != null && isPriceRow(row)) {
			// The bid column maps to the sell ticker and the offer column to the buy ticker; other
			// columns and volume rows get none.
			if (col == getBidColumn()) {
				return PriceTicker.TickerType.SELL_TICKER;
			}
			if (col == getOfferColumn()) {
				return PriceTicker.TickerType.BUY_TICKER;
			}
		}
		return null;
	}


	protected abstract int getBidColumn();

	protected abstract int getOfferColumn();

	public class LetsStartADrag implements DragGestureListener {

		public void dragGestureRecognized(DragGestureEvent ev) {

			// Gestures during a row resize or on a separator row must not start a drag.
			if (TwoLineContractTableGrid.this.isRowResizing()) {
				return;
			}

			if (TwoLineContractTableGrid.this.isSeparatorRow(ev)) {
				return;
			}

			int col = TwoLineContractTableGrid.this.columnAtPoint(ev.getDragOrigin());
			// drags only start from the tradable name column
			if (col != AbstractTwoLineContractTableModel.TRADABLE_NAME) {
				return;
			}

			TradableListTransferable transferable = new TradableListTransferable();
			int row = TwoLineContractTableGrid.this.rowAtPoint(ev.getDragOrigin());
			AbstractTradableTableModel model = (AbstractTradableTableModel) TwoLineContractTableGrid.this.getModel();
			// The lookup uses the model row because the view row can differ from it, while
			// setSelectedRow below takes the view row.
			Tradable tradable = model.getTradable(TwoLineContractTableGrid.this.viewRowToModelRow(row));
			TwoLineContractTableGrid.this.getOrderHandler().setSelectedTradable(tradable);
			// select the dragged row so the drag carries the current tradable
			TwoLineContractTableGrid.this.setSelectedRow(row);

			// Reads back the handler's selected tradable, which was just set from the dragged row.
			transferable.addTradable(TwoLineContractTableGrid.this.getOrderHandler().getSelectedTradable());
			
    		try {
    			// A drag refused at this moment only gets logged at debug level and is dropped.
    			ev.startDrag(null, transferable);
    		} catch (InvalidDnDOperationException idoe) {
    			logger.debug("Invalid drag action", idoe);
    		}
		}
	}

	

	public void mouseClicked(MouseEvent e) {
		// A double-click on column 0 toggles the drill state of the active row before the
		// superclass handles the click.
		if (super.getActiveCellColumn() == 0 && e.getClickCount() == 2) {
			int row = super.getActiveCellRow();

			drill(row, !isDrilled(row));
		}

		super.mouseClicked(e);
	}

	protected void handleGridClick(int rowInModel, int colInModel, boolean rightClick) {
		super.handleGridClick(rowInModel, colInModel, rightClick);
	}

	private boolean followMouse = true;
	
	void setFollowMouse(boolean onoff) {
		followMouse = onoff;
	}
	
	/**
	 * Selection tracks the mouse only when this grid allows it, no trade action overrides clicks,
	 * and the superclass agrees.
	 */
	protected boolean getSelectionFollowsMouse() {
		return followMouse && (overridingTradeAction == null) && super.getSelectionFollowsMouse();
	}
	

	private class BlankLineColorChange implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {

			TwoLineContractTableGrid.this.setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK.getColor());
		}

	}
	
	protected void raisePopupMenu(MouseEvent evt) {
		
		// The menu is built on the first popup and reused afterwards, so the roll action is added
		// only once.
		if (popupMenu == null) {
			ManagedWindow parent = DesktopUtils.getParentManagedWindow(this);

			popupMenu = new TradableContextMenu(getOrderHandler(), parent, true);

			popupMenu.add(new RollAction());
			
		}
		
		super.raisePopupMenu(evt);
	}


	public void dispose() {
		super.dispose();

		// Null for grids from the second constructor, which registered no listener.
		if (blankLineColorChange != null) {
			ContractTableTool.COLOR_HOT_QUOTES_BLANK.removePropertyChangeListener(blankLineColorChange);
		}
		((AbstractTradableTableModel) getModel()).dispose();

	}

	protected void message(String msg) {
		MessagePoster.userMessage(msg, Message.MessageSeverity.WARN, this);
	}

	protected boolean showVolumeTicker(int row, int col) {
		// Volume tickers appear only on odd rows in the bid or offer column, and only where that
		// cell has a value.
		return tool != null && tool.isVolumeTickersShow()
					&& (overridingTradeAction == null)
					&& (col == getBidColumn() || col == getOfferColumn())
					&& !isPriceRow(row)
					&& (!tool.isSelectedItemOnly() || isSelectedRow(row))
					&& getModel().getValueAt(row, col) != null;
	}

	protected Price getVolumeTickerPrice(int row, int col) {

		TableModel model = getModel();
		Price price = null;

		if (col == getBidColumn() || col == getOfferColumn()) {
			if (!isPriceRow(row)) {
				// The price for a volume row sits one row above in the same column, so row 5 reads
				// row 4; price rows and other columns return null.
				price = (Price)model.getValueAt(row - 1, col);
			}
		}

		return price;
	}
	
	
	public class RollAction extends BasicAction {

		RollAction() {
			super(bundle.getString("Roll"));
		}

		/**
		 * Finds the selected future in its commodity's future list by identity and takes the one
		 * after it; with four futures and the selection at index 1, index 2 is chosen, and a
		 * selection at the last index leaves nextFuture null.
		 */
		public void actionPerformed(ActionEvent ev) {
			if (getOrderHandler() == null) {
				return;
			}
			Tradable t = getOrderHandler().getSelectedTradable();
			
			if (t == null || t.getType() != Tradable.Type.FUTURE) {
				return;
			}
			
			int indexOfTradable = -1;
			Tradable nextFuture = null;
			ListModel futures = t.getCommodity().getTradables(Tradable.Type.FUTURE);
			
			for (int i = 0; i < futures.getSize(); i++) {
				Tradable future = (Tradable)futures.getElementAt(i);
				if (future == t) {
					indexOfTradable = i;
				}
				
				if (indexOfTradable != -1 && futures.getSize() > indexOfTradable + 1) {
					nextFuture = (Tradable)futures.getElementAt(indexOfTradable + 1);
					break;
				}
			}

			// Needs exactly one selected row; its list index places the next future directly below
			// it.
			int[] rows = getSelectedRows();
			if (rows == null || rows.length != 1) {
				return;
			}
			
			int rowIndex;
			AbstractTwoLineContractTableModel model = (AbstractTwoLineContractTableModel)getModel();
			rowIndex = model.getListIndex(rows[0]);
			
			if ((nextFuture != null) && (contractTablePanel != null)) {
				contractTablePanel.addTradable(nextFuture, rowIndex + 1);
			}
			
		}

	}
	
	public void loadState(Preferences hotQuotesGridNode) throws BackingStoreException {
    	// Settings saved while the other branding style was active are skipped, and the grid keeps
    	// its current state.
    	boolean isProfileSwitchBetweenPTAAndTradingPro = Utils.isProfileSwitchBetweenPTAAndTradingPro(hotQuotesGridNode, Branding.isTradingProStyleEnabled());
    	if (isProfileSwitchBetweenPTAAndTradingPro) {
    		return; // settings saved under the other style are not loaded
    	}

    	super.loadState(hotQuotesGridNode);
	}
	
	 /**
     * Returns the default font taken from the settings.
     */
    public Font getDefaultFont() {
    	return super.getDefaultFontFromSettings();
    }

}
