/*
 * Draws each row of the selector tree either as a single label or, for commodity rows that
 * qualify, as a panel with the text on the left and a button showing the carry icon on the right.
 * getTreeCellRendererComponent first copies the search flag from a SelectorTreeModel. It then
 * takes the panel path when isIconNode holds, and otherwise fills the shared label, adding a
 * connectivity icon for exchange nodes. Outside callers record rollover and pressed state for one
 * row each through setIconRollover and setIconPressed, and the next paint of that row applies it.
 * getIconBounds tells them where the button sits. One instance reuses the same components for
 * every row, so each call resets any styling it may change.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * Renders appropriate labels with special exchange icons for tree nodes in Selector Tree.
 */
@SuppressWarnings("serial")
public class SelectorTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Bundle that supplies the localized link images loaded in the static block.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    /**
     * Stays null when the carry.gif resource is not on the classpath, so the button is then built
     * with no icon.
     */
    private static Icon carryIcon;
    // Indexed by exchange connectivity status
    private static LocalImageIcon linkImages[] = new LocalImageIcon[7];

    private static final Color BACKGROUND_COL = new Color(200, 200, 255);
    private static final Color ICON_PRESSED_BG_COLOR = new Color(198, 73, 57);
    private static final Color ICON_ROLLOVER_BG_COLOR = new Color(255, 211, 123);

    /**
     * The insets replace the bevel's own thickness. Pressed (1,5,1,3), rollover (1,4,1,4) and
     * empty (1,4,1,4) all add 8 pixels across, so the button keeps its width and only the pressed
     * state shifts the icon one pixel right.
     */
    private static final Border PRESSED_BORDER = new LocalBevelBorder(BevelBorder.LOWERED, ICON_PRESSED_BG_COLOR, new Color(0, 64, 64), new Insets(1, 5, 1, 3));
    private static final Border ROLLOVER_BORDER = new LocalBevelBorder(BevelBorder.RAISED, ICON_ROLLOVER_BG_COLOR, new Color(0, 64, 64), new Insets(1, 4, 1, 4));
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 4, 1, 4);

    private JLabel rendererLabel;
    private JLabel textLabel;
    private JButton iconButton;
    private JPanel container;
    private Rectangle iconBounds;

    /**
     * -1 matches no row, because JTree rows start at 0.
     */
    private int iconRolloverRow = -1;
    private int iconPressedRow = -1;
    private boolean iconRollover;
    private boolean iconPressed;
    /**
     * Refreshed from the model on each render call, and keeps its last value when the tree's model
     * is not a SelectorTreeModel.
     */
    private boolean searchApplied;
    /**
     * In popup mode the button is never added, and isIconNode always returns false.
     */
    private boolean popupSelector;

    private Font font = GUISettings.getGeneralSettings().getFontFromSettings();

    static {
        // Index 0 is never filled, so a connectivity status of 0 gives a null icon. Statuses 1 to
        // 6 map to these images.
        linkImages[1] = ImageManager.getLocalizedImageIcon(bundle, "OpenedLinkImage");
        linkImages[2] = ImageManager.getLocalizedImageIcon(bundle, "ConnectingLinkImage");
        linkImages[3] = ImageManager.getLocalizedImageIcon(bundle, "ConnectedLinkImage");
        linkImages[4] = ImageManager.getLocalizedImageIcon(bundle, "ClosedLinkImage");
        linkImages[5] = ImageManager.getLocalizedImageIcon(bundle, "FailedLinkImage");
        linkImages[6] = ImageManager.getLocalizedImageIcon(bundle, "InvalidLinkImage");

        URL carURL = SelectorTreeCellRenderer.class.getClassLoader().getResource("com/peltalor/generalgui/images/carry.gif");
        if (carURL != null) {
            carryIcon = new ImageIcon(carURL);
        }
    }

    /**
     * Constructor.
     */
    public SelectorTreeCellRenderer(boolean aPopupSelector) {
        super();

        popupSelector = aPopupSelector;

        rendererLabel = createLabel();
        textLabel = createLabel();
        // A single button is shared by every icon row, so its look is reset on each panel render.
        iconButton = new JButton(carryIcon);
        iconButton.setForeground(getTextNonSelectionColor());
        iconButton.setBorder(EMPTY_BORDER);
        iconButton.setOpaque(false);
        container = new JPanel(new BorderLayout());
        container.setOpaque(false);
        container.setBackground(BACKGROUND_COL);
        container.add(textLabel, BorderLayout.WEST);
        if (!aPopupSelector) {
            container.add(iconButton, BorderLayout.EAST);
        }
        rendererLabel.setFont(GUISettings.getGeneralSettings().getFontFromSettings());
        textLabel.setFont(GUISettings.getGeneralSettings().getFontFromSettings());
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JComponent#setFont(java.awt.Font)
     */
    public void setFont(Font font) {
        super.setFont(font);
        // These fields can still be null here, because the superclass constructor installs
        // look-and-feel defaults, including the font, before this constructor assigns them.
        if (rendererLabel != null) {
            rendererLabel.setFont(font);
        }
        if (textLabel != null) {
            textLabel.setFont(font);
        }
    }

    /**
     * Returns null for rows that don't show the button. The rectangle is built on the first call
     * and reused after that: its x is the panel's preferred width at that moment and its size is
     * the button's preferred size.
     */
    public Rectangle getIconBounds(BaseParentTreeNode node) {
        Rectangle bounds = null;
        if (isIconNode(node)) {
            if (iconBounds == null) {
                iconBounds = new Rectangle(new Point(container.getPreferredSize().width, container.getY()), iconButton.getPreferredSize());
            }
            bounds = iconBounds;
        }
        return bounds;
    }

    public boolean isIconRollover() {
        return iconRollover;
    }

    /**
     * True only when row is the row last given to setIconRollover and the flag passed with it was
     * true.
     */
    public boolean isIconRollover(int row) {
        if (row == iconRolloverRow) {
            return iconRollover;
        }
        return false;
    }

    /**
     * Replaces any earlier row, so at most one row shows rollover at a time.
     */
    public void setIconRollover(int row, boolean iconRollover) {
        this.iconRolloverRow = row;
        this.iconRollover = iconRollover;
    }

    public boolean isIconPressed() {
        return iconPressed;
    }

    /**
     * Same row matching as isIconRollover, using the pressed state.
     */
    public boolean isIconPressed(int row) {
        if (row == iconPressedRow) {
            return iconPressed;
        }
        return false;
    }

    /**
     * Replaces any earlier row, so at most one row shows as pressed.
     */
    public void setIconPressed(int row, boolean iconPressed) {
        this.iconPressedRow = row;
        this.iconPressed = iconPressed;
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        TreeModel treeModel = tree.getModel();
        if (treeModel instanceof SelectorTreeModel) {
            SelectorTreeModel selectorTreeModel = (SelectorTreeModel) treeModel;
            searchApplied = selectorTreeModel.isSearchApplied();
        }

        // Only these two node types can get the panel. Any value that fails isIconNode falls
        // through to the plain label below.
        if (value instanceof CommodityNode) {
            CommodityNode node = (CommodityNode) value;
            if (isIconNode(node)) {
                return getTreeCellRendererPanel(tree, node, sel, expanded, leaf, row, hasFocus);
            }
        } else if (value instanceof TPCommodityNode) {
            TPCommodityNode node = (TPCommodityNode) value;
            if (isIconNode(node)) {
                return getTreeCellRendererPanel(tree, node, sel, expanded, leaf, row, hasFocus);
            }
        }

        String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
        // hasFocus and selected are fields inherited from DefaultTreeCellRenderer, kept current so
        // its state matches the row being drawn.
        this.hasFocus = hasFocus;

        rendererLabel.setText(stringValue + " ");

        if (sel) {
            rendererLabel.setOpaque(true);
            rendererLabel.setForeground(getTextSelectionColor());
            rendererLabel.setBackground(BACKGROUND_COL);
        } else {
            // Not selected: transparent with normal text, unless a search is active, which paints
            // a yellow background.
            rendererLabel.setOpaque(false);
            rendererLabel.setForeground(getTextNonSelectionColor());

            if (searchApplied) {
                rendererLabel.setOpaque(true);
                rendererLabel.setBackground(Color.yellow);
            } else {
                rendererLabel.setBackground(BACKGROUND_COL);
            }
        }

        // Exchange rows show their connectivity icon. Every other row clears it, because the label
        // is reused from the previous row.
        if (value instanceof ExchangeNode) {
            rendererLabel.setIcon(getExchangeNodeIcon((ExchangeNode)value));
        }
        else if (value instanceof TPExchangeNode) {
            rendererLabel.setIcon(getExchangeNodeIcon((TPExchangeNode)value));
        }
        else {
            rendererLabel.setIcon(null);
        }

        setComponentOrientation(tree.getComponentOrientation());
        selected = sel;

        // The shared label is returned instead of this renderer, so the renderer's own painting is
        // not used for rows.
        return rendererLabel;
    }

    private Component getTreeCellRendererPanel(JTree tree, BaseParentTreeNode value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
        this.hasFocus = hasFocus;
        this.selected = sel;

        // Clearing preferred sizes lets them be computed again from the new text; otherwise a
        // width set for an earlier row would stick.
        container.setPreferredSize(null);
        textLabel.setPreferredSize(null);

        setComponentOrientation(tree.getComponentOrientation());
        textLabel.setText(stringValue);
        textLabel.setForeground(getTextNonSelectionColor());
        textLabel.setOpaque(false);
        textLabel.invalidate();

        // Resets the button to its plain look first, because the previous row may have left it
        // pressed or rolled over.
        iconButton.setBorder(EMPTY_BORDER);
        iconButton.setOpaque(false);
        iconButton.setContentAreaFilled(false);
        if (sel) {
            textLabel.setForeground(getTextSelectionColor());
            textLabel.setOpaque(true);
            iconButton.setContentAreaFilled(true);
            textLabel.setBackground(BACKGROUND_COL);
        } else if (searchApplied) {
            textLabel.setOpaque(true);
            textLabel.setBackground(Color.yellow);
        } else {
            textLabel.setBackground(BACKGROUND_COL);
        }
        // Pressed wins over rollover when both are set for this row.
        if (iconPressed && iconPressedRow == row) {
            iconButton.setBorder(PRESSED_BORDER);
            iconButton.setBackground(ICON_PRESSED_BG_COLOR);
            iconButton.setOpaque(true);
            iconButton.setContentAreaFilled(true);
        } else if (iconRollover && iconRolloverRow == row) {
            iconButton.setBorder(ROLLOVER_BORDER);
            iconButton.setBackground(ICON_ROLLOVER_BG_COLOR);
            iconButton.setOpaque(true);
            iconButton.setContentAreaFilled(true);
        }

        // Give the panel a minimum preferred width of 100
        int height = container.getPreferredSize().height;
        // For example, a 60-pixel label plus a 24-pixel button gives 84, which is raised to 100; a
        // 130-pixel width stays as it is.
        int width = container.getPreferredSize().width;
        if (width < 100) {
            width = 100;
        }
        container.setPreferredSize(new Dimension(width, height));
        container.setOpaque(false);
        return container;
    }

    /**
     * True only outside popup mode, for a node whose commodity belongs to an exchange with LME
     * behaviour and has at least one daily prompt tradable. Expects getExchange() to be non-null
     * whenever the commodity is.
     */
    private boolean isIconNode(BaseParentTreeNode node) {
        boolean iconNode = false;
        if (!popupSelector) {
            if (node != null && node.getCommodity() != null) {
                if (node.getCommodity().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME && hasCarries(node.getCommodity())) {
                    iconNode = true;
                }
            }
        }
        return iconNode;
    }

    private boolean hasCarries(Commodity c) {
        return c.getTradables(Tradable.Type.DAILY_PROMPTS).getSize() > 0;
    }

    private JLabel createLabel() {
        JLabel label = new JLabel();
        label.setOpaque(false);
        label.setBackground(BACKGROUND_COL);
        return label;
    }

    private Icon getExchangeNodeIcon(ExchangeNode value) {
        int connectivityStatus = value.getExchange().getConnectivityStatus();
        // Any status outside 0 to 6 falls back to index 4, the closed-link image.
        if (connectivityStatus < 0 || connectivityStatus >= linkImages.length)
            return linkImages[4];
        return linkImages[connectivityStatus];
    }

    /**
     * Same lookup as the ExchangeNode overload.
     */
    private Icon getExchangeNodeIcon(TPExchangeNode value) {
        int connectivityStatus = value.getExchange().getConnectivityStatus();
        if (connectivityStatus < 0 || connectivityStatus >= linkImages.length)
            return linkImages[4];
        return linkImages[connectivityStatus];
    }

    /**
     * Bevel border whose insets are fixed by the caller instead of following the bevel's line
     * thickness.
     */
    private static class LocalBevelBorder extends BevelBorder {

        private Insets insets;

        public LocalBevelBorder(int bevelType, Insets insets) {
            super(bevelType);
            this.insets = insets;
        }

        public LocalBevelBorder(int bevelType, Color highlight, Color shadow, Insets insets) {
            // From two colours it derives four: a brighter highlight on the outside, the given
            // highlight inside, the given shadow on the outside and a brighter shadow inside.
            super(bevelType, highlight.brighter(), highlight, shadow, shadow.brighter());
            this.insets = insets;
        }

        public LocalBevelBorder(int bevelType, Color highlightOuterColor, Color highlightInnerColor, Color shadowOuterColor, Color shadowInnerColor, Insets insets) {
            super(bevelType, highlightOuterColor, highlightInnerColor, shadowOuterColor, shadowInnerColor);
            this.insets = insets;
        }

        public Insets getBorderInsets(Component c) {
            return insets;
        }

        /**
         * Fills the Insets passed in, so the caller's object is reused. The one-argument overload
         * returns the stored instance itself.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.left = this.insets.left;
            insets.right = this.insets.right;
            insets.top = this.insets.top;
            insets.bottom = this.insets.bottom;
            return insets;
        }
    }

}
