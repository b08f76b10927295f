/* Stand-in for the maker's com.peltalor.util library (absent from this source): a tree node whose children can be set all at once. */
package com.peltalor.util;

import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class FastMutableTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public FastMutableTreeNode() {
        super();
    }

    public FastMutableTreeNode(Object userObject) {
        super(userObject);
    }

    public FastMutableTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    /** Replaces the children with the given nodes in one step (no per-child events). */
    public void setChildren(List newChildren) {
        if (children != null) {
            for (Object old : children) {
                if (old instanceof MutableTreeNode && ((TreeNode) old).getParent() == this) {
                    ((MutableTreeNode) old).setParent(null);
                }
            }
        }
        if (newChildren == null || newChildren.isEmpty()) {
            children = null;
            return;
        }
        Vector<TreeNode> v = new Vector<TreeNode>(newChildren.size());
        for (Object o : newChildren) {
            MutableTreeNode child = (MutableTreeNode) o;
            child.setParent(this);
            v.add(child);
        }
        children = v;
    }

    /** The children (an empty vector when there are none). */
    public Vector getChildren() {
        return children == null ? new Vector<TreeNode>() : children;
    }

    public Object[] getChildrenAsArray() {
        return children == null ? new TreeNode[0] : children.toArray();
    }
}
