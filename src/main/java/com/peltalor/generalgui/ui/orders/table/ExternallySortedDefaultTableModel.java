package com.peltalor.generalgui.ui.orders.table;

import com.peltalor.api.Order;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.SortingGridModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;

import java.beans.PropertyChangeEvent;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class ExternallySortedDefaultTableModel extends DefaultOrderTableModel implements SortingGridModel {
    private final static Logger logger = Logger.getLogger(ExternallySortedDefaultTableModel.class);
    public final static String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2006";
    private int[] columnSort;
    private FlashListener flashListener;

    /**
     * Constructor
     * @param listModel
     */
    public ExternallySortedDefaultTableModel(ListModel listModel, OrderHandler orderHandler) {
        super(listModel, orderHandler);
        setUpSortArray();
        // When the given model is a MappedListModel, the flash listener goes on its underlying
        // model, so additions are seen in source order and not through the sorted mapping.
        ListModel flashsource = listModel;
        if (listModel instanceof MappedListModel) {
            flashsource = ((MappedListModel) listModel).getModel();
        }
        flashListener = new FlashListener(flashsource);
    }

    /**
     * Method to setup the sorting array
     */
    private void setUpSortArray() {
        // Each column starts at sort type 0, and the array has one slot per entry in COLUMN_INFOS.
        final int length = COLUMN_INFOS.length;
        columnSort = new int[length];
        for (int i = 0; i < length; i++) {
            columnSort[i] = 0;
        }
    }

    /**
     * Method to get the sort type for the specified column
     *
     * @param modelColumn
     * @return the sort type for the specified column
     */
    public int getColumnSortType(int modelColumn) {
        // A column outside the array reads as 0 instead of throwing; the setter ignores such
        // columns the same way.
        if ((modelColumn >= 0) && (modelColumn < columnSort.length)) {
            return columnSort[modelColumn];
        }

        return 0;
    }

    /**
     * Method to set the sort type for the specified column
     *
     * @param col
     * @param type
     */
    public void setColumnSortType(int col, int type) {
        if ((col >= 0) && (col < columnSort.length)) {
            columnSort[col] = type;
        }
    }

    /**
     * This method call's setUpSortArray()
     */
    public void resetSorting() {
        // Builds a new array, so every column goes back to sort type 0.
        setUpSortArray();
    }

    public int getRowForOrder(Order order) {
        for (int i =0; i < rowMap.size(); i++) {
            AbstractCompoundObjectTableModel.TableRowEntry entry = (AbstractCompoundObjectTableModel.TableRowEntry) rowMap.get(i);
            // Matches by identity, not equals(), and returns a rowMap index, or -1 when the order
            // has no row.
            if (entry.getObject() == order) {
                return i;
            }

        }
        return -1;
    }

    public void dispose() {
        super.dispose();
        flashListener.dispose();
    }



    /**
     * This is the implementation of the PropertyChangeSupport listener interface.
     * This model only reacts to changes whose source is a CompoundObject.
     * @param evt
     */
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        Object o = evt.getSource();
        final Object obj = o;
        if (obj instanceof CompoundObject) {
            // Row updates run later on the Swing event thread, so rowMap may have changed since
            // the event fired.
            SwingUtilities.invokeLater(
            new Runnable() { // put it in the queue to perform later
                public void run() {
                    // The row count is read once, so rows removed before this runs can make the
                    // lookup throw; the scan then stops.
                    int count = rowMap.size();
                    for (int i=0; i < count; i++) {
                        TableRowEntry entry;
                        try {
                            entry = getTableRowEntry(i);
                        } catch (ArrayIndexOutOfBoundsException aie) {
                            // this occurs within the SwingUtilities queue.
                            logger.error(aie.getLocalizedMessage(), aie);
                            return;
                        }
                        if (entry == null) {
                            return;
                        }
                        if (entry.getObject() == obj) {
                            // test and set the compound and sub object entry type first.
                            if (obj instanceof CompoundObject) {
                                CompoundObject compound = (CompoundObject) obj;
                                entry.setCompound(compound.isCompound());
                                if (compound.isCompound()) {
                                    entry.setEntryType(1);
                                }
                            }
                            // when the sub objects of an expanded row change, collapse and re-expand it
                            if (evt.getPropertyName().equals("subObjects") &&
                                    entry.isExpanded) {
                                // Collapsing and re-expanding rebuilds the child rows from the new
                                // sub objects.
                                setExpanded(i, false); // temporarily disconnect, for the subobjects to finish their startup
                                setExpanded(i, true); // reconnect
                            }
                            if (rowFlashTimer != null) {
                                flashRow(entry);
                            }
                            // In two-line mode the update also covers the next row, e.g. i=4 fires
                            // rows 4 through 5.
                            fireTableRowsUpdated(i, (isTwoLine) ? i + 1 : i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues every element added to the source model for flashing; removals and content changes
     * are ignored.
     */
    private class FlashListener implements ListDataListener, Disposable {
        public final static String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2006";
        private ListModel listMo;

        FlashListener(ListModel in){
            listMo = in;
            listMo.addListDataListener(this);
        }
        public void intervalAdded(ListDataEvent e){
            // Elements are read from the model that fired the event.
            ListModel lm = (ListModel)e.getSource(); // Needs to listen to the underlying ListModel for added/removed events
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            // The event range is inclusive, so index0=2 and index1=4 flash three elements.
            for(int i = index0; i <= index1 ; i++)
                addEntryToFlashList(lm.getElementAt(i));
        }
        public void intervalRemoved(ListDataEvent e){
        }
        public void contentsChanged(ListDataEvent e){
        }
        public void dispose(){
            listMo.removeListDataListener(this);
        }

    }


}
