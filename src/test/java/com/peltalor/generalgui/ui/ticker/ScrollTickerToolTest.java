package com.peltalor.generalgui.ui.ticker;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ToolsClient;

/**
 * The scroll ticker opened from its toolbar button puts each trade of the host on its
 * strip as "contract volume @ price", and keeps showing current trades when they come faster than it scrolls.
 */
public class ScrollTickerToolTest {

	@Test
	public void putsTheHostsTradesOnTheStrip() throws Exception {
		ToolsClient client = new ToolsClient(0);
		click(ToolsClient.toolButton(ScrollTickerTool.TOOL_NAME));
		waitFor("the scroll ticker", new Condition() {
			public boolean holds() {
				return find(new Match() {
					public boolean matches(Component c) {
						return c instanceof ScrollTickerWindow;
					}
				}) != null;
			}
		});
		final ScrollTickerWindow window = (ScrollTickerWindow) find(new Match() {
			public boolean matches(Component c) {
				return c instanceof ScrollTickerWindow;
			}
		});

		client.annaBuys("EUREX", "FDAX", "DEC26", 2);
		client.annaBuys("ICE", "Z", "MAR27", 1);
		waitFor("two items on the strip", new Condition() {
			public boolean holds() throws Exception {
				// Integer.MAX_VALUE widths counts every item, however far right it is.
				return strip(window, Integer.MAX_VALUE).size() == 2;
			}
		});
		assertEquals(Arrays.asList("FDAX DEC26 2 @ 19851", "Z MAR27 1 @ 8241.0"), strip(window, Integer.MAX_VALUE));

		// trades faster than the strip scrolls: it still shows items, and the newest waits within a strip's width
		for (int i = 0; i < 220; i++) {
			client.annaBuys("EUREX", "FDAX", "DEC26", 1);
		}
		client.annaBuys("ICE", "Z", "MAR27", 1);
		waitFor("the last trade on the strip", new Condition() {
			public boolean holds() throws Exception {
				List<String> texts = strip(window, Integer.MAX_VALUE);
				return texts.get(texts.size() - 1).startsWith("Z MAR27");
			}
		});
		// Even under the backlog, something still shows within the first width.
		assertFalse(strip(window, 1).isEmpty());
		List<String> near = strip(window, 2);
		// The newest item waits within two widths; it is not queued far off behind the backlog.
		assertTrue(near.get(near.size() - 1).startsWith("Z MAR27"));
		client.host.stop();
	}

	/** The texts of the items on the strip that start within so many strip widths of its left edge, oldest first. */
	private static List<String> strip(final ScrollTickerWindow window, final int widths) throws Exception {
		final List<String> texts = new ArrayList<String>();
		onEdt(new Runnable() {
			public void run() {
				try {
					// Private fields are read by reflection, so renaming scrollPanel, items, text
					// or x breaks this helper.
					Field panel = ScrollTickerWindow.class.getDeclaredField("scrollPanel");
					panel.setAccessible(true);
					JPanel strip = (JPanel) panel.get(window);
					Field items = strip.getClass().getDeclaredField("items");
					items.setAccessible(true);
					for (Object item : (List<?>) items.get(strip)) {
						Field text = item.getClass().getDeclaredField("text");
						Field x = item.getClass().getDeclaredField("x");
						text.setAccessible(true);
						x.setAccessible(true);
						// The product is taken as a long: Integer.MAX_VALUE × a 600-pixel width is
						// 1,288,490,188,200, which would overflow an int.
						if (x.getInt(item) < (long) widths * strip.getWidth()) {
							texts.add((String) text.get(item));
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return texts;
	}
}
