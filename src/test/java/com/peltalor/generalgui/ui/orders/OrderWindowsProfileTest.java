/*
 * Opens the Status and Fills windows from the toolbar and drags each grid's second column header
 * to the left edge with a Robot. It then exits through the start menu, answering Yes to save the
 * profile. A fresh DesktopController loads the saved desktop node from the user preferences, as
 * the next start would. Each restored window must show the dragged header first, and exactly two
 * windows must come back.
 */
package com.peltalor.generalgui.ui.orders;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.DesktopsTest;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.config.Config;

/**
 * The Status and Fills windows keep the column order the user dragged their headers into at the next start
 * of the saved profile.
 */
public class OrderWindowsProfileTest {

	@Test
	public void columnOrderKeptAtNextStart() throws Exception {
		ToolsClient client = new ToolsClient(0);
		click(ToolsClient.toolButton(StatusTool.TOOL_NAME));
		Object status = dragSecondColumnFirst(StatusWindow.class);
		click(ToolsClient.toolButton(FillsTool.TOOL_NAME));
		Object fills = dragSecondColumnFirst(FillsWindow.class);

		// Taken before exit; its desktop child is read after the profile has been saved.
		final Preferences userNode = Config.getUserNode();
		DesktopsTest.startMenu(UI.getString("ExitMenuItem"));
		clickToExit("Yes"); // save the profile
		// what the next start loads
		DesktopController next = new DesktopController() {
		};
		// Reads the state saved under desktop into the new controller.
		next.loadState(userNode.node("desktop"));
		for (ManagedWindow w : next.getActiveDesktop().getWindowArray()) {
			// Reads the restored Grid's visible columns, found by grid(), so the check is on what
			// the restored window shows.
			Object first = grid((Container) w).getVisibleColumns().get(0).getHeaderValue();
			// Any window that is not a StatusWindow is compared with the Fills header.
			assertEquals(w instanceof StatusWindow ? status : fills, first);
		}
		// The count makes sure the loop above checked two windows, not fewer.
		assertEquals(2, next.getActiveDesktop().getWindowArray().length);
		client.host.stop();
	}

	/** Drags the second column's header of the window's grid before the first with the pointer; its header. */
	private static Object dragSecondColumnFirst(final Class<?> window) throws Exception {
		final JTable table = (JTable) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTable && SwingUtilities.getAncestorOfClass(window, c) != null;
			}
		});
		final Point from = new Point();
		final Point to = new Point();
		final Object[] header = new Object[1];
		onEdt(new Runnable() {
			public void run() {
				// Header rectangles are relative to the header, so adding its screen location
				// gives Robot points: a header at screen x 100 and a second column from 75, 75
				// wide, give from x 100+75+37 = 212 and to x 102.
				Rectangle second = table.getTableHeader().getHeaderRect(1);
				from.setLocation(table.getTableHeader().getLocationOnScreen());
				to.setLocation(from);
				from.translate(second.x + second.width / 2, second.height / 2);
				to.translate(2, second.height / 2);
				// Read before the drag, so it names the column that must end up first.
				header[0] = table.getColumnModel().getColumn(1).getHeaderValue();
			}
		});
		Robot robot = new Robot();
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Moving in 5-pixel steps with 20 ms pauses gives a series of drag events instead of one
		// jump; from 212 to 102 that is 22 moves before the final one.
		for (int x = from.x; x > to.x; x -= 5) {
			robot.mouseMove(x, from.y);
			robot.delay(20);
		}
		robot.mouseMove(to.x, to.y);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// Polled, in case the reorder lands after the Robot returns.
		waitFor("the dragged column first", new Condition() {
			public boolean holds() {
				return header[0].equals(table.getColumnModel().getColumn(0).getHeaderValue());
			}
		});
		return header[0];
	}

	/**
	 * Depth-first search that checks each child itself before its descendants and before later
	 * siblings, returning the first Grid found or null.
	 */
	private static Grid grid(Container c) {
		for (Component child : c.getComponents()) {
			Grid g = child instanceof Grid ? (Grid) child : child instanceof Container ? grid((Container) child) : null;
			if (g != null) {
				return g;
			}
		}
		return null;
	}
}
