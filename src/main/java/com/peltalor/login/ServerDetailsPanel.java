package com.peltalor.login;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.ScreenAdapter;
import com.peltalor.util.help.HelpProvider;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Allows the user to modify variable server connection properties used for
 * login.
 */
class ServerDetailsPanel extends JPanel implements ActionListener,
		ListSelectionListener, HelpProvider {

	private static final long serialVersionUID = -8638907587749429541L;

	public static final String ENABLE_ACTIONS = "ENABLE_SERVER_ACTIONS";

	/** Logger for this class. */
	private static Logger logger = Logger
			.getLogger(ServerDetailsPanel.class);

	/** Primary non-application-specific ResourceBundle provider. */
	private static ResourceBundle systemBundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.system");

	/** Application-specific ResourceBundle (provides string values). */
	private static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public static final String SERVER_NAMES_NODE = "servers";

	public static void reloadBundle() {
		systemBundle = ResourceBundle
				.getBundle("com.peltalor.generalgui.system");
		bundle = ResourceBundle
				.getBundle("com.peltalor.generalgui.ui.ui_resources");
	}
	/** Special flag for 4K monitors */
	public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

	/** Handler this panel reports to. */
	protected LoginHandler loginHandler;

	/** Configuration settings for all users. */
	protected Preferences systemSettingsNode;

	/** Settings for this user. */
	protected Preferences userLoginNode;

	/** Configuration server settings for all users (subnode of systemSettings). */
	protected Preferences systemLoginNode;

	/** Used to store the user's servers. */
	private Preferences userServersNode;

	/** Used to store the servers. */
	protected Preferences systemServersNode;

	/** This user's servers. */
	private List<String> userServers = new LinkedList<String>();

	private List<String> totalServers = new LinkedList<String>();

	/** Pre-selected server address. */
	private String selectedServer;

	/** Lists IP address and port to select from. */
	private JTable serversTable;

	private ServerTableModel tableModel = new ServerTableModel();

	/** Creates a new server. */
	private AddServerAction addServerAction;

	/** Removes the selected server. */
	private RemoveServerAction removeServerAction;

	private JCheckBox sslType;

	private static final boolean DEFAULT_SSL = false;

	private static final String SSL = "stasSsl";

	private static final String HANDSHAKE_INTERVAL_PROPERTY = "stasHandshakeInterval";

	private static final String HANDSHAKE_TIMEOUT_PROPERTY = "stasHandshakeTimeout";

	private JSpinner handshakeIntervalField;

	private JSpinner handshakeTimeoutField;

	/**
	 * Creates a ServerDetailsPanel to allow a user to define variable settings
	 * which will be used for login.
	 * 
	 * @param loginHandler
	 *            the registrar to which this component should belong
	 */
	ServerDetailsPanel(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
		systemSettingsNode = Config.getSystemNode();
		userLoginNode = Config.getLoginNode();
		systemLoginNode = systemSettingsNode.node("login");
		userServersNode = userLoginNode.node(SERVER_NAMES_NODE);
		systemServersNode = systemLoginNode.node(SERVER_NAMES_NODE);
		initGUI();
	}

	protected JTable getServersTable() {
		return serversTable;
	}

	/**
	 * Creates GUI elements.
	 */
	protected void initGUI() {
		setLayout(new BorderLayout());

		JPanel serversPanel = new JPanel(new BorderLayout());
		serversPanel.setBorder(BorderFactory.createTitledBorder(bundle
				.getString("Servers")));

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_END;
		c.weightx = 1.0;
		c.gridx = 0;
		c.weighty = 0.0;
		GuiUtils.setNoMargins(buttonPanel);
		addServerAction = new AddServerAction();
		addServerAction.addTo(buttonPanel, c);
		removeServerAction = new RemoveServerAction();
		c.gridy = 1;
		removeServerAction.addTo(buttonPanel, c);
		JLabel label = new JLabel();
		c.gridy = 2;
		c.weighty = 1.0;
		buttonPanel.add(label, c);

		serversTable = new JTable(tableModel) {
			private static final long serialVersionUID = 3717945664770213163L;

			/**
			 * We override this method in order to manually notify our
			 * selectedServerChanged() method when the editor changes state from
			 * editing to not editing.
			 */
			public void editingStopped(ChangeEvent evt) {
				super.editingStopped(evt);
				selectedServerChanged();
			}
		};

		if (Utils.getAllowsBoldFonts()) {
			serversTable.setFont(serversTable.getFont().deriveFont(Font.BOLD));
		}
		serversTable.getTableHeader().setFont(serversTable.getFont());

		// Adjust row height to look good with current font.
		serversTable
				.setRowHeight((int) serversTable.getTableHeader()
						.getPreferredSize().getHeight());

		// We only ever want to select one row at a time.
		serversTable.setCellSelectionEnabled(false);
		serversTable.setColumnSelectionAllowed(false);
		serversTable.setRowSelectionAllowed(true);
		serversTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Calculate preferred size for scroll area based on row height...
		// We should show two rows.
		int headerHeight = serversTable.getTableHeader().getPreferredSize().height;

		int width = IS_4K_DISPLAY ? 400 : 150;
		serversTable.setPreferredScrollableViewportSize(new Dimension(width, 2
				* serversTable.getRowHeight()
				+ headerHeight));
		serversTable.getSelectionModel().addListSelectionListener(this);
		// Listen for carriage returns.
		serversTable.registerKeyboardAction(this,
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				JComponent.WHEN_FOCUSED);
		serversTable.registerKeyboardAction(this,
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
				JComponent.WHEN_FOCUSED);

		JScrollPane pane = new JScrollPane(serversTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		serversPanel.add(pane, BorderLayout.WEST);
		serversPanel.add(buttonPanel, BorderLayout.CENTER);

		JPanel panel = new JPanel(new GridBagLayout());
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weighty = 0.0;
		c.insets = new Insets(0, 4, 0, 4); // give it some breathing room
		panel.setBorder(BorderFactory.createTitledBorder(bundle
				.getString("SettingsTitle")));

		sslType = new JCheckBox();
		label = new JLabel(bundle.getString("SSLAuthentication"));
		sslType.setToolTipText(bundle.getString("AD_cert_tooltip"));
		sslType.setEnabled(true);
		sslType.setMargin(new Insets(0, 0, 0, 0));

		if (!DemoContext.INSTANCE.isDemo()) {
			c.weightx = 1.0;
			c.gridx = 0;
			panel.add(label, c);
			c.gridx = 1;
			c.insets = new Insets(0, 2, 0, 4);
			c.weightx = 0.0;
			panel.add(sslType, c);
			c.insets = new Insets(0, 4, 0, 4);
		}
		if (isSSLConnection()) {
			label.setVisible(false);
			sslType.setVisible(false);
		} else if (isForceSSL()) {
			sslType.setSelected(true);
			sslType.setEnabled(false);
		} else {
			sslType.setSelected(userLoginNode.getBoolean(SSL, DEFAULT_SSL));
		}
		
		c.fill = GridBagConstraints.NONE;
		
		handshakeIntervalField = new JSpinner();
		
		int currentValue = userLoginNode.getInt(HANDSHAKE_INTERVAL_PROPERTY, Branding.getIntProperty(
				HANDSHAKE_INTERVAL_PROPERTY, 5)); // default interval 5
		
		SpinnerModel model = new SpinnerNumberModel(currentValue, 0,
				Integer.MAX_VALUE, 1);
		handshakeIntervalField.setModel(model);

		handshakeIntervalField.setPreferredSize(new Dimension(80,
				handshakeIntervalField.getPreferredSize().height));
		
		label = new JLabel(bundle.getString("HandshakeInterval"));

		c.weightx = 1.0;
		c.gridx = 0;
		panel.add(label, c);

		c.weightx = 0.0;
		c.gridx = 1;
		panel.add(handshakeIntervalField, c);
		
		
		handshakeTimeoutField = new JSpinner();
		
		currentValue = userLoginNode.getInt(HANDSHAKE_TIMEOUT_PROPERTY, Branding.getIntProperty(HANDSHAKE_TIMEOUT_PROPERTY, 15)); // default timeout 15
		
		model = new SpinnerNumberModel(currentValue, 0,
				Integer.MAX_VALUE, 1);
		handshakeTimeoutField.setModel(model);
		handshakeTimeoutField.setPreferredSize(new Dimension(80, handshakeTimeoutField.getPreferredSize().height));
		
		label = new JLabel(bundle.getString("HandshakeTimeout"));

		c.weightx = 1.0;
		c.gridx = 0;
		panel.add(label, c);

		c.weightx = 0.0;
		c.gridx = 1;
		panel.add(handshakeTimeoutField, c);
		
		
		
		add(serversPanel, BorderLayout.CENTER);
		
		add(panel, BorderLayout.SOUTH);


		addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
		removeServerAction
				.setEnableState(!loginHandler.isSystemConfiguration());
		Bus.Listener environmentListener = new Bus.Listener() {

			public void grab(Object key, Object value) {
				LoginHandler.StartupParamsContainer s = (LoginHandler.StartupParamsContainer) value;
				boolean enable = (s == null);
				setEnvironment((LoginHandler.StartupParamsContainer) value);
				addServerAction.setEnableState(enable);
				removeServerAction.setEnableState(enable);
			}
		};
		Bus.getAccessor().addListener("eventProperty",
				environmentListener);
		// Initialize values if there are any.
		loadPreferences();
		if (DemoContext.INSTANCE.isDemo()) {
			serversTable.setEnabled(false);
			addServerAction.setEnableState(false);
			removeServerAction.setEnableState(false);
			selectedServer = "DEMO:DEMO";
		}

	}

	public boolean isForceSSL() {
		String forceSSL = SystemPropertyReader
				.getJNLPProperty("force-ssl");
		return (forceSSL != null && forceSSL.trim().length() > 0 && (forceSSL
				.equalsIgnoreCase("on") || forceSSL.equalsIgnoreCase("true")));
	}

	public boolean isSsl() {
		return isSSLConnection() || sslType.isSelected();
	}
	
	public int getHandshakeTimeout() {
		return (Integer)this.handshakeTimeoutField.getValue();
	}
	
	public int getHandshakeInterval() {
		return (Integer)this.handshakeIntervalField.getValue();
	}

	/**
	 * Retrieves stored settings.
	 */
	void loadPreferences() {
		userServers.clear();
		try {
			if (loginHandler.getEnvironment() == null) {
				String[] userKeys = userServersNode.keys();
				if (userKeys != null) {
					Map<Integer,String> mapAddress = new HashMap<Integer,String>();
					for (int i=0; i < userKeys.length; i++) {
						mapAddress.put(Integer.parseInt(userKeys[i]), userServersNode.get(userKeys[i], null));
					}
					//add in order from first preference to last, but do not add any duplicates
					for (int i=0; i < mapAddress.size(); i++) {
						String server = (String)mapAddress.get(i);
						if (server != null && !userServers.contains(server)) {
							userServers.add(server);
						}
					}
				}
			}
			tableModel.initTableModel();

			selectedServer = userLoginNode.get("server", null);
			highlightSelectedServer();
			sslType.setSelected(isForceSSL()
					|| userLoginNode.getBoolean(SSL, DEFAULT_SSL));
			handshakeIntervalField.setValue(userLoginNode.getInt(HANDSHAKE_INTERVAL_PROPERTY, Branding.getIntProperty(
							HANDSHAKE_INTERVAL_PROPERTY, 5)));
			handshakeTimeoutField.setValue(userLoginNode.getInt(HANDSHAKE_TIMEOUT_PROPERTY, Branding.getIntProperty(
					HANDSHAKE_TIMEOUT_PROPERTY, 15)));
		} catch (BackingStoreException e) {
			tableModel.initTableModel();
			logger.error("error",e);
		}
	}

	public String getServerAddress() {
		return selectedServer;
	}

	/**
	 * @return whether this we have enough information to login.
	 */
	public boolean isComplete() {
		if (selectedServer != null) {
			String[] parts = getAddressParts(selectedServer);
			// Protocol
			String protocol = parts[0];
			if (protocol == null) {
				protocol = "socket";
			}
			// Address
			String address = parts[1];
			// Port
			String port = parts[2];
			// Reject empty addresses, and socket addresses without a port
			return ((address != null) && !address.trim().equals("") && (protocol
					.startsWith("http") || ((port != null) && !port.trim()
					.equals(""))));
		}
		return false;
	}

	public Component getInitialFocusComponent() {
		return null;
	}

	public void enableComponents(boolean cond) {
		serversTable.setEnabled(cond);
		addServerAction.setEnableState(cond);
		removeServerAction.setEnableState(cond);
		handshakeIntervalField.setEnabled(cond);
		handshakeTimeoutField.setEnabled(cond);
	}

	/**
	 * Stores the current settings.
	 */
	public void commitSettings() {
		try {
			if (!loginHandler.isSystemConfiguration()) {
				userServersNode.clear();
			}
			//dump duplicates and make in order from first preference to last
			//so the order is maintained when the panel is reloaded
			Iterator iter = userServers.iterator();
			int index = 0;
			while (iter.hasNext()) {
				String server = (String) iter.next();
				if (!server.trim().equals("") && !loginHandler.isSystemConfiguration()) {
					userServersNode.put(String.valueOf(index++), server);
				}
			}
			// Remember what setting the user ended up with...
			if ((selectedServer != null) && !loginHandler.isSystemConfiguration()) {
				userLoginNode.put("server", selectedServer);
			}

			if (!loginHandler.isSystemConfiguration() && !isSSLConnection()) {
				userLoginNode.putBoolean(SSL, isSsl());
			}
			userLoginNode.putInt(HANDSHAKE_INTERVAL_PROPERTY, getHandshakeInterval());
			userLoginNode.putInt(HANDSHAKE_TIMEOUT_PROPERTY, getHandshakeTimeout());

		} catch (BackingStoreException e) {
		}
	}

	/**
	 * @return the server of the selected row, or null if none or blank
	 */
	protected String getSelectedServer() {
		String server = null;
		int index = serversTable.getSelectedRow();
		if (index != -1) {
			server = (String) userServers.get(index);
		}
		if (server != null && server.equals("")) {
			server = null;
		}
		return server;
	}

	/**
	 * @return the user's servers with the selected one first
	 */
	protected List<String> getTotalServers() {
		totalServers.clear();

		if (userServers != null) {
			totalServers.addAll(userServers);
		}

		String selectedServer = getSelectedServer();

		// Move the selected server to the front.
		if (totalServers.indexOf(selectedServer) > 0) {
			totalServers.remove(selectedServer);
			totalServers.add(0, selectedServer);
		}
		return totalServers;
	}

	protected boolean isUserServer(int index) {
		return (!loginHandler.isSystemConfiguration());

	}

	/**
	 * Highlights the row corresponding to the chosen server.
	 */
	protected void highlightSelectedServer() {
		int index = -1;
		if (selectedServer != null) {
			index = userServers.indexOf(selectedServer);
		}
		if (index == -1) {
			serversTable.clearSelection();
		} else {
			// Be sure that requested row to hilight is still a valid row.
			if (index >= serversTable.getRowCount()) {
				index = 0;
			}
			serversTable.setRowSelectionInterval(index, index);
		}
	}

	public void valueChanged(ListSelectionEvent evt) {
		selectedServerChanged();
	}

	/**
	 * Process carriage returns to stop editing mode if editing.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == serversTable) {
			if (serversTable.isEditing()) {
				serversTable.getCellEditor().stopCellEditing();
			}
		}
	}

	/**
	 * Updates the server settings to reflect the new selection.
	 */
	protected void selectedServerChanged() {

		addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
		removeServerAction
				.setEnableState(!loginHandler.isSystemConfiguration());

		selectedServer = getSelectedServer();
		loginHandler.updateLoginActionState();

	}

	/**
	 * Splits an address into protocol, host, port and path.
	 * 
	 * @param address
	 * @return the parts; missing ones are null
	 */
	protected String[] getAddressParts(String address) {
		String[] parts = new String[4];
		int index = address.indexOf("://");
		if (index >= 0) {
			parts[0] = address.substring(0, index);
			address = address.substring(index + 3);
		}
		String port = null;
		String path = null;
		int slashIndex = address.indexOf('/');
		if (slashIndex != -1) {
			if (slashIndex < address.length() - 1) {
				path = address.substring(slashIndex + 1);
			}
			address = address.substring(0, slashIndex);
		}
		// Port
		index = address.indexOf(":");
		if (index != -1) {
			if (index < address.length() - 1) {
				port = address.substring(index + 1);
			}
			address = address.substring(0, index);
		}
		parts[1] = address;
		parts[2] = port;
		parts[3] = path;

		return parts;
	}

	/**
	 * Shows the servers of the given startup parameters, or the stored
	 * settings if there are none.
	 * 
	 * @param startupParamsContainer
	 *            startup parameters, or null
	 */
	public void setEnvironment(
			LoginHandler.StartupParamsContainer startupParamsContainer) {
		userServers.clear();
		if (startupParamsContainer != null) {
			for (String server : startupParamsContainer.params.servers) {
				if (server != null && !userServers.contains(server))
					userServers.add(server);
			}

			tableModel.initTableModel();

			if (tableModel.getRowCount() > 0) {
				serversTable.setRowSelectionInterval(0, 0);
			}

			sslType.setSelected(startupParamsContainer.params.useSecureConnection);
			sslType.setEnabled(false);
		} else {
			loadPreferences();
			sslType.setEnabled(true);
		}
	}
	
	public void stopEditing() {
		if ( 	serversTable.getCellEditor() != null) {
			serversTable.getCellEditor().stopCellEditing();
		}
		
	}

	/**
	 * Editing table model (2 columns).
	 */
	protected class ServerTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 7874314923387131051L;

		protected Vector data = new Vector();

		protected Vector<String> columnNames = new Vector<String>(3);

		private ServerTableModel() {
			columnNames.add(bundle.getString("IPAddress"));
			columnNames.add(bundle.getString("Port"));
			setDataVector(data, columnNames);
		}

		/**
		 * Initializes the table model based on the server source.
		 */
		public void initTableModel() {
			data.clear();
			if (DemoContext.INSTANCE.isDemo()) {
				Vector v = new Vector(2);
				v.add("DEMO");
				v.add("DEMO");
				data.add(v);
			} else {
				int userServerCount = userServers.size();
				for (int i = 0; i < userServerCount; ++i) {
					String address = userServers.get(i);
					Object[] parts = getAddressParts(address);
					Vector v = new Vector(2);
					v.add(parts[1]);
					v.add(parts[2]);
					data.add(v);
				}
			}
			setDataVector(data, columnNames);
			serversTable.getColumnModel().getColumn(0).setPreferredWidth(100);
			serversTable.getColumnModel().getColumn(1).setPreferredWidth(50);
		}

		/**
		 * Overrides superclass method. Also records the row as a server of
		 * the user.
		 * 
		 * @param data
		 */
		public void addRow(Object[] data) {
			userServers.add(getExternalForm(data));
			Vector newData = new Vector(2);
			newData.add(data[1]);
			newData.add(data[2]);
			super.addRow(newData);

		}

		/**
		 * Overrides superclass method. Also removes the server from the
		 * user's servers.
		 * 
		 * @param row
		 */
		public void removeRow(int row) {
			if (row >= 0) {
				super.removeRow(row);
				userServers.remove(row);
			}
		}

		/**
		 * Overrides superclass method by updating the internal server name as
		 * well as calling the superclass.
		 * 
		 * @param value
		 * @param row
		 * @param column
		 */
		public void setValueAt(Object value, int row, int column) {
			super.setValueAt(value, row, column);
			userServers.set(row, getExternalForm(row));
		}

		public boolean isCellEditable(int row, int column) {
			return !loginHandler.isSystemConfiguration();
		}

		protected String getExternalForm(Object[] data) {

			String protocol = "socket";
			String address = (String) data[0];
			String port = (String) data[1];
			StringBuffer sb = new StringBuffer();
			if (protocol != null) {
				protocol = protocol.trim();
				if (!protocol.equals("")) {
					sb.append(protocol);
					sb.append("://");
				}
			}
			if (address != null) {
				address = address.trim();
				if (!address.equals("")) {
					sb.append(address);
				} else {
					sb.append("127.0.0.1");
				}
			}
			if (port != null) {
				port = port.trim();
				if (!port.equals("")) {
					sb.append(":");
					sb.append(port);
				}
			}
			return sb.toString();
		}

		protected String getExternalForm(int index) {
			Vector v = (Vector) data.get(index);
			return getExternalForm((Object[]) v.toArray());
		}

	}

	/**
	 * Adds a new row to the table and starts editing it.
	 */
	protected class AddServerAction extends BasicAction {

		protected AddServerAction() {
			super(bundle.getString("AddServer"), null);
			putValue(SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle,
					"InsertAfterRow_image"));
		}

		/**
		 * Disables the add server button if the last row has no port.
		 */
		public void setEnableState(boolean enable) {
			if (enable && (tableModel != null)) {
				int count = tableModel.getRowCount();
				if (count > 0) {
					String address = (String) tableModel.getValueAt(count - 1,
							1);
					enable = ((address != null) && !address.trim().equals(""));
				}
			}
			setEnabled(enable);
		}

		public void actionPerformed(ActionEvent evt) {
			// The new row starts with the first column of the last row.
			String protocol = null;
			int count = tableModel.getRowCount();
			if (count > 0) {
				protocol = (String) tableModel.getValueAt(count - 1, 0);
			} else {
				protocol = "socket";
			}
			tableModel.addRow(new String[] { protocol, null, null, null });
			int row = tableModel.getRowCount() - 1;
			serversTable.setRowSelectionInterval(row, row);
			serversTable.getColumnModel().getSelectionModel()
					.setSelectionInterval(0, 0);
			serversTable.requestFocus();
			serversTable.editCellAt(row, 0);

			setEnabled(!loginHandler.isSystemConfiguration());
		}
	}

	protected class RemoveServerAction extends BasicAction {

		protected RemoveServerAction() {
			super(bundle.getString("RemoveServer"), null);
			putValue(SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle,
					"DeleteRow_image"));
		}

		public void setEnableState(boolean enable) {
			setEnabled(enable);
		}

		public void actionPerformed(ActionEvent evt) {
			if (loginHandler.isSystemConfiguration()) {
				return;
			}
			// If user was in the middle of editing a cell, want to end edit
			// operation
			// and let the field remain.
			if (serversTable.getCellEditor() != null) {
				serversTable.getCellEditor().stopCellEditing();
			}
			int index = serversTable.getSelectedRow();
			tableModel.removeRow(index);
			// Pick the row above as the highlighted row.
			if (index > 0) {
				serversTable.setRowSelectionInterval(index - 1, index - 1);
			} else if (serversTable.getRowCount() > 0) {
				serversTable.setRowSelectionInterval(0, 0);
			}

			addServerAction
					.setEnableState(!loginHandler.isSystemConfiguration());
		}

	}

	private boolean isSSLConnection() {
		String sslOnly = null;
		if (systemBundle
				.containsKey("com.peltalor.generalgui.system.connectivity")) {
			sslOnly = systemBundle
					.getString("com.peltalor.generalgui.system.connectivity");
		}
		return null != sslOnly && sslOnly.equalsIgnoreCase("SSL");

	}

	public String getHelpId() {
		return "Login.ServerPanel";
	}

}
