/* Stand-in for the maker's com.peltalor.util library (absent from this source): a table model showing a ListModel of (compound) objects, one or two lines each, with expandable sub-objects, drill-down rows and blank lines. */
package com.peltalor.util.compound;

import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Rows are kept in {@link #rowMap}, one {@link TableRowEntry} per table row; in a two-line
 * model the same entry fills two consecutive rows. Below an expanded compound object come the
 * rows of its sub-objects (compound entry level 1, 2, ...); below a drilled-down object come the
 * drill-down rows the subclass adds in {@link #drillDown(int)} (entry type 2). A null element of
 * the list is a blank line (entry type 3).
 * <p>
 * Entry types: 0 leaf, 1 compound, 2 drill-down row, 3 blank line. Colour types: 0/1 leaf rows
 * (alternating), 2/3 compound rows, 4/5 sub-object rows, 6 blank lines.
 * <p>
 * The list's events are expected on the event dispatch thread; the table events are fired on
 * the thread that delivers them.
 */
public abstract class AbstractCompoundObjectTableModel<T> extends AbstractTableModel
        implements ListDataListener, PropertyChangeListener, Disposable {

    private static final long serialVersionUID = 1L;

    public static final int LEAF_ENTRY = 0;
    public static final int COMPOUND_ENTRY = 1;
    public static final int DRILL_DOWN_ENTRY = 2;
    public static final int BLANK_ENTRY = 3;

    public static final int BLANK_COLOR_TYPE = 6;

    /** Rows shown for a drilled-down object (its own and the depth rows), unless changed. */
    public static final int DEFAULT_DOM_CHILD_COUNT = 5;

    /** How long a row flashes, in milliseconds. */
    public static final int FLASH_TIME = 3000;

    private static final int FLASH_INTERVAL = 250;
    private static final String EXPANDED_NODE = "expanded";
    private static final String DRILLED_NODE = "drilledDown";

    /** Describes a column: name, class, and the two values (e.g. trade initiators of left and right clicks). */
    public static class ColumnInfo<T> {
        public final String name;
        public final Class dataClass;
        public T leftClick;
        public T rightClick;
        public int propagationDirection;

        public ColumnInfo(String name) {
            this(name, Object.class, null, null, 0);
        }

        public ColumnInfo(String name, Class dataClass, T leftClick, T rightClick) {
            this(name, dataClass, leftClick, rightClick, 0);
        }

        public ColumnInfo(String name, Class dataClass, T leftClick, T rightClick, int propagationDirection) {
            this.name = name;
            this.dataClass = dataClass == null ? Object.class : dataClass;
            this.leftClick = leftClick;
            this.rightClick = rightClick;
            this.propagationDirection = propagationDirection;
        }

        public String getName() {
            return name;
        }

        public Class getDataClass() {
            return dataClass;
        }

        public String toString() {
            return name;
        }
    }

    /** One row (or pair of rows) of the table. */
    public static class TableRowEntry {
        private final AbstractCompoundObjectTableModel model;
        private CompoundObject object;
        private int entryType;
        private final int colorType;
        private final int subIndex;
        private boolean compound;
        private int compoundEntryLevel;
        private long flashUntil;

        /** Index of the top-level element in the list. */
        public int listIndex;
        /** The (first) table row of this entry; kept up to date by the model. */
        public int rowIndex;
        /** 0 for the object's own row, 1.. for its drill-down rows. */
        public int drillDownIndex;
        public boolean isDrilledDown;
        public boolean isExpanded;
        /** A title, e.g. of a blank line. */
        public String title;

        public TableRowEntry(AbstractCompoundObjectTableModel model, CompoundObject object, int listIndex,
                int subIndex, int entryType, int colorType, boolean compound, boolean expanded) {
            this.model = model;
            this.object = object;
            this.listIndex = listIndex;
            this.subIndex = subIndex;
            this.entryType = entryType;
            this.colorType = colorType;
            this.compound = compound;
            this.isExpanded = expanded;
        }

        public CompoundObject getObject() {
            return object;
        }

        public int getEntryType() {
            return entryType;
        }

        public void setEntryType(int entryType) {
            this.entryType = entryType;
        }

        public int getColorType() {
            return colorType;
        }

        /** Position among its siblings (sub-objects or drill-down rows). */
        public int getSubIndex() {
            return subIndex;
        }

        public int getDrilldownIndex() {
            return drillDownIndex;
        }

        public boolean isCompound() {
            return compound;
        }

        public void setCompound(boolean compound) {
            this.compound = compound;
        }

        /** The first row of the object this row shows (the object's own row for a drill-down row). */
        public int getHeadRowIndex() {
            int head = model.ownerRow(rowIndex);
            return head < 0 ? rowIndex : head;
        }

        /** 0 for a top-level object, 1 for its sub-objects, and so on. */
        public int getCompoundEntryLevel() {
            return compoundEntryLevel;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public boolean isDrilledDown() {
            return isDrilledDown;
        }

        /** Whether the row is in the "on" phase of a flash. */
        public boolean isFlashing() {
            return System.currentTimeMillis() < flashUntil && model.flashOn;
        }

        /**
         * Drops the object (it no longer exists): the row shows as a blank line.
         */
        public void clear() {
            CompoundObject old = object;
            if (old == null) {
                return;
            }
            if (drillDownIndex == 0) {
                model.tableRowEntryRemoved(this);
            }
            old.removePropertyChangeListener(model);
            object = null;
            entryType = BLANK_ENTRY;
            model.fireRowsOf(this);
        }

        public String toString() {
            return "TableRowEntry[" + object + ", list " + listIndex + ", row " + rowIndex + ", type " + entryType + "]";
        }
    }

    /** The table's rows, one entry per row (an entry twice in a row in a two-line model). */
    protected final List<TableRowEntry> rowMap = new ArrayList<TableRowEntry>();

    /** Whether each entry fills two rows. */
    protected final boolean isTwoLine;

    /** Flashes the rows marked by flashRow/addEntryToFlashList; null until the first flash. */
    protected Timer rowFlashTimer;

    private final ListModel listModel;
    private final ColumnInfo[] columnInfos;
    private int domChildCount = DEFAULT_DOM_CHILD_COUNT;
    private boolean flashOn;
    private boolean disposed;
    private boolean built;

    /** Objects to flash when their rows appear, with the time their flash ends. */
    private final Map<Object, Long> pendingFlashes = new IdentityHashMap<Object, Long>();

    /**
     * The rows are built on first use, so that the hooks run after the subclass is constructed.
     */
    public AbstractCompoundObjectTableModel(ListModel listModel, ColumnInfo[] columns, boolean twoLine) {
        this.listModel = listModel;
        this.columnInfos = columns == null ? new ColumnInfo[0] : columns;
        this.isTwoLine = twoLine;
        if (listModel != null) {
            listModel.addListDataListener(this);
        }
    }

    /** Builds the rows of the list's elements the first time the rows are needed. */
    protected void ensureBuilt() {
        synchronized (rowMap) {
            if (built || disposed) {
                return;
            }
            built = true;
        }
        if (listModel != null) {
            for (int i = 0; i < listModel.getSize(); i++) {
                addEntry(i, false, false);
                entryAdded(listModel.getElementAt(i));
            }
        }
    }

    // ---- abstract and hook methods

    /** A name that identifies the object across sessions (used to save the expansion state). */
    public abstract String getUniqueName(Object object);

    /** Called after an element was added to the list. */
    protected void entryAdded(Object entry) {
    }

    /** Called after an element was removed from the list. */
    protected void entryRemoved(Object entry) {
    }

    /** Called when an entry (top-level or sub-object) was created and placed in the table. */
    protected void tableRowEntryAdded(TableRowEntry newEntry) {
    }

    /** Called when an entry (top-level or sub-object) leaves the table. */
    protected void tableRowEntryRemoved(TableRowEntry entryToBeRemoved) {
    }

    /** Called by subclasses for each drill-down row they add. */
    protected void childEntryAdded(TableRowEntry childEntry) {
    }

    /** Lets subclasses register listeners that clear the entry when its object goes. */
    protected void registerTableRowEntryListeners(TableRowEntry newEntry) {
    }

    /**
     * Subclasses answer true when the object has gone (e.g. was purged); its rows are then
     * cleared when it next reports a change.
     */
    protected boolean isObjectStillValid(CompoundObject object) {
        return false;
    }

    /**
     * Adds the drill-down rows below the entry of the row, sets its isDrilledDown, fires the
     * inserts and returns the number of rows added. The default adds none.
     */
    protected int drillDown(int row) {
        return 0;
    }

    // ---- table model

    public int getRowCount() {
        ensureBuilt();
        synchronized (rowMap) {
            return rowMap.size();
        }
    }

    public int getColumnCount() {
        return columnInfos.length;
    }

    public String getColumnName(int column) {
        return column >= 0 && column < columnInfos.length ? columnInfos[column].name : super.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return column >= 0 && column < columnInfos.length ? columnInfos[column].dataClass : Object.class;
    }

    public ColumnInfo getColumnInfo(int column) {
        return columnInfos[column];
    }

    public ColumnInfo[] getColumnInfos() {
        return columnInfos;
    }

    public ListModel getListModel() {
        return listModel;
    }

    public boolean isTwoLine() {
        return isTwoLine;
    }

    /** The entry of the row; null outside the table. */
    public TableRowEntry getTableRowEntry(int row) {
        ensureBuilt();
        synchronized (rowMap) {
            return row >= 0 && row < rowMap.size() ? rowMap.get(row) : null;
        }
    }

    /** The object of the row; null for blank lines and rows outside the table. */
    public CompoundObject getCompoundObject(int row) {
        TableRowEntry entry = getTableRowEntry(row);
        return entry == null ? null : entry.getObject();
    }

    /** The first row of the object's own entry; -1 when it is not shown. */
    public int getRowForObject(Object object) {
        ensureBuilt();
        synchronized (rowMap) {
            for (int i = 0; i < rowMap.size(); i++) {
                TableRowEntry e = rowMap.get(i);
                if (e.getObject() == object && e.drillDownIndex == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean isBlankLine(int row) {
        TableRowEntry entry = getTableRowEntry(row);
        return entry != null && entry.getEntryType() == BLANK_ENTRY;
    }

    /** In a two-line model, the second row of an entry is joined with the first. */
    public boolean isJoinedWithAbove(int row, int column) {
        ensureBuilt();
        synchronized (rowMap) {
            return isTwoLine && row > 0 && row < rowMap.size() && rowMap.get(row) == rowMap.get(row - 1);
        }
    }

    public int getDomChildCount() {
        return domChildCount;
    }

    public void setDomChildCount(int count) {
        domChildCount = Math.max(1, count);
    }

    public int getDrilldownIndex(int row) {
        TableRowEntry entry = getTableRowEntry(row);
        return entry == null ? 0 : entry.drillDownIndex;
    }

    public boolean isDrilledDown(int row) {
        TableRowEntry entry = getTableRowEntry(row);
        return entry != null && entry.isDrilledDown;
    }

    /** Shows or hides the drill-down rows of the row's object. */
    public void setDrilledDown(int row, boolean flag) {
        int first = ownerRow(row);
        if (first < 0) {
            return;
        }
        TableRowEntry entry = getTableRowEntry(first);
        if (flag && !entry.isDrilledDown && entry.getObject() != null) {
            drillDown(first);
            renumber();
        } else if (!flag && entry.isDrilledDown) {
            int from = first + linesPerEntry();
            int to = from;
            synchronized (rowMap) {
                while (to < rowMap.size() && isDrillRowOf(rowMap.get(to), entry)) {
                    to++;
                }
                for (int i = to - 1; i >= from; i--) {
                    rowMap.remove(i);
                }
                entry.isDrilledDown = false;
                renumber();
            }
            if (to > from) {
                fireTableRowsDeleted(from, to - 1);
            }
        }
    }

    public boolean isExpandable(int row) {
        TableRowEntry entry = getTableRowEntry(row);
        if (entry == null || entry.drillDownIndex != 0 || entry.getObject() == null) {
            return false;
        }
        CompoundObject o = entry.getObject();
        return (entry.isCompound() || o.isCompound()) && o.getSubObjectCount() > 0;
    }

    public boolean isExpanded(int row) {
        TableRowEntry entry = getTableRowEntry(row);
        return entry != null && entry.isExpanded;
    }

    /** Shows or hides the sub-objects of the row's compound object below it. */
    public void setExpanded(int row, boolean flag) {
        int first = ownerRow(row);
        if (first < 0) {
            return;
        }
        TableRowEntry entry = getTableRowEntry(first);
        if (flag && !entry.isExpanded && isExpandable(first)) {
            expand(entry, first);
        } else if (!flag && entry.isExpanded) {
            collapse(entry, first);
        }
    }

    /** A null element or an api EmptyObject (the blank row of a tradable list) is a blank line. */
    protected boolean isBlankObject(Object element) {
        return element == null || element instanceof com.peltalor.api.EmptyObject;
    }

    /** The table row of the list element's own entry; -1 when it has none. */
    public int getTableRowIndex(int listIndex) {
        ensureBuilt();
        synchronized (rowMap) {
            for (int i = 0; i < rowMap.size(); i++) {
                TableRowEntry e = rowMap.get(i);
                if (e.listIndex == listIndex && e.drillDownIndex == 0 && e.compoundEntryLevel == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The index in the list of the element the row belongs to; past the last row, the size of
     * the list (where an element would be appended).
     */
    public int getListIndex(int row) {
        TableRowEntry entry = getTableRowEntry(row);
        if (entry == null) {
            return listModel == null ? 0 : listModel.getSize();
        }
        return entry.listIndex;
    }

    // ---- building rows

    /**
     * Creates the entry of the list element at listIndex and puts its rows in the table (after
     * the rows of the elements before it); expands it when asked and possible; fires the inserts
     * when postNotification is set.
     */
    protected synchronized TableRowEntry addEntry(int listIndex, boolean containsChildren, boolean postNotification) {
        Object element = listModel.getElementAt(listIndex);
        CompoundObject object = element instanceof CompoundObject ? (CompoundObject) element : null;
        boolean compound = object != null && object.isCompound();
        boolean blank = isBlankObject(element);
        int type = blank ? BLANK_ENTRY : (compound ? COMPOUND_ENTRY : LEAF_ENTRY);
        int colorType = blank ? BLANK_COLOR_TYPE : (compound ? 2 : 0) + (listIndex % 2 == 0 ? 1 : 0);
        TableRowEntry entry = new TableRowEntry(this, object, listIndex, 0, type, colorType, compound, false);
        int row;
        synchronized (rowMap) {
            row = rowMap.size();
            for (int i = 0; i < rowMap.size(); i++) {
                if (rowMap.get(i).listIndex > listIndex) {
                    row = i;
                    break;
                }
            }
            for (int i = 0; i < linesPerEntry(); i++) {
                rowMap.add(row + i, entry);
            }
            renumber();
        }
        if (object != null) {
            object.addPropertyChangeListener(this);
        }
        if (object != null) {
            flashIfPending(entry);
            tableRowEntryAdded(entry);
            registerTableRowEntryListeners(entry);
        }
        if (postNotification) {
            fireTableRowsInserted(row, row + linesPerEntry() - 1);
        }
        if (containsChildren && isExpandable(row)) {
            expand(entry, row);
        }
        return entry;
    }

    private void expand(TableRowEntry entry, int first) {
        List<? extends CompoundObject> subs = entry.getObject().getSubObjects();
        List<TableRowEntry> added = new ArrayList<TableRowEntry>();
        int at;
        synchronized (rowMap) {
            at = endOfEntry(entry, first);
            int row = at;
            int n = 0;
            for (CompoundObject sub : subs) {
                boolean compound = sub != null && sub.isCompound();
                TableRowEntry child = new TableRowEntry(this, sub, entry.listIndex, n,
                        sub == null ? BLANK_ENTRY : (compound ? COMPOUND_ENTRY : LEAF_ENTRY),
                        4 + (n % 2 == 0 ? 1 : 0), compound, false);
                child.compoundEntryLevel = entry.compoundEntryLevel + 1;
                for (int i = 0; i < linesPerEntry(); i++) {
                    rowMap.add(row++, child);
                }
                added.add(child);
                n++;
            }
            entry.isExpanded = true;
            renumber();
        }
        for (TableRowEntry child : added) {
            if (child.getObject() != null) {
                child.getObject().addPropertyChangeListener(this);
                tableRowEntryAdded(child);
                registerTableRowEntryListeners(child);
            }
        }
        if (!added.isEmpty()) {
            fireTableRowsInserted(at, at + added.size() * linesPerEntry() - 1);
        }
    }

    private void collapse(TableRowEntry entry, int first) {
        List<TableRowEntry> removed = new ArrayList<TableRowEntry>();
        int from;
        int to;
        synchronized (rowMap) {
            from = first + linesPerEntry();
            while (from < rowMap.size() && isDrillRowOf(rowMap.get(from), entry)) {
                from++;
            }
            to = from;
            while (to < rowMap.size() && rowMap.get(to).listIndex == entry.listIndex
                    && rowMap.get(to).compoundEntryLevel > entry.compoundEntryLevel) {
                TableRowEntry e = rowMap.get(to);
                if (!removed.contains(e) && e.drillDownIndex == 0) {
                    removed.add(e);
                }
                to++;
            }
            for (int i = to - 1; i >= from; i--) {
                rowMap.remove(i);
            }
            entry.isExpanded = false;
            renumber();
        }
        for (TableRowEntry e : removed) {
            release(e);
        }
        if (to > from) {
            fireTableRowsDeleted(from, to - 1);
        }
    }

    /** The row after the entry's own lines, its drill-down rows and its sub-object rows. */
    private int endOfEntry(TableRowEntry entry, int first) {
        int row = first + linesPerEntry();
        while (row < rowMap.size()) {
            TableRowEntry e = rowMap.get(row);
            if (isDrillRowOf(e, entry)
                    || (e.listIndex == entry.listIndex && e.compoundEntryLevel > entry.compoundEntryLevel)) {
                row++;
            } else {
                break;
            }
        }
        return row;
    }

    private static boolean isDrillRowOf(TableRowEntry e, TableRowEntry owner) {
        return e != owner && e.drillDownIndex > 0 && e.getObject() == owner.getObject() && e.listIndex == owner.listIndex;
    }

    /** The first row of the entry that owns the row (the object's own row for drill-down rows). */
    private int ownerRow(int row) {
        ensureBuilt();
        synchronized (rowMap) {
            if (row < 0 || row >= rowMap.size()) {
                return -1;
            }
            int r = row;
            while (r > 0 && (rowMap.get(r).drillDownIndex > 0 || rowMap.get(r - 1) == rowMap.get(r))) {
                r--;
            }
            return r;
        }
    }

    private int linesPerEntry() {
        return isTwoLine ? 2 : 1;
    }

    /** Sets each entry's rowIndex to its first row. */
    protected void renumber() {
        synchronized (rowMap) {
            TableRowEntry previous = null;
            for (int i = 0; i < rowMap.size(); i++) {
                TableRowEntry e = rowMap.get(i);
                if (e != previous) {
                    e.rowIndex = i;
                }
                previous = e;
            }
        }
    }

    /** Stops listening to the entry's object and tells the subclass the entry left (blank lines excepted). */
    private void release(TableRowEntry e) {
        if (e.getObject() != null) {
            e.getObject().removePropertyChangeListener(this);
            tableRowEntryRemoved(e);
        }
    }

    // ---- list events

    public void intervalAdded(ListDataEvent e) {
        if (!isBuilt()) {
            ensureBuilt();
            fireTableDataChanged();
            return;
        }
        int index0 = Math.min(e.getIndex0(), e.getIndex1());
        int index1 = Math.max(e.getIndex0(), e.getIndex1());
        int count = index1 - index0 + 1;
        synchronized (rowMap) {
            Set<TableRowEntry> shifted = newIdentitySet();
            for (TableRowEntry entry : rowMap) {
                if (entry.listIndex >= index0 && shifted.add(entry)) {
                    entry.listIndex += count;
                }
            }
        }
        for (int i = index0; i <= index1; i++) {
            addEntry(i, false, true);
            entryAdded(listModel.getElementAt(i));
        }
    }

    public void intervalRemoved(ListDataEvent e) {
        if (!isBuilt()) {
            ensureBuilt();
            fireTableDataChanged();
            return;
        }
        int index0 = Math.min(e.getIndex0(), e.getIndex1());
        int index1 = Math.max(e.getIndex0(), e.getIndex1());
        int count = index1 - index0 + 1;
        List<TableRowEntry> removed = new ArrayList<TableRowEntry>();
        int from = -1;
        int to = -1;
        synchronized (rowMap) {
            for (int i = 0; i < rowMap.size(); i++) {
                TableRowEntry entry = rowMap.get(i);
                if (entry.listIndex >= index0 && entry.listIndex <= index1) {
                    if (from < 0) {
                        from = i;
                    }
                    to = i;
                    if (entry.drillDownIndex == 0 && !removed.contains(entry)) {
                        removed.add(entry);
                    }
                }
            }
            if (from >= 0) {
                for (int i = to; i >= from; i--) {
                    rowMap.remove(i);
                }
            }
            Set<TableRowEntry> shifted = newIdentitySet();
            for (TableRowEntry entry : rowMap) {
                if (entry.listIndex > index1 && shifted.add(entry)) {
                    entry.listIndex -= count;
                }
            }
            renumber();
        }
        for (TableRowEntry entry : removed) {
            release(entry);
            if (entry.compoundEntryLevel == 0) {
                entryRemoved(entry.getObject());
            }
        }
        if (from >= 0) {
            fireTableRowsDeleted(from, to);
        }
    }

    /** The list changed in some other way: the rows are built again (expansions are kept). */
    public void contentsChanged(ListDataEvent e) {
        if (!isBuilt()) {
            ensureBuilt();
            fireTableDataChanged();
            return;
        }
        Set<String> expanded = new HashSet<String>();
        Set<String> drilled = new HashSet<String>();
        List<TableRowEntry> old;
        synchronized (rowMap) {
            old = new ArrayList<TableRowEntry>(rowMap);
            rememberStates(expanded, drilled);
            rowMap.clear();
        }
        Set<TableRowEntry> released = newIdentitySet();
        for (TableRowEntry entry : old) {
            if (entry.drillDownIndex == 0 && released.add(entry)) {
                release(entry);
            }
        }
        for (int i = 0; i < listModel.getSize(); i++) {
            addEntry(i, false, false);
        }
        fireTableDataChanged();
        restoreStates(expanded, drilled);
    }

    // ---- object events

    /** An object of a row changed: its rows are updated (re-expanded when its sub-objects changed). */
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        if (source instanceof CompoundObject && isObjectStillValid((CompoundObject) source)) {
            List<TableRowEntry> entries = new ArrayList<TableRowEntry>();
            synchronized (rowMap) {
                for (TableRowEntry e : rowMap) {
                    if (e.getObject() == source && !entries.contains(e)) {
                        entries.add(e);
                    }
                }
            }
            for (TableRowEntry e : entries) {
                e.clear();
            }
            return;
        }
        int count = getRowCount();
        for (int i = 0; i < count; i++) {
            TableRowEntry entry = getTableRowEntry(i);
            if (entry == null || entry.getObject() != source || entry.drillDownIndex != 0
                    || (i > 0 && getTableRowEntry(i - 1) == entry)) {
                continue;
            }
            if ("subObjects".equals(evt.getPropertyName()) && entry.isExpanded) {
                setExpanded(i, false);
                setExpanded(i, true);
            }
            int row = entry.rowIndex;
            fireTableRowsUpdated(row, Math.min(getRowCount() - 1, row + linesPerEntry() - 1));
        }
    }

    // ---- flashing

    /** Makes the rows of the object flash (now, or when they appear). */
    public void addEntryToFlashList(Object object) {
        if (object == null) {
            return;
        }
        long until = System.currentTimeMillis() + FLASH_TIME;
        boolean shown = false;
        synchronized (rowMap) {
            for (TableRowEntry e : rowMap) {
                if (e.getObject() == object) {
                    e.flashUntil = until;
                    shown = true;
                }
            }
        }
        if (!shown) {
            synchronized (pendingFlashes) {
                pendingFlashes.put(object, Long.valueOf(until));
            }
        }
        startFlashing();
    }

    /** Makes the entry's rows flash. */
    public void flashRow(TableRowEntry entry) {
        if (entry == null) {
            return;
        }
        entry.flashUntil = System.currentTimeMillis() + FLASH_TIME;
        startFlashing();
    }

    private void flashIfPending(TableRowEntry entry) {
        if (entry.getObject() == null) {
            return;
        }
        synchronized (pendingFlashes) {
            Long until = pendingFlashes.remove(entry.getObject());
            if (until != null && until.longValue() > System.currentTimeMillis()) {
                entry.flashUntil = until.longValue();
            }
        }
    }

    private void startFlashing() {
        if (disposed) {
            return;
        }
        if (rowFlashTimer == null) {
            rowFlashTimer = new Timer(FLASH_INTERVAL, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    flashTick();
                }
            });
        }
        if (!rowFlashTimer.isRunning()) {
            rowFlashTimer.start();
        }
    }

    private void flashTick() {
        flashOn = !flashOn;
        long now = System.currentTimeMillis();
        boolean any = false;
        int size = getRowCount();
        for (int i = 0; i < size; i++) {
            TableRowEntry e = getTableRowEntry(i);
            if (e != null && e.flashUntil > 0) {
                if (e.flashUntil > now) {
                    any = true;
                } else {
                    e.flashUntil = 0;
                }
                fireTableRowsUpdated(i, i);
            }
        }
        synchronized (pendingFlashes) {
            if (!pendingFlashes.isEmpty()) {
                any = true;
                java.util.Iterator<Long> it = pendingFlashes.values().iterator();
                while (it.hasNext()) {
                    if (it.next().longValue() <= now) {
                        it.remove();
                    }
                }
            }
        }
        if (!any) {
            flashOn = false;
            rowFlashTimer.stop();
        }
    }

    void fireRowsOf(TableRowEntry entry) {
        int row = entry.rowIndex;
        if (row >= 0 && row < getRowCount()) {
            fireTableRowsUpdated(row, Math.min(getRowCount() - 1, row + linesPerEntry() - 1));
        }
    }

    // ---- state

    /** Saves which objects are expanded and drilled down, by their unique names. */
    public void saveState(Preferences node) throws BackingStoreException {
        ensureBuilt();
        Set<String> expanded = new HashSet<String>();
        Set<String> drilled = new HashSet<String>();
        synchronized (rowMap) {
            rememberStates(expanded, drilled);
        }
        writeNames(node.node(EXPANDED_NODE), expanded);
        writeNames(node.node(DRILLED_NODE), drilled);
    }

    /** Expands and drills down the rows of the objects saveState recorded. */
    public void loadState(Preferences node) throws BackingStoreException {
        restoreStates(readNames(node, EXPANDED_NODE), readNames(node, DRILLED_NODE));
    }

    /**
     * Makes the other model (over the same list) show the same: the same objects expanded and
     * drilled down, and the same titles.
     */
    public void synchronize(AbstractCompoundObjectTableModel target) {
        if (target == null || target == this) {
            return;
        }
        ensureBuilt();
        Set<String> expanded = new HashSet<String>();
        Set<String> drilled = new HashSet<String>();
        Map<Integer, String> titles = new java.util.HashMap<Integer, String>();
        synchronized (rowMap) {
            rememberStates(expanded, drilled);
            for (TableRowEntry e : rowMap) {
                if (e.title != null && e.drillDownIndex == 0 && e.compoundEntryLevel == 0) {
                    titles.put(Integer.valueOf(e.listIndex), e.title);
                }
            }
        }
        for (int i = target.getRowCount() - 1; i >= 0; i--) {
            TableRowEntry e = target.getTableRowEntry(i);
            if (e == null || e.getObject() == null || e.drillDownIndex != 0) {
                continue;
            }
            String name = target.getUniqueName(e.getObject());
            if (e.isExpanded && !expanded.contains(name)) {
                target.setExpanded(i, false);
            }
            if (e.isDrilledDown && !drilled.contains(name)) {
                target.setDrilledDown(i, false);
            }
        }
        target.restoreStates(expanded, drilled);
        for (int i = 0; i < target.getRowCount(); i++) {
            TableRowEntry e = target.getTableRowEntry(i);
            if (e != null && e.drillDownIndex == 0 && e.compoundEntryLevel == 0) {
                String title = titles.get(Integer.valueOf(e.listIndex));
                if (title != null) {
                    e.title = title;
                }
            }
        }
        target.fireTableDataChanged();
    }

    private boolean isBuilt() {
        synchronized (rowMap) {
            return built;
        }
    }

    private void rememberStates(Set<String> expanded, Set<String> drilled) {
        for (TableRowEntry e : rowMap) {
            if (e.getObject() != null && e.drillDownIndex == 0) {
                if (e.isExpanded) {
                    expanded.add(getUniqueName(e.getObject()));
                }
                if (e.isDrilledDown) {
                    drilled.add(getUniqueName(e.getObject()));
                }
            }
        }
    }

    private void restoreStates(Set<String> expanded, Set<String> drilled) {
        if (expanded.isEmpty() && drilled.isEmpty()) {
            return;
        }
        for (int i = 0; i < getRowCount(); i++) {
            TableRowEntry e = getTableRowEntry(i);
            if (e == null || e.getObject() == null || e.drillDownIndex != 0 || (i > 0 && getTableRowEntry(i - 1) == e)) {
                continue;
            }
            String name = getUniqueName(e.getObject());
            if (drilled.contains(name) && !e.isDrilledDown) {
                setDrilledDown(i, true);
            }
            if (expanded.contains(name) && !e.isExpanded) {
                setExpanded(i, true);
            }
        }
    }

    private static void writeNames(Preferences node, Set<String> names) throws BackingStoreException {
        node.clear();
        int i = 0;
        for (String name : names) {
            node.put(String.valueOf(i++), name);
        }
    }

    private static Set<String> readNames(Preferences node, String child) throws BackingStoreException {
        Set<String> names = new HashSet<String>();
        if (node.nodeExists(child)) {
            Preferences p = node.node(child);
            String[] keys = p.keys();
            for (int i = 0; i < keys.length; i++) {
                String name = p.get(keys[i], null);
                if (name != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static Set<TableRowEntry> newIdentitySet() {
        return java.util.Collections.newSetFromMap(new IdentityHashMap<TableRowEntry, Boolean>());
    }

    // ---- disposal

    /** Stops listening to the list and the objects and releases every entry. */
    public void dispose() {
        disposed = true;
        if (listModel != null) {
            listModel.removeListDataListener(this);
        }
        if (rowFlashTimer != null) {
            rowFlashTimer.stop();
        }
        List<TableRowEntry> old;
        synchronized (rowMap) {
            old = new ArrayList<TableRowEntry>(rowMap);
            rowMap.clear();
        }
        Set<TableRowEntry> released = newIdentitySet();
        for (TableRowEntry entry : old) {
            if (entry.drillDownIndex == 0 && released.add(entry)) {
                release(entry);
            } else if (entry.getObject() != null) {
                entry.getObject().removePropertyChangeListener(this);
            }
        }
        synchronized (pendingFlashes) {
            pendingFlashes.clear();
        }
        if (!old.isEmpty()) {
            fireTableDataChanged();
        }
    }
}
