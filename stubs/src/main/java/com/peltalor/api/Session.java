/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a session with the trading host: login, link state, reference data, order book, monitors. */
package com.peltalor.api;

import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;

public interface Session {

    /** Connects to the first server of the parameters that answers, logs in and loads the reference data,
     *  reporting progress, failure and the connected state (3) to the session listeners.
     *  @param listener a listener added before the login starts, or null */
    void initialise(StartupParams params, SessionListener listener);

    /** Loads the user's preferences of the api from the user node. */
    void loadState(java.util.prefs.Preferences userNode) throws java.util.prefs.BackingStoreException;

    /** Logs out and closes the link. */
    void close();

    void addSessionListener(SessionListener l);

    void removeSessionListener(SessionListener l);

    /** Fires "ExpiryStatus" when objects expire or are purged. */
    void addPropertyChangeListener(String property, PropertyChangeListener l);

    void removePropertyChangeListener(String property, PropertyChangeListener l);

    /** 1 opened, 2 connecting, 3 connected, 4 closed, 5 failed, 6 invalid. */
    int getSessionState();

    /** The number of links besides the host's (1 with a price feed, else 0). */
    int getLinkCount();

    String getLinkName(int index);

    int getLinkState(int index);

    String getSessionDescription();

    /** The servers of the login, as the login screen gave them. */
    String[] getServerAddresses();

    /** The index in getServerAddresses() of the server connected to, -1 when none. */
    int getCurrentServerAddressIndex();

    String getUserName();

    String getUserID();

    String getPassword();

    Apim getAPIM();

    String getSenderLocationID();

    boolean isFeatureSupported(int feature);

    boolean isGlobalTrading();

    /** True when the session gets its prices only from a price feed. */
    boolean needPriceFeed();

    PriceFeed getPriceFeed();

    void setPriceFeed(PriceFeed priceFeed);

    /** The addresses of the price feed's servers. */
    String[] getPriceFeeds();

    RefDataManager getRefDataManager();

    OrderManager getOrderManager();

    StrategyCreator getStrategyCreator();

    /** The exchange of the MEL manager, null when the host has none. */
    Exchange getMelManager();

    /** A list that receives every new Fill. */
    DefaultListModel getFillsMonitor(String name);

    /** A list that receives every host message as a com.peltalor.util.Message. */
    DefaultListModel getMessagesMonitor(String name);

    /** A list that receives every RFQ. */
    DefaultListModel getRfqMonitor(String name);

    void releaseRfqMonitor(String name);

    /** The number of requests sent to the host that are not answered yet. */
    int getBackgroundTaskCount();

    boolean hasExpiredObjects();

    void removeExpiredObjects();
}
