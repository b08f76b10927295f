/*
 * Opens the contract table for one contract, chooses Monospaced Bold in its font dialog and waits
 * for the grid to use that font. It then exits through the Start menu, saving the profile. A fresh
 * DesktopController loads the saved desktop node, and the grid in the current tab of the first
 * restored window must have the same font as the live table.
 */
package com.peltalor.generalgui.ui.contracttable;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.DesktopsTest;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.fontchooser.FontPanel;
import com.peltalor.util.config.Config;

/**
 * The font the user gives the contract table stays with its profile.
 */
public class HotQuotesFontTest {

	/** The font chosen with Fonts... (Monospaced Bold) is the contract table's font at the next start. */
	@Test
	public void fontKeptAtNextStart() throws Exception {
		ToolsClient client = new ToolsClient(0);
		final JTable table = ToolsClient.openHotQuotes(ToolsClient.tradable("CME", "ES", "DEC26"));
		final AbstractButton fonts = (AbstractButton) find(new Match() {
			public boolean matches(Component c) {
				return c instanceof AbstractButton && UI.getString("FontsToolTip").equals(((AbstractButton) c).getToolTipText());
			}
		});
		// invokeLater, because doClick opens a modal dialog and does not return until it closes;
		// waiting for it from the test thread would block before the dialog could be driven.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				fonts.doClick(); // the modal font dialog
			}
		});
		// The font dialog's panel is found only once it is showing; the edits below then run on
		// the event thread.
		final Component fontPanel = waitForComponent(kind(FontPanel.class));
		onEdt(new Runnable() {
			public void run() {
				((JCheckBox) find(fontPanel, kind(JCheckBox.class))).doClick(); // not the default font
				((JList) find(fontPanel, kind(JList.class))).setSelectedValue(Font.MONOSPACED, true);
				((JComboBox) find(fontPanel, kind(JComboBox.class))).setSelectedIndex(1); // Bold
			}
		});
		// OK closes the modal dialog, which lets the queued doClick return.
		click(waitForButton(UI.getString("OK")));
		waitFor("the grid in Monospaced Bold", new Condition() {
			public boolean holds() {
				return Font.MONOSPACED.equals(table.getFont().getName()) && table.getFont().isBold();
			}
		});

		// Taken before Exit; the desktop node beneath it is read back once the profile is saved.
		final Preferences userNode = Config.getUserNode();
		DesktopsTest.startMenu(UI.getString("ExitMenuItem"));
		clickToExit("Yes"); // save the profile
		// what the next start loads
		DesktopController next = new DesktopController() {
		};
		next.loadState(userNode.node("desktop"));
		// Index 0 is the first window of the restored active desktop, the one contract table this
		// test opened.
		HotQuotesFrame frame = (HotQuotesFrame) next.getActiveDesktop().getWindowArray()[0];
		// Font.equals compares name, style and size, so all three must survive the save and
		// reload.
		assertEquals(table.getFont(), ((ContractTablePanel) frame.onOffTabbedPane.getCurrentTab()).getGrid().getFont());
		client.host.stop();
	}
}
