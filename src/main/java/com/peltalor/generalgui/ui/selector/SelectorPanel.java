/*
 * Shows the session's reference data as a Swing tree of exchange, commodity, collection and
 * tradable nodes for browsing, picking and dragging. The constructor picks a model (favourites, a
 * new selector model, or one from the static factory), then init creates the tree and buildGUI
 * wires actions, layout and the model, in that order. Mouse handlers route right clicks to
 * type-specific context menus and track pressed and rollover icon state on the cell renderer,
 * which opens a prompt selector popup on release. Search events rebuild the model root and expand
 * matches, and a selection listener keeps a leaf count in the status bar.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesTreeModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.ShadedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Acts as its own drag source and drag gesture listener, so a drag of the current selection starts
 * and ends through this panel's callbacks.
 */
public class SelectorPanel extends JPanel implements DragSourceListener, DragGestureListener, TabComponentHolder
{
    protected static Logger logger = Logger.getLogger("com.peltalor.generalgui.ui.selector.TradableSelectorPanel");

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Created in init; every handler below reads it, so it must exist before buildGUI runs.
     */
    public JTree selectorTree;
    private TreeModel selectorModel;
    private AbstractContextMenu popupMenu = new TradableContextMenu();
    private AbstractContextMenu commodityPopupMenu = new CommodityContextMenu();
    private AbstractContextMenu exchangePopupMenu = new ExchangeContextMenu();
    private AbstractContextMenu collectionPopupMenu = new CollectionContextMenu();
    /**
     * Key of the tree's built-in action that createActions replaces with RightButtonAction.
     */
    private static final String MENU_ACTION= "selectChild";
    private ActionMap aMap;
    private JScrollPane scrollPanel;
    /**
     * The last prompt selector popup opened from a row icon, kept so it can be hidden when a new
     * one opens; close only drops the reference.
     */
    private PromptSelectorPopup selectedPup;
    private boolean isPopupSelector = false;
    private SelectorTreeModel.SelectorType selectorType;
    private String name;
    /**
     * Set in init and then replaced by the recognizer the constructor creates after init;
     * getDragGestureRecognizer returns the later one.
     */
    private DragGestureRecognizer dgr;
   
 

    public SelectorPanel() {
        this(false, SelectorTreeModel.SelectorType.ALL);
    }

    public SelectorPanel(boolean isPopupSelector, SelectorTreeModel.SelectorType selectorType,
            boolean... force) {
        this(new HashSet(), isPopupSelector, selectorType, force);
    }

    /**
     * Any exception from model creation, init or buildGUI is logged and construction carries on,
     * so the drag recognizer, listener and tab name are still set up. The varargs force flag only
     * counts when its first element is true; with no argument the factory supplies the model.
     */
    public SelectorPanel(Set<Object> removedObjects, boolean isPopupSelector, SelectorTreeModel.SelectorType selectorType,
            boolean... force) {
        Session session = SessionContext.getSessionContext().getSession();
        this.isPopupSelector = isPopupSelector;
        this.selectorType = selectorType;
        try {
            if (selectorType == SelectorTreeModel.SelectorType.FAVOURITES) {
                selectorModel = new FavouritesTreeModel(removedObjects);
            } else {
                // when forced, always create a new instance
                if (force != null && force.length > 0 && force[0]){
                    selectorModel = new SelectorTreeModel(removedObjects, session, selectorType);
                }else {
                    selectorModel = SelectorTreeModel.getSelectorTreeModel(removedObjects, session, selectorType);
                }

            }
            init();
            buildGUI();
        } catch (Exception ex) {
            logger.error("Unknown initialisation error: ", ex);
        }

        DragSource dragSource = DragSource.getDefaultDragSource();
        dgr = dragSource.createDefaultDragGestureRecognizer(selectorTree,
                DnDConstants.ACTION_COPY_OR_MOVE, this);
        
        // The listener registers itself with the reference data manager in its constructor, so no
        // field needs to hold it.
        new RefDataSettingsChangeListener(session.getRefDataManager());
        
        name = bundle.getString("SelectorTabName");
    }
       
