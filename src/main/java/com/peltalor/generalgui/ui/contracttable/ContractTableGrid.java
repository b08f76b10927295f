package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.BuySell;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.DesktopException;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.Disposable;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.Message;
import com.peltalor.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DnDConstants;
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

import javax.swing.DefaultListModel;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * The ContractTableGrid is a grid of markets!
 */
public abstract class ContractTableGrid extends AbstractTradableGrid implements Disposable {

    /** Logger. */
    private static final Logger logger = Logger.getLogger(ContractTableGrid.class);

    /** Translation resources bundle. */
    protected static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected static final String ORDER_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.OrderRenderer";
    protected static final String HIT_COLUMN_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.HitColumnRenderer";
    protected static final String TAKE_COLUMN_RENDERER = "com.peltalor.generalgui.ui.contracttable.rendering.TakeColumnRenderer";
    protected static final String TIME_RENDERER = "com.peltalor.tools.status.rendering.TimeRenderer";
    protected static final String MEDIUM_DATE_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";

    /** Preferred size of the window when opened. */
    private static final Dimension WINDOW_SIZE = new Dimension(300, 400);

    /** Whether the selected row follows the mouse. */
    private boolean followMouse = true;

    /** DnD instance. */
    protected LetsStartADrag dragStarter = new LetsStartADrag();

    /** Change the color of the blank line. */
    private BlankLineColorChange blankLineColorChange;

    protected ContractTableColorRule colorRule;

    /** Toolbar tool. */
    protected ContractTableTool tool;

    /** Order handler. */
    protected OrderHandler orderHandler;

    /** Contracttable panel containing this grid (if not freestanding). */
    protected ContractTablePanel contractTablePanel;

    /**
     * Creates a new contract table grid.
     * 
     * @param tradables the tradables (not used by this grid)
     * @param tool the trading tool
     * @param contractTablePanel the contracttable panel containing this grid (if not freestanding)
     * @param orderHandler the order handler (if not freestanding)
     * @param gridDefinition the grid definition
     * @param name the grid name
     * @param tableModel the table model
     */
    public ContractTableGrid(MappedListModel tradables, ContractTableTool tool,
            ContractTablePanel contractTablePanel, OrderHandler orderHandler,
            GridDefinition gridDefinition, String name, AbstractTradableTableModel tableModel) {
        // The tradables list is neither stored nor passed on. Both constructors configure the grid
        // identically.
        super(gridDefinition, tableModel);
        initilizeComponents(tool, contractTablePanel, orderHandler, name);
    }

    /**
     * Creates a new contract table grid.
     * 
     * @param tradables the tradables (not used by this grid)
     * @param tool the trading tool
     * @param contractTablePanel the contracttable panel containing this grid (if not freestanding)
     * @param orderHandler the order handler (if not freestanding)
     * @param gridDefinition the grid definition
     * @param name the grid name
     * @param tableModel the table model
     */
    public ContractTableGrid(DefaultListModel tradables, ContractTableTool tool,
            ContractTablePanel contractTablePanel, OrderHandler orderHandler,
            GridDefinition gridDefinition, String name, AbstractTradableTableModel tableModel) {
        super(gridDefinition, tableModel);
        initilizeComponents(tool, contractTablePanel, orderHandler, name);
    }

    /** Configures the grid. */
    private void initilizeComponents(ContractTableTool tool,
            ContractTablePanel contractTablePanel, OrderHandler orderHandler, String name) {
        // Several rows can be selected, although Roll acts only on a single selection.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.contractTablePanel = contractTablePanel;
        this.orderHandler = orderHandler;
        this.tool = tool;
        setName(name);

        // Expand the first column.
        setExpansionColumn(0);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Set up intelligent dnd for rows of markets!
        setupDnD();
        setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK.getColor());
        blankLineColorChange = new BlankLineColorChange();
        // The listener is kept in a field so dispose can remove this same instance. Otherwise the
        // static color setting would keep a reference to the grid after it is disposed.
        ContractTableTool.COLOR_HOT_QUOTES_BLANK.addPropertyChangeListener(blankLineColorChange);
        colorRule = new ContractTableColorRule();
        setColorRule(colorRule);

