package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

public abstract class AbstractTradingTool implements TradingTool, PropertyChangeSource {

    public OrderHandler createOrderHandler() {
        return new DefaultOrderHandler();
    }

    /**
     * This method activates the trading tool button
     */
    @Override
    public ManagedWindow activate() {
        return activate((TradingContext) null);
    }

    /**
     * This method activates the trading tool button with a tradable
     *
     * @param tr The Tradable to launch the tool with
     */
    @Override
    public ManagedWindow activate(final Tradable tr) {
        final OrderHandler handler = createOrderHandler();
        handler.setSelectedTradable(tr);
        final TradingContext tradingContext = new TradingContext(handler, tr);
        return activate(tradingContext);
    }

    /**
     * This method activates the trading tool button with a list of tradables
     *
     * @param tr The Tradables to launch the tool with
     */
    @Override
    public ManagedWindow activate(final ArrayList tr) {
        final TradingContext tradingContext = new TradingContext((ArrayList<Tradable>) tr);
        return activate(tradingContext);
    }

    /**
     * Determines if the tool's button should be enabled in the toolbar.
     *
     * @return true if the button should be enabled, false otherwise.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Determines if the tool is supported.
     *
     * @return true if the tool is supported, false otherwise.
     */
    @Override
    public boolean isToolSupported() {
        return true;
    }

    @Override
    public boolean isFloatable() {
        return isEnabled() && isToolSupported();
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    public static final String TOOLBAR_LOCATION = "toolbarlocation";
    public static final String MENU_LOCATION = "menulocation";
    public static final String SHORTCUT_KEY = "shortcut";
    public static final String SHORTCUT_MODIFIERS = "shortcutmodifiers";
    protected PropertyChangeSupport propertyChangeSupport;
    protected static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    private int menuLocation;
    protected int toolbarLocation;
    protected final boolean inMenu;
    protected final boolean inToolbar;

    protected boolean canLaunchWithCommodity;
    protected KeyStroke shortcut;

    public static final boolean IN_MENU = true;
    public static final boolean NOT_IN_MENU = false;
    public static final boolean IN_TOOLBAR = true;
    public static final boolean NOT_IN_TOOLBAR = false;
    public static final boolean CAN_LAUNCH = true;
    public static final boolean CANNOT_LAUNCH = false;

    public AbstractTradingTool(final boolean inMenu, final boolean inToolbar) {
        this(inMenu, inToolbar, false);
    }

    public AbstractTradingTool(final boolean inMenu, final boolean inToolbar,
            final boolean commodity) {
        this.inMenu = inMenu;
        this.inToolbar = inToolbar;
        canLaunchWithCommodity = commodity;
        menuLocation = inMenu ? 0 : -1;
        toolbarLocation = inToolbar ? 0 : -1;
        shortcut = getDefaultShortcutKey();
    }

    /**
     * Sets this tool's position in the toolbar
     *
     * @param location The toolbar position of the tool
     */
    @Override
    public void setToolbarLocation(final int location) {
        toolbarLocation = location;
    }

    /**
     * Sets this tool's position in the menu
     *
     * @param location The menu position of the tool
     */
    @Override
    public void setMenuLocation(final int location) {
        menuLocation = location;
    }

    /**
     * Gets this tool's position in the toolbar
     *
     * @return The toolbar position of the tool
     */
    @Override
    public int getToolbarLocation() {
        return toolbarLocation;
    }

    /**
     * Gets the default toolbar location of this tool
     *
     * @return The default toolbar position of the tool
     */
    @Override
    public int getDefaultToolbarLocation() {
        return inToolbar ? 0 : -1;
    }

    /**
     * Gets this tool's position in the menu
     *
     * @return The menu position of the tool
     */
    @Override
    public int getMenuLocation() {
        return menuLocation;
    }

    /**
     * Gets the default menu location of this tool
     *
     * @return The default menu position of the tool
     */
    @Override
    public int getDefaultMenuLocation() {
        return inMenu ? 0 : -1;
    }

    /**
     * Saves the state of this tool to the supplied preferences node
     */
    @Override
    public void saveState(final Preferences node) throws BackingStoreException {
        node.putInt(TOOLBAR_LOCATION, toolbarLocation);
        node.putInt(MENU_LOCATION, getMenuLocation());

        final GUIColor[] cols = getColors();
        if (cols != null) {
            final Preferences colorNode = node.node("colours");
            for (final GUIColor col : cols) {
                col.saveState(colorNode);
            }
        }

        if (shortcut == null) {
            node.remove(SHORTCUT_KEY);
        } else {
            final int keyCode = shortcut.getKeyCode();
            final int modifiers = shortcut.getModifiers();
            node.putInt(SHORTCUT_KEY, keyCode);
            node.putInt(SHORTCUT_MODIFIERS, modifiers);
        }
    }

    /**
     * Loads the state of this tool from the supplied preferences node
     */
    @Override
    public void loadState(final Preferences node) throws BackingStoreException {
        toolbarLocation = node.getInt(TOOLBAR_LOCATION, toolbarLocation);
        setMenuLocation(node.getInt(MENU_LOCATION, getMenuLocation()));

        final GUIColor[] cols = getColors();
        if (cols != null) {
            final Preferences colorNode = node.node("colours");
            for (final GUIColor col : cols) {
                col.loadState(colorNode);
            }
        }

        final int keyCode = node.getInt(SHORTCUT_KEY, -1);
        final int modifiers = node.getInt(SHORTCUT_MODIFIERS, -1);
        if (keyCode != -1) {
            final KeyStroke tmpShortcut = KeyStroke.getKeyStroke(keyCode, modifiers, false);

            final KeyStroke keyF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
            if (tmpShortcut == keyF1
                    && GlobalHotkeyManager.getInstance().isReserved(keyF1)) {
                // noop - F1 works as the global help hotkey and shouldn't be
                // set for this tool
            } else {
                shortcut = tmpShortcut;
            }
        }
    }

    protected PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    /**
     * Adds a listener for property changes
     *
     */
    public void addPropertyChangeListener(final PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(l);
    }

    /**
     * Adds a listener for property changes
     *
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(propertyName, l);
    }

    /**
     * Removes a listener for property changes
     *
     */
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(l);
    }

