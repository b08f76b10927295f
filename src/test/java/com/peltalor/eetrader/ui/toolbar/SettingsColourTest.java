/*
 * Logs in, opens Settings through the main frame's command, and selects the hot quotes tool's
 * first colour page in the settings tree. It then changes the background colour in the table model
 * and presses Apply. It checks the change twice: once on the live GUIColor constant, and once
 * after Exit with a profile save, by loading a fresh GUIColor from the tool's stored preference
 * node.
 */
package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.command;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.login;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.shot;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.contracttable.HotQuotesTool;
import com.peltalor.generalgui.ui.settings.ColorSettingsTableModel;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsWindow;
import com.peltalor.host.TradingHost;

/**
 * The Start menu's Settings on the running client: a tool's colour changed and
 * applied in the settings window is used at once and stored with the user's
 * preferences, where the next start reads it.
 */
public class SettingsColourTest {

	@Test
	public void colourAppliedAndStored() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		AppFrame frame = login(host, "fred", "fred123");
		command(frame, "C_SETTINGS");
		final JTree tree = (JTree) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTree && javax.swing.SwingUtilities.getAncestorOfClass(SettingsWindow.class, c) != null;
			}
		});
		// Scans the tool bar model for a HotQuotesTool; when more than one is present, the last
		// one found is kept.
		Tool hotQuotes = null;
		for (int i = 0; i < ToolBarModel.getInstance().getSize(); i++) {
			if (ToolBarModel.getInstance().getElementAt(i) instanceof HotQuotesTool) {
				hotQuotes = (Tool) ToolBarModel.getInstance().getElementAt(i);
			}
		}
		final String toolTitle = hotQuotes.getLocalizedName();
		onEdt(new Runnable() {
			public void run() {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
				for (int i = 0; i < root.getChildCount(); i++) {
					DefaultMutableTreeNode tool = (DefaultMutableTreeNode) root.getChildAt(i);
					// Tool nodes are matched by the tool's localized name. Selecting the tool's
					// first child node is what makes the colour table appear.
					if (toolTitle.equals(String.valueOf(tool.getUserObject()))) {
						tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) tool.getFirstChild()).getPath()));
					}
				}
			}
		});
		final JTable colours = (JTable) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTable && ((JTable) c).getModel() instanceof ColorSettingsTableModel;
			}
		});
		final GUIColor[] toolColours = ((TradingTool) hotQuotes).getColors();
		int row = 0;
		// The index of the background colour in the tool's getColors array is used as the table
		// row, so the table rows follow that array's order.
		while (toolColours[row] != ContractTableTool.COLOR_HOT_QUOTES_BG) {
			row++;
		}
		final int r = row;
		onEdt(new Runnable() {
			public void run() {
				colours.getModel().setValueAt(Color.MAGENTA, r, ColorSettingsTableModel.COLOR_COLUMN_INDEX);
			}
		});
		shot("settings-colour");
		click(waitForButton(UI.getString("Apply")));
		// Apply writes into the shared GUIColor instance, so the constant already reads magenta
		// before any restart.
		assertEquals(Color.MAGENTA, ContractTableTool.COLOR_HOT_QUOTES_BG.getColor());

		command(frame, AppFrame.C_EXIT);
		clickToExit("Yes"); // save the profile
		// what the next start reads for the tool
		Preferences stored = AppFrame.getToolNode().node(hotQuotes.getToolName()).node("colours");
		// The fresh colour starts at white, so reading magenta after loadState can only come from
		// the stored node. Comparing getRGB values compares the packed colours rather than Color
		// objects.
		GUIColor next = new GUIColor("HotQuotesGroup", "HQBgColor", Color.WHITE, "BgDesc");
		next.loadState(stored);
		assertEquals(Color.MAGENTA.getRGB(), next.getColor().getRGB());
		host.stop();
	}
}