        setBackground(ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG.getColor());
        tableBgColorChange = new TableBgColorChange();
        // As with the blank-line color, the listener instance is kept so that dispose can remove
        // it.
        ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG.addPropertyChangeListener(tableBgColorChange);
    }

    /** Sets up the dnd for the grid cells. */
    private void setupDnD() {
        DragSource dragSource = new DragSource();
        // Each grid gets its own drag source, and dragStarter receives the gestures. Its field
        // initializer has already run at this point.
        getDragGestureRecogniser(dragSource, DnDConstants.ACTION_COPY_OR_MOVE, dragStarter);
    };

    /**
     * Method launches a depth-of-market window for a particular market.
     * 
     * @param t to launch the DOM for.
     */
    protected void launchDOM(Tradable t) {
        // The grid must sit inside a ManagedWindow. The ancestor lookup returns null otherwise.
        ManagedWindow win = (ManagedWindow) SwingUtilities.getAncestorOfClass(ManagedWindow.class,
                this);

        try {
            ManagedWindow dWin = win.getDesktop().addDefinedWindow("DOM",
                    new Class[] { Tradable.class }, new Object[] { t });
            dWin.setWindowVisible(true);
            dWin.setWindowSize(WINDOW_SIZE.width, WINDOW_SIZE.height);
            dWin.setWindowName(t.getFullDisplayName());

        } catch (DesktopException e) {
            // Failure to open the depth-of-market window is shown to the user as a warning and is
            // not rethrown.
            MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, this);
        }
    }

    @Override
    protected PriceTicker.TickerType getTickerType(int row, int column) {
        if ((column == getBidPriceColumn()) || (column == getOfferPriceColumn())) {
            if (!tool.isPriceTickersShow()
                    || (tool.isSelectedItemOnly() && !isSelectedRow(row))) {
                return null;
            }
            AbstractContractTableModel model = (AbstractContractTableModel) getModel();
            Tradable tradable = model.getTradable(row);

            TradeInitiator initiator = model.getLeftClickTradeInitiator(row, column);
            // A ticker is offered only for a known tradable whose left-click initiator has order
            // type 2 or 51 and supports tickers, and only when no overriding trade action is
            // active.
            if ((tradable != null)
                    && (initiator != null)
                    && ((initiator.getOrderType() == 2) || (initiator
                            .getOrderType() == 51))
                    && (overridingTradeAction == null) && initiator.supportsPriceTicker()) {

                // Every time a price ticker is offered, the initiator's order type is stored in
                // ticketOrderType as a side effect. Whatever reads that field sees the value from
                // the most recent ticker query.
                ticketOrderType = initiator.getOrderType();

                // Any result other than SELL, including null, produces a buy ticker.
                if (initiator.getBuySell(getOrderHandler()) == BuySell.SELL) {
                    return PriceTicker.TickerType.SELL_TICKER;
                } else {
                    return PriceTicker.TickerType.BUY_TICKER;
                }
            }
        }

        return null;
    }

    /**
     * Returns the index of the bid price column within the receivers table.
     * 
     * @return int
     */
    protected abstract int getBidPriceColumn();

    /**
     * Returns the index of the offer price column within the receivers table.
     * 
     * @return int
     */
    protected abstract int getOfferPriceColumn();

    /**
     * Returns the index of the bid volume column within the receivers table.
     * 
     * @return int
     */
    protected abstract int getBidVolumeColumn();

    /**
     * Returns the index of the offer volume column within the receivers table.
     * 
     * @return int
     */
    protected abstract int getOfferVolumeColumn();

    @Override
    public void mouseClicked(MouseEvent e) {

        // Stop tickets from getting openeded with only a mouseOver and no click.
        if ((e.getClickCount() == 1) && (e.getID() != 501)
                && GUISettings.getTradingSettings().isActionOnPress()) {
            return;
        }

        int row = super.getActiveCellRow();
        int column = super.getActiveCellColumn();

        // A double-click on the first column toggles drilling for non-blank rows. The event still
        // reaches the superclass afterwards.
        if ((column == 0) && (e.getClickCount() == 2) && !getModel().isBlankLine(row)) {
            drill(row, !isDrilled(row));
        }

        super.mouseClicked(e);
    }

    @Override
    protected void handleGridClick(int modelRow, int modelColumn, boolean right) {
        super.handleGridClick(modelRow, modelColumn, right);
    }

    /**
     * Raises the popup menu, creating it with a roll action on first use.
     */
    protected void raisePopupMenu(MouseEvent e) {

        // The menu is built once, on first use, so the Roll entry is added only a single time.
        if (popupMenu == null) {
            ManagedWindow parent = DesktopUtils.getParentManagedWindow(this);
            popupMenu = new TradableContextMenu(getOrderHandler(), parent, true);
            popupMenu.add(new RollAction());
        }

        super.raisePopupMenu(e);
    }

    /** Overridden to also destroy the model. */
    public void dispose() {
        // The model is disposed last, after both color listeners have been detached.
        super.dispose();
        if (blankLineColorChange != null) {
            ContractTableTool.COLOR_HOT_QUOTES_BLANK
                    .removePropertyChangeListener(blankLineColorChange);
        }

        ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG
                .removePropertyChangeListener(tableBgColorChange);
        getModel().dispose();
    }

    /** Whether the column can be dragged for DnD. */
    boolean isDraggableColume(int column) {
        // The column is given in view coordinates and is converted first, so reordering columns
        // does not change which column starts a drag.
        return viewColumnToModelColumn(column) == AbstractContractTableModel.TRADABLE_NAME;
    }

    /**
     * Every column reports itself as enabled.
     */
    public boolean isColumnEnabled(Object identifier) {
        return true;
    }

    /** Class which starts a DnD and adds a copy of the selected market. */
    public class LetsStartADrag implements DragGestureListener {

        public void dragGestureRecognized(DragGestureEvent event) {

            // A drag starts only from the tradable-name column, never while a row is being
            // resized, and never from a separator row.
            if (isDraggableColume(columnAtPoint(event.getDragOrigin())) && !isRowResizing()
                    && !isSeparatorRow(event)) {
                int row = rowAtPoint(event.getDragOrigin());
                TradableListTransferable transferable = new TradableListTransferable();

                AbstractTradableTableModel model = (AbstractTradableTableModel) getModel();
                // The view row is converted to a model row before the lookup, so sorting does not
                // pick the wrong tradable.
                Tradable tradable = model.getTradable(viewRowToModelRow(row));
                // Starting a drag also moves the order handler's selection and the table selection
                // to the dragged row. The transferable then carries that same tradable.
                getOrderHandler().setSelectedTradable(tradable);
                setSelectedRow(row);
                transferable.addTradable(getOrderHandler().getSelectedTradable());

                try {
                    // A null cursor makes the drag use the platform's default drag cursor.
                    event.startDrag(null, transferable);
                } catch (InvalidDnDOperationException ex) {
                    // A failed drag is only logged; the user is not shown a message.
                    logger.error("Invalid drag action", ex);
                }
            }
        }
    };

    /**
     * Whether we should set the selection as we mouseOver.
     * 
     * @param onoff whether we do this.
     */
    void setFollowMouse(boolean onoff) {
        followMouse = onoff;
    }

    @Override
    protected boolean getSelectionFollowsMouse() {
        // The selection follows the mouse only while followMouse is set and no overriding trade
        // action exists. Otherwise the result is false, whatever the superclass returns.
        return followMouse && overridingTradeAction == null ? super.getSelectionFollowsMouse()
                : false;
    }

    /** Changes the colour of the blank line. */
    private class BlankLineColorChange implements PropertyChangeListener {

        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            // The color is reread from the setting rather than taken from the event.
            ContractTableGrid.this.setBlankLineColor(ContractTableTool.COLOR_HOT_QUOTES_BLANK
                    .getColor());
        }
    }

    @Override
    protected void message(String message) {
        MessagePoster.userMessage(message, Message.MessageSeverity.WARN, this);
    }

    @Override
    protected boolean showVolumeTicker(int modelRow, int modelColumn) {
        // A volume ticker shows only for the bid or offer volume columns, only on the selected row
        // when selected-only mode is on, and only for a non-null cell.
        if (tool.isVolumeTickersShow() && overridingTradeAction == null) {
            if (modelColumn != getBidVolumeColumn() && modelColumn != getOfferVolumeColumn()) {
                return false;
            }
            if (tool.isSelectedItemOnly() && !isSelectedRow(modelRow)) {
                return false;
            }
            return getModel().getValueAt(modelRow, modelColumn) != null;
        }
        return false;
    }

    /** Returns the price belonging to the given volume column, or null for other columns. */
    @Override
    protected Price getVolumeTickerPrice(int modelRow, int modelColumn) {
        TableModel model = getModel();
        if (modelColumn == getBidVolumeColumn()) {
            // The price columns must hold Price values or null, because of this cast.
            return (Price) model.getValueAt(modelRow, getBidPriceColumn());
        }
        if (modelColumn == getOfferVolumeColumn()) {
            return (Price) model.getValueAt(modelRow, getOfferPriceColumn());
        }
        return null;
    }

    /**
     * Action which adds the next future below the selected one when the user presses ROLL.
     */
    public class RollAction extends BasicAction {

        /** New instance. */
        public RollAction() {
            super(bundle.getString("Roll"));
        }

        /** Adds the next front month tradable to the panel. */
        public void actionPerformed(ActionEvent e) {
            Tradable t = orderHandler.getSelectedTradable();

            if (t != null) {

                if (t.getType() == Tradable.Type.FUTURE) {
                    int indexOfTradable = -1;
                    Tradable nextFuture = null;
                    ListModel futures = t.getCommodity().getTradables(Tradable.Type.FUTURE);

                    // Tradables are matched by identity. For futures [A, B, C] and t = B, the
                    // index is 1 and nextFuture is C. For t = C, the size is 3, which is not
                    // greater than 3, so nextFuture stays null and nothing is added.
                    for (int i = 0; i < futures.getSize(); i++) {
                        Tradable future = (Tradable) futures.getElementAt(i);
                        if (future == t) {
                            indexOfTradable = i;
                        }
                        if ((indexOfTradable != -1) && (futures.getSize() > indexOfTradable + 1)) {
                            nextFuture = (Tradable) futures.getElementAt(indexOfTradable + 1);
                        }
                    }

                    /*
                     * There is only one selected row in the Rows array if the user is using the ROLL
                     * capability, we need to get that single row and add a new row below it.
                     */
                    int[] rows = getSelectedRows();
                    // Roll acts only when exactly one row is selected. With several rows selected,
                    // or none, nothing is added.
                    if ((rows != null) && (rows.length == 1)) {
                        // The view row is mapped to its list index so the new future lands
                        // directly below the selected tradable.
                        int row = ((AbstractTradableTableModel) getModel()).getListIndex(rows[0]);
                        int targetRow = row + 1;
                        int rowCount = getModel().getRowCount();
                        // The target is capped at the row count. For example, list index 9 with 10
                        // rows gives target 10, which appends at the end.
                        targetRow = targetRow > rowCount ? rowCount : targetRow;
                        // A freestanding grid has no panel, so Roll never adds anything there.
                        if ((nextFuture != null) && (contractTablePanel != null)) {
                            contractTablePanel.addTradable(nextFuture, targetRow);
                        }
                    }
                }
            }
        }
    }
    
    
    @Override
	public void loadState(Preferences hotQuotesGridNode)
			throws BackingStoreException {
		boolean isProfileSwitchBetweenPTAAndTradingPro = Utils
				.isProfileSwitchBetweenPTAAndTradingPro(hotQuotesGridNode,
						Branding.isTradingProStyleEnabled());
		// When the stored node marks a switch between the two profile styles, the saved layout is
		// not applied and the grid keeps its current state.
		if (isProfileSwitchBetweenPTAAndTradingPro) {
			return;
		}
		super.loadState(hotQuotesGridNode);
	}

    /** Listens to the default background colour changing. */
    private class TableBgColorChange implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // The background is reread from the setting rather than taken from the event.
            ContractTableGrid.this.setBackground(ContractTableTool.COLOR_HOT_QUOTES_TABLE_BG
                    .getColor());

        }
    };
    
    /**
     * This field has no initializer, so the value assigned during construction is not overwritten.
     */
    private TableBgColorChange tableBgColorChange;

    public Font getDefaultFont() {
        return super.getDefaultFontFromSettings();
    }
}