    /**
     * Watches the two naming properties; a change of either re-sorts commodities in the model and
     * re-lays out the tree with the new display names.
     */
    private class RefDataSettingsChangeListener implements PropertyChangeListener {
        RefDataSettingsChangeListener(RefDataManager refMgr) {
            refMgr.addPropertyChangeListener("commodityNaming", this);
            refMgr.addPropertyChangeListener("monthNaming", this);
        }

        /**
         * Installing a fresh BasicTreeUI makes the tree drop its cached row sizes, which would
         * otherwise still fit the old names.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        	((SelectorTreeModel) selectorModel).resortCommodities();
            // reset the UI so the tree lays out again with the new names.
            selectorTree.setUI(new BasicTreeUI());

        }
    }

    
    public boolean isQueryOnExitAllowed() {
        return false;
    }
    
    /**
     * Both the "selectChild" key and "scrollRight" are mapped to one wrapper around the original
     * "selectChild" action. The right arrow key therefore opens the context menu on a tradable row
     * and otherwise does what "selectChild" did, including for the "scrollRight" binding.
     */
    void createActions()
  {
    aMap = selectorTree.getActionMap();
      Action originalAction = aMap.get(MENU_ACTION);
      Action action = new RightButtonAction(originalAction);
      aMap.put(MENU_ACTION,action);
      aMap.put("scrollRight",action);
  }


  @Override
  public void loadState(Preferences node) throws BackingStoreException {
  }

  @Override
  public void saveState(Preferences node) throws BackingStoreException {
  }

