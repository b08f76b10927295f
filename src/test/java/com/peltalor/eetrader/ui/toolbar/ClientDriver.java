package com.peltalor.eetrader.ui.toolbar;

import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.peltalor.api.Price;
import com.peltalor.api.pdd.PDDFactory;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.host.TradingHost;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.config.Config;
import com.peltalor.util.logging.LoggingUtils;

/**
 * Starts the trading client in this JVM, as its README command does, with its
 * settings in a folder of the test's own, logs in, and finds and works its components.
 */
public class ClientDriver {

	/**
	 * Buttons and items are found by these texts, so the tests follow the bundle's wording.
	 */
	public static final ResourceBundle UI = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** The status the client exited with, or null while it runs. */
	public static volatile Integer exitStatus;

	/**
	 * The windows whose showing the event queue has dispatched: only these are worked, as a user sees a window
	 * only then (a dialog answered before, e.g. a JOptionPane, takes its showing for a new start and loses the answer).
	 */
	private static final Set<Window> shown = Collections.synchronizedSet(Collections.newSetFromMap(
			new WeakHashMap<Window, Boolean>()));

	static {
		// Showing and hiding events, as dispatched, keep the shown set current.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				if (e.getSource() instanceof Window && e.getID() == ComponentEvent.COMPONENT_SHOWN) {
					shown.add((Window) e.getSource());
				} else if (e.getSource() instanceof Window && e.getID() == ComponentEvent.COMPONENT_HIDDEN) {
					shown.remove(e.getSource());
				}
			}
		}, AWTEvent.COMPONENT_EVENT_MASK);
		// Windows already showing when this class loads get no further shown event, so they are
		// added here.
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				shown.add(w);
			}
		}
	}

	public static boolean isShown(Window w) {
		// Both tests are needed: the set follows dispatched events, and isShowing follows the
		// window's current state.
		return w.isShowing() && shown.contains(w);
	}

	public interface Match {
		boolean matches(Component c);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts Main with these arguments (none: the standalone start), as start does. */
	public static void startClient(final String... args) throws Exception {
		start(new Runnable() {
			public void run() {
				try {
					Main.startUp(args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs the program in a thread of its own with settings of its own (ownSettings); System.exit ends that thread
	 * instead of the JVM. The first start offers to import settings of an earlier install: declined.
	 */
	public static void start(Runnable program) throws Exception {
		ownSettings("eetrader");
		// An empty checkPermission lets everything through; only checkExit refuses.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				// The runner's main thread may end the JVM. Any other thread's exit is recorded
				// and thrown instead, ending only that thread's work.
				if (Thread.currentThread().getName().equals("main")) {
					return; // the test runner's own exit
				}
				exitStatus = Integer.valueOf(status);
				throw new SecurityException("exit " + status);
			}
		});
		new Thread(program, "client").start();
		// Cancel declines the import offer. Without that dialog, this waits 30 s and fails.
		click(waitForButton(UI.getString("Cancel")));
	}

	/**
	 * Points the settings at a new temp folder (logs inside) and a preference node of the test's own; both are
	 * removed when the test's JVM ends.
	 */
	public static File ownSettings(String name) throws IOException {
		// Each temp folder has a new name, so each run gets its own preference root, e.g.
		// "eetrader" in folder "eetrader123" gives "/eetrader-test-eetrader123".
		final File dir = Files.createTempDirectory(name).toFile();
		final String root = "/" + name + "-test-" + dir.getName();
		System.setProperty(Config.APP_DIR_PROPERTY, dir.getPath());
		System.setProperty(LoggingUtils.LOG_DIR_PROPERTY, new File(dir, "logs").getPath());
		System.setProperty(Config.PREFS_ROOT_PROPERTY, root);
		final Preferences userRoot = Preferences.userRoot(); // loaded now: it cannot load while the JVM ends
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					if (userRoot.nodeExists(root)) {
						Preferences node = userRoot.node(root);
						// Read before it is removed; see load.
						load(node);
						node.flush();
						node.removeNode();
						userRoot.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The folder is deleted even if removing the preferences failed.
				delete(dir);
			}
		});
		return dir;
	}

	/** Reads each node once: a node that was never read keeps its folder when it is removed. */
	private static void load(Preferences node) throws Exception {
		node.keys();
		for (String child : node.childrenNames()) {
			load(node.node(child));
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file. Children go first, as a folder is deleted only when
		// it is empty.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * Fills the login window as a user does: the host's server (and its price server), the default trade settings
	 * ticked on the Advanced tab, the user and the password. Returns the user field.
	 */
	public static JTextField fillLogin(TradingHost host, boolean prices, String user, String password)
			throws Exception {
		final JTabbedPane tabs = waitForLoginTabs();
		addServer(tabs, 1, host.getPort());
		if (prices) {
			addServer(tabs, 2, host.getPricePort());
			// Both tabs show the same icon object once both lights are green.
			waitFor("the price server's light as green as the trading server's", new Condition() {
				public boolean holds() {
					return tabs.getIconAt(2) == tabs.getIconAt(1);
				}
			});
		}
		// The default trade settings box is the only check box without text on the Advanced tab.
		click((JCheckBox) find(selectTab(tabs, 3), new Match() {
			public boolean matches(Component c) {
				return c instanceof JCheckBox && ((JCheckBox) c).getText().length() == 0;
			}
		}));
		Component login = selectTab(tabs, 0);
		type(textField(login, 0), user);
		type(textField(login, 1), password);
		// logIn watches this field to see the login window close.
		return textField(login, 0);
	}

	/** Logs in: fillLogin, Login, Yes to the disclaimer; waits for the login window to close and a desktop. */
	public static void logIn(TradingHost host, boolean prices, String user, String password) throws Exception {
		final JTextField name = fillLogin(host, prices, user, password);
		click(waitForButton(UI.getString("Login")));
		click(waitForButton("Yes")); // the disclaimer
		waitFor("the login", new Condition() {
			public boolean holds() {
				return !name.isShowing() && DesktopController.getInstance().getActiveDesktop() != null;
			}
		});
	}

	/**
	 * Adds a server at this machine's port to the table of the Server tab (1) or, with the PDD price feed chosen,
	 * of the Price Feed tab (2), and selects it.
	 */
	public static JTable addServer(JTabbedPane tabs, int tab, final int port) throws Exception {
		Component panel = selectTab(tabs, tab);
		if (tab == 2) {
			final JComboBox feeds = (JComboBox) find(panel, kind(JComboBox.class));
			onEdt(new Runnable() {
				public void run() {
					// With several PDD feeds, the last one is selected.
					for (int i = 0; i < feeds.getItemCount(); i++) {
						if (feeds.getItemAt(i) instanceof PDDFactory) {
							feeds.setSelectedIndex(i);
						}
					}
				}
			});
		}
		click(waitForButton(UI.getString("AddServer")));
		final JTable table = (JTable) find(panel, kind(JTable.class));
		onEdt(new Runnable() {
			public void run() {
				// An open cell editor is stopped first, so its commit cannot overwrite the values
				// set below.
				if (table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
				// The row Add Server appended is the last one. The host runs on this machine.
				int row = table.getRowCount() - 1;
				table.setValueAt("127.0.0.1", row, 0);
				table.setValueAt(String.valueOf(port), row, 1);
				table.clearSelection();
				table.setRowSelectionInterval(row, row);
			}
		});
		return table;
	}

	/** Matches a component of this kind. */
	public static Match kind(final Class<?> kind) {
		return new Match() {
			public boolean matches(Component c) {
				return kind.isInstance(c);
			}
		};
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		// A 30 s deadline, checked every 100 ms. An exception from the condition ends the wait at
		// once.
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
			// Only windows whose showing has been dispatched are searched.
			if (isShown(w)) {
				Component c = find(w, match);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	public static Component waitForComponent(final Match match) throws Exception {
		final Component[] found = new Component[1];
		waitFor("a component", new Condition() {
			public boolean holds() {
				found[0] = find(match);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Clicks the button of this text that ends the program (the exit's answers, the login's Cancel) and waits for the exit. */
	public static void clickToExit(String button) throws Exception {
		click(waitForButton(button));
		waitFor("the exit", new Condition() {
			public boolean holds() {
				return exitStatus != null;
			}
		});
	}

	/** Clicks the middle of an area of a component with the pointer, so many times. */
	public static void clickWithPointer(final Component c, Rectangle area, int button, int clicks) throws Exception {
		Robot robot = new Robot();
		final Point p = new Point();
		onEdt(new Runnable() {
			public void run() {
				p.setLocation(c.getLocationOnScreen());
			}
		});
		// Middle of the area in screen coordinates, e.g. a component at (100,200) with area
		// (0,0,40,20) gives (120,210).
		robot.mouseMove(p.x + area.x + area.width / 2, p.y + area.y + area.height / 2);
		robot.waitForIdle();
		for (int i = 0; i < clicks; i++) {
			robot.mousePress(button);
			robot.mouseRelease(button);
		}
		// Waits until the clicks' events have been dispatched before returning.
		robot.waitForIdle();
	}

	public static Component find(Component root, Match match) {
		// Children of a component that is not showing are not showing either, so they never match.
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
						// The login window is told apart by its five tabs.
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
				// With &&, only enabled text fields raise the count. n is zero-based, and a
				// password field is a JTextField.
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
		// A second move keeps the pointer inside the cell; the sleep below gives the ticker time
		// to appear.
		robot.mouseMove(cell.x + 1, cell.y + 1);
		robot.waitForIdle();
		Thread.sleep(300);
		final Point target = new Point();
		waitFor("the ticker's price " + price, new Condition() {
			public boolean holds() throws Exception {
				onEdt(new Runnable() {
					public void run() {
						JList list = (JList) find(new Match() {
							public boolean matches(Component c) {
								return c instanceof JList && SwingUtilities.getAncestorOfClass(PriceTicker.class, c) != null;
							}
						});
						for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
							// An exact double comparison: the price must equal the list's value.
							// If several match, the last one wins.
							if (((Price) list.getModel().getElementAt(i)).getPrice() == price) {
								Rectangle r = list.getCellBounds(i, i);
								target.setLocation(list.getLocationOnScreen());
								target.translate(r.x + r.width / 2, r.y + r.height / 2);
							}
						}
					}
				});
				// x 0 means the price has not been found yet.
				return target.x != 0;
			}
		});
		// Moves across at the cell's height first, then down or up onto the price.
		robot.mouseMove(target.x, cell.y + 1);
		robot.waitForIdle();
		robot.mouseMove(target.x, target.y);
		robot.waitForIdle();
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}
}
