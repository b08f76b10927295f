/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a button that shows a popup component (a menu, tree, panel...) beside itself when pressed. */
package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupButton extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;

    private JComponent popupComponent;
    private JPopupMenu popup;
    private boolean scrollable;
    private int popupPlacement = SwingConstants.BOTTOM;
    private boolean autoResize;

    /** Time the popup was last hidden: a press on the button that closed it must not reopen it. */
    private long lastHidden;

    public PopupButton() {
        this(null, null, null);
    }

    public PopupButton(Icon icon, JComponent popupComponent) {
        this(null, icon, popupComponent);
    }

    public PopupButton(String text, Icon icon, JComponent popupComponent) {
        this(text, icon, popupComponent, false, SwingConstants.BOTTOM);
    }

    /**
     * @param text the button text
     * @param icon the button icon
     * @param popupComponent what the button shows (a JPopupMenu is shown as it is)
     * @param scrollable whether the popup component is shown inside a scroll pane
     * @param placement where the popup goes, a SwingConstants value (see {@link #setPopupPlacement})
     */
    public PopupButton(String text, Icon icon, JComponent popupComponent, boolean scrollable, int placement) {
        super(text, icon);
        this.scrollable = scrollable;
        this.popupComponent = popupComponent;
        setPopupPlacement(placement);
        addActionListener(this);
    }

    public JComponent getPopupComponent() {
        return popupComponent;
    }

    public void setPopupComponent(JComponent popupComponent) {
        if (popup != null && popup.isVisible()) {
            popup.setVisible(false);
        }
        this.popupComponent = popupComponent;
        popup = null;
    }

    /**
     * Sets where the popup is shown: SwingConstants.TOP/NORTH above the button, BOTTOM/SOUTH below (the
     * default, EAST has the same value), LEFT/WEST left of it, RIGHT/SOUTH_EAST right of it.
     */
    public void setPopupPlacement(int placement) {
        this.popupPlacement = placement;
    }

    public int getPopupPlacement() {
        return popupPlacement;
    }

    /** Whether the popup is made at least as wide as the button. */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    /** Shows or hides the popup. */
    public void setPopupVisible(boolean visible) {
        if (visible) {
            showPopup();
        } else {
            hidePopup();
        }
    }

    public boolean isPopupVisible() {
        return popup != null && popup.isVisible();
    }

    public void hidePopup() {
        if (popup != null) {
            popup.setVisible(false);
        }
    }

    /** Shows (or hides, if it shows) the popup. */
    public void actionPerformed(ActionEvent evt) {
        if (isPopupVisible() || System.currentTimeMillis() - lastHidden < 200) {
            hidePopup();
            return;
        }
        showPopup();
    }

    public void showPopup() {
        JPopupMenu menu = getPopup();
        if (menu == null || !isShowing()) {
            return;
        }
        if (autoResize) {
            menu.setPopupSize(null);
            Dimension pref = menu.getPreferredSize();
            if (pref.width < getWidth()) {
                menu.setPopupSize(new Dimension(getWidth(), pref.height));
            }
        }
        Dimension size = menu.getPreferredSize();
        int x;
        int y;
        switch (popupPlacement) {
        case SwingConstants.TOP:
            x = 0;
            y = -size.height;
            break;
        case SwingConstants.LEFT:
        case SwingConstants.WEST:
            x = -size.width;
            y = 0;
            break;
        case SwingConstants.RIGHT:
            x = getWidth();
            y = 0;
            break;
        default:
            x = 0;
            y = getHeight();
            break;
        }
        menu.show(this, x, y);
    }

    private JPopupMenu getPopup() {
        if (popupComponent instanceof JPopupMenu) {
            popup = (JPopupMenu) popupComponent;
        } else if (popup == null && popupComponent != null) {
            popup = new JPopupMenu();
            popup.setLayout(new BorderLayout());
            popup.add(scrollable ? new JScrollPane(popupComponent) : popupComponent, BorderLayout.CENTER);
        }
        if (popup != null && popup.getClientProperty(PopupButton.class) == null) {
            popup.putClientProperty(PopupButton.class, Boolean.TRUE);
            popup.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    lastHidden = System.currentTimeMillis();
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
        return popup;
    }

    /** Re-lays out a shown popup after its content changed size. */
    public void componentResized(java.awt.event.ComponentEvent e) {
        if (isPopupVisible()) {
            popup.pack();
        }
    }
}
