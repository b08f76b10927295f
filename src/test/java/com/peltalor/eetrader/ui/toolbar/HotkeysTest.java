package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.login;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.Test;

import com.peltalor.generalgui.jwt.JWTDockableToolBar;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.HotkeyController;
import com.peltalor.host.TradingHost;

/**
 * The user's hotkey for "show tool bar" in the general settings brings the
 * minimised tool bar back when the key is pressed anywhere in the client.
 */
public class HotkeysTest {

	@Test
	public void showToolbarHotkey() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		login(host, "fred", "fred123");
		JWTDockableToolBar bar = null;
		// The showing tool bar frame. If none shows, toolbar stays null and the steps below fail.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof JWTDockableToolBar && f.isShowing()) {
				bar = (JWTDockableToolBar) f;
			}
		}
		final JWTDockableToolBar toolbar = bar;
		// F9 is written to the general settings before the controller loads them, or the
		// controller would not know the key.
		GUISettings.getGeneralSettings().setHotkey("showToolbar", KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		onEdt(new Runnable() {
			public void run() {
				HotkeyController.getInstance().loadUserDefinedHotkeys(); // as the main frame does at its start
				toolbar.setExtendedState(JFrame.ICONIFIED);
			}
		});
		// The key press is posted to the system event queue with the iconified tool bar as its
		// source, as a real key press would arrive.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new KeyEvent(toolbar, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED));
		waitFor("the tool bar shown again", new Condition() {
			public boolean holds() {
				return toolbar.getState() == JFrame.NORMAL;
			}
		});
		host.stop();
	}
}
