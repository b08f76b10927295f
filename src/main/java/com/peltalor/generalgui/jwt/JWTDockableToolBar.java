/*
 * An undecorated frame that holds a JToolBar the user can drag anywhere on screen. On mouse
 * release it snaps the toolbar to whichever screen edge it crosses and switches between horizontal
 * and vertical layout. Every pack reruns adjustDisplayedButtons, which moves trailing buttons into
 * nonVisibleToolBarButtons when the frame is longer than the screen along its orientation, and
 * moves them back when there is room. A 'More' popup button lists those hidden buttons as menu
 * items built from their actions. The hidden list is shared by the overflow logic, the popup
 * listener, the icon-text toggle and the getComponents/remove overrides, and preferences store the
 * bounds and the icon-text flag.
 */
package com.peltalor.generalgui.jwt;

import com.peltalor.eetrader.ui.toolbar.DesktopSelectorButton;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

public class JWTDockableToolBar extends JFrame implements PreferenceConfigurable {


    /**
     * Used only by the popup listener, to report a hidden button that has no Action.
     */
    private static final Logger logger = Logger.getLogger(JWTDockableToolBar.class);

    /**
     * Preference key for the bounds, stored as a string by Utils.rectToString and parsed back in
     * loadState.
     */
    private static final String TOOL_BAR_BOUNDS = "bounds";

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * The four arrow icons for the 'More' button are picked by orientation in setOrientation and
     * by the toolbar's distance to a screen edge in adjustDisplayedButtons.
     */
    private static final Icon POP_RIGHT = ImageManager.getLocalizedImageIcon(bundle, "Popright_image");
    private static final Icon POP_LEFT = ImageManager.getLocalizedImageIcon(bundle, "Popleft_image");
    private static final Icon POP_UP = ImageManager.getLocalizedImageIcon(bundle, "Popup_image");
    private static final Icon POP_DOWN = ImageManager.getLocalizedImageIcon(bundle, "Popdown_image");

    /**
     * Built in buildGUI from the darkened toolbar background; setOrientation swaps in the vertical
     * or the horizontal pair.
     */
    private Border outerVerticalToolbarBorder;
    private Border outerHorizontalBorder;
    private Border moreToolsVerticalBorder;
    private Border moreToolsHorizontalBorder;

	private int dockingThreshold = 100;
    private JToolBar toolBar = null;
	/**
	 * Point where the mouse was pressed, relative to the pressed component; drag and release
	 * subtract it so the grabbed spot stays under the cursor.
	 */
	private int xOffset = 0;
	private int yOffset = 0;

    /**
     * Buttons taken off the toolbar because they did not fit. Removal runs from the toolbar's end
     * and appends, so the list holds the rearmost button first. Restoring and the popup both read
     * it from its end, which keeps the original toolbar order. Desktop selector buttons are
     * inserted at index 0, so they are restored last.
     */
    private List<Component> nonVisibleToolBarButtons = new ArrayList<>();
    private PopupButton moreTools;

    private JPanel moreToolsPanel;
    /**
     * Whether buttons show text next to their icons; add applies it to new buttons and doIconText
     * to existing ones. It starts false here, but loadState defaults it to true when no value is
     * stored.
     */
    private boolean isIconText = false;

    public JWTDockableToolBar() {
        this(JToolBar.HORIZONTAL);
    }

