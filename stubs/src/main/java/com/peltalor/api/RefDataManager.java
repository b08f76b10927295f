/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the reference data of the session: exchanges, commodities, tradables and trader accounts as the
   host sent them, the price formats, and the display names the user gave them. */
package com.peltalor.api;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

/** Fires "exchangesUploaded" to its property change listeners when the exchanges are loaded. */
public interface RefDataManager extends com.peltalor.util.PropertyChangeSource {

    /** The exchanges, sorted by name. */
    ListModel getExchanges();

    Exchange getExchange(String name);

    /** 0 not loaded, 1 loading, 2 loaded. */
    int getLoadStateExchanges();

    ListModel getTraderAccounts();

    TraderAccount getTraderAccount(String name);

    /** The first tradable account. */
    TraderAccount getDefaultTraderAccount();

    /** The tradable of a code from Tradable.getCode(), or null. */
    Tradable getTradableFromCode(String code);

    /** The price format of the ticks per point and tick size (formats are shared). */
    PriceFormat getPriceFormat(int ticksPerPoint, double tickSize);

    /** Saves the display names the user gave to commodities and tradables. */
    void saveState(Preferences node) throws BackingStoreException;

    void loadState(Preferences node);

    /** Saves the definitions of the synthetic exchange of a feature (the stand-in host has none). */
    void saveSyntheticExchange(int feature);
}
