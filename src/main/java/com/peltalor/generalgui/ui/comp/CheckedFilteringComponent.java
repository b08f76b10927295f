package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTree;
import com.peltalor.api.model.DefaultTradableTreeModelView;
import com.peltalor.api.model.TradableFilter;
import com.peltalor.api.model.TradableTreeModel;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A specialization of the abstract filtering component that allows each filter
 * in the tree to be checked or unchecked. A check on a parent node implies a
 * check on all of it's children, and unchecking a child updates the state of
 * all of its parents. Adding a tradable to the underlying TradableTreeModel
 * will be announced with the <code>tradableAdded</code> method call, the
 * <code>accepts</code> method will return true allowing the new tradable to be
 * displayed by the application.
 * <p>
 * To implement this it is necessary to override the <code>accepts</code>
 * method, because changing check state does not change the underlying
 * <code>TradableTreeModel</code>.
 * <p>
 * The <code>tradableRemoved</code> will be called if the underlying
 * Tradabletree model removes a tradable, if an original tree is copied or
 * supersets created any <code>tradableRemoved</code> method stubs should be
 * implemented so that the state of the filter tree can be updated.
 * 
 */
public class CheckedFilteringComponent extends AbstractFilteringComponent {

  private AbstractTradableTree treeModel;

  private JTree tree;

  private CheckedTradableSelectorRenderer renderer;

  /**
   * Constructor, uses a CheckedFilterTreeModel.
   */
  public CheckedFilteringComponent(final TradableTreeModel model,
      final TradableFilter filter) {
    createTreeModel(model, filter);
    tree = createGUI();
  }

  /**
   * {@inheritDoc}
   */
  public boolean accepts(final Object object) {
    if (object instanceof Tradable) {
      final Tradable tradable = (Tradable) object;
      final TreeNode node = treeModel.findTradable(tradable);
      if (node instanceof CheckedFilterTreeModel.CheckedTreeModelNode) {
        return ((CheckedFilterTreeModel.CheckedTreeModelNode) node).isVisible();
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public void tradableAdded(final Tradable tradable) {
  }

  /**
   * {@inheritDoc}
   */
  public void tradableRemoved(final Tradable tradable) {
  }

  protected AbstractTradableTree getTreeModel() {
    return treeModel;
  }

  protected void createTreeModel(
      final TradableTreeModel model, final TradableFilter filter) {
    treeModel = new CheckedFilterTreeModel(model, filter);
  }

  /**
   * Creates and adds the GUI component to this component. Subclasses should
   * overload this in order to create different GUI components, for example, a
   * list.
   * 
   * @return tree the parent GUI component.
   */
  protected JTree createGUI() {
    setLayout(new BorderLayout());
    final JTree tree = new JTree(treeModel);
    tree.setShowsRootHandles(true);
    tree.setSelectionModel(null);
    tree.setCellRenderer(createRenderer());
    
    tree.putClientProperty("JTree.lineStyle", "Angled"); 
    tree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(final MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt)) {
          final TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
          if (path != null) {

            // Get bounds of the clicked path.
            final Rectangle rect = tree.getPathBounds(path);

            // Get renderer's checkbox size
            if (renderer != null) {
              final int iconWidth = renderer.getIcon().getIconWidth();
              if ((evt.getX() <= (rect.x + iconWidth))
                  && (treeModel instanceof CheckedFilterTreeModel)) {
                ((CheckedFilterTreeModel) treeModel).toggleState(path);
                fireStateChanged();
              }
            }
          }
        }
      }
    });
 
    add(new JScrollPane(tree), BorderLayout.CENTER);
    return tree;
  }

  protected TreeCellRenderer createRenderer() {
    renderer = new CheckedTradableSelectorRenderer();
    return renderer;
  }

  protected static class CheckedFilterTreeModel extends
      DefaultTradableTreeModelView {

    protected CheckedFilterTreeModel(final TradableTreeModel model,
        final TradableFilter filter) {
      super(model, filter, false);
      final CheckedTreeModelNode rootNode = new CheckedTreeModelNode("ROOT",
          "ROOT", false);
      final DefaultMutableTreeNode oldRoot = (DefaultMutableTreeNode) getRoot();
      final int count = oldRoot.getChildCount();
      for (int i = 0; i < count; i++) {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) oldRoot
            .getChildAt(0);
        oldRoot.remove(0);
        rootNode.add(node);
      }
      this.setRoot(rootNode);
    }

    @Override
    protected TradableTreeModelNode createNode(final String name,
        final Object userObject,
        final boolean leafNode) {
      return new CheckedTreeModelNode(name, userObject, leafNode);
    }

    protected void toggleState(final TreePath path) {
      final CheckedTreeModelNode node = (CheckedTreeModelNode) path
          .getLastPathComponent();
      final boolean newState = !node.isVisible();
      setDescendentState(node, newState);
      final CheckedTreeModelNode parentNode = (CheckedTreeModelNode) node
          .getParent();
      if (parentNode != null) {
        setAncestorState(parentNode);
      }
    }

    private void setDescendentState(final CheckedTreeModelNode node,
        final boolean state) {
      node.setVisible(state);
      node.setSubNodesVisible(state);
      nodeChanged(node);
      final int count = node.getChildCount();
      for (int i = 0; i < count; i++) {
        final CheckedTreeModelNode childNode = (CheckedTreeModelNode) node
            .getChildAt(i);
        setDescendentState(childNode, state);
      }
    }

    private void setAncestorState(final CheckedTreeModelNode node) {
      final int count = node.getChildCount();
      boolean hasVisible = false;
      boolean hasInvisible = false;
      for (int i = 0; i < count; i++) {
        final CheckedTreeModelNode childNode = (CheckedTreeModelNode) node
            .getChildAt(i);
        if (childNode.isVisible()) {
          hasVisible = true;
          if (!childNode.areSubNodesVisible()) {
            hasInvisible = true;
          }
        } else {
          hasInvisible = true;
        }
        if (hasVisible && hasInvisible) {
          break;
        }
      }
      node.setVisible(hasVisible);
      node.setSubNodesVisible(!hasInvisible);

      final CheckedTreeModelNode parentNode = (CheckedTreeModelNode) node
          .getParent();
      if (parentNode != null) {
        setAncestorState(parentNode);
      }
    }

    protected static class CheckedTreeModelNode extends TradableTreeModelNode {
      private boolean isVisible = true;

      private boolean subNodesVisible = true;

      CheckedTreeModelNode(final String name,
          final Object userObject,
          final boolean leafNode) {
        super(name, userObject, leafNode);
      }

      void setVisible(final boolean cond) {
        isVisible = cond;
      }

      public boolean isVisible() {
        return isVisible;
      }

      void setSubNodesVisible(final boolean cond) {
        subNodesVisible = cond;
      }

      public boolean areSubNodesVisible() {
        return subNodesVisible;
      }
    }
  }
}
