/*
 * Builds the login panel where the user picks a price feed implementation from a combo box and
 * edits that implementation's list of server address/port pairs in a table, along with two
 * handshake settings held in spinners. One list, userServers, is shared with the table model, so
 * the actions, the preference loaders and the cell editor all change the table by changing that
 * list and firing model events. Server lists are read from and written to user Preferences under a
 * child node named by the selected factory. Choosing another factory rebuilds the lower area and
 * reloads that factory's servers. A bus listener can replace the list with startup parameters or
 * reload it from preferences. initGUI must build the combo before createAddressPanel runs, because
 * the table, both actions and both spinners are only created there.
 */
package com.peltalor.login;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;
import com.peltalor.api.PriceServerDetails;
import com.peltalor.api.Session;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.ScreenAdapter;
import com.peltalor.util.help.HelpProvider;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Also listens for Enter on the servers table, which ends any cell edit in progress, and reports a
 * fixed help id.
 */
class PriceFeedDetailsPanel extends JPanel implements ActionListener, HelpProvider {

    private static final long serialVersionUID = -1980926717042974032L;

    public static final String ENABLE_ACTIONS = "ENABLE_PRICE_ACTIONS";

    /**
     * Shared by every instance and read each time a label is created, so reloading it only changes
     * text on components built afterwards.
     */
    private static ResourceBundle bundle;

    static {
        bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    }

    /**
     * Labels that already exist keep their old text; only components built after this call use the
     * reloaded bundle.
     */
    public static void reloadBundle() {
        bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    }

    /**
     * Sets the servers table's preferred width to 400 pixels on such displays and 150 otherwise.
     */
    public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    public static final String SERVER_NAMES_NODE = "servers";

    /**
     * initGUI may insert a FakeFactory at index 0 of this list, which changes the list the caller
     * passed in.
     */
    private List<PriceFeedFactory> priceFeedFactories;

    protected LoginHandler loginHandler;

    /**
     * Only the user nodes are read or written below: the combo index sits on userServersNode, each
     * factory's server list sits in a child of it named by the factory, and the handshake values
     * sit on userLoginNode.
     */
    protected Preferences systemLoginNode;
    protected Preferences systemServersNode;
    protected Preferences userLoginNode;
    protected Preferences userServersNode;
    protected String priceServer;

    protected PriceServerDetails selectedServer;

    protected JComboBox priceFeedImplementationCombo;
    protected JTable serversTable;

    /**
     * Kept for the panel's whole life; createAddressPanel empties and refills it on every factory
     * change, so the component added to the layout stays the same.
     */
    private JPanel priceFeedPanel = new JPanel(new BorderLayout());

    protected PriceServerTableModel tableModel;
    protected AddServerAction addServerAction;
    protected boolean panelEnabled = true;

    private RemoveServerAction removeServerAction;
    /**
     * The same list object is given to the table model, so table row i is always
     * userServers.get(i); it is cleared and refilled but never reassigned.
     */
    private List<PriceServerDetails> userServers = new ArrayList<PriceServerDetails>();

    private final static boolean DEFAULT_SSL = false;
    private static final String SSL = "pddSsl";
    /**
     * Each of these strings serves both as the user preference key and as the branding property
     * that supplies the default.
     */
    private static final String HANDSHAKE_INTERVAL_PROPERTY = "pddHandshakeInterval";
    private static final String HANDSHAKE_TIMEOUT_PROPERTY = "pddHandshakeTimeout";

    /**
     * Created only by createAddressPanel, and only when a factory is selected.
     */
    private JSpinner handshakeIntervalField;
    private JSpinner handshakeTimeoutField;

    /**
     * createAddressPanel runs on every combo change, so this flag stops the bus listener from
     * being registered more than once.
     */
    private boolean environmentListenerAdded;

