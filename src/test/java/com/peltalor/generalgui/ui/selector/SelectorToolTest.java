/*
 * Exercises the selector window of a running toolbar client: the reference-data tree, the search
 * widgets, the context menus and the favourites tab. It also makes a real pointer drag onto the
 * list ticker's tool button. One client is started and the selector opened once per class. Every
 * test shares the static tree and selector panel, so all tests act on one window and the
 * favourites test leaves its changes behind. Swing work runs through onEdt or invokeLater, and
 * results are polled with waitFor, since components change on the event thread after each action.
 */
package com.peltalor.generalgui.ui.selector;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.Commodity;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.comp.search.JCommodity;
import com.peltalor.generalgui.ui.comp.search.JExchange;
import com.peltalor.generalgui.ui.contracttable.HotQuotesFrame;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesRootNode;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.ListTickerTool;
import com.peltalor.generalgui.ui.ticker.ListTickerWindow;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.config.Config;

/**
 * The selector opened from its toolbar button: the tree of the host's reference data,
 * the search, the contract menu that opens the contract table, and the favourites
 * (added, renamed, removed, kept with the window's state in the preferences); a commodity
 * dragged onto the ticker's tool button.
 */
public class SelectorToolTest {

	/**
	 * The panel holding the tree, reached as its ancestor; the favourites test saves and loads its
	 * state.
	 */
	private static TradableSelectorPanel selector;

	/**
	 * The reference-data tree, told apart from the favourites tree by its SessionNode root.
	 */
	private static JTree tree;

