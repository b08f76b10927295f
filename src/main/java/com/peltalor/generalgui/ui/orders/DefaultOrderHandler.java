/*
 * Keeps the trading state of one trading window and turns it into orders placed, amended and
 * cancelled through the session's order manager. Each setter stores its value and fires a property
 * change with the old and new values. Setters that touch the tradable, the account or the lots
 * also recompute the order-context flag and the enabled state of the cached actions. A new order
 * is built by createOrderSpecification and chooseOrderType, then passes checkSpecification, the
 * fat finger check and an optional confirmation before placeOrder; orderPlaced then starts a
 * queued timer, records references, fires a trade action event and resets the lots. Two static
 * maps are shared by all handlers: heldOrders for deactivated orders and queuedTimers for
 * unanswered orders. Actions are created lazily by getAction and run through performAction, and
 * saveState and loadState keep the settings in a Preferences node.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.InactiveType;
import com.peltalor.api.LimitFASOrderSpecification;
import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.ticket.RFQTradeTicket;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Message;
import com.peltalor.util.PlaySoundsManager;
import com.peltalor.util.PropertyChangeSupportEx;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.PersistantAutoSourceFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * The order handler of a trading window: it holds the state the window trades with (selected tradable,
 * orders and accounts, lots, clip sizes, prices, order type and flags), fires a property change for every
 * change of it, and places, amends, cancels, pulls, activates and deactivates orders through the order
 * manager of the session.
 */
public class DefaultOrderHandler extends PropertyChangeSupportEx implements OrderHandler {

    private static final Logger logger = Logger.getLogger(DefaultOrderHandler.class);
    /**
     * Every exception and dialog text here comes from this bundle; ResourceBundle.getString throws
     * MissingResourceException at the call when a key is absent.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** The id of the request-for-quote order type of an exchange. */
    private static final int RFQ_ORDER_TYPE = 15;

    /** Tradable price types (see Tradable.getPrice). */
    private static final int BID_PRICE = 0;
    private static final int OFFER_PRICE = 1;
    private static final int LAST_PRICE = 5;
    private static final int CLOSING_PRICE = 29;

    /** Preference keys. */
    private static final String LOTS_KEY = "lots";
    private static final String CLIPSIZE_KEY = "clipsize";
    private static final String MIN_CLIPSIZE_KEY = "minclipsize";
    private static final String HIDDEN_VOLUME_KEY = "hiddenVolume";
    private static final String ORDER_SPEC_TYPE_KEY = "orderSpecificationType";
    /**
     * This key stores savedAutoLots rather than autoLots, so an auto lots change made with save
     * false is not persisted.
     */
    private static final String USE_DEFAULT_QUANTITY_KEY = "useDefaultQuantity";
    private static final String DEFAULT_LOTS_ENABLED_KEY = "defaultLotsEnabled";
    private static final String IMPLIEDS_KEY = "implieds";
    /**
     * The account at position 0 is saved under this bare key and every other position under this
     * key, a dot and the position; saveState and loadState both depend on that format.
     */
    private static final String ACCOUNT_KEY = "selectedAccount";
    private static final String TRADABLE_KEY = "selectedTradable";
    private static final String ORDER_TYPE_KEY = "orderType";
    private static final String LOTS_MULTIPLE_KEY = "lotsMultiple";
    private static final String REFERENCE_KEY = "reference";
    private static final String BIG_REFERENCE_KEY = "bigReference";
    private static final String INACTIVE_TYPE_KEY = "inactiveType";
    private static final String SPEC_HEDGE_KEY = "speculativeHedgeType";
    private static final String ICEBERG_TYPE_KEY = "icebergType";
    private static final String OPEN_CLOSE_KEY = "openclose";
    private static final String RANDOM_KEY = "random";
    private static final String POSITION_FILTER_KEY = "positionFilter";

    /** The pull actions offered by the pull menus, in menu order. */
    private static final String[] PULL_ACTION_IDS = new String[] {
            PULL_CONTRACT_BIDS_ACTION,
            PULL_CONTRACT_OFFERS_ACTION,
            PULL_CONTRACT_ORDERS_ACTION,
            PULL_CONTRACT_ALL_ACTION,
            PULL_SELECTED_ORDERS_ACTION };

    /** Every action id this handler makes an action for. */
    private static final String[] ACTION_IDS = new String[] {
            PULL_ALL_ACCOUNT_ORDERS_ACTION, PULL_CONTRACT_ALL_ACTION, PULL_CONTRACT_BIDS_ACTION,
            PULL_CONTRACT_OFFERS_ACTION, PULL_CONTRACT_ORDERS_ACTION, PULL_SELECTED_ORDERS_ACTION,
            PULL_BIDS_CALL_ACTION, PULL_OFFERS_CALL_ACTION, PULL_ORDERS_CALL_ACTION,
            PULL_BIDS_PUT_ACTION, PULL_OFFERS_PUT_ACTION, PULL_ORDERS_PUT_ACTION,
            ACTIVATE_SELECTED_ORDERS_ACTION, DEACTIVATE_SELECTED_ORDERS_ACTION, TRANSFER_SELECTED_ORDERS_ACTION,
            PLACE_BID_MARKET_ACTION, PLACE_OFFER_MARKET_ACTION,
            BUY_AT_OFFER_ACTION, SELL_AT_OFFER_ACTION, BUY_AT_BID_ACTION, SELL_AT_BID_ACTION,
            HIT_ACTION, TAKE_ACTION };

    /** Orders deactivated by a handler: they were pulled from the market and are held here until activated. */
    private static final Map<Order, OrderSpecification> heldOrders =
        Collections.synchronizedMap(new HashMap<Order, OrderSpecification>());

    /** The queued-order timers, one per order. */
    private static final Map<Order, Timer> queuedTimers = Collections.synchronizedMap(new HashMap<Order, Timer>());

    /**
     * Null when nothing is chosen; isActionEnabled turns off every action except the account-wide
     * pull and the selection-based ones until a tradable is set.
     */
    private Tradable selectedTradable;
    /**
     * Never null: setSelectedOrders turns null into an empty array and stores a copy, so changes
     * to the caller's array do not reach the handler.
     */
    private Order[] selectedOrders = new Order[0];
    /**
     * Accounts by position. Position 0 is the account orders are placed with and the only one the
     * order context checks. A position with no account has no entry, because null is removed
     * rather than stored.
     */
    private Map<Integer, TraderAccount> traderAcctMap = new HashMap<Integer, TraderAccount>();
    private String selectedPositionFilter = "";

    /**
     * Kept at or above minValue by setLotsValue; the order context is valid only while it is above
     * 0.
     */
    private int lots;
    /**
     * After setClipSize or setMinClipSize, minClipSize is at most clipSize whenever clipSize is
     * positive; both values are kept at 0 or more.
     */
    private int clipSize;
    private int minClipSize;
    private int hiddenVolume;
    private int orderSpecificationType = ORDER_SPEC_TYPE_NORMAL;
    /**
     * Lower bound for the lots, applied by setLotsValue; setMinValue lifts the lots up to it but
     * fires no event of its own.
     */
    private int minValue = NORMAL_MIN_VALUE;
    private LotsMultiple lotsMultiple = LotsMultiple.UNITS;

    private boolean random;
    private boolean impliedPrices = true;
    /**
     * With autoLots on, the lots follow the contract default quantity and go back to it after each
     * placed order. lotsEdited records that the user changed them since, and savedAutoLots is the
     * value saveState writes.
     */
    private boolean autoLots;
    private boolean savedAutoLots;
    private boolean lotsEdited;
    /**
     * When off, neither applyTradableDefaults nor resetLotsToDefault touches the lots, even with
     * auto lots on.
     */
    private boolean defaultLotsEnabled = true;
    /**
     * When on, orderPlaced adds the references of each placed order to the suggestion lists.
     */
    private boolean updateReference = true;
    private boolean orderTypeOCO;
    /**
     * Derived in setSelectedTradable from the exchange behaviour of the selected tradable; there
     * is no setter.
     */
    private boolean fxMode;
    /**
     * The last computed context, kept only to supply the old value of the
     * HAS_ORDER_CONTEXT_PROPERTY event; hasValidOrderContext recomputes instead of reading it.
     */
    private boolean validOrderContext;

    /**
     * One price per price field, indexed 0 to MAX_PRICES - 1; any entry may be null.
     */
    private Price[] prices = new Price[MAX_PRICES];
    private OrderType orderType;
    /**
     * The type's name is kept beside the object so the type can be found again on the exchange of
     * a newly selected tradable, or held from loadState until some exchange knows it.
     */
    private String orderTypeName;
    private Date goodTillDate;
    private Date triggerTime;
    private int priority;
    private SpeculativeHedgeType speculativeHedgeType = SpeculativeHedgeType.NONE;
    private IcebergType icebergType = IcebergType.FIXED;
    private InactiveType inactiveType;
    /**
     * -1 means no open/close value is set; getOpenClose(true) shows it as 0.
     */
    private int openClose = -1;
    private WholeSaleAndOCO wholeSaleAndOCO = WholeSaleAndOCO.BASIS;
    private String reference = "";
    private String bigReference = "";

    private Component parent;
    /**
     * Starts at 1 for the creator; each addRef needs a matching dispose before the listeners are
     * dropped.
     */
    private int refCount = 1;
    /**
     * A LinkedHashSet keeps listeners in the order they were added and drops duplicates; every
     * access locks the set itself.
     */
    private Set<TradeActionListener> tradeActionListenerSet = new LinkedHashSet<TradeActionListener>();
    /**
     * Filled lazily by getAction with one action per id, and locked during creation and while
     * updateActionStates walks it.
     */
    private Map<String, BasicAction> actions = new HashMap<String, BasicAction>();

    public DefaultOrderHandler() {
        this(null);
    }

    /**
     * @param parent the component of the trading window, used as the parent of the dialogs and to find the
     * trader account group of the window
     */
    public DefaultOrderHandler(Component parent) {
        this.parent = parent;
        // Used when the trading settings cannot be read; the try block below may replace it.
        inactiveType = InactiveType.LOCAL_INACTIVE;
        try {
            GUIContractSettings contractSettings = GUISettings.getContractSettings();
            // Assigned directly rather than through setLotsValue, since no listener can be
            // registered yet; minValue is not applied here, and a negative default quantity
            // becomes 0, which leaves the order context invalid until lots are set.
            lots = Math.max(0, contractSettings.getDefaultQuantity());
            inactiveType = GUISettings.getTradingSettings().getRemoteInactive() ?
                    InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE;
        } catch (RuntimeException e) {
            // Any runtime failure of the settings leaves lots at 0 and the inactive type local, so
            // a handler can still be built without settings.
            logger.debug("No settings for the order handler defaults: " + e.getMessage());
        }

        // Any default account found becomes position 0 before a listener exists, so no change
        // event is fired for it.
        TraderAccount account = findDefaultAccount(null);
        if (account != null) {
            traderAcctMap.put(Integer.valueOf(0), account);
        }
        // Cached here so the first updateOrderContext call fires with the correct old value.
        validOrderContext = computeValidOrderContext();
    }

    private static String format(String key, Object... args) {
        // MessageFormat fills the {0}, {1} placeholders of the bundle pattern with the arguments
        // in order, formatting numbers for the default locale, so an Integer 1500 shows as 1,500
        // in an English locale.
        return MessageFormat.format(bundle.getString(key), args);
    }

    private static Session getSession() throws OrderException {
        // An unset session context (IllegalStateException) and a null session both end as one
        // OrderException, so callers only have to handle OrderException.
        Session session = null;
        try {
            session = SessionContext.getSessionContext().getSession();
        } catch (IllegalStateException e) {
            session = null;
        }
        if (session == null) {
            throw new OrderException(bundle.getString("OrderNoSession"));
        }
        return session;
    }

    private static OrderManager getOrderManager() throws OrderException {
        OrderManager orderManager = getSession().getOrderManager();
        // A session without an order manager gets the same message as having no session at all.
        if (orderManager == null) {
            throw new OrderException(bundle.getString("OrderNoSession"));
        }
        return orderManager;
    }

    private static GUITradingSettings tradingSettings() {
        return GUISettings.getTradingSettings();
    }

    /**
     * The account to trade a tradable with when none is chosen: the account the contract settings name for
     * it, else the default account of the window's account group, else the session's default account.
     */
    private TraderAccount findDefaultAccount(Tradable tradable) {
        TraderAccount account = null;
        try {
            // A RuntimeException from the contract settings counts as no account and moves on to
            // the next source instead of failing the caller.
            account = GUISettings.getContractSettings().getTraderAccount(tradable, true);
        } catch (RuntimeException e) {
            account = null;
        }
        if (account == null) {
            try {
                SessionContext context = SessionContext.getSessionContext();
                // The account group is looked up for this handler's parent component, so handlers
                // of different windows can get different defaults.
                account = context.getTraderAccountGroupContext(parent).getSelectedDefaultTraderAccount();
                // The session's own default account is tried only when a session exists; a failure
                // anywhere here gives null.
                if (account == null && context.getSession() != null) {
                    account = context.getSession().getRefDataManager().getDefaultTraderAccount();
                }
            } catch (RuntimeException e) {
                account = null;
            }
        }
        return account;
    }

    private void updateOrderContext() {
        // Must run after any change of tradable, account or lots; setSelectedTradable,
        // setSelectedAccount and setLotsValue call it.
        boolean old = validOrderContext;
        validOrderContext = computeValidOrderContext();
        firePropertyChange(HAS_ORDER_CONTEXT_PROPERTY, old, validOrderContext);
    }

