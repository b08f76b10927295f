/*
 * Builds and runs the settings dialog, with a tree of screen names on the left and the selected
 * screen on the right. getInstance() builds a window once and calls load() on every screen; OK and
 * Apply call commit(), while Cancel or closing the frame calls abort(). Each screen's position in
 * the screens list is also its card name in cardPanel, which ties the tree selection to the card
 * shown. Screens the window makes itself are kept in a static map keyed by kind and tool name, so
 * later windows reuse the same screen objects.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.dingostuff.LogSettingsScreen;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * The settings window: the names of the settings screens in a tree on the left (the
 * application's own screens, then one branch per tool), the selected screen on the right,
 * and OK, Apply, Cancel and Reset to defaults below. The screens store their settings
 * themselves on commit(). One window at a time: see getInstance().
 */
public class SettingsWindow extends HelpEnabledWindowPane {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(SettingsWindow.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	// kinds of the screens this window makes itself
	private static final String LOG_SCREEN = "log";
	private static final String COLOURS_SCREEN = "colours";
	private static final String INITIATORS_SCREEN = "initiators";

	/**
	 * These are indexes into OPERATIONS, used to name the step in error logs; forAllScreens treats
	 * any value other than LOAD and COMMIT as abort.
	 */
	private static final int LOAD = 0, COMMIT = 1, ABORT = 2;
	private static final String[] OPERATIONS = { "load", "commit", "abort" };

	/**
	 * Cleared by closed() only while it still points at the closing window.
	 */
	private static SettingsWindow theOneAndOnly = null;

	/** The screens this window made, kept for the next window (some listen on the Bus for good). */
	private static final Map<String, SettingsScreen> ownScreens = new HashMap<String, SettingsScreen>();

	/**
	 * Kept in insertion order; addScreen names each card after the list size before adding, so a
	 * screen's index here equals its card name.
	 */
	private final List<SettingsScreen> screens = new ArrayList<SettingsScreen>();
	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);
	private final JLabel titleLabel = new JLabel();
	private JTree tree;
	/**
	 * Set by showSelected and read by the Reset button; null until a screen has been shown.
	 */
	private SettingsScreen selectedScreen = null;

	// whether OK or Cancel has dealt with the changes
	private boolean finished = false;
	/**
	 * Set by closed(); getInstance() builds a new window when it is true, even if theOneAndOnly
	 * has not been cleared yet.
	 */
	private boolean closed = false;

	/**
	 * @return the settings window: the open one, or a new one holding the current settings
	 */
	public static synchronized SettingsWindow getInstance() {
		// A static synchronized method locks SettingsWindow.class, the same lock closed() takes
		// while clearing theOneAndOnly.
		if (theOneAndOnly == null || theOneAndOnly.closed) {
			theOneAndOnly = new SettingsWindow();
			// Runs after the constructor has added every screen, so each screen is loaded before
			// the window shows it.
			theOneAndOnly.forAllScreens(LOAD);
		}
		return theOneAndOnly;
	}

	private SettingsWindow() {
		super();
		setLayout(new BorderLayout());
		setWindowName(bundle.getString("SettingsTitle"));
		setWindowIcon(Branding.getFrameIcon());
		setRestorable(false);
		setSingleton(true);
		buildGUI();
	}

	public String getHelpId() {
		return "Settings";
	}

	public boolean isQueryOnExitAllowed() {
		return false;
	}

	private void buildGUI() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// Added first, while screens is still empty, so the log screen is always present and
		// becomes row 0, which buildGUI selects at the end.
		addScreen(root, ownScreen(LOG_SCREEN, null), bundle.getString("SettingsLog"));
		ToolBarModel model = ToolBarModel.getInstance();
		// Elements of the toolbar model that are not Tools (or a null model) add no branch.
		for (int i = 0; model != null && i < model.getSize(); i++) {
			Object o = model.getElementAt(i);
			if (o instanceof Tool) {
				addToolScreens(root, (Tool) o);
			}
		}

