package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

import com.peltalor.generalgui.profile.ProfileManager;
import com.peltalor.generalgui.ui.orders.FillsWindow;
import com.peltalor.host.TradingHost;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.config.Config;

/**
 * The login window's "Load preferences" reads a saved profile zip back: the user
 * who logs in afterwards finds the desktops of the profile, in the mode they were saved in (Windows in Main
 * Frame), each window at its place.
 */
public class ProfileLoadTest {

	@Test
	public void profileLoadedAtLogin() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		startClient();
		JTabbedPane tabs = waitForLoginTabs();

		// a profile saved (as File > Save profile does) on another machine
		Config.setUserName("fred");
		// The user name is set first so that getUserNode is fred's node.
		Preferences desktops = Config.getUserNode().node("desktop");
		desktops.putInt("desktopCount", 1);
		desktops.node("desktop0").put("name", "Imported");
		desktops.putInt("mode", 1);
		Preferences window = desktops.node("desktop0/window0");
		window.put("class", FillsWindow.class.getName());
		window.putInt("x", 120);
		window.putInt("y", 90);
		window.putInt("width", 400);
		window.putInt("height", 200);
		File zip = new File(Config.getApplicationDirectory(), "fred.zip");
		ProfileManager.exportProfile(zip);
		// The node is removed after the export, so the desktop can only come back from the zip.
		Config.getUserNode().removeNode();

		// Tab 3 is the Advanced tab, which holds Load preferences.
		selectTab(tabs, 3);
		final javax.swing.AbstractButton load = waitForButton(UI.getString("AD_load_name"));
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				load.doClick(); // opens the modal file dialog
			}
		});
		FileMenuTest.choose(FileMenuTest.waitForFileDialog(), zip);
		logIn(host, false, "fred", "fred123");
		waitFor("the desktop of the profile", new Condition() {
			public boolean holds() {
				// The loaded desktop must be the active one after the login.
				return "Imported".equals(DesktopController.getInstance().getActiveDesktop().getName());
			}
		});
		assertEquals(1, DesktopController.getInstance().getDesktopCount());
		waitFor("the main frame with the window inside at its place", new Condition() {
			public boolean holds() {
				Component frame = find(kind(JInternalFrame.class));
				// The window must be an internal frame of the main frame, at the stored place
				// (120, 90).
				return frame != null && frame.getLocation().equals(new Point(120, 90));
			}
		});
		host.stop();
	}
}
