/*
 * Keeps a sorted, mapped view of a list model in step with an externally sorted grid. The grid
 * reports sort column changes through columnAdded and columnDirectionChange, which build or edit a
 * chain of comparators and pass it to setComparator. Sorting, comparator changes and interval
 * events are each wrapped in grid change start and finish calls, so the grid can hold its row
 * state while the view is remapped. The inner timer listener rebuilds the view and fires only the
 * events needed for rows that moved. The static allowSort flag is shared by every instance and
 * stops the timer from rebuilding while another change is in progress.
 */
package com.peltalor.generalgui.ui.orders.table;

import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedListener;
import com.peltalor.generalgui.sorting.ChainComparator;
import com.peltalor.generalgui.sorting.SortColumnComparatorHandler;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.logging.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

public class ManagedMappedListModel extends MappedListModel implements SortColumnChangedListener {
    /**
     * Static, so shared by all instances; the timer raises it while a rebuild runs and lowers it
     * again on both of its compare paths.
     */
    public static int count = 0;
    private ManagedMappedListModelTimer mmlt = new ManagedMappedListModelTimer();
    /**
     * Static, so one model's change also blocks the timer rebuild of every other instance until it
     * is set back to true.
     */
    private static boolean allowSort = true;
    /**
     * Stays null until registerSortedGrid is called; every grid callback below is skipped while it
     * is null.
     */
    private AbstractExternallySortedGrid aesg;

    public ManagedMappedListModel(ListModel listModel) {
        super(listModel);
    }

    /**
     * With one sort column the column's own comparator replaces the current sort; otherwise it is
     * appended to the end of the existing chain, so the new column breaks ties left by the earlier
     * ones.
     */
    public void columnAdded(SortColumnChangedEvent evt) {
        ChainComparator comp;
        if (evt.isOnlyOneColumnSelected()) {
            comp = SortColumnComparatorHandler.getComparatorForColumn(evt.getTableColumn());
            if (comp == null) {
                return;
            }
        } else {
            // Needs a comparator already set and of type ChainComparator: the cast would throw on
            // another type, and getLastInTheChain would throw on null.
            comp = (ChainComparator) getComparator();
            ChainComparator tComp = SortColumnComparatorHandler.getComparatorForColumn(evt.getTableColumn());
            if (tComp == null) {
                return;
            }
            ChainComparator last = getLastInTheChain(comp);
            last.setNextInChain(tComp);
        }
        Debug.DEV("columnAdded -> Comparator is " + comp.toString(), this);
        // allowSort is lowered so the timer does not rebuild the view while the new comparator is
        // being applied.
        synchronized (this) {
            allowSort = false;
            setComparator(comp);
            allowSort = true;
        }
    }

    public void columnDirectionChange(SortColumnChangedEvent evt) {
        ChainComparator comp = null;
        if (evt.isOnlyOneColumnSelected()) {
            comp = SortColumnComparatorHandler.getComparatorForColumn(evt.getTableColumn());
            if (comp == null) {
                return;
            }
            Debug.DEV("columnDirectionChange -> Comparator is " + comp.toString(), this);
            // Direction 1 maps to sort order 1, and any other direction maps to sort order 2.
            if (evt.getDirection() == 1) {
                comp.setSortOrder(1);
            } else {
                comp.setSortOrder(2);
            }
            synchronized (this) {
                allowSort = false;
                setComparator(comp);
                allowSort = true;
            }
            return;
        } else {
            // Only an ExtendedTableColumn supplies the identifier used to find that column's
            // comparator within the chain.
            if ((Object) evt.getTableColumn() instanceof ExtendedTableColumn) {
                ExtendedTableColumn etc = (ExtendedTableColumn) (Object) evt.getTableColumn();
                String name = etc.getIdentifier().toString();
                comp = (ChainComparator) getComparator();
                ChainComparator cc = comp;
                // find the comparator of the column in the chain and reverse its order
                while (true) {
                    if (cc.isNameSameAsIdentifier(name)) {
                        if (cc.getSortOrder() == 1)
                            cc.setSortOrder(2);
                        else
                            cc.setSortOrder(1);
                        Debug.DEV("columnDirectionChange (multiple)-> Comparator is " + comp.toString(), this);
                        setComparator(comp);
                        return;
                    } else {
                        if (cc.getNextComparator() == null) {
                            Debug.ERROR("Unable to reverse direction as the selected TableColumn has no ChainComparator", this);
                            return;
                        } else
                            cc = cc.getNextComparator();
                    }
                }
            } else {
                Debug.ERROR("Unable to reverse direction as the TableColumn model is the wrong type", this);
            }
        }
    }

