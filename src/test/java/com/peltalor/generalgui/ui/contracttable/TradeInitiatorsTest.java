/*
 * Sets the Hot Quotes tool's left-click-on-bid initiator to No action through the Settings window,
 * then checks that a click on the bid cell adds no message and sells nothing. The test opens a
 * table for ES DEC26 and opens Settings from the start menu. It clicks the Trade Initiators node
 * under the Hot Quotes node, then the action cell of the HQ_BID_LEFT_CLICK row. It picks NO_ACTION
 * in the combo editor that opens, presses OK and clicks the bid. Cell and row geometry is read on
 * the event thread and handed back through one-element arrays.
 */
package com.peltalor.generalgui.ui.contracttable;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.DesktopsTest;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.settings.SettingsWindow;
import com.peltalor.generalgui.ui.settings.TradeActionsTable;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.util.MessageHandler;

/**
 * The contract table's trade initiators chosen in the Settings window: with No action for a left click on the bid,
 * that click does nothing (no order, no message).
 */
public class TradeInitiatorsTest {

	/** Clicks a cell of the first row with the pointer. */
	private static void clickCell(final JTable table, final String header) throws Exception {
		final Rectangle[] cell = new Rectangle[1];
		onEdt(new Runnable() {
			public void run() {
				// Walks the view columns until a header equals the given text; a header that is
				// not shown runs c past the last column, and getColumn throws.
				int c = 0;
				while (!header.equals(table.getColumnModel().getColumn(c).getHeaderValue())) {
					c++;
				}
				cell[0] = table.getCellRect(0, c, false);
			}
		});
		clickWithPointer(table, cell[0], InputEvent.BUTTON1_DOWN_MASK, 1);
	}

	@Test
	public void noActionOnTheBidDoesNothing() throws Exception {
		ToolsClient client = new ToolsClient(0);
		final Tradable es = ToolsClient.tradable("CME", "ES", "DEC26");
		final JTable table = ToolsClient.openHotQuotes(es);
		final AbstractTradableGrid grid = (AbstractTradableGrid) SwingUtilities.getAncestorOfClass(AbstractTradableGrid.class, table);
		// The account is read from the grid's own order handler, so the position checked at the
		// end belongs to the account a bid click would trade.
		final TraderAccount account = grid.getOrderHandler().getSelectedAccount();

		DesktopsTest.startMenu(UI.getString("SettingsMenuItem"));
		final JTree tree = (JTree) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTree && SwingUtilities.getAncestorOfClass(SettingsWindow.class, c) != null;
			}
		});
		// Hot Quotes, Trade Initiators
		final String tool = ToolBarModel.getInstance().getTool(HotQuotesTool.TOOL_NAME).getLocalizedName();
		// Matches both the node text and its parent's text, so an Initiators node of another tool
		// is not picked; if several rows match, the last one's bounds are kept.
		final Rectangle[] node = new Rectangle[1];
		onEdt(new Runnable() {
			public void run() {
				for (int r = 0; r < tree.getRowCount(); r++) {
					TreePath path = tree.getPathForRow(r);
					if (UI.getString("SettingsInitiators").equals(path.getLastPathComponent().toString())
							&& tool.equals(path.getParentPath().getLastPathComponent().toString())) {
						node[0] = tree.getRowBounds(r);
					}
				}
			}
		});
		clickWithPointer(tree, node[0], InputEvent.BUTTON1_DOWN_MASK, 1);
		final JTable initiators = (JTable) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof TradeActionsTable && SwingUtilities.getAncestorOfClass(SettingsWindow.class, c) != null;
			}
		});
		// the Hot Quotes screen's table: Left click on bid, Trade action
		final Rectangle[] cell = new Rectangle[1];
		onEdt(new Runnable() {
			public void run() {
				int row = 0;
				// Searches the model's first column for the localized HQ_BID_LEFT_CLICK text; the
				// model row then serves as the view row, which holds while the table is not sorted
				// or filtered.
				while (!UI.getString("HQ_BID_LEFT_CLICK").equals(String.valueOf(initiators.getModel().getValueAt(row, 0)))) {
					row++;
				}
				// Model column 1 is converted to its view index in case columns were moved;
				// scrolling first brings the cell into view so the pointer can reach it.
				cell[0] = initiators.getCellRect(row, initiators.convertColumnIndexToView(1), false);
				initiators.scrollRectToVisible(cell[0]);
			}
		});
		clickWithPointer(initiators, cell[0], InputEvent.BUTTON1_DOWN_MASK, 1);
		// The combo is looked for as a direct child of the table, which is where JTable places a
		// cell editor's component while a cell is being edited.
		final JComboBox actions = (JComboBox) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JComboBox && c.getParent() == initiators;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				actions.setSelectedItem(TradeActionCreator.NO_ACTION);
			}
		});
		click(waitForButton(UI.getString("OK")));

		onEdt(new Runnable() {
			public void run() {
				// One lot is set so that a bid click that did trade would sell a lot, and the
				// sold-lots check would catch it.
				grid.getOrderHandler().setLots(1);
			}
		});
		ListModel messages = MessageHandler.getMessageHandler().getMessages();
		// The count is taken after the settings steps, so only messages caused by the bid click
		// change it.
		int before = messages.getSize();
		clickCell(table, UI.getString("HQColBid"));
		// The empty runnable passed to onEdt lets events queued by the click be processed before
		// the counts are compared.
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertEquals(before, messages.getSize());
		assertEquals(0, es.getTraderPosition(account).getSoldLots());
		client.host.stop();
	}
}