    /**
     * Removes a listener for property changes
     *
     */
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(propertyName, l);
    }

    /**
     * Gets this tools visible name
     *
     * @return the tool's name
     */
    @Override
    public String toString() {
        return getLocalizedName();
    }

    /**
     * This can be used to set ALL TradeInitiators for this the Trading tool to default values (e.g. user has just changed contract)
     *
     */
    public void setTradeInitiatorsToDefaultValues() {
        final TradeInitiator[] trInitiators = getTradeInitiators();
        for (final TradeInitiator trInitiator : trInitiators) {
            trInitiator.setUseDefaults();
        }
    }

    /**
     * This method is called specifically by the Toolbar to get an instance of a ToolBarButton to
     * show in the toolbar
     *
     * @param desktopController
     * @return the ToolBarButton to use in the toolbar
     */
    @Override
    public AbstractButton getToolBarButton(final DesktopController desktopController) {
        return new TradingToolButton(this, bundle, desktopController);
    }

    /**
     * @return whether this trading tool can be initialised with a commodity
     */
    @Override
    public boolean canLaunchWithCommodity() {
        return canLaunchWithCommodity;
    }

    /**
     * @return whether this trading tool can be initialised with a tradable
     */
    @Override
    public boolean canLaunchWithTradable() {
        return true;
    }

    @Override
    public void setShortcutKey(KeyStroke ks) {
        shortcut = ks;
    }

    @Override
    public KeyStroke getShortcutKey() {
        return shortcut;
    }

    @Override
    public KeyStroke getDefaultShortcutKey() {
        return null;
    }

    @Override
    public void initialise() {
    }

    protected Font fontFromSettings = GUISettings.getGeneralSettings().getFontFromSettings();

    /**
     * Gets the title of this tool as per the resource name
     *
     * @return The title of this tool
     */
    @Override
    public String getLocalizedName() {
        return bundle.getString(getToolName() + "TabTitle");
    }

    public String getLocalizedShortName() {
        final String key = getToolName() + "_short";
        if (bundle.keySet().contains(key)) {
            return bundle.getString(key);
        }
        return getLocalizedName();
    }

    /**
     * Gets the tooltip of this tool as per the resource name
     *
     * @return The tooltip of this tool
     */
    @Override
    public String getTooltip() {
        return bundle.getString(getToolName() + "TabTip");
    }

    @Override
    public OverLayedIcon getIcon() {
        final String imageFile = bundle.getString(getToolName() + "_image");
        final LocalImageIcon base = ImageManager.getImageIcon(getClass(), imageFile);
        return new OverLayedIcon(base, getLocalizedShortName());
    }

    @Override
    public String getWindowTitle() {
        return bundle.getString(getToolName() + "TabTip");
    }

    @Override
    public String getRiskWebReprotsUrl() {
        return "";
    }

}