    /**
     * initialiseComponents must run before buildGUI, because buildGUI reads the toolbar's
     * background and places the toolbar in the content pane. The window listener removes itself on
     * the first open and has no other effect.
     */
    public JWTDockableToolBar(int orientation) {
        setIconImage(Branding.getFrameIcon().getImage());
        initialiseComponents(orientation);
        buildGUI();
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowOpened(WindowEvent e) {
                removeWindowListener(this);

            }
        });
        GuiUtils.configureJFrameWorkarounds(this);

        setIgnoreRepaint(true);
    }

    /**
     * Initialise all components and listeners.
     */
    private void initialiseComponents(int orientation) {

        // With no title bar, the mouse listeners below are the only way to move the window.
        setUndecorated(true);

        toolBar = new JToolBar(orientation);

        // The frame itself is the floating container, so the toolbar's own floating is switched
        // off.
        toolBar.setFloatable(false);

        // The same two listener instances serve the toolbar and the frame, and both write the
        // shared xOffset/yOffset.
        ToolbarMouseListener mouseListener = new ToolbarMouseListener();
        ToolbarMouseMotionListener mouseMotionListener = new ToolbarMouseMotionListener();

        toolBar.addMouseListener(mouseListener);
        toolBar.addMouseMotionListener(mouseMotionListener);

        // Make it so you can drag the window around by holding the mouse over
        // the frame as well as the toolbar itself.
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseMotionListener);
    }

    /**
     * Build the GUI with all components and listeners added
     */
    private void buildGUI() {
        // All four borders use a darker shade of the toolbar background; c stays null if the
        // toolbar has no background.
        Color c = toolBar.getBackground();
        if (c != null) {
            c = c.darker();
        }
        outerVerticalToolbarBorder = BorderFactory.createMatteBorder(2, 5, 1, 5, c);
        outerHorizontalBorder = BorderFactory.createMatteBorder(2, 2, 1, 2, c);

        moreToolsVerticalBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, c);
        moreToolsHorizontalBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, c);

        toolBar.setBorder(BorderFactory.createEmptyBorder());

        // The menu starts empty. MoreToolsPopupListener refills it from the hidden list each time
        // it is about to show.
        JPopupMenu buttonsMenu = new JPopupMenu();
        buttonsMenu.addPopupMenuListener(new MoreToolsPopupListener(buttonsMenu));
        moreTools = new PopupButton(POP_RIGHT, buttonsMenu);
        moreTools.setPopupPlacement(SwingConstants.EAST);

        moreTools.setMargin(new Insets(0, 0, 0, 0));
        moreTools.setFocusPainted(false);
        moreTools.setBorderPainted(false);

        // Dragging over the 'More' button opens its popup
        new DropTarget(moreTools, new DropTargetAdapter() {
            @Override
			public void dragEnter(DropTargetDragEvent dtde) {
                moreTools.doClick();
            }

            @Override
			public void drop(DropTargetDropEvent dtde) {
                dtde.rejectDrop();
            }
        });

        // The panel stays hidden, and off the toolbar, until adjustDisplayedButtons finds an
        // overflow.
        moreToolsPanel = new JPanel(new GridLayout(1, 1));
        moreToolsPanel.add(moreTools);
        moreToolsPanel.setVisible(false);

        moreToolsPanel.setBorder(moreToolsHorizontalBorder);

        toolBar.setBorder(outerHorizontalBorder);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.CENTER);
    }

    public void setRollover(boolean b) {
        toolBar.setRollover(b);
    }

    public boolean isRollover() {
        return toolBar.isRollover();
    }

    /**
     * Removes from both the toolbar and the hidden list, so a button can be removed whether it is
     * showing or not.
     */
    @Override
    public void remove(Component c) {
        toolBar.remove(c);
        nonVisibleToolBarButtons.remove(c);
    }

    /**
     * Returns the toolbar's children followed by the hidden buttons in list order. For example, 5
     * on the toolbar and 3 hidden gives 8 entries, with indexes 5 to 7 taken from the hidden list.
     */
    @Override
    public Component[] getComponents() {
        Component[] toolBarComponents = toolBar.getComponents();
        Component[] allComponents = new Component[toolBarComponents.length + nonVisibleToolBarButtons.size()];

        for (int i = 0; i < toolBarComponents.length; i++) {
            allComponents[i] = toolBarComponents[i];
        }

        for (int i = toolBarComponents.length, j = 0; i < allComponents.length; i++) {
            allComponents[i] = nonVisibleToolBarButtons.get(j++);
        }

        return allComponents;
    }

    @Override
    public Component getComponent(int t) {
        // Unlike getComponents, this index reaches only the toolbar's visible children.
        return toolBar.getComponent(t);
    }

    public void addSeparator() {
        toolBar.addSeparator();
    }

    /**
     * Orientation should be SwingConstants.HORIZONTAL or SwingConstants.VERTICAL The toolbar will automatically change
     * the 'More' button icon and alignment for appropriate orientation
     */
    public void setOrientation(int o) {
        // Acts only on a real change. The icon and placement set here may be replaced later by
        // adjustDisplayedButtons, based on where the toolbar sits on screen.
        if (toolBar.getOrientation() != o) {
            if (o == SwingConstants.VERTICAL) {
                toolBar.setBorder(outerVerticalToolbarBorder);
                moreToolsPanel.setBorder(moreToolsVerticalBorder);
                moreTools.setIcon(POP_RIGHT);
                moreTools.setPopupPlacement(SwingConstants.SOUTH_EAST);
            } else {
                toolBar.setBorder(outerHorizontalBorder);
                moreToolsPanel.setBorder(moreToolsHorizontalBorder);
                moreTools.setIcon(POP_DOWN);
                moreTools.setPopupPlacement(SwingConstants.EAST);
            }
            toolBar.setOrientation(o);
            toolBar.validate();
            requestComponentFocus();
        }
    }

    public void requestComponentFocus() {
        // Goes through getComponents, so hidden buttons are asked for focus as well as visible
        // ones.
        Component[] buttons = getComponents();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] instanceof AbstractButton) {
                buttons[i].requestFocusInWindow();
            }
        }
    }

    public int getOrientation() {
        return toolBar.getOrientation();
    }

    public void add(JComponent c) {
        // The current icon-text mode is applied before the button is appended, so it matches the
        // buttons already present.
        if (c instanceof TradingToolButton) {
            ((TradingToolButton) c).setIconAndText(isIconText);
        } else {
            if (c instanceof AbstractButton) {
                Icon ic = ((AbstractButton) c).getIcon();
                if (ic instanceof OverLayedIcon) {
                    ((OverLayedIcon) ic).setIconAndText(isIconText);
                }
            }
        }
        toolBar.add(c);
    }

    public void clear() {
        // removeAll also takes the 'More' panel off the toolbar; the hidden list is emptied and
        // the panel hidden to match.
        toolBar.removeAll();
        nonVisibleToolBarButtons.clear();
        moreToolsPanel.setVisible(false);
    }

    public void setToolBar(JToolBar tb) {
        // Only the field is replaced; this method does not put the new toolbar in the content pane
        // or attach the drag listeners to it.
        toolBar = tb;
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public void setDockingThreshold(int i) {
        dockingThreshold = i;
    }

    public int getDockingThreshold() {
        return dockingThreshold;
    }

    @Override
	public void saveState(Preferences node) throws BackingStoreException {
        // put in a new param tool bar location
        node.put(TOOL_BAR_BOUNDS, Utils.rectToString(getBounds()));
        // The key must match the one loadState reads.
        node.putBoolean("icontext", isIconText);
    }

    public void setIconText(boolean b) {
        // Reapplies the labels only when the value actually changes.
        if (isIconText != b) {
            isIconText = b;
            doIconText();
        }
    }

    public boolean isIconText() {
        return isIconText;
    }

    /**
     * Walks the visible toolbar by index, then the hidden list. Buttons with an OverLayedIcon
     * switch the icon's mode, and desktop selector buttons take their tooltip as the label or an
     * empty label. The closing pack reruns the overflow logic, since the button widths have
     * changed.
     */
    private void doIconText() {
        for (int i = 0; i < toolBar.getComponentCount(); i++) {
            Component cp = getComponent(i);
            if (cp instanceof AbstractButton) {
                AbstractButton b = (AbstractButton) cp;
                Icon ic = b.getIcon();
                if (ic instanceof OverLayedIcon) {
                    ((OverLayedIcon) ic).setIconAndText(isIconText);
                } else if (cp instanceof DesktopSelectorButton) {
                    DesktopSelectorButton desktopBtn = (DesktopSelectorButton) cp;
                    desktopBtn.setText(isIconText ? desktopBtn.getToolTipText() : "");
                }
                b.revalidate();
            }
        }

        for (int i = 0; i < nonVisibleToolBarButtons.size(); i++) {
            Component cp = nonVisibleToolBarButtons.get(i);
            if (cp instanceof AbstractButton) {
                AbstractButton b = (AbstractButton) cp;
                Icon ic = b.getIcon();
                if (ic instanceof OverLayedIcon) {
                    ((OverLayedIcon) ic).setIconAndText(isIconText);
                } else if (cp instanceof DesktopSelectorButton) {
                    DesktopSelectorButton desktopBtn = (DesktopSelectorButton) cp;
                    desktopBtn.setText(isIconText ? desktopBtn.getToolTipText() : "");
                }
                b.revalidate();
            }
        }

        pack();
    }

    @Override
	public void loadState(Preferences node) throws BackingStoreException {
        // Only the position is restored; the size comes from pack. The saved shape sets the
        // orientation, for example 40 wide by 600 high gives VERTICAL. With nothing saved, the bar
        // is centred at the top: on a 1920-wide screen with an 800-wide frame, x is 560.
        String stringBounds = node.get(TOOL_BAR_BOUNDS, null);
        if (stringBounds != null) {
            Rectangle bounds = Utils.stringToRect(stringBounds);
            if (bounds.height > bounds.width) { // vertical
                setOrientation(SwingConstants.VERTICAL);
            }
            setLocation(bounds.x, bounds.y);
        } else {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(d.width / 2 - getWidth() / 2, 0);
        }
        // Only the field is set here. Existing buttons are not relabelled, but buttons added later
        // through add pick up the value.
        isIconText = node.getBoolean("icontext", true);
    }

    /**
     * Any pack, including the ones in doIconText and restore, redistributes buttons between the
     * toolbar and the 'More' popup.
     */
    @Override
	public void pack() {
        super.pack();
        adjustDisplayedButtons();
    }

    private void restore() {
        // The pack comes first, so the new layout exists before the iconify/normal cycle repaints
        // the frame.
        pack();
        // Force that it gets updated correctly
        setState(Frame.ICONIFIED);
        setState(Frame.NORMAL);
    }

    public void adjustDisplayedButtons() {
        // Uses the bounds of the screen the frame is on, so the limits follow the monitor.
        Rectangle screenBounds = GuiUtils.getScreenBoundsForComponent(this);

        if (!toolBarFitsScreen(screenBounds)) {
            moreToolsPanel.setVisible(true);
            Component[] components = toolBar.getComponents();
            // Stops above index 1, so the first two components are never hidden. super.pack is
            // used rather than pack to resize without re-entering this method, and removal ends as
            // soon as the frame fits.
            for (int i = components.length - 1; i > 1; i--) {
                Component component = components[i];
                toolBar.remove(component);
                // Keep desktop selector buttons at the front of the hidden list
                // so they are restored last.
                if (component instanceof DesktopSelectorButton) {
                    nonVisibleToolBarButtons.add(0, component);
                } else {
                    nonVisibleToolBarButtons.add(component);
                }
                super.pack();
                if (toolBarFitsScreen(screenBounds)) {
                    break;
                }
            }
            toolBar.add(moreToolsPanel);
        } else {
            if (nonVisibleToolBarButtons.size() > 0) {
                // Try to add as many of the buttons as possible
                // Do it from the end of the array so we respect
                // the order of the buttons
                for (int i = nonVisibleToolBarButtons.size() - 1; i >= 0; i--) {
                    Component component = nonVisibleToolBarButtons.get(i);
                    toolBar.add(component);
                    // Index 0 is the last hidden button, so the 'More' panel is removed before the
                    // fit test. If the test fails, the panel goes back.
                    if (i == 0) {
                        moreToolsPanel.setVisible(false);
                        toolBar.remove(moreToolsPanel);

                    }
                    super.pack();
                    if (!toolBarFitsScreen(screenBounds)) {
                        // Can't fit any more of them
                        // so put it back into the non visible list
                        toolBar.remove(component);
                        toolBar.add(moreToolsPanel);
                        moreToolsPanel.setVisible(true);
                        super.pack();
                        break;
                    }
                    // A button leaves the hidden list only after it is shown to fit. A break
                    // leaves the rest of the buttons hidden.
                    nonVisibleToolBarButtons.remove(i);
                }
            }
        }

        Rectangle toolBarBounds = getBounds();
        // The else-if chain adjusts one edge per call, checking the right edge first. For example,
        // with the screen at x 0 and 1920 wide, a 300-wide bar at x 1800 moves to x 1620.
        if (!screenBounds.contains(toolBarBounds)) {
            int x = toolBarBounds.x;
            int y = toolBarBounds.y;

            if (x + toolBarBounds.width > screenBounds.x + screenBounds.width) {
                x = screenBounds.x + screenBounds.width - toolBarBounds.width;
            } else if (x < screenBounds.x) {
                x = screenBounds.x;
            } else if (y < screenBounds.y) {
                y = screenBounds.y;
            } else if (y + toolBarBounds.height > screenBounds.y + screenBounds.height) {
                y = screenBounds.y + screenBounds.height - toolBarBounds.height;
            }
            setLocation(x, y);
        }

        // Now work out where to put the more button
        toolBarBounds = getBounds(toolBarBounds);
        switch (getOrientation()) {
            case SwingConstants.HORIZONTAL :
            // If the toolbar is positioned near the bottom of the screen then
            // the button needs to point up
            if (toolBarBounds.y >= screenBounds.y + screenBounds.height - (toolBarBounds.height * 2)) {
                moreTools.setIcon(POP_UP);
                moreTools.setPopupPlacement(SwingConstants.NORTH);
            } else {
                moreTools.setIcon(POP_DOWN);
                moreTools.setPopupPlacement(SwingConstants.EAST);
            }

            break;

            case SwingConstants.VERTICAL :
            // If the toolbar is positioned near the right hand side of the screen then
            // the button needs to point left
            if (toolBarBounds.x >= screenBounds.x + screenBounds.width - (toolBarBounds.width * 2)) {
                moreTools.setIcon(POP_LEFT);
                moreTools.setPopupPlacement(SwingConstants.LEFT);
            } else {
                moreTools.setIcon(POP_RIGHT);
                moreTools.setPopupPlacement(SwingConstants.SOUTH_EAST);
            }
            break;

            default :
            break;
        }

        // The arrow icon may have changed, so the frame is sized once more.
        super.pack();

        invalidate();
        repaint();
    }

    /**
     * Tests only the length along the orientation, not the position. An orientation other than
     * these two always yields false.
     */
    private boolean toolBarFitsScreen(Rectangle screenBounds) {
        int orientation = toolBar.getOrientation();
        return (orientation == SwingConstants.VERTICAL && getHeight() <= screenBounds.height)
                || (orientation == SwingConstants.HORIZONTAL && getWidth() <= screenBounds.width);
    }

	/**
	 * Rebuilds the menu every time it opens, reading the hidden list from its end so items follow
	 * the original toolbar order. Each item comes from its button's Action; buttons without one
	 * are logged and left out. A TradingToolButton also serves as the drop listener for its item.
	 * Desktop selector items put their text under the icon and use the tooltip as the label only
	 * in icon-text mode.
	 */
	private final class MoreToolsPopupListener implements PopupMenuListener {
        private JPopupMenu popupMenu;

        public MoreToolsPopupListener(JPopupMenu popupMenu) {
            this.popupMenu = popupMenu;
        }

        @Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            popupMenu.removeAll();
            for (int i = nonVisibleToolBarButtons.size() - 1; i >= 0; i--) {
                Component component = nonVisibleToolBarButtons.get(i);
                if (component instanceof AbstractButton) {
                    Action action = ((AbstractButton) component).getAction();
                    if (action != null) {
                        JMenuItem item = popupMenu.add(action);
                        if (component instanceof TradingToolButton) {
                            new DropTarget(item, ((TradingToolButton) component));
                        }
                        if (component instanceof DesktopSelectorButton) {
                            DesktopSelectorButton selectorBtn = (DesktopSelectorButton) component;
                            item.setVerticalTextPosition(SwingConstants.BOTTOM);
                            item.setHorizontalTextPosition(SwingConstants.CENTER);
                            item.setText(isIconText ? selectorBtn.getToolTipText() : "");
                        }
                    }else{
                        logger.error("Error cannot create menu item. getAction() for " + component.getClass() + " is null.");
                    }
                }
            }
        }

        @Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        @Override
		public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }

    /**
     * Take care of the clicking, dragging and dropping on the toolbar
     */
    public class ToolbarMouseListener extends MouseAdapter {

        /**
         * Records the grab point, which the drag and release handlers use.
         */
        @Override
		public void mousePressed(MouseEvent e) {
            xOffset = e.getX();
            yOffset = e.getY();
        }

        /**
         * Converts the release point to screen coordinates and takes the bounds of the monitor
         * under the pointer. It then docks against the first edge the frame crosses, checked in
         * this order: top, left, right, bottom. Top or bottom make the bar horizontal; left or
         * right make it vertical and clamp the position along the edge. A frame crossing both the
         * top and the left therefore docks horizontally at the top.
         */
        @Override
		public void mouseReleased(MouseEvent e) {
            // Convert into screen coords
            Point pt = e.getPoint();
            SwingUtilities.convertPointToScreen(pt, (Component) e.getSource());
            Rectangle screen = GuiUtils.getScreenBoundsForComponentPoint(e.getComponent(), pt);

            int x = pt.x - xOffset;
            int y = pt.y - yOffset;

            Rectangle bounds = getBounds();
            if (bounds.y < screen.y) {
                setOrientation(SwingConstants.HORIZONTAL);
                bounds = getBounds();
                y = screen.y;
                if (x < screen.x) {
                    x = screen.x;
                } else if (x + bounds.width > screen.x + screen.width) {
                    x = screen.x + screen.width - bounds.width;
                }
            } else if (bounds.x < screen.x) {
                setOrientation(SwingConstants.VERTICAL);
                x = screen.x;
                if (y + getHeight() > screen.y + screen.height) {
                    y = screen.y + screen.height - getHeight();
                }
                y = y > 5 ? 5 : y;
            } else if (bounds.x + bounds.width > screen.x + screen.width) {
                setOrientation(SwingConstants.VERTICAL);
                bounds = getBounds();
                x = screen.x + screen.width - bounds.width;
                if (y + bounds.height > screen.y + screen.height) {
                    y = screen.y + screen.height - bounds.height;
                }
                y = y > 5 ? 5 : y;
            } else if (bounds.y + bounds.height > screen.y + screen.height) {
                setOrientation(SwingConstants.HORIZONTAL);
                bounds = getBounds();
                y = screen.y + screen.height - bounds.height;
                if (x < screen.x) {
                    x = screen.x;
                } else if (x + bounds.width > screen.x + screen.width) {
                    x = screen.x + screen.width - bounds.width;
                }
            }

            // Now check to see if the user has not actually moved the toolbar
            // if so, we don't need to pack it.
            if (isToolBarMoved(x, y)) {
                setLocation(x, y);
                restore();
            }
        }
    }
    

    /**
     * Last position accepted by isToolBarMoved. Both start at 0, so the first release at (0,0)
     * counts as not moved.
     */
    private int oldX, oldY;

    private boolean isToolBarMoved(int x, int y) {
        // Also records the new position, so calling this has a side effect.
        if (oldX == x && oldY == y) {
            return false;
        } else {
            oldX = x;
            oldY = y;
        }

        return true;
    }

    /**
     * Take care of dragging the toolbar around the screen
     */
    public class ToolbarMouseMotionListener extends MouseMotionAdapter {

        /**
         * Moves the frame on every drag event without any snapping. For example, a press at (10,5)
         * and the cursor at screen (500,300) place the frame at (490,295).
         */
        @Override
		public void mouseDragged(MouseEvent e) {
            // Convert into screen coords
            Point pt = e.getPoint();
            SwingUtilities.convertPointToScreen(pt, (Component) e.getSource());

            setLocation(pt.x - xOffset, pt.y - yOffset);
        }
    }

}
