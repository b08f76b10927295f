package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTree;

import org.junit.Test;

import com.peltalor.generalgui.ui.orders.BulkOrderWindow;
import com.peltalor.generalgui.ui.orders.FillsWindow;
import com.peltalor.host.TradingHost;
import com.peltalor.swingext.desktop.DesktopController;

/**
 * A JTrader session (product=JTrader) whose tool bar setting is off opens the
 * JTrader frame: its desktop tree shows the desktop's whole name, its About and
 * Settings buttons and its Tools menu's Fills and Bulk Order open their windows on
 * the desktop, and its Exit button exits.
 */
public class JTraderFrameTest {

	/**
	 * Returns the first button under root whose text equals the given text exactly, or null when
	 * there is none.
	 */
	static AbstractButton button(final Component root, final String text) {
		return (AbstractButton) find(root, new Match() {
			public boolean matches(Component c) {
				return c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
			}
		});
	}

	/** Presses the frame's Tools button and clicks the item of its menu: the tool's window opens. */
	private static void openFromToolsMenu(JTraderAppFrame frame, String item, final Class<?> window) throws Exception {
		final AbstractButton tools = button(frame, UI.getString("Tools"));
		onEdt(new Runnable() {
			public void run() {
				// A mouse press at (5, 5) inside the Tools button, dispatched directly on the
				// event thread, opens its menu. The item is then clicked like any button.
				tools.dispatchEvent(new MouseEvent(tools, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		click(waitForButton(item));
		// The window counts as open once the desktop controller holds an instance of its class.
		waitFor("the " + item + " window", new Condition() {
			public boolean holds() {
				return DesktopController.getInstance().getFirstInstance(window) != null;
			}
		});
	}

	@Test
	public void jtraderFrameButtons() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		// product=JTrader makes the client open the JTrader frame instead of the main frame.
		startClient("product=JTrader", "demo=false", "environment=test");
		logIn(host, false, "fred", "fred123");
		final JTraderAppFrame[] frame = new JTraderAppFrame[1];
		waitFor("the JTrader frame", new Condition() {
			public boolean holds() {
				for (Frame f : Frame.getFrames()) {
					if (f instanceof JTraderAppFrame && f.isShowing()) {
						frame[0] = (JTraderAppFrame) f;
					}
				}
				return frame[0] != null;
			}
		});
		shot("jtrader");
		// the desktop's row is as wide as its name and icon need (it was measured before the icon came)
		final JTree tree = (JTree) find(frame[0], kind(JTree.class));
		final int[] widths = new int[2];
		onEdt(new Runnable() {
			public void run() {
				widths[0] = tree.getRowBounds(0).width;
				// The preferred width of the renderer for row 0 (not selected, expanded, not a
				// leaf, no focus) must equal the row's laid-out width.
				widths[1] = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(0)
						.getLastPathComponent(), false, true, false, 0, false).getPreferredSize().width;
			}
		});
		assertEquals(widths[1], widths[0]);
		click(button(frame[0], UI.getString("About")));
		waitFor("the about window", new Condition() {
			public boolean holds() {
				return DesktopController.getInstance().getFirstInstance(AboutFrame.class) != null;
			}
		});
		click(button(frame[0], UI.getString("Settings")));
		waitFor("the settings window", new Condition() {
			public boolean holds() {
				return DesktopController.getInstance().getFirstInstance(com.peltalor.generalgui.ui.settings.SettingsWindow.class) != null;
			}
		});
		shot("jtrader-windows");
		openFromToolsMenu(frame[0], UI.getString("FillMessages"), FillsWindow.class);
		openFromToolsMenu(frame[0], UI.getString("BulkOrderTabTitle"), BulkOrderWindow.class);
		final AbstractButton exit = button(frame[0], UI.getString("Exit"));
		// The exit asks in a modal dialog, so doClick is posted with invokeLater to leave this
		// thread free to answer it.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				exit.doClick(); // asks in a modal dialog
			}
		});
		clickToExit("Yes"); // save the profile
		// 0 after a saved exit. Cancel at the login ends with 1 instead.
		assertTrue(exitStatus.intValue() == 0);
		host.stop();
	}
}
