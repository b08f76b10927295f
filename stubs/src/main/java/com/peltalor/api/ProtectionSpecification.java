/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the profit/loss protection of a position: lock-in distances in ticks, the stop order type and
   its limit delta. One default specification is kept with the preferences. */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class ProtectionSpecification {

    private static final ProtectionSpecification DEFAULT = new ProtectionSpecification();

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private boolean profitLockEnabled;
    private int profitLockIn;
    private boolean lossLockEnabled;
    private int lossLockIn;
    private int lossProtectionOrderType = OrderType.STOP;
    private int stopLimitDelta;

    private ProtectionSpecification() {
    }

    /** A copy of another specification. */
    public ProtectionSpecification(ProtectionSpecification other) {
        profitLockEnabled = other.profitLockEnabled;
        profitLockIn = other.profitLockIn;
        lossLockEnabled = other.lossLockEnabled;
        lossLockIn = other.lossLockIn;
        lossProtectionOrderType = other.lossProtectionOrderType;
        stopLimitDelta = other.stopLimitDelta;
    }

    public static ProtectionSpecification getDefaultProtectionSpecification() {
        return DEFAULT;
    }

    /** The order types of the exchange that can protect against a loss (its stop types). */
    public static List<OrderType> getPossibleOrderTypes(Exchange exchange) {
        List<OrderType> result = new ArrayList<OrderType>();
        if (exchange != null) {
            ListModel types = exchange.getOrderTypes();
            for (int i = 0; i < types.getSize(); i++) {
                OrderType type = (OrderType) types.getElementAt(i);
                if (type.isStop()) {
                    result.add(type);
                }
            }
        }
        return result;
    }

    public boolean isProfitLockEnabled() {
        return profitLockEnabled;
    }

    public void setProfitLockEnabled(boolean enabled) {
        boolean old = profitLockEnabled;
        profitLockEnabled = enabled;
        changes.firePropertyChange("profit_lockin_enabled", old, enabled);
    }

    public int getProfitLockIn() {
        return profitLockIn;
    }

    public void setProfitLockIn(int ticks) {
        int old = profitLockIn;
        profitLockIn = ticks;
        changes.firePropertyChange("profit_lockin", old, ticks);
    }

    public boolean isLossLockEnabled() {
        return lossLockEnabled;
    }

    public void setLossLockEnabled(boolean enabled) {
        boolean old = lossLockEnabled;
        lossLockEnabled = enabled;
        changes.firePropertyChange("loss_lockin_enabled", old, enabled);
    }

    public int getLossLockIn() {
        return lossLockIn;
    }

    public void setLossLockIn(int ticks) {
        int old = lossLockIn;
        lossLockIn = ticks;
        changes.firePropertyChange("loss_lockin", old, ticks);
    }

    /** The order type id of the protecting stop. */
    public int getLossProtectionOrderType() {
        return lossProtectionOrderType;
    }

    public void setLossProtectionOrderType(int orderTypeId) {
        int old = lossProtectionOrderType;
        lossProtectionOrderType = orderTypeId;
        changes.firePropertyChange("loss_order_type", old, orderTypeId);
    }

    /** The ticks between the stop and the limit of a stop-limit protection. */
    public int getStopLimitDelta() {
        return stopLimitDelta;
    }

    public void setStopLimitDelta(int ticks) {
        int old = stopLimitDelta;
        stopLimitDelta = ticks;
        changes.firePropertyChange("stop_limit_delta", old, ticks);
    }

    public void saveState(Preferences node) throws BackingStoreException {
        node.putBoolean("profitLockEnabled", profitLockEnabled);
        node.putInt("profitLockIn", profitLockIn);
        node.putBoolean("lossLockEnabled", lossLockEnabled);
        node.putInt("lossLockIn", lossLockIn);
        node.putInt("lossProtectionOrderType", lossProtectionOrderType);
        node.putInt("stopLimitDelta", stopLimitDelta);
        node.flush();
    }

    public void loadState(Preferences node) {
        setProfitLockEnabled(node.getBoolean("profitLockEnabled", profitLockEnabled));
        setProfitLockIn(node.getInt("profitLockIn", profitLockIn));
        setLossLockEnabled(node.getBoolean("lossLockEnabled", lossLockEnabled));
        setLossLockIn(node.getInt("lossLockIn", lossLockIn));
        setLossProtectionOrderType(node.getInt("lossProtectionOrderType", lossProtectionOrderType));
        setStopLimitDelta(node.getInt("stopLimitDelta", stopLimitDelta));
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }
}
