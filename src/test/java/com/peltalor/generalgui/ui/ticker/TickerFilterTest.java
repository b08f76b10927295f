package com.peltalor.generalgui.ui.ticker;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.selector.SelectorTool;
import com.peltalor.generalgui.ui.selector.SessionNode;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

/**
 * A contract's Filter menu in the selector lists the open list ticker; chosen, the
 * ticker shows that contract's trades only, also when it followed another commodity before.
 */
public class TickerFilterTest {

	@Test
	public void filterFromTheSelectorShowsOnlyTheContract() throws Exception {
		ToolsClient client = new ToolsClient(0);
		click(ToolsClient.toolButton(ListTickerTool.TOOL_NAME));
		final JTable table = (JTable) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTable && ((JTable) c).getModel() instanceof TickerModel;
			}
		});
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		final JTree tree = (JTree) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTree && ((JTree) c).getModel().getRoot() instanceof SessionNode;
			}
		});

		// the ticker follows CL first, then right-click ES DEC26 > Filter > List Ticker, with the pointer
		filterWithPointer(tree, "CME", "CL");
		filterWithPointer(tree, "CME", "ES", UI.getString("SelectorFutures"), "DEC26");

		client.annaBuys("CME", "CL", "JAN27", 2);
		client.annaBuys("CME", "ES", "MAR27", 3);
		// The CL JAN27 and ES MAR27 trades come first and must be dropped.
		client.annaBuys("CME", "ES", "DEC26", 5);
		waitFor("the DEC26 trade", new Condition() {
			public boolean holds() {
				return table.getRowCount() > 0 && "ES DEC26".equals(String.valueOf(table.getValueAt(0, 0)));
			}
		});
		// Half a second for stray rows to arrive; after that there must be exactly one.
		Thread.sleep(500);
		assertEquals(1, table.getRowCount());
		assertEquals("ES DEC26", String.valueOf(table.getValueAt(0, 0)));
		client.host.stop();
	}

	/** Right-clicks the node of this path in the selector and chooses Filter > List Ticker. */
	private static void filterWithPointer(final JTree tree, final String... path) throws Exception {
		final Rectangle node = new Rectangle();
		onEdt(new Runnable() {
			public void run() {
				int row = -1;
				for (String name : path) {
					// The search goes down from the row found last, and each found row is
					// expanded, so the names must lie along one path in order.
					do {
						row++;
					} while (!name.equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent())));
					tree.expandRow(row);
				}
				tree.scrollRowToVisible(row);
				node.setBounds(tree.getRowBounds(row));
			}
		});
		// Gives the expansion and scrolling time to settle before the real pointer moves.
		Thread.sleep(300);
		clickWithPointer(tree, node, InputEvent.BUTTON3_DOWN_MASK, 1);
		clickMenuItem(UI.getString("SelectorFilter"));
		clickMenuItem(UI.getString("ListTickerTabTitle"));
	}

	/** Clicks the showing item of an open menu with this text. */
	private static void clickMenuItem(final String text) throws Exception {
		Component item = waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JMenuItem && text.equals(((JMenuItem) c).getText());
			}
		});
		// The whole item's area, so the pointer presses its middle.
		clickWithPointer(item, new Rectangle(item.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
	}
}
