package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.AbstractButton;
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
		// The tabs must come in this order. trim drops any spaces around a title.
		String[] titles = { "Login", "ServerTab", "PriceFeedTab", "AdvancedTab", "AboutTab" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(UI.getString(titles[i]), tabs.getTitleAt(i).trim());
		}
		final AbstractButton login = waitForButton(UI.getString("Login"));
		// No host answers yet, so Login starts disabled.
		assertFalse(login.isEnabled());

		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		// An empty password still enables Login. Only the user name, the trade settings and an
		// answering server are needed.
		JTextField user = fillLogin(host, false, "fred", "");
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
		final JTable servers = (JTable) find(selectTab(tabs, 1), kind(JTable.class));
		// The selection is cleared first so that selecting the same row is a change that checks
		// the stopped host's light again.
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

		clickToExit(UI.getString("Cancel"));
		// Cancel at the login ends the program with status 1.
		assertEquals(Integer.valueOf(1), exitStatus);
	}
}
