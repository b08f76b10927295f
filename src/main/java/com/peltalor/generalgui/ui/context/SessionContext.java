/*
 * Holds process-wide PADS session state. The static Session must be set once through setSession
 * before getSessionContext, which creates the single instance on its first call. Trader account,
 * tradable and commodity models are built lazily from the session's reference data manager.
 * preloadAtLogin collects "exchange/commodity@key" entries. saveState writes them under numbered
 * keys, and loadState reads every key of that node back into a blocking PreloadWaitFrame before
 * restoring trade initiators, auto-complete sources and order export settings. Components map to
 * TraderAccountGroupContexts, and outside JTrader all of them share one context.
 */
package com.peltalor.generalgui.ui.context;

import com.peltalor.api.Commodity;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.CommodityTreeModel;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.api.model.TraderAccountTableModel;
import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.favourites.UserFavourites;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.autocomplete.AutoTextField;
import com.peltalor.util.autocomplete.PersistantAutoSourceFactory;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.help.HelpManager;

import java.applet.AppletContext;
import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * A <code>SessionContext</code> encapsulates knowledge of the PADS session.
 * For example, it stores trader accounts, tradables, a PADS user name as well
 * as the <code>Session</code> instance. The <code>SessionContext</code> is a
 * singleton within a PADS application.
 */
public class SessionContext {

    /**
     * Supplies the TradableTreeRoot and CommodityTreeRoot labels for the lazily built tree models.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static Logger logger = Logger.getLogger(SessionContext.class);
    private static SessionContext sessionContext;
    /**
     * Static so it can be set before the singleton exists; getSession on the instance reads this
     * field.
     */
    private static Session session;
    private TraderAccountTableModel traderAccounts;
    private TradableTreeModel tradableTreeModel;
    private CommodityTreeModel commodityTreeModel;
    private UserContext userContext;
    private AppletContext appletContext;
    private OrderExportContext orderExportContext;
    /**
     * True until setEETrader changes it.
     */
    private boolean eeTrader = true;
    /**
     * Key and value are the same string, so the map works as a set: preloading the same commodity
     * and type twice keeps one entry.
     */
    private HashMap<String, String> preloads = new HashMap<String, String>();
    /**
     * These values form the part after "@" in preload entries; PreloadWaitFrame compares them
     * against FUTURE_PRELOAD and STRATEGY_PRELOAD.
     */
    public static String FUTURE_PRELOAD = "preload_futures";
    public static String OPTION_PRELOAD = "preload_options";
    public static String STRATEGY_PRELOAD = "preload_strategies";
    public static String STOCK_PRELOAD = "preload_stocks";
    public static String CASH_PRELOAD = "preload_cash";
    public static String PROMPTS_PRELOAD = "preload_prompts";
    
    /**
     * The TraderAccountGroupContexts keyed by component. Outside JTrader
     * all components share the single context stored under a null key.
     */
    private static final Map<Component, TraderAccountGroupContext> mapTraderAccountGroup = 
        new HashMap<Component, TraderAccountGroupContext>();
    
    /**
     * Set by setMessageLogger; it stays null until then, so getMessageLogger can return null.
     */
    private MessageLogger messageLogger;
    /**
     * The help manager
     */
     private HelpManager helpManager;
    
    /**
     * Current version of the favourite tree structure for the user on this login
     */
    private UserFavourites userFavourites = new UserFavourites();

    /**
     * Store the session reference.<br>
     * Should only be called once to initialise the session.
     */
    public static void setSession(Session session) {
        // Passing null leaves the field null, so a later setSession call is still accepted.
        if (SessionContext.session != null) {
            throw new IllegalStateException("setSession method may only be called once.");
        }
        SessionContext.session = session;
    }


    /**
     * <i>only for use in unit testing</i>
     */
    public static void JUnitSpecificSetUpMethodPleaseOnlyUseThisForTesting(Session session) {
        // Skips the set-once guard and replaces the session; an existing singleton sees the new
        // value because the field is static.
        SessionContext.session = session;
    }


    /**
     * Provides access to the single instance available of SessionContext
     */
    public static SessionContext getSessionContext() {
        // Enforces the call order: setSession before any access to the singleton.
        if (session == null) {
            throw new IllegalStateException("setSession method must be called before getSessionContext");
        }
        if (sessionContext == null) {
            // Created on first access and reused afterwards.
            sessionContext = new SessionContext();
        }
        return sessionContext;
    }


    /**
     * Private access to constructor
     */
    private SessionContext() {
        // Intentionally empty
    }

    public Session getSession() {
        return session;
    }

