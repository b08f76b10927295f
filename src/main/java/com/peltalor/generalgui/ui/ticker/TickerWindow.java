/*
 * Builds the part shared by the ticker windows: a TickerModel, a TickerFilter over it, and a
 * two-row control bar above the subclass's view. Each control writes into the model or the filter,
 * and all but the volume spinner then call tickerChanged so the subclass refreshes. Commodities
 * are subscribed by subscribeAll at construction and whenever a removal returns the model to
 * default mode, by addCommodities from the tools, by the filterOn methods, by drops and by
 * loadContent; a SubscriptionListener rebuilds the commodity box whenever the model's subscription
 * list changes. saveContent and loadContent keep commodities, model settings and filter under
 * child preference nodes, and closed detaches the listener and disposes the model.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.swingext.DialogPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Base of the ticker windows: a TickerModel of the price changes (trades), RFQs and
 * new strategies of the subscribed commodities, filtered by a TickerFilter (kinds
 * of market and delivery months), with the bar that controls them. Without a
 * commodity of its own the ticker follows every commodity of the session.
 * The Filter menu of the selector and the contract table narrows it to contracts,
 * commodities or exchanges. Subclasses show the model in the centre of the window.
 */
public abstract class TickerWindow extends JWTWindowPane implements ComponentWhichCanHaveItsCommodityUpdated,
        Filterable, DropTargetListener {

    /**
     * Used only to log failed drops.
     */
    private static final Logger logger = Logger.getLogger(TickerWindow.class);

    /**
     * Protected so the subclasses take their texts from the same bundle.
     */
    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final String TICKER_GROUP = "TickerGroup";

    public static final GUIColor COLOR_TICKER_BG = new GUIColor(TICKER_GROUP, "TickerBgColor", Color.WHITE, "BgDesc");

    public static final GUIColor COLOR_TICKER_FG = new GUIColor(TICKER_GROUP, "TickerFgColor", Color.BLACK, "FgDesc");

    /**
     * Buy and sell text colours default to the global buy and sell background colours.
     */
    public static final GUIColor COLOR_TICKER_BUY_FG = new GUIColor(TICKER_GROUP, "TickerBuyFgColor",
            GUIColors.GLOBAL_BUY_BG, "TradeBidFgDesc");

    public static final GUIColor COLOR_TICKER_SELL_FG = new GUIColor(TICKER_GROUP, "TickerSellFgColor",
            GUIColors.GLOBAL_SELL_BG, "TradeOfferFgDesc");

    /** The colours of the ticker tools. */
    public static final GUIColor[] COLORS = { COLOR_TICKER_BG, COLOR_TICKER_FG, COLOR_TICKER_BUY_FG,
            COLOR_TICKER_SELL_FG };

    /**
     * Child node names under the window's preferences: the saved commodities, the filter, and
     * within the filter the delivery months.
     */
    private static final String COMMODITIES_NODE = "commodities";
    private static final String FILTER_NODE = "filter";
    private static final String DELIVERY_MONTHS_NODE = "deliveryMonths";

    /**
     * Upper bound of the minimum-volume spinner, whose lower bound and start value are 1.
     */
    private static final int MAX_VOLUME_THRESHOLD = 1000000;

    protected final TickerModel model = new TickerModel();
    /**
     * Built over the model; both are protected so subclasses read rows from the model and test
     * items with the filter.
     */
    protected final TickerFilter filter = new TickerFilter(model);

    private final String toolName;

    /**
     * Index 0 always holds the all-commodities text and the rest are the model's subscriptions;
     * getSelectedCommodity tells them apart by type.
     */
    private final DefaultComboBoxModel commodityChoices = new DefaultComboBoxModel();
    private final JComboBox commodityBox = new JComboBox(commodityChoices);
    private final JCheckBox futuresBox = new JCheckBox(bundle.getString("TickerFutures"), true);
    private final JCheckBox optionsBox = new JCheckBox(bundle.getString("TickerOptions"), true);
    private final JCheckBox rfqsBox = new JCheckBox(bundle.getString("TickerRFQs"), true);
    private final JSpinner volumeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, MAX_VOLUME_THRESHOLD, 1));
    private final JToggleButton freezeButton = new JToggleButton(bundle.getString("TickerFreeze"));
    private final SubscriptionListener subscriptionListener = new SubscriptionListener();

    /**
     * @param toolName the name of the tool of the window (title, icon)
     */
    protected TickerWindow(String toolName) {
        this.toolName = toolName;

        setLayout(new BorderLayout());
        add(createControlBar(), BorderLayout.NORTH);

        TradingToolUtil.setWindowNameAndIcon(this, toolName);

        // Added before subscribeAll so the commodity box already fills with the default
        // subscriptions.
        model.getSubscriptions().addListDataListener(subscriptionListener);
        subscribeAll();
        // The new DropTarget attaches itself to this window, so drops reach drop below without a
        // reference being kept.
        new DropTarget(this, this);
    }

    private JComponent createControlBar() {
        // two rows, so that the whole bar shows in the windows' widths
        JPanel commodities = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        JPanel kinds = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        // Zero rows and one column: one equal-height row per panel added, each as wide as the bar.
        JPanel bar = new JPanel(new GridLayout(0, 1));
        bar.add(commodities);
        bar.add(kinds);

        commodityChoices.addElement(bundle.getString("TickerAllCommodities"));
        // The prototype's width sets the box's width, so long subscription names don't resize the
        // bar.
        commodityBox.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXX");
        commodities.add(commodityBox);

        JButton remove = new JButton(new AbstractAction(bundle.getString("TickerRemove")) {
            public void actionPerformed(ActionEvent e) {
                // Null for the all-commodities entry, so Remove and Months do nothing until a
                // subscription is chosen.
                Commodity c = getSelectedCommodity();
                if (c != null) {
                    removeCommodity(c);
                }
            }
        });
        commodities.add(remove);

        JButton months = new JButton(new AbstractAction(bundle.getString("TickerMonths")) {
            public void actionPerformed(ActionEvent e) {
                Commodity c = getSelectedCommodity();
                if (c != null) {
                    showDeliveryMonthFilter(c);
                }
            }
        });
        commodities.add(months);

        // One listener for all three boxes pushes every box's state each time, so the filter stays
        // equal to what the boxes show.
        ActionListener kindListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filter.setFutures(futuresBox.isSelected());
                filter.setOptions(optionsBox.isSelected());
                filter.setRFQs(rfqsBox.isSelected());
                tickerChanged();
            }
        };
        futuresBox.addActionListener(kindListener);
        optionsBox.addActionListener(kindListener);
        rfqsBox.addActionListener(kindListener);
        kinds.add(futuresBox);
        kinds.add(optionsBox);
        kinds.add(rfqsBox);

        kinds.add(new JLabel(bundle.getString("TickerMinVolume")));
        // Keeps the spinner's own height but fixes its width at 70 pixels.
        volumeSpinner.setPreferredSize(new Dimension(70, volumeSpinner.getPreferredSize().height));
        volumeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only the model's threshold changes here; unlike the other controls no
                // tickerChanged follows.
                model.setVolumeThreshold(((Number) volumeSpinner.getValue()).intValue());
            }
        });
        kinds.add(volumeSpinner);

        freezeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.freeze(freezeButton.isSelected());
                tickerChanged();
            }
        });
        kinds.add(freezeButton);
        return bar;
    }

    /** Called when the filter or freezing changed; subclasses update their view. */
    protected void tickerChanged() {
        // Base behaviour only repaints; ListTickerWindow overrides it to make its table reread the
        // model first.
        repaint();
    }

    /** @return the commodity chosen in the bar, or null for all commodities */
    private Commodity getSelectedCommodity() {
        Object o = commodityBox.getSelectedItem();
        // The placeholder String fails the instanceof test and gives null.
        return o instanceof CommodityMassSubscription ? ((CommodityMassSubscription) o).getCommodity() : null;
    }

    /** Follows every commodity of the session (the default subscriptions). */
    private void subscribeAll() {
        Session session = SessionContext.getSessionContext().getSession();
        // Without a session or reference data nothing is subscribed, and the ticker stays empty
        // until another call adds commodities.
        if (session == null || session.getRefDataManager() == null) {
            return;
        }
        ListModel exchanges = session.getRefDataManager().getExchanges();
        for (int i = 0; i < exchanges.getSize(); i++) {
            ListModel commodities = ((Exchange) exchanges.getElementAt(i)).getCommodities();
            for (int j = 0; j < commodities.getSize(); j++) {
                // The false flag, unlike the true passed by addCommodities, keeps these as default
                // subscriptions.
                model.addCommodity((Commodity) commodities.getElementAt(j), false);
            }
        }
    }

    /** Subscribes the commodities (the default subscriptions end with the first one). */
    public void addCommodities(List<Commodity> commodities) {
        // A null list does nothing; null entries are skipped and the view refreshes once after all
        // are added.
        if (commodities == null) {
            return;
        }
        for (Commodity c : commodities) {
            if (c != null) {
                model.addCommodity(c, true);
            }
        }
        tickerChanged();
    }

    /** Whether the commodity is shown in the bar (subscribed by the user). */
    private boolean containsSubscription(Commodity c) {
        ListModel subscriptions = model.getSubscriptions();
        for (int i = 0; i < subscriptions.getSize(); i++) {
            // Compares by identity, so only the same Commodity instance counts as subscribed.
            if (((CommodityMassSubscription) subscriptions.getElementAt(i)).getCommodity() == c) {
                return true;
            }
        }
        return false;
    }

    /** Unsubscribes the commodity; without commodities the ticker follows all of them again. */
    public void removeCommodity(Commodity c) {
        model.removeCommodity(c);
        // Once the last user subscription is removed the model is back in default mode, and every
        // session commodity is subscribed again.
        if (model.isDefaultSubscriptionMode()) {
            subscribeAll();
        }
        tickerChanged();
    }

    /** Lets the user choose the delivery months of the commodity that the ticker shows. */
    private void showDeliveryMonthFilter(final Commodity commodity) {
        ListModel months = commodity.getDeliveryMonths();
        // No months, no dialog.
        if (months == null || months.getSize() == 0) {
            return;
        }
        List<DeliveryMonth> shown = filter.getFilteredDeliveryMonths(commodity);
        final List<DeliveryMonthFilterData> data = new ArrayList<DeliveryMonthFilterData>();
        for (int i = 0; i < months.getSize(); i++) {
            DeliveryMonth month = (DeliveryMonth) months.getElementAt(i);
            // A null list from the filter means no month filter for this commodity, so every month
            // starts ticked.
            data.add(new DeliveryMonthFilterData(month, shown == null || shown.contains(month)));
        }
        // The apply action and the OK path share the same data list, so both apply the ticks made
        // in the dialog.
        AbstractAction apply = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                applyDeliveryMonths(commodity, data);
            }
        };
        DeliveryMonthFilterDialogPane pane = new DeliveryMonthFilterDialogPane(data, apply);
        JDialog dialog = pane.createDialog(this, bundle.getString("TickerMonthsTitle") + " - "
                + commodity.getFullDisplayName());
        dialog.setVisible(true);
        dialog.dispose();
        // Only OK applies on closing; any other button leaves the filter as last applied.
        if (pane.getValue() == DialogPane.OK_BUTTON) {
            applyDeliveryMonths(commodity, data);
        }
    }

    private void applyDeliveryMonths(Commodity commodity, Collection<DeliveryMonthFilterData> data) {
        // Each month's tick is applied one by one, then a single refresh follows.
        for (DeliveryMonthFilterData d : data) {
            filter.applyFilter(commodity, d);
        }
        tickerChanged();
    }

    /** Subscribes the commodities of the contracts (as Send To does) and shows only the contracts' months. */
    public void filterOnTradables(List<Tradable> tradables) {
        List<Commodity> commodities = new ArrayList<Commodity>();
        addCommoditiesOf(tradables, commodities);
        addCommodities(commodities);
        // Order matters: subscribe, untick every subscribed commodity's months, then tick each
        // contract's month back; contracts for June and September of one commodity leave only
        // those two months shown.
        untickSubscribedMonths();
        for (Tradable t : tradables) {
            // Only Contracts carry a delivery month; other tradables tick nothing back here.
            DeliveryMonth month = t instanceof Contract ? ((Contract) t).getDeliveryMonth() : null;
            if (month != null) {
                filter.applyFilter(t.getCommodity(), new DeliveryMonthFilterData(month, true));
            }
        }
        tickerChanged();
    }

    public void filterOnTradable(Tradable tradable) {
        filterOnTradables(Collections.singletonList(tradable));
    }

    /** Subscribes the commodities with all their months; the other subscribed commodities' months are unticked. */
    public void filterOnCommodities(List commodities) {
        // Unticking first keeps the later add, which gives its commodities all months, from being
        // undone.
        untickSubscribedMonths();
        addCommodities(commodities);
    }

    /** Unticks the months of every subscribed commodity. */
    private void untickSubscribedMonths() {
        ListModel subscriptions = model.getSubscriptions();
        for (int i = 0; i < subscriptions.getSize(); i++) {
            filter.setDeliveryMonths(((CommodityMassSubscription) subscriptions.getElementAt(i)).getCommodity(), false);
        }
    }

    public void filterOnCommodity(Commodity commodity) {
        filterOnCommodities(Collections.singletonList(commodity));
    }

    /** Filters on the commodities of the exchanges. */
    public void filterOnExchanges(List exchanges) {
        List<Commodity> commodities = new ArrayList<Commodity>();
        // Each element is cast to Exchange, so the raw list must hold only exchanges.
        for (Object o : exchanges) {
            ListModel list = ((Exchange) o).getCommodities();
            for (int i = 0; i < list.getSize(); i++) {
                commodities.add((Commodity) list.getElementAt(i));
            }
        }
        filterOnCommodities(commodities);
    }

    public void filterOnExchange(Exchange exchange) {
        filterOnExchanges(Collections.singletonList(exchange));
    }

    /** Takes the commodities of the context: its own, or those of its tradables. */
    static List<Commodity> getCommodities(TradingContext cxt) {
        // A null context gives an empty list; own commodities [A] with tradables of A and B give
        // [A, B].
        List<Commodity> result = new ArrayList<Commodity>();
        if (cxt == null) {
            return result;
        }
        if (cxt.getCommodities() != null) {
            // Added as they are, without the duplicate check that addCommoditiesOf makes.
            result.addAll(cxt.getCommodities());
        }
        if (cxt.getTradables() != null) {
            addCommoditiesOf(cxt.getTradables(), result);
        }
        if (cxt.getTradable() != null) {
            addCommoditiesOf(Collections.singletonList(cxt.getTradable()), result);
        }
        return result;
    }

    /** Adds the commodities of the tradables to the list (each once). */
    private static void addCommoditiesOf(Collection<?> tradables, List<Commodity> result) {
        for (Object o : tradables) {
            // Elements that are not Tradables, or that have no commodity, are skipped; contains
            // compares with equals.
            Commodity c = o instanceof Tradable ? ((Tradable) o).getCommodity() : null;
            if (c != null && !result.contains(c)) {
                result.add(c);
            }
        }
    }

    protected boolean isTradableShownOnScreen(Tradable tradable) {
        if (tradable == null || tradable.getCommodity() == null) {
            return false;
        }
        // In default mode every commodity is followed, so any tradable with a commodity counts as
        // shown.
        return model.isDefaultSubscriptionMode() || containsSubscription(tradable.getCommodity());
    }

    protected String getToolName() {
        return toolName;
    }

    public String getHelpId() {
        return toolName;
    }

    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
        Preferences commoditiesNode = node.node(COMMODITIES_NODE);
        // Cleared first so commodities removed since the last save are not loaded again.
        commoditiesNode.clear();
        model.saveCommodities(commoditiesNode);
        model.saveSettings(node);
        Preferences filterNode = node.node(FILTER_NODE);
        // The old months node is removed before the filter saves, so months of commodities no
        // longer subscribed don't linger.
        if (filterNode.nodeExists(DELIVERY_MONTHS_NODE)) {
            filterNode.node(DELIVERY_MONTHS_NODE).removeNode();
        }
        // Passes true only outside default subscription mode.
        filter.save(filterNode, !model.isDefaultSubscriptionMode());
    }

    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
        model.loadSettings(node);
        // Kept at least 1, the spinner's minimum, whatever threshold was saved.
        volumeSpinner.setValue(Integer.valueOf(Math.max(1, model.getVolumeThreshold())));

        List<Commodity> commodities = new ArrayList<Commodity>();
        if (node.nodeExists(COMMODITIES_NODE)) {
            Preferences commoditiesNode = node.node(COMMODITIES_NODE);
            RefDataManager refData = SessionContext.getSessionContext().getSession().getRefDataManager();
            String[] keys = commoditiesNode.keys();
            for (int i = 0; i < keys.length; i++) {
                // Values take the form exchange/commodity and are split at the first slash: EX/CO
                // gives exchange EX and commodity CO; values without a slash or naming unknown
                // reference data are skipped.
                String value = commoditiesNode.get(keys[i], "");
                int slash = value.indexOf('/');
                Exchange exchange = slash < 0 ? null : refData.getExchange(value.substring(0, slash));
                Commodity c = exchange == null ? null : exchange.getCommodity(value.substring(slash + 1));
                if (c != null) {
                    commodities.add(c);
                }
            }
        }
        // Added with all months; the filter section below narrows them.
        addCommodities(commodities);

        if (node.nodeExists(FILTER_NODE)) {
            Preferences filterNode = node.node(FILTER_NODE);
            // the saved months (maybe none) replace the "all months" the commodities were added with
            Preferences monthsNode = filterNode.node(DELIVERY_MONTHS_NODE);
            for (Commodity c : commodities) {
                // Keys are exchange|commodity; only commodities with saved months are unticked, so
                // the loaded ticks are their only ones and the others keep every month.
                if (monthsNode.nodeExists(c.getExchange().getName() + "|" + c.getName())) {
                    filter.setDeliveryMonths(c, false);
                }
            }
            filter.load(filterNode);
            // setSelected fires no action events, so kindListener doesn't run; the filter already
            // holds the loaded values.
            futuresBox.setSelected(filter.isShowingFutures());
            optionsBox.setSelected(filter.isShowingOptions());
            rfqsBox.setSelected(filter.isShowingRFQs());
        }
        tickerChanged();
    }

    public void closed() {
        // Detached before the model is disposed, so nothing the model does while disposing reaches
        // the commodity box.
        model.getSubscriptions().removeListDataListener(subscriptionListener);
        model.dispose();
        super.closed();
    }

    /**
     * No drag feedback is given; only drop acts.
     */
    public void dragEnter(DropTargetDragEvent event) {
    }

    public void dragOver(DropTargetDragEvent event) {
    }

    public void dropActionChanged(DropTargetDragEvent event) {
    }

    public void dragExit(DropTargetEvent event) {
    }

    /** Subscribes the commodities of the dropped tradables. */
    public void drop(DropTargetDropEvent event) {
        // The drop is accepted before its data is read and reported complete afterwards even when
        // reading fails, the error being logged.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            // Elements that aren't tradables are skipped by addCommoditiesOf.
            Collection<?> tradables = (Collection<?>) event.getTransferable().getTransferData(
                    TradableListTransferable.PATS_TRADABLE_FLAVOUR);
            List<Commodity> commodities = new ArrayList<Commodity>();
            addCommoditiesOf(tradables, commodities);
            addCommodities(commodities);
        } catch (Exception e) {
            logger.error("Error dropping tradables on the ticker", e);
        }
        event.dropComplete(true);
    }

    /** Keeps the commodity choice of the bar in step with the subscriptions. */
    private class SubscriptionListener implements ListDataListener {

        public void intervalAdded(ListDataEvent e) {
            update();
        }

        public void intervalRemoved(ListDataEvent e) {
            update();
        }

        public void contentsChanged(ListDataEvent e) {
            update();
        }

        /**
         * Rebuilds the choices from the subscriptions, keeping the previous choice if still
         * present (getIndexOf compares with equals) and otherwise choosing the last subscription:
         * with [A, B] and B chosen, removing B leaves A chosen. With no subscriptions the
         * placeholder, added to an empty model, becomes selected.
         */
        private void update() {
            Object selected = commodityBox.getSelectedItem();
            commodityChoices.removeAllElements();
            commodityChoices.addElement(bundle.getString("TickerAllCommodities"));
            ListModel subscriptions = model.getSubscriptions();
            for (int i = 0; i < subscriptions.getSize(); i++) {
                commodityChoices.addElement(subscriptions.getElementAt(i));
            }
            if (selected != null && commodityChoices.getIndexOf(selected) >= 0) {
                commodityBox.setSelectedItem(selected);
            } else if (commodityChoices.getSize() > 1) {
                commodityBox.setSelectedIndex(commodityChoices.getSize() - 1);
            }
        }
    }
}
