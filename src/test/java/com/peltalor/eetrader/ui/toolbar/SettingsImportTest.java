package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.host.TradingHost;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.config.Config;

/**
 * The first start offers to import the settings of a Pro-Mark install: the folder
 * typed into the dialog holds what a Pro-Mark run of this client writes on exit
 * (login.xml, system.xml, the user's fred.xml): the login window then shows its
 * server, and the user logged in finds the desktops of that run.
 */
public class SettingsImportTest {

	static void export(Preferences node, File file) throws Exception {
		OutputStream out = new FileOutputStream(file);
		// exportSubtree writes this node and all its children as a preferences XML document, the
		// form the import folder holds.
		node.exportSubtree(out);
		out.close();
	}

	@Test
	public void proMarkSettingsImportedAtFirstStart() throws Exception {
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		ownSettings("eetrader");
		// the config folder of a Pro-Mark run
		final File folder = new File(Config.getApplicationDirectory(), "promark-config");
		folder.mkdirs();
		Preferences proMark = Config.getRootNode().node("promark").node(Config.getEnvironmentNode());
		String server = "socket://127.0.0.1:" + host.getPort();
		proMark.node("login").put("server", server);
		proMark.node("login").node("servers").put("0", server);
		proMark.node("system").put("allowFullDownload", "false");
		export(proMark.node("login"), new File(folder, "login.xml"));
		export(proMark.node("system"), new File(folder, "system.xml"));
		Preferences desktops = proMark.node("users/fred/desktop");
		desktops.putInt("desktopCount", 1);
		desktops.node("desktop0").put("name", "Imported");
		export(proMark.node("users/fred"), new File(folder, "fred.xml"));
		// Removes the whole promark root after export, so only the files in the folder can supply
		// what the client later shows.
		proMark.parent().removeNode();

		// Started on its own thread so this thread stays free to fill in the dialog the first
		// start shows.
		new Thread(new Runnable() {
			public void run() {
				try {
					Main.startUp(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "client").start();
		type((JTextField) waitForComponent(new Match() {
			public boolean matches(Component c) {
				// Fields inside a JOptionPane are excluded, so the match is the import dialog's
				// folder field.
				return c instanceof JTextField && SwingUtilities.getWindowAncestor(c) instanceof javax.swing.JDialog
						&& SwingUtilities.getAncestorOfClass(JOptionPane.class, c) == null;
			}
		}), folder.getPath());
		click(waitForButton(UI.getString("OK")));
		JTable servers = (JTable) find(selectTab(waitForLoginTabs(), 1), kind(JTable.class));
		assertEquals(1, servers.getRowCount());
		assertEquals("127.0.0.1", servers.getValueAt(0, 0));
		assertEquals(String.valueOf(host.getPort()), servers.getValueAt(0, 1));
		// and, logged in, the user's desktops of that run
		logIn(host, false, "fred", "fred123");
		assertEquals("Imported", DesktopController.getInstance().getActiveDesktop().getName());
		assertEquals(1, DesktopController.getInstance().getDesktopCount());
		host.stop();
	}
}
