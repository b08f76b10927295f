/* Stand-in for the maker's com.peltalor.api client library (absent from this source): searches the reference data of a session by exchange, commodity and contract name prefixes. */
package com.peltalor.api;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class TradableSearcher {

    private static TradableSearcher instance;

    private final Session session;

    private TradableSearcher(Session session) {
        this.session = session;
    }

    /** The searcher of the session. */
    public static synchronized TradableSearcher getInstance(Session session) {
        if (instance == null || instance.session != session) {
            instance = new TradableSearcher(session);
        }
        return instance;
    }

    /** True when the criterion is empty or the name starts with it (ignoring case). */
    public static boolean matches(String name, String criterion) {
        if (criterion == null || criterion.trim().length() == 0) {
            return true;
        }
        return name != null && name.trim().toLowerCase().startsWith(criterion.trim().toLowerCase());
    }

    /** The exchanges that match the exchange criterion and hold a tradable matching the other criteria. */
    public List<Exchange> getSearchExchanges(String exchangeCriterion, String commodityCriterion, String contractCriterion) {
        List<Exchange> result = new ArrayList<Exchange>();
        ListModel exchanges = session.getRefDataManager().getExchanges();
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange exchange = (Exchange) exchanges.getElementAt(i);
            if (matches(exchange.getShortDisplayName(), exchangeCriterion)
                    && !getTradables(exchange.getName(), commodityCriterion, contractCriterion).isEmpty()) {
                result.add(exchange);
            }
        }
        return result;
    }

    /** The tradables of the named exchange whose commodity and name match the criteria. */
    public List<Tradable> getTradables(String exchangeName, String commodityCriterion, String contractCriterion) {
        List<Tradable> result = new ArrayList<Tradable>();
        Exchange exchange = session.getRefDataManager().getExchange(exchangeName);
        if (exchange == null) {
            return result;
        }
        ListModel commodities = exchange.getCommodities();
        for (int i = 0; i < commodities.getSize(); i++) {
            Commodity commodity = (Commodity) commodities.getElementAt(i);
            if (matches(commodity.getShortDisplayName(), commodityCriterion) || matches(commodity.getName(), commodityCriterion)) {
                ListModel tradables = commodity.getTradables();
                for (int j = 0; j < tradables.getSize(); j++) {
                    Tradable t = (Tradable) tradables.getElementAt(j);
                    if (matches(t.getShortDisplayName(), contractCriterion) || matches(t.getName(), contractCriterion)) {
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }
}
