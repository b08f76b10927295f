/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): an option pane with Yes/No/OK/Cancel buttons (or actions) shown in a modal dialog, that can veto the approving button and place the mouse over a button. */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogPane extends JOptionPane {

    private static final long serialVersionUID = 1L;

    /** One of the standard buttons a DialogPane can show; its value is the button itself. */
    public static final class DialogButton {
        private final String key;
        private final String imageKey;
        private final boolean approving;
        private final int optionValue;

        private DialogButton(String key, String imageKey, boolean approving, int optionValue) {
            this.key = key;
            this.imageKey = imageKey;
            this.approving = approving;
            this.optionValue = optionValue;
        }

        /** @return the localized text of the button */
        public String getText() {
            return GuiUtils.getResourceBundle().getString(key);
        }

        /** @return the mnemonic of the button, from the library bundle, or 0 */
        public int getMnemonic() {
            try {
                String m = GuiUtils.getResourceBundle().getString(key + "Mnemonic");
                return m.length() > 0 ? Character.toUpperCase(m.charAt(0)) : 0;
            } catch (java.util.MissingResourceException e) {
                return 0;
            }
        }

        public Icon getIcon() {
            return imageKey == null ? null : ImageManager.getLocalizedImageIcon(GuiUtils.getResourceBundle(), imageKey);
        }

        /** @return whether pressing this button approves the dialog (and so asks {@link DialogPane#actionApproved()}) */
        public boolean isApproving() {
            return approving;
        }

        /** @return the JOptionPane option value this button stands for */
        public int getOptionValue() {
            return optionValue;
        }

        public String toString() {
            return getText();
        }
    }

    public static final DialogButton YES_BUTTON = new DialogButton("Yes", "OK_image", true, YES_OPTION);
    public static final DialogButton NO_BUTTON = new DialogButton("No", "Cancel_image", false, NO_OPTION);
    public static final DialogButton OK_BUTTON = new DialogButton("OK", "OK_image", true, OK_OPTION);
    public static final DialogButton CANCEL_BUTTON = new DialogButton("Cancel", "Cancel_image", false, CANCEL_OPTION);

    /** Mouse location meaning: the centre of the dialog. */
    public static final Object CENTER_MOUSE = new Object() {
        public String toString() {
            return "CENTER_MOUSE";
        }
    };

    /** Where the dialog is placed against its parent: a SwingConstants value (CENTER by default). */
    private int displayLocation = SwingConstants.CENTER;

    /** The button (or CENTER_MOUSE) the mouse is moved to when the pane is shown; null for no move. */
    private Object mouseLocation;

    public DialogPane() {
        this("");
    }

    public DialogPane(Object message) {
        this(message, PLAIN_MESSAGE);
    }

    public DialogPane(Object message, int messageType) {
        this(message, messageType, DEFAULT_OPTION);
    }

    public DialogPane(Object message, int messageType, int optionType) {
        this(message, messageType, optionType, null);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon) {
        this(message, messageType, optionType, icon, null);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
        this(message, messageType, optionType, icon, options, null);
    }

    public DialogPane(Object message, int messageType, int optionType, Icon icon, Object[] options,
            Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()
                        && mouseLocation != null && getUI() instanceof DialogPaneUI) {
                    ((DialogPaneUI) getUI()).moveMouseTo(mouseLocation);
                }
            }
        });
    }

    public void updateUI() {
        setUI(new DialogPaneUI());
    }

    /**
     * Called when an approving button (Yes, OK) is pressed.
     *
     * @return 0 to let the dialog close with that button, anything else to keep it open
     */
    public int actionApproved() {
        return 0;
    }

    /** Sets the button (YES_BUTTON, NO_BUTTON...) or CENTER_MOUSE that the mouse is moved to when the pane shows. */
    public void setMouseLocation(Object location) {
        this.mouseLocation = location;
    }

    public Object getMouseLocation() {
        return mouseLocation;
    }

    /**
     * Sets where the dialog is placed against its parent component: SwingConstants.CENTER (default),
     * TOP, BOTTOM, LEFT, RIGHT, LEADING or TRAILING.
     */
    public void setDisplayLocation(int displayLocation) {
        this.displayLocation = displayLocation;
    }

    public int getDisplayLocation() {
        return displayLocation;
    }

    /** Enables or disables the button at the index (in the order the buttons show). */
    public void setButtonEnabled(int index, boolean enabled) {
        if (getUI() instanceof DialogPaneUI) {
            javax.swing.JComponent[] buttons = ((DialogPaneUI) getUI()).getButtonComponents();
            if (index >= 0 && index < buttons.length) {
                buttons[index].setEnabled(enabled);
            }
        }
    }

    public JDialog createDialog(Component parentComponent, String title) {
        JDialog dialog = super.createDialog(parentComponent, title);
        placeDialog(dialog, parentComponent);
        return dialog;
    }

    private void placeDialog(JDialog dialog, Component parent) {
        if (parent == null || !parent.isShowing() || displayLocation == SwingConstants.CENTER) {
            return;
        }
        Point p = parent.getLocationOnScreen();
        Dimension size = dialog.getSize();
        Rectangle r = new Rectangle(p.x, p.y, parent.getWidth(), parent.getHeight());
        int where = displayLocation;
        boolean ltr = parent.getComponentOrientation().isLeftToRight();
        if (where == SwingConstants.LEADING) {
            where = ltr ? SwingConstants.LEFT : SwingConstants.RIGHT;
        } else if (where == SwingConstants.TRAILING) {
            where = ltr ? SwingConstants.RIGHT : SwingConstants.LEFT;
        }
        int x = r.x + (r.width - size.width) / 2;
        int y = r.y + (r.height - size.height) / 2;
        switch (where) {
        case SwingConstants.TOP:
            y = r.y - size.height;
            break;
        case SwingConstants.BOTTOM:
            y = r.y + r.height;
            break;
        case SwingConstants.LEFT:
            x = r.x - size.width;
            y = r.y;
            break;
        case SwingConstants.RIGHT:
            x = r.x + r.width;
            y = r.y;
            break;
        default:
            break;
        }
        Rectangle screen = GuiUtils.getScreenBoundsForComponentPoint(parent, p);
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
        dialog.setLocation(x, y);
    }

    /** Shows the pane in a modal dialog and returns the selected value. */
    private static Object show(DialogPane pane, Component parent, String title) {
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setVisible(true);
        dialog.dispose();
        if (pane.getUI() instanceof DialogPaneUI) {
            ((DialogPaneUI) pane.getUI()).restoreMouseLocation();
        }
        return pane.getValue();
    }

    private static int toOption(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        if (value instanceof DialogButton) {
            return ((DialogButton) value).getOptionValue();
        }
        return CLOSED_OPTION;
    }

    private static String defaultTitle() {
        try {
            return GuiUtils.getResourceBundle().getString("MessageTitle");
        } catch (java.util.MissingResourceException e) {
            return "Message";
        }
    }

    public static void showMessageDialog(Component parent, Object message) {
        showMessageDialog(parent, message, defaultTitle(), INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        show(new DialogPane(message, messageType), parent, title);
    }

    public static int showConfirmDialog(Component parent, Object message) {
        return showConfirmDialog(parent, message, defaultTitle(), YES_NO_CANCEL_OPTION);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
        return showConfirmDialog(parent, message, title, optionType, QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType,
            int messageType) {
        return toOption(show(new DialogPane(message, messageType, optionType), parent, title));
    }
}
