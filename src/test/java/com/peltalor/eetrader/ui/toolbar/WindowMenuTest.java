package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

import com.peltalor.generalgui.ui.orders.FillsTool;
import com.peltalor.generalgui.ui.orders.StatusTool;
import com.peltalor.generalgui.ui.selector.SelectorTool;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The Start menu's Window items: Tile horizontally sets the open windows one above the other, as wide as the
 * screen; Cascade then sets each a step right of and below the one before.
 */
public class WindowMenuTest {

	private static Point[] places() {
		ManagedWindow[] windows = DesktopController.getInstance().getActiveDesktop().getWindowArray();
		Point[] places = new Point[windows.length];
		for (int i = 0; i < windows.length; i++) {
			places[i] = ((AbstractManagedWindow) windows[i]).getWindowBounds().getLocation();
		}
		return places;
	}

	@Test
	public void tileThenCascade() throws Exception {
		new ToolsClient(0);
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		click(ToolsClient.toolButton(StatusTool.TOOL_NAME));
		click(ToolsClient.toolButton(FillsTool.TOOL_NAME));
		waitFor("three windows", new Condition() {
			public boolean holds() {
				return places().length == 3;
			}
		});
		DesktopsTest.startMenu("Tile horizontally");
		final Rectangle area = DesktopController.getInstance().getWindowAreaBounds();
		waitFor("the windows tiled", new Condition() {
			public boolean holds() {
				Point[] p = places();
				return p[0].y == area.y && p[1].y > p[0].y && p[2].y > p[1].y;
			}
		});
		DesktopsTest.startMenu("Cascade");
		waitFor("the windows in a cascade", new Condition() {
			public boolean holds() {
				Point[] p = places();
				return p[0].equals(area.getLocation()) && p[1].x > p[0].x && p[2].x > p[1].x;
			}
		});
		Point[] p = places();
		assertEquals(p[1].x - p[0].x, p[1].y - p[0].y);
	}
}
