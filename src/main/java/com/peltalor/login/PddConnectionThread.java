/*
 * Runs a background loop that checks TCP reachability for the host and port rows of a servers
 * table, starting at the selected row. The result is published through loginHandler.setTabIcon and
 * isConnected. Each cycle probes rows and then sleeps for a minute. A change to the table model
 * records the current selection and interrupts the sleep so the check runs again early.
 * selectedRow is shared between table listeners, which update it from the selection, and the loop,
 * which moves it to the first reachable row. stopThread ends the loop at its next check.
 */
package com.peltalor.login;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * The class establishes and validates connectivity to PDD socket connections.
 * 
 */
public class PddConnectionThread extends Thread {

	private static final Logger logger = Logger.getLogger(PddConnectionThread.class);

	/**
	 * Each probe waits up to 2000 ms, so a scan of many unreachable rows can take several seconds.
	 */
	private static final int SOCKET_TIMEOUT_MS = 2000;

	/**
	 * Checked only at the top of the run loop, so stopping takes effect after the current probe
	 * and sleep have ended.
	 */
	private boolean terminateServerStateCheck = false;

	private JTable serversTable;

	private int selectedRow;

	private LoginHandler loginHandler;

	private boolean connected;

	/**
	 * Constructor creates the thread hosting {@link LoginHandler} and
	 * initialize required data.
	 * 
	 * @param loginHandler
	 */
	public PddConnectionThread(LoginHandler loginHandler) {
		this(loginHandler, loginHandler.priceFeedDetailsPanel.getServersTable());
	}

	protected PddConnectionThread(LoginHandler loginHandler, JTable serversTable) {
		this.serversTable = serversTable;
		this.loginHandler = loginHandler;
		this.selectedRow = serversTable.getSelectedRow();
		// getTabIndex is called from the constructor, so an override runs before the subclass's
		// own fields are set.
		this.setName("Connection Thread " + getTabIndex());
		addListeners();
	}

	protected int getTabIndex() {
		return 2;
	}

	protected void addListSelectionListener() {
		serversTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						selectedRow = serversTable.getSelectedRow();
					}
				});
	}

	private void addListeners() {
		addListSelectionListener();
		serversTable.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				selectedRow = serversTable.getSelectedRow();
				// Interrupting wakes sleepThread early, so edits to the table are probed without
				// waiting the full minute.
				interrupt();
			}
		});
	}

	@Override
	public void run() {
		TableModel tableModel = serversTable.getModel();
		while (!terminateServerStateCheck) {
			setIcon(openConnection(tableModel));
			sleepThread();
		}
	}

	protected void setIcon(boolean hasValidConnection) {
		connected = hasValidConnection;
		loginHandler.setTabIcon(getTabIndex(), hasValidConnection);
	}

	public LoginHandler getLoginHandler() {
		return loginHandler;
	}

	public boolean isConnected() {
		return connected;
	}

	protected JTable getServersTable() {
		return serversTable;
	}

	protected int getSelectedRow() {
		// No selection (-1) maps to row 0.
		return selectedRow < 0 ? 0 : selectedRow;
	}

	protected void setSelectedRow(int row) {
		selectedRow = row;
	}

	/**
	 * Validating connection to PDD.
	 * 
	 * @param tableModel
	 * @return {@link Boolean}
	 */
	protected boolean openConnection(TableModel tableModel) {
		boolean hasValidConnection = false;
		String host;
		String port;

		// Rows are scanned from the start row to the end, then twice more from row 0, stopping at
		// row 0 on the last pass. With 3 rows starting at row 1, the order is 1, 2, 0, 1, 2, 0. An
		// empty table, or a start row past the end, returns false without any probe.
		for (int i = getSelectedRow(), incrementCount = 0; i < tableModel.getRowCount(); i++) { //Row index
			// Null cells become empty strings, which openSocketConnection treats as unreachable
			// without trying to connect.
			host = tableModel.getValueAt(i, 0) == null ? "" : tableModel.getValueAt(i, 0).toString(); //Host
			port = tableModel.getValueAt(i, 1) == null ? "" : tableModel.getValueAt(i, 1).toString(); //port
			logger.debug("[Index position " + i + "] [Connecting to host  " + host + " port ] " + port);
			hasValidConnection = openSocketConnection(host, port);

			if (hasValidConnection) {
				// The reachable row becomes the start point for the next cycle.
				this.selectedRow = i;
				break;
			}

			if (incrementCount == 2) {
				break;
			}

			if (i == tableModel.getRowCount() - 1) {
				i = -1; //Start over
				incrementCount++;
			}
		}
		return hasValidConnection;
	}

	/**
	 * Sleeps the current thread.
	 */
	private void sleepThread() {
		try {
			// The interrupt from the table listener is swallowed here, so run simply starts the
			// next check.
			Thread.sleep(60000L);
		} catch (InterruptedException e) {
			// woken early to recheck the connection
		}
	}

	private boolean isSocketConnected(Socket socket) {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * Validate the connection by creating a socket.
	 * 
	 * @param host
	 * @param port
	 * @return true if connection is up else returns false
	 */
	protected boolean openSocketConnection(String host, String port) {
		Socket socket = null;
		boolean connected = false;

		// A non-numeric port fails in parseInt and, like any connect failure, is logged without
		// the exception and reported as false.
		if (!(host == null || host.isEmpty() || port == null || port.isEmpty())) {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), SOCKET_TIMEOUT_MS);
				connected = isSocketConnected(socket);
			} catch (Exception e) {
				logger.error("Exception while opening socket connection");
			} finally {
				// The socket is closed in every case; only reachability is checked.
				closeSocket(socket);
			}
		}
		return connected;
	}

	/**
	 * Stops {@link PddConnectionThread}
	 */

	public void stopThread() {
		terminateServerStateCheck = true;
	}

	/**
	 * Closes the socket connection
	 * 
	 * @param socket
	 */
	private void closeSocket(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			logger.error("Exception while closing socket connection", e);
		}
	}

}
