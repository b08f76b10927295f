package com.peltalor.generalgui.ui.ticker;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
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
 * ticker shows that contract's trades only.
 */
public class TickerFilterTest {

	private final Robot robot;

	public TickerFilterTest() throws Exception {
		robot = new Robot();
	}

	@Test
	public void filterFromTheSelectorShowsOnlyTheContract() throws Exception {
		ToolsClient client = new ToolsClient(0);
		click(ToolsClient.toolButton(ListTickerTool.TOOL_NAME));
		final JTable table = (JTable) waitForComponent("the ticker", new Match() {
			public boolean matches(Component c) {
				return c instanceof JTable && ((JTable) c).getModel() instanceof TickerModel;
			}
		});
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		final JTree tree = (JTree) waitForComponent("the selector tree", new Match() {
			public boolean matches(Component c) {
				return c instanceof JTree && ((JTree) c).getModel().getRoot() instanceof SessionNode;
			}
		});

		// right-click ES DEC26, then Filter > List Ticker, with the pointer
		final Point node = new Point();
		onEdt(new Runnable() {
			public void run() {
				int row = -1;
				for (String name : new String[] { "CME", "ES", UI.getString("SelectorFutures"), "DEC26" }) {
					do {
						row++;
					} while (!name.equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent())));
					tree.expandRow(row);
				}
				tree.scrollRowToVisible(row);
				Rectangle r = tree.getRowBounds(row);
				node.setLocation(tree.getLocationOnScreen());
				node.translate(r.x + 10, r.y + r.height / 2);
			}
		});
		Thread.sleep(300);
		clickAt(node, InputEvent.BUTTON3_DOWN_MASK);
		Point filter = centre(waitForMenuItem(UI.getString("SelectorFilter")));
		robot.mouseMove(filter.x, filter.y);
		Point item = centre(waitForMenuItem(UI.getString("ListTickerTabTitle")));
		robot.mouseMove(item.x, filter.y);
		clickAt(item, InputEvent.BUTTON1_DOWN_MASK);

		client.annaBuys("CME", "ES", "MAR27", 3);
		client.annaBuys("CME", "ES", "DEC26", 5);
		waitFor("the DEC26 trade", new Condition() {
			public boolean holds() {
				return table.getRowCount() > 0 && "ES DEC26".equals(String.valueOf(table.getValueAt(0, 0)));
			}
		});
		Thread.sleep(500);
		assertEquals(1, table.getRowCount());
		assertEquals("ES DEC26", String.valueOf(table.getValueAt(0, 0)));
		client.host.stop();
	}

	private void clickAt(Point p, int button) {
		robot.mouseMove(p.x, p.y);
		robot.waitForIdle();
		robot.mousePress(button);
		robot.mouseRelease(button);
		robot.waitForIdle();
	}

	private static Component waitForComponent(String what, final Match match) throws Exception {
		waitFor(what, new Condition() {
			public boolean holds() {
				return find(match) != null;
			}
		});
		return find(match);
	}

	/** The showing item of an open menu with this text. */
	private static JMenuItem waitForMenuItem(final String text) throws Exception {
		return (JMenuItem) waitForComponent("menu item " + text, new Match() {
			public boolean matches(Component c) {
				return c instanceof JMenuItem && text.equals(((JMenuItem) c).getText());
			}
		});
	}

	private static Point centre(JMenuItem item) {
		Point p = item.getLocationOnScreen();
		p.translate(item.getWidth() / 2, item.getHeight() / 2);
		return p;
	}
}
