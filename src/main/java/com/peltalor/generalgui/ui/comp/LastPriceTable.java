/*
 * Shows recent traded prices for one Tradable in a two-column JTable backed by a
 * LastPriceTableModel, which holds the tradable and the row capacity. Construction sets the model,
 * then initTable installs renderers, freezes the column set and sizes both columns from the cell
 * contents. Font changes recompute row height and column widths. The visibleRows setting drives
 * the preferred viewport height, so a surrounding scroll pane shows that many rows. setTradable
 * and dispose only hand the tradable on to the model.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.LastPriceTableModel;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The Last Price table shows the last traded prices.
 */
public class LastPriceTable extends JTable implements Disposable {
    /**
     * Shared by every instance and created lazily by the first initTable call.
     */
    protected static PriceDescriptionRenderer priceDescriptionRenderer;

    protected LastPriceTableModel model;

    /**
     * Number of rows the viewport should show; 0 leaves the preferred height to the table itself.
     */
    protected int visibleRows;

    /**
     * The default of 20 only matters for the no-argument constructor, which never assigns this
     * field.
     */
    private int capacity = 20;

    public LastPriceTable() {
        // null matches only the Tradable constructor, since an int cannot be null.
        this(null);
    }
    /**
     * Creates a Last Price table with the given number of rows.
     */
    public LastPriceTable(int capacity) {
        this.capacity = capacity;
        model = new LastPriceTableModel(null, capacity);
        setModel(model);
        initTable();
    }

    /**
     * Creates a Last Price table for the given tradable.
     */
    private LastPriceTable(Tradable tradable) {
        model = new LastPriceTableModel(tradable);
        setModel(model);
        initTable();
    }

    private void initTable() {
        setDefaultRenderer(Price.class, PriceTableCellRenderer.getSingleLineInstance());
        if (priceDescriptionRenderer == null)
            priceDescriptionRenderer = new PriceDescriptionRenderer();

        setDefaultRenderer(String.class, priceDescriptionRenderer);
        // Turned off after setModel has already built the columns, so later model structure
        // changes keep the existing columns and the widths set below.
        setAutoCreateColumnsFromModel(false);
        getTableHeader().setReorderingAllowed(false);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(false);

        setColumnWidths();
    }

    public void setTradable(Tradable tradable) {
        setTradable(tradable, capacity);
    }


    /**
     * Sets the tradable for this table. A null value will clear the table.
     */
    public void setTradable(Tradable tradable, int capacity) {
        model.setTradable(tradable, capacity);
    }

    /**
     * Returns the tradable for this table.
     */
    public Tradable getTradable() {
        return model.getTradable();
    }

    public void setVisibleRows(int visibleRows) {
        this.visibleRows = visibleRows;
        revalidate();
    }

    public int getVisibleRows() {
        return visibleRows;
    }

    public void setFont(Font font) {
        Font oldFont = getFont();
        super.setFont(font);
        // Row height and column widths are recomputed only when the size changes or no font was
        // set before, since both depend on font metrics.
        if (oldFont == null || font.getSize() != oldFont.getSize()) {
            setRowHeight(getFontMetrics(font).getHeight());
            setColumnWidths();
        }
    }

    /**
     * True while the table's preferred width fits the viewport, so the table stretches to fill it.
     * Once it is wider, it keeps its preferred width and the viewport scrolls horizontally.
     */
    public boolean getScrollableTracksViewportWidth() {
        if (getParent() instanceof JViewport) {
            JViewport viewport = (JViewport) getParent();
            int width = viewport.getWidth();
            Dimension prefSize = getPreferredSize();
            return (prefSize.width <= width);
        }
        return false;
    }

    public Dimension getPreferredScrollableViewportSize() {
        Dimension d = getPreferredSize();
        // Example: 5 visible rows, font height 16 and intercell height 1 give 5 * 17 = 85 pixels.
        if (visibleRows != 0)
            d.height = visibleRows * (getFontMetrics(getFont()).getHeight() + getIntercellSpacing().height);

        return d;
    }

    public void dispose() {
        setTradable(null);
    }

    /**
     * Sets the column widths to be the size of the most width data cell plus 10%.
     */
    private void setColumnWidths() {
        // setFont can run while JTable's own constructor installs look-and-feel defaults, before
        // model is assigned; this check skips sizing then.
        if (model != null) {
            int col0Width = getColumnPreferredWidth(0);
            int col1Width = getColumnPreferredWidth(1);
            TableColumnModel colModel = getColumnModel();
            TableColumn col0 = colModel.getColumn(0);
            TableColumn col1 = colModel.getColumn(1);

            // Column 0 is capped at its content width, so any extra width goes to column 1.
            col0.setMaxWidth(col0Width);
            col0.setPreferredWidth(col0Width);
            col0.setWidth(col0Width);

            // Column 1 is kept wide enough for eight digits; with a '0' 7 pixels wide that is 56
            // pixels.
            int minCol1Width = 8 * getFontMetrics(getFont()).charWidth('0');
            if (col1Width < minCol1Width)
                col1Width = minCol1Width;

            col1.setPreferredWidth(col1Width);
            col1.setMinWidth(minCol1Width);
            col1.setWidth(col1Width);
        }
    }

    /**
     * Returns the widest preferred width of a cell in the given
     * column.
     */
    private int getColumnPreferredWidth(int column) {
        int prefWidth = 0;

        int rows = model.getRowCount();
        // The renderer looked up for row 0 is reused for every row of the column. With no rows the
        // loop is skipped and 0 is returned.
        TableCellRenderer renderer = getCellRenderer(0, column);
        Component comp;
        Dimension d;

        for (int i = 0; i < rows; ++i) {
            comp = prepareRenderer(renderer, i, column);
            d = comp.getPreferredSize();
            if (d.width > prefWidth)
                prefWidth = d.width;
        }

        // Example: a widest cell of 80 pixels gives 88; the cast truncates any fraction.
        return (int) (prefWidth * 1.10); // 10% extra width for better appearance
    }

    /**
     * Cell renderer for description cells, drawn centred on a raised
     * bevelled border with the panel background colour.
     */
    private static class PriceDescriptionRenderer extends DefaultTableCellRenderer {
        private final Border border;
        private final Color bgColor;

        PriceDescriptionRenderer() {
            border = BorderFactory.createCompoundBorder(
                    BorderFactory.createRaisedBevelBorder(),
                    BorderFactory.createEmptyBorder(0, 4, 0, 4));

            // Background taken from a fresh JPanel, which is the look-and-feel panel colour at
            // construction time.
            bgColor = (new JPanel()).getBackground();
        }

        public Component getTableCellRendererComponent(JTable tbl, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            // super sets the background from the table and selection state on each call, so the
            // panel colour, opacity, centring and border are applied afterwards.
            Component comp = super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, row, column);
            setBackground(bgColor);
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            ((JComponent) comp).setBorder(border);

            return comp;
        }
    }
}
