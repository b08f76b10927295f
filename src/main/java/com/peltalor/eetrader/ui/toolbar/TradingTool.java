package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.font.ScreenAdapter;

import java.util.ArrayList;

import javax.swing.KeyStroke;

public interface TradingTool extends Tool
{
    // String constants for the names of some of tools:
    String TICKET_TOOL_NAME = "TradeTicket";
    String CHARTS_TOOL_NAME = "Charts";
    String REFLECTOR_TOOL_NAME = "Reflector";
    String BUY_TRADE_TOOL_NAME = "BuyTrade";
    String SELL_TRADE_TOOL_NAME = "SellTrade";
    String NEW_WINDOW_TOOL_NAME = "NewWindow";
    String SELECTOR_TOOL_NAME = "Selector";
    String MESSAGE_TOOL_NAME = "Message";
    String LIST_TICKER_TOOL_NAME = "ListTicker";
    String SCROLL_TICKER_TOOL_NAME = "ScrollTicker";
    String STRATEGY_MANAGER_TOOL_NAME = "StrategyManager";
    String BULK_ORDER_TOOL_NAME = "BulkOrder";
    String FILLS_TOOL_NAME = "Fills";
    String WEBSERVER_TOOL_NAME = "WebServer";
    String PRISM_ORDER_TOOL_NAME = "PrismOrderManager";
    String PRISM_TEMPLATE_TOOL_NAME = "PrismTemplateManager";
    String PRISM_MONITOR_TOOL_NAME = "PrismMonitor";
    String BEP_TEMPLATE_TOOL_NAME = "BEPTemplateManager";
    String WEB_REPORTS_TOOL_NAME = "WebReports";
    String SETTINGS_TOOL_NAME = "Settings";
    String GRID_TOOL_NAME = "Grid";
    String ASSERT_ALLOCATION_TOOL_NAME = "AssetAllocation";
    String BASIS_TOOL_NAME = "Basis";
    String BLOCK_TOOL_NAME = "Block";
    String CROSS_TOOL_NAME = "Cross";
    String AA_TOOL_NAME = "AA";
    String BUY_SELL_TOOL_NAME = "BuySell";
    String AMEND_SELECTED_ORDER_TOOL_NAME = "AmendSelectedOrder";
    String HOT_QUOTES_TOOL_NAME = "HotQuotes";
    String DOM_TOOL_NAME = "Dom";
    String POSITION_TOOL_NAME = "Position";
    String STATUS_TOOL_NAME = "Status";
    String OPTIONS_TOOL_NAME = "Options";
    String LAST_TRADED_TOOL_NAME = "LastTraded";
    String PRICE_ALARM_TOOL_NAME = "PriceAlarm";
    String REPORTS_TOOL_NAME = "Reports";
    String AMEND_COUNTER_TOOL_NAME = "AmendCounter";
    String ACCOUNTS_TOOL_NAME = "Accounts";
    String AT_BEST_TOOL_NAME = "AtBest";
    String EFS_TOOL_NAME = "EFS";
    String CONDITIONAL_TICKET_TOOL_NAME = "ConditionalTicket";
    String STRATEGIES_TOOL_NAME = "Strategies";
    String JT_BLOCK_TOOL_NAME = "JTBlock";
    String JT_CROSS_TOOL_NAME = "JTCross";

    boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    /**
     * Activate the trading tool.
     * @return the activated tool in a ManagedWindow, or null if no new
     * window was created.  */
    ManagedWindow activate(Tradable id);

    /**
     * Activate the trading tool using a list of Tradables
     * @param tradables A collection of Tradables
     * @return the activated tool in a ManagedWindow, or null if no new
     * window was created.
     */
    ManagedWindow activate(ArrayList tradables);

    ManagedWindow activate(TradingContext tc);

    boolean needsTradable();

    TradeInitiator[] getTradeInitiators();

    GUIColor[] getColors();

    void setToolbarLocation(int location);

    void setMenuLocation(int location);

    int getToolbarLocation();

    int getDefaultToolbarLocation();

    int getMenuLocation();

    int getDefaultMenuLocation();

    boolean canLaunchWithCommodity();

    boolean canLaunchWithTradable();

    KeyStroke getShortcutKey();

    void setShortcutKey(KeyStroke stroke);

    KeyStroke getDefaultShortcutKey();

    /**
     * Can be used to do any initialisation.
     */
    void initialise();

    /**
     * return true if the tool is currently floating otherwise false
     * @return true if floating
     */
    public boolean isFloating();
}