    /**
     * The preference nodes must be assigned before initGUI, because building the GUI reads the
     * saved combo index and loads the selected factory's servers.
     */
    PriceFeedDetailsPanel(LoginHandler loginHandler, List<PriceFeedFactory> priceFeedFactories) {
        this.loginHandler = loginHandler;
        this.systemLoginNode = Config.getSystemNode().node("login");
        this.systemServersNode = systemLoginNode.node("servers").node("price");
        this.userLoginNode = Config.getLoginNode();
        this.priceFeedFactories = priceFeedFactories;
        this.userServersNode = userLoginNode.node("servers").node("price");
        initGUI();

        // In demo mode the list is fixed to one DEMO entry, so editing is switched off once the
        // components exist.
        if (DemoContext.INSTANCE.isDemo()) {
            serversTable.setEnabled(false);
            addServerAction.setEnableState(false);
            removeServerAction.setEnableState(false);
        }
    }

    protected JTable getServersTable() {
        return serversTable;
    }

    /**
     * Puts the selected server first, then the rest in table order, and drops any entry whose port
     * fails validation. For example, with rows A:80, B:x and C:81 and row 2 selected, the result
     * is [C:81, A:80]. The selected entry is skipped in the loop by reference, so it is not listed
     * twice.
     */
    public List<PriceServerDetails> getPriceFeedServers() {
        ArrayList<PriceServerDetails> servers = new ArrayList<PriceServerDetails>(tableModel.getRowCount());
        PriceServerDetails priceServer = getSelectedServer();
        if (priceServer != null && validateAddress(priceServer)) {
            servers.add(priceServer);
        }

        for (int i = 0; i < userServers.size(); i++) {
            Object userServer = userServers.get(i);
            if (userServer != priceServer && validateAddress((PriceServerDetails) userServer)) {
                servers.add((PriceServerDetails) userServer);
            }
        }
        return servers;
    }

    /**
     * Checks only the port; the address is not examined. In demo mode every entry passes.
     * Otherwise the port must be non-empty and made only of Character.isDigit characters, so
     * "8080" passes while "" and "80a" fail.
     */
    private boolean validateAddress(PriceServerDetails server) {
        if (DemoContext.INSTANCE.isDemo()) {
            return true;
        }
        String port = server.getPort();
        int size = port.length();
        for (int i = 0; i < size; i++) {
            if (!Character.isDigit(port.charAt(i))) {
                return false;
            }
        }
        return port.length() > 0;
    }

    public PriceFeedFactory getSelectedPriceFeedFactory() {
        return (PriceFeedFactory) priceFeedImplementationCombo.getSelectedItem();
    }

    /**
     * The table and its model are built only on the first call, and later factory changes reuse
     * them.
     */
    private void createServerTable() {
        if (serversTable == null) {
            tableModel = new PriceServerTableModel();
            tableModel.setUserServers(userServers);
            serversTable = new JTable(tableModel) {
                // Runs after an edited cell is committed, so the add and remove actions and the
                // login action are re-evaluated against the new value. For example, the add action
                // stays off until the last row has a non-blank address.
                @Override
                public void editingStopped(ChangeEvent evt) {
                    super.editingStopped(evt);
                    selectedServerChanged();
                }
            };
            serversTable.getColumnModel().getColumn(PriceServerTableModel.ADDRESS).setPreferredWidth(100);
            serversTable.getColumnModel().getColumn(PriceServerTableModel.PORT).setPreferredWidth(50);
        }
    }

