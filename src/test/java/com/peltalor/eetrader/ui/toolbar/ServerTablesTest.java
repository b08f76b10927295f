package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.host.TradingHost;

/**
 * A server added in the login window's Server and Price Feed tabs as a user
 * does: Add, the address typed, Tab, the port typed, Enter; the row holds what
 * was typed and the tab's light turns green.
 */
public class ServerTablesTest {

	/** Types the text (digits and dots) and then the key, as the keyboard does. */
	static void typeKeys(Robot robot, String text, int key) {
		for (char c : text.toCharArray()) {
			// Only digits and '.' map to keys, because VK_0 to VK_9 are consecutive codes: '7'
			// gives VK_0 + 7, which is VK_7. Any other character yields a wrong key.
			int code = c == '.' ? KeyEvent.VK_PERIOD : KeyEvent.VK_0 + (c - '0');
			robot.keyPress(code);
			robot.keyRelease(code);
		}
		robot.keyPress(key);
		robot.keyRelease(key);
		// Waits until the event queue has handled the keys, so the caller reads the table after
		// the edit has landed.
		robot.waitForIdle();
	}

	/** Adds a server to the table of the tab: Add clicked, then the keyboard; returns the table. */
	static JTable addServerByKeys(JTabbedPane tabs, int tab, int port) throws Exception {
		Component panel = selectTab(tabs, tab);
		final JTable table = (JTable) find(panel, kind(JTable.class));
		click(waitForButton(UI.getString("AddServer")));
		// Robot keys go to whatever owns focus, so typing must wait until the new row's editor
		// inside the table holds it.
		waitFor("a new row being edited, the keys going to it", new Condition() {
			public boolean holds() {
				Component focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				return table.isEditing() && focus != null && javax.swing.SwingUtilities.isDescendingFrom(focus, table);
			}
		});
		Robot robot = new Robot();
		// Tab moves the edit from the address column to the port column, and Enter commits the
		// port.
		typeKeys(robot, "127.0.0.1", KeyEvent.VK_TAB);
		typeKeys(robot, String.valueOf(port), KeyEvent.VK_ENTER);
		return table;
	}

	@Test
	public void serverTypedIntoTheTable() throws Exception {
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		startClient();
		final JTabbedPane tabs = waitForLoginTabs();
		final JTable servers = addServerByKeys(tabs, 1, host.getPort());
		assertEquals("127.0.0.1", servers.getValueAt(0, 0));
		assertEquals(String.valueOf(host.getPort()), servers.getValueAt(0, 1));
		waitFor("the server light green", new Condition() {
			public boolean holds() {
				return tabs.getIconAt(1) == LinkStatusPanel.linkImages[3];
			}
		});

		// the price server, with the PDD price feed chosen
		final javax.swing.JComboBox feeds = (javax.swing.JComboBox) find(selectTab(tabs, 2), kind(javax.swing.JComboBox.class));
		// The selection is changed on the EDT, and the last item of the combo box is the one taken
		// as the price feed.
		onEdt(new Runnable() {
			public void run() {
				feeds.setSelectedIndex(feeds.getItemCount() - 1);
			}
		});
		final JTable prices = addServerByKeys(tabs, 2, host.getPricePort());
		assertEquals("127.0.0.1", prices.getValueAt(0, 0));
		assertEquals(String.valueOf(host.getPricePort()), prices.getValueAt(0, 1));
		waitFor("the price server light green", new Condition() {
			public boolean holds() {
				return tabs.getIconAt(2) == LinkStatusPanel.linkImages[3];
			}
		});
		host.stop();
	}
}
