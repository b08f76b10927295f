/*
 * Opens a contract table for ES DEC26, clicks its first cell so the table holds the keyboard
 * focus, then types Ctrl T with a Robot. It expects a tabbed pane inside the HotQuotesFrame whose
 * first tab carries the Hot Quotes tool's localized name.
 */
package com.peltalor.generalgui.ui.contracttable;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ToolsClient;

/**
 * The contract table's tabs: Ctrl T, as the tab menu names it, shows the window's tabs.
 */
public class HotQuotesTabsTest {

	@Test
	public void ctrlTShowsTheTabs() throws Exception {
		ToolsClient client = new ToolsClient(0);
		final JTable table = ToolsClient.openHotQuotes(ToolsClient.tradable("CME", "ES", "DEC26"));
		// The rectangle is read on the event thread and passed out through a one-element array,
		// since the anonymous Runnable can only change the contents of a final variable.
		final Rectangle[] cell = new Rectangle[1];
		onEdt(new Runnable() {
			public void run() {
				cell[0] = table.getCellRect(0, 0, false);
			}
		});
		clickWithPointer(table, cell[0], InputEvent.BUTTON1_DOWN_MASK, 1);
		Robot robot = new Robot();
		// Control goes down before T and up after it, so the T key event carries the Ctrl
		// modifier.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_T);
		robot.keyRelease(KeyEvent.VK_T);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		robot.waitForIdle();
		JTabbedPane tabs = (JTabbedPane) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTabbedPane && SwingUtilities.getAncestorOfClass(HotQuotesFrame.class, c) != null;
			}
		});
		assertEquals(HotQuotesTool.getTool().getLocalizedName(), tabs.getTitleAt(0));
		client.host.stop();
	}
}
