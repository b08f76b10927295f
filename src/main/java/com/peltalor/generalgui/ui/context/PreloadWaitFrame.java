/*
 * Shows a modal, undecorated wait dialog while reference data loads for the session. Construction
 * registers on the session's reference data manager and requests exchanges. Once exchanges report
 * load state 2, it starts futures and strategies loads, either for the given
 * "exchange/commodity@key" entries or, when none are given, for every commodity of every exchange
 * that is not a MelManager. countDownloads goes up for each load started and down as each
 * commodity reports completion in propertyChange; the dialog hides and disposes once it reaches
 * zero with exchanges loaded. Because setModal(true) precedes setVisible(true), the constructor
 * blocks until that happens.
 */
package com.peltalor.generalgui.ui.context;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.MelManager;
import com.peltalor.api.Session;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.util.PropertyChangeSource;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class PreloadWaitFrame extends PatsDialog implements PropertyChangeListener {
    JLabel waitLabel = new JLabel();

    /**
     * Entries shaped like those built by SessionContext.preloadAtLogin, e.g.
     * "EX/C@preload_futures"; null selects the preload-everything path.
     */
    String[] downloads;
    
    /**
     * Loads started but not yet reported complete; mirrored in counterLabel.
     */
    private int countDownloads;

    JLabel counterLabel = new JLabel();

    Session session;

    private static Logger logger = Logger.getLogger(PreloadWaitFrame.class);

    public PreloadWaitFrame() {
        this(null);
    }
    
    public void centerOnScreen(){
    	DesktopUtils.centerWindow(this);
    }

    public PreloadWaitFrame(String[] downloads) {
        super();

        try {
            this.downloads = downloads;

            setUndecorated(true);
            // Labels are added before pack so the dialog is sized around them.
            jbInit();

            pack();

            setModal(true);
            // Requires SessionContext.setSession to have run; otherwise getSessionContext throws
            // IllegalStateException, which the catch below logs.
            session = SessionContext.getSessionContext().getSession();

            // If exchanges are already loaded, this can start commodity loads, or dispose the
            // dialog, before it is ever shown.
            downloadExchanges();
            centerOnScreen();
            
            // load state 2 means the exchanges are fully loaded
            if (countDownloads > 0 || session.getRefDataManager().getLoadStateExchanges() != 2) {
                setVisible(true);
            }
        } catch(Exception e) {
            // Exchanges may not have been downloaded for whatever reason
            logger.error("Failed to download contracts ", e);
        }
    }

    private void jbInit() throws Exception {
        waitLabel.setFont(new java.awt.Font("Dialog", 1, 24));
        waitLabel.setAlignmentX((float) 0.0);
        waitLabel.setRequestFocusEnabled(true);
        waitLabel.setText("Initial download, Please wait");
        counterLabel.setOpaque(false);
        counterLabel.setToolTipText("");
        counterLabel.setHorizontalAlignment(SwingConstants.CENTER);
        counterLabel.setText("contracts");
        getContentPane().add(waitLabel, BorderLayout.CENTER);
        getContentPane().add(counterLabel, BorderLayout.SOUTH);
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // A futures or strategies completion at state 2 counts down one load and detaches this
        // listener from that commodity.
        if (propertyChangeEvent.getPropertyName().equals("futureUploaded") &&
            propertyChangeEvent.getNewValue().equals(new Integer(2))) {
            ((PropertyChangeSource)propertyChangeEvent.getSource()).removePropertyChangeListener(this);
            countDownloads--;
        } else if (propertyChangeEvent.getPropertyName().equals("strategiesUploaded") &&
                   propertyChangeEvent.getNewValue().equals(new Integer(2))) {
            ((PropertyChangeSource)propertyChangeEvent.getSource()).removePropertyChangeListener(this);
            countDownloads--;
        } else if (propertyChangeEvent.getPropertyName().equals("exchangesUploaded") &&
                   session.getRefDataManager().getLoadStateExchanges() == 2) {
            handleDownloadedExchanges();
        }

        // The close check runs after every event, including events that matched none of the
        // branches above.
        if (countDownloads == 0 && session.getRefDataManager().getLoadStateExchanges() == 2) {
            setVisible(false);
            dispose();
        }

        counterLabel.setText("" + countDownloads);
    }

    private void downloadExchanges() {
        // Registered before the exchanges are requested so that their completion event cannot be
        // missed.
        session.getRefDataManager().addPropertyChangeListener(this);
      
    	if (session.getRefDataManager().getLoadStateExchanges() == 2) {
            handleDownloadedExchanges();
        } else {
            // Called only for its effect; the returned list is not used here.
            session.getRefDataManager().getExchanges();
        }
    }

    private void downloadAll() {
        // Undoes the registration that handleDownloadedExchanges made just before calling this
        // method, so later manager events do not re-enter the commodity phase.
        session.getRefDataManager().removePropertyChangeListener(this);
        ListModel exchanges = session.getRefDataManager().getExchanges();
        for (int i = 0; i < exchanges.getSize(); i++) {
            Exchange exchange = (Exchange)exchanges.getElementAt(i);
            // MelManager exchanges are left out of the bulk preload.
            if (!(exchange instanceof MelManager)) {
                ListModel commodities = exchange.getCommodities();
                for (int j = 0; j < commodities.getSize(); j++) {
                    Commodity commodity = (Commodity)commodities.getElementAt(j);
                    // load state 0 means not yet loaded
                    if (commodity.getLoadStateFutures() == 0) {
                        commodity.addPropertyChangeListener(this);
                        commodity.loadFutures();
                        // A commodity missing both futures and strategies adds 2 to the count and
                        // is registered once for each.
                        countDownloads++;
                    }

                    if (commodity.getLoadStateStrategies() == 0) {
                        commodity.addPropertyChangeListener(this);
                        commodity.loadStrategies();
                        countDownloads++;
                    }
                }
            }
        }
        counterLabel.setText("" + countDownloads);
    }

    private void handleDownloadedExchanges() {
        // May duplicate the registration from downloadExchanges, since PropertyChangeSupport keeps
        // repeated adds of the same listener.
        session.getRefDataManager().addPropertyChangeListener(this);
        waitLabel.setText("Uploading Contracts. Please wait!");

        // Only preload the requested contracts, if any were given
        if (downloads != null) {
            // Start the downloads
            startDownloads();
        } else {
            downloadAll();
        }

        // Closes at once when nothing needed loading; the constructor then sees zero pending and,
        // with exchanges at state 2, does not show the dialog.
        if (countDownloads == 0) {
            setVisible(false);
            dispose();
        }
    }

    private void startDownloads() {
        Session session = SessionContext.getSessionContext().getSession();
        for (int i = 0; i < downloads.length; i++) {
            // "EX/C@preload_futures" splits into ["EX/C", "preload_futures"] and then ["EX", "C"];
            // the indexing assumes both separators are present.
            String[] download = downloads[i].split("@");
            String[] commodityName = download[0].split("/");

            Exchange exchange = session.getRefDataManager().getExchange(commodityName[0]);
            if (exchange != null && !(exchange instanceof MelManager)) {
                Commodity commodity = exchange.getCommodity(commodityName[1]);
                if (commodity != null) {
                    commodity.addPropertyChangeListener(this);
                    // Only the futures and strategies keys start a load; other keys, or types
                    // already loaded, leave the count unchanged.
                    if (download[1].equals(SessionContext.FUTURE_PRELOAD) &&
                        commodity.getLoadStateFutures() == 0) {
                        commodity.loadFutures();
                        countDownloads++;
                    } else if (download[1].equals(SessionContext.STRATEGY_PRELOAD) &&
                               commodity.getLoadStateStrategies() == 0) {
                        commodity.loadStrategies();
                        countDownloads++;
                    }
                }
            }
            // Refreshed once per entry, so the label shows the running total as entries are
            // processed.
            counterLabel.setText("" + countDownloads);
        }
    }
}