    private boolean computeValidOrderContext() {
        TraderAccount account = getSelectedAccount();
        // All four must hold: a tradable, an account at position 0, that account reporting itself
        // tradable, and lots above 0. For example, lots of 0 after a negative default quantity
        // make it false whatever else is chosen.
        return selectedTradable != null && account != null && account.isTradable() && lots > 0;
    }

    /** Enables the actions for the current selection and tells the listeners to do the same. */
    private void updateActionStates() {
        // Locked like getAction, so an action cannot be added to the map while it is being walked.
        synchronized (actions) {
            Iterator<Map.Entry<String, BasicAction>> it = actions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BasicAction> entry = it.next();
                entry.getValue().setEnabled(isActionEnabled(entry.getKey()));
            }
        }
        // Fired as FALSE to TRUE every time, so listeners always get a change to react to and
        // refresh their own actions.
        firePropertyChange(UPDATE_ACTION_STATES, Boolean.FALSE, Boolean.TRUE);
    }

    public void fireTradeActionEvent(TradeActionEvent event) {
        List<TradeActionListener> listeners;
        synchronized (tradeActionListenerSet) {
            // The copy is taken under the lock, so listeners run without holding it and may add or
            // remove listeners during the event without a ConcurrentModificationException.
            listeners = new ArrayList<TradeActionListener>(tradeActionListenerSet);
        }
        for (TradeActionListener listener : listeners) {
            listener.tradeActionPerformed(event);
        }
    }

    public void addTradeActionListener(TradeActionListener listener) {
        synchronized (tradeActionListenerSet) {
            tradeActionListenerSet.add(listener);
        }
    }

    public void removeTradeActionListener(TradeActionListener listener) {
        synchronized (tradeActionListenerSet) {
            tradeActionListenerSet.remove(listener);
        }
    }

    public void setSelectedTradable(Tradable tradable) {
        setSelectedTradable(tradable, true);
    }

    /**
     * @param changeDefaults true to apply the contract defaults of the tradable (lots, account, order type)
     */
    public void setSelectedTradable(Tradable tradable, boolean changeDefaults) {
        Tradable old = selectedTradable;
        // Compared by identity: setting the same tradable again fires nothing and does not apply
        // the defaults a second time.
        if (old == tradable) {
            return;
        }
        selectedTradable = tradable;
        if (changeDefaults && tradable != null) {
            // Contract defaults are applied before the tradable event fires, so listeners already
            // see the new lots, account and order type.
            applyTradableDefaults(tradable);
        }
        // The remembered type name is looked up on the new tradable's exchange; when that exchange
        // has no type of that name, the current OrderType object stays selected.
        if (orderTypeName != null && tradable != null && tradable.getExchange() != null) {
            OrderType type = tradable.getExchange().getOrderType(orderTypeName);
            if (type != null) {
                setOrderType(type);
            }
        }
        firePropertyChange(SELECTED_TRADABLE_PROPERTY, old, tradable);

        boolean oldFx = fxMode;
        // FX mode is on only for the FX and IFX exchange behaviours; no tradable or no exchange
        // turns it off.
        fxMode = tradable != null && tradable.getExchange() != null
            && (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.FX
                || tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.IFX);
        firePropertyChange(FX_MODE_PROPERTY, oldFx, fxMode);
        // Order context and action states are refreshed last, since they depend on the tradable,
        // account and lots just set.
        updateOrderContext();
        updateActionStates();
    }

    /** Applies the contract settings of the tradable: default lots, default account and order type. */
    private void applyTradableDefaults(Tradable tradable) {
        try {
            GUIContractSettings contractSettings = GUISettings.getContractSettings();
            // Lots follow the contract default only when auto lots and default lots are both on; a
            // negative default means none is set and leaves the lots as they are.
            if (autoLots && defaultLotsEnabled) {
                int defaultLots = contractSettings.getContractDefaultQuantity(tradable, true);
                if (defaultLots >= 0) {
                    // Cleared before setting, so lots taken from the defaults do not count as user
                    // edits.
                    lotsEdited = false;
                    setLotsValue(defaultLots);
                }
            }
            // An account or order type from the settings replaces the current one only when the
            // settings return one; otherwise the current choice is kept.
            TraderAccount account = contractSettings.getTraderAccount(tradable, false);
            if (account != null) {
                setSelectedAccount(account);
            }
            OrderType type = contractSettings.getOrderType(tradable, false);
            if (type != null) {
                setOrderType(type);
            }
        } catch (RuntimeException e) {
            // A settings failure part way through keeps whatever defaults were applied before it.
            logger.debug("No contract defaults for " + tradable + ": " + e.getMessage());
        }
    }

    public Tradable getSelectedTradable() {
        return selectedTradable;
    }

    public void setSelectedOrders(Order[] orders) {
        Order[] old = selectedOrders;
        // Cloned so later changes to the caller's array do not change the selection.
        selectedOrders = orders == null ? new Order[0] : (Order[]) orders.clone();
        firePropertyChange(SELECTED_ORDERS_PROPERTY, old, selectedOrders);
        // ORDER_TRADABLE carries only the tradable of the first selected order; an empty selection
        // gives null.
        Tradable oldTradable = old.length > 0 ? old[0].getTradable() : null;
        Tradable newTradable = selectedOrders.length > 0 ? selectedOrders[0].getTradable() : null;
        firePropertyChange(ORDER_TRADABLE, oldTradable, newTradable);
        updateActionStates();
    }

    public Order[] getSelectedOrders() {
        // A copy, so callers cannot change the selection without going through setSelectedOrders.
        return (Order[]) selectedOrders.clone();
    }

    public void setSelectedAccount(TraderAccount account) {
        setSelectedAccount(0, account);
    }

    public void setSelectedAccount(int iPos, TraderAccount account) {
        Integer key = Integer.valueOf(iPos);
        TraderAccount old = traderAcctMap.get(key);
        // A null account removes the position instead of storing null, so getTraderAcctMap never
        // holds a null value.
        if (account == null) {
            traderAcctMap.remove(key);
        } else {
            traderAcctMap.put(key, account);
        }
        firePropertyChange(SELECTED_ACCOUNT_PROPERTY, old, account);
        // A change at any position refreshes the order context, although only position 0 counts in
        // it.
        updateOrderContext();
        updateActionStates();
    }

    public TraderAccount getSelectedAccount() {
        return getSelectedAccount(0);
    }

    public TraderAccount getSelectedAccount(int iPos) {
        return traderAcctMap.get(Integer.valueOf(iPos));
    }

    public Map<Integer, TraderAccount> getTraderAcctMap() {
        // A copy: changing it does not change the handler's accounts.
        return new HashMap<Integer, TraderAccount>(traderAcctMap);
    }

    public void setSelectedPositionFilter(String positionFilter) {
        String old = selectedPositionFilter;
        // Null is stored as the empty string, so getSelectedPositionFilter never returns null.
        selectedPositionFilter = positionFilter == null ? "" : positionFilter;
        firePropertyChange(SELECTED_POSITION_FILTER_PROPERTY, old, selectedPositionFilter);
    }

    public String getSelectedPositionFilter() {
        return selectedPositionFilter;
    }

    public void checkDefaultTraderAccount() {
        // Does nothing once position 0 has an account, so it can be called before every trade
        // without asking again.
        if (getSelectedAccount() != null) {
            return;
        }
        TraderAccount account = findDefaultAccount(selectedTradable);
        // With no default found, the session's tradable accounts are collected from its reference
        // data.
        if (account == null) {
            List<TraderAccount> accounts = new ArrayList<TraderAccount>();
            try {
                ListModel model = getSession().getRefDataManager().getTraderAccounts();
                for (int i = 0; i < model.getSize(); i++) {
                    TraderAccount ta = (TraderAccount) model.getElementAt(i);
                    if (ta.isTradable()) {
                        accounts.add(ta);
                    }
                }
            } catch (OrderException e) {
                // Without a session the list stays empty and no account is chosen; nothing is
                // thrown to the caller.
                logger.warn("Cannot choose an account: " + e.getMessage());
            }
            // One tradable account is taken without asking; several open a choice dialog starting
            // on the first; none leaves position 0 empty.
            if (accounts.size() == 1) {
                account = accounts.get(0);
            } else if (accounts.size() > 1) {
                TraderAccount[] choices = accounts.toArray(new TraderAccount[accounts.size()]);
                Object choice = JOptionPane.showInputDialog(parent,
                        bundle.getString("SelectAccountText"),
                        bundle.getString("SelectAccountTitle"), JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
                // Cancelling the dialog returns null, which fails the instanceof test and leaves
                // position 0 empty.
                if (choice instanceof TraderAccount) {
                    account = (TraderAccount) choice;
                }
            }
        }
        if (account != null) {
            setSelectedAccount(account);
        }
    }

    public int getLots() {
        return lots;
    }

    /** Lots set by the user: they count as edited when auto lots is on. */
    public void setLots(int lots) {
        // Only with auto lots on does an entry count as an edit, so that resetLotsToDefault later
        // knows to fire AUTO_LOTS_PROPERTY.
        if (autoLots) {
            lotsEdited = true;
        }
        setLotsValue(lots);
    }

    /** Sets the lots (bounded below by the minimum value) and fires the change. */
    private void setLotsValue(int newLots) {
        int old = lots;
        // Only a lower bound is applied here; getMaxValue gives editors the upper limit. For
        // example, with minValue 1 a request for 0 stores 1.
        lots = Math.max(newLots, minValue);
        firePropertyChange(LOTS_PROPERTY, old, lots);
        updateOrderContext();
    }

    public boolean isLotsEdited() {
        return lotsEdited;
    }

    public void enableDefaultLots(boolean enableDefaultLots) {
        defaultLotsEnabled = enableDefaultLots;
    }

    public boolean isDefaultLotsEnabled() {
        return defaultLotsEnabled;
    }

    public boolean isDefaultLotsSetForTradable() {
        if (selectedTradable == null) {
            return false;
        }
        try {
            // The false argument asks only about this contract; a negative quantity means it has
            // no default of its own.
            return GUISettings.getContractSettings().getContractDefaultQuantity(selectedTradable, false) >= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** With auto lots on, puts the lots back to the default quantity of the selected tradable. */
    public void resetLotsToDefault() {
        if (!autoLots || !defaultLotsEnabled) {
            return;
        }
        int defaultLots = -1;
        try {
            GUIContractSettings contractSettings = GUISettings.getContractSettings();
            // Without a tradable the general default quantity is used; with one, the contract
            // default for it.
            defaultLots = selectedTradable == null ? contractSettings.getDefaultQuantity()
                    : contractSettings.getContractDefaultQuantity(selectedTradable, true);
        } catch (RuntimeException e) {
            logger.debug("No default quantity: " + e.getMessage());
        }
        boolean wasEdited = lotsEdited;
        // The edited flag is cleared even when no default is found, so the lots no longer count as
        // user edits.
        lotsEdited = false;
        if (defaultLots >= 0) {
            setLotsValue(defaultLots);
        }
        // Fired with null as the old value, so listeners hear of the reset even though autoLots
        // itself has not changed.
        if (wasEdited) {
            firePropertyChange(AUTO_LOTS_PROPERTY, null, Boolean.valueOf(autoLots));
        }
    }

    public void updateLotsAccordingTo(TradeInitiator tradeInitiator, Price price) {
        if (tradeInitiator == null || selectedTradable == null) {
            return;
        }
        try {
            // The initiator works out the lots from this handler and the price; the result still
            // passes the minValue bound, and lotsEdited is left as it is.
            setLotsValue(tradeInitiator.getLots(this, price));
        } catch (RuntimeException e) {
            logger.debug("Cannot work out the lots of " + tradeInitiator + ": " + e.getMessage());
        }
    }

    public void setAutoLots(boolean autoLots) {
        setAutoLots(autoLots, true);
    }

    /**
     * @param save true to keep the setting in the saved state of the handler
     */
    public void setAutoLots(boolean autoLots, boolean save) {
        boolean old = this.autoLots;
        this.autoLots = autoLots;
        if (save) {
            // With save false only the live value changes; saveState keeps writing the earlier
            // savedAutoLots.
            savedAutoLots = autoLots;
        }
        if (autoLots) {
            // Turning auto lots on puts the lots back to the default at once; turning it off only
            // clears the edited flag.
            resetLotsToDefault();
        } else {
            lotsEdited = false;
        }
        // Fired after any lots change above, so listeners see the new lots before the auto lots
        // event.
        firePropertyChange(AUTO_LOTS_PROPERTY, old, autoLots);
    }

    public boolean getAutoLots() {
        return autoLots;
    }

    public LotsMultiple getLotsMultiple() {
        return lotsMultiple;
    }

    public void setLotsMultiple(LotsMultiple lotMult) {
        LotsMultiple old = lotsMultiple;
        lotsMultiple = lotMult == null ? LotsMultiple.UNITS : lotMult;
        firePropertyChange(LOTS_MULTIPLIER_PROPERTY, old, lotsMultiple);
    }

    public int getMaxValue() {
        if (selectedTradable != null) {
            try {
                // Only the high fat finger limit bounds the lots editors; a limit of 0 or less, no
                // tradable or a settings failure all give Integer.MAX_VALUE.
                int high = tradingSettings().getFatFingerLimits(selectedTradable)[GUITradingSettings.HIGH_LIMIT_INDEX];
                if (high > 0) {
                    return high;
                }
            } catch (RuntimeException e) {
                logger.debug("No fat finger limits: " + e.getMessage());
            }
        }
        return Integer.MAX_VALUE;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        // Raising the minimum above the current lots lifts the lots to it; lowering it never
        // changes the lots.
        this.minValue = minValue;
        if (lots < minValue) {
            setLotsValue(minValue);
        }
    }

    public void setOrderSpecificationType(int orderSpecificationType) {
        int old = this.orderSpecificationType;
        this.orderSpecificationType = orderSpecificationType;
        firePropertyChange("orderSpecificationType", old, orderSpecificationType);
    }

    public int getOrderSpecificationType() {
        return orderSpecificationType;
    }

    public void setClipSize(int clipsize) {
        int old = clipSize;
        // Negative clip sizes are stored as 0.
        clipSize = Math.max(0, clipsize);
        firePropertyChange(CLIPSIZE_PROPERTY, old, clipSize);
        // A positive clip below the minimum pulls the minimum down, e.g. clip 5 with minimum 8
        // sets the minimum to 5; setMinClipSize then finds them equal and stops, so the two
        // setters cannot loop. A clip of 0 leaves the minimum as it is.
        if (clipSize > 0 && minClipSize > clipSize) {
            setMinClipSize(clipSize);
        }
    }

    public int getClipSize() {
        return clipSize;
    }

    public void setMinClipSize(int clipsize) {
        int old = minClipSize;
        minClipSize = Math.max(0, clipsize);
        firePropertyChange(MIN_CLIPSIZE_PROPERTY, old, minClipSize);
        // A minimum above the clip raises the clip to it, e.g. minimum 10 with clip 4, or minimum
        // 3 with clip 0, sets the clip to the minimum; setClipSize then finds the minimum no
        // larger and stops.
        if (minClipSize > clipSize) {
            setClipSize(minClipSize);
        }
    }

    public int getMinClipSize() {
        return minClipSize;
    }

    public void setHiddenVolume(int hiddenVolume) {
        int old = this.hiddenVolume;
        // Negative hidden volumes are stored as 0.
        this.hiddenVolume = Math.max(0, hiddenVolume);
        firePropertyChange("hiddenVolume", old, this.hiddenVolume);
    }

    public int getHiddenVolume() {
        return hiddenVolume;
    }

    public void setRandom(boolean isRandom) {
        boolean old = random;
        random = isRandom;
        firePropertyChange("random", old, random);
    }

    public boolean isRandom() {
        return random;
    }

    public boolean hasValidOrderContext() {
        // Recomputed instead of reading the cached flag, so it also reflects changes made without
        // updateOrderContext, such as the account becoming untradable.
        return computeValidOrderContext();
    }

    public void setImpliedPrices(boolean impliedPrices) {
        boolean old = this.impliedPrices;
        this.impliedPrices = impliedPrices;
        firePropertyChange(IMPLIED_PRICES_PROPERTY, old, impliedPrices);
    }

    public boolean getImpliedPrices() {
        return impliedPrices;
    }

    public boolean isInFxMode() {
        return fxMode;
    }

    public void setPrice(int priceFieldNumber, Price price) {
        // An index out of range throws here, while getPrice answers null for the same index.
        if (priceFieldNumber < 0 || priceFieldNumber >= MAX_PRICES) {
            throw new IllegalArgumentException("No price field " + priceFieldNumber);
        }
        Price old = prices[priceFieldNumber];
        prices[priceFieldNumber] = price;
        // Each field has its own property name, PRICE_CHANGE followed by the index, so field 2
        // fires PRICE_CHANGE + "2" and listeners can watch a single field.
        firePropertyChange(PRICE_CHANGE + priceFieldNumber, old, price);
    }

    public Price getPrice(int priceFieldNumber) {
        if (priceFieldNumber < 0 || priceFieldNumber >= MAX_PRICES) {
            return null;
        }
        return prices[priceFieldNumber];
    }

    /** The price fields of this handler show the handler's prices. */
    public boolean isPriceTrackingEnabled(int priceNum) {
        return priceNum >= 0 && priceNum < MAX_PRICES;
    }

    public void checkEnabled() {
        // Fired as FALSE to TRUE every time, so listeners always get it as a change and recheck
        // what they enable.
        firePropertyChange(CHECK_ENABLED, Boolean.FALSE, Boolean.TRUE);
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        OrderType old = this.orderType;
        this.orderType = orderType;
        // The name is kept beside the object so setSelectedTradable and loadState can find the
        // same kind of type on another exchange; null clears both.
        orderTypeName = orderType == null ? null : orderType.getName();
        firePropertyChange(ORDER_TYPE_CHANGE, old, orderType);
    }

    /** The ids of the order types of the exchange that the tickets of this handler support. */
    public int[] getSupportedOrderTypes(Exchange exchange) {
        // No exchange gives an empty array rather than null.
        if (exchange == null) {
            return new int[0];
        }
        int[] ticketTypes = getSupportedTicketTypes();
        ListModel types = exchange.getOrderTypes();
        List<Integer> ids = new ArrayList<Integer>();
        // Keeps the exchange's order of types, and the break adds each type at most once even if
        // several ticket types match it.
        for (int i = 0; i < types.getSize(); i++) {
            OrderType type = (OrderType) types.getElementAt(i);
            for (int j = 0; j < ticketTypes.length; j++) {
                if (type.getTicketTypeId() == ticketTypes[j]) {
                    ids.add(Integer.valueOf(type.getOrderTypeId()));
                    break;
                }
            }
        }
        // Unboxed into an int array, e.g. exchange types with ticket ids 3, 7 and 3 against
        // supported ticket types {3} give the ids of the first and third types.
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i).intValue();
        }
        return result;
    }

    public int[] getSupportedTicketTypes() {
        // A copy is returned, so a caller changing the array does not change what later calls
        // return.
        return (int[]) supportedOrderTypes.clone();
    }

    public void setGoodTillDate(Date gtd) {
        Date old = goodTillDate;
        goodTillDate = gtd;
        firePropertyChange(GTD, old, gtd);
    }

    public Date getGoodTillDate() {
        return goodTillDate;
    }

    public void setSpeculativeHedgeType(SpeculativeHedgeType specType) {
        setSpeculativeHedgeType(specType, false);
    }

    /**
     * @param user true when the user chose the type by hand: a SPECULATIVE_HEDGE_CHANGE is fired as well
     */
    public void setSpeculativeHedgeType(SpeculativeHedgeType specType, boolean user) {
        SpeculativeHedgeType old = speculativeHedgeType;
        // Null is stored as NONE, so the getter never returns null.
        speculativeHedgeType = specType == null ? SpeculativeHedgeType.NONE : specType;
        firePropertyChange(SPECULATIVE_HEDGE_TYPE, old, speculativeHedgeType);
        if (user) {
            firePropertyChange(SPECULATIVE_HEDGE_CHANGE, old, speculativeHedgeType);
        }
    }

    public SpeculativeHedgeType getSpeculativeHedgeType() {
        return speculativeHedgeType;
    }

    public void setIcebergType(IcebergType icebergType) {
        IcebergType old = this.icebergType;
        // Null is stored as FIXED.
        this.icebergType = icebergType == null ? IcebergType.FIXED : icebergType;
        firePropertyChange(ICEBERG_TYPE, old, this.icebergType);
    }

    public int getOpenClose() {
        return openClose;
    }

    /**
     * @param forEditDisplay true for the value an edit field shows (0 when none is set)
     */
    public int getOpenClose(boolean forEditDisplay) {
        // -1 means none is set; an edit field then shows 0, while getOpenClose() and
        // getOpenClose(false) return -1.
        return forEditDisplay && openClose < 0 ? 0 : openClose;
    }

    public void setOpenClose(int openClose) {
        int old = this.openClose;
        this.openClose = openClose;
        firePropertyChange(OPEN_CLOSE_CHANGED, old, openClose);
    }

    public boolean isOrderTypeOCO() {
        return orderTypeOCO;
    }

    public void setOrderTypeOCO(boolean orderTypeOCO) {
        boolean old = this.orderTypeOCO;
        this.orderTypeOCO = orderTypeOCO;
        firePropertyChange("orderTypeOCO", old, orderTypeOCO);
    }

    public void setWholeSaleAndOCO(WholeSaleAndOCO orderType) {
        WholeSaleAndOCO old = wholeSaleAndOCO;
        wholeSaleAndOCO = orderType;
        firePropertyChange("wholeSaleAndOCO", old, orderType);
    }

    public WholeSaleAndOCO getWholeSaleAndOCO() {
        return wholeSaleAndOCO;
    }

    public void setInactiveType(InactiveType inactiveType) {
        InactiveType old = this.inactiveType;
        // Null is stored as the local inactive type.
        this.inactiveType = inactiveType == null ? InactiveType.LOCAL_INACTIVE : inactiveType;
        firePropertyChange("inactiveType", old, this.inactiveType);
    }

    public InactiveType getInactiveType() {
        return inactiveType;
    }

    public TicketMode getTicketMode() {
        return TicketMode.BUY_OR_SELL;
    }

    public ProtectOrderTickType getProtectOrderTickType() {
        return ProtectOrderTickType.POTT_TICK;
    }

    public void setReference(String reference) {
        String old = this.reference;
        // Null is stored as the empty string, which saveState can always write.
        this.reference = reference == null ? "" : reference;
        firePropertyChange(REFERENCE_PROPERTY, old, this.reference);
    }

    public String getReference() {
        return reference;
    }

    public void setBigReference(String reference) {
        String old = bigReference;
        bigReference = reference == null ? "" : reference;
        firePropertyChange(BIG_REFERENCE_PROPERTY, old, bigReference);
    }

    public String getBigReference() {
        return bigReference;
    }

    /**
     * @param updateDefault true to add the references of the orders placed to the reference suggestions
     */
    public void setUpdateReference(boolean updateDefault) {
        updateReference = updateDefault;
    }

    public AutoSource getReferenceSuggestions() {
        return getReferenceSuggestions(Reference.REFERENCE);
    }

    public AutoSource getReferenceSuggestions(Reference reference) {
        // BIG_REFERENCE maps to its own suggestion context; any other value, null included, falls
        // to the ordinary reference context.
        String context = reference == Reference.BIG_REFERENCE ? BIG_REFERNCE_AUTOSOURCE_CONTEXT
                : REFERNCE_AUTOSOURCE_CONTEXT;
        return PersistantAutoSourceFactory.getInstance().getAutoSource(context);
    }

    public Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Date date) {
        Date old = triggerTime;
        triggerTime = date;
        firePropertyChange(SYOMS_TRIGGER_TIME_PROPERTY, old, date);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        int old = this.priority;
        this.priority = priority;
        firePropertyChange(SYOMS_PRIORITY, old, priority);
    }

    public Component getParent() {
        return parent;
    }

    public boolean canTrade(Tradable tradable, Price price, TradeInitiator side) {
        // Without a tradable or a side there is nothing to trade.
        if (tradable == null || side == null) {
            return false;
        }
        TradeActionCreator creator = side.getTradeActionCreator();
        // An initiator that creates no action is always allowed, whatever the price or account.
        if (creator == TradeActionCreator.NO_ACTION) {
            return true;
        }
        // A missing or non-number price blocks only initiators that need a price.
        if ((price == null || price.isNonNumberPrice()) && !side.allowNullPrice()) {
            return false;
        }
        // Only direct trades, confirmed trades and cancel actions need a tradable account at
        // position 0; any other creator passes without one.
        if (creator == TradeActionCreator.DIRECT_TRADE || creator == TradeActionCreator.CONFIRM_TRADE
                || creator == TradeActionCreator.CANCEL_ORDERS_ACTION) {
            TraderAccount account = getSelectedAccount();
            if (account == null || !account.isTradable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param mode the id of the side to trade (BuySell.getId())
     */
    public boolean canTrade(Tradable tradable, Price price, int mode) {
        TraderAccount account = getSelectedAccount();
        if (tradable == null || account == null || !account.isTradable()) {
            return false;
        }
        // Any side id other than buy, sell or two-sided is refused.
        if (mode != BuySell.BUY.getId() && mode != BuySell.SELL.getId() && mode != BuySell.TWO_SIDED.getId()) {
            return false;
        }
        // A null price is allowed; only a non-number price is refused.
        return price == null || !price.isNonNumberPrice();
    }

    /**
     * Checks the price of an order against the market, as the order price check of the contract settings asks
     * (a number of ticks around the last traded price): outside, the user is asked whether to send the order.
     * @return false when the user declined the order
     */
    public static boolean verifyOrderPrice(OrderSpecification orderSpec, Component parent) {
        // Without a specification or tradable there is nothing to check, so the order may go on.
        if (orderSpec == null || orderSpec.getTradable() == null) {
            return true;
        }
        Tradable tradable = orderSpec.getTradable();
        int ticks;
        try {
            ticks = GUISettings.getContractSettings().getOrderPriceCheck(tradable);
        } catch (RuntimeException e) {
            ticks = -1;
        }
        // A check of 0 ticks or less, or a settings failure, turns the price check off.
        if (ticks <= 0) {
            return true;
        }
        // Both order prices are checked in turn; a missing or non-number price is skipped.
        Price[] orderPrices = new Price[] { orderSpec.getPrice(), orderSpec.getPrice2() };
        Price reference = null;
        boolean referenceSought = false;
        for (int i = 0; i < orderPrices.length; i++) {
            Price orderPrice = orderPrices[i];
            if (orderPrice == null || orderPrice.isNonNumberPrice()) {
                continue;
            }
            // The reference price is fetched at most once, at the first numeric price, so an order
            // without numeric prices never needs a market price.
            if (!referenceSought) {
                reference = getReferencePrice(tradable, orderSpec.getBuySell());
                referenceSought = true;
                if (reference == null) {
                    // With no reference price the user decides, and that answer is returned at
                    // once without checking the second price.
                    return askUser(parent, bundle.getString("OrderNoLastPrice"), bundle.getString("OrderPriceTitle"));
                }
            }
            // The bounds are the reference moved the check's number of ticks each way; if a tick
            // is 0.25 and the check is 4, a reference of 100.00 allows 99.00 to 101.00, so a price
            // of 101.50 asks the user.
            Price maxPrice = reference.addTicks(ticks);
            Price minPrice = reference.addTicks(-ticks);
            double checkPrice = orderPrice.getPrice();
            if (checkPrice < minPrice.getPrice() || checkPrice > maxPrice.getPrice()) {
                String message = format("OrderPriceBounds", orderPrice, minPrice, maxPrice);
                // Declining for either price stops the order; accepting goes on to the next price.
                if (!askUser(parent, message, bundle.getString("OrderPriceTitle"))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The price an order price is checked against: the last traded, else the closing, else the market's. */
    private static Price getReferencePrice(Tradable tradable, BuySell buySell) {
        Price price = tradable.getPrice(LAST_PRICE, false);
        // A last price counts only with traded volume above 0; otherwise the closing price is
        // tried.
        if (isUsable(price) && price.getVolume() > 0) {
            return price;
        }
        price = tradable.getPrice(CLOSING_PRICE, false);
        if (isUsable(price)) {
            return price;
        }
        // A sell tries the bid first and a buy, or any other side, the offer; the other side of
        // the market is the last choice.
        int first = buySell == BuySell.SELL ? BID_PRICE : OFFER_PRICE;
        int second = buySell == BuySell.SELL ? OFFER_PRICE : BID_PRICE;
        price = tradable.getPrice(first, false);
        if (isUsable(price)) {
            return price;
        }
        price = tradable.getPrice(second, false);
        // Null when no price type gave a usable price, which verifyOrderPrice turns into a
        // question to the user.
        return isUsable(price) ? price : null;
    }

    private static boolean isUsable(Price price) {
        return price != null && !price.isNonNumberPrice();
    }

    private static boolean askUser(Component parent, String message, String title) {
        // Only an explicit Yes accepts; No or closing the dialog declines.
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Checks the lots of an order against the fat finger limits of its tradable: above the low limit a warning
     * sound plays, above the medium limit the user is asked, above the high limit the order is refused.
     * @return false when the user declined the order
     */
    private static boolean verifyOrderLots(OrderSpecification spec, Component parent) throws OrderException {
        int[] limits;
        try {
            // A settings failure means no fat finger check at all.
            limits = tradingSettings().getFatFingerLimits(spec.getTradable());
        } catch (RuntimeException e) {
            return true;
        }
        int orderLots = spec.getLots();
        int low = limits[GUITradingSettings.LOW_LIMIT_INDEX];
        int medium = limits[GUITradingSettings.MEDIUM_LIMIT_INDEX];
        int high = limits[GUITradingSettings.HIGH_LIMIT_INDEX];
        // Limits are checked from the highest down, so only the highest one exceeded acts, and a
        // limit of 0 or less is off. With limits 10, 50 and 100: 120 lots throw, 60 ask the user,
        // 20 play the lower sound and pass.
        if (high > 0 && orderLots > high) {
            playSound(GUITradingSettings.FAT_FINGER_UPPER_SOUND);
            // Above the high limit the order is refused by an exception instead of a false return,
            // so the user has no way to accept it.
            throw new OrderException(format("FatFingerHighLimit", Integer.valueOf(orderLots), Integer.valueOf(high)));
        }
        if (medium > 0 && orderLots > medium) {
            playSound(GUITradingSettings.FAT_FINGER_UPPER_SOUND);
            return askUser(parent, format("FatFingerMediumLimit",
                    Integer.valueOf(orderLots), Integer.valueOf(medium)), bundle.getString("FatFingerTitle"));
        }
        if (low > 0 && orderLots > low) {
            playSound(GUITradingSettings.FAT_FINGER_LOWER_SOUND);
            // Above the low limit the order still goes on; only a sound and a log entry mark it.
            logger.info("Order of " + orderLots + " lots is above the low limit of " + low + " lots");
        }
        return true;
    }

    private static void playSound(int index) {
        try {
            // Queued only when the user enabled this sound; a settings failure is logged and
            // swallowed, so a sound problem never stops an order.
            if (tradingSettings().isSoundEnabled(index)) {
                PlaySoundsManager.getInstance().setSoundIndexForQueue(index);
            }
        } catch (RuntimeException e) {
            logger.debug("Cannot play sound " + index + ": " + e.getMessage());
        }
    }

    /**
     * Checks that the two prices of an order (e.g. the stop and the limit) are no further apart than the
     * order price check of the tradable allows; when they are, the user is asked.
     */
    public boolean checkOrderLimitPrice(OrderSpecification spec, Component msgParent) {
        // Both prices and a tradable are needed; a single-price order passes.
        if (spec == null || spec.getPrice() == null || spec.getPrice2() == null || spec.getTradable() == null) {
            return true;
        }
        int ticks;
        try {
            ticks = GUISettings.getContractSettings().getOrderPriceCheck(spec.getTradable());
        } catch (RuntimeException e) {
            ticks = -1;
        }
        if (ticks <= 0) {
            return true;
        }
        // The gap between the two prices taken as a tick count with the sign dropped; if a tick is
        // 0.25, stop 100.00 and limit 101.25 are 5 apart, which asks the user when the check is 4.
        int offset = Math.abs(spec.getPrice().getPriceOffset(spec.getPrice2()));
        if (offset <= ticks) {
            return true;
        }
        return askUser(msgParent, format("OrderLimitPriceBounds",
                spec.getPrice(), spec.getPrice2(), Integer.valueOf(offset), Integer.valueOf(ticks)),
                bundle.getString("OrderPriceTitle"));
    }

    /** Refuses a specification that cannot be sent. */
    private static void checkSpecification(OrderSpecification spec) throws OrderException {
        // The checks run in this order and the first that fails throws, so a specification with
        // neither account nor lots reports the account.
        if (spec == null || spec.getTradable() == null) {
            throw new OrderException(bundle.getString("OrderNoTradable"));
        }
        if (spec.getTraderAccount() == null) {
            throw new OrderException(bundle.getString("OrderNoAccount"));
        }
        if (!spec.getTraderAccount().isTradable()) {
            throw new OrderException(format("OrderAccountNotTradable", spec.getTraderAccount().getFullDisplayName()));
        }
        if (spec.getLots() <= 0) {
            throw new OrderException(bundle.getString("OrderZeroLots"));
        }
        if (spec.getOrderType() == null) {
            throw new OrderException(format("OrderTypeNotSupported",
                    spec.getTradable().getExchange() == null ? "" : spec.getTradable().getExchange().getName()));
        }
        // Only types that need prices require the first price; the second price is not checked
        // here.
        if (spec.getOrderType().getNumPricesReqd() > 0 && spec.getPrice() == null) {
            throw new OrderException(bundle.getString("OrderNoPrice"));
        }
    }

    public void checkOrder(Order order, boolean showLog) throws OrderException {
        if (order == null) {
            throw new OrderException(bundle.getString("OrderNone"));
        }
        OrderInfo info = order.getOrderInfo();
        // A rejected order throws with its short id and the host's description; every other state
        // passes.
        if (info != null && info.getOrderState() == OrderInfo.REJECTED) {
            throw new OrderException(format("OrderRejected", info.getShortId(), info.getBackendDescription()));
        }
        if (showLog) {
            // An order without info logs only the word Order.
            logger.info("Order " + (info == null ? "" : info.getShortId() + " " + info.getStateDescription()));
        }
    }

    /** The order type to use for an order of the tradable at the price: the handler's, else limit or market. */
    private OrderType chooseOrderType(Tradable tradable, Price price) {
        Exchange exchange = tradable == null ? null : tradable.getExchange();
        // Without an exchange no type can be chosen; checkSpecification later refuses the null
        // type.
        if (exchange == null) {
            return null;
        }
        if (orderType != null) {
            // The handler's type is looked up again by name on this tradable's exchange, since
            // order types belong to an exchange.
            OrderType type = exchange.getOrderType(orderType.getName());
            // The handler's type is kept only when a price is given or it needs none; a type that
            // needs a price, with no price given, falls back to the exchange's market type.
            if (type != null && (price != null || type.getNumPricesReqd() == 0)) {
                return type;
            }
        }
        // A null price gives the market type, any price the limit type; either may be null on an
        // exchange without it.
        return exchange.getOrderType(price == null ? OrderType.MARKET : OrderType.LIMIT);
    }

    public OrderSpecification createOrderSpecification(BuySell buySell, Tradable tradable, int lots, Price price) {
        // The rest comes from the handler: the account at position 0, no second price, the clip
        // size, random flag, specification type, good-till date and reference.
        return createOrderSpecification(buySell, tradable, getSelectedAccount(), lots, price, null, clipSize,
                random, orderSpecificationType, goodTillDate, reference);
    }

    /**
     * @param customAccount the reference of the order
     */
    public OrderSpecification createOrderSpecification(BuySell buySell, Tradable tradable,
            TraderAccount tradingAccount, int lots, Price price1, Price price2, int clipSize, boolean isRandom,
            int orderSpecificationType, Date gtd, String customAccount) {
        // The type is chosen from the first price only.
        OrderType type = chooseOrderType(tradable, price1);
        // A type that needs no prices drops the first price, so a market order carries no limit
        // price; the second price is passed on as given.
        Price limitPrice = type != null && type.getNumPricesReqd() == 0 ? null : price1;
        OrderSpecification spec;
        // Only ORDER_SPEC_TYPE_LIMIT_FAS builds a LimitFASOrderSpecification; every other value
        // builds a plain specification.
        if (orderSpecificationType == ORDER_SPEC_TYPE_LIMIT_FAS) {
            spec = new LimitFASOrderSpecification(buySell, tradable, tradingAccount, type, limitPrice, price2, false,
                    openClose, gtd, customAccount, lots, 0);
        } else {
            spec = new OrderSpecification(buySell, tradable, tradingAccount, type, limitPrice, price2, lots, false,
                    openClose, gtd, customAccount);
        }
        // The big reference always comes from the handler, not from a parameter, and is set only
        // when it is not empty.
        if (bigReference != null && bigReference.length() > 0) {
            spec.setBigReference(bigReference);
        }
        return spec;
    }

    public Order newOrder(BuySell buySell, Tradable tradable, TraderAccount traderAcct, int lots, Price price,
            Price price2, int clipSize, boolean isRandom, int ordSpecType, boolean showLog, Component parent)
            throws OrderException {
        // The handler's good-till date and reference are used, not parameters.
        OrderSpecification spec = createOrderSpecification(buySell, tradable, traderAcct, lots, price, price2,
                clipSize, isRandom, ordSpecType, goodTillDate, reference);
        // showLog is passed on as the confirm flag, so it decides whether the confirmation dialog
        // shows.
        return newOrder(spec, showLog, parent);
    }

    /**
     * Sends an order: checks it, asks the user to confirm it when asked to, and places it with the session.
     * @param confirm true to show the order confirmation dialog first
     * @return the order, or null when the user declined it
     */
    public Order newOrder(OrderSpecification orderSpecification, boolean confirm, Component parent)
            throws OrderException {
        // Specification problems throw before any dialog is shown.
        checkSpecification(orderSpecification);
        // The handler's own component is used when no parent is given.
        Component dialogParent = parent == null ? this.parent : parent;
        // A declined fat finger question returns null like a declined confirmation, while an order
        // above the high limit throws.
        if (!verifyOrderLots(orderSpecification, dialogParent)) {
            return null;
        }
        if (confirm && !OrderConfirmation.confirmNewOrder(orderSpecification, null, dialogParent, true)) {
            return null;
        }
        // placeOrder throws OrderException when it fails, so orderPlaced runs only for an order
        // that was placed.
        Order order = getOrderManager().placeOrder(orderSpecification);
        orderPlaced(order, orderSpecification);
        return order;
    }

    /** After an order was placed: its queued timer, the trade action event and the lots reset. */
    private void orderPlaced(Order order, OrderSpecification spec) {
        logger.info("Placed " + spec.getBuySell().getCode() + " " + spec.getLots() + " " + spec.getTradable()
                + (spec.getPrice() == null ? "" : " at " + spec.getPrice()));
        ProMarkDingoLogger.logPlaceOrder(spec);
        try {
            // The timeout comes from the trading settings; a failure here is only logged because
            // the order is already placed.
            setOrderQueuedTimer(order, tradingSettings().getOrderCancellationTimeout());
        } catch (RuntimeException e) {
            logger.debug("No queued order timer: " + e.getMessage());
        } catch (OrderException e) {
            logger.debug("No queued order timer: " + e.getMessage());
        }
        // Both references of the placed specification go to their suggestion lists while
        // updateReference is on.
        if (updateReference) {
            try {
                getReferenceSuggestions(Reference.REFERENCE).add(spec.getReference());
                getReferenceSuggestions(Reference.BIG_REFERENCE).add(spec.getBigReference());
            } catch (RuntimeException e) {
                logger.debug("Cannot remember the references: " + e.getMessage());
            }
        }
        // SELL gives TRADE_SOLD; BUY and any other side give TRADE_BOUGHT.
        fireTradeActionEvent(new TradeActionEvent(this, spec.getBuySell() == BuySell.SELL ?
                TradeActionEvent.TradeActionEventType.TRADE_SOLD : TradeActionEvent.TradeActionEventType.TRADE_BOUGHT));
        // With auto lots on, the lots go back to the default after every placed order; with it off
        // this does nothing.
        resetLotsToDefault();
    }

    /**
     * Sends two orders as a one-cancels-other pair: when one of them fills or ends, the other is cancelled.
     * @return the first order
     */
    public Order newOrder(OrderSpecification buySpecification, OrderSpecification sellSpecification,
            boolean showLog, Component parent) throws OrderException {
        if (sellSpecification == null) {
            // Without a second specification this is a plain single order.
            return newOrder(buySpecification, showLog, parent);
        }
        checkSpecification(buySpecification);
        checkSpecification(sellSpecification);
        Component dialogParent = parent == null ? this.parent : parent;
        // Either fat finger question declined stops both orders; the sell specification is not
        // checked once the buy one is declined.
        if (!verifyOrderLots(buySpecification, dialogParent) || !verifyOrderLots(sellSpecification, dialogParent)) {
            return null;
        }
        buySpecification.setOcoOppOrderSpecification(sellSpecification);
        // Here showLog decides whether one confirmation dialog covers both orders.
        if (showLog && !OrderConfirmation.confirmNewOrder(buySpecification, sellSpecification, dialogParent, true)) {
            return null;
        }
        OrderManager orderManager = getOrderManager();
        Order first = orderManager.placeOrder(buySpecification);
        Order second;
        try {
            // If the second order fails, the first is cancelled where it still can be and the
            // error passed on, so one half of the pair does not stay working alone.
            second = orderManager.placeOrder(sellSpecification);
        } catch (OrderException e) {
            cancelQuietly(first);
            throw e;
        }
        // Only the first order goes through orderPlaced, so one trade action event fires, the lots
        // reset once and the queued timer watches the first order only.
        linkOneCancelsOther(first, second);
        orderPlaced(first, buySpecification);
        return first;
    }

    public List<Order> newBuySellOrders(OrderSpecification buySpecification, OrderSpecification sellSpecification,
            boolean showLog, Component parent) throws OrderException {
        checkSpecification(buySpecification);
        checkSpecification(sellSpecification);
        Component dialogParent = parent == null ? this.parent : parent;
        List<Order> orders = new ArrayList<Order>();
        // A declined question returns the empty list, never null.
        if (!verifyOrderLots(buySpecification, dialogParent) || !verifyOrderLots(sellSpecification, dialogParent)) {
            return orders;
        }
        if (showLog && !OrderConfirmation.confirmNewOrder(buySpecification, sellSpecification, dialogParent, true)) {
            return orders;
        }
        OrderManager orderManager = getOrderManager();
        // Each order is placed and then handled by orderPlaced before the next; if placing the
        // sell throws, the buy order already placed stays working and the exception reaches the
        // caller.
        Order buyOrder = orderManager.placeOrder(buySpecification);
        orders.add(buyOrder);
        orderPlaced(buyOrder, buySpecification);
        Order sellOrder = orderManager.placeOrder(sellSpecification);
        orders.add(sellOrder);
        orderPlaced(sellOrder, sellSpecification);
        return orders;
    }

    /** A market order (the clip size is the visible part of an iceberg, which the host does not split). */
    public Order newOrder(BuySell buySell, Tradable tradable, int lots, int clipSize, Component parent)
            throws OrderException {
        // With no prices, chooseOrderType keeps the handler's type only if it needs no price, else
        // the market type; no price check runs.
        OrderSpecification spec = createOrderSpecification(buySell, tradable, getSelectedAccount(), lots, null, null,
                clipSize, random, orderSpecificationType, goodTillDate, reference);
        // The add-order setting decides whether the user confirms.
        return newOrder(spec, tradingSettings().isDialogToBeShown(GUITradingSettings.ADD_ORDER_INDEX), parent);
    }

    /** An order at the price (a market order without a price). */
    public Order newOrder(BuySell buySell, Tradable tradable, int lots, Price price, Component parent)
            throws OrderException {
        // The handler's account, clip size, random flag, specification type, good-till date and
        // reference fill the rest.
        OrderSpecification spec = createOrderSpecification(buySell, tradable, lots, price);
        // The market price check runs before the lots check and confirmation of the main newOrder.
        if (!verifyOrderPrice(spec, parent == null ? this.parent : parent)) {
            return null;
        }
        return newOrder(spec, tradingSettings().isDialogToBeShown(GUITradingSettings.ADD_ORDER_INDEX), parent);
    }

    public void newOrder(BuySell side, OrderType orderType, Price price, Component parent) throws OrderException {
        Tradable tradable = requireTradable();
        // A given type wins; with null, the handler's type or limit or market is chosen from the
        // price.
        OrderType type = orderType == null ? chooseOrderType(tradable, price) : orderType;
        // A type that needs no prices drops the price.
        Price orderPrice = type != null && type.getNumPricesReqd() == 0 ? null : price;
        // The handler's lots, position 0 account, open/close value, good-till date and reference
        // are used.
        OrderSpecification spec = new OrderSpecification(side, tradable, getSelectedAccount(), type, orderPrice,
                null, lots, false, openClose, goodTillDate, reference);
        if (bigReference.length() > 0) {
            spec.setBigReference(bigReference);
        }
        if (!verifyOrderPrice(spec, parent == null ? this.parent : parent)) {
            return;
        }
        // The placed order is not returned; a declined order simply ends here.
        newOrder(spec, tradingSettings().isDialogToBeShown(GUITradingSettings.ADD_ORDER_INDEX), parent);
    }

    private Tradable requireTradable() throws OrderException {
        if (selectedTradable == null) {
            throw new OrderException(bundle.getString("OrderNoTradable"));
        }
        return selectedTradable;
    }

    /** Cancels the other order of a one-cancels-other pair as soon as one of them fills or ends. */
    private static void linkOneCancelsOther(final Order first, final Order second) {
        PropertyChangeListener listener = new PropertyChangeListener() {
            // One listener serves both orders, so done limits the cancel to a single time even if
            // both report fills.
            private boolean done;

            public void propertyChange(PropertyChangeEvent evt) {
                // Any event whose source is not the second order is taken as coming from the
                // first.
                Order changed = evt.getSource() == second ? second : first;
                Order other = changed == first ? second : first;
                OrderInfo info = changed.getOrderInfo();
                if (done || info == null) {
                    return;
                }
                // Any fill, even a partial one, or completion of one side cancels the other; e.g.
                // a 1-lot fill of a 10-lot buy cancels the sell.
                if (info.getFilledLots() > 0 || info.isCompleted()) {
                    done = true;
                    // Removed from both orders so later events of either are not heard.
                    first.removePropertyChangeListener(this);
                    second.removePropertyChangeListener(this);
                    cancelQuietly(other);
                }
            }
        };
        first.addPropertyChangeListener(listener);
        second.addPropertyChangeListener(listener);
    }

    private static void cancelQuietly(Order order) {
        try {
            // Orders without info, or that can no longer be cancelled, are left alone; a cancel
            // failure is only logged.
            if (order != null && order.getOrderInfo() != null && order.getOrderInfo().canCancel()) {
                getOrderManager().cancelOrder(order);
            }
        } catch (OrderException e) {
            logger.warn("Could not cancel order " + order.getOrderInfo().getShortId() + ": " + e.getMessage());
        }
    }

    /**
     * Watches an order: if the host has not answered it (it is still queued or sent) after the given seconds,
     * the user is told.
     */
    public void setOrderQueuedTimer(final Order order, final int seconds) throws OrderException {
        // A null order or a timeout of 0 or less starts no timer.
        if (order == null || seconds <= 0) {
            return;
        }
        try {
            // Runs only while order cancellation is selected in the trading settings; a settings
            // failure counts as not selected.
            if (!tradingSettings().isOrderCancellationSelected()) {
                return;
            }
        } catch (RuntimeException e) {
            return;
        }
        // A Swing Timer runs its check on the event dispatch thread; the seconds are turned into
        // milliseconds, so 5 gives 5000.
        Timer timer = new Timer(seconds * 1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes its own entry first, so the shared map does not keep fired timers.
                queuedTimers.remove(order);
                OrderInfo info = order.getOrderInfo();
                // Warns only while the order is still queued or sent; an order the host has
                // answered passes silently.
                if (info != null && (info.getOrderState() == OrderInfo.QUEUED || info.getOrderState() == OrderInfo.SENT)) {
                    String message = format("OrderQueuedTimeout", info.getShortId(), Integer.valueOf(seconds));
                    logger.warn(message);
                    MessagePoster.userMessage(message, Message.MessageSeverity.WARN, parent);
                }
            }
        });
        // Fires once only.
        timer.setRepeats(false);
        // The map is static and shared by every handler; a new timer for the same order stops the
        // older one, so only the latest timeout applies.
        Timer old = queuedTimers.put(order, timer);
        if (old != null) {
            old.stop();
        }
        timer.start();
    }

    /** The working orders of this user, as an array. */
    private static List<Order> getWorkingOrders() throws OrderException {
        Session session = getSession();
        ListModel working = getOrderManager().getWorkingOrders();
        List<Order> orders = new ArrayList<Order>();
        String user = session.getUserName();
        // The list model is read inside a lock on it, and orders without info are skipped.
        synchronized (working) {
            for (int i = 0; i < working.getSize(); i++) {
                Order order = (Order) working.getElementAt(i);
                OrderInfo info = order.getOrderInfo();
                if (info == null) {
                    continue;
                }
                // Orders of other users are skipped; when either user name is unknown the order is
                // kept.
                if (user != null && info.getUser() != null && !user.equals(info.getUser())) {
                    continue;
                }
                orders.add(order);
            }
        }
        return orders;
    }

    private static boolean sameAccount(TraderAccount a, TraderAccount b) {
        // True for the same object or two accounts with equal names; one null and one not are
        // different.
        return a == b || (a != null && b != null && a.getName().equals(b.getName()));
    }

    public void cancelOrders(BuySell buySellSpec, Tradable tradableSpec, Price priceSpec,
            TraderAccount accountSpec, Component parent) throws OrderException {
        List<Order> matching = new ArrayList<Order>();
        // Each null filter matches every order, and TWO_SIDED matches both sides.
        for (Order order : getWorkingOrders()) {
            OrderInfo info = order.getOrderInfo();
            // Orders that can no longer be cancelled are left out before the filters.
            if (!info.canCancel()) {
                continue;
            }
            if (buySellSpec != null && buySellSpec != BuySell.TWO_SIDED && order.getBuySell() != buySellSpec) {
                continue;
            }
            if (tradableSpec != null && !tradableSpec.equals(order.getTradable())) {
                continue;
            }
            // The price filter compares with equals against the order's current price.
            if (priceSpec != null && !priceSpec.equals(info.getPrice())) {
                continue;
            }
            if (accountSpec != null && !sameAccount(accountSpec, info.getTraderAccount())) {
                continue;
            }
            matching.add(order);
        }
        // When nothing matches there is no dialog and no error.
        if (matching.isEmpty()) {
            return;
        }
        // The confirmation needs both a parent and the pull-all setting; with no parent the orders
        // are cancelled without asking.
        if (parent != null && tradingSettings().isDialogToBeShown(GUITradingSettings.PULL_ALL_ORDERS_INDEX)) {
            if (JOptionPane.showConfirmDialog(parent, format("PullOrdersConfirm",
                    Integer.valueOf(matching.size())), bundle.getString("PullOrdersTitle"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        cancelAll(matching);
    }

    /** Cancels the orders; the failures are reported together. */
    private void cancelAll(List<Order> orders) throws OrderException {
        OrderManager orderManager = getOrderManager();
        int failed = 0;
        String lastError = null;
        // Every order is tried even after a failure, so one failing cancel does not keep the
        // others working.
        for (Order order : orders) {
            try {
                orderManager.cancelOrder(order);
            } catch (OrderException e) {
                failed++;
                lastError = e.getLocalizedMessage();
                logger.warn("Could not cancel order " + order.getOrderInfo().getShortId() + ": " + lastError);
            }
        }
        // One exception sums up the failures, e.g. 2 of 5 failed, with the text of the last error.
        if (failed > 0) {
            throw new OrderException(format("CancelOrdersFailed",
                    Integer.valueOf(failed), Integer.valueOf(orders.size()), lastError));
        }
    }

    public void cancelOrder(Order order, Component parent) throws OrderException {
        if (order == null) {
            throw new OrderException(bundle.getString("OrderNone"));
        }
        // remove both tests and drops the entry in one step, so a held order is released with no
        // confirmation and no call to the host.
        OrderSpecification held = heldOrders.remove(order);
        if (held != null) {
            // an inactive order is only held here: cancelling it drops it
            return;
        }
        // An order that can no longer be cancelled is an error rather than a silent no-op.
        if (!order.getOrderInfo().canCancel()) {
            throw new OrderException(format("OrderCannotCancel", order.getOrderInfo().getShortId()));
        }
        // Declining the confirmation returns without an error.
        if (!OrderConfirmation.confirmOrderCancellation(order, parent == null ? this.parent : parent)) {
            return;
        }
        getOrderManager().cancelOrder(order);
    }

    public void gotoMarket(Order order, Component parent) throws OrderException {
        if (order == null) {
            throw new OrderException(bundle.getString("OrderNone"));
        }
        // Both the order and its current state must allow the move.
        if (!order.isGotoMarketAllowed() || !order.getOrderInfo().canAmend()) {
            throw new OrderException(format("GotoMarketNotAllowed", order.getOrderInfo().getShortId()));
        }
        Tradable tradable = order.getTradable();
        // A sell moves to the bid and a buy, or any other side, to the offer, using implied prices
        // as the handler is set.
        Price marketPrice = tradable.getPrice(order.getBuySell() == BuySell.SELL ? BID_PRICE : OFFER_PRICE,
                impliedPrices);
        if (!isUsable(marketPrice)) {
            throw new OrderException(format("OrderNoMarketPrice", tradable));
        }
        Component dialogParent = parent == null ? this.parent : parent;
        if (!OrderConfirmation.confirmGotoMarketOrder(order, dialogParent, true)) {
            return;
        }
        // The amendment changes only the price, to the current market price.
        getOrderManager().amendOrder(order, new OrderAmendment(marketPrice));
        fireTradeActionEvent(new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED));
    }

    public boolean amendOrder(Order order, OrderAmendment orderAmendment, Component parent) throws OrderException {
        return amendOrder(order, orderAmendment, parent, true);
    }

    /**
     * @param checkLiveRules true to check the order can be amended and have the user confirm the amendment
     * (false for automatic amendments)
     */
    public boolean amendOrder(Order order, OrderAmendment orderAmendment, Component parent, boolean checkLiveRules)
            throws OrderException {
        if (order == null || orderAmendment == null) {
            throw new OrderException(bundle.getString("OrderNone"));
        }
        if (checkLiveRules) {
            // Checks run before the dialog, so an amendment that cannot apply never reaches the
            // user.
            checkAmendment(order, orderAmendment);
            boolean show = tradingSettings().isDialogToBeShown(GUITradingSettings.AMEND_ORDER_INDEX);
            if (!OrderConfirmation.confirmOrderAmendment(order, orderAmendment, parent == null ? this.parent : parent,
                    show)) {
                return false;
            }
        }
        // With checkLiveRules false the amendment is sent without checks or confirmation.
        getOrderManager().amendOrder(order, orderAmendment);
        fireTradeActionEvent(new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED));
        return true;
    }

    private static void checkAmendment(Order order, OrderAmendment amendment) throws OrderException {
        OrderInfo info = order.getOrderInfo();
        if (info == null || !info.canAmend()) {
            throw new OrderException(format("OrderCannotAmend", info == null ? "" : info.getShortId()));
        }
        // -1 lots means the lots stay as they are; otherwise the new total must exceed the filled
        // lots, so with 4 filled, 5 is allowed and 4 is not.
        if (amendment.getLots() != -1 && amendment.getLots() <= info.getFilledLots()) {
            throw new OrderException(format("OrderAmendLots",
                    info.getShortId(), Integer.valueOf(info.getFilledLots())));
        }
    }

    public boolean amendOrders(ArrayList orderList, OrderAmendment orderAmendment, Component parent)
            throws OrderException {
        if (orderList == null || orderList.isEmpty()) {
            return false;
        }
        List<Order> orders = new ArrayList<Order>();
        // Entries that are not orders are skipped, and any order that fails the check throws
        // before the dialog, so nothing is amended.
        for (Object o : orderList) {
            if (o instanceof Order) {
                checkAmendment((Order) o, orderAmendment);
                orders.add((Order) o);
            }
        }
        boolean show = tradingSettings().isDialogToBeShown(GUITradingSettings.AMEND_ORDER_INDEX);
        // One confirmation covers all the orders.
        if (!OrderConfirmation.confirmOrderAmendment(orders, orderAmendment, parent == null ? this.parent : parent,
                show)) {
            return false;
        }
        OrderManager orderManager = getOrderManager();
        // A failure part way through throws, with the earlier orders already amended.
        for (Order order : orders) {
            orderManager.amendOrder(order, orderAmendment);
        }
        fireTradeActionEvent(new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED));
        return true;
    }

    public boolean lifoAmendOrders(List<Order> orderList, int newLots, Component parent) throws OrderException {
        // The last order of the list is changed first.
        return amendToTotal(orderList, newLots, true, parent);
    }

    public boolean splitAmendOrders(List<Order> orderList, int newLots, Component parent) throws OrderException {
        // Orders are changed in list order.
        return amendToTotal(orderList, newLots, false, parent);
    }

    /**
     * Amends the orders so that their working lots add up to newLots. Lots are taken off (or added to) the orders
     * in the given order, or from the last one backwards; an order left with no working lots is cancelled.
     */
    private boolean amendToTotal(List<Order> orderList, int newLots, boolean lastFirst, Component parent)
            throws OrderException {
        // A negative target is refused; a target of 0 cancels every amendable order.
        if (newLots < 0) {
            throw new OrderException(bundle.getString("OrderZeroLots"));
        }
        List<Order> orders = new ArrayList<Order>();
        int total = 0;
        if (orderList != null) {
            for (Order order : orderList) {
                // Only amendable orders count, both in the total and among the orders changed.
                if (order != null && order.getOrderInfo() != null && order.getOrderInfo().canAmend()) {
                    orders.add(order);
                    total += order.getOrderInfo().getWorkingLots();
                }
            }
        }
        if (orders.isEmpty()) {
            throw new OrderException(bundle.getString("NoWorkingOrders"));
        }
        // A target equal to the current total sends nothing and returns false.
        if (newLots == total) {
            return false;
        }
        if (tradingSettings().isDialogToBeShown(GUITradingSettings.AMEND_ORDER_INDEX)) {
            if (JOptionPane.showConfirmDialog(parent == null ? this.parent : parent,
                    format("AmendOrdersConfirm",
                            Integer.valueOf(orders.size()), Integer.valueOf(total), Integer.valueOf(newLots)),
                    bundle.getString("ConfAmendText"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        if (lastFirst) {
            // Reversed so that the last order of the list is changed first.
            Collections.reverse(orders);
        }
        OrderManager orderManager = getOrderManager();
        // An increase goes entirely on the first order: its lots rise by the difference, so a
        // total of 10 raised to 14 adds 4 to it.
        if (newLots > total) {
            Order order = orders.get(0);
            OrderInfo info = order.getOrderInfo();
            orderManager.amendOrder(order, new OrderAmendment(null, null, null, null, info.getLots() + newLots - total,
                    -1, null, null, null, null));
        } else {
            // A decrease walks the orders: one whose working lots fit in what is left to take off
            // is cancelled, and the first larger one is cut by the rest. With working lots 3, 5
            // and 4 and a target of 6, the 3 is cancelled, the 5 cut to 2 and the 4 untouched.
            int reduce = total - newLots;
            for (int i = 0; i < orders.size() && reduce > 0; i++) {
                Order order = orders.get(i);
                OrderInfo info = order.getOrderInfo();
                int working = info.getWorkingLots();
                if (reduce >= working) {
                    orderManager.cancelOrder(order);
                    reduce -= working;
                } else {
                    // The amendment sets the order's total lots, so taking reduce off getLots
                    // (which includes the filled lots) lowers the working lots by exactly reduce.
                    orderManager.amendOrder(order, new OrderAmendment(null, null, null, null, info.getLots() - reduce,
                            -1, null, null, null, null));
                    reduce = 0;
                }
            }
        }
        fireTradeActionEvent(new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED));
        return true;
    }

    /**
     * Sends a deactivated (held) order to the market again, with the lots it had working.
     * @return the new order
     */
    public Order activateOrder(Order order) throws OrderException {
        if (order == null) {
            throw new OrderException(bundle.getString("OrderNone"));
        }
        // Only orders deactivated by a handler are in the map.
        OrderSpecification held = heldOrders.get(order);
        if (held == null) {
            // An order not held and not completed needs no activation and is returned as it is.
            if (order.getOrderInfo() != null && !order.getOrderInfo().isCompleted()) {
                return order; // it is active
            }
            throw new OrderException(format("OrderNotInactive", order.getOrderInfo().getShortId()));
        }
        OrderInfo info = order.getOrderInfo();
        // A held order must have ended as cancelled. One that completed in another state is
        // dropped from the map and refused; one whose cancel is still pending stays held, so
        // activation can be tried again later.
        if (info != null && info.getOrderState() != OrderInfo.CANCELLED) {
            if (info.isCompleted()) {
                heldOrders.remove(order);
            }
            throw new OrderException(format("OrderNotInactive", info.getShortId()));
        }
        // Remaining lots are the total less the filled lots, e.g. 10 with 3 filled are placed
        // again as 7; without info the held lots are used.
        int remaining = info == null ? held.getLots() : info.getLots() - info.getFilledLots();
        OrderSpecification spec = new OrderSpecification(held.getBuySell(), held.getTradable(), held.getTraderAccount(),
                held.getOrderType(), held.getPrice(), held.getPrice2(), remaining, false, held.getOpenClose(),
                held.getGtd(), held.getReference());
        spec.setBigReference(held.getBigReference());
        checkSpecification(spec);
        // The held entry is removed only after placing succeeds, so a failed placement leaves the
        // order held.
        Order newOrder = getOrderManager().placeOrder(spec);
        heldOrders.remove(order);
        // The caller gets a new Order; the old one stays cancelled.
        return newOrder;
    }

    /**
     * Pulls an order from the market and holds it in the client until it is activated (the trading host holds
     * no inactive orders, so both inactive types are held here).
     */
    public Order deactivateOrder(Order order, InactiveType inactiveType) throws OrderException {
        if (order == null) {
            throw new OrderException(bundle.getString("OrderNone"));
        }
        OrderInfo info = order.getOrderInfo();
        // An order that cannot be cancelled cannot be deactivated.
        if (info == null || !info.canCancel()) {
            throw new OrderException(format("OrderCannotCancel", info == null ? "" : info.getShortId()));
        }
        // Records the order as it stands: its current type (the order's own when the info has
        // none), prices, working lots, account, open/close value, good-till date and reference.
        OrderSpecification spec = new OrderSpecification(order.getBuySell(), order.getTradable(),
                info.getTraderAccount(), info.getOrderType() == null ? order.getOrderType() : info.getOrderType(),
                info.getPrice(), info.getPrice2(), info.getWorkingLots(), true, info.getOpenClose(), info.getGTD(),
                info.getReference());
        spec.setBigReference(info.getBigReference());
        // Cancelled first: if the cancel throws, nothing is held.
        getOrderManager().cancelOrder(order);
        heldOrders.put(order, spec);
        // The same order object is returned; activateOrder later places a new one.
        return order;
    }

    /**
     * Moves a working order to another account: the order is cancelled and, once the host confirmed the
     * cancellation, placed again for the account with its working lots.
     */
    private void transferOrder(final Order order, final TraderAccount account) throws OrderException {
        final OrderInfo info = order.getOrderInfo();
        // An order already on the target account is left alone.
        if (sameAccount(account, info.getTraderAccount())) {
            return;
        }
        if (!info.canCancel()) {
            throw new OrderException(format("OrderCannotCancel", info.getShortId()));
        }
        // Built for the target account with the working lots; checkSpecification refuses, e.g., an
        // untradable target before anything is cancelled.
        final OrderSpecification spec = new OrderSpecification(order.getBuySell(), order.getTradable(), account,
                info.getOrderType() == null ? order.getOrderType() : info.getOrderType(), info.getPrice(),
                info.getPrice2(), info.getWorkingLots(), false, info.getOpenClose(), info.getGTD(), info.getReference());
        checkSpecification(spec);
        final PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                OrderInfo now = order.getOrderInfo();
                // Waits for the order to complete; earlier events are ignored.
                if (now == null || !now.isCompleted()) {
                    return;
                }
                order.removePropertyChangeListener(this);
                // Completed in any state but cancelled means nothing is placed again.
                if (now.getOrderState() != OrderInfo.CANCELLED) {
                    logger.warn("Order " + now.getShortId() + " was not transferred: " + now.getStateDescription());
                    return;
                }
                // Lots are recounted at completion, so lots filled before the cancel are not
                // placed again; 10 lots with 4 filled place 6.
                int remaining = now.getLots() - now.getFilledLots();
                if (remaining <= 0) {
                    return;
                }
                OrderSpecification transfer = new OrderSpecification(spec.getBuySell(), spec.getTradable(),
                        spec.getTraderAccount(), spec.getOrderType(), spec.getPrice(), spec.getPrice2(), remaining,
                        false, spec.getOpenClose(), spec.getGtd(), spec.getReference());
                try {
                    getOrderManager().placeOrder(transfer);
                } catch (OrderException e) {
                    String message = format("TransferFailed",
                            now.getShortId(), account.getFullDisplayName(), e.getLocalizedMessage());
                    logger.warn(message);
                    MessagePoster.userMessage(message, Message.MessageSeverity.WARN, parent);
                }
            }
        };
        // The listener is added before the cancel, so the completion cannot be missed.
        order.addPropertyChangeListener(listener);
        try {
            getOrderManager().cancelOrder(order);
        } catch (OrderException e) {
            // If the cancel call fails, the listener is removed and the order keeps working on its
            // old account.
            order.removePropertyChangeListener(listener);
            throw e;
        }
    }

    public boolean canRfq() {
        // True only when the selected tradable's exchange has the RFQ order type.
        return selectedTradable != null && selectedTradable.getExchange() != null
            && selectedTradable.getExchange().getOrderType(RFQ_ORDER_TYPE) != null;
    }

    /**
     * Opens the RFQ ticket of the tradable, where the user chooses the side and sends the RFQ.
     * @param lots the volume the ticket starts with
     */
    public void rfq(TraderAccount account, Tradable tradable, int lots) throws OrderException {
        if (tradable == null) {
            throw new OrderException(bundle.getString("OrderNoTradable"));
        }
        // Only opens the ticket; nothing is sent from here.
        RFQTradeTicket.showRFQWindow(account, tradable, lots);
    }

    public void rfq() throws OrderException {
        rfq(getSelectedAccount(), selectedTradable, lots);
    }

    public void rfqCMECross() throws OrderException {
        // A two-sided RFQ with the handler's lots.
        sendRfq(getSelectedAccount(), selectedTradable, BuySell.TWO_SIDED, lots, "RFQ cross");
    }

    /**
     * @param mode the side asked for
     * @param useHiddenVolume true for a tradable RFQ
     * @param ticksAway the volume asked for (the RFQ ticket gives 0 for none)
     */
    public void rfqCME(BuySell mode, boolean useHiddenVolume, int ticksAway) throws OrderException {
        // A null side asks for both sides.
        sendRfq(getSelectedAccount(), selectedTradable, mode == null ? BuySell.TWO_SIDED : mode, ticksAway, "RFQ");
    }

    /** An RFQ is an order of the RFQ order type of the exchange. */
    private void sendRfq(TraderAccount account, Tradable tradable, BuySell side, int volume, String ref)
            throws OrderException {
        if (tradable == null) {
            throw new OrderException(bundle.getString("OrderNoTradable"));
        }
        if (account == null) {
            throw new OrderException(bundle.getString("OrderNoAccount"));
        }
        // An exchange without the RFQ order type refuses the request.
        OrderType rfqType = tradable.getExchange() == null ? null : tradable.getExchange().getOrderType(RFQ_ORDER_TYPE);
        if (rfqType == null) {
            throw new OrderException(format("RFQNotSupported",
                    tradable.getExchange() == null ? "" : tradable.getExchange().getName()));
        }
        // No prices, open/close 0 and no good-till date; the reference text names the kind of RFQ.
        OrderSpecification spec = new OrderSpecification(side, tradable, account, rfqType, null, null, volume, false,
                0, null, ref);
        // Placed straight away: unlike newOrder there is no fat finger check, confirmation, queued
        // timer or trade action event.
        getOrderManager().placeOrder(spec);
    }

    public BasicAction getAction(String id) {
        if (id == null) {
            return null;
        }
        boolean known = false;
        // Ids outside ACTION_IDS get null, so no action is made that performAction cannot carry
        // out.
        for (int i = 0; i < ACTION_IDS.length; i++) {
            if (ACTION_IDS[i].equals(id)) {
                known = true;
                break;
            }
        }
        if (!known) {
            logger.debug("No order handler action " + id);
            return null;
        }
        synchronized (actions) {
            BasicAction action = actions.get(id);
            // Created once per id per handler and cached; the enabled state is set at creation and
            // kept current by updateActionStates.
            if (action == null) {
                action = new OrderHandlerAction(id);
                action.setEnabled(isActionEnabled(id));
                actions.put(id, action);
            }
            return action;
        }
    }

    public BasicAction[] getPullActions() {
        // In the order of PULL_ACTION_IDS; the entries are the cached actions, shared with every
        // other caller.
        BasicAction[] pullActions = new BasicAction[PULL_ACTION_IDS.length];
        for (int i = 0; i < PULL_ACTION_IDS.length; i++) {
            pullActions[i] = getAction(PULL_ACTION_IDS[i]);
        }
        return pullActions;
    }

    private boolean isActionEnabled(String id) {
        if (PULL_ALL_ACCOUNT_ORDERS_ACTION.equals(id)) {
            // Always on, as it needs neither a tradable nor a selection.
            return true;
        }
        if (PULL_SELECTED_ORDERS_ACTION.equals(id) || ACTIVATE_SELECTED_ORDERS_ACTION.equals(id)
                || DEACTIVATE_SELECTED_ORDERS_ACTION.equals(id)) {
            // Selection-based actions need at least one selected order, whatever the tradable.
            return selectedOrders.length > 0;
        }
        if (TRANSFER_SELECTED_ORDERS_ACTION.equals(id)) {
            return selectedOrders.length > 0 && getSelectedAccount() != null;
        }
        // Call and put variants are told apart by the ending of the id and need an option
        // selected.
        if (id.endsWith("SelectedCall") || id.endsWith("SelectedPut")) {
            return selectedTradable instanceof Option;
        }
        return selectedTradable != null;
    }

    /** Does what the action of the id does, on the selected tradable, account and orders. */
    private void performAction(String id, Component source) throws OrderException {
        Component dialogParent = source == null ? parent : source;
        // The position 0 account narrows every contract pull except pull-all on the contract,
        // which cancels the working orders of any account.
        TraderAccount account = getSelectedAccount();
        if (PULL_ALL_ACCOUNT_ORDERS_ACTION.equals(id)) {
            // With all filters null this cancels every cancellable working order of the session
            // user.
            cancelOrders(null, null, null, null, dialogParent);
        } else if (PULL_CONTRACT_ALL_ACTION.equals(id)) {
            cancelOrders(null, requireTradable(), null, null, dialogParent);
        } else if (PULL_CONTRACT_ORDERS_ACTION.equals(id)) {
            cancelOrders(null, requireTradable(), null, account, dialogParent);
        } else if (PULL_CONTRACT_BIDS_ACTION.equals(id)) {
            cancelOrders(BuySell.BUY, requireTradable(), null, account, dialogParent);
        } else if (PULL_CONTRACT_OFFERS_ACTION.equals(id)) {
            cancelOrders(BuySell.SELL, requireTradable(), null, account, dialogParent);
        } else if (PULL_BIDS_CALL_ACTION.equals(id) || PULL_BIDS_PUT_ACTION.equals(id)) {
            // Call and put ids are handled alike: both pull from the selected option.
            cancelOrders(BuySell.BUY, requireOption(), null, account, dialogParent);
        } else if (PULL_OFFERS_CALL_ACTION.equals(id) || PULL_OFFERS_PUT_ACTION.equals(id)) {
            cancelOrders(BuySell.SELL, requireOption(), null, account, dialogParent);
        } else if (PULL_ORDERS_CALL_ACTION.equals(id) || PULL_ORDERS_PUT_ACTION.equals(id)) {
            cancelOrders(null, requireOption(), null, account, dialogParent);
        } else if (PULL_SELECTED_ORDERS_ACTION.equals(id)) {
            pullSelectedOrders(dialogParent);
        } else if (ACTIVATE_SELECTED_ORDERS_ACTION.equals(id)) {
            // Each order is confirmed on its own; an activation that throws stops the rest.
            for (Order order : getSelectedOrders()) {
                if (OrderConfirmation.confirmOrderActivation(true, order, dialogParent)) {
                    activateOrder(order);
                }
            }
        } else if (DEACTIVATE_SELECTED_ORDERS_ACTION.equals(id)) {
            for (Order order : getSelectedOrders()) {
                if (OrderConfirmation.confirmOrderActivation(false, order, dialogParent)) {
                    deactivateOrder(order, inactiveType);
                }
            }
            // Fired once after the loop, so listeners refresh a single time.
            firePropertyChange(DEACTIVATE_SELECTED_ORDERS_ACTION, Boolean.FALSE, Boolean.TRUE);
        } else if (TRANSFER_SELECTED_ORDERS_ACTION.equals(id)) {
            if (account == null) {
                throw new OrderException(bundle.getString("OrderNoAccount"));
            }
            // Orders already on the account are skipped inside transferOrder.
            for (Order order : getSelectedOrders()) {
                transferOrder(order, account);
            }
        } else if (PLACE_BID_MARKET_ACTION.equals(id)) {
            // A market order with the handler's lots; with no price there is no price check.
            newOrder(BuySell.BUY, marketType(), null, dialogParent);
        } else if (PLACE_OFFER_MARKET_ACTION.equals(id)) {
            newOrder(BuySell.SELL, marketType(), null, dialogParent);
        } else if (BUY_AT_OFFER_ACTION.equals(id) || TAKE_ACTION.equals(id)) {
            // Take buys at the offer, like buy at offer, and hit sells at the bid, like sell at
            // bid.
            newOrder(BuySell.BUY, limitType(), marketPrice(OFFER_PRICE), dialogParent);
        } else if (SELL_AT_OFFER_ACTION.equals(id)) {
            // A limit sell priced at the current offer.
            newOrder(BuySell.SELL, limitType(), marketPrice(OFFER_PRICE), dialogParent);
        } else if (BUY_AT_BID_ACTION.equals(id)) {
            newOrder(BuySell.BUY, limitType(), marketPrice(BID_PRICE), dialogParent);
        } else if (SELL_AT_BID_ACTION.equals(id) || HIT_ACTION.equals(id)) {
            newOrder(BuySell.SELL, limitType(), marketPrice(BID_PRICE), dialogParent);
        }
    }

    private void pullSelectedOrders(Component dialogParent) throws OrderException {
        Order[] orders = getSelectedOrders();
        // A single order goes through cancelOrder, with its own confirmation and held-order
        // handling.
        if (orders.length == 1) {
            cancelOrder(orders[0], dialogParent);
            return;
        }
        List<Order> cancellable = new ArrayList<Order>();
        List<Order> held = new ArrayList<Order>();
        for (int i = 0; i < orders.length; i++) {
            // Held orders are set apart to be dropped from the map, not cancelled at the host;
            // orders neither held nor cancellable are ignored.
            if (heldOrders.containsKey(orders[i])) {
                held.add(orders[i]);
            } else if (orders[i].getOrderInfo().canCancel()) {
                cancellable.add(orders[i]);
            }
        }
        // With only held orders, they are dropped without asking.
        if (cancellable.isEmpty()) {
            dropHeld(held);
            return;
        }
        // The pull-order setting decides whether one dialog covers all the cancellable orders.
        if (tradingSettings().isDialogToBeShown(GUITradingSettings.PULL_ORDER_INDEX)
                && JOptionPane.showConfirmDialog(dialogParent, format("PullOrdersConfirm",
                        Integer.valueOf(cancellable.size())), bundle.getString("PullOrdersTitle"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        // Held orders are dropped only after the user accepted; then the rest are cancelled.
        dropHeld(held);
        cancelAll(cancellable);
    }

    private static void dropHeld(List<Order> held) {
        for (Order order : held) {
            heldOrders.remove(order);
        }
    }

    private Tradable requireOption() throws OrderException {
        // Refuses any tradable that is not an Option, the null tradable included.
        if (!(selectedTradable instanceof Option)) {
            throw new OrderException(bundle.getString("OrderNoOption"));
        }
        return selectedTradable;
    }

    private OrderType marketType() throws OrderException {
        Tradable tradable = requireTradable();
        // Unlike chooseOrderType, a missing market type throws here.
        OrderType type = tradable.getExchange() == null ? null : tradable.getExchange().getOrderType(OrderType.MARKET);
        if (type == null) {
            throw new OrderException(format("OrderTypeNotSupported",
                    tradable.getExchange() == null ? "" : tradable.getExchange().getName()));
        }
        return type;
    }

    private OrderType limitType() throws OrderException {
        Tradable tradable = requireTradable();
        // A missing limit type throws, naming the exchange.
        OrderType type = tradable.getExchange() == null ? null : tradable.getExchange().getOrderType(OrderType.LIMIT);
        if (type == null) {
            throw new OrderException(format("OrderTypeNotSupported",
                    tradable.getExchange() == null ? "" : tradable.getExchange().getName()));
        }
        return type;
    }

    private Price marketPrice(int priceType) throws OrderException {
        Tradable tradable = requireTradable();
        // Uses implied prices as the handler is set; a missing or non-number price throws.
        Price price = tradable.getPrice(priceType, impliedPrices);
        if (!isUsable(price)) {
            throw new OrderException(format("OrderNoMarketPrice", tradable));
        }
        return price;
    }

    /** An action of this handler, named by its id from the ui resources. */
    private class OrderHandlerAction extends BasicAction {

        private static final long serialVersionUID = 1L;
        private final String id;

        OrderHandlerAction(String id) {
            // The visible name is the bundle text for the id, and the id itself becomes the action
            // command.
            super(bundle.getString(id));
            this.id = id;
            putValue(ACTION_COMMAND_KEY, id);
        }

        public void actionPerformed(ActionEvent e) {
            // The source component, when there is one, parents the dialogs; otherwise the
            // handler's component does.
            Component source = e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null;
            try {
                performAction(id, source);
            } catch (OrderException ex) {
                logger.warn(id + " failed: " + ex.getMessage());
                JOptionPane.showMessageDialog(source == null ? parent : source,
                        new String[] { bundle.getString("PlaceOrderError"), ex.getLocalizedMessage() },
                        bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Changes the lots by a step (the volume keys of the tickets). */
    private class LotsStepAction extends BasicAction {

        private static final long serialVersionUID = 1L;
        private final int step;

        LotsStepAction(int step) {
            this.step = step;
        }

        public void actionPerformed(ActionEvent e) {
            // Goes through setLots, so with auto lots on a key press marks the lots as edited; the
            // bound keeps, e.g., lots 1 at 1 on a down step when minValue is 1.
            setLots(Math.max(minValue, lots + step));
        }
    }

    /**
     * Binds the volume up/down keys of the tickets and the hot keys the user set for the pull actions to the
     * component.
     */
    public void setShortKeys(JComponent component) {
        if (component == null) {
            return;
        }
        // Ancestor-of-focused bindings work while focus is anywhere inside the component.
        InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = component.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(TicketConfig.VOLUME_UP_KEY, TicketConfig.VOLUME_UP_MODS), "lotsUp");
        actionMap.put("lotsUp", new LotsStepAction(1));
        inputMap.put(KeyStroke.getKeyStroke(TicketConfig.VOLUME_DOWN_KEY, TicketConfig.VOLUME_DOWN_MODS), "lotsDown");
        actionMap.put("lotsDown", new LotsStepAction(-1));
        for (int i = 0; i < ACTION_IDS.length; i++) {
            // Only ids starting with "Pull" get hot keys; the id text is compared, not the
            // constant.
            if (!ACTION_IDS[i].startsWith("Pull")) {
                continue;
            }
            KeyStroke keyStroke = null;
            try {
                keyStroke = GUISettings.getGeneralSettings().getHotkey(ACTION_IDS[i]);
            } catch (RuntimeException e) {
                keyStroke = null;
            }
            // No hot key, or a key code of 0, means the user set none.
            if (keyStroke != null && keyStroke.getKeyCode() != 0) {
                inputMap.put(keyStroke, ACTION_IDS[i]);
                // Binds the cached action, the same object getAction gives menus, so its enabled
                // state applies to the key too.
                actionMap.put(ACTION_IDS[i], getAction(ACTION_IDS[i]));
            }
        }
    }

    public void addRef() {
        // Every addRef needs a matching dispose.
        refCount++;
    }

    public void dispose() {
        refCount--;
        // Listeners are dropped only when the last user disposes; cached actions and the shared
        // held orders stay.
        if (refCount <= 0) {
            removeAllPropertyChangeListeners();
            synchronized (tradeActionListenerSet) {
                tradeActionListenerSet.clear();
            }
        }
    }

    public OrderHandler getCopy() {
        // A new handler for the same parent; copy fires every change on it while it has no
        // listeners yet.
        DefaultOrderHandler copy = new DefaultOrderHandler(parent);
        copy.copy(this);
        return copy;
    }

    /** Takes over the state of the other handler, firing the changes. */
    public void copy(OrderHandler source) {
        if (source == null || source == this) {
            return;
        }
        // The tradable comes first and without contract defaults, so those defaults cannot
        // overwrite the copied fields below.
        setSelectedTradable(source.getSelectedTradable(), false);
        Order[] orders = source.getSelectedOrders();
        setSelectedOrders(orders == null ? new Order[0] : orders);
        Map<Integer, TraderAccount> accounts = source.getTraderAcctMap();
        if (accounts != null) {
            // The union of both key sets: positions the source lacks get null, which removes them
            // here; if this has 0 and 1 and the source only 0, position 1 is removed.
            Set<Integer> keys = new java.util.HashSet<Integer>(traderAcctMap.keySet());
            keys.addAll(accounts.keySet());
            for (Integer key : keys) {
                setSelectedAccount(key.intValue(), accounts.get(key));
            }
        } else {
            // Only position 0 is copied when the source gives no map.
            setSelectedAccount(source.getSelectedAccount());
        }
        setSelectedPositionFilter(source.getSelectedPositionFilter());
        // Set directly before the lots, so setLotsValue at the end bounds the lots with the
        // source's minimum.
        minValue = source.getMinValue();
        setLotsMultiple(source.getLotsMultiple());
        // Clip before minimum clip, so their mutual adjustments end at the source's values when
        // those are consistent; clip 5 and minimum 3 copied onto minimum 8 end as 5 and 3.
        setClipSize(source.getClipSize());
        setMinClipSize(source.getMinClipSize());
        setHiddenVolume(source.getHiddenVolume());
        setOrderSpecificationType(source.getOrderSpecificationType());
        setImpliedPrices(source.getImpliedPrices());
        setRandom(source.isRandom());
        // Every price field is copied, nulls included.
        for (int i = 0; i < MAX_PRICES; i++) {
            setPrice(i, source.getPrice(i));
        }
        // A null order type in the source does not clear this one.
        if (source.getOrderType() != null) {
            setOrderType(source.getOrderType());
        }
        setGoodTillDate(source.getGoodTillDate());
        if (source.getSpeculativeHedgeType() != null) {
            setSpeculativeHedgeType(source.getSpeculativeHedgeType());
        }
        setOpenClose(source.getOpenClose());
        setOrderTypeOCO(source.isOrderTypeOCO());
        setWholeSaleAndOCO(source.getWholeSaleAndOCO());
        if (source.getInactiveType() != null) {
            setInactiveType(source.getInactiveType());
        }
        setReference(source.getReference());
        setBigReference(source.getBigReference());
        setTriggerTime(source.getTriggerTime());
        setPriority(source.getPriority());
        defaultLotsEnabled = source.isDefaultLotsEnabled();
        // Set directly instead of through setAutoLots, so the lots are not reset to the default
        // before the source's lots are copied.
        boolean oldAutoLots = autoLots;
        autoLots = source.getAutoLots();
        savedAutoLots = autoLots;
        firePropertyChange(AUTO_LOTS_PROPERTY, oldAutoLots, autoLots);
        lotsEdited = source.isLotsEdited();
        // Lots last, after minValue and auto lots, so the copied value is final.
        setLotsValue(source.getLots());
        // Iceberg type and the reference-update flag are read from the fields directly, so they
        // come across only from another DefaultOrderHandler.
        if (source instanceof DefaultOrderHandler) {
            DefaultOrderHandler other = (DefaultOrderHandler) source;
            setIcebergType(other.icebergType);
            updateReference = other.updateReference;
        }
    }

    public DefaultOrderHandler clone() {
        try {
            // Object.clone copies fields shallowly; the arrays and the account map then get their
            // own copies so the two handlers do not share selection, accounts or prices.
            DefaultOrderHandler clone = (DefaultOrderHandler) super.clone();
            clone.traderAcctMap = new HashMap<Integer, TraderAccount>(traderAcctMap);
            clone.selectedOrders = (Order[]) selectedOrders.clone();
            clone.prices = (Price[]) prices.clone();
            // Listeners and actions are not carried over; the clone starts with none and a
            // reference count of 1.
            clone.tradeActionListenerSet = new LinkedHashSet<TradeActionListener>();
            clone.actions = new HashMap<String, BasicAction>();
            clone.refCount = 1;
            return clone;
        } catch (CloneNotSupportedException e) {
            // Turned into an Error, so clone declares no checked exception.
            throw new Error(e);
        }
    }

    public void saveState(Preferences node) throws BackingStoreException {
        node.putInt(LOTS_KEY, lots);
        node.putInt(CLIPSIZE_KEY, clipSize);
        node.putInt(MIN_CLIPSIZE_KEY, minClipSize);
        node.putInt(HIDDEN_VOLUME_KEY, hiddenVolume);
        node.putInt(ORDER_SPEC_TYPE_KEY, orderSpecificationType);
        // savedAutoLots rather than autoLots, so a change made with save false is not kept.
        node.putBoolean(USE_DEFAULT_QUANTITY_KEY, savedAutoLots);
        node.putBoolean(DEFAULT_LOTS_ENABLED_KEY, defaultLotsEnabled);
        node.putBoolean(IMPLIEDS_KEY, impliedPrices);
        node.putBoolean(RANDOM_KEY, random);
        node.putInt(OPEN_CLOSE_KEY, openClose);
        // Enums are stored by name, and loadState reads them back with valueOf.
        node.put(LOTS_MULTIPLE_KEY, lotsMultiple.name());
        node.put(REFERENCE_KEY, reference);
        node.put(BIG_REFERENCE_KEY, bigReference);
        node.put(INACTIVE_TYPE_KEY, inactiveType.name());
        node.put(SPEC_HEDGE_KEY, speculativeHedgeType.name());
        node.put(ICEBERG_TYPE_KEY, icebergType.name());
        node.put(POSITION_FILTER_KEY, selectedPositionFilter);
        // With no order type or tradable the key is removed, so an older value is not loaded
        // later.
        putOrRemove(node, ORDER_TYPE_KEY, orderTypeName);
        putOrRemove(node, TRADABLE_KEY, selectedTradable == null ? null : selectedTradable.getCode());
        // Old account keys are removed first, so positions emptied since the last save do not come
        // back; saved positions 0 and 2 with only 0 left lose the ".2" key.
        for (String key : node.keys()) {
            if (key.startsWith(ACCOUNT_KEY)) {
                node.remove(key);
            }
        }
        for (Map.Entry<Integer, TraderAccount> entry : traderAcctMap.entrySet()) {
            int index = entry.getKey().intValue();
            // Position 0 uses the bare key and any other position the key plus "." and its number,
            // e.g. selectedAccount.2; the account's name is stored.
            node.put(index == 0 ? ACCOUNT_KEY : ACCOUNT_KEY + "." + index, entry.getValue().getName());
        }
    }

    private static void putOrRemove(Preferences node, String key, String value) {
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
    }

    public void loadState(Preferences node) throws BackingStoreException {
        Session session = null;
        // Without a session the tradable and accounts cannot be resolved and are skipped, while
        // the rest still loads.
        try {
            session = getSession();
        } catch (OrderException e) {
            logger.debug("Loading the order handler without a session");
        }

        String tradableCode = node.get(TRADABLE_KEY, null);
        if (tradableCode != null && session != null) {
            Tradable tradable = session.getRefDataManager().getTradableFromCode(tradableCode);
            if (tradable != null) {
                // Restored without contract defaults, so those defaults do not replace the saved
                // values that follow.
                setSelectedTradable(tradable, false);
            }
        }
        if (session != null) {
            for (String key : node.keys()) {
                // Only the bare key and keys with a dot suffix are read; a suffix that is not a
                // number, such as selectedAccount.x, is skipped.
                if (!key.equals(ACCOUNT_KEY) && !key.startsWith(ACCOUNT_KEY + ".")) {
                    continue;
                }
                int index = 0;
                if (!key.equals(ACCOUNT_KEY)) {
                    try {
                        index = Integer.parseInt(key.substring(ACCOUNT_KEY.length() + 1));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
                // An account name the session does not know leaves that position as it is.
                TraderAccount account = session.getRefDataManager().getTraderAccount(node.get(key, ""));
                if (account != null) {
                    setSelectedAccount(index, account);
                }
            }
        }

        String typeName = node.get(ORDER_TYPE_KEY, null);
        if (typeName != null) {
            // A type the restored tradable's exchange does not know is kept only by name, for
            // setSelectedTradable to resolve later.
            OrderType type = selectedTradable == null || selectedTradable.getExchange() == null ? null
                    : selectedTradable.getExchange().getOrderType(typeName);
            if (type != null) {
                setOrderType(type);
            } else {
                orderTypeName = typeName;
            }
        }

        // Each value falls back to the current one when its key is missing; the clip is set before
        // the minimum clip.
        setClipSize(node.getInt(CLIPSIZE_KEY, clipSize));
        setMinClipSize(node.getInt(MIN_CLIPSIZE_KEY, minClipSize));
        setHiddenVolume(node.getInt(HIDDEN_VOLUME_KEY, hiddenVolume));
        setOrderSpecificationType(node.getInt(ORDER_SPEC_TYPE_KEY, orderSpecificationType));
        setImpliedPrices(node.getBoolean(IMPLIEDS_KEY, impliedPrices));
        setRandom(node.getBoolean(RANDOM_KEY, random));
        setOpenClose(node.getInt(OPEN_CLOSE_KEY, openClose));
        setReference(node.get(REFERENCE_KEY, reference));
        setBigReference(node.get(BIG_REFERENCE_KEY, bigReference));
        setSelectedPositionFilter(node.get(POSITION_FILTER_KEY, selectedPositionFilter));
        // An unknown enum name stops the rest of this block, so the enums after it keep their
        // current values.
        try {
            setLotsMultiple(LotsMultiple.valueOf(node.get(LOTS_MULTIPLE_KEY, lotsMultiple.name())));
            setInactiveType(InactiveType.valueOf(node.get(INACTIVE_TYPE_KEY, inactiveType.name())));
            setSpeculativeHedgeType(SpeculativeHedgeType.valueOf(node.get(SPEC_HEDGE_KEY, speculativeHedgeType.name())));
            setIcebergType(IcebergType.valueOf(node.get(ICEBERG_TYPE_KEY, icebergType.name())));
        } catch (IllegalArgumentException e) {
            logger.warn("Unknown value in the saved order handler: " + e.getMessage());
        }
        defaultLotsEnabled = node.getBoolean(DEFAULT_LOTS_ENABLED_KEY, defaultLotsEnabled);
        boolean oldAutoLots = autoLots;
        // Set directly so loading does not reset the lots to the default before the saved lots are
        // restored.
        autoLots = node.getBoolean(USE_DEFAULT_QUANTITY_KEY, autoLots);
        savedAutoLots = autoLots;
        // Loaded lots do not count as user edits.
        lotsEdited = false;
        firePropertyChange(AUTO_LOTS_PROPERTY, oldAutoLots, autoLots);
        // Lots last, so the saved value is not replaced by default lots; minValue still bounds it.
        setLotsValue(node.getInt(LOTS_KEY, lots));
        // Action states are refreshed once, after every value is loaded.
        updateActionStates();
    }
}