    /**
     * Rebuilds the servers area for the selected factory and returns the shared container. With no
     * factory selected the container is left empty. Otherwise the calls to this method replace the
     * action and spinner fields with new instances and reload that factory's saved servers into
     * the table.
     */
    private JPanel createAddressPanel() {
        createServerTable();
        PriceFeedFactory factory = getSelectedPriceFeedFactory();
        priceFeedPanel.removeAll();
        if (factory != null) {
            JPanel serversPanel = new JPanel(new BorderLayout());
            serversPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Servers")));

            // add the table on the left of button panel

            JPanel buttonPanel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;
            c.gridx = 0;
            c.weighty = 0;
            GuiUtils.setNoMargins(buttonPanel);

            // New action objects replace the fields, so later enable-state calls reach the buttons
            // now on screen.
            addServerAction = new AddServerAction();
            addServerAction.addTo(buttonPanel, c);

            removeServerAction = new RemoveServerAction();
            c.gridy = 1;
            removeServerAction.addTo(buttonPanel, c);

            JLabel label = new JLabel();
            c.gridy = 2;
            c.weighty = 1;
            buttonPanel.add(label, c);

            // allow bold font in table, if possible
            if (Utils.getAllowsBoldFonts()) {
                serversTable.setFont(serversTable.getFont().deriveFont(Font.BOLD));
            }
            serversTable.getTableHeader().setFont(serversTable.getFont());
            // Sets the row height to the header height so the rows stay in step with the header
            // font, which may now be bold.
            serversTable.setRowHeight((int) serversTable.getTableHeader().getPreferredSize().getHeight());
            serversTable.getTableHeader().setResizingAllowed(false);
            serversTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            serversTable.setCellSelectionEnabled(false);
            serversTable.setColumnSelectionAllowed(false);
            serversTable.setRowSelectionAllowed(true);
            serversTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            int headerHeight = serversTable.getTableHeader().getPreferredSize().height;
            // The viewport height is the header plus two rows. Because each row is as tall as the
            // header, a 20-pixel header gives 20 + 2*20 = 60 pixels.
            int width = IS_4K_DISPLAY ? 400 : 150;
            // shows 2 lines
            serversTable.setPreferredScrollableViewportSize(new Dimension(width, headerHeight + 2
                    * serversTable.getRowHeight()));

            serversTable.getSelectionModel().addListSelectionListener(new PriceFeedListSelectionListener());

            // pressing enter stops editing the table
            serversTable.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                    JComponent.WHEN_FOCUSED);
            // Both the press and the release of Enter are routed to actionPerformed, which commits
            // any edit in progress.
            serversTable.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                    JComponent.WHEN_FOCUSED);

            JScrollPane pane = new JScrollPane(serversTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // The table sits at the left of the servers area and the buttons fill the rest; the
            // empty label under the buttons takes the spare height so they stay at the top.
            serversPanel.add(pane, BorderLayout.WEST);
            serversPanel.add(buttonPanel, BorderLayout.CENTER);

            // create other settings panel under the servers panel
            JPanel panel = new JPanel(new GridBagLayout());
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_START;
            c.gridx = 0;
            c.gridy = GridBagConstraints.RELATIVE;
            c.weighty = 0;
            c.insets = new Insets(0, 4, 0, 4);

            panel.setBorder(BorderFactory.createTitledBorder(bundle.getString("SettingsTitle")));

            c.fill = GridBagConstraints.NONE;

            handshakeIntervalField = new JSpinner();
            // The value comes from the user preference, else from the branding property, else 5.
            // The spinner allows any value from 0 to Integer.MAX_VALUE in steps of 1.
            int currentValue = userLoginNode.getInt(HANDSHAKE_INTERVAL_PROPERTY,
                    Branding.getIntProperty(HANDSHAKE_INTERVAL_PROPERTY, 5));
            SpinnerModel model = new SpinnerNumberModel(currentValue, 0, Integer.MAX_VALUE, 1);
            handshakeIntervalField.setPreferredSize(new Dimension(80, handshakeIntervalField.getPreferredSize().height));
            handshakeIntervalField.setModel(model);
            label = new JLabel(bundle.getString("HandshakeInterval"));
            c.weightx = 1;
            c.gridx = 0;
            panel.add(label, c);
            c.weightx = 0;
            c.gridx = 1;
            panel.add(handshakeIntervalField, c);

            handshakeTimeoutField = new JSpinner();
            // Works the same way as the interval spinner, but the final default is 15.
            currentValue = userLoginNode.getInt(HANDSHAKE_TIMEOUT_PROPERTY,
                    Branding.getIntProperty(HANDSHAKE_TIMEOUT_PROPERTY, 15));
            model = new SpinnerNumberModel(currentValue, 0, Integer.MAX_VALUE, 1);
            handshakeTimeoutField.setPreferredSize(new Dimension(80, handshakeTimeoutField.getPreferredSize().height));
            handshakeTimeoutField.setModel(model);
            label = new JLabel(bundle.getString("HandshakeTimeout"));
            c.weightx = 1;
            c.gridx = 0;
            panel.add(label, c);
            c.weightx = 0;
            c.gridx = 1;
            panel.add(handshakeTimeoutField, c);

            priceFeedPanel.add(serversPanel, BorderLayout.CENTER);
            priceFeedPanel.add(panel, BorderLayout.SOUTH);      
            // Runs after the new actions exist, because setting the table selection triggers the
            // selection listener, which updates both actions.
            loadSettings();

            // Under system configuration the server list cannot be added to or shortened.
            addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
            removeServerAction.setEnableState(!loginHandler.isSystemConfiguration());
        }

