/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a table component built from a grid definition on a JTable: columns made from the definition, hidden/shown and reordered, colour rules, blank lines, row height resizing by dragging, grid events, and its layout saved in preferences. */
package com.peltalor.swingext.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.TableUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;

public class Grid extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(Grid.class);

    /** Property fired when row height resizing is switched on or off. */
    public static final String CELL_HEIGHT_RESIZING_PROPERTY = "cellHeightResizingEnabledProperty";

    private static final int RESIZE_MARGIN = 3;
    private static final int MIN_ROW_HEIGHT = 8;

    protected final JTable table;
    protected final JScrollPane scrollPane;

    private GridDefinition gridDefinition;
    private TableModel model;
    private final MappedTableModel mappedModel;

    /** Every column made from the definition, shown or not. */
    private final List<ExtendedTableColumn> columns = new ArrayList<ExtendedTableColumn>();

    private final EventListenerList gridListeners = new EventListenerList();
    private final Map<String, Action> actions = new HashMap<String, Action>();

    private AbstractCompoundObjectColorRule colorRule;
    private Color blankLineColor;

    private int activeRow = -1;
    private int activeColumn = -1;
    private int focusRow = -1;
    private int focusColumn = -1;

    private boolean cellHeightResizingEnabled;
    private boolean rowResizing;
    private int resizingRowTop;

    private boolean selectionFollowsMouse;

    /** The popup (such as the ticker of the active cell) that the pointer left the table for, or null. */
    private JPopupMenu popupEntered;

    private boolean columnDragged;
    private boolean columnResized;

    public Grid() {
        this(null, null);
    }

    public Grid(GridDefinition gridDefinition, TableModel tableModel) {
        super(new BorderLayout());
        this.gridDefinition = gridDefinition;
        mappedModel = new MappedTableModel(null);
        table = new GridTable(this, mappedModel);
        table.setAutoCreateColumnsFromModel(false);
        table.setFillsViewportHeight(true);
        scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
        installListeners();
        setModel(tableModel);
    }

    // ------------------------------------------------------------------ model and columns

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel tableModel) {
        this.model = tableModel;
        // the mapped model tells the table its structure changed, and the table has the columns made again
        mappedModel.setModel(tableModel);
    }

    public GridDefinition getGridDefinition() {
        return gridDefinition;
    }

    public void setGridDefinition(GridDefinition gridDefinition) {
        this.gridDefinition = gridDefinition;
        createColumns();
    }

    public TableUI getTableUI() {
        return table.getUI();
    }

    /** Makes the columns of the definition (every model column without one), in the definition's order. */
    protected void createColumns() {
        columns.clear();
        TableColumnModel cm = new DefaultTableColumnModel();
        if (model != null) {
            GridDefinition def = gridDefinition;
            if (def == null) {
                def = GridDefinition.createDefault(getName(), model);
            }
            boolean[] used = new boolean[model.getColumnCount()];
            for (ColumnDefinition cd : def.getColumnDefinitions()) {
                int index = findModelColumn(cd.getTableModelColumnName());
                if (index < 0) {
                    logger.warn("Grid column not in the model: " + cd.getTableModelColumnName());
                    continue;
                }
                used[index] = true;
                columns.add(createColumn(cd, index));
            }
            if (gridDefinition == null) {
                for (int i = 0; i < used.length; i++) {
                    if (!used[i]) {
                        columns.add(createColumn(new ColumnDefinition(model.getColumnName(i)), i));
                    }
                }
            }
            for (ExtendedTableColumn c : columns) {
                if (c.isVisible()) {
                    cm.addColumn(c);
                }
            }
            if (gridDefinition != null) {
                table.getTableHeader().setReorderingAllowed(gridDefinition.getUserCanReorderColumns());
                table.getTableHeader().setResizingAllowed(gridDefinition.getUserCanResizeColumns());
            }
        }
        table.setColumnModel(cm);
        installColumnModelListener();
    }

    private int findModelColumn(String name) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumnName(i) != null && model.getColumnName(i).equals(name)) {
                return i;
            }
        }
        // a definition may name a column by its index
        try {
            int i = Integer.parseInt(name);
            return i >= 0 && i < model.getColumnCount() ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Makes the column for a definition, with the definition's renderer and a sorting header. */
    protected ExtendedTableColumn createColumn(ColumnDefinition definition, int modelIndex) {
        ExtendedTableColumn column = new ExtendedTableColumn(definition, modelIndex);
        column.setHeaderRenderer(new HeaderCellRenderer());
        String rendererName = definition.getRendererClassName();
        if (rendererName != null) {
            Object r = instantiate(rendererName);
            if (r instanceof TableCellRenderer) {
                column.setCellRenderer((TableCellRenderer) r);
            }
        }
        return column;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            logger.error("Cannot create " + className, e);
            return null;
        }
    }

    /** @return every column of the grid, shown ones first in their order, then the hidden ones */
    public List<ExtendedTableColumn> getColumns() {
        List<ExtendedTableColumn> list = getVisibleColumns();
        for (ExtendedTableColumn c : columns) {
            if (!list.contains(c)) {
                list.add(c);
            }
        }
        return list;
    }

    /** @return the shown columns in their order */
    public List<ExtendedTableColumn> getVisibleColumns() {
        List<ExtendedTableColumn> list = new ArrayList<ExtendedTableColumn>();
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            if (cm.getColumn(i) instanceof ExtendedTableColumn) {
                list.add((ExtendedTableColumn) cm.getColumn(i));
            }
        }
        return list;
    }

    /**
     * Shows the given columns in the given order and hides the others.
     *
     * @param keepWidths whether the columns keep their widths (otherwise they take their preferred widths)
     */
    public void setVisibleColumns(List<ExtendedTableColumn> visible, boolean keepWidths) {
        TableColumnModel cm = table.getColumnModel();
        while (cm.getColumnCount() > 0) {
            cm.removeColumn(cm.getColumn(0));
        }
        for (ExtendedTableColumn c : columns) {
            c.setVisible(visible.contains(c));
        }
        for (ExtendedTableColumn c : visible) {
            if (!columns.contains(c)) {
                columns.add(c);
            }
            if (!keepWidths) {
                c.setWidth(c.getPreferredWidth());
            }
            c.setVisible(true);
            cm.addColumn(c);
        }
        table.revalidate();
        table.repaint();
    }

    /** @return the shown column at the view index, or (past the shown ones) a hidden column */
    public TableColumn getTableColumn(int index) {
        List<ExtendedTableColumn> all = getColumns();
        TableColumnModel cm = table.getColumnModel();
        if (index >= 0 && index < cm.getColumnCount()) {
            return cm.getColumn(index);
        }
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    /** @return the model index of the column at the view index, or -1 */
    public int getColumnModelIndex(int viewColumn) {
        if (viewColumn < 0 || viewColumn >= table.getColumnCount()) {
            return -1;
        }
        return table.getColumnModel().getColumn(viewColumn).getModelIndex();
    }

    public int viewColumnToModelColumn(int viewColumn) {
        return getColumnModelIndex(viewColumn);
    }

    public int viewRowToModelRow(int viewRow) {
        return viewRow < 0 ? -1 : mappedModel.realRowToMappedRow(viewRow);
    }

    public int modelRowToViewRow(int modelRow) {
        return modelRow < 0 ? -1 : mappedModel.mappedRowToRealRow(modelRow);
    }

    // ------------------------------------------------------------------ selection

    public void setSelectionMode(int mode) {
        table.setSelectionMode(mode);
    }

    /** @return the selected view rows */
    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }

    public int getSelectedRowCount() {
        return table.getSelectedRowCount();
    }

    public void setSelectedRow(int row) {
        if (row >= 0 && row < table.getRowCount()) {
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    /** Selects the view rows from first to last (inclusive). */
    public void setSelectedRows(int first, int last) {
        int n = table.getRowCount();
        if (n == 0 || first < 0) {
            table.clearSelection();
            return;
        }
        table.setRowSelectionInterval(Math.min(first, n - 1), Math.min(Math.max(first, last), n - 1));
    }

    /** Scrolls the grid so that the view row shows. */
    public void scrollToRow(int row) {
        if (row >= 0 && row < table.getRowCount()) {
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    public void clearRowSelection() {
        table.clearSelection();
    }

    /** Whether the row under the mouse is selected as the mouse moves over the grid. */
    public void setSelectionFollowsMouse(boolean follows) {
        selectionFollowsMouse = follows;
    }

    protected boolean getSelectionFollowsMouse() {
        return selectionFollowsMouse;
    }

    public void setSelectionForeground(Color c) {
        table.setSelectionForeground(c);
    }

    public Color getSelectionForeground() {
        return table.getSelectionForeground();
    }

    public void setSelectionBackground(Color c) {
        table.setSelectionBackground(c);
    }

    public Color getSelectionBackground() {
        return table.getSelectionBackground();
    }

    // ------------------------------------------------------------------ geometry

    /** @return the rectangle of the view cell in the grid's coordinates (below the header, as scrolled) */
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        return SwingUtilities.convertRectangle(table, table.getCellRect(row, column, includeSpacing), this);
    }

    /** @return the view row at the point (table coordinates), or -1 */
    public int rowAtPoint(Point p) {
        return table.rowAtPoint(p);
    }

    public int columnAtPoint(Point p) {
        return table.columnAtPoint(p);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        return table.getCellRenderer(row, column);
    }

    public void setAutoResizeMode(int mode) {
        table.setAutoResizeMode(mode);
    }

    public int getAutoResizeMode() {
        return table.getAutoResizeMode();
    }

    public int getRowHeight() {
        return table.getRowHeight();
    }

    public void setRowHeight(int height) {
        table.setRowHeight(Math.max(MIN_ROW_HEIGHT, height));
    }

    public int getActiveCellRow() {
        return activeRow;
    }

    public int getActiveCellColumn() {
        return activeColumn;
    }

    // ------------------------------------------------------------------ look

    public void setFont(Font font) {
        super.setFont(font);
        if (table != null && font != null) {
            table.setFont(font);
            int h = table.getFontMetrics(font).getHeight() + 4;
            if (!cellHeightResizingEnabled || table.getRowHeight() < h) {
                table.setRowHeight(h);
            }
            if (table.getTableHeader() != null) {
                table.getTableHeader().setFont(font);
            }
        }
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (table != null) {
            table.setBackground(c);
            scrollPane.getViewport().setBackground(c);
        }
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (table != null) {
            table.setForeground(c);
        }
    }

    public void setColorRule(AbstractCompoundObjectColorRule rule) {
        this.colorRule = rule;
        table.repaint();
    }

    public void setBlankLineColor(Color c) {
        this.blankLineColor = c;
        table.repaint();
    }

    public Color getBlankLineColor() {
        return blankLineColor;
    }

    public void repaint() {
        super.repaint();
        if (table != null) {
            table.repaint();
        }
    }

    // ------------------------------------------------------------------ row height resizing

    /** Whether the user may change the row height by dragging a row's bottom edge. */
    public void setCellHeightResizingEnabled(boolean enabled) {
        boolean old = cellHeightResizingEnabled;
        cellHeightResizingEnabled = enabled;
        if (old != enabled) {
            firePropertyChange(CELL_HEIGHT_RESIZING_PROPERTY, old, enabled);
        }
    }

    public boolean isCellHeightResizingEnabled() {
        return cellHeightResizingEnabled;
    }

    /** @return whether the user is dragging a row edge right now */
    public boolean isRowResizing() {
        return rowResizing;
    }

    /** Called when the user changed the row height. */
    protected void rowHeightChanged(int height) {
    }

    // ------------------------------------------------------------------ column drag state

    public boolean isColumnBeingDragged() {
        return columnDragged;
    }

    public boolean isColumnBeingResized() {
        return columnResized;
    }

    public void columnDragFinished() {
        columnDragged = false;
        columnResized = false;
    }

    // ------------------------------------------------------------------ listeners and events

    public void addGridListener(GridListener l) {
        gridListeners.add(GridListener.class, l);
    }

    public void removeGridListener(GridListener l) {
        gridListeners.remove(GridListener.class, l);
    }

    /** Makes a grid event for the view cell (x, y relative to the cell). */
    protected GridEvent createGridEvent(int type, int row, int column, MouseEvent e) {
        int modelRow = row < 0 ? -1 : viewRowToModelRow(row);
        int modelColumn = column < 0 ? -1 : getColumnModelIndex(column);
        int x = 0;
        int y = 0;
        if (e != null && row >= 0 && column >= 0) {
            Rectangle cell = table.getCellRect(row, column, true);
            Point p = e.getPoint();
            if (e.getComponent() != table) {
                p = javax.swing.SwingUtilities.convertPoint(e.getComponent(), p, table);
            }
            x = p.x - cell.x;
            y = p.y - cell.y;
        }
        return new GridEvent(this, type, row, column, modelRow, modelColumn, x, y, e);
    }

    protected void fireGridEvent(GridEvent evt) {
        GridListener[] listeners = gridListeners.getListeners(GridListener.class);
        for (GridListener l : listeners) {
            switch (evt.getType()) {
            case GridEvent.ROW_SELECTION_CHANGED:
                l.gridRowSelectionChanged(evt);
                break;
            case GridEvent.ACTIVE_CELL_CHANGED:
                l.gridActiveCellChanged(evt);
                break;
            case GridEvent.FOCUS_CELL_CHANGED:
                l.gridFocusCellChanged(evt);
                break;
            case GridEvent.CELL_DOUBLE_CLICKED:
                l.gridCellDoubleClicked(evt);
                break;
            default:
                l.gridCellClicked(evt);
                break;
            }
        }
    }

    private void setActiveCell(int row, int column, MouseEvent e) {
        if (row != activeRow || column != activeColumn) {
            activeRow = row;
            activeColumn = column;
            fireGridEvent(createGridEvent(GridEvent.ACTIVE_CELL_CHANGED, row, column, e));
        }
    }

    private void installListeners() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int row = table.getSelectionModel().getLeadSelectionIndex();
                fireGridEvent(createGridEvent(GridEvent.ROW_SELECTION_CHANGED, row, -1, null));
                checkFocusCell();
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                if (cellHeightResizingEnabled && isOnRowEdge(e.getPoint())) {
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                } else if (!rowResizing) {
                    table.setCursor(Cursor.getDefaultCursor());
                }
                setActiveCell(row, col, e);
                if (row >= 0 && !rowResizing && getSelectionFollowsMouse() && !table.isRowSelected(row)) {
                    setSelectedRow(row);
                }
            }

            public void mouseEntered(MouseEvent e) {
                // back from a popup that has closed meanwhile: the cell is entered anew
                if (popupEntered != null && !popupEntered.isShowing()) {
                    setActiveCell(-1, -1, e);
                }
                popupEntered = null;
            }

            public void mouseExited(MouseEvent e) {
                if (!rowResizing) {
                    table.setCursor(Cursor.getDefaultCursor());
                }
                // onto a popup opened for the cell (such as its ticker), the pointer has not left the cell
                popupEntered = getPopupAt(e.getLocationOnScreen());
                if (popupEntered == null) {
                    setActiveCell(-1, -1, e);
                }
            }

            public void mousePressed(MouseEvent e) {
                if (cellHeightResizingEnabled && isOnRowEdge(e.getPoint())) {
                    int row = table.rowAtPoint(new Point(e.getX(), e.getY() - RESIZE_MARGIN));
                    resizingRowTop = row < 0 ? 0 : table.getCellRect(row, 0, true).y;
                    rowResizing = true;
                }
            }

            public void mouseDragged(MouseEvent e) {
                if (rowResizing) {
                    int h = Math.max(MIN_ROW_HEIGHT, e.getY() - resizingRowTop);
                    if (h != table.getRowHeight()) {
                        table.setRowHeight(h);
                        rowHeightChanged(h);
                    }
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (rowResizing) {
                    rowResizing = false;
                    table.setCursor(Cursor.getDefaultCursor());
                }
            }
        };
        table.addMouseListener(mouse);
        table.addMouseMotionListener(mouse);

        final JTableHeader header = table.getTableHeader();
        MouseAdapter headerMouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                columnDragFinished();
            }

            public void mouseDragged(MouseEvent e) {
                if (header.getResizingColumn() != null) {
                    columnResized = true;
                } else if (header.getDraggedColumn() != null) {
                    columnDragged = true;
                }
            }
        };
        header.addMouseListener(headerMouse);
        header.addMouseMotionListener(headerMouse);
    }

    private void installColumnModelListener() {
        table.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    checkFocusCell();
                }
            }
        });
    }

    private void checkFocusCell() {
        int row = table.getSelectionModel().getLeadSelectionIndex();
        int col = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        if (row != focusRow || col != focusColumn) {
            focusRow = row;
            focusColumn = col;
            fireGridEvent(createGridEvent(GridEvent.FOCUS_CELL_CHANGED, row, col, null));
        }
    }

    /** @return the showing popup menu at the screen point (in a window's layered pane or a window of its own), or null */
    private static JPopupMenu getPopupAt(Point screen) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                Point p = new Point(screen);
                SwingUtilities.convertPointFromScreen(p, w);
                Component c = SwingUtilities.getDeepestComponentAt(w, p.x, p.y);
                while (c != null && !(c instanceof JPopupMenu)) {
                    c = c.getParent();
                }
                if (c != null) {
                    return (JPopupMenu) c;
                }
            }
        }
        return null;
    }

    private boolean isOnRowEdge(Point p) {
        int row = table.rowAtPoint(new Point(p.x, p.y - RESIZE_MARGIN));
        if (row < 0) {
            return false;
        }
        Rectangle r = table.getCellRect(row, 0, true);
        int bottom = r.y + r.height;
        return Math.abs(p.y - bottom) <= RESIZE_MARGIN;
    }

    // ------------------------------------------------------------------ drag and drop, popups, actions

    /** Lets drags start on the grid's cells. */
    public DragGestureRecognizer getDragGestureRecogniser(DragSource dragSource, int actions,
            DragGestureListener listener) {
        return dragSource.createDefaultDragGestureRecognizer(table, actions, listener);
    }

    /** Makes the grid's cells and empty area accept drops for the listener. */
    public void makeDropTarget(DropTargetListener listener) {
        new DropTarget(table, listener);
        new DropTarget(scrollPane.getViewport(), listener);
    }

    /** Shows the popup where the mouse event happened. */
    public void displayPopupMenu(MouseEvent e, JPopupMenu menu) {
        Component c = e.getComponent() != null ? e.getComponent() : table;
        menu.show(c, e.getX(), e.getY());
    }

    /** Property fired when a filter popup of the grid closed (its filters may have changed). */
    public static final String FILTER_PROPERTY = "FilterChanged";

    /** Called when a filter popup of the grid closes: listeners of FILTER_PROPERTY re-filter, the grid repaints. */
    public void filterPopupEvent() {
        firePropertyChange(FILTER_PROPERTY, false, true);
        table.revalidate();
        repaint();
    }

    public Action getAction(String name) {
        return actions.get(name);
    }

    public void putAction(String name, Action action) {
        actions.put(name, action);
    }

    // ------------------------------------------------------------------ state

    /** Saves the column order, widths and visibility, and the row height, under the node. */
    public void saveState(Preferences node) throws BackingStoreException {
        Preferences cols = node.node("columns");
        cols.clear();
        List<ExtendedTableColumn> all = getColumns();
        for (int i = 0; i < all.size(); i++) {
            ExtendedTableColumn c = all.get(i);
            Preferences cn = cols.node(Integer.toString(i));
            cn.put("id", String.valueOf(c.getIdentifier()));
            cn.putInt("width", c.getWidth());
            cn.putBoolean("visible", c.isVisible());
            cn.putInt("alignment", c.getAlignment());
        }
        node.putInt("rowHeight", table.getRowHeight());
        node.putInt("autoResizeMode", table.getAutoResizeMode());
        node.putBoolean("cellHeightResizing", cellHeightResizingEnabled);
    }

    /** Restores what saveState saved; columns not known to the grid are ignored. */
    public void loadState(Preferences node) throws BackingStoreException {
        if (node.nodeExists("columns")) {
            Preferences cols = node.node("columns");
            String[] names = cols.childrenNames();
            ExtendedTableColumn[] order = new ExtendedTableColumn[names.length];
            List<ExtendedTableColumn> visible = new ArrayList<ExtendedTableColumn>();
            boolean any = false;
            for (String name : names) {
                int index;
                try {
                    index = Integer.parseInt(name);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (index < 0 || index >= order.length) {
                    continue;
                }
                Preferences cn = cols.node(name);
                String id = cn.get("id", null);
                for (ExtendedTableColumn c : columns) {
                    if (String.valueOf(c.getIdentifier()).equals(id)) {
                        int width = cn.getInt("width", c.getPreferredWidth());
                        c.setPreferredWidth(width);
                        c.setWidth(width);
                        c.setAlignment(cn.getInt("alignment", c.getAlignment()));
                        if (cn.getBoolean("visible", true)) {
                            order[index] = c;
                        }
                        any = true;
                    }
                }
            }
            for (ExtendedTableColumn c : order) {
                if (c != null) {
                    visible.add(c);
                }
            }
            if (any) {
                setVisibleColumns(visible, true);
            }
        }
        int rowHeight = node.getInt("rowHeight", -1);
        if (rowHeight > 0) {
            table.setRowHeight(Math.max(MIN_ROW_HEIGHT, rowHeight));
        }
        table.setAutoResizeMode(node.getInt("autoResizeMode", table.getAutoResizeMode()));
        setCellHeightResizingEnabled(node.getBoolean("cellHeightResizing", cellHeightResizingEnabled));
    }

    // ------------------------------------------------------------------ the table

    /** The grid's JTable: applies the grid's colour rule to every cell it renders. */
    static class GridTable extends JTable {
        private static final long serialVersionUID = 1L;

        private final Grid grid;

        GridTable(Grid grid, TableModel model) {
            super(model);
            this.grid = grid;
        }

        Grid getGrid() {
            return grid;
        }

        public void updateUI() {
            setUI(new LineControllingTableUI());
        }

        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);
            if (grid != null && grid.colorRule != null) {
                boolean selected = isCellSelected(row, column);
                boolean focus = selected && getSelectionModel().getLeadSelectionIndex() == row
                        && getColumnModel().getSelectionModel().getLeadSelectionIndex() == column;
                // view indexes, as JTable hands them to its renderers (the rules ask the table for its renderer)
                Color[] colors = grid.colorRule.getCellColors(this, getValueAt(row, column), row, column,
                        selected, focus);
                if (colors != null) {
                    if (colors.length > 0 && colors[0] != null && !selected) {
                        c.setForeground(colors[0]);
                    }
                    if (colors.length > 1 && colors[1] != null && !selected) {
                        c.setBackground(colors[1]);
                    }
                }
            }
            return c;
        }

        public void tableChanged(TableModelEvent e) {
            super.tableChanged(e);
            if (grid != null && e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                grid.createColumns();
            }
        }
    }
}
