package com.peltalor.generalgui.externallysortedgrid;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.AbstractCompoundObjectGrid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.HeaderCellRenderer;
import com.peltalor.swingext.grid.SortingGridModel;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.logging.Debug;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * An Abstract Class that is extended by one of our object grids
 * that will display Orders.  Header clicks are passed on to
 * registered listeners as sort column events so the sorting
 * can be done outside the grid.
 */
public abstract class AbstractExternallySortedGrid extends AbstractCompoundObjectGrid {

    /** The public string that is used for completed orders */
    public static final String COMPLETED_NAME = "CompletedOrders";
    /** The public string that is used for working orders */
    public static final String WORKING_NAME = "WorkingOrders";
    /** The public string that is used for broker intervention orders */
    public static final String BROKER_INTERVENTION_NAME = "BIOrders";


    /** The order handler that this order grid uses */
    protected OrderHandler orderHandler;
    /** The array of orders that we have selected */
    private Order[] selectedOrders;
    /** The group of things that are listening to this grid */
    private EventListenerList listeners = new EventListenerList();
    /** The table model this grid pertains to.  We use it constantly */
    private AbstractCompoundObjectTableModel dotm;
    /** The grid definition this grid clings to */
    private GridDefinition gridDefinition;
    /** The temp. array of orders that we use in determining what rows are selected */
    private Order[] temp;
    /** A flag to tell a grid if it is the completed grid */
    private boolean isCompeletedGrid = false;

    /**
     * A constructor that takes the grid Definition and the table model that is used to describe what
     * orders are in the grid
     * @param gridDefinition the grid Definition
     * @param dotm the table model
     */
    public AbstractExternallySortedGrid(final GridDefinition gridDefinition, final AbstractCompoundObjectTableModel dotm) {
        super(gridDefinition, dotm);
        this.gridDefinition = gridDefinition;
        this.dotm = dotm;
    }

    /**
     * The null constructor that makes a grid with nothing.
     */
    public AbstractExternallySortedGrid() {
        // A null definition disables header sorting in mouseReleased, and a null model counts as
        // zero rows in gridChangeFinished.
        this(null, null);
    }

    /**
     * The name of this grid
     * @param name the string with the name
     */
    public void setName(final String name) {
        super.setName(name);
        // The name must not be null. The flag is only ever set, so renaming a completed grid does
        // not clear it.
        if (name.equalsIgnoreCase(COMPLETED_NAME)) {
            isCompeletedGrid = true;
        }
    }

    /**
     * Route the call of a completed header from its source to the method of this class
     */
    public void mouseReleased(final MouseEvent evt) {

        // While a column is being dragged, the release only ends the drag. columnDragFinished runs
        // in both cases.
        if (!isColumnBeingDragged()) {
            gridChangingStart();
            final Component src = evt.getComponent();

            if ((((evt.getModifiers()) & InputEvent.BUTTON1_MASK) != 0) && (src instanceof JTableHeader)
                    && (gridDefinition != null) && (gridDefinition.getUserCanSort())) // i.e. this is in here only because it is able to be sorted..
            {
                final JTableHeader header = (JTableHeader) src;
                final int column = header.columnAtPoint(evt.getPoint());

                // columnAtPoint returns -1 when the point is not over any column.
                if (column != -1) {
                    final TableColumn col = header.getColumnModel().getColumn(column);

                    /*
                     * Checks to make sure that we have a column of data, that we are not resizing the column
                     */
                    if ((col.getModelIndex() != -1) && (!isColumnBeingResized())) {
                        setUpTableHeaders(header, column, col, evt.isControlDown());
                    }

                }
            }

            // Called on every non-drag release, sorting or not, so each start hook is paired with
            // a finish hook.
            gridChangeFinished(false);
        }
        columnDragFinished();
    } // end of mouseReleased

    /**
     * Starts the grid changing process and remembers the orders
     * the order handler currently has selected
     */
    public synchronized void gridChangingStart() {
        // The subclass hook runs before the null checks, so it fires even with no order handler.
        handleExternalGridUpdateStart();

        if (orderHandler == null) {
            return;
        }

        // If the handler has no selection, temp keeps the snapshot from an earlier call.
        if (orderHandler.getSelectedOrders() == null) {
            return;
        }

        try {
            temp = orderHandler.getSelectedOrders();
        } catch (NullPointerException npe) {
            Debug.ERROR("NPE in the gridChangingStart", npe, this);
        }
    }

    /**
     * forcibly starts the grid changing action and saves the selected rows
     */
    public synchronized void forcedGridChangeStart() {
        // gridChangingStart calls this hook again, so a forced start runs it twice. Subclasses
        // must tolerate repeated calls.
        handleExternalGridUpdateStart();
        gridChangingStart();
        getTheSelectedRows();
    }

