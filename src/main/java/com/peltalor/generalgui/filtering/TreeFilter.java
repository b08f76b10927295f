package com.peltalor.generalgui.filtering;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * The filter of a contract table: a tree of the exchanges, commodities and kinds of tradable
 * (futures, options, strategies...) of the table, each of which the user can check or uncheck.
 * A tradable is accepted unless its exchange, its commodity or its kind is unchecked. The filter
 * tells its listeners with the property {@link #FILTER_PROPERTY} when what it accepts changes,
 * and is saved with the table.
 */
public class TreeFilter implements Filter, PropertyChangeListener {

	/** The property fired when the filter changes. */
	public static final String FILTER_PROPERTY = "filterProperty";

	private static final Logger logger = Logger.getLogger(TreeFilter.class);

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** The preferences node (under the table's node) holding the unchecked paths. */
	private static final String PREF_NODE = "treeFilter";

	/** Separates the names of a path: exchange, commodity, kind. */
	private static final String SEPARATOR = "\t";

	private final MappedListModel tradables;

	private final SelectorTreeModel.SelectorType selectorType;

	/** The paths of the unchecked nodes; none of them is below another. */
	private final Set<String> excluded = new TreeSet<String>();

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private BasicAction clearAction;

	private BasicAction filterAction;

	private JDialog dialog;

	private JTree tree;

	/**
	 * @param tradables the tradables of the table
	 * @param selectorType the kind of tradables the table takes (names the root of the tree)
	 */
	public TreeFilter(MappedListModel tradables, SelectorTreeModel.SelectorType selectorType) {
		this.tradables = tradables;
		this.selectorType = selectorType;
	}

	/**
	 * @return whether the filter hides anything
	 */
	public boolean inUse() {
		return !excluded.isEmpty();
	}

	/**
	 * Accepts anything that is not a tradable, and the tradables none of whose exchange,
	 * commodity and kind is unchecked.
	 */
	public boolean accepts(Object obj) {
		if (!(obj instanceof Tradable) || excluded.isEmpty()) {
			return true;
		}
		String[] path = getPath((Tradable) obj);
		if (path == null) {
			return true;
		}
		StringBuffer key = new StringBuffer();
		for (int i = 0; i < path.length; i++) {
			if (i > 0) {
				key.append(SEPARATOR);
			}
			key.append(path[i]);
			if (excluded.contains(key.toString())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks everything again.
	 */
	public void clear() {
		if (!excluded.isEmpty()) {
			excluded.clear();
			filterChanged();
		}
	}

	/**
	 * @param model the tradables of the table
	 * @return the action that clears the filter; enabled while the filter is in use
	 */
	public Action getClearFilterAction(MappedListModel model) {
		if (clearAction == null) {
			clearAction = new BasicAction(null, bundle.getString("ClearFilter"), new FunnelIcon(true),
					bundle.getString("ClearFilter")) {
				public void actionPerformed(ActionEvent e) {
					clear();
				}
			};
			clearAction.setEnabled(inUse());
		}
		return clearAction;
	}

	/**
	 * @param model the tradables of the table
	 * @return the action that shows the filter tree of the table's tradables (strategies included)
	 */
	public Action getStrategiesFilterAction(final MappedListModel model) {
		if (filterAction == null) {
			filterAction = new BasicAction(null, bundle.getString("FilterTitle"), new FunnelIcon(false),
					bundle.getString("FilterTitle")) {
				public void actionPerformed(ActionEvent e) {
					Component source = e.getSource() instanceof Component ? (Component) e.getSource() : null;
					showFilterDialog(source, model);
				}
			};
		}
		return filterAction;
	}

	/**
	 * Shows the tree of the filter in a dialog (built from the table's tradables).
	 * @param parent the component the dialog is shown for
	 */
	public void showFilterDialog(Component parent) {
		showFilterDialog(parent, tradables);
	}

	private void showFilterDialog(Component parent, ListModel model) {
		if (dialog != null) {
			dialog.dispose();
		}
		Window owner = parent == null ? null : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
		dialog = new JDialog(owner, bundle.getString("FilterTitle"));
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		tree = new JTree(buildTreeModel(model));
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new CheckRenderer());
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null && SwingUtilities.isLeftMouseButton(e)) {
					toggle((DefaultMutableTreeNode) path.getLastPathComponent());
				}
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TreePath path = tree.getSelectionPath();
				if (e.getKeyCode() == KeyEvent.VK_SPACE && path != null) {
					toggle((DefaultMutableTreeNode) path.getLastPathComponent());
				}
			}
		});
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}

		JButton clearButton = new JButton(bundle.getString("ClearFilter"));
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
				tree.repaint();
			}
		});
		JButton okButton = new JButton(bundle.getString("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(clearButton);
		buttons.add(okButton);

		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(260, 320));
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private void closeDialog() {
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
			tree = null;
		}
	}

	/**
	 * Builds the tree: root, exchanges, commodities, kinds, from the tradables of the model and
	 * the unchecked paths (whose tradables are no longer in the table).
	 */
	private DefaultTreeModel buildTreeModel(ListModel model) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new FilterNode(getRootName(), null));
		for (int i = 0; model != null && i < model.getSize(); i++) {
			Object element = model.getElementAt(i);
			if (element instanceof Tradable) {
				String[] path = getPath((Tradable) element);
				if (path != null) {
					addPath(root, path, getLabels((Tradable) element));
				}
			}
		}
		for (String key : excluded) {
			String[] path = key.split(SEPARATOR);
			addPath(root, path, path);
		}
		return new DefaultTreeModel(root);
	}

	private void addPath(DefaultMutableTreeNode root, String[] path, String[] labels) {
		DefaultMutableTreeNode node = root;
		StringBuffer key = new StringBuffer();
		for (int i = 0; i < path.length; i++) {
			if (i > 0) {
				key.append(SEPARATOR);
			}
			key.append(path[i]);
			DefaultMutableTreeNode child = findChild(node, key.toString());
			if (child == null) {
				child = new DefaultMutableTreeNode(new FilterNode(labels[i], key.toString()));
				insertSorted(node, child);
			}
			node = child;
		}
	}

	private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode node, String key) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (key.equals(((FilterNode) child.getUserObject()).key)) {
				return child;
			}
		}
		return null;
	}

	private static void insertSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
		String label = child.getUserObject().toString();
		int index = 0;
		while (index < parent.getChildCount()
				&& ((DefaultMutableTreeNode) parent.getChildAt(index)).getUserObject().toString().compareToIgnoreCase(label) <= 0) {
			index++;
		}
		parent.insert(child, index);
	}

	/**
	 * @return whether the node is checked: neither it nor a node above it is unchecked
	 */
	private boolean isChecked(DefaultMutableTreeNode node) {
		for (DefaultMutableTreeNode n = node; n != null; n = (DefaultMutableTreeNode) n.getParent()) {
			String key = ((FilterNode) n.getUserObject()).key;
			if (key != null && excluded.contains(key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unchecks a checked node (with all below it) or checks an unchecked one; checking a node
	 * below an unchecked one keeps its siblings unchecked.
	 */
	private void toggle(DefaultMutableTreeNode node) {
		FilterNode filterNode = (FilterNode) node.getUserObject();
		if (filterNode.key == null) {
			// the root: check all or uncheck all
			if (inUse()) {
				excluded.clear();
			} else {
				for (int i = 0; i < node.getChildCount(); i++) {
					excluded.add(((FilterNode) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()).key);
				}
			}
		} else if (isChecked(node)) {
			removeBelow(filterNode.key);
			excluded.add(filterNode.key);
		} else {
			Object[] path = node.getUserObjectPath();
			DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[path.length];
			DefaultMutableTreeNode n = node;
			for (int i = path.length - 1; i >= 0; i--) {
				nodes[i] = n;
				n = (DefaultMutableTreeNode) n.getParent();
			}
			// replace each unchecked node above by its other children, down to the node itself
			for (int i = 1; i < nodes.length; i++) {
				String key = ((FilterNode) nodes[i].getUserObject()).key;
				if (excluded.remove(key) && i < nodes.length - 1) {
					for (int c = 0; c < nodes[i].getChildCount(); c++) {
						DefaultMutableTreeNode child = (DefaultMutableTreeNode) nodes[i].getChildAt(c);
						if (child != nodes[i + 1]) {
							excluded.add(((FilterNode) child.getUserObject()).key);
						}
					}
				}
			}
		}
		filterChanged();
		if (tree != null) {
			tree.repaint();
		}
	}

	/** Forgets the unchecked paths below the key. */
	private void removeBelow(String key) {
		Iterator<String> it = excluded.iterator();
		while (it.hasNext()) {
			if (it.next().startsWith(key + SEPARATOR)) {
				it.remove();
			}
		}
	}

	private void filterChanged() {
		if (clearAction != null) {
			clearAction.setEnabled(inUse());
		}
		changeSupport.firePropertyChange(FILTER_PROPERTY, null, Boolean.valueOf(inUse()));
	}

	/**
	 * @return the names of the exchange, the commodity (if any) and the kind of the tradable;
	 * null when it has no exchange (e.g. a blank line)
	 */
	private static String[] getPath(Tradable tradable) {
		Exchange exchange = tradable.getExchange();
		if (exchange == null) {
			return null;
		}
		List<String> path = new ArrayList<String>(3);
		path.add(exchange.getName());
		Commodity commodity = tradable.hasCommodity() ? tradable.getCommodity() : null;
		if (commodity != null) {
			path.add(commodity.getName());
		}
		path.add(tradable.getType() == null ? "" : tradable.getType().name());
		return path.toArray(new String[path.size()]);
	}

	/** The names shown for the path of the tradable. */
	private static String[] getLabels(Tradable tradable) {
		String[] labels = getPath(tradable);
		Commodity commodity = tradable.hasCommodity() ? tradable.getCommodity() : null;
		labels[0] = tradable.getExchange().getShortDisplayName();
		if (commodity != null) {
			labels[1] = commodity.getShortDisplayName();
		}
		String kind = tradable.getTypeDescription();
		if (kind != null && kind.length() > 0) {
			labels[labels.length - 1] = kind;
		}
		return labels;
	}

	private String getRootName() {
		String key = "TradableTreeRoot";
		if (selectorType == SelectorTreeModel.SelectorType.FAVOURITES) {
			key = "SelectorFavourites";
		} else if (selectorType == SelectorTreeModel.SelectorType.OPTIONS) {
			key = "OptionsTabTitle";
		} else if (selectorType == SelectorTreeModel.SelectorType.STRATEGIES) {
			key = "StrategiesTabTitle";
		} else if (selectorType == SelectorTreeModel.SelectorType.COMMODITIES) {
			key = "CommodityTreeRoot";
		}
		return bundle.getString(key);
	}

	/**
	 * Restores the unchecked paths saved with the table.
	 */
	public void loadState(Preferences node) throws BackingStoreException {
		excluded.clear();
		if (node.nodeExists(PREF_NODE)) {
			Preferences filterNode = node.node(PREF_NODE);
			String[] keys = filterNode.keys();
			for (int i = 0; i < keys.length; i++) {
				String path = filterNode.get(keys[i], null);
				if (path != null && path.length() > 0) {
					excluded.add(path);
				}
			}
		}
		// drop paths below other unchecked paths
		for (String key : new ArrayList<String>(excluded)) {
			removeBelow(key);
		}
		logger.debug("Contract table filter loaded: " + excluded.size() + " unchecked");
		filterChanged();
	}

	/**
	 * Saves the unchecked paths with the table.
	 */
	public void saveState(Preferences node) throws BackingStoreException {
		Preferences filterNode = node.node(PREF_NODE);
		filterNode.clear();
		int i = 0;
		for (String key : excluded) {
			filterNode.put(String.valueOf(i++), key);
		}
	}

	/**
	 * Closes the filter dialog when the table is deactivated.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("DeactivatedSelectedOrders".equals(evt.getPropertyName())) {
			closeDialog();
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	/** A node of the filter tree: the name shown and the path it stands for (null for the root). */
	private static class FilterNode {
		private final String label;
		private final String key;

		FilterNode(String label, String key) {
			this.label = label;
			this.key = key;
		}

		public String toString() {
			return label;
		}
	}

	/** Shows each node as a check box. */
	private class CheckRenderer implements TreeCellRenderer {
		private final JCheckBox checkBox = new JCheckBox();

		CheckRenderer() {
			checkBox.setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			checkBox.setText(node.getUserObject().toString());
			checkBox.setSelected(isChecked(node) && (((FilterNode) node.getUserObject()).key != null || !inUse()));
			checkBox.setFont(t.getFont());
			checkBox.setForeground(t.getForeground());
			return checkBox;
		}
	}

	/** A small funnel (crossed out for "clear the filter"), the icon of the filter actions. */
	private static class FunnelIcon implements Icon {
		private final boolean crossed;

		FunnelIcon(boolean crossed) {
			this.crossed = crossed;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				Polygon funnel = new Polygon(new int[] {x + 1, x + 15, x + 9, x + 9, x + 7, x + 7},
						new int[] {y + 2, y + 2, y + 8, y + 14, y + 14, y + 8}, 6);
				g2.setColor(c != null && !c.isEnabled() ? Color.GRAY : Color.DARK_GRAY);
				g2.fill(funnel);
				if (crossed) {
					g2.setColor(c != null && !c.isEnabled() ? Color.LIGHT_GRAY : Color.RED);
					g2.setStroke(new BasicStroke(2f));
					g2.drawLine(x + 2, y + 14, x + 14, y + 2);
				}
			} finally {
				g2.dispose();
			}
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}
	}
}