        if (!environmentListenerAdded) {
            Bus.getAccessor().addListener("eventProperty", environmentListener);
            environmentListenerAdded = true;
        }
        return priceFeedPanel;
    }

    /**
     * The cast holds because the spinner uses a SpinnerNumberModel built from an int value and
     * step, so its values are Integer.
     */
    public int getHandshakeTimeout() {
        return (Integer) handshakeTimeoutField.getValue();
    }

    public int getHandshakeInterval() {
        return (Integer) handshakeIntervalField.getValue();
    }

    /**
     * A non-null value replaces the server list with the startup parameters and switches both
     * actions off. A null value reloads from preferences and asks both actions to enable, which is
     * still subject to each action's own checks.
     */
    private Bus.Listener environmentListener = new Bus.Listener() {
        public void grab(Object key, Object value) {
            LoginHandler.StartupParamsContainer startupParams = (LoginHandler.StartupParamsContainer) value;
            setEnvironment(startupParams);
            boolean enable = startupParams == null;
            addServerAction.setEnableState(enable);
            removeServerAction.setEnableState(enable);
        }
    };

    /**
     * Rebuilds the servers area, which reloads the server list, and then resets both spinners from
     * preferences with the same fallbacks used when they were created.
     */
    void loadPreferences() {
        createAddressPanel();
        handshakeIntervalField.setValue(userLoginNode.getInt(HANDSHAKE_INTERVAL_PROPERTY,
                Branding.getIntProperty(HANDSHAKE_INTERVAL_PROPERTY, 5)));
        handshakeTimeoutField.setValue(userLoginNode.getInt(HANDSHAKE_TIMEOUT_PROPERTY,
                Branding.getIntProperty(HANDSHAKE_TIMEOUT_PROPERTY, 15)));
    }

    /**
     * Refills the shared list for the selected factory. Entries are read from child nodes "0" to
     * count-1, and any entry with an empty address or equal to one already loaded is skipped, so
     * stored indexes and table rows can differ. The saved selection is used as a row index. If it
     * is negative, the first row is chosen; if it is past the end, nothing is selected. For
     * example, count 3 with node 1 empty gives two rows, so a saved selection of 2 selects
     * nothing.
     */
    public void loadSettings() {
        userServers.clear();
        int selectedIndex = -1;
        PriceFeedFactory factory = getSelectedPriceFeedFactory();
        if (DemoContext.INSTANCE.isDemo()) {
            userServers.add(new PriceServerDetails("DEMO", "DEMO"));
        } else if (factory != null) {
            Preferences userPriceNode = userServersNode.node(factory.getSettingNodeName());
            int count = userPriceNode.getInt("priceFeedCount", 0);
            for (int i = 0; i < count; i++) {
                Preferences priceNode = userPriceNode.node(Integer.toString(i));
                String address = priceNode.get("priceFeedIP", ""); //$NON-NLS-1$
                if (!address.equals("")) { //$NON-NLS-1$
                    // A missing port is stored as null.
                    String port = priceNode.get("priceFeedPort", null);
                    PriceServerDetails priceFeedServer = new PriceServerDetails(address, port);
                    if (!userServers.contains(priceFeedServer)) {
                        userServers.add(priceFeedServer);
                    }
                }
            }
            selectedIndex = userPriceNode.getInt("selectedServer", -1);
        }
        tableModel.setUserServers(userServers);
        int rowCount = serversTable.getRowCount();
        if (selectedIndex < 0 && rowCount > 0) {
            selectedIndex = 0;
        }
        if ((selectedIndex >= 0) && (rowCount > selectedIndex)) {
            serversTable.setRowSelectionInterval(selectedIndex, selectedIndex);
        }
    }

    /**
     * Places the factory selector at the top and the servers area below it.
     */
    protected void initGUI() {
        setLayout(new BorderLayout());

        Border border = BorderFactory.createEmptyBorder(8, 4, 4, 4);

        // create price feed selector
        JPanel priceFeedPanel = new JPanel(new BorderLayout());
        border = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        priceFeedPanel.setBorder(border);
        JLabel label = new JLabel(bundle.getString("PriceType"));
        priceFeedPanel.add(label, BorderLayout.BEFORE_LINE_BEGINS);

        PriceFeedFactory pff = new FakeFactory();
        // Add Fake feed if not needed
        Session session = SessionContext.getSessionContext().getSession();
        // Only index 0 is checked for a FakeFactory, so building another panel from the same list
        // does not insert a second one.
        if (!session.needPriceFeed() && !(priceFeedFactories.size() > 0 && priceFeedFactories.get(0) instanceof FakeFactory)) {
            priceFeedFactories.add(0, pff);
        }

        priceFeedImplementationCombo = new JComboBox(priceFeedFactories.toArray());
        priceFeedImplementationCombo.setForeground(Color.black);
        border = BorderFactory.createEmptyBorder(3, 16, 3, 3);
        priceFeedImplementationCombo.setBorder(border);
        // A saved index past the end of the combo, for example after factories were removed, falls
        // back to the first entry.
        int selectedIndex = userServersNode.getInt("priceFeedSelected", 0);
        if (selectedIndex >= priceFeedImplementationCombo.getItemCount()) {
            selectedIndex = 0;
        }
        priceFeedImplementationCombo.setSelectedIndex(selectedIndex);
        ActionListener listener = new PriceFeed_ActionAdapter();
        // The listener is added after the initial selection so that selection does not trigger a
        // rebuild; createAddressPanel is called directly below instead.
        priceFeedImplementationCombo.addActionListener(listener);
        priceFeedPanel.add(priceFeedImplementationCombo, BorderLayout.CENTER);
        add(priceFeedPanel, BorderLayout.NORTH);

        JPanel addressPanel = createAddressPanel();
        add(addressPanel, BorderLayout.CENTER);
    }

    public Component getInitialFocusComponent() {
        return null;
    }

    /**
     * Values are stored as strings with put, and the getInt calls in the loaders parse them back.
     */
    public void commitSettings() {
        userServersNode.put("priceFeedSelected", Integer.toString(priceFeedImplementationCombo.getSelectedIndex()));
        PriceFeedFactory factory = getSelectedPriceFeedFactory();

        if (factory != null) {
            Preferences userPriceNode = userServersNode.node(factory.getSettingNodeName());

            // The count includes rows that are still blank, which loadSettings skips when reading.
            // Child nodes beyond the count are left in place, but reading stops at the count, so
            // they are ignored.
            userPriceNode.put("priceFeedCount", Integer.toString(userServers.size()));

            getSelectedServer();
            int selectedIndex = serversTable.getSelectedRow();

            // Under system configuration the entries themselves are not rewritten, while the
            // count, the selection and the handshake values still are.
            if (!loginHandler.isSystemConfiguration()) {
                for (int i = 0; i < userServers.size(); i++) {
                    PriceServerDetails priceFeedServer = (PriceServerDetails) userServers.get(i);
                    Preferences priceNode = userPriceNode.node(Integer.toString(i));
                    priceNode.put("priceFeedIP", priceFeedServer.getAddress());
                    priceNode.put("priceFeedPort", priceFeedServer.getPort());
                }
            }

            // The row index is saved as shown, and it is -1 when no row is selected.
            userPriceNode.put("selectedServer", Integer.toString(selectedIndex));
            userLoginNode.putInt(HANDSHAKE_INTERVAL_PROPERTY, getHandshakeInterval());
            userLoginNode.putInt(HANDSHAKE_TIMEOUT_PROPERTY, getHandshakeTimeout());
        }
    }

    /**
     * Only reacts to the Enter bindings on the table; committing the edit ends in setValueAt and
     * then in editingStopped.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // key pressed, stop editing
        if (evt.getSource() == serversTable && serversTable.isEditing()) {
            serversTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Called after each committed edit so the action buttons and the login action reflect the
     * edited list.
     */
    protected void selectedServerChanged() {
        addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
        removeServerAction.setEnableState(!loginHandler.isSystemConfiguration());
        loginHandler.updateLoginActionState();
    }

    /**
     * Table rows map one to one onto userServers, so the selected row is used directly as the list
     * index. Returns null when no row is selected or the index is past the end.
     */
    private PriceServerDetails getSelectedServer() {
        int index = serversTable.getSelectedRow();
        PriceServerDetails server = null;
        if (index > -1) {
            if (userServers.size() > index) {
                server = (PriceServerDetails) userServers.get(index);
            }
        }
        return server;
    }

    /**
     * With startup parameters, the list holds their non-null servers, or the single DEMO entry in
     * demo mode, and the first row is selected. With null, the saved settings are reloaded
     * instead.
     */
    public void setEnvironment(LoginHandler.StartupParamsContainer startupParamsContainer) {
        if (startupParamsContainer != null) {
            userServers.clear();

            if (DemoContext.INSTANCE.isDemo()) {
                userServers.add(new PriceServerDetails("DEMO", "DEMO"));
            } else {
                for (PriceServerDetails server : startupParamsContainer.priceFeeds) {
                    if (server != null) {
                        userServers.add(server);
                    }
                }
            }
            tableModel.setUserServers(userServers);
            if (tableModel.getRowCount() > 0) {
                serversTable.setRowSelectionInterval(0, 0);
            }
        } else {
            loadPreferences();
        }
    }

    /**
     * Commits any text still in the editor so it reaches the model before the servers are read or
     * saved.
     */
    public void stopEditing() {
        if (serversTable.getCellEditor() != null) {
            serversTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Even when cond is true, each action applies its own check, so a button can stay disabled.
     */
    public void enableComponents(boolean cond) {
        priceFeedImplementationCombo.setEnabled(cond);
        serversTable.setEnabled(cond);
        addServerAction.setEnableState(cond);
        removeServerAction.setEnableState(cond);

        handshakeIntervalField.setEnabled(cond);
        handshakeTimeoutField.setEnabled(cond);
    }

    public String getHelpId() {
        return "Login.PriceFeedPanel";
    }

    protected class AddServerAction extends BasicAction {

        protected AddServerAction() {
            super(bundle.getString("AddServer"), null);
            putValue(Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle, "InsertAfterRow_image"));
        }

        /**
         * Enables adding only when asked to and when the table is empty or its last row has a
         * non-blank address. For example, rows [A, " "] keep the action off, so blank rows cannot
         * pile up.
         */
        public void setEnableState(boolean panelEnabled) {
            if (panelEnabled && tableModel != null) {
                int rowCount = tableModel.getRowCount();
                if (rowCount > 0) {
                    String address = (String) tableModel.getValueAt(rowCount - 1, PriceServerTableModel.ADDRESS);
                    panelEnabled = address != null && !address.trim().equals("");
                }
            }
            setEnabled(panelEnabled);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // Appends a blank entry, tells the table about the new last row, selects it and starts
            // editing its address cell.
            userServers.add(new PriceServerDetails("", ""));
            int row = tableModel.getRowCount() - 1;
            tableModel.fireTableRowsInserted(row, row);
            serversTable.setRowSelectionInterval(row, row);
            serversTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            serversTable.requestFocus();
            serversTable.editCellAt(row, 0);
            setEnabled(!loginHandler.isSystemConfiguration());
        }
    }

    protected class RemoveServerAction extends BasicAction {
        protected RemoveServerAction() {
            super(bundle.getString("RemoveServer"), null);
            putValue(Action.SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle, "DeleteRow_image"));
        }

        /**
         * Enabled only when asked to and when a row is selected.
         */
        public void setEnableState(boolean panelEnabled) {
            int index = serversTable.getSelectedRow();
            setEnabled(panelEnabled && index != -1);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (loginHandler.isSystemConfiguration()) {
                return;
            }
            // Commits any pending edit before rows shift, so the typed value lands on the row it
            // was meant for.
            if (serversTable.getCellEditor() != null) {
                serversTable.getCellEditor().stopCellEditing();
            }
            int index = serversTable.getSelectedRow();
            if (index >= 0 && index < userServers.size()) {
                userServers.remove(index);
                tableModel.fireTableRowsDeleted(index, index);
                // Selection moves to the row above the removed one, or stays at the top. Removing
                // row 2 of 3 selects row 1, and removing row 0 of 3 selects the new row 0.
                if (index > 0) {
                    serversTable.setRowSelectionInterval(index - 1, index - 1);
                } else if (serversTable.getRowCount() > 0) {
                    serversTable.setRowSelectionInterval(0, 0);
                }
                // The last row may have changed, so the add action checks again for a trailing
                // blank row.
                addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
            }
        }
    }

    /**
     * Rebuilds the servers area for the newly chosen factory and re-lays out the panel, because
     * the container's children were replaced.
     */
    class PriceFeed_ActionAdapter implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            createAddressPanel();
            revalidate();
        }
    }

    /**
     * Appears in the combo as "No Price Feed" when the session does not need a price feed; it
     * supplies no feed and no field names.
     */
    public class FakeFactory extends PriceFeedFactory {
        @Override
        public PriceFeed getPriceFeed() {
            return null;
        }

        @Override
        public String toString() {
            return "No Price Feed";
        }

        public String getServerAddressName() {
            return null;
        }

        public String getUserNameName() {
            return null;
        }

        public String getPasswordName() {
            return null;
        }

        public String getPortNumberName() {
            return null;
        }
    }


    /**
     * Refreshes both actions and the login action whenever the selected row changes.
     */
    private class PriceFeedListSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
            removeServerAction.setEnableState(!loginHandler.isSystemConfiguration());

            loginHandler.updateLoginActionState();
        }
    }

    /**
     * Keeps no copy of the rows: it reads and writes the list given to setUserServers, with column
     * 0 holding the address and column 1 the port.
     */
    private class PriceServerTableModel extends AbstractTableModel {

        public static final int ADDRESS = 0, PORT = ADDRESS + 1;

        private List<PriceServerDetails> userServers;

        /**
         * The column titles are taken from the bundle when the model is created.
         */
        String[] columnNames = { bundle.getString("IPAddress"), bundle.getString("Port") };

        @Override
        public int getRowCount() {
            return userServers.size();
        }

        public void setUserServers(List<PriceServerDetails> userServers) {
            this.userServers = userServers;
            fireTableDataChanged();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            PriceServerDetails server = getPriceFeedServer(rowIndex);
            if (server != null) {
                switch (columnIndex) {
                case ADDRESS:
                    return server.getAddress();
                case PORT:
                    return server.getPort();
                }
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell can be edited unless the login is a system configuration.
            return !loginHandler.isSystemConfiguration();
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            PriceServerDetails server = getPriceFeedServer(rowIndex);
            if (server != null && aValue instanceof String) {
                PriceServerDetails newServer = null;
                switch (columnIndex) {
                case ADDRESS:
                    newServer = new PriceServerDetails((String) aValue, server.getPort());
                    break;
                case PORT:
                    newServer = new PriceServerDetails(server.getAddress(), (String) aValue);
                    break;
                }

                if (newServer != null && !userServers.contains(newServer)) {
                    int index = userServers.indexOf(server);
                    userServers.set(index, newServer);
                }

            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public String getColumnName(int column) {
            if (column < columnNames.length) {
                return columnNames[column];
            }
            return "";
        }

        /**
         * A row of -1 or one past the end returns null, which makes getValueAt return null and
         * setValueAt ignore the edit.
         */
        private PriceServerDetails getPriceFeedServer(int rowIndex) {

            if (rowIndex == -1) {
                return null;
            }

            if (rowIndex < userServers.size()) {
                return (PriceServerDetails) userServers.get(rowIndex);
            }

            return null;
        }
    }
}
