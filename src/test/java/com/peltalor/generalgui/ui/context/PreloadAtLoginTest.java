package com.peltalor.generalgui.ui.context;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.util.config.Config;

/**
 * The contracts that a profile's session node names for preloading (as the contract
 * table records them with preloadAtLogin) go to the preload wait dialog when the
 * session state is loaded; with the host's data already loaded it has nothing to wait for.
 */
public class PreloadAtLoginTest {

	@Test
	public void sessionStateHandsThePreloadsToTheWaitDialog() throws Exception {
		new ToolsClient(0);
		// A node of its own, so the entries are not mixed with a real profile's.
		final Preferences sessionNode = Config.getUserNode().node("preloadTest");
		// The value is the contract, "@", then the preload kind; the literal looked for below must
		// spell the same text.
		sessionNode.put("0", "CME/ES@" + SessionContext.FUTURE_PRELOAD);
		onEdt(new Runnable() {
			public void run() {
				// The windows are searched only after the state has loaded on the event thread.
				SessionContext.getSessionContext().loadState(sessionNode);
			}
		});
		List<PreloadWaitFrame> waits = new ArrayList<PreloadWaitFrame>();
		for (Window w : Window.getWindows()) {
			if (w instanceof PreloadWaitFrame && Arrays.asList(((PreloadWaitFrame) w).downloads).contains("CME/ES@preload_futures")) {
				waits.add((PreloadWaitFrame) w);
			}
		}
		assertEquals(1, waits.size());
		// Exactly one wait frame names the contract, and it stays hidden as the host's data is
		// already loaded.
		assertFalse(waits.get(0).isShowing());
	}
}
