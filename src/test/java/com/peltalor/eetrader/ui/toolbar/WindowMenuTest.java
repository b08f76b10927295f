package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.generalgui.ui.orders.FillsTool;
import com.peltalor.generalgui.ui.orders.StatusTool;
import com.peltalor.generalgui.ui.selector.SelectorTool;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The Start menu's Window items: Tile horizontally sets the open windows one above the other, as wide as the
 * screen; Cascade then sets each a step right of and below the one before. A window beyond the main frame in
 * its mode (Windows in Main Frame) comes into view when chosen in the Window menu.
 */
public class WindowMenuTest {

	private static Point[] places() {
		ManagedWindow[] windows = DesktopController.getInstance().getActiveDesktop().getWindowArray();
		Point[] places = new Point[windows.length];
		for (int i = 0; i < windows.length; i++) {
			// The cast assumes every window of the active desktop is an AbstractManagedWindow.
			places[i] = ((AbstractManagedWindow) windows[i]).getWindowBounds().getLocation();
		}
		return places;
	}

	@Test
	public void tileCascadeAndChooseAWindowBeyondTheMainFrame() throws Exception {
		new ToolsClient(0);
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		click(ToolsClient.toolButton(StatusTool.TOOL_NAME));
		click(ToolsClient.toolButton(FillsTool.TOOL_NAME));
		waitFor("three windows", new Condition() {
			public boolean holds() {
				// Later steps index the windows 0 to 2 in the order the tools were opened, with
				// index 2 taken as Fills.
				return places().length == 3;
			}
		});
		DesktopsTest.startMenu("Tile horizontally");
		final Rectangle area = DesktopController.getInstance().getWindowAreaBounds();
		waitFor("the windows tiled", new Condition() {
			public boolean holds() {
				Point[] p = places();
				// Tiled means the first window sits at the top of the window area and each next
				// one is strictly lower.
				return p[0].y == area.y && p[1].y > p[0].y && p[2].y > p[1].y;
			}
		});
		DesktopsTest.startMenu("Cascade");
		waitFor("the windows in a cascade", new Condition() {
			public boolean holds() {
				Point[] p = places();
				// Cascaded means the first window sits at the area's corner and each next one is
				// further right.
				return p[0].equals(area.getLocation()) && p[1].x > p[0].x && p[2].x > p[1].x;
			}
		});
		Point[] p = places();
		// The steps right and down must be equal, for example 20 and 20, giving a diagonal
		// cascade.
		assertEquals(p[1].x - p[0].x, p[1].y - p[0].y);

		// a window placed beyond the main frame (on another screen), then Windows in Main Frame: chosen in the
		// frame's Window menu, it comes into view
		final AbstractManagedWindow fills = (AbstractManagedWindow) DesktopController.getInstance().getActiveDesktop()
				.getWindowArray()[2];
		onEdt(new Runnable() {
			public void run() {
				// Placed 200 px past the right edge of the area at 300 x 200, so no part of it
				// lies within the area.
				fills.setWindowBounds(new Rectangle(area.x + area.width + 200, area.y, 300, 200));
			}
		});
		DesktopsTest.startMenu(UI.getString("MDIMenuItem"));
		final JMenu[] window = new JMenu[1];
		waitFor("the main frame's Window menu", new Condition() {
			public boolean holds() {
				window[0] = (JMenu) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JMenu && SwingUtilities.getAncestorOfClass(JMenuBar.class, c) != null
								&& "Window".equals(((JMenu) c).getText());
					}
				});
				// Also waits until fills sits in a JInternalFrame, meaning the switch to
				// main-frame mode has taken it in.
				return window[0] != null && SwingUtilities.getAncestorOfClass(JInternalFrame.class, fills) != null;
			}
		});
		click(window[0]);
		click((JMenuItem) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JMenuItem && fills.getWindowName().equals(((JMenuItem) c).getText());
			}
		}));
		waitFor("the window in view", new Condition() {
			public boolean holds() {
				Component frame = SwingUtilities.getAncestorOfClass(JInternalFrame.class, fills);
				// In view means the internal frame overlaps its parent's area, at least in part.
				return new Rectangle(frame.getParent().getSize()).intersects(frame.getBounds());
			}
		});
	}
}