		tree = new JTree(new DefaultTreeModel(root));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// getRowCount() grows as rows expand, so the loop also reaches rows revealed by earlier
		// expansions and opens every tool branch.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				showSelected();
			}
		});
		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setPreferredSize(new Dimension(180, 300));

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));
		JPanel screenPanel = new JPanel(new BorderLayout());
		screenPanel.add(titleLabel, BorderLayout.NORTH);
		screenPanel.add(cardPanel, BorderLayout.CENTER);

		JPanel center = new JPanel(new BorderLayout(6, 0));
		center.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
		center.add(treeScroll, BorderLayout.WEST);
		center.add(screenPanel, BorderLayout.CENTER);
		add(center, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);

		if (tree.getRowCount() > 0) {
			// Selecting the row fires the selection listener, so a screen and its title are shown
			// as soon as the window opens.
			tree.setSelectionRow(0);
		}
	}

	private JPanel createButtonPanel() {
		JButton okButton = new JButton(bundle.getString("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forAllScreens(COMMIT);
				// Set after the commit so that closed() does not also abort the screens.
				finished = true;
				close(false);
			}
		});
		JButton applyButton = new JButton(bundle.getString("Apply"));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits without closing and leaves finished false, so a later close by the frame
				// button still calls abort() on every screen.
				forAllScreens(COMMIT);
			}
		});
		JButton cancelButton = new JButton(bundle.getString("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forAllScreens(ABORT);
				finished = true;
				close(false);
			}
		});
		JButton resetButton = new JButton(bundle.getString("SettingsResetDefaults"));
		resetButton.setToolTipText(bundle.getString("SettingsResetDefaultsTip"));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selectedScreen != null) {
					try {
						// Only the screen currently shown is reset; the others keep their values.
						selectedScreen.resetToDefaults(false);
					} catch (RuntimeException ex) {
						logger.error("Cannot reset the settings screen " + titleLabel.getText(), ex);
					}
				}
			}
		});

		JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
		left.add(resetButton);
		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		right.add(okButton);
		right.add(applyButton);
		right.add(cancelButton);
		JPanel p = new JPanel(new BorderLayout());
		p.add(left, BorderLayout.WEST);
		p.add(right, BorderLayout.EAST);
		return p;
	}

	/**
	 * Adds a tool's branch: the screens the tool gives, plus its colours and trade initiators
	 * if the tool has them and gives no screen for them.
	 */
	private void addToolScreens(DefaultMutableTreeNode root, Tool tool) {
		List<SettingsScreen> toolScreens = new ArrayList<SettingsScreen>();
		// When a tool supplies its own colour or initiator screen, these flags stop the window
		// adding its own screen of that kind.
		boolean hasColours = false, hasInitiators = false;
		List<SettingsScreen> given = null;
		try {
			given = tool.getSettingsScreens();
		} catch (RuntimeException e) {
			// A tool whose getSettingsScreens() throws still gets its colours and initiators
			// screens below.
			logger.error("Cannot get the settings screens of the tool " + tool.getToolName(), e);
		}
		if (given != null) {
			for (SettingsScreen s : given) {
				if (s != null) {
					toolScreens.add(s);
					hasColours |= s instanceof ColorSettingsScreen;
					hasInitiators |= s instanceof TradeInitiatorSettingsScreen;
				}
			}
		}
		if (tool instanceof TradingTool) {
			TradingTool tt = (TradingTool) tool;
			GUIColor[] colors = tt.getColors();
			if (!hasColours && colors != null && colors.length > 0) {
				// Keyed per tool name, so each trading tool has its own colours screen, reused by
				// later windows.
				toolScreens.add(ownScreen(COLOURS_SCREEN, tt));
			}
			TradeInitiator[] initiators = tt.getTradeInitiators();
			if (!hasInitiators && initiators != null && initiators.length > 0) {
				toolScreens.add(ownScreen(INITIATORS_SCREEN, tt));
			}
		}
		DefaultMutableTreeNode toolNode = new DefaultMutableTreeNode(tool.getLocalizedName());
		for (SettingsScreen s : toolScreens) {
			addScreen(toolNode, s, null);
		}
		// A tool that ends up with no screens gets no branch, so every tool node in the tree has
		// at least one child.
		if (toolNode.getChildCount() > 0) {
			root.add(toolNode);
		}
	}

	/** Adds the screen (once) under the parent, by the given name or its own. */
	private void addScreen(DefaultMutableTreeNode parent, SettingsScreen screen, String name) {
		// A screen already added, for instance one returned by two tools, is shown only under the
		// first place it was added.
		if (screens.contains(screen)) {
			return;
		}
		String title = name != null ? name : screenName(screen);
		cardPanel.add(new JScrollPane(screen), String.valueOf(screens.size()));
		screens.add(screen);
		parent.add(new DefaultMutableTreeNode(new ScreenEntry(title, screen)));
	}

	private static String screenName(SettingsScreen screen) {
		if (screen instanceof ApiSettingsScreen) {
			// The value returned by getTabNameKey() is used as the title unchanged.
			return ((ApiSettingsScreen) screen).getTabNameKey();
		}
		String name = screen.getName();
		// A null or empty component name falls back to the bundle's "General" text.
		return name != null && name.length() > 0 ? name : bundle.getString("General");
	}

	/** Shows the selected screen; a tool's node shows its first screen. */
	private void showSelected() {
		Object o = tree.getLastSelectedPathComponent();
		if (!(o instanceof DefaultMutableTreeNode)) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
		String title = String.valueOf(node.getUserObject());
		// Selecting a tool node shows its first screen, and the title joins both labels, for
		// example "Tool - General".
		if (!node.isLeaf()) {
			node = (DefaultMutableTreeNode) node.getFirstLeaf();
			title = title + " - " + node.getUserObject();
		}
		// Only nodes carrying a ScreenEntry have a screen to show.
		if (!(node.getUserObject() instanceof ScreenEntry)) {
			return;
		}
		selectedScreen = ((ScreenEntry) node.getUserObject()).screen;
		titleLabel.setText(title);
		// indexOf gives the same number addScreen used as the card name when it added the screen.
		cards.show(cardPanel, String.valueOf(screens.indexOf(selectedScreen)));
	}

	private void forAllScreens(int what) {
		for (SettingsScreen s : screens) {
			try {
				switch (what) {
				case LOAD:
					s.load();
					break;
				case COMMIT:
					s.commit();
					break;
				default:
					s.abort();
					break;
				}
			} catch (RuntimeException e) {
				logger.error("Settings screen " + screenName(s) + " failed to " + OPERATIONS[what], e);
			}
		}
	}

	/** Closing by the frame's close button drops the changes, like Cancel. */
	public void closed() {
		if (!finished) {
			// Closing by the frame button without OK or Cancel aborts every screen, exactly once.
			forAllScreens(ABORT);
			finished = true;
		}
		closed = true;
		// let go of the kept screens, for the next window
		cardPanel.removeAll();
		// A newer window that getInstance() built after closed was set is left as the current one.
		synchronized (SettingsWindow.class) {
			if (theOneAndOnly == this) {
				theOneAndOnly = null;
			}
		}
		super.closed();
	}

	/** @return the kept screen of that kind (for that tool), made the first time */
	private static SettingsScreen ownScreen(String kind, TradingTool tool) {
		// Screens that belong to no tool are keyed by kind alone, such as "log"; tool screens are
		// keyed by kind and tool name, such as "colours." followed by the tool's name.
		String key = tool == null ? kind : kind + "." + tool.getToolName();
		SettingsScreen s = ownScreens.get(key);
		if (s == null) {
			s = makeScreen(kind, tool);
			ownScreens.put(key, s);
		}
		return s;
	}

	private static SettingsScreen makeScreen(String kind, TradingTool tool) {
		if (COLOURS_SCREEN.equals(kind)) {
			return new ColorSettingsScreen(tool);
		}
		if (INITIATORS_SCREEN.equals(kind)) {
			return new TradeInitiatorSettingsScreen(tool);
		}
		// Any kind other than colours or initiators gives the log screen.
		return new LogSettingsScreen();
	}

	/** A screen's node in the tree. */
	private static class ScreenEntry {
		final String name;
		final SettingsScreen screen;

		ScreenEntry(String name, SettingsScreen screen) {
			this.name = name;
			this.screen = screen;
		}

		/**
		 * The JTree shows this text as the node's label, and showSelected uses it in the title.
		 */
		public String toString() {
			return name;
		}
	}
}