  /**
   * Builds the visible layout: the tree in a transparent scroll pane inside a shaded panel, with
   * an optional search box and a status bar below. The scroll pane, its viewport and the tree are
   * made non-opaque so the shading shows through.
   */
  void buildTreePanel()
  {
    // Two clicks are needed to toggle expansion, so a single click only selects.
    selectorTree.setToggleClickCount(2);
    selectorTree.addMouseMotionListener(new TradableSelectorMouseMotionListener());
      selectorTree.addMouseListener(new TradableSelectorMouseListener());
      selectorTree.setCellRenderer(new SelectorTreeCellRenderer(isPopupSelector));

    scrollPanel = new JScrollPane(selectorTree);
      scrollPanel.setOpaque(false);
      scrollPanel.setViewportBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
      scrollPanel.getViewport().setOpaque(false);

      selectorTree.setOpaque(false);

      ShadedPanel sPanel = new ShadedPanel(new BorderLayout());
      sPanel.setDirection(3);
      sPanel.setCycles(1);
      sPanel.add(scrollPanel, BorderLayout.CENTER);
      // A single space keeps the label at text height before any selection sets its text.
      JLabel lblStatusBar = new JLabel(" ");
    lblStatusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5),
        BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray)));

      JPanel southPanel = new JPanel(new BorderLayout());
      // The search panel, and with it recreateModel, is only reachable in a non-popup panel of
      // type ALL.
      if (!isPopupSelector && selectorType == SelectorTreeModel.SelectorType.ALL) {
          SelectorSearchPanel searchPanel = new SelectorSearchPanel(isPopupSelector, selectorType);
          searchPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2,3,2,3),
              BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), bundle.getString("Search"))));
          southPanel.add(searchPanel, BorderLayout.CENTER);
          searchPanel.addPropertyChangeListener(new SearchPropertyChangeListener());
      }

      southPanel.add(lblStatusBar, BorderLayout.SOUTH);
      add(southPanel, BorderLayout.SOUTH);
    // The listener gets the label directly and rewrites it on each selection change.
    selectorTree.addTreeSelectionListener(new TreeSelectionController(lblStatusBar));

    JPanel containerPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc =
        GridBagUtils.createMarginConstraints(new Insets(5, 5, 5, 5));
    containerPanel.add(sPanel, gbc);

    add(containerPanel, BorderLayout.CENTER);
  }

  /**
   * Until this runs the tree shows the default model JTree creates for itself.
   */
  void buildMenus()
  {
    selectorTree.setModel(selectorModel);
  }

    /**
     * Rebuilds the tree for new search criteria without replacing the model. The old root's list
     * listener is detached first so the discarded root stops reacting to data changes. The
     * criteria go into the model before the new SessionNode is built, and the new root is attached
     * with setRoot. Expansion follows, and setSearchApplied then records whether the new root
     * holds a valid search.
     */
    private void recreateModel(String[] searchCriteria) {
        SelectorTreeModel treeModel = (SelectorTreeModel) selectorModel;
        SessionNode sessionNode = (SessionNode) treeModel.getRoot();
        sessionNode.removeListDataListener();
        treeModel.setSearchCriteria(searchCriteria);
        SessionNode newSessionNode = new SessionNode(SessionContext.getSessionContext().getSession());
        newSessionNode.setModel(treeModel);
        treeModel.setRoot(newSessionNode);
        expandTreeNodes(searchCriteria);
        treeModel.setSearchApplied(newSessionNode.isValidSearch());
    }

    /**
     * Needs at least three non-null criteria. A non-blank third entry builds every node and
     * expands all of them, a non-blank second entry expands just the top-level nodes, and if both
     * are blank nothing is expanded. For example, {"", "", "x"} expands everything and {"", "x",
     * ""} expands one level.
     */
    private void expandTreeNodes(String[] searchCriteria) {
        TreeNode rootNode = (TreeNode) selectorTree.getModel().getRoot();
        
        if (searchCriteria[2].trim().length() > 0) {
            createChildren((AbstractPatsTreeNode) rootNode);
            expandAllNodes((AbstractPatsTreeNode) rootNode);
        } else if (searchCriteria[1].trim().length() > 0) {
            Enumeration<?> topLevelNodes = rootNode.children();
            while(topLevelNodes.hasMoreElements()) {
                AbstractPatsTreeNode node = (AbstractPatsTreeNode) topLevelNodes.nextElement();
                selectorTree.expandPath(new TreePath(node.getPath()));
            }
        }
    }
    
   /**
    * Walks the tree depth-first and makes each node build its children before the walk goes into
    * it, so the later expandAllNodes finds the whole tree. A CollectionNode is handled by init and
    * never by createChildren, because that check comes first.
    */
   private void createChildren(AbstractPatsTreeNode rootNode) {
        Enumeration<?> topLevelNodes = rootNode.children();
        if (topLevelNodes == null) {
            return;
        }
        while(topLevelNodes.hasMoreElements()) {
            AbstractPatsTreeNode node = (AbstractPatsTreeNode) topLevelNodes.nextElement();
            if (node instanceof CollectionNode) {
                CollectionNode parentNode = (CollectionNode) node;
                parentNode.init();
            } else if (node instanceof BaseParentTreeNode) {
                BaseParentTreeNode parentNode = (BaseParentTreeNode) node;
                parentNode.createChildren();
            }
            createChildren(node);
        }
    }
    
    /**
     * Recursion runs at once, but each expansion is queued with invokeLater. The expansions
     * therefore run later on the event dispatch thread, parents before children, after
     * recreateModel has returned.
     */
    private void expandAllNodes(AbstractPatsTreeNode rootNode) {
        Enumeration<?> topLevelNodes = rootNode.children();
        if (topLevelNodes == null) {
            return;
        }
        while(topLevelNodes.hasMoreElements()) {
            AbstractPatsTreeNode node = (AbstractPatsTreeNode) topLevelNodes.nextElement();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    selectorTree.expandPath(new TreePath(node.getPath()));
                }
            });
            expandAllNodes(node);
        }
    }

    /**
     * Order matters: createActions and buildTreePanel need the tree from init, and the model is
     * set last. Hiding the panel calls close(true), which drops the open popup reference.
     */
    void buildGUI() throws Exception
  {
    this.setLayout(new BorderLayout());
    createActions();
    buildTreePanel();
    buildMenus();
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentHidden(ComponentEvent e)
      {
        close(true);
      }
    }
    );
  }

    /**
     * Swing can call setFont while the JPanel superclass is still being built, before the tree
     * exists, hence the null check. The renderer takes the font from the general settings, not the
     * font passed in.
     */
    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (selectorTree != null && selectorTree.getCellRenderer() != null) {
            ((SelectorTreeCellRenderer)selectorTree.getCellRenderer()).setFont(
                GUISettings.getGeneralSettings().getFontFromSettings());
        }
    }

    /**
     * The root node is hidden, so its children show as top-level rows.
     */
    protected void init()
  {
    try
    {
      selectorTree = new JTree();
      selectorTree.setRootVisible(false);

      DragSource dragSource = DragSource.getDefaultDragSource();
      dgr = dragSource.createDefaultDragGestureRecognizer(selectorTree,
              DnDConstants.ACTION_COPY_OR_MOVE, this);
    }
    catch (Exception e)
    {
      logger.error("Unknown error: ", e);
    }
  }

        /**
         * Refreshes the tree, hands the clicked path and selected objects to the menu, and shows
         * it at the right edge of the row. The x position is capped at the viewport width, so for
         * a row ending at x=420 in a 300-pixel viewport the menu opens at x=300.
         */
        private void raiseMenu(TreePath path, AbstractContextMenu menu, List list) {
                Rectangle r =
                    selectorTree.getPathBounds(path);

                selectorTree.invalidate();
                selectorTree.revalidate();
                selectorTree.repaint();

                menu.setItems(path,list);
                menu.show(selectorTree, Math.min((int)(r.getX()+r.getWidth()),scrollPanel.getViewport().getWidth()),
                   (int)r.getY());

        }

    /**
     * Does nothing in a popup selector. Leaf rows are checked first and get the tradable menu, fed
     * with the whole tradable selection. Other rows are matched by node type to the commodity,
     * exchange or collection menu, and any other type gets no menu.
     */
    private void raiseContextMenu(TreePath path) {
        if (!isPopupSelector) {
            TreeNode node = (TreeNode) path.getLastPathComponent();

            if (node.isLeaf()) {
            Rectangle r =
                selectorTree.getPathBounds(path);

            selectorTree.invalidate();
            selectorTree.revalidate();
            selectorTree.repaint();

            popupMenu.setItems(getSelectedTradables());
            popupMenu.show(selectorTree, Math.min((int)(r.getX()+r.getWidth()),scrollPanel.getViewport().getWidth()),
                       (int)r.getY());
      } else if (node instanceof CommodityNode || node instanceof TPCommodityNode) {
            raiseMenu(path,commodityPopupMenu,getSelectedCommodities());
      } else if (node instanceof ExchangeNode || node instanceof TPExchangeNode) {
            raiseMenu(path,exchangePopupMenu,getSelectedExchanges());
      } else if ( node instanceof FuturesCollectionNode ||
                  node instanceof StrategiesNode ||
                  node instanceof DeliveryMonthsNode ||
                  node instanceof DailyPromptsNode ||
                  node instanceof TPFuturesNode ||
                  node instanceof TPOptionsNode)
        {
            raiseMenu(path,collectionPopupMenu,getSelectedCollections());
        }
    }
    }

    /**
     * A right click on a row replaces the selection with that row; with Shift or Ctrl held it adds
     * the row instead. The menu is then raised for the clicked row.
     */
    public void mouseClickedAction(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            TreePath path = selectorTree.getPathForLocation(e.getX(), e.getY());
            if (path != null) {
                TreeSelectionModel model = selectorTree.getSelectionModel();
                if (!e.isShiftDown() && !e.isControlDown()) {
                    model.clearSelection();
                }
                model.addSelectionPath(path);
                raiseContextMenu(path);
            }
      }
    }

    /**
     * A left press on a parent row at or right of its icon's left edge marks the icon pressed on
     * that row. A press anywhere else clears any pressed state. Only a renderer of type
     * SelectorTreeCellRenderer is handled.
     */
    public void mousePressedAction(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            TreePath path = selectorTree.getPathForLocation(e.getX(), e.getY());
      TreeCellRenderer renderer = selectorTree.getCellRenderer();
      if (!(renderer instanceof SelectorTreeCellRenderer)) {
        return;
      }
      SelectorTreeCellRenderer stcr = (SelectorTreeCellRenderer) renderer;
      if (path != null) {
                Object node = path.getLastPathComponent();
        if (node instanceof BaseParentTreeNode) {
                    BaseParentTreeNode cNode = (BaseParentTreeNode) node;
          Rectangle iconBounds = stcr.getIconBounds(cNode);
          if (iconBounds != null && e.getX() >= iconBounds.x) {
            stcr.setIconPressed(selectorTree.getRowForPath(path), true);
            selectorTree.repaint();
            return;
          }
        }
      }
      if (stcr.isIconPressed()) {
        stcr.setIconPressed(-1, false);
        selectorTree.repaint();
      }
    }
  }

    /**
     * Leaving the tree clears the rollover highlight so no icon stays lit.
     */
    public void mouseExitedAction(MouseEvent e) {
    TreeCellRenderer renderer = selectorTree.getCellRenderer();
    if (!(renderer instanceof SelectorTreeCellRenderer)) {
      return;
    }
    SelectorTreeCellRenderer stcr = (SelectorTreeCellRenderer) renderer;
    if (stcr.isIconRollover()) {
      stcr.setIconRollover(-1, false);
      selectorTree.repaint();
    }
  }

    /**
     * Rollover lights only when the pointer is inside the icon's horizontal bounds and that row's
     * icon is not already pressed. An early return keeps the highlight; any other position clears
     * it.
     */
    public void mouseMovedAction(MouseEvent e) {
        TreePath path = selectorTree.getPathForLocation(e.getX(), e.getY());
    TreeCellRenderer renderer = selectorTree.getCellRenderer();
    if (!(renderer instanceof SelectorTreeCellRenderer)) {
      return;
    }
    SelectorTreeCellRenderer stcr = (SelectorTreeCellRenderer) renderer;
    if (path != null) {
            Object node = path.getLastPathComponent();
      if (node instanceof BaseParentTreeNode) {
                BaseParentTreeNode cNode = (BaseParentTreeNode) node;
        Rectangle iconBounds = stcr.getIconBounds(cNode);
        if (iconBounds != null && e.getX() >= iconBounds.x &&
            e.getX() <= iconBounds.x + iconBounds.width) {
                    int pathRow = selectorTree.getRowForPath(path);
          if (!stcr.isIconPressed(pathRow)) {
            stcr.setIconRollover(pathRow, true);
            selectorTree.repaint();
          }
          return;
        }
      }
    }
    if (stcr.isIconRollover()) {
      stcr.setIconRollover(-1, false);
      selectorTree.repaint();
    }
  }


    /**
     * Opens a prompt selector popup for the row's commodity when a press is released over the
     * icon, hiding any earlier popup first. The anchor adds the tree's location, which goes
     * negative when scrolled, and the scroll container's location. For example, an icon at x=120
     * with width 16, the container at (4,30), the tree at (0,-40) and a row at y=200 give the
     * point (140,190). The pressed state is cleared whenever it is set or a popup reference
     * exists.
     */
    public void mouseReleasedAction(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            TreePath path = selectorTree.getPathForLocation(e.getX(), e.getY());
      TreeCellRenderer renderer = selectorTree.getCellRenderer();
      if (!(renderer instanceof SelectorTreeCellRenderer)) {
        return;
      }
      SelectorTreeCellRenderer stcr = (SelectorTreeCellRenderer) renderer;
      if (path != null) {
                Object node = path.getLastPathComponent();
        if (node instanceof BaseParentTreeNode) {
                    BaseParentTreeNode cNode = (BaseParentTreeNode) node;
          Rectangle iconBounds = stcr.getIconBounds(cNode);
          if (iconBounds != null && stcr.isIconPressed() && e.getX() >= iconBounds.x) {
            Rectangle pathBounds = selectorTree.getPathBounds(path);
            PromptSelectorPopup p = new PromptSelectorPopup(scrollPanel, cNode.getCommodity());
            if (selectedPup != null) {
              selectedPup.hide();
            }
            selectedPup = p;
                        Point selectorPos = selectorTree.getLocation();
            Point scrollPos = scrollPanel.getParent().getLocation();
            Point offset = new Point(iconBounds.x + iconBounds.width + scrollPos.x,
                pathBounds.y + selectorPos.y + scrollPos.y);
            p.show(offset, PromptSelectorPopup.Position.BELOW);
          }
        }
      }
      if (stcr.isIconPressed() || selectedPup != null) {
        stcr.setIconPressed(-1, false);
        selectorTree.repaint();
      }
    }
  }

   
  
    /**
     * Per the load states: an unloaded node starts loading and the expansion is vetoed, a node
     * still loading is vetoed again, and any other state lets the tree expand.
     */
    public void willExpandAction(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException {
        TreePath path = treeExpansionEvent.getPath();
    Object node = path.getLastPathComponent();
    if (node instanceof PatsTreeNode) {
            PatsTreeNode pn = (PatsTreeNode) node;
      // 0: not loaded yet, 1: loading in progress
      if (pn.getLoadState() == 0) {
        pn.load();
        throw new ExpandVetoException(treeExpansionEvent);
      } else if (pn.getLoadState() == 1) {
        throw new ExpandVetoException(treeExpansionEvent);
      }
    }
  }


  public JTree getSelectorTree()
  {
    return selectorTree;
  }

    public DragGestureRecognizer getDragGestureRecognizer() {
        return dgr;
    }

    /**
     * Returns null, never an empty list, when nothing is selected or no selected row is a
     * tradable. Callers must check for null.
     */
    public ArrayList<Tradable> getSelectedTradables() {
        TreePath[] paths = selectorTree.getSelectionPaths();
        if (paths == null) {
            return null;
        }

        ArrayList<Tradable> list = new ArrayList<Tradable>();
        for (int t = 0; t < paths.length; t++) {
            Object o = paths[t].getLastPathComponent();
            if (o instanceof TradableTreeNode) {
                TradableTreeNode treeNode = (TradableTreeNode)o;
                list.add(treeNode.getTradable());
            }
        }
        return list.size() > 0 ? list : null;
    }

    private PatsTreeNode getCommodityNode(JTree selectorTree, PatsTreeNode obj) {
        PatsTreeNode node = obj;

        SessionNode rootNode = (SessionNode) selectorTree.getModel().getRoot();
        if (obj instanceof TradableTreeNode) {
            TradableTreeNode treeNode = (TradableTreeNode)obj;
            node = rootNode.findCommodityNodeForTradable(treeNode.getTradable());
        }

        return node;
    }

    /**
     * Same null contract as getSelectedTradables, collecting the commodities of both commodity
     * node types.
     */
    public List<Commodity> getSelectedCommodities() {
        TreePath[] paths = selectorTree.getSelectionPaths();

        if (paths == null) {
            return null;
        }

        ArrayList<Commodity> list = new ArrayList<Commodity>();
        for (int t = 0; t < paths.length; t++) {
            Object o = paths[t].getLastPathComponent();
            if (o instanceof CommodityNode) {
                list.add(((CommodityNode)o).getCommodity());
            } else if (o instanceof TPCommodityNode) {
                TPCommodityNode tpCommodityNode = (TPCommodityNode) o;
                list.add(tpCommodityNode.getCommodity());
            }
        }
        return list.size() > 0 ? list : null;
    }

    /**
     * Same null contract, collecting exchanges from both exchange node types.
     */
    private List<Exchange> getSelectedExchanges() {
        TreePath[] paths = selectorTree.getSelectionPaths();

        if (paths == null) {
            return null;
        }

        ArrayList<Exchange> list = new ArrayList<Exchange>();
        for (int t = 0; t < paths.length; t++) {
            Object o = paths[t].getLastPathComponent();
            if (o instanceof ExchangeNode) {
                list.add(((ExchangeNode)o).getExchange());
            } else if (o instanceof TPExchangeNode) {
                list.add(((TPExchangeNode)o).getExchange());
            }
        }
        return list.size() > 0 ? list : null;
    }

    /**
     * Same null contract, taking the commodity of each selected collection-type node.
     */
    private List<Commodity> getSelectedCollections() {
        TreePath[] paths = selectorTree.getSelectionPaths();

        if (paths == null) {
            return null;
        }

        ArrayList<Commodity> list = new ArrayList<Commodity>();
        for (int t = 0; t < paths.length; t++) {
            Object o = paths[t].getLastPathComponent();
            if (o instanceof CollectionNode) {
                list.add(((CollectionNode)o).getCommodity());
            } else if (o instanceof StrategiesNode) {
                list.add(((StrategiesNode)o).getCommodity());
            } else if (o instanceof DeliveryMonthsNode) {
                list.add(((DeliveryMonthsNode)o).getCommodity());
            } else if (o instanceof DailyPromptsNode) {
                list.add(((DailyPromptsNode)o).getCommodity());
            }
        }
        return list.size() > 0 ? list : null;
    }

    /**
     * Always returns true and only forgets the popup reference, without hiding the popup.
     */
    public boolean close(boolean prompt) {
    selectedPup = null;
    return true;
    }

    public void closed() {
        close(true);
    }

  @Override
  public void dispose() {
  }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Returns the tab title read from the bundle in the constructor; setName below only sets the
     * component name and does not change it.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public TabbableComponent.TabEventListener getTabEventListener() {
        return null;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    public void setTabActions(Action[] tabActions) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
   }

    @Override
    public void dragOver(DragSourceDragEvent dragSourceDragEvent) {
   }

    @Override
    public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
   }

    @Override
    public void dragExit(DragSourceEvent dragSourceEvent) {
   }

    @Override
    public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
    // Clear any pressed or rollover icon state left over from the drag.
    TreeCellRenderer renderer = selectorTree.getCellRenderer();
    if (!(renderer instanceof SelectorTreeCellRenderer)) {
      return;
    }
    SelectorTreeCellRenderer stcr = (SelectorTreeCellRenderer)renderer;
    if (stcr.isIconPressed()) {
      stcr.setIconPressed(-1, false);
      selectorTree.repaint();
    }if (stcr.isIconRollover()) {
      stcr.setIconRollover(-1, false);
      selectorTree.repaint();
    }
    }

    /**
     * Builds one transferable from the whole selection. Non-tradable tree nodes add their
     * tradables first, in selection order. Tradable rows are then sorted with TradableComparator
     * and appended. The drag starts only if some node was added, using the default cursor. An
     * InvalidDnDOperationException, which DragGestureEvent raises for example when a drag is
     * already in progress, is logged and ignored.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        TreePath[] paths = selectorTree.getSelectionPaths();
        boolean startDrag = false;

        if (paths == null || paths.length == 0) {
            return;
        }

        TradableListTransferable transferable
                = new TradableListTransferable();
        List<TradableTreeNode> tradableList = new ArrayList<TradableTreeNode>();

        boolean isTradableTreeNodeSelected = false;
        for (int i = 0; i < paths.length; i++) {
            Object o = paths[i].getLastPathComponent();
            if (o instanceof TradableTreeNode) {
                TradableTreeNode tfn = (TradableTreeNode) o;
                tradableList.add(tfn);
                isTradableTreeNodeSelected = true;
            } else if (o instanceof PatsTreeNode) {
                PatsTreeNode tfn = (PatsTreeNode) o;
                tfn.addTradablesTo(transferable);
                startDrag = true;
            }
        }

        if (isTradableTreeNodeSelected) {
            sortTradableList(tradableList);
            for (TradableTreeNode tradableTreeNode : tradableList) {
                tradableTreeNode.addTradablesTo(transferable);
                startDrag = true;
            }
        }

        try {
            if (startDrag) {
                event.startDrag(null, transferable, this);
            } else {
                logger.info("drag without transferable");
            }
        } catch (InvalidDnDOperationException ex) {
            logger.info("Couldn't instantiate drag action");
        }
    }

    /**
     * Sorts in place by each node's tradable; Collections.sort is stable, so rows that compare
     * equal keep their selection order.
     */
    private void sortTradableList(List<TradableTreeNode> tradableList) {
        final TradableComparator tradableComparator = new TradableComparator();
        Collections.sort(tradableList, new Comparator<TradableTreeNode>() {
            @Override
            public int compare(TradableTreeNode o1, TradableTreeNode o2) {
                    Tradable tradable1 = o1.getTradable();
                    Tradable tradable2 = o2.getTradable();
                    return tradableComparator.compare(tradable1, tradable2);
                }
        });
    }

    private String[] getSearchCriteria() {
        String[] searchCriteria = SelectorTreeModel.EMPTY_STRING_ARRAY;
        TreeModel treeModel = selectorTree.getModel();
        if (treeModel instanceof SelectorTreeModel) {
            SelectorTreeModel selectorTreeModel = (SelectorTreeModel) treeModel;
            searchCriteria = selectorTreeModel.getSearchCriteria();
        }
        return searchCriteria;
    }
    
    /**
     * Returns null when no tradable is selected, the Tradable itself for exactly one, and
     * otherwise the whole list.
     */
    public Object getSelectedObject() {
     ArrayList selectedArray = getSelectedTradables();
     if (selectedArray == null) {
     	return null;
     }
     if (selectedArray.size() == 1) {
     	return selectedArray.get(0);
     }
     return selectedArray;
    }


    /**
     * Sends tree-will-expand events to willExpandAction so lazy nodes can veto until loaded;
     * collapsing is never vetoed.
     */
    class TradableSelectorTreeWillExpandListener implements TreeWillExpandListener {
        @Override
        public void treeWillExpand(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException {
            willExpandAction(treeExpansionEvent);
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException {
    }
  }


  class TradableSelectorMouseListener extends MouseAdapter
  {
    @Override
    public void mouseClicked(MouseEvent e)
    {
      mouseClickedAction(e);
    }
    @Override
    public void mousePressed(MouseEvent e)
    {
      mousePressedAction(e);
    }
    @Override
    public void mouseExited(MouseEvent e)
    {
      mouseExitedAction(e);
    }
    @Override
    public void mouseReleased(MouseEvent e)
    {
      mouseReleasedAction(e);
    }
  }

  class TradableSelectorMouseMotionListener extends MouseMotionAdapter
  {
    @Override
    public void mouseMoved(MouseEvent e)
    {
      mouseMovedAction(e);
    }
  }

  /**
   * Wraps the tree's original key action. If the first selected row is a tradable it raises the
   * context menu; otherwise, or with no selection, the original action runs if there was one.
   */
  private class RightButtonAction extends AbstractAction
  {
      private Action originalAction = null;
      public RightButtonAction(Action oAction) {
          originalAction = oAction;
      }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TreePath[] paths = selectorTree.getSelectionPaths();
        if ((paths != null) && (paths.length > 0)) {
            Object o = paths[0].getLastPathComponent();
            if (o instanceof TradableTreeNode) {
                raiseContextMenu(paths[0]);
                return;
            }
        }

        if(originalAction != null) {
            originalAction.actionPerformed(e);
        }
    }
  }

  private class TreeSelectionController implements TreeSelectionListener
  {
    private final JLabel lblStatusBar;

    TreeSelectionController(JLabel lblStatusBar)
    {
      this.lblStatusBar = lblStatusBar;
    }

    /**
     * Counts tradables under the selection. First it nulls any path that lies below another
     * selected path, so selecting an exchange and one of its tradables counts that tradable once.
     * Exchange nodes report their own count for this panel's selector type; other nodes count
     * their leaves.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
      int count = 0;
      JTree tree = (JTree)e.getSource();
      TreePath[] paths = tree.getSelectionPaths();
      if (paths == null) {
        paths = new TreePath[0];
      }
      // drop paths that lie below another selected path so nothing is counted twice
      for (int i = 0; i < paths.length; i++) {
        if (paths[i] == null) {
          continue;
        }
        for (int j = 0; j < paths.length; j++) {
          if (i != j && paths[i].isDescendant(paths[j])) {
            paths[j] = null;
          }
        }
      }
      for (int i = 0; i < paths.length; i++) {
        if (paths[i] == null) {
          continue;
        }
        TreePath tp = paths[i];
        TreeNode node = (TreeNode)tp.getLastPathComponent();
        if (node instanceof AbstractExchangeNode) {
            AbstractExchangeNode exchangeNode = (AbstractExchangeNode) node;
            count += exchangeNode.getTradableCount(exchangeNode.getExchange(), selectorType);
        } else {
          count += countLeaves(node);
        }
      }
      lblStatusBar.setText(" " + MessageFormat.format(bundle.getString("SelectorSelectedText"), count));
    }

    /**
     * Counts only children that exist in the tree; a non-leaf with no children yet counts 0. For
     * example, a commodity with two groups of three tradables counts 6.
     */
    private int countLeaves(TreeNode node)
    {
      if (node.isLeaf()) {
        return 1;
      }
      int count = 0;
      int childCount = node.getChildCount();
      for (int i = 0; i < childCount; i++) {
        count += countLeaves(node.getChildAt(i));
      }
      return count;
    }
  }

  /**
   * Both searching and clearing rebuild the tree. The new value must be a String array of at least
   * three entries, as expandTreeNodes reads the second and third.
   */
  private class SearchPropertyChangeListener implements PropertyChangeListener
  {
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      String propertyName = evt.getPropertyName();
      if ("searchContents".equalsIgnoreCase(propertyName) ||
              "clearContents".equalsIgnoreCase(propertyName)) {
        String[] arraySearch = (String[]) evt.getNewValue();
        recreateModel(arraySearch);
      }
    }
  }
}