    /**
     * @return true if the session supports the PRISM feature (feature id 4)
     */
    public boolean isPrismEnabled() {
    	boolean isPrism = false;
    	// Feature id 4 is the PRISM check described above.
    	if(getSession().isFeatureSupported(4)){
    		isPrism = true;
    	}
    	return isPrism;
    }

    /**
     * @return boolean true if the configuration is JTrader
     */
    public boolean isJTrader() {
        return Config.isJTrader();
    }

    /**
     * @return boolean true if the session is EETrader
     */
    public boolean isEETrader() {
        return eeTrader;
    }


    public void setEETrader(boolean eeTrader) {
        this.eeTrader = eeTrader;
    }


    public AppletContext getAppletContext() {
        return appletContext;
    }

    public void setAppletContext(AppletContext appletContext) {
        // Set-once guard; as with setSession, a null argument leaves it settable again.
        if (this.appletContext != null) {
            throw new IllegalStateException("Can only call setAppletContext once");
        }
        this.appletContext = appletContext;
    }
    
    public void setMessageLogger(MessageLogger log) {
    	this.messageLogger = log;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public void setUserContext(UserContext userContext) {
        if (this.userContext != null) {
            throw new IllegalStateException("Can only call setUserContext once");
        }
        this.userContext = userContext;
    }

    public OrderExportContext getOrderExportContext() {
        return orderExportContext;
    }

    public void setOrderExportContext(OrderExportContext orderExportContext) {
        this.orderExportContext = orderExportContext;
    }

    public TraderAccountTableModel getTraderAccounts() {
        // Built from the reference data manager's trader accounts on the first call and cached for
        // later calls.
        if (traderAccounts == null) {
            traderAccounts = new TraderAccountTableModel(session.getRefDataManager().getTraderAccounts());
        }
        return traderAccounts;
    }

    public TradableTreeModel getTradables() {
        if (tradableTreeModel == null) {
            // Both tree models are built once over the manager's exchange list model and cached.
            ListModel exchanges = session.getRefDataManager().getExchanges();
            tradableTreeModel = new TradableTreeModel(bundle.getString("TradableTreeRoot"));
            tradableTreeModel.setModel(exchanges);
        }
        return tradableTreeModel;
    }

    public CommodityTreeModel getCommodities() {
        if (commodityTreeModel == null) {
            ListModel exchanges = session.getRefDataManager().getExchanges();
            commodityTreeModel = new CommodityTreeModel(bundle.getString("CommodityTreeRoot"));
            commodityTreeModel.setModel(exchanges);
        }
        return commodityTreeModel;
    }


    public UserFavourites getUserFavourites() {
        return userFavourites;
    }


    public void preloadAtLogin(Commodity commodity, Tradable.Type contractType) {
        // A null commodity is ignored and records nothing.
        if (commodity == null) {
            return;
        }

        // E.g. exchange "EX", commodity "C" and FUTURE give "EX/C@preload_futures"; a type with no
        // case here stores "EX/C" without any "@" suffix.
        String preload = commodity.getExchange().getName() + "/" + commodity.getName();
        switch (contractType) {
        case CASH:
            preload += "@" + CASH_PRELOAD;
            break;
        case DAILY_PROMPTS:
            preload += "@" + PROMPTS_PRELOAD;
            break;
        case FUTURE:
            preload += "@" + FUTURE_PRELOAD;
            break;
        case OPTION:
            preload += "@" + OPTION_PRELOAD;
            break;
        case STOCK:
            preload += "@" + STOCK_PRELOAD;
            break;
        case STRATEGY:
            preload += "@" + STRATEGY_PRELOAD;
            break;
        default:
            break;

        }

        preloads.put(preload, preload);
    }

    public void saveState(Preferences sessionNode) {
        try {
            // We need to store a default protection specification here
            ProtectionSpecification.getDefaultProtectionSpecification().saveState(sessionNode.node("defaultProtectionSpecification"));
        } catch (BackingStoreException e) {
            logger.error("Failed to save defualt protection specification", e);
        }
        Collection col = preloads.values();
        Iterator iter = col.iterator();
        // Entries are stored under keys "0", "1" and so on, in the map's iteration order;
        // loadState reads the keys back without relying on that order.
        int i = 0;
        while (iter.hasNext()) {
            String preload = (String)iter.next();
            sessionNode.put(i + "", preload);
            i++;
        }
        Preferences logging = sessionNode.node("logging");
        try {
            MessageLogger.saveLoggers(logging);
        } catch (BackingStoreException e) {
            logger.error("Failed to save LogNode setting", e);
        }

        Preferences tiNode = sessionNode.node("TradeInitiators");
        ToolBarModel tools = ToolBarModel.getInstance();
        for (int j = 0; j < tools.getSize(); j++) {
            TradeInitiator[] allTradeInitiators = null;
            Preferences toolNode = null;
            // Only DesktopTradingTool and TradingTool entries are saved, each initiator into a
            // child node named after its tool; other entries leave both variables null and are
            // skipped.
            if (tools.getElementAt(j) instanceof DesktopTradingTool) {
                DesktopTradingTool tool = (DesktopTradingTool)tools.getElementAt(j);
                allTradeInitiators = tool.getTradeInitiators();
                toolNode = tiNode.node(tool.getToolName());
            } else if (tools.getElementAt(j) instanceof TradingTool) {
                TradingTool tool = (TradingTool)tools.getElementAt(j);
                allTradeInitiators = tool.getTradeInitiators();
                toolNode = tiNode.node(tool.getToolName());
            }

            if (allTradeInitiators != null && toolNode != null) {
                // Reuses i, which is no longer needed after the preload loop.
                for (i = 0; i < allTradeInitiators.length; i++) {
                    allTradeInitiators[i].saveState(toolNode);
                }
            }
        }
        
        try {
            PersistantAutoSourceFactory.getInstance().saveState(sessionNode);
        } catch (BackingStoreException e) {
            logger.error("Failed to save auto-complete sources");
        }
        
        try {
            // Requires setOrderExportContext to have been called; a null context would throw
            // NullPointerException here.
            orderExportContext.saveState(sessionNode);
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    public void loadState(Preferences sessionNode) {
        try {
            ProtectionSpecification.getDefaultProtectionSpecification().loadState(sessionNode.node("defaultProtectionSpecification"));
            // Every key directly on this node is read as a preload entry, and missing values
            // default to the empty string.
            String[] array = sessionNode.keys();
            String[] values = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                values[i] = sessionNode.get(array[i], "");
            }
            // The constructor blocks while its modal dialog is shown, so the restores below run
            // only after the preloads finish or the dialog is skipped.
            new PreloadWaitFrame(values);

            Preferences tiNode = sessionNode.node("TradeInitiators");
            ToolBarModel tools = ToolBarModel.getInstance();
            for (int j = 0; j < tools.getSize(); j++) {
                TradeInitiator[] allTradeInitiators;
                Preferences toolNode = null;
                if (tools.getElementAt(j) instanceof DesktopTradingTool) {
                    DesktopTradingTool tool = (DesktopTradingTool)tools.getElementAt(j);
                    allTradeInitiators = tool.getTradeInitiators();
                    toolNode = tiNode.node(tool.getToolName());
                } else {
                    TradingTool tool = (TradingTool)tools.getElementAt(j);
                    allTradeInitiators = tool.getTradeInitiators();
                    toolNode = tiNode.node(tool.getToolName());
                }

                if (allTradeInitiators != null && toolNode != null) {
                    for (int i = 0; i < allTradeInitiators.length; i++) {
                        allTradeInitiators[i].loadState(toolNode);
                    }
                }
            }

            PersistantAutoSourceFactory.getInstance().loadState(sessionNode);
            AutoTextField.setAutoComplete(GUISettings.getGeneralSettings().getAutoComplete());
            
            // Like saveState, this needs a non-null orderExportContext.
            orderExportContext.loadState(sessionNode);
        } catch (BackingStoreException ex) {
            logger.warn("could not load settings ", ex);
        }
    }

	/**
	 * Retrieves the shared <code>TraderAccountGroupContext</code>.
	 * @see #getTraderAccountGroupContext(Component) 
     */
    public TraderAccountGroupContext getTraderAccountGroupContext() {
        return getTraderAccountGroupContext(null);
    }

    /**
     * Retrieves the <code>TraderAccountGroupContext</code> for the given
     * component, creating it on first use. Outside JTrader the component
     * is ignored and a single shared context is returned.
     * @see #getTraderAccountGroupContext() 
     */
    public TraderAccountGroupContext getTraderAccountGroupContext(Component component) {
    	
        // Outside JTrader every caller maps to the null key, which HashMap accepts, so all of them
        // share one context.
        component =
            isJTrader() ? component : null;

        TraderAccountGroupContext context = mapTraderAccountGroup.get(component);
        // Created on first use for each key; nothing in this class removes entries, so each
        // component's context lasts for the life of the process.
        if(context == null) {
    		context = new TraderAccountGroupContext();
    		mapTraderAccountGroup.put(component, context);
        }
        return context;
    }

    public MessageLogger getMessageLogger() {
    	return this.messageLogger;
    }

	public HelpManager getHelpManager() {
		return this.helpManager;
	}

	public void setHelpManager(HelpManager helpManager) {
		this.helpManager = helpManager;		
	}
}
