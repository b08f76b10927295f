/*
 * Shows the ticker model as a table with one row per model row, the ticket column hidden and fixed
 * preferred widths for the rest. One renderer class paints every cell in the ticker colours, turns
 * prices into their string values and colours unselected rows by the probable buy or sell side of
 * the row's display object. tickerChanged makes the table reread the model before the base
 * repaint.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The list ticker window: the latest price changes (trades), RFQs and new
 * strategies of the subscribed commodities, newest first, one per line.
 */
public class ListTickerWindow extends TickerWindow {

    private static final Dimension WINDOW_SIZE = new Dimension(520, 300);

    /**
     * Preferred widths by view position, set after the ticket column is removed, so they belong to
     * the columns that remain; the table needs at least five of them.
     */
    private static final int[] COLUMN_WIDTHS = { 180, 60, 70, 80, 70 };

    private final JTable table;

    public ListTickerWindow() {
        super(ListTickerTool.TOOL_NAME);

        table = new JTable(model);
        table.setDefaultRenderer(Object.class, new TickerRenderer());
        // JTable picks renderers by column class, so Price columns need their own registration to
        // reach this renderer.
        table.setDefaultRenderer(Price.class, new TickerRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        // the ticket column has no values in this window
        TableColumn ticket = table.getColumnModel().getColumn(TickerModel.TICKET_COLUMN);
        // Removing it from the column model only hides it, so model and view indexes no longer
        // match, which is why the renderer converts the column index.
        table.getColumnModel().removeColumn(ticket);
        for (int i = 0; i < COLUMN_WIDTHS.length; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
        }
        table.setFillsViewportHeight(true);

        add(new JScrollPane(table), BorderLayout.CENTER);
        setWindowSize(WINDOW_SIZE);
    }

    protected void tickerChanged() {
        model.fireTableDataChanged();
        super.tickerChanged();
    }

    /** Shows a line in the ticker colours: a probable buy or sell in its side's colour. */
    private class TickerRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, row, column);
            if (value instanceof Price) {
                setText(((Price) value).getStringValue());
            }
            int modelColumn = tbl.convertColumnIndexToModel(column);
            setHorizontalAlignment(modelColumn == TickerModel.VOLUME_COLUMN
                    || modelColumn == TickerModel.PRICE_COLUMN ? SwingConstants.RIGHT : SwingConstants.LEADING);
            if (!isSelected) {
                setBackground(COLOR_TICKER_BG.getColor());
                setForeground(COLOR_TICKER_FG.getColor());
                // No row sorter is set, so the view row is the model row; the bound check skips
                // rows the model no longer has.
                if (row < model.getRowCount()) {
                    TickerDisplayObject ltdo = model.getDisplayObject(row);
                    if (ltdo != null && ltdo.bestGuess == TickerDisplayObject.PROBABLY_A_BUY) {
                        setForeground(COLOR_TICKER_BUY_FG.getColor());
                    } else if (ltdo != null && ltdo.bestGuess == TickerDisplayObject.PROBABLY_A_SELL) {
                        setForeground(COLOR_TICKER_SELL_FG.getColor());
                    }
                }
            }
            return this;
        }
    }
}
