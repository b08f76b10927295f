package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.DefaultTradableTreeModelView;
import com.peltalor.api.model.TradableFilter;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.generalgui.ui.rendering.TradableSelectorRenderer;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.util.Utils;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A class which displays a popup widget containing a tree that will present tradables from a {@link TradableTreeModel}.
 * A tradable will be selected from the tree by double clicking on it.  The {@code tradableSelected} method will be
 * called with the selected tradable.
 */
public abstract class AbstractTradableSelector implements ActionListener {
    /** The <code>ResourceBundle</code> for this class. */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    /** The tree model with which to present all of the tradables. */
    protected DefaultTradableTreeModelView tradableModelView;

    /** The popup button which displays the tree containing the tradables to be selected. */
    private PopupButton popupButton;

    /** Key event listener which listens for key events which selects a tradable. */
    private KeyListener keyListener;

    /** The tree of tradables. */
    private ExtendedTree tree;

    /** Constructor. */
    public AbstractTradableSelector(TradableTreeModel tradableModel, boolean blankLine) {
        this(tradableModel, null, blankLine);
    }

    /** Constructor. */
    public AbstractTradableSelector(TradableTreeModel tradableModel, TradableFilter filter, boolean blankLine) {
        tradableModelView = new DefaultTradableTreeModelView(tradableModel, filter, blankLine);
    }
    /**
     * Get the popup button which will present the tradable selection tree, with the specified text displayed
     * on the button and the specified icon to show at the left end of the button.
     *
     * @return The popup button.
     */
    public PopupButton getPopupButton(String text, Icon icon, int orientation) {
        if (popupButton == null) {
            if (tree == null)
                tree = createTree();

            popupButton = new PopupButton(text, icon, tree, true, orientation);
            popupButton.addActionListener(this);
        }

        return popupButton;
    }

    /**
     * Get the popup button which will present the tradable selection tree, with an add image at the left of the button.
     *
     * @return The popup button.
     */
    public PopupButton getPopupButton(int orientation) {
        return getPopupButton(null, ImageManager.getLocalizedImageIcon(bundle, "Add_image"), orientation);
    }

    /**
     * Called to add a tradable to the tree.
     */
    public void addTradable(Tradable t) {
            tradableModelView.addTradable(t, true);
    }

    /**
     * Called to remove a tradable from the tree.
     */
    public void removeTradable(Tradable t) {
            tradableModelView.removeTradable(t, true);
    }

    /**
     * A callback which is executed when a tradable is selected from the tree by the user.
     */
    public abstract void tradableSelected(Tradable tradable);

    /** Create a tree which renders tradables and actions. */
    protected ExtendedTree createTree() {
        ExtendedTree tree = new ExtendedTree(tradableModelView);
        tree.setCellRenderer(createRenderer());

        if (Utils.getAllowsBoldFonts())
            tree.setFont(tree.getFont().deriveFont(Font.BOLD));

        // Expand the first row.
        tree.expandRow(0);

        // Hide the root node since it has no value for the user.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        tree.putClientProperty("JTree.lineStyle", "Angled");

       //select the tradable using mouse clicks and enter/ space-bar key strokes.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // if double clicked then select the tradable under the cursor.
                if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() >= 2) {
                    TreePath clickedPath = tree.getPathForLocation(evt.getX(), evt.getY());
                    handlePathSelection(clickedPath);
                    popupButton.setPopupVisible(false);
                    tree.removeKeyListener(keyListener);
                    DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
                }
            }
        });

        // if enter/space-bar is pressed, select the tradable(s) currently highlighted.
        keyListener = new KeyListener() {
            public void keyTyped(KeyEvent e) {}

            public void keyReleased(KeyEvent e) {}

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_SPACE || e.getKeyCode()==KeyEvent.VK_ENTER) {
                    TreePath[] paths = tree.getSelectionPaths();
                    if (paths != null) {
                        for (int ix=0; ix<paths.length; ix++)
                            handlePathSelection(paths[ix]);
                    }

                    // Now close the popup.
                    popupButton.setPopupVisible(false);
                    tree.removeKeyListener(this);
                    DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
                }
            }
        };

        tree.addKeyListener(keyListener);

        // a popup closed without a pick gives the keys back to the rest of the application
        tree.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent evt) {}

            public void ancestorMoved(AncestorEvent evt) {}

            public void ancestorRemoved(AncestorEvent evt) {
                DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
            }
        });

        return tree;
    }

    /** Create a cell renderer for rendering the items in the tree. */
    protected TreeCellRenderer createRenderer() {
        return new TradableSelectorRenderer();
    }

    /**
     * Handle the selected tree path.
     */
    protected void handlePathSelection(TreePath path) {
        if (path != null) {
            TreeNode node = (TreeNode) path.getLastPathComponent();

            if (node instanceof DefaultMutableTreeNode) {
                Object o = ((DefaultMutableTreeNode) node).getUserObject();

                // If you click on the root of the tree, then the object will be null.
                if (o == null || o instanceof Tradable)
                    tradableSelected((Tradable) o);
            }
        }
    }

    /**
    * A tree which delegates key events to this class.
    */
    public class ExtendedTree extends JTree implements KeyEventDispatcher {
        public ExtendedTree(DefaultTradableTreeModelView modelView) {
            super(modelView);
        }

        public boolean dispatchKeyEvent(KeyEvent e)
        { 
           this.processKeyEvent(e);
           return true;
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // When popup list item selected, add the key listener back in, because it gets removed
        // when somethings selected (because the popup list is always open until its explicitly closed.
        tree.removeKeyListener(keyListener);
        tree.addKeyListener(keyListener);
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tree);

    }

    public ExtendedTree getTree() {

        if (tree == null) {
            tree = createTree();
        }

        return tree;
    }
}