    /**
     * Guards getTheSelectedRows so the selection is filtered only once per change cycle.
     * gridChangeFinished clears it for the next cycle.
     */
    private boolean rowsAlreadySelected = false;

    /**
     * this asks what is selected and saves it to an internal array
     */
    private synchronized void getTheSelectedRows() {
        if (rowsAlreadySelected) {
            return;
        }
        rowsAlreadySelected = true;

        // The filter below works on the snapshot in temp from gridChangingStart. This fresh call
        // only decides whether there is a selection at all. When it is null, selectedOrders
        // becomes null and gridChangeFinished skips the row lookup.
        if (orderHandler.getSelectedOrders() == null) {
            selectedOrders = null;
            return;
        }

        try {
            // Sized for the worst case because the filtered count is unknown until the loop ends.
            // The kept orders are then copied into an exact-size array. With 5 selected orders of
            // which 2 are completed, the completed grid keeps 2 and any other grid keeps 3.
            final Order[] temp2 = new Order[temp.length];

            int count = 0;

            // the completed grid keeps only completed orders, any other grid only uncompleted ones

            if (isCompeletedGrid) {
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i].getOrderInfo().isCompleted()) {
                        temp2[count] = temp[i];
                        count++;
                    }
                }
            } else {
                for (int i = 0; i < temp.length; i++) {
                    if (!temp[i].getOrderInfo().isCompleted()) {
                        temp2[count] = temp[i];
                        count++;
                    }
                }
            }

            selectedOrders = new Order[count];
            for (int j = 0; j < count; j++) {
                selectedOrders[j] = temp2[j];
            }
        } catch (NullPointerException npe) {
            // On an NPE, selectedOrders keeps whatever the previous cycle stored.
            Debug.ERROR("NPE in the getTheSelectedRows", npe, this);
        }
    }

    /**
     * Set the order handler that this grid uses
     * @param orderHandler the order handler
     */
    public void setOrderHandler(final OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    /**
     * access the order handler
     * @return orderhandler that this object uses
     */
    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    /**
     * Ends the grid changing process. The rows of the selected orders
     * are looked up in the table model before the subclass is told to finish.
     * @param clear not used
     */
    public synchronized void gridChangeFinished(final boolean clear) {
        rowsAlreadySelected = false;
        final int rowCount = (dotm == null) ? 0 : dotm.getRowCount();

        // Both exits call the finish hook, so a subclass sees it whether or not any row lookup
        // happened.
        if ((selectedOrders == null) || (rowCount < 1)) {
            handleExternalGridUpdateFinish();
            return;
        }

        // Get the Orders out of the Table Model
        final Order[] rowsInTheTable = new Order[rowCount];
        for (int rittCounter = 0; rittCounter < rowCount; rittCounter++) {
            // Every compound object in the model must be an Order, or the cast throws.
            rowsInTheTable[rittCounter] = (Order) dotm.getCompoundObject(rittCounter);
        }

        // for each order selected get its place
        final int lengthOfSelectedOrders = selectedOrders.length;
        final int[] locationsOfRows = new int[lengthOfSelectedOrders];

        for (int selectedOrderCounter = 0; selectedOrderCounter < lengthOfSelectedOrders; selectedOrderCounter++) {

            for (int rowsCounter = 0; rowsCounter < rowCount; rowsCounter++) {

                // Each selected order is compared with every row, so 3 selected orders over 200
                // rows cost 600 equals calls. If an order matches several rows the last one wins,
                // and an order not found keeps location 0.
                if ((selectedOrders[selectedOrderCounter]).equals((Order) rowsInTheTable[rowsCounter])) {
                    locationsOfRows[selectedOrderCounter] = rowsCounter;
                }
            }
        }

        handleExternalGridUpdateFinish();

    } // end of gridChangeFinished

    /**
     * A call for the sub classes to handle the
     * beginning of the grid changing.. or any special things
     * they may want to do.  It is used in gridChangingStart.
     */
    public abstract void handleExternalGridUpdateStart();

    /**
     * A call for the sub classes to handle the
     * ending of the grid changing.. or any special things
     * they may want to do.  It is used in gridChangeFinished.
     */
    public abstract void handleExternalGridUpdateFinish();

    /**
     * The method that handles the up arrows that appear near headers
     * if that is a valid direction...
     * @param in The header we are moving on
     * @param columnNumber the column we are near
     * @param tableColumn this column
     * @param controlKeyIsPressedDown if the control key was pressed down at the time...
     */
    private void setUpTableHeaders(final JTableHeader in, final int columnNumber, final TableColumn tableColumn,
                                   final boolean controlKeyIsPressedDown) {

        final JTable table = in.getTable();
        // The header renderer must be a non-null HeaderCellRenderer, otherwise the cast or
        // setAttributes throws.
        final HeaderCellRenderer hcr = (HeaderCellRenderer) tableColumn.getHeaderRenderer();
        // Ascending turns into descending and descending into ascending. NO_SORTING means the
        // column is not sorted yet, so an add event starting at ascending is fired instead of a
        // direction change.
        int direction = getNewDirection(table, columnNumber);

        // instead do the arrows up or down
        hcr.setAttributes(table, new Object(), false, false, -1, columnNumber, controlKeyIsPressedDown);
        // The last event argument is true without control and false with it.
        if (!controlKeyIsPressedDown) {
            // without control only this column is sorted
            if (direction == com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent.NO_SORTING) {
                fireAddedColumnSortEvent(new SortColumnChangedEvent(this, columnNumber,
                        com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent.SORT_ASCENDING, tableColumn, true));
            } else {
                fireChangedDirectionColumnSortEvent(new SortColumnChangedEvent(this, columnNumber, direction, tableColumn, true));
            }

        } else {
            // with control the other sorted columns stay put

            if (direction == com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent.NO_SORTING) {
                fireAddedColumnSortEvent(new SortColumnChangedEvent(this, columnNumber,
                        com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent.SORT_ASCENDING, tableColumn, false));
            } else {
                fireChangedDirectionColumnSortEvent(new SortColumnChangedEvent(this, columnNumber, direction, tableColumn, false));
            }

        }
        return;
    }

    /**
     * Returns the direction the next click of the mouse after we have hit this sort should take it in
     * @param tbl The jtable to get information from
     @param column The column we hit
     * @return it's direction
     */
    private int getNewDirection(final JTable tbl, final int column) {
        // Sort types are kept per model column, so the view index is converted first. The events
        // themselves carry the view index.
        final int col = tbl.convertColumnIndexToModel(column);
        final TableModel model = tbl.getModel();

        // Any model other than a MappedTableModel wrapping a SortingGridModel reports NO_SORTING,
        // so every click on it fires an add event.
        if (model instanceof MappedTableModel) {
            final MappedTableModel mtm = (MappedTableModel) model;

            if (mtm.getModel() instanceof SortingGridModel) {
                final int val = ((SortingGridModel) mtm.getModel()).getColumnSortType(col);
                if (val == SortColumnChangedEvent.SORT_ASCENDING) {
                    return SortColumnChangedEvent.SORT_DECENDING;
                }
                if (val == SortColumnChangedEvent.SORT_DECENDING) {
                    return SortColumnChangedEvent.SORT_ASCENDING;
                }
            }
        }
        return SortColumnChangedEvent.NO_SORTING;
    }

    /**
     * Adds a listener to the event model
     * @param in the object which is interested
     */
    public void addSortColumnChangedListener(final SortColumnChangedListener in) {
        listeners.add(SortColumnChangedListener.class, in);
        // The listener must be non-null, since its toString is logged.
        Debug.MESSAGE("The following has registered as a SCCL " + in.toString(), 4);
    }

    /**
     * Removes a listener to the event model
     * @param in the object that no longer wants to be in here
     */
    public void removeSortColumnChangedListener(final SortColumnChangedListener in) {
        // The listener must be non-null here too, since it is logged before removal.
        Debug.MESSAGE("The following has requested to be de-register as a SCCL " + in.toString(), 4);
        listeners.remove(SortColumnChangedListener.class, in);
    }

    /**
     * This will make it so all of the listeners will get notified that there has been a
     * new sort column added
     * @param in the event that will be passed to them
     */
    private void fireAddedColumnSortEvent(final SortColumnChangedEvent in) {
        if (listeners != null) {
            final Object[] list = listeners.getListenerList();
            if (list.length == 0) {
                return;
            }

            // EventListenerList stores class and listener in alternating slots, so the instanceof
            // test skips the Class entries and calls each listener once, in registration order.
            for (int i = 0; i < list.length; i++) {
                if (list[i] instanceof SortColumnChangedListener) {
                    ((SortColumnChangedListener) list[i]).columnAdded(in);
                }
            }
        }
    }

    /**
     * This will make it so all of the listeners will get notified that the
     * sort direction of a column has changed
     * @param in the event that will be passed to them
     */
    private void fireChangedDirectionColumnSortEvent(final SortColumnChangedEvent in) {
        if (listeners != null) {
            final Object[] list = listeners.getListenerList();
            if (list.length == 0) {
                return;
            }

            // Same pairwise scan as fireAddedColumnSortEvent, but it calls columnDirectionChange.
            for (int i = 0; i < list.length; i++) {
                if (list[i] instanceof SortColumnChangedListener) {
                    ((SortColumnChangedListener) list[i]).columnDirectionChange(in);
                }
            }
        }
    }

    /**
     * is this grid the completed grid
     @return whether this grid is a completed grid
     */
    public boolean isCompletedGrid() {
        return isCompeletedGrid;
    }

}
