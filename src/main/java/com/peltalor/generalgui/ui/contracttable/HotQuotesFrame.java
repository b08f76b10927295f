package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.tabbing.AbstractTabCreator;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * The hot quotes window: tabs of contract tables (HotQuotesPanel), each a price grid
 * of the contracts put into it.
 */
public class HotQuotesFrame extends ContractTableFrame {

    private static final Logger logger = Logger.getLogger(HotQuotesFrame.class);

    private static final String TABS_NODE = "tabs";

    private static final Dimension WINDOW_SIZE = new Dimension(700, 300);

    /*
     * No initialisers on the fields: createGUI() runs from the superclass
     * constructor, before initialisers of this class would run.
     */
    private ContractTableTool tool;

    /**
     * A window with an empty contract table.
     */
    public HotQuotesFrame() {
        super();
    }

    /**
     * A window showing the given tradables.
     *
     * @param tradables the tradables to show
     */
    public HotQuotesFrame(ArrayList<Tradable> tradables) {
        super(tradables);
    }

    protected boolean createGUI() {
        tool = HotQuotesTool.getTool();

        List<TabbableComponent.TabCreator> creators = new ArrayList<TabbableComponent.TabCreator>();
        creators.add(new HotQuotesTabCreator());
        onOffTabbedPane = new TabbableComponent(creators, this);
        if (!SessionContext.getSessionContext().isJTrader()) {
            // the tab menu's keys (Ctrl T, ...); a JTrader user's are installed by the tabs themselves
            onOffTabbedPane.installShortCuts();
        }

        setLayout(new BorderLayout());
        add(onOffTabbedPane, BorderLayout.CENTER);

        setWindowName(tool.getLocalizedName());
        try {
            OverLayedIcon icon = tool.getIcon();
            if (icon != null) {
                setWindowIcon(icon.getIcon());
            }
        } catch (RuntimeException e) {
            logger.warn("No icon for the " + tool.getToolName() + " window", e);
        }
        setWindowSize(WINDOW_SIZE);
        return true;
    }

    /** The order handler of the current tab. */
    public OrderHandler getOrderHandler() {
        TabComponentHolder tab = onOffTabbedPane == null ? null : onOffTabbedPane.getCurrentTab();
        if (tab instanceof TradingTabComponentHolder) {
            return ((TradingTabComponentHolder) tab).getOrderHandler();
        }
        return super.getOrderHandler();
    }

    public OrderHandler getOrderHandler(int tabNumber) {
        OrderHandler handler = onOffTabbedPane == null ? null : onOffTabbedPane.getOrderHandler(tabNumber);
        return handler != null ? handler : getOrderHandler();
    }

    public String getHelpId() {
        return HotQuotesTool.TOOL_NAME;
    }

    protected String getToolName() {
        return HotQuotesTool.TOOL_NAME;
    }

    /** Saves the tabs and each tab's contracts and settings. */
    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
        onOffTabbedPane.saveState(node.node(TABS_NODE));
    }

    /** Makes the saved tabs again and restores each tab's contracts and settings. */
    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
        if (!node.nodeExists(TABS_NODE)) {
            return;
        }
        Preferences tabsNode = node.node(TABS_NODE);
        for (TabComponentHolder tab : new ArrayList<TabComponentHolder>(onOffTabbedPane.getTabComponents())) {
            onOffTabbedPane.remove(tab.getComponent());
            tab.dispose();
        }
        onOffTabbedPane.loadState(tabsNode);
        if (onOffTabbedPane.getTabComponents().isEmpty()) {
            onOffTabbedPane.installMainTab();
        }
        for (TabComponentHolder tab : onOffTabbedPane.getTabComponents()) {
            if (tab.getName() != null && tabsNode.nodeExists(tab.getName())) {
                tab.loadState(tabsNode.node(tab.getName()));
            }
        }
    }

    /** Gets rid of the tabs (their grids, listeners and order handlers). */
    public void dispose() {
        super.dispose();
        if (onOffTabbedPane != null) {
            onOffTabbedPane.dispose();
        }
    }

    /** Makes the tabs of the window: a contract table panel named after the tab. */
    private class HotQuotesTabCreator extends AbstractTabCreator {

        public String getName() {
            return tool.getLocalizedName();
        }

        public TabComponentHolder createTab(String tabName) {
            HotQuotesPanel panel = new HotQuotesPanel(null, tool);
            panel.setName(tabName);
            return panel;
        }
    }
}
