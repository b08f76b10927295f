/*
 * Decides which ticker rows a TickerModel shows by combining three on/off flags (futures, options,
 * RFQ rows) with a per-commodity list of delivery months to keep. The model calls accepts for each
 * row. Every flag setter and every applyFilter call passes this filter back through
 * model.setFilter, so the rows are re-evaluated. The state can be saved to and loaded from a
 * Preferences node, where months sit under child nodes named by exchange and commodity joined with
 * a pipe.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class TickerFilter implements DeliveryMonthFilter {

    private static final Logger logger = Logger.getLogger(TickerFilter.class);


	private boolean wantsFutures = true;
    private boolean wantsOptions = true;
    private boolean wantsRFQs = true;


    protected TickerModel model;

    /**
     * Each list holds the months to keep. A commodity absent from the map shows contracts of every
     * month, while an empty list hides all of its dated contracts.
     */
    private Map<Commodity, List<DeliveryMonth>> commodityFilters = new HashMap<Commodity, List<DeliveryMonth>>();


    /**
     * Registers with the model at once, so the model holds this filter from construction onward.
     */
    public TickerFilter(TickerModel model) {
        this.model = model;
        model.setFilter(this);
    }

    @Override
	public boolean accepts(Object obj) {
        // Callers must pass TickerDisplayObject rows; anything else fails the cast.
        TickerDisplayObject ltdo = (TickerDisplayObject) obj;
        boolean result = true;
        Tradable market = ltdo.market;
        if (market == null) {
            return false;
        }

        // Product-type flags apply only to last-trade rows, and strategy trades are always hidden.
        // Other row types pass this step unchanged.
        if (ltdo.type == TickerDisplayObject.LAST_TRADE_TYPE) {
            if (market.getType() == Tradable.Type.FUTURE) {
                result = wantsFutures;
            } else if (market.getType() == Tradable.Type.OPTION) {
                result = wantsOptions;
            } else if (market.getType() == Tradable.Type.STRATEGY) {
            	result = false;
            }
        }

        // Each later check runs only while the row is still accepted, so a row rejected by type is
        // never re-accepted by the RFQ flag.
        if (result && isRFQType(ltdo)) {
            result = wantsRFQs;
        }

        if (result && (market instanceof Contract)) {
            result = acceptsContract((Contract)market);
        }
        return result;
    }

    private boolean isRFQType(TickerDisplayObject ltdo) {
        return (ltdo.type == TickerDisplayObject.RFQ_TYPE ||
                ltdo.type == TickerDisplayObject.RFQT_TYPE ||
                ltdo.type == TickerDisplayObject.RFQI_BOTH_TYPE ||
                ltdo.type == TickerDisplayObject.RFQI_BUY_TYPE ||
                ltdo.type == TickerDisplayObject.RFQI_SELL_TYPE);
    }

    public void setFutures(boolean include) {
        wantsFutures = include;
        // Handing the filter back makes the model re-apply it with the changed flag.
        model.setFilter(this);
    }
    public boolean isShowingFutures() {
        return wantsFutures;
    }

	
	public void setOptions(boolean include) {
		wantsOptions = include;
		model.setFilter(this);
	}
	public boolean isShowingOptions() {
		return wantsOptions;
	}

    public void load(Preferences node) {

        try {
            // Missing keys default to true, so a fresh node shows everything.
            wantsOptions = node.getBoolean("option", true);
            wantsFutures = node.getBoolean("future", true);
            wantsRFQs = node.getBoolean("rfq", true);
            
            Preferences months = node.node("deliveryMonths");
            String[] childNames = months.childrenNames();

            for (String childName : childNames) {
                Preferences exchangeCommodityNode = months.node(childName);
                String[] monthNames = exchangeCommodityNode.keys();
                List<String> monthStrings = new ArrayList<String>();
                for (String monthKey : monthNames) {
                    String monthString = exchangeCommodityNode.get(monthKey, null);
                    if (monthString != null) {
                        monthStrings.add(monthString);
                    }
                }
                // Child names are split at the first pipe, matching the exchange|commodity form
                // that save writes; for example "EX|GRAIN" yields exchange "EX" and commodity
                // "GRAIN".
                int pipeIndex = childName.indexOf("|");
                String exchangeString = childName.substring(0, pipeIndex);
                String commodityString = childName.substring(pipeIndex + 1, childName.length());

                // Exchanges or commodities that reference data no longer knows are skipped without
                // error.
                RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
                Exchange exchange = mgr.getExchange(exchangeString);
                if (exchange != null) {
                    Commodity commodity = exchange.getCommodity(commodityString);
                    if (commodity != null) {

                        // store the saved months in the filter - but only for this exchange/commodity

                        ListModel deliveryMonths = commodity.getDeliveryMonths();
                        for (int i = 0; i < deliveryMonths.getSize(); i++) {
                            DeliveryMonth month = (DeliveryMonth) deliveryMonths.getElementAt(i);
                            // Saved months are matched against the commodity's current months by
                            // their toString text. Each match goes through applyFilter, which
                            // notifies the model once per month.
                            if (monthStrings.contains(month.toString())) {
                                applyFilter(commodity, new DeliveryMonthFilterData(month, true));
                            }
                        }
                    }
                }
            }
        } catch (BackingStoreException e) {
            // Months and flags read before the failure stay in effect.
            logger.warn(e);
        }
    }

    public void setRFQs(boolean include) {
        wantsRFQs = include;
        model.setFilter(this);
    }
    
    public boolean isShowingRFQs() {
        return wantsRFQs;
    }

    public void save(Preferences node, boolean writeDeliveryMonths) {

        node.putBoolean("option", wantsOptions);
        node.putBoolean("future", wantsFutures);
        node.putBoolean("rfq", wantsRFQs);
        // The deliveryMonths node is created even when months are not written.
        Preferences deliveryMonthsNode = node.node("deliveryMonths");

        if (writeDeliveryMonths) {
            Iterator<Commodity> commodityKeys = commodityFilters.keySet().iterator();
            while (commodityKeys.hasNext()) {
                Commodity commodity = commodityKeys.next();
                Preferences commodityNode = deliveryMonthsNode.node(commodity.getExchange().getName() + "|" + commodity.getName());
                List<DeliveryMonth> months = commodityFilters.get(commodity);
                Iterator<DeliveryMonth> monthIterator = months.iterator();
                int monthCount = 0;
                while (monthIterator.hasNext()) {
                    DeliveryMonth month = monthIterator.next();
                    // Months are stored under keys "0", "1", ... in list order. Load reads back
                    // only the values, so key order does not matter to it.
                    commodityNode.put(String.valueOf(monthCount++), month.toString());
                }
            }
        }
    }

    public boolean acceptsContract(Contract ct) {
        // Contracts without a delivery month are always accepted, and so are contracts of
        // commodities without a month list.
        DeliveryMonth cdm = ct.getDeliveryMonth();
        if (cdm != null) {
            List<DeliveryMonth> deliveryMonths = commodityFilters.get(ct.getCommodity());
            if (deliveryMonths != null) {
                return deliveryMonths.contains(cdm);
            }
        }
        return true;
    }

    /**
     * Ticks or unticks each month of the commodity in turn, and the model is notified after each
     * one. Unticking all months leaves an empty list, which hides the commodity's dated contracts.
     */
    public void setDeliveryMonths(Commodity commodity, boolean ticked) {
        ListModel deliveryMonths = commodity.getDeliveryMonths();
        if (deliveryMonths != null) {
            for (int i = 0; i < deliveryMonths.getSize(); i++) {
                DeliveryMonth month = (DeliveryMonth) deliveryMonths.getElementAt(i);
                applyFilter(commodity, new DeliveryMonthFilterData(month, ticked));
            }
        }
    }

    public void removeCommodity(Commodity commodity) {
        // Without an entry, acceptsContract accepts all of this commodity's contracts again.
        commodityFilters.remove(commodity);
    }

    @Override
    public void applyFilter(Commodity commodity, DeliveryMonthFilterData dmFilterData) {
        // The list is created on first use, so a commodity becomes month-restricted as soon as any
        // month is applied to it, even an untick.
        List<DeliveryMonth> selectedDeliveryMonths = commodityFilters.get(commodity);

        // no commodity filter exists yet, so create one
        if (selectedDeliveryMonths == null) {
            selectedDeliveryMonths = new ArrayList<DeliveryMonth>();
            commodityFilters.put(commodity, selectedDeliveryMonths);
        }

        if (selectedDeliveryMonths != null) {
            // A flagged month is added only if absent, keeping the list free of duplicates. An
            // unflagged month is removed if present.
            if (dmFilterData.isFiltered()) {
                if (!selectedDeliveryMonths.contains(dmFilterData.getDeliveryMonth())) {
                    selectedDeliveryMonths.add(dmFilterData.getDeliveryMonth());
                }
            } else {
                if (selectedDeliveryMonths.contains(dmFilterData.getDeliveryMonth())) {
                    selectedDeliveryMonths.remove(dmFilterData.getDeliveryMonth());
                }
            }
        }

        // tell the model to update the filter
        model.setFilter(this);
    }

    @Override
    public List<DeliveryMonth> getFilteredDeliveryMonths(Commodity commodity) {
        // Returns the map's own list, or null when the commodity has no entry.
        return commodityFilters.get(commodity);
    }

    @Override
    public boolean isFiltered(Commodity commodity) {
        List<DeliveryMonth> dmList = commodityFilters.get(commodity);
        if (dmList != null) {
            // Reports a restriction only when fewer months are kept than the commodity lists. For
            // example, keeping 11 of 12 months gives true, keeping all 12 gives false, and an
            // empty list gives true. A commodity with no list gives false.
            if (dmList.size() < commodity.getDeliveryMonths().getSize()) {
                return true;
            }
        }
        return false;
    }
}
