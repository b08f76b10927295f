/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): an Action with name, descriptions and icon that can put its own button or menu item into a container. */
package com.peltalor.swingext;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

public abstract class BasicAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /** Key of the value of a two-state action (a Boolean); such actions are shown as toggle buttons. */
    public static final String BOOLEAN_VALUE = "BooleanValue";

    /** Client property of a container: whether buttons added to it show the action's icon. */
    public static final String DISPLAY_ICON_PROPERTY = "DisplayActionIconProperty";

    /** Client property of a container: whether buttons added to it show the action's name. */
    public static final String DISPLAY_TEXT_PROPERTY = "DisplayActionTextProperty";

    private boolean proxyEnabled = true;

    public BasicAction() {
        super();
    }

    public BasicAction(String name) {
        super(name);
    }

    public BasicAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * @param name the name shown on buttons and menu items
     * @param longDescription the long description (help text)
     * @param icon the small icon
     */
    public BasicAction(String name, String longDescription, Icon icon) {
        super(name, icon);
        if (longDescription != null) {
            putValue(LONG_DESCRIPTION, longDescription);
        }
    }

    /**
     * @param name the name shown on buttons and menu items
     * @param longDescription the long description (help text)
     * @param icon the small icon
     * @param shortDescription the tool tip
     */
    public BasicAction(String name, String longDescription, Icon icon, String shortDescription) {
        this(name, longDescription, icon);
        if (shortDescription != null) {
            putValue(SHORT_DESCRIPTION, shortDescription);
        }
    }

    /**
     * Stores the value; a mnemonic given as text is stored as its key code, as Swing buttons expect.
     */
    public void putValue(String key, Object newValue) {
        if (MNEMONIC_KEY.equals(key) && newValue instanceof String) {
            String s = ((String) newValue).trim();
            // for letters and digits the key code is the upper-case character
            newValue = s.length() == 0 ? null : Integer.valueOf(Character.toUpperCase(s.charAt(0)));
        }
        super.putValue(key, newValue);
    }

    /** @return whether this is a two-state action (it has a boolean value) */
    public boolean isBooleanAction() {
        return getValue(BOOLEAN_VALUE) instanceof Boolean;
    }

    public boolean getBooleanValue() {
        return Boolean.TRUE.equals(getValue(BOOLEAN_VALUE));
    }

    public void setBooleanValue(boolean value) {
        putValue(BOOLEAN_VALUE, Boolean.valueOf(value));
    }

    /**
     * Whether the buttons made by {@link #addTo} show everything the action has (name and icon).
     * When false they show only the icon, as on a tool bar, with the descriptions as tool tip.
     */
    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public AbstractButton addTo(Container container) {
        return addTo(container, null);
    }

    /**
     * Makes a button (or a menu item, for menus) driven by this action and adds it to the container.
     *
     * @param container where the button goes
     * @param constraint the layout constraint to add it with (may be null)
     * @return the button made
     */
    public AbstractButton addTo(Container container, Object constraint) {
        AbstractButton button = createButton(container);
        if (constraint == null) {
            container.add(button);
        } else {
            container.add(button, constraint);
        }
        return button;
    }

    public JMenuItem addTo(JPopupMenu menu) {
        JMenuItem item = (JMenuItem) createButton(menu);
        menu.add(item);
        return item;
    }

    /** Makes the button for the container without adding it. */
    protected AbstractButton createButton(Container container) {
        boolean menu = container instanceof JPopupMenu || container instanceof JMenu;
        final AbstractButton button;
        if (menu) {
            button = isBooleanAction() ? new JCheckBoxMenuItem(this) : new JMenuItem(this);
        } else {
            button = isBooleanAction() ? new JToggleButton(this) : new JButton(this);
        }
        if (isBooleanAction()) {
            button.setSelected(getBooleanValue());
            final PropertyChangeListener sync = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (BOOLEAN_VALUE.equals(evt.getPropertyName())) {
                        button.setSelected(getBooleanValue());
                    }
                }
            };
            addPropertyChangeListener(sync);
            button.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    if (getBooleanValue() != button.isSelected()) {
                        setBooleanValue(button.isSelected());
                    }
                }
            });
        }
        if (!menu) {
            boolean showIcon = clientFlag(container, DISPLAY_ICON_PROPERTY, true);
            boolean showText = clientFlag(container, DISPLAY_TEXT_PROPERTY, proxyEnabled);
            if (!showText || getValue(NAME) == null) {
                button.setHideActionText(true);
            }
            if (!showIcon && getValue(NAME) != null) {
                button.setIcon(null);
            }
            if (!proxyEnabled) {
                button.setFocusable(false);
                button.setRolloverEnabled(true);
            }
        }
        if (button.getToolTipText() == null) {
            Object tip = getValue(SHORT_DESCRIPTION);
            if (tip == null) {
                tip = getValue(LONG_DESCRIPTION);
            }
            if (tip != null) {
                button.setToolTipText(tip.toString());
            }
        }
        return button;
    }

    private static boolean clientFlag(Container c, String key, boolean defaultValue) {
        if (c instanceof JComponent) {
            Object v = ((JComponent) c).getClientProperty(key);
            if (v instanceof Boolean) {
                return ((Boolean) v).booleanValue();
            }
        }
        return defaultValue;
    }

    /** @return the action's name */
    public String toString() {
        Object name = getValue(Action.NAME);
        return name != null ? name.toString() : super.toString();
    }
}
