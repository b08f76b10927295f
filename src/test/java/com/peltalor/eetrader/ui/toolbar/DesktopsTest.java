package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;

import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.generalgui.jwt.JWTDockableToolBar;
import com.peltalor.generalgui.ui.selector.SelectorTool;
import com.peltalor.generalgui.ui.selector.TradableSelectorPanel;
import com.peltalor.host.TradingHost;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.config.Config;

/**
 * The Start menu's desktop items on the running client: a new desktop gets its
 * button, a rename shows on it and is stored with the preferences, the active
 * desktop's button is shown selected, a window closed with its desktop (the selector) opens again, the last
 * desktop cannot be closed, and the MDI mode shows the main frame with its menus (the same at each switch)
 * and back in SDI mode the tool bar is painted whole.
 */
public class DesktopsTest {

	/** Starts the client, logs in as the user against the host and returns the main frame. */
	static AppFrame login(TradingHost host, String user, String password) throws Exception {
		startClient();
		logIn(host, false, user, password);
		// The first AppFrame among the frames is taken as the main frame.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof AppFrame) {
				return (AppFrame) f;
			}
		}
		throw new AssertionError("no main frame");
	}

	/** What a menu item of the main frame with this command does. */
	static void command(final AppFrame frame, final String command) {
		// invokeLater, not invokeAndWait: a command that opens a modal dialog would block the test
		// until the dialog was answered.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				frame.new MenuActionListener().actionPerformed(new ActionEvent(frame, 0, command));
			}
		});
	}

	static void shot(String name) {
		if (System.getProperty("shots") != null) {
			try {
				Thread.sleep(500);
				// Grabs the whole screen to the folder in the shots property. Failures are only
				// printed, so a test never fails on a missing shot.
				Runtime.getRuntime().exec(new String[] { "import", "-window", "root", System.getProperty("shots") + "/" + name + ".png" }).waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Opens the Start menu with its button and clicks the item of that text (in a sub menu too). */
	public static void startMenu(final String item) throws Exception {
		click((javax.swing.AbstractButton) waitForComponent(new Match() {
			public boolean matches(Component c) {
				// The button is matched by the name of its nested class.
				return c.getClass().getName().endsWith("$StartMenuButton");
			}
		}));
		final javax.swing.JPopupMenu popup = (javax.swing.JPopupMenu) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof javax.swing.JPopupMenu;
			}
		});
		final javax.swing.JMenuItem found = menuItem(popup, item);
		// The popup is hidden before the item is clicked, both on the event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				popup.setVisible(false);
				found.doClick();
			}
		});
	}

	private static javax.swing.JMenuItem menuItem(javax.swing.MenuElement menu, String text) {
		for (javax.swing.MenuElement e : menu.getSubElements()) {
			// A JMenu is never matched but is searched into, so items in sub menus are found; the
			// first match in depth-first order wins.
			if (e instanceof javax.swing.JMenuItem && !(e instanceof javax.swing.JMenu) && text.equals(((javax.swing.JMenuItem) e).getText())) {
				return (javax.swing.JMenuItem) e;
			}
			javax.swing.JMenuItem inner = menuItem(e, text);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static DesktopSelectorButton desktopButton(final String name) {
		return (DesktopSelectorButton) find(new Match() {
			public boolean matches(Component c) {
				// Desktop buttons are told apart by their tool tip, the desktop's name.
				return c instanceof DesktopSelectorButton && name.equals(((DesktopSelectorButton) c).getToolTipText());
			}
		});
	}

	@Test
	public void newRenameSwitchCloseModesAndSaved() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		final AppFrame frame = login(host, "fred", "fred123");
		final DesktopController controller = DesktopController.getInstance();
		startMenu(UI.getString("NewDesktopMenuItem"));
		waitFor("the buttons of two desktops", new Condition() {
			public boolean holds() {
				return controller.getDesktopCount() == 2 && desktopButton("Desktop 2") != null;
			}
		});
		command(frame, "C_RENAME_DESKTOP");
		type((JTextField) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTextField && SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null;
			}
		}), "Spreads");
		click(waitForButton(UI.getString("OK")));
		waitFor("the desktop button renamed, shown as the active one", new Condition() {
			public boolean holds() {
				return desktopButton("Spreads") != null && desktopButton("Spreads").isSelected();
			}
		});
		command(frame, "C_DESK_MAN");
		waitFor("the desktop manager", new Condition() {
			public boolean holds() {
				return DesktopManagementFrame.getInstance().isShowing();
			}
		});
		shot("desktops");

		click(desktopButton("Desktop 2"));
		waitFor("desktop 2 active", new Condition() {
			public boolean holds() {
				return "Desktop 2".equals(controller.getActiveDesktop().getName());
			}
		});
		startMenu(UI.getString("MDIMenuItem"));
		waitFor("the MDI frame with its menus", new Condition() {
			public boolean holds() {
				return frame.isShowing() && frame.getJMenuBar().getMenuCount() == 4 && controller.getMode() == 1;
			}
		});
		shot("mdi");
		command(frame, "C_SDI");
		waitFor("the tool bar again", new Condition() {
			public boolean holds() {
				return !frame.isShowing() && controller.getMode() == 0 && desktopButton("Spreads") != null
						&& desktopButton("Desktop 2").isSelected();
			}
		});
		// painted whole again: its dark top edge is on the screen
		final JWTDockableToolBar bar = (JWTDockableToolBar) controller.getToolBar();
		final Robot robot = new Robot();
		waitFor("the tool bar painted", new Condition() {
			public boolean holds() {
				Point p = bar.getLocationOnScreen();
				// The middle pixel of the bar's top row must be the darker background of its edge.
				return robot.getPixelColor(p.x + bar.getWidth() / 2, p.y).equals(bar.getToolBar().getBackground().darker());
			}
		});
		startMenu(UI.getString("MDIMenuItem")); // once more: the same four menus
		waitFor("the MDI frame with its menus again", new Condition() {
			public boolean holds() {
				return frame.isShowing() && frame.getJMenuBar().getMenuCount() == 4;
			}
		});
		command(frame, "C_SDI");
		waitFor("the tool bar again", new Condition() {
			public boolean holds() {
				return !frame.isShowing() && controller.getMode() == 0 && desktopButton("Spreads") != null;
			}
		});
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		waitForComponent(kind(TradableSelectorPanel.class));
		command(frame, "C_KILL_DESKTOP"); // the selector closes with its desktop
		waitFor("desktop 2 closed", new Condition() {
			public boolean holds() {
				return controller.getDesktopCount() == 1 && "Spreads".equals(controller.getActiveDesktop().getName())
						&& find(kind(TradableSelectorPanel.class)) == null;
			}
		});
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		waitForComponent(kind(TradableSelectorPanel.class)); // and opens again
		command(frame, "C_KILL_DESKTOP");
		// OK answers the message that the only desktop cannot be closed.
		click(waitForButton(UI.getString("OK"))); // cannot close the only desktop
		assertEquals(1, controller.getDesktopCount());

		// Taken before the exit, while the client is still running.
		final Preferences userNode = Config.getUserNode();
		command(frame, AppFrame.C_EXIT);
		// Yes saves the profile; clickToExit waits for the exit status.
		clickToExit("Yes"); // save the profile
		// what the next start loads
		DesktopController next = new DesktopController() {
		};
		next.loadState(userNode.node("desktop"));
		assertEquals(1, next.getDesktopCount());
		assertEquals("Spreads", next.getActiveDesktop().getName());
		host.stop();
	}
}
