/*
 * Stacks a last-price table above a last-price graph in a vertical, one-touch-expandable split
 * pane and keeps both bound to one Tradable. setTradable unregisters this panel as price listener
 * from the previous tradable, registers it on the new one, and forwards the tradable with row and
 * graph capacities to both children. dispose disposes the children, unregisters the listener and
 * drops the tradable.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.swingext.ExtendedSplitPane;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class LastPricePanel extends JPanel implements Disposable, PriceListener {
    /**
     * Number of table rows the surrounding scroll pane asks room for; the table turns it into its
     * preferred viewport height.
     */
    private static final int LAST_PRICE_TABLE_ROWS = 5;

    private static final int LAST_PRICE_GRAPH_HEIGHT = 5;

    private LastPriceTable lastPriceTable;
    private LastPriceGraph lastPriceGraph;
    private ExtendedSplitPane splitPane;
    private Tradable tradable;
    /**
     * Capacities given at construction: the table and graph are built with them, and the
     * one-argument setTradable reuses them.
     */
    private int capacity;
    private int graphCapacity;

    public LastPricePanel(int capacity, int graphCapacity) {
        this.capacity = capacity;
        this.graphCapacity = graphCapacity;

        buildGui();
    }

    protected void buildGui() {
        setLayout(new BorderLayout());

        splitPane = new ExtendedSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setName("DOMPricePanel");
        splitPane.setOneTouchExpandable(true);
        splitPane.setResizeWeight(1.0); // assign all extra space to the last price table initially

        lastPriceTable = new LastPriceTable(capacity);
        lastPriceTable.setVisibleRows(LAST_PRICE_TABLE_ROWS);
        splitPane.setTopComponent(new JScrollPane(lastPriceTable));

        lastPriceGraph = new LastPriceGraph(graphCapacity);
        lastPriceGraph.setGraphHeight(LAST_PRICE_GRAPH_HEIGHT);
        splitPane.setBottomComponent(lastPriceGraph);

        add(splitPane, BorderLayout.CENTER);
    }

    public void setTradable(Tradable tradable) {
        setTradable(tradable, capacity, graphCapacity);
    }

    /**
     * Passing null only unregisters the listener and clears the children. The capacities here go
     * to the children but do not replace the stored fields.
     */
    public void setTradable(Tradable tradable, int capacity, int graphCapacity) {
        // remove listener from old tradable
        if (this.tradable != null)
            this.tradable.removePriceListener(this);

        this.tradable = tradable;

        // add listener for new tradable
        if (this.tradable != null)
            this.tradable.addPriceListener(this);

        // The children are null after dispose, so a later call still swaps the listener but skips
        // them.
        if (lastPriceTable != null)
            lastPriceTable.setTradable(tradable, capacity);

        if (lastPriceGraph != null)
            lastPriceGraph.setTradable(tradable, graphCapacity);
    }

    public void dispose() {
        // remove from existing tradable model if set
        lastPriceGraph.dispose();
        lastPriceGraph = null;
        lastPriceTable.dispose();
        lastPriceTable = null;

        if (tradable != null)
            tradable.removePriceListener(this);

        tradable = null;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public void priceChange(PriceEvent evt) {
    }

}
