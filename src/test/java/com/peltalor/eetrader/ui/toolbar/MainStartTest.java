package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.host.TradingHost;

/**
 * The client starts to its login window, whose Login button waits for a user
 * name, the trade settings and a server that answers; Cancel ends the program.
 */
public class MainStartTest {

	@Test
	public void loginWindowEnablesLoginOnlyWhenComplete() throws Exception {
		startClient();
		final JTabbedPane tabs = waitForLoginTabs();
		String[] titles = { "Login", "ServerTab", "PriceFeedTab", "AdvancedTab", "AboutTab" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(UI.getString(titles[i]), tabs.getTitleAt(i).trim());
		}
		final AbstractButton login = waitForButton(UI.getString("Login"));
		assertFalse(login.isEnabled());

		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		final JTable servers = addServer(tabs, "127.0.0.1", String.valueOf(host.getPort()));
		click((JCheckBox) find(selectTab(tabs, 3), new Match() {
			public boolean matches(Component c) {
				return c instanceof JCheckBox && ((JCheckBox) c).getText().length() == 0;
			}
		}));
		JTextField user = textField(selectTab(tabs, 0), 0);
		type(user, "fred");
		waitFor("Login enabled", new Condition() {
			public boolean holds() {
				return login.isEnabled();
			}
		});

		type(user, "");
		waitFor("Login disabled without a user name", new Condition() {
			public boolean holds() {
				return !login.isEnabled();
			}
		});
		type(user, "fred");
		host.stop();
		// the server light is checked again when a server is selected
		onEdt(new Runnable() {
			public void run() {
				int row = servers.getSelectedRow();
				servers.clearSelection();
				servers.setRowSelectionInterval(row, row);
			}
		});
		waitFor("Login disabled while no server answers", new Condition() {
			public boolean holds() {
				return !login.isEnabled();
			}
		});

		click(waitForButton(UI.getString("Cancel")));
		waitFor("the program to end", new Condition() {
			public boolean holds() {
				return exitStatus != null;
			}
		});
		assertEquals(Integer.valueOf(1), exitStatus);
	}

	public static JTable addServer(final JTabbedPane tabs, final String address, final String port) throws Exception {
		selectTab(tabs, 1);
		click(waitForButton(UI.getString("AddServer")));
		final JTable table = (JTable) find(tabs.getComponentAt(1), new Match() {
			public boolean matches(Component c) {
				return c instanceof JTable;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				if (table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
				int row = table.getRowCount() - 1;
				table.setValueAt(address, row, 0);
				table.setValueAt(port, row, 1);
				table.clearSelection();
				table.setRowSelectionInterval(row, row);
				tabs.setSelectedIndex(0);
			}
		});
		return table;
	}
}