    /**
     * Follows the next links from the given comparator and returns the one whose next is null.
     */
    private ChainComparator getLastInTheChain(ChainComparator cc) {
        while (cc.getNextComparator() != null) {
            cc = cc.getNextComparator();
        }
        return cc;
    }

    /**
     * This is called to allow this model to stop sorting whilst
     * the grid is doing a change. i.e. mappingInto, mappingRemove, setRowSelection
     * etc.
     * @param aesg the Grid which should get the callbacks
     */
    public void registerSortedGrid(AbstractExternallySortedGrid aesg) {
        // Keeps the grid for the start and finish callbacks and subscribes to its sort column
        // changes; dispose later unsubscribes it.
        this.aesg = aesg;
        aesg.addSortColumnChangedListener(this);
    }

    public void dispose() {
        mmlt = null;
        if (aesg != null)
            aesg.removeSortColumnChangedListener(this);
        super.dispose();
    }

    /**
     * Uses forcedGridChangeStart instead of gridChangingStart, as sort does, when the whole order
     * may change.
     */
    public void setComparator(Comparator comparator) {
        synchronized (this) {
            if (aesg != null) aesg.forcedGridChangeStart();
            super.setComparator(comparator);
            if (aesg != null) aesg.gridChangeFinished(true);
        }
    }

    /**
     * This got called to do a sort
     *
     * @param comparator
     */
    public synchronized void sort(Comparator comparator) {
        if (aesg != null) aesg.forcedGridChangeStart();
        super.sort(comparator);
        if (aesg != null) aesg.gridChangeFinished(true);
    }

    public void contentsChanged(ListDataEvent e) {
        synchronized (this) {
            super.contentsChanged(e);
        }
    }

    /**
     * allowSort is lowered for the duration so the timer cannot rebuild the view while rows are
     * being removed; intervalAdded does the same for added rows.
     */
    public void intervalRemoved(ListDataEvent evt) {
        allowSort = false;
        if (aesg != null) aesg.gridChangingStart();
        super.intervalRemoved(evt);
        if (aesg != null) aesg.gridChangeFinished(true);
        allowSort = true;
    }

    public void intervalAdded(ListDataEvent evt) {
        allowSort = false;
        if (aesg != null) aesg.gridChangingStart();
        super.intervalAdded(evt);
        if (aesg != null) aesg.gridChangeFinished(true);
        allowSort = true;
    }

    /**
     * Timer callback that rebuilds the sorted view and tells listeners what changed.
     */
    private class ManagedMappedListModelTimer implements ActionListener {
        private ManagedMappedListModelTimer me;

        public ManagedMappedListModelTimer getInstance() {
            me = new ManagedMappedListModelTimer();
            return me;
        }

        public void actionPerformed(ActionEvent e) {
            // Skips this tick when any instance is in the middle of a change; a later tick repeats
            // the rebuild.
            if (allowSort == false) return;
            synchronized (ManagedMappedListModel.this) {
                allowSort = false;
                count++;
                // Without a grid there is nothing to hold still, so the flag is released at once.
                if (aesg == null)
                    ManagedMappedListModel.allowSort = true;    // no structure change

                // Both the view and its copy are locked so neither changes between the snapshot
                // and the rebuild.
                synchronized (modelView) {
                    synchronized (modelCopy) {
                        if (aesg != null) {
                            aesg.gridChangingStart();
                        }
                        Object[] oldArray = modelView.toArray();
                        buildModelView();
                        Object[] newArray = modelView.toArray();
                        int newSize = newArray.length;
                        int oldSize = oldArray.length;
                        // A change in size is handled by a full remap of the old row count; for
                        // example, a view growing from 2 to 3 rows fires remap events for 2.
                        if (newSize != oldSize) {
                            fireRemapEvents(oldSize);
                            count--;
                            allowSort = true;
                            return;
                        } else {
                            boolean reline = false;
                            // Elements are compared by identity: for old [x,y,z] and new [x,z,y],
                            // indices 1 and 2 each get a removed and then an added event.
                            for (int i = 0; i < oldSize; i++) {
                                if (oldArray[i] != newArray[i]) {
                                    fireIntervalRemoved(this, i, i);
                                    fireIntervalAdded(this, i, i);
                                    reline = true;
                                }
                            }
                            count--;
                            allowSort = true;
                        }
                    }
                    if (aesg != null) {
                        aesg.gridChangeFinished(true);
                    }
                    return;
                }
            }
        }
    }
}
