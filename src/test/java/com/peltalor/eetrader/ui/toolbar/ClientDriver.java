package com.peltalor.eetrader.ui.toolbar;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.PriceTicker;

/**
 * Starts the trading client in this JVM, as its README command does, with its
 * settings in a folder of the test's own, and finds and works its components.
 */
public class ClientDriver {

	public static final ResourceBundle UI = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** The status the client exited with, or null while it runs. */
	public static volatile Integer exitStatus;

	public interface Match {
		boolean matches(Component c);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Starts Main with no arguments (the standalone start) in a thread of its own;
	 * System.exit ends that thread instead of the JVM.
	 */
	public static void startClient() throws Exception {
		File dir = Files.createTempDirectory("eetrader").toFile();
		System.setProperty("com.peltalor.util.config.appDir", dir.getPath());
		System.setProperty("com.peltalor.util.logging.logDir", new File(dir, "logs").getPath());
		System.setProperty("com.peltalor.util.config.prefsRoot", "/eetrader-test-" + dir.getName());
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				if (Thread.currentThread().getName().equals("main")) {
					return; // the test runner's own exit
				}
				exitStatus = Integer.valueOf(status);
				throw new SecurityException("exit " + status);
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					Main.startUp(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "client").start();
		// the first start offers to import settings of an earlier install: decline
		AbstractButton cancel = waitForButton(UI.getString("Cancel"));
		click(cancel);
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	public static Component find(Match match) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				Component c = find(w, match);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	public static Component find(Component root, Match match) {
		if (root.isShowing() && match.matches(root)) {
			return root;
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				Component c = find(child, match);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	public static AbstractButton waitForButton(final String text) throws Exception {
		final AbstractButton[] found = new AbstractButton[1];
		waitFor("button " + text, new Condition() {
			public boolean holds() {
				found[0] = (AbstractButton) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
					}
				});
				return found[0] != null;
			}
		});
		return found[0];
	}

	public static JTabbedPane waitForLoginTabs() throws Exception {
		final JTabbedPane[] found = new JTabbedPane[1];
		waitFor("the login window", new Condition() {
			public boolean holds() {
				found[0] = (JTabbedPane) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTabbedPane && ((JTabbedPane) c).getTabCount() == 5;
					}
				});
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The n-th text field (password fields included) of a tab. */
	public static JTextField textField(Component tab, final int n) {
		final int[] count = new int[1];
		return (JTextField) find(tab, new Match() {
			public boolean matches(Component c) {
				return c instanceof JTextField && c.isEnabled() && count[0]++ == n;
			}
		});
	}

	public static Component selectTab(final JTabbedPane tabs, final int index) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(index);
			}
		});
		return tabs.getComponentAt(index);
	}

	public static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	public static void click(final AbstractButton b) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	public static void type(final JTextField field, final String text) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/**
	 * Picks the price from the ticker of a grid cell with the pointer, as a user does: into the cell, a pixel
	 * within it, across onto the ticker, down (or up) to the price, and a click there.
	 */
	public static void pickFromTicker(final JTable table, final int row, final int column, final double price)
			throws Exception {
		Robot robot = new Robot();
		final Point cell = new Point();
		onEdt(new Runnable() {
			public void run() {
				Rectangle r = table.getCellRect(row, column, false);
				cell.setLocation(table.getLocationOnScreen());
				cell.translate(r.x + r.width / 2, r.y + r.height / 2);
			}
		});
		robot.mouseMove(cell.x, cell.y);
		robot.waitForIdle();
		robot.mouseMove(cell.x + 1, cell.y + 1);
		robot.waitForIdle();
		Thread.sleep(300);
		final Point target = new Point();
		waitFor("the ticker's price " + price, new Condition() {
			public boolean holds() throws Exception {
				onEdt(new Runnable() {
					public void run() {
						PriceTicker ticker = (PriceTicker) find(new Match() {
							public boolean matches(Component c) {
								return c instanceof PriceTicker;
							}
						});
						JList list = ticker == null ? null : ticker.getList();
						for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
							if (((Price) list.getModel().getElementAt(i)).getPrice() == price) {
								Rectangle r = list.getCellBounds(i, i);
								target.setLocation(list.getLocationOnScreen());
								target.translate(r.x + r.width / 2, r.y + r.height / 2);
							}
						}
					}
				});
				return target.x != 0;
			}
		});
		robot.mouseMove(target.x, cell.y + 1);
		robot.waitForIdle();
		robot.mouseMove(target.x, target.y);
		robot.waitForIdle();
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}
}
