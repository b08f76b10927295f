package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.csv.ValueParser;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCollector;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCsvFileWriter;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderMatrix.BULK_ORDER_COLUMN;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * The bulk order window: Open reads a csv file of orders (BulkOrderCollector) and shows its
 * rows in the columns of BulkOrderMatrix; Place sends each row as an order through the
 * window's order handler, a refused row in the window's message bar; Save writes the rows
 * to a csv file (BulkOrderCsvFileWriter).
 */
public class BulkOrderWindow extends JWTWindowPane {

    private static final Logger logger = Logger.getLogger(BulkOrderWindow.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final Dimension WINDOW_SIZE = new Dimension(980, 260);

    /** Prefix of the ui_resources keys of the column headers. */
    private static final String HEADER_KEY_PREFIX = "BulkOrderCol";

    private final ProMarkGrid grid;

    private final RowsModel model = new RowsModel();

    private List<BulkOrder> rows = new ArrayList<BulkOrder>();

    /** The rows in the columns of BulkOrderMatrix, as the csv writer puts them. */
    private String[][] matrix = new String[0][];

    private final JFileChooser chooser = new JFileChooser();

    /** The contracts of the orders placed, whose order messages the message bar shows. */
    private final Set<Tradable> placedTradables = new HashSet<Tradable>();

    /** A bulk order window with an order handler of its own (the desktop restores windows this way). */
    public BulkOrderWindow() {
        this(new DefaultOrderHandler());
    }

    /**
     * @param orderHandler the order handler that places the orders
     */
    public BulkOrderWindow(OrderHandler orderHandler) {
        TradingToolUtil.setWindowNameAndIcon(this, BulkOrderTool.TOOL_NAME);
        setOrderHandler(orderHandler);

        GridDefinition def = new GridDefinition(BulkOrderTool.TOOL_NAME);
        for (BULK_ORDER_COLUMN column : BULK_ORDER_COLUMN.values()) {
            def.addColumnDefinition(new ColumnDefinition(column.name(), bundle.getString(HEADER_KEY_PREFIX
                    + column.name()), 70, SwingConstants.LEADING, null, true));
        }
        grid = new ProMarkGrid(def, model);
        add(grid, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("BulkOrderOpen", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open();
            }
        }));
        buttons.add(button("BulkOrderPlace", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                place();
            }
        }));
        buttons.add(button("BulkOrderSave", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        }));
        add(buttons, BorderLayout.NORTH);
        setWindowSize(WINDOW_SIZE);
    }

    private static JButton button(String key, ActionListener listener) {
        JButton button = new JButton(bundle.getString(key));
        button.addActionListener(listener);
        return button;
    }

    /** Reads the rows of the csv file the user chooses. */
    private void open() {
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            rows = new BulkOrderCollector(chooser.getSelectedFile().getPath()).getItems();
        } catch (FileNotFoundException e) {
            report(e.getLocalizedMessage(), e);
            return;
        } catch (URISyntaxException e) {
            report(e.getLocalizedMessage(), e);
            return;
        }
        matrix = new BulkOrderCsvFileWriter(chooser.getSelectedFile(), rows).getMatrix();
        model.fireTableDataChanged();
    }

    /** Places the order of each row; a row that is refused is reported and the next row is placed. */
    private void place() {
        for (int i = 0; i < rows.size(); i++) {
            try {
                Order order = place(rows.get(i));
                if (order != null) {
                    placedTradables.add(order.getTradable());
                }
            } catch (OrderException e) {
                report(MessageFormat.format(bundle.getString("BulkOrderRowError"), i + 1, e.getLocalizedMessage()), e);
            } catch (NumberFormatException e) {
                report(MessageFormat.format(bundle.getString("BulkOrderRowError"), i + 1, e.getLocalizedMessage()), e);
            }
        }
    }

    /** Sends the order of a row: the row's contract, account, side, lots, order type and prices. */
    private Order place(BulkOrder row) throws OrderException {
        RefDataManager refData = SessionContext.getSessionContext().getSession().getRefDataManager();
        Tradable tradable = tradable(refData, row);
        TraderAccount account = row.getAccount() == null ? orderHandler.getSelectedAccount()
                : refData.getTraderAccount(row.getAccount());
        Integer lots = new ValueParser().parseValue(Integer.class, row.getLots());
        Price price1 = tradable == null ? null : tradable.getPriceFormat().getPriceFor(row.getPrice1());
        Price price2 = tradable == null ? null : tradable.getPriceFormat().getPriceFor(row.getPrice2());
        orderHandler.setOrderType(tradable == null ? null : tradable.getExchange().getOrderType(row.getOrderType()));
        return orderHandler.newOrder(BuySell.fromCode(row.getBuySell()), tradable, account,
                lots == null ? 0 : lots.intValue(), price1, price2, orderHandler.getClipSize(),
                orderHandler.isRandom(), orderHandler.getOrderSpecificationType(), false, this);
    }

    /** The contract of the row's exchange, commodity and maturity, or null. */
    private static Tradable tradable(RefDataManager refData, BulkOrder row) {
        Exchange exchange = refData.getExchange(row.getExchange());
        Commodity commodity = exchange == null ? null : exchange.getCommodity(row.getCommodity());
        ListModel tradables = commodity == null ? null : commodity.getTradables();
        for (int i = 0; tradables != null && i < tradables.getSize(); i++) {
            Tradable t = (Tradable) tradables.getElementAt(i);
            if (t.getDate().equals(row.getMaturity())) {
                return t;
            }
        }
        return null;
    }

    /** Writes the rows to the csv file the user chooses. */
    private void save() {
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            new BulkOrderCsvFileWriter(chooser.getSelectedFile(), rows).write();
        } catch (IOException e) {
            report(e.getLocalizedMessage(), e);
        }
    }

    /** Shows the text in the window's message bar. */
    private void report(String text, Exception e) {
        logger.warn(text, e);
        MessagePoster.userMessage(text, Message.MessageSeverity.WARN, grid);
    }

    /** A tradable is shown when an order of the window was placed in it. */
    protected boolean isTradableShownOnScreen(Tradable tradable) {
        return placedTradables.contains(tradable);
    }

    public String getHelpId() {
        return BulkOrderTool.TOOL_NAME;
    }

    protected String getToolName() {
        return BulkOrderTool.TOOL_NAME;
    }

    /** The table of the rows' matrix. */
    private class RowsModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return matrix.length;
        }

        public int getColumnCount() {
            return BULK_ORDER_COLUMN.values().length;
        }

        public String getColumnName(int column) {
            return BULK_ORDER_COLUMN.values()[column].name();
        }

        public Object getValueAt(int row, int column) {
            return matrix[row][column];
        }
    }
}
