/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a view of the desktops and their windows; selecting a desktop activates it, a double click on a window brings it to the front, and a popup menu makes, renames and closes desktops. */
package com.peltalor.swingext.desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DesktopView extends JPanel implements DesktopControllerListener, DesktopListener {

    private static final long serialVersionUID = 1L;

    private final DesktopController controller;
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private final JTree tree = new JTree(treeModel);
    private final JScrollPane scroll = new JScrollPane(tree);
    private Color selectedBackground;
    private Color selectedForeground;
    private boolean updating;

    /** @return a new view of the controller's desktops */
    public static DesktopView getInstance(DesktopController controller) {
        return new DesktopView(controller);
    }

    protected DesktopView(DesktopController controller) {
        super(new BorderLayout());
        this.controller = controller;
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new Renderer());
        add(scroll, BorderLayout.CENTER);
        controller.addDesktopControllerListener(this);
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybePopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybePopup(e);
            }

            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path == null || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (o instanceof Desktop) {
                    DesktopView.this.controller.setActiveDesktop((Desktop) o);
                } else if (o instanceof ManagedWindow && e.getClickCount() == 2) {
                    ManagedWindow w = (ManagedWindow) o;
                    if (w.getDesktop() != null) {
                        DesktopView.this.controller.setActiveDesktop(w.getDesktop());
                    }
                    w.setWindowVisible(true);
                    w.moveToFront();
                }
            }
        });
        rebuild();
    }

    public DesktopController getController() {
        return controller;
    }

    public void setSelectedBackground(Color c) {
        selectedBackground = c;
        tree.repaint();
    }

    public Color getSelectedBackground() {
        return selectedBackground;
    }

    public void setSelectedForeground(Color c) {
        selectedForeground = c;
        tree.repaint();
    }

    public Color getSelectedForeground() {
        return selectedForeground;
    }

    public void setOpaque(boolean opaque) {
        super.setOpaque(opaque);
        if (tree != null) {
            tree.setOpaque(opaque);
            scroll.setOpaque(opaque);
            scroll.getViewport().setOpaque(opaque);
        }
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (tree != null) {
            tree.setForeground(c);
        }
    }

    public void setFont(Font f) {
        super.setFont(f);
        if (tree != null) {
            tree.setFont(f);
        }
    }

    /** Shows the desktops with their windows again. */
    private void rebuild() {
        updating = true;
        try {
            for (int i = 0; i < root.getChildCount(); i++) {
                Object o = ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject();
                if (o instanceof Desktop) {
                    ((Desktop) o).removeDesktopListener(this);
                }
            }
            root.removeAllChildren();
            DefaultMutableTreeNode activeNode = null;
            for (Desktop d : controller.getDesktopArray()) {
                d.addDesktopListener(this);
                DefaultMutableTreeNode dn = new DefaultMutableTreeNode(d);
                for (ManagedWindow w : d.getWindowArray()) {
                    dn.add(new DefaultMutableTreeNode(w, false));
                }
                root.add(dn);
                if (d == controller.getActiveDesktop()) {
                    activeNode = dn;
                }
            }
            treeModel.reload();
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            if (activeNode != null) {
                tree.setSelectionPath(new TreePath(activeNode.getPath()));
            }
        } finally {
            updating = false;
        }
    }

    public void stateChanged(DesktopControllerEvent evt) {
        if (!updating) {
            rebuild();
        }
    }

    public void stateChanged(DesktopEvent evt) {
        if (!updating && evt.getType() != DesktopEvent.WINDOW_SELECTED) {
            rebuild();
        } else {
            tree.repaint();
        }
    }

    private void maybePopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        Object o = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        createPopup(o).show(tree, e.getX(), e.getY());
    }

    private JPopupMenu createPopup(final Object target) {
        ResourceBundle b = controller.getBundle();
        JPopupMenu menu = new JPopupMenu();
        menu.add(item(b.getString("NewWindow"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.fireAction(DesktopController.NEW_WINDOW_COMMAND, DesktopView.this);
            }
        }));
        menu.add(item(b.getString("NewDesktop"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.setActiveDesktop(controller.createDesktop());
            }
        }));
        if (target instanceof Desktop) {
            final Desktop d = (Desktop) target;
            menu.add(item(b.getString("RenameDesktop"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String name = JOptionPane.showInputDialog(DesktopView.this,
                            controller.getBundle().getString("DesktopNamePrompt"), d.getName());
                    if (name != null) {
                        controller.renameDesktop(d, name);
                    }
                }
            }));
            JMenuItem close = item(b.getString("CloseDesktop"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    controller.closeDesktop(d);
                }
            });
            close.setEnabled(controller.getDesktopCount() > 1);
            menu.add(close);
        } else if (target instanceof ManagedWindow) {
            final ManagedWindow w = (ManagedWindow) target;
            menu.add(item(b.getString("CloseWindow"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    w.close(true);
                }
            }));
        }
        return menu;
    }

    private static JMenuItem item(String text, ActionListener l) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(l);
        return item;
    }

    /** Shows desktops with the desktop icon and windows with their icons; the active desktop and its selected window are highlighted. */
    private class Renderer extends JLabel implements TreeCellRenderer {
        private static final long serialVersionUID = 1L;

        /** Keeps the icon's place until the application sets the default icons (after the rows were measured). */
        private final Icon blank = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

        Renderer() {
            setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        }

        public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            Object o = ((DefaultMutableTreeNode) value).getUserObject();
            boolean highlight = false;
            setFont(t.getFont());
            setIcon(null);
            setText(String.valueOf(o));
            if (o instanceof Desktop) {
                Desktop d = (Desktop) o;
                setText(d.getName());
                highlight = d.getController().getActiveDesktop() == d;
                if (highlight) {
                    setFont(t.getFont().deriveFont(Font.BOLD));
                }
                setIcon(Desktop.getDefaultDesktopIcon() == null ? blank
                        : new ImageIcon(Desktop.getDefaultDesktopIcon().getScaledInstance(16, 16, Image.SCALE_SMOOTH)));
            } else if (o instanceof ManagedWindow) {
                ManagedWindow w = (ManagedWindow) o;
                String name = w.getWindowName();
                setText(name == null || name.length() == 0 ? w.getClass().getSimpleName() : name);
                Icon icon = w.getWindowIcon() != null ? w.getWindowIcon() : Desktop.getDefaultWindowIcon();
                setIcon(icon != null ? icon : blank);
                highlight = w.getDesktop() != null && w.getDesktop() == controller.getActiveDesktop()
                        && w.getDesktop().getSelectedWindow() == w;
            }
            Color bg = selectedBackground != null ? selectedBackground : UIManager.getColor("Tree.selectionBackground");
            Color fg = selectedForeground != null ? selectedForeground : UIManager.getColor("Tree.selectionForeground");
            setOpaque(highlight && bg != null);
            setBackground(bg);
            setForeground(highlight && fg != null ? fg : t.getForeground());
            return this;
        }
    }
}
