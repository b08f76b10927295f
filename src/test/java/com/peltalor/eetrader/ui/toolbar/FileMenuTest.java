/*
 * Drives the running client through its File and Help commands against a trading host started in
 * the same JVM, logging in with the pull-orders-on-exit choice so the exit path has something to
 * pull. Each step issues a main-frame command, then polls with waitFor until the UI or the files
 * on disk show the expected result. Saved zips are polled with a reader that returns no entries
 * while a zip is still incomplete, so a half-written file makes the wait repeat instead of
 * failing. One-element arrays carry what an anonymous Condition finds back to the test body, and
 * the steps must run in order because the final exit ends the client.
 */
package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.command;
import static com.peltalor.eetrader.ui.toolbar.DesktopsTest.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.auditmanager.AuditWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.host.TradingHost;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.config.Config;

/**
 * The File and Help items on the running client: the profile is saved as a zip of
 * the user's settings, the error report zips the logs, the audit window shows the
 * audit lines, About shows the product and the server, and Exit counts the working
 * orders before it asks to save, and pulls them when the login chose so, even if
 * the profile is not saved.
 */
public class FileMenuTest {

	/**
	 * Checks every open window on each poll; if several FileDialogs are showing, the last one
	 * listed is returned.
	 */
	static FileDialog waitForFileDialog() throws Exception {
		final FileDialog[] found = new FileDialog[1];
		waitFor("the file dialog", new Condition() {
			public boolean holds() {
				for (Window w : Window.getWindows()) {
					if (w instanceof FileDialog && w.isShowing()) {
						found[0] = (FileDialog) w;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Chooses the file in the file dialog, as its OK button does. */
	static void choose(final FileDialog dialog, final File file) throws Exception {
		// Hiding the modal dialog ends its wait, so the client reads the directory and file set
		// just before; the trailing separator keeps the directory a complete prefix of the path.
		onEdt(new Runnable() {
			public void run() {
				dialog.setDirectory(file.getParent() + File.separator);
				dialog.setFile(file.getName());
				dialog.setVisible(false);
			}
		});
	}

	/** The names in the zip; none while it is still being written (its end not there yet). */
	static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile z;
		// A ZipException is treated as a zip not yet fully written, and the empty list makes a
		// polling Condition try again; other I/O errors still propagate.
		try {
			z = new ZipFile(zip);
		} catch (java.util.zip.ZipException e) {
			return names;
		}
		for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		z.close();
		return names;
	}

	static String text(File zip, String entry) throws Exception {
		ZipFile z = new ZipFile(zip);
		InputStream in = z.getInputStream(z.getEntry(entry));
		// The \A delimiter matches only at the start of input, so the single token is the whole
		// entry.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		z.close();
		return s;
	}

	@Test
	public void saveProfileErrorReportAuditAboutAndExitWarning() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		// logged in to pull the orders on exit (the Advanced tab's On logout)
		startClient();
		final JTextField user = fillLogin(host, false, "fred", "fred123");
		// Tab 3 of the login dialog is searched for the combo box whose first item is the
		// pull-orders-on-exit text, and that item is chosen.
		final JComboBox onLogout = (JComboBox) find(selectTab(waitForLoginTabs(), 3), new ClientDriver.Match() {
			public boolean matches(Component c) {
				return c instanceof JComboBox && UI.getString("PullOrdersOnExit").equals(((JComboBox) c).getItemAt(0));
			}
		});
		onEdt(new Runnable() {
			public void run() {
				onLogout.setSelectedIndex(0);
			}
		});
		click(waitForButton(UI.getString("Login")));
		click(waitForButton("Yes")); // the disclaimer
		final AppFrame[] frames = new AppFrame[1];
		// Login counts as finished only when the user field is gone, a main frame exists and a
		// desktop is active; the last AppFrame listed is kept.
		waitFor("the login", new Condition() {
			public boolean holds() {
				for (java.awt.Frame f : java.awt.Frame.getFrames()) {
					if (f instanceof AppFrame) {
						frames[0] = (AppFrame) f;
					}
				}
				return !user.isShowing() && frames[0] != null && DesktopController.getInstance().getActiveDesktop() != null;
			}
		});
		final AppFrame frame = frames[0];
		File dir = Config.getApplicationDirectory();

		// save profile
		command(frame, "C_RENAME_DESKTOP");
		// The new desktop name, Outrights, is checked later in the saved settings, which shows the
		// profile holds the current state.
		type((javax.swing.JTextField) waitForComponent(new ClientDriver.Match() {
			public boolean matches(Component c) {
				return c instanceof javax.swing.JTextField && javax.swing.SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null;
			}
		}), "Outrights");
		click(waitForButton(UI.getString("OK")));
		command(frame, AppFrame.C_SAVE_PREFERENCES);
		final File profile = new File(dir, "mine.zip");
		choose(waitForFileDialog(), profile);
		waitFor("the profile zip", new Condition() {
			public boolean holds() throws Exception {
				// The length check comes first so an empty, just-created file is not opened;
				// PM-settings.xml must be listed before the text is read.
				return profile.length() > 0 && entries(profile).contains("PM-settings.xml");
			}
		});
		String settings = text(profile, "PM-settings.xml");
		assertTrue(settings, settings.contains("Outrights"));

		// error report
		command(frame, AppFrame.C_ERROR_REPORT);
		final JTextArea description = (JTextArea) waitForComponent(new ClientDriver.Match() {
			public boolean matches(Component c) {
				// The description is taken as the first enabled, editable text area the finder
				// meets in the error report dialog.
				return c instanceof JTextArea && c.isEnabled() && ((JTextArea) c).isEditable();
			}
		});
		onEdt(new Runnable() {
			public void run() {
				description.setText("the grid froze");
			}
		});
		// the "save a copy in" row spans the dialog: its folder field takes most of the width
		Component folder = find(new ClientDriver.Match() {
			public boolean matches(Component c) {
				// The folder field is recognised by its text being the application directory's
				// absolute path.
				return c instanceof javax.swing.JTextField
						&& Config.getApplicationDirectory().getAbsolutePath().equals(((javax.swing.JTextField) c).getText());
			}
		});
		// Integer half of the window width: in a 601 px dialog the field must be wider than 300
		// px.
		assertTrue(folder.getWidth() + " px", folder.getWidth() > javax.swing.SwingUtilities.getWindowAncestor(folder).getWidth() / 2);
		shot("error-report");
		click(waitForButton(ResourceBundle_ui("ErrorReportSend")));
		final File appDir = Config.getApplicationDirectory();
		final File[] report = new File[1];
		waitFor("the error report zip", new Condition() {
			public boolean holds() throws Exception {
				// Every zip in the application directory is checked; only the report holds Error
				// Report.txt, so the saved profile mine.zip is skipped, and the last match wins.
				for (File f : appDir.listFiles()) {
					if (f.getName().endsWith(".zip") && entries(f).contains("Error Report.txt")) {
						report[0] = f;
					}
				}
				return report[0] != null;
			}
		});
		List<String> names = entries(report[0]);
		boolean log = false;
		for (String n : names) {
			// The report passes if any entry name ends with PTA.log.
			log |= n.endsWith("PTA.log");
		}
		assertTrue(names.toString(), log && names.contains("settings.xml"));
		assertTrue(text(report[0], "Error Report.txt").contains("the grid froze"));
		new File("settings.xml").delete();
		click(waitForButton(ResourceBundle_ui("ErrorReportClose")));

		// audit window
		command(frame, "C_AUDIT");
		// The audit window is ready once one of its text areas shows a [Version] line.
		waitFor("the audit line", new Condition() {
			public boolean holds() {
				return find(new ClientDriver.Match() {
					public boolean matches(Component c) {
						return c instanceof JTextArea && SwingUtilities_ancestor(AuditWindowPane.class, c) && ((JTextArea) c).getText().contains("[Version]");
					}
				}) != null;
			}
		});
		// the Filter field keeps the lines that hold what is typed in it
		final JTextField filter = (JTextField) waitForComponent(new ClientDriver.Match() {
			public boolean matches(Component c) {
				return c instanceof JTextField && SwingUtilities_ancestor(AuditWindowPane.class, c);
			}
		});
		// The click gives the filter field focus so the robot's keys reach it.
		clickWithPointer(filter, new java.awt.Rectangle(0, 0, filter.getWidth(), filter.getHeight()),
				java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 1);
		java.awt.Robot robot = new java.awt.Robot();
		robot.keyPress(java.awt.event.KeyEvent.VK_SHIFT);
		// Shift is held only for the first key; the 0 marker releases it, so the keys type "Build"
		// and then Enter.
		for (int key : new int[] { java.awt.event.KeyEvent.VK_B, 0, java.awt.event.KeyEvent.VK_U,
				java.awt.event.KeyEvent.VK_I, java.awt.event.KeyEvent.VK_L, java.awt.event.KeyEvent.VK_D,
				java.awt.event.KeyEvent.VK_ENTER }) {
			if (key == 0) {
				robot.keyRelease(java.awt.event.KeyEvent.VK_SHIFT);
			} else {
				robot.keyPress(key);
				robot.keyRelease(key);
			}
		}
		waitFor("the audit lines filtered", new Condition() {
			public boolean holds() {
				return find(new ClientDriver.Match() {
					public boolean matches(Component c) {
						String text = c instanceof JTextArea && SwingUtilities_ancestor(AuditWindowPane.class, c) ? ((JTextArea) c).getText() : "";
						// Filtered means one audit text area still holds a [Build] line but no
						// longer any [Version] line.
						return text.contains("[Build]") && !text.contains("[Version]");
					}
				}) != null;
			}
		});
		shot("audit");

		// about
		command(frame, "C_HELP");
		waitFor("the about window with the server", new Condition() {
			public boolean holds() {
				return find(new ClientDriver.Match() {
					public boolean matches(Component c) {
						// String.valueOf turns a label with null text into "null" so contains
						// cannot throw; the server shows as the loopback address.
						return c instanceof JLabel && SwingUtilities_ancestor(AboutFrame.class, c) && String.valueOf(((JLabel) c).getText()).contains("127.0.0.1");
					}
				}) != null;
			}
		});
		shot("about");

		// exit with a working order
		Session session = SessionContext.getSessionContext().getSession();
		// The order goes on the first listed ES tradable on CME, as a limit buy at 6000.0 for the
		// default trader account.
		Tradable es = (Tradable) session.getRefDataManager().getExchange("CME").getCommodity("ES").getTradables().getElementAt(0);
		TraderAccount account = session.getRefDataManager().getDefaultTraderAccount();
		session.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, es, account, es.getExchange().getOrderType("Limit"),
				es.getPriceFor(6000.0), null, 1, false, 0, null, null));
		final Session s = session;
		waitFor("the working order", new Condition() {
			public boolean holds() {
				javax.swing.ListModel working = s.getOrderManager().getWorkingOrders();
				// Waits for exactly one working order that the host has set to WORKING, so the
				// exit warning has one order to count.
				return working.getSize() == 1 && ((com.peltalor.api.Order) working.getElementAt(0)).getOrderInfo().getOrderState() == com.peltalor.api.OrderInfo.WORKING;
			}
		});
		final com.peltalor.api.Order order = (com.peltalor.api.Order) s.getOrderManager().getWorkingOrders().getElementAt(0);
		command(frame, AppFrame.C_EXIT);
		final JOptionPane[] warning = new JOptionPane[1];
		waitFor("the exit warning", new Condition() {
			public boolean holds() {
				warning[0] = (JOptionPane) find(new ClientDriver.Match() {
					public boolean matches(Component c) {
						return c instanceof JOptionPane;
					}
				});
				return warning[0] != null;
			}
		});
		shot("exit-warning");
		String message = String.valueOf(warning[0].getMessage());
		// The warning text must open with the single-order message, which shows Exit counted the
		// orders before asking.
		assertTrue(message, message.startsWith(UI.getString("OneOrder")));
		click(waitForButton("No"));
		Thread.sleep(300);
		// No cancels the exit; 300 ms later exitStatus is still null, so the client did not exit.
		assertEquals(null, exitStatus);
		command(frame, AppFrame.C_EXIT);
		click(waitForButton("Yes")); // exit with the order
		// The save question is only waited for, not answered, so the order is seen cancelled
		// before the profile choice is made.
		waitForButton("Yes"); // asked to save the profile: the order is pulled whatever the answer
		waitFor("the order pulled", new Condition() {
			public boolean holds() {
				return order.getOrderInfo().getOrderState() == com.peltalor.api.OrderInfo.CANCELLED;
			}
		});
		// Answers No, so the order is pulled even though the profile is not saved.
		clickToExit("No");
		DesktopController.getInstance();
		host.stop();
	}

	private static String ResourceBundle_ui(String key) {
		// The bundle is looked up on each call by its base name and read by key.
		return java.util.ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString(key);
	}

	private static boolean SwingUtilities_ancestor(Class<?> c, Component comp) {
		// True when comp lies inside a component of class c.
		return javax.swing.SwingUtilities.getAncestorOfClass(c, comp) != null;
	}
}
