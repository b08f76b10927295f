/*
 * Defines a table model whose rows are TradeInitiator values taken from a Swing ListModel,
 * building on the generic compound-object table model from the util package. The nested column
 * type fixes that base's generic column info to TradeInitiator. Both the model's constructor and
 * the column type's constructors only pass their arguments on to the base class.
 */
package com.peltalor.generalgui.ui.models;

import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import javax.swing.ListModel;

public abstract class AbstractTradingTableModel
    extends AbstractCompoundObjectTableModel<TradeInitiator> {

    /**
     * Column description bound to TradeInitiator; each of its three constructors forwards its
     * arguments unchanged to the matching base ColumnInfo constructor.
     */
    public static class TradeInitiatorColumnInfo
        extends AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator> {
        public TradeInitiatorColumnInfo(String name) {
            super(name);
        }
        
        public TradeInitiatorColumnInfo(String name, Class dataClass,
                                        TradeInitiator defaultValue,
                                        TradeInitiator comparedValue) {
            super(name, dataClass, defaultValue, comparedValue);
        }
        
        public TradeInitiatorColumnInfo(String name, Class dataClass,
                                        TradeInitiator defaultValue,
                                        TradeInitiator comparedValue,
                                        int propagationDirection) {
            super(name, dataClass,
                  defaultValue, comparedValue, propagationDirection);
        }
    };

    /**
     * The ListModel is passed to the base class as a raw type, so nothing here checks that its
     * elements are TradeInitiator instances.
     */
    public AbstractTradingTableModel(ListModel listModel,
                                     ColumnInfo[] columns, boolean enableDataNotification) {
        super(listModel, columns, enableDataNotification);
    }
}