	@BeforeClass
	public static void openSelector() throws Exception {
		new ToolsClient(0);
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		waitFor("the selector tree", new Condition() {
			public boolean holds() {
				tree = (JTree) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTree && ((JTree) c).getModel().getRoot() instanceof SessionNode;
					}
				});
				return tree != null;
			}
		});
		selector = (TradableSelectorPanel) SwingUtilities.getAncestorOfClass(TradableSelectorPanel.class, tree);
	}

	@Test
	public void treeHoldsTheHostsExchangesCommoditiesAndMonthsInDateOrder() throws Exception {
		assertEquals(Arrays.asList("CME", "EUREX", "ICE"), children(tree));
		assertEquals(Arrays.asList("CL", "ES", "GC"), children(tree, "CME"));
		assertEquals(Arrays.asList(UI.getString("SelectorFutures")), children(tree, "ICE", "I"));
		// Months are expected in date order, so MAR27 precedes JUN27 although J sorts before M.
		assertEquals(Arrays.asList("MAR27", "JUN27", "SEP27"), children(tree, "ICE", "I", UI.getString("SelectorFutures")));
	}

	@Test
	public void searchShowsOnlyTheCommoditySearchedFor() throws Exception {
		choose(JExchange.class, "EUREX");
		choose(JCommodity.class, "FGBL");
		click(waitForButton(UI.getString("Search")));
		waitFor("the search result", new Condition() {
			public boolean holds() throws Exception {
				return children(tree).equals(Arrays.asList("EUREX"));
			}
		});
		assertEquals(Arrays.asList("FGBL"), children(tree, "EUREX"));
		click(waitForButton(UI.getString("Clear")));
		waitFor("the whole tree again", new Condition() {
			public boolean holds() throws Exception {
				// Three top-level exchanges again means the search filter has been cleared.
				return children(tree).size() == 3;
			}
		});
	}

	@Test
	public void contractMenuOpensTheContractTableWithTheContract() throws Exception {
		// The path passes through the futures node, whose label comes from the UI strings, down to
		// the JAN27 month.
		rightClick(tree, "CME", "CL", UI.getString("SelectorFutures"), "JAN27");
		// Two levels: the New Window submenu, then its contract-table item.
		click(menuItem(UI.getString("SelectorNewWindow"), UI.getString("HotQuotesTabTitle")));
		waitFor("the contract table with CL JAN27", new Condition() {
			public boolean holds() {
				// Only a table in a HotQuotesFrame with exactly one row reading CL JAN27 counts,
				// so another contract table does not satisfy the wait.
				return find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTable && ((JTable) c).getModel() instanceof MappedTableModel
								&& SwingUtilities.getAncestorOfClass(HotQuotesFrame.class, c) != null
								&& ((JTable) c).getRowCount() == 1
								&& "CL JAN27".equals(String.valueOf(((JTable) c).getValueAt(0, 0)));
					}
				}) != null;
			}
		});
	}

	@Test
	public void favouritesAreAddedRenamedRemovedAndKeptInThePreferences() throws Exception {
		// The favourite shows as CL/CME in the second tab, index 1.
		rightClick(tree, "CME", "CL");
		click(menuItem(UI.getString("SelectorSendTo"), UI.getString("SelectorFavourites")));
		selectTab((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, tree), 1);
		final JTree favourites = (JTree) find(selector, new Match() {
			public boolean matches(Component c) {
				return c instanceof JTree && ((JTree) c).getModel().getRoot() instanceof FavouritesRootNode;
			}
		});
		assertEquals(Arrays.asList("CL/CME"), children(favourites));

		rightClick(favourites, "CL/CME");
		final JMenuItem setName = menuItem(UI.getString("SelectorSetName"));
		// setName opens a modal dialog, so the click is posted with invokeLater; running it
		// through a waiting call would block until the dialog closed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				setName.doClick(); // a modal dialog
			}
		});
		// One-slot array so the anonymous condition can hand back the field it finds.
		final JTextField[] name = new JTextField[1];
		waitFor("the name dialog", new Condition() {
			public boolean holds() {
				// The dialog's text field is recognised by its prefilled current name.
				name[0] = (JTextField) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTextField && "CL/CME".equals(((JTextField) c).getText());
					}
				});
				return name[0] != null;
			}
		});
		type(name[0], "Crude");
		click(waitForButton(UI.getString("OK")));
		waitFor("the new name", new Condition() {
			public boolean holds() throws Exception {
				return children(favourites).equals(Arrays.asList("Crude"));
			}
		});

		// the window's state, as the profile saves it
		final Preferences node = Config.getUserNode().node("selectorTest");
		// Saved while the favourite is named Crude; after removing it, loading the state must
		// bring back exactly that one entry.
		selector.saveState(node);
		rightClick(favourites, "Crude");
		click(menuItem(UI.getString("SelectorRemoveFavourites")));
		assertEquals(0, children(favourites).size());
		onEdt(new Runnable() {
			public void run() {
				selector.loadState(node);
			}
		});
		assertEquals(Arrays.asList("Crude"), children(favourites));
	}

	@Test
	public void commodityDraggedOntoTheTickerButtonOpensATickerOfIt() throws Exception {
		// One-slot array carrying the bounds computed on the event thread out to the drag below.
		final Rectangle[] row = new Rectangle[1];
		onEdt(new Runnable() {
			public void run() {
				// Raised to the front because the Robot moves the real pointer in screen
				// coordinates, and another window on top would take the events.
				SwingUtilities.getWindowAncestor(tree).toFront();
				TreePath p = path(tree, "CME", "GC");
				tree.scrollPathToVisible(p);
				row[0] = tree.getPathBounds(p);
			}
		});
		dragWithPointer(tree, row[0], ToolsClient.toolButton(ListTickerTool.TOOL_NAME));
		// FEB27 only serves to reach the GC commodity object, which the ticker's subscription is
		// compared with by identity.
		final Commodity gc = ToolsClient.tradable("CME", "GC", "FEB27").getCommodity();
		waitFor("a list ticker of GC", new Condition() {
			public boolean holds() {
				return find(new Match() {
					public boolean matches(Component c) {
						// The ticker's combo must hold two items, with the second subscribing to
						// GC.
						return c instanceof javax.swing.JComboBox
								&& SwingUtilities.getAncestorOfClass(ListTickerWindow.class, c) != null
								&& ((javax.swing.JComboBox) c).getItemCount() == 2
								&& ((CommodityMassSubscription) ((javax.swing.JComboBox) c).getItemAt(1)).getCommodity() == gc;
					}
				}) != null;
			}
		});
	}

	/** Presses on the middle of an area of a component, moves the pointer in steps onto another component, releases. */
	private static void dragWithPointer(final Component from, final Rectangle area, final Component to) throws Exception {
		final Point start = new Point();
		final Point end = new Point();
		onEdt(new Runnable() {
			public void run() {
				start.setLocation(from.getLocationOnScreen());
				// Start is the centre of area, which is given in from's coordinates; end is the
				// centre of to. For example, an area at (10, 40) of size 60x16 on a tree at screen
				// (100, 200) gives start (140, 248).
				start.translate(area.x + area.width / 2, area.y + area.height / 2);
				end.setLocation(to.getLocationOnScreen());
				end.translate(to.getWidth() / 2, to.getHeight() / 2);
			}
		});
		Robot robot = new Robot();
		robot.mouseMove(start.x, start.y);
		robot.waitForIdle();
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty steps of 30 ms each, about 0.6 s of movement rather than a jump; step i sits at
		// start + (end - start) * i / 20 in integer arithmetic. For example, from x 140 to 540,
		// step 5 is at 240, and step 20 lands exactly on end.
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(start.x + (end.x - start.x) * i / 20, start.y + (end.y - start.y) * i / 20);
			robot.delay(30);
		}
		// Waits for the moves to be handled before releasing, so the release happens over the
		// target button.
		robot.waitForIdle();
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	/** The names of the children of the node at the path of names (expanded first). */
	private static List<String> children(final JTree t, final String... path) throws Exception {
		// Filled inside the onEdt call, after which the list is returned.
		final List<String> names = new ArrayList<String>();
		onEdt(new Runnable() {
			public void run() {
				TreePath p = path(t, path);
				// The node is expanded first; the child names are then read through the tree model
				// as String.valueOf of each child.
				t.expandPath(p);
				TreeNode node = (TreeNode) p.getLastPathComponent();
				for (int i = 0; i < t.getModel().getChildCount(node); i++) {
					names.add(String.valueOf(t.getModel().getChild(node, i)));
				}
			}
		});
		return names;
	}

	/**
	 * Walks down from the root, matching each name against String.valueOf of the children. When
	 * several children share a name, the last one wins. A name with no match throws
	 * IllegalArgumentException naming the node it was looked for under.
	 */
	private static TreePath path(JTree t, String... names) {
		Object node = t.getModel().getRoot();
		TreePath p = new TreePath(node);
		for (String name : names) {
			// Each level is expanded before its children are searched.
			t.expandPath(p);
			Object next = null;
			for (int i = 0; i < t.getModel().getChildCount(node); i++) {
				if (name.equals(String.valueOf(t.getModel().getChild(node, i)))) {
					next = t.getModel().getChild(node, i);
				}
			}
			if (next == null) {
				throw new IllegalArgumentException(name + " not under " + node);
			}
			node = next;
			p = p.pathByAddingChild(node);
		}
		return p;
	}

	/** A right click on the node, as the user raises its menu. */
	private static void rightClick(final JTree t, final String... names) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				TreePath p = path(t, names);
				t.scrollPathToVisible(p);
				Rectangle b = t.getPathBounds(p);
				// A synthetic MOUSE_CLICKED with button 3 and the popup-trigger flag set, two
				// pixels inside the node's bounds, taken after scrolling the node into view.
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, b.x + 2,
						b.y + 2, 1, true, MouseEvent.BUTTON3));
			}
		});
	}

	/** The item of the open menu at the path of texts. */
	private static JMenuItem menuItem(final String... texts) throws Exception {
		// One-slot array carrying the found item out of the polled condition.
		final JMenuItem[] found = new JMenuItem[1];
		waitFor("menu item " + Arrays.toString(texts), new Condition() {
			public boolean holds() {
				// The first JPopupMenu found is the one searched.
				JPopupMenu menu = (JPopupMenu) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JPopupMenu;
					}
				});
				if (menu == null) {
					return false;
				}
				MenuElement element = menu;
				for (String text : texts) {
					MenuElement next = null;
					// A submenu lists its JPopupMenu among its sub-elements, so that popup is
					// searched one level deeper. Items matched directly or inside it both count,
					// and the last match wins.
					for (MenuElement e : element.getSubElements()) {
						if (e instanceof JPopupMenu) {
							for (MenuElement inner : e.getSubElements()) {
								if (inner instanceof JMenuItem && text.equals(((JMenuItem) inner).getText())) {
									next = inner;
								}
							}
						} else if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
							next = e;
						}
					}
					// A text not found yet makes the condition false, so waitFor polls again while
					// the menu is still being built.
					if (next == null) {
						return false;
					}
					element = next;
				}
				found[0] = (JMenuItem) element;
				return true;
			}
		});
		return found[0];
	}

	private static void choose(final Class<?> widget, final String item) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Finds the first component of the widget class, then the first combo box found
				// within it.
				javax.swing.JComboBox box = (javax.swing.JComboBox) find(find(new Match() {
					public boolean matches(Component c) {
						return widget.isInstance(c);
					}
				}), new Match() {
					public boolean matches(Component c) {
						return c instanceof javax.swing.JComboBox;
					}
				});
				box.setSelectedItem(item);
			}
		});
		Thread.sleep(300); // the widgets pass the choice on later
	}
}
